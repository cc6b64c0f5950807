package dsp.gui.app.infra;

/**
 * Run of GUI, standalone.
 * 
 */
public class GuiEnv extends Env {
    
    private Conf conf = new Conf(dsp.System.getUserHomeAsStringWithNoTrailingSlashes() + "/.mdspapp.xml");
    public GuiEnv() {
    }
    
    @Override
    public final Conf getConf() {
        return conf;
    }

    @Override
    protected final void onInstalled() {
        conf.load();
    }

    /** Writes the configuration at once (at exit; Conf.save waits). */
    public final void saveNow() {
        conf.saveNow();
    }

}
