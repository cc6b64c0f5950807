/*
 * Designer model object for a bitmap with name and path properties, whose accessors read and write
 * those property values.
 */
package dsp.gui.designer.model;

public class bitmap extends vstobjbase {
    public property name=new property(this,"name");
    public property path=new property(this,"path");
    public bitmap() {
        super("bitmap");
    }
    public String getName() { return name.getValue(); }
    public void setName(String in) { name.setValue(in); }
    public String getPath() { return path.getValue(); }
    public void setPath(String in) { path.setValue(in); }
    /**
     * Copies both values with set, while the setters use setValue.
     */
    public void copyFrom(bitmap other) {
        name.set(other.name.getValue());
        path.set(other.path.getValue());
    }
}
