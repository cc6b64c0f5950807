package dsp.gui.app;

import dsp.gui.app.infra.Env;
import dsp.gui.app.infra.GuiEnv;
import dsp.gui.framework.AniAlertManager;
import dsp.gui.help.engine.HelpEngineBuilder;
import dsp.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * The JavaFX application: prepares the user home, loads the main window (dspApp.fxml).
 */
public class Main extends Application {
	public static final String appName = "Wavetool";
	public static final String displayName = appName;
	public static final String productName = appName;
	public static final String version = "1.0.0";
	public static final String productVersion = version;
	public static final String configHeader = appName + " " + version + " configuration";
	public static Image appIcon;
	/** True when this start made the user home (no version mark was there). */
	public static boolean firstRun = false;

	private static GuiEnv env;
	/** Implicit exit as it was before the home-upgrade prompt, restored once the main window shows. */
	private static Boolean implicitExit;
	private boolean exiting = false;

	public static void main(String[] args) {
		launch(Main.class, args);
		// timers and threads of the window's parts may still run: the program ends with its window
		System.exit(0);
	}

	@Override
	public void init() throws Exception {
		Env.install(env = new GuiEnv());
		appIcon = MainWrap.loadImage("icon.png");
		if (!prepareHome()) {
			exiting = true;
			Platform.exit();
			return;
		}
		HelpEngineBuilder.setInstance(new HelpBuilder());
		Logger.setGuiListener((severity, text) -> {
			if (DspAppController.getStage() != null) AniAlertManager.showAlert(severity, text);
		});
	}

	@Override
	public void start(Stage stage) throws Exception {
		if (exiting) return;
		FXMLLoader loader = new FXMLLoader(Main.class.getResource("dspApp.fxml"));
		Parent root = loader.load();
		DspAppController controller = loader.getController();
		Scene scene = new Scene(root, 1280, 800);
		stage.setScene(scene);
		stage.getIcons().add(appIcon);
		controller.setStage(stage, scene);
		stage.show();
		if (implicitExit != null) Platform.setImplicitExit(implicitExit);
		if (Env.getCurrentConf().newonstartup.isEnabled()) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						NewController.loadDialog(true).show();
					} catch (Exception ex) {
						Logger.log(ex);
					}
				}
			});
		}
	}

	/** Writes the configuration file now. */
	static void saveConf() {
		if (env != null) env.saveNow();
	}

	/**
	 * On the first run copies the data listed in home/files.txt into the user home; when another
	 * version made the home, asks through HomeUpgrade (exit, or upgrade with an optional backup).
	 * @return false when the user chose to exit
	 */
	private static boolean prepareHome() throws IOException {
		File home = dsp.System.getUserHome();
		File mark = new File(home, ".version");
		firstRun = !mark.exists();
		boolean replace = false;
		if (!firstRun) {
			String madeBy = Files.readString(mark.toPath()).trim();
			if (version.equals(madeBy)) return true;
			implicitExit = Platform.isImplicitExit();
			Platform.setImplicitExit(false);
			HomeUpgrade.Result result = HomeUpgrade.showAndWait();
			if (result.exit) return false;
			if (result.backup) backup(home.toPath(), new File(home.getParentFile(), home.getName() + "-" + madeBy + "-backup").toPath());
			replace = true;
		}
		try (InputStream list = Main.class.getResourceAsStream("home/files.txt")) {
			BufferedReader r = new BufferedReader(new InputStreamReader(list, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				File target = new File(home, line);
				if (target.exists() && !replace) continue;
				try (InputStream in = Main.class.getResourceAsStream("home/" + line)) {
					if (in == null) {
						Logger.log("Missing home file " + line);
						continue;
					}
					target.getParentFile().mkdirs();
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Files.writeString(mark.toPath(), version);
		return true;
	}

	private static void backup(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(t);
				else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
