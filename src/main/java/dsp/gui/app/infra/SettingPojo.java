/*
 * Declares only a nested enum, valueType, holding four constants.
 */
package dsp.gui.app.infra;

public class SettingPojo {
    
    public static enum valueType {
        vstring, vinteger, vbool,vdouble
    }

}
