/*
 * Shows the documentation of a selected library item in a small web view, with a centred status
 * page until one is chosen. The constructor registers itself as the shared instance and builds the
 * help engine on a background thread, and that thread's progress updates replace the page with the
 * current task text. Completion replaces it with a prompt. Once showLibraryItem has loaded a
 * document, docShown stops these status pages, and each finished load hides the page's top bar and
 * restyles the body with the current theme colours.
 */
package dsp.gui.help;

import dsp.gui.app.ThemeChangeListener;
import dsp.gui.app.infra.Env;
import dsp.gui.help.engine.HelpEngineBuilder;
import dsp.lib.LibraryItem;
import dsp.util.Progress;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Small web view showing library item documentation.
 */
public class HelpPreview extends StackPane implements ThemeChangeListener, Progress.Listener {

    WebView webView;
    
    private static HelpPreview instance;
	Progress progress = new Progress();
	/**
	 * Set once a library document has been requested; after that, progress and completion no
	 * longer replace the page.
	 */
	boolean docShown = false;

    public HelpPreview()  {
        super();
        webView = new WebView();
        
        getChildren().add(webView);

        webView.setFontScale(0.75);

        progress.addListener(this);
    	// The last constructed preview becomes the one getInstance returns.
    	instance = this;
    	
        // Build the help content on a background thread
        new Thread("Help Preview Help Content Builder") {
		    @Override
		    public void run() {
		    	try {
					update(0,"Setting up help content engine");
					// The setup message stays up for a second before the engine build starts.
					Thread.sleep(1000);
					HelpEngineBuilder.buildEngine(progress);
		    	} catch (Exception e) {   	
		    		progress.update(0,"Error building help content");
		    	}
		    }
		}.start();
        
        webView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,	Worker.State newValue) {
				Worker.State state = newValue;
				// Runs on READY as well as SUCCEEDED; script errors, such as a page with no topbar
				// element, are ignored.
				if (state == Worker.State.SUCCEEDED || state == Worker.State.READY) {
					try {
						// Hide the help topbar
						webView.getEngine().executeScript("document.getElementById('topbar').style = 'display: none;'");
					} catch (Exception e) {
					}
					try {
						// apply padding and theme colours to the body
						webView.getEngine().executeScript("the = document.getElementsByTagName('body')[0];the.style = 'padding-top: 10px; " + getThemeStyle() + "'");
					} catch (Exception e) {
					}
				}
			}
		});
	}


    public final void showLibraryItem(final LibraryItem item) {

    	Platform.runLater(new Runnable() {
    		@Override
    		public void run() {
    			WebEngine webEngine = webView.getEngine();
     			
    			// E.g. class a.b.Widget with component name Foo gives a/b/Widget, package a/b and
    			// uri a/b/Foo, loaded as libdoc:<library>:a/b/Foo.md; the class name needs at
    			// least one dot or substring throws.
    			String clazz = item.getComponentClazz();
    			String basePath = clazz.replace('.', '/');
    			String packagePath = basePath.substring(0, basePath.lastIndexOf('/'));
    			String uri = packagePath + "/" + item.getComponentName();

    			webEngine.load("libdoc:" + item.getLibrary().getName() + ":" + uri + ".md");
    			docShown = true;
    		}
    	});
      
    }


    public static  HelpPreview getInstance() {
		return instance;
	}


	public void update(int percentComplete, final String task) {
		// The percentage is not shown; only the task text goes into the template.
		if ( ! docShown ) {
		    Platform.runLater(new Runnable() { 
				@Override
				public void run() {
					WebEngine webEngine = webView.getEngine();
					webEngine.loadContent(getPageTemplate().replace("REPLACE", task));		
		
				}});
		}
	}


	public void complete(final String status) {
		if ( ! docShown ) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					WebEngine webEngine = webView.getEngine();
					webEngine.loadContent(getPageTemplate().replace("REPLACE", " Select an item from the library to see docs"));
				}
			});
		}
	}


	/**
	 * REPLACE is the placeholder that is swapped for the message text, and the colours come from
	 * the current theme.
	 */
	private static String getPageTemplate() {
		return " <html>\r\n"
			+ " <head>\r\n </head>\r\n"
			+ " <body>\r\n"
			+ " <style type=\"text/css\" media=\"screen\">\r\n"
			+ "html, body {\r\n" 
			+ "\tfont-family: -apple-system,BlinkMacSystemFont,Segoe UI Variable,Segoe UI,system-ui,ui-sans-serif,Helvetica,Arial,sans-serif,Apple Color Emoji,Segoe UI Emoji;"
			+ "font-weight: 400;"
			+ "text-rendering: optimizeLegibility !important;"
			+ "-webkit-font-smoothing: antialiased !important; \r\n"
			+ getThemeStyle() + "}"
			+ ".center-screen {\r\n"
			+ "  display: flex;\r\n"
			+ "  justify-content: center;\r\n"
			+ "  align-items: center;\r\n"
			+ "  text-align: center;\r\n"
			+ "  min-height: 100vh;\r\n"
			+ "}</style>"
			+ " <div class=\"center-screen\">\r\n"
			+ "REPLACE "
			+ "</div>\r\n </body>\r\n"
			+ " </html>";
	}
	
    static String getThemeStyle() {
    	String style = "background-color: #333333; color: #ffffff;";
    	// Any theme value other than Light gets the dark colours.
    	if ( "Light".equals(Env.getCurrentConf().theme.getValue())) {
    		style = "background-color: #ffffff; color: #333333;";
    	}
    	return style;
	}


	@Override
	final public void applyTheme(boolean lightTheme) {
		Platform.runLater(new Runnable() { 
			@Override
			public void run() {
				WebEngine webEngine = webView.getEngine();
				// A shown document is reloaded so the load listener restyles it; otherwise the
				// status prompt is rebuilt with the new colours.
				if ( docShown ) webEngine.reload(); else complete(null);
			}});
		
	}





}
