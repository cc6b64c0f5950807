/*
 * Shows a small modal window that downloads one URL into a target directory on a background thread
 * and reports progress in it. start loads progress.fxml, fills the controller, registers it as a
 * listener on the given Progress and starts a thread that runs run. The worker reports through
 * progress, and the update and complete callbacks move those reports onto the JavaFX thread. The
 * running and cancelRequested flags are shared between the worker and the Close button. While the
 * download runs, the button requests cancellation; after it ends, the button passes the result
 * file to the completion listener and closes the window.
 */
package dsp.gui.app.lib;

import dsp.gui.app.MainWrap;
import dsp.gui.app.infra.Env;
import dsp.util.Logger;
import dsp.util.Progress;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Acts as both the FXML controller of the window and the Runnable that the worker thread runs, so
 * UI fields and download state live on one object.
 */
public class Downloader implements Progress.Listener, Runnable {

	private Stage stage;

	@FXML private TextArea taWhat;
	@FXML private ProgressBar pbProgress;
	@FXML private Label tfStatus;
	@FXML private Button bClose;

	private Progress progress;
	private String url;
	private String targetDirectory;
	/**
	 * Set by the worker for the length of run and read by onClose on the JavaFX thread, so it is
	 * atomic.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Written by onClose and polled by the read loop once per chunk, so cancellation takes effect
	 * only after the current read returns.
	 */
	private AtomicBoolean cancelRequested = new AtomicBoolean(false);
	/**
	 * Set as soon as the output file is opened and reset to null on cancellation; onClose hands
	 * this value to the completion listener.
	 */
	private File downloadedFile;
	private DownloadCompletionListener completionListener;

	public static Downloader start(
		Progress progress,
		String url,
		String targetDirectory,
		DownloadCompletionListener completionListener
	) throws IOException {
		// The controller instance comes from the loader, so its @FXML fields are already injected
		// when start fills the remaining fields.
		FXMLLoader loader = new FXMLLoader(Downloader.class.getResource("progress.fxml"));
		Parent root = loader.load();
		Downloader controller = loader.getController();

		Scene scene = new Scene(root, 328, 213);
	
		if("Light".equals(Env.getCurrentConf().theme.getValue())) {
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
		} else {
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
		}
		scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());
		Stage stage = new Stage();
		controller.stage = stage;

		stage.setScene(scene);	
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.sizeToScene();
		stage.resizableProperty().set(false);
		stage.show();
		stage.toFront();

		// These fields are assigned before the thread starts because run reads url,
		// targetDirectory and progress at once.
		controller.progress = progress;
		controller.url = url;
		controller.targetDirectory = targetDirectory;
		controller.taWhat.setText("Downloading " + url + " to " + targetDirectory);
		controller.completionListener = completionListener;
		progress.addListener(controller);
		Thread r = new Thread(controller);
		r.start();
		return controller;
	}

	@FXML
	void initialize() {
		taWhat.textProperty().addListener(new ChangeListener<Object>() {
			@Override public void changed(ObservableValue<?> obj, Object oldValue, Object newValue) {
				// Scrolls to the end whenever the text changes, so the end of a long URL and
				// target path stays visible.
				taWhat.setScrollTop( java.lang.Double.MAX_VALUE );
			}
		});
	}

	@Override
	public void update(int percent, String message) {
		// Progress may call this from the worker thread, so the controls are changed only on the
		// JavaFX thread; a percent of 50 becomes a bar value of 0.5.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				pbProgress.setProgress((double) percent / 100);
				tfStatus.setText(message);
			}	
		});
	}

	@Override
	public void complete(String message) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				pbProgress.setProgress(1);
				tfStatus.setText(message);
				// The button label switches to "Close"; once running is false, a click takes the
				// final branch of onClose.
				bClose.setText("Close");
			}	
		});
	}

	@Override
	public void run() {
		FileOutputStream outStream = null;
		running.set(true);
		try {
			progress.update(0, "Contacting server...");
			URL unh = new URL(url);
			URLConnection urlCon = unh.openConnection();
			progress.update(0, "Connected");

			File outdir = new File(targetDirectory);
			outdir.mkdirs();
			// Keeps the text after the last slash of the URL file part, so a path ending in
			// /libs/x.jar saves as x.jar inside outdir.
			String filename = unh.getFile().substring(unh.getFile().lastIndexOf('/') + 1);
			downloadedFile = new File(outdir, filename);
			outStream = new FileOutputStream(downloadedFile);
			DataInputStream dis = new DataInputStream(urlCon.getInputStream());

			// URLConnection returns -1 here when the server sends no length, which selects the
			// unknown-size branch below.
			long totalBytes = urlCon.getContentLength();
			byte[] data = new byte[8196];
			int read = 0;
			long totalRead = 0;      
			read = dis.read(data);
			while(read >= 0 && !cancelRequested.get()) {
				outStream.write(data, 0, read);
				totalRead += read;      
				if(totalBytes > 0) {
					// For 4096 bytes read of 16384 total, this reports (int)(100.0*4096/16384) =
					// 25.
					progress.update((int) (100.0 * totalRead / totalBytes), "Downloading [" + totalRead + "/" + totalBytes + "] ...");
				} else {
					// With no known size, the bar value is the byte count modulo 99, so it cycles
					// between 0 and 98 to show activity only.
					progress.update((int) (totalRead % 99), "Downloading [" + totalRead + "/" + "unknown" + "] ...");
				}
				read = dis.read(data);
				Thread.sleep(1);
			}
			// On cancellation the partly written file stays on disk, but the listener receives
			// null.
			if(cancelRequested.get()) {
				downloadedFile = null;
			}
			progress.complete(downloadedFile == null ? "Cancelled" : "Done");
		} catch (Exception e) {
			tfStatus.setText("Download failed");
			Logger.log(e);
			progress.complete("Error downloading " + e.getMessage());
		} finally {
			// Cleared in finally so that after success, cancellation or an exception the Close
			// button stops cancelling and closes the window.
			running.set(false);
			if(outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	@FXML
	void onClose(ActionEvent event) {
		if(running.get()){
			cancelRequested.set(true);
			tfStatus.setText("Cancelling...");
		} else {
			completionListener.onDownloaded(downloadedFile);
			stage.close();
		}
	}

    /**
     * Receives the downloaded file, or null when the download was cancelled.
     */
    public static interface DownloadCompletionListener {
        void onDownloaded(File fileName);
	}

}
