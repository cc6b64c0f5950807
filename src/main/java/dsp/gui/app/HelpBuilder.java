/*
 * Builds the help content engine once and then caches it. The first call registers the "libdoc"
 * and "func" URL stream handlers if the custom factory is not yet installed. It then creates the
 * engine, adds the disk HTML docs, library docs, search and function providers, all based on
 * "docs/", and rebuilds the engine. Each provider is created in its own try block, so a failing
 * source is skipped while the others still load. A disk docs failure is only logged; the other
 * three also show a high-severity GUI alert.
 */
package dsp.gui.app;

import dsp.gui.framework.AniAlertManager;
import dsp.gui.help.CustomUrlHandlerFactory;
import dsp.gui.help.engine.HelpContentEngine;
import dsp.gui.help.engine.HelpEngineBuilder;
import dsp.gui.help.engine.func.FunctionUrlStreamHandler;
import dsp.gui.help.engine.imp.DiskHtmlDocsDataSource;
import dsp.gui.help.engine.imp.FunctionContentProvider;
import dsp.gui.help.engine.imp.LibraryDocsContentProvider;
import dsp.gui.help.engine.imp.SearchContentProvider;
import dsp.gui.help.engine.libdoc.LibDocUrlStreamHandler;
import dsp.util.Logger;
import dsp.util.Progress;

class HelpBuilder extends HelpEngineBuilder {

  /**
   * Cached engine; it stays null until the first createEngine call, and every later call returns
   * it unchanged.
   */
  private HelpContentEngine helpEngine=null;

  @Override
  public final HelpContentEngine createEngine(final Progress monitor)
      throws Exception {

    if (helpEngine != null) {
      return helpEngine;
    }

    // Both handlers go into the map before install so the factory knows the schemes from the
    // start; the isInstalled check skips this step on any later build.
    if (!CustomUrlHandlerFactory.isInstalled()) {
      final CustomUrlHandlerFactory factory=CustomUrlHandlerFactory.getInstance();

      factory.getHandlers().put("libdoc", new LibDocUrlStreamHandler());
      factory.getHandlers().put("func", new FunctionUrlStreamHandler());

      CustomUrlHandlerFactory.install();
    }

    final HelpContentEngine engine=new HelpContentEngine();

    // Cached before the providers load, so a nested call made during loading, for example through
    // the monitor, gets this same partly filled engine.
    helpEngine=engine;

    DiskHtmlDocsDataSource htmlDocsDataSource = null;

    try {
      htmlDocsDataSource = new DiskHtmlDocsDataSource("Documentation", "docs/site.xml", null, "docs/");
    } catch (Exception e) {
      Logger.logSevere(e);
    }

    // The root topic is only set when the disk docs loaded; otherwise this method never sets one.
    if (htmlDocsDataSource != null) {
      engine.setRootTopic(htmlDocsDataSource.getRootTopic());
      engine.addProvider(htmlDocsDataSource);
    }

    try {
      final LibraryDocsContentProvider ldcp=new LibraryDocsContentProvider(monitor, "Component reference");

      ldcp.setDocsBase("docs/");
      engine.addProvider(ldcp);
    } catch(final Exception ex) {
      AniAlertManager.showAlert(Logger.Severity.High_GuiDialog, "Problem loading help system (ldcp)...");
      Logger.log(ex);
    }
    
    try {
      final SearchContentProvider scp=new SearchContentProvider();
      scp.setDocsBase("docs/");
      engine.addProvider(scp);
    } catch(final Exception ex) {
      AniAlertManager.showAlert(Logger.Severity.High_GuiDialog, "Problem loading help search (scp)...");
      Logger.log(ex);
    }
    
    try {
      final FunctionContentProvider fcp=new FunctionContentProvider(monitor);
      fcp.setBaseDir("docs/");
      engine.addProvider(fcp);
    } catch(final Exception ex) {
      AniAlertManager.showAlert(Logger.Severity.High_GuiDialog, "Problem loading help system (fcp)...");
      Logger.log(ex);
    }

    // Runs once, after every provider that could be created has been added.
    engine.rebuild();

    return helpEngine;
  }
}
