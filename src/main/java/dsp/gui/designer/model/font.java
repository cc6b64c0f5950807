/*
 * Model object for a font. It holds a name, the font name, the size, bold and italic flags and a
 * private font file, each as a typed property. The getters and setters pass string values to and
 * from these properties, and copyFrom takes all six values from another font.
 */
package dsp.gui.designer.model;

public class font extends vstobjbase {
    public property name=new property(this,"name");
    public property fontname=new property(this,"fontname");
    public property size=new property(this,"size",property.type.freeformint);
    public property bold=new property(this,"bold",property.type.pbool);
    public property italic=new property(this,"italic",property.type.pbool);
    public property fontfile=new property(this,"fontfile",property.type.pprivate);
    public font() {
        super("font");
        // Replaces the property's attributeName with a hyphenated form, while the other properties
        // keep the names given in their constructors.
        fontname.attributeName="font-name";
    }
    public String getName() { return name.getValue(); }
    public void setName(String in) { name.setValue(in); }
    public String getFontname() { return fontname.getValue(); }
    public void setFontname(String in) {   fontname.setValue(in); }
    public String getFontfile() { return fontfile.getValue(); }
    public void setFontfile(String in) {   fontfile.setValue(in); }
    public String getSize() { return size.getValue(); }
    public void setSize(String in) { size.setValue(in); }
    public String getBold() { return bold.getValue(); }
    public void setBold(String in) { bold.setValue(in); }
    public String getItalic() { return italic.getValue(); }
    public void setItalic(String in) { italic.setValue(in); }
    public void copyFrom(font other) {
        name.set(other.name.getValue());
        fontname.set(other.fontname.getValue());
        size.set(other.size.getValue());
        bold.set(other.bold.getValue());
        italic.set(other.italic.getValue());
        fontfile.set(other.fontfile.getValue());
    }
    @Override
    public String toString() {
        // The size is not part of this text, and a trailing separator follows the italic value.
        return getName()+", "+getFontname()+", "+getFontfile()+", "+getBold()+", "+getItalic()+", ";
    }
}
