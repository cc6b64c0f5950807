/*
 * Model object for a control tag, holding a name and a tag value typed as a free-form integer.
 */
package dsp.gui.designer.model;

public class controltag extends vstobjbase {
    public property name=new property(this,"name");
    public property tag=new property(this,"tag",property.type.freeformint);
    public controltag() {
        super("control-tag");
    }
    public String getName() { return name.getValue(); }
    public void setName(String in) { name.setValue(in); }
    public String getTag() { return tag.getValue(); }
    public void setTag(String in) { tag.setValue(in); }
    /**
     * Equality depends only on the name properties compared with property.equals, and the tag
     * value is ignored.
     */
    @Override
    public boolean equals(Object other) {
        if(other instanceof controltag) {
            controltag cother=(controltag)other;
            return(name.equals(cother.name));
        }
        return false;
    }
}
