/*
 * Hosts a sequence of WizardPage panes in a window, showing one at a time with forward and back
 * moves and a string settings map that all pages share. addPages binds each page, loads settings
 * cached under the project file's name and shows the first page. next writes the settings back to
 * that cache before moving on, and next and back both need the current page's validate() to return
 * null.
 */
package dsp.gui.controls;

import dsp.gui.app.DspAppController;
import dsp.util.Logger;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class Wizard extends StackPane {
	private ObservableList<WizardPage> pages;
	/**
	 * Indices of pages left by a forward move or goToPage; back pops them.
	 */
	private Stack<Integer> history;
	/**
	 * -1 until the first page is shown.
	 */
	private int currentIndex;
	
	protected Stage stage;
	private String baseTitle;
	
	private LinkedHashMap<String, String> settings;
	
	public Wizard(Stage parent) {
		super();
		pages = FXCollections.observableArrayList();
		history = new Stack<Integer>();
		currentIndex = -1;
		settings = new LinkedHashMap<String, String>();
		
		this.stage = parent;
	}

	public final void addPages(WizardPage... pages) {
		
		for(WizardPage page : pages) {
			page.wizard = this;
			// init runs before the cache load, which replaces the whole settings map when a cache
			// file is read.
			page.init();
		}
		
		FileInputStream fis = null;
		
		try {
			File cacheHome = dsp.System.getCacheHome();
			
			fis = new FileInputStream(new File(cacheHome, DspAppController.getInstance().getProjectFile().getName()));
			XMLDecoder decoder = new XMLDecoder(fis);
			settings = (LinkedHashMap<String, String>)decoder.readObject();
			decoder.close();
		}
		catch(Exception ex) {
			Logger.log("Could not load cache export model: " + ex.getMessage());
		}
		finally {
			if(fis != null) {
				try {
					fis.close();
				}
				catch(Exception ex) {
					
				}
			}
		}		

		this.pages.addAll(pages);
		// On the first call currentIndex is still -1, so nothing is pushed to history.
		showPage(0, true);
		setStyle("-fx-padding: 10;");
	}
	
	public final void next() {
		if (!hasNext() || !canLeavePage()) return;
		

		FileOutputStream fos = null;
		
		try {
			File cacheHome = dsp.System.getCacheHome();
			cacheHome.mkdirs();
			
			fos = new FileOutputStream(new File(cacheHome, DspAppController.getInstance().getProjectFile().getName()));
			XMLEncoder encoder = new XMLEncoder(fos);
			encoder.writeObject(settings);
			encoder.close();
		}
		catch(Exception ex) {
			Logger.log("Could not cache export model: " + ex.getMessage());
		}
		finally {
			if(fos != null) {
				try {
					fos.close();
				}
				catch(Exception ex) {
					
				}
			}
		}

		showPage(currentIndex + 1, true);
	}
	
	public final void back() {
		if (!hasPrevious() || !canLeavePage()) return;

		// Passing false keeps the page being returned to from being pushed again.
		showPage(history.pop(), false);
	}
	
	public final boolean hasNext() {
		// With 3 pages, index 2 is last and has no next.
		return currentIndex < (pages.size() - 1);
	}
	
	public final int getCurrentIndex() {
		return currentIndex;
	}
	
	public final boolean hasPrevious() {
		return !history.isEmpty();
	}
	
	private boolean canLeavePage() {
		return pages.get(currentIndex).validate() == null;
	}
	
	private void showPage(final int index, boolean addToHistory) {
		if (index < 0 || index >= pages.size()) return;

		if (currentIndex != -1 && addToHistory) 
			history.push(currentIndex);

		final WizardPage page = pages.get(index);

		currentIndex= index;
		
		this.getChildren().clear();
		this.getChildren().add(page);
		
		page.onShow();
		
		// Gives a title such as base + " Options - 2/3" for the second of three pages.
		stage.setTitle(baseTitle + " " + page.title + " - " + (currentIndex + 1) + "/" + pages.size());
		
		// inform the page that it has been made visible
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				page.onShown();
			}
		});
	}
	
	/** Will navigate to the given page */
	public final void goToPage(int pageNr) {
		showPage(pageNr, true);
	}
	
	public void onFinish() {}
	
	public void onCancel() {
		
	}

	public final void setBaseTitle(String baseTitle) {
		this.baseTitle = baseTitle;
	}

	public final void putSetting(String key, String value) {
		settings.put(key, value);
	}
	
	public final HashMap<String, String> getSettings() {
		return settings;
	}
	
	public final Stage getStage() {
		return stage;
	}
}
