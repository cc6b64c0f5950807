/*
 * Keeps one static Env; install stores it, logs when a different one replaces it, then runs
 * onInstalled, and getCurrentConf reads through it.
 */
package dsp.gui.app.infra;

import dsp.util.Logger;

/**
 * Execution environment used by GUI.
 * 
 */
public abstract class Env {
    
    private static Env instance;
    
    public static void install(Env e) {
        if (instance != null) {
            if (e != instance) {
                Logger.log("Replacing Environment instance!");
            }
        }
        instance = e;
        instance.onInstalled();
    }
    
    protected abstract void onInstalled();
    
    public abstract Conf getConf();
    
    public static Conf getCurrentConf() {
        // Throws NullPointerException if install has not yet run.
        return instance.getConf();
    }
}
