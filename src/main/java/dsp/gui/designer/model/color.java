/*
 * Holds one named color as four channel properties stored as strings, each bounded from 0 to 255.
 * It renders them as lowercase hex text or a packed ARGB int.
 */
package dsp.gui.designer.model;

public class color extends vstobjbase {
    public property name=new property(this,"name");
    public property red=new property(this,"red",property.type.boundedint);
    public property green=new property(this,"green",property.type.boundedint);
    public property blue=new property(this,"blue",property.type.boundedint);
    public property alpha=new property(this,"alpha",property.type.boundedint);
    public color() {
        super("color");
        // These bounds travel with each boundedint property.
        red.min=0;green.min=0;blue.min=0;alpha.min=0;
        red.max=255;green.max=255;blue.max=255;alpha.max=255;
    }
    public String getName() { return name.getValue(); }
    public void setName(String in) { name.setValue(in); }
    public String getRed() { return red.getValue(); }
    public void setRed(String in) { red.setValue(in); }
    public String getGreen() { return green.getValue(); }
    public void setGreen(String in) { green.setValue(in); }
    public String getBlue() { return blue.getValue(); }
    public void setBlue(String in) { blue.setValue(in); }
    public String getAlpha() { return alpha.getValue(); }
    public void setAlpha(String in) { alpha.setValue(in); }     
    public String toHashHex() { 
        // Alpha comes first. For example, a=255, r=16, g=32, b=0 gives "#ff102000".
        return "#"+String.format("%02x%02x%02x%02x", Integer.parseInt(alpha.getValue()), Integer.parseInt(red.getValue()), Integer.parseInt(green.getValue()), Integer.parseInt(blue.getValue()));
    }
    public String toHashHexNoAlpha() { 
        // Same channels without alpha. For example, r=16, g=32, b=0 gives "#102000".
        return "#"+String.format("%02x%02x%02x", Integer.parseInt(red.getValue()), Integer.parseInt(green.getValue()), Integer.parseInt(blue.getValue()));
    }    
    public int getArgb() {
        // Channels are packed as alpha, red, green, blue from high byte to low. Opaque black
        // (255,0,0,0) gives -16777216, because alpha fills the sign bit. Non-numeric text makes
        // parseInt throw.
        return (Integer.parseInt(alpha.getValue()) << 24) | (Integer.parseInt(red.getValue()) << 16) | (Integer.parseInt(green.getValue()) << 8) | Integer.parseInt(blue.getValue());
    }
}
