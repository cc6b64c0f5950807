/*
 * Static helpers that turn the string values of properties into 2D points, floats, colours,
 * bounded ints and booleans. The type-specific getters first check the property's declared value
 * type and throw a RuntimeException on a mismatch. Colour parsing tries the designer model first,
 * then the current theme's model, then a hex literal.
 */
package dsp.gui.designer.model;

import dsp.gui.designer.DesignerAccordionController;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.theme.DesignerTheme;

import javafx.geometry.Point2D;
import javafx.scene.paint.Color;

public class propHelper {
    public static Point2D getCoordinates(property p) {
        if(p.valueType!=property.type.coordinates2d) {
            throw new RuntimeException("Property type isn't coordinates2d");
        }
        return parseCoordinates(p.getValue());
    }
    /**
     * Expects exactly one comma, so "10,20.5" gives (10, 20.5); null gives null, and parts that
     * are not numbers throw NumberFormatException.
     */
    public static Point2D parseCoordinates(String value){
        if(value==null) { return null; }
        String[] ss=value.split(",");
        if(ss.length!=2) {
            throw new RuntimeException("Property type coordinates2d doesn't have two values");
        }
        return new Point2D(Double.parseDouble(ss[0]),Double.parseDouble(ss[1]));
    }    
    public static float getFloat(property p) {
        if(p.valueType!=property.type.pfloat) {
            throw new RuntimeException("Property type isn't pfloat");
        }
        return Float.parseFloat(p.getValue());
    }
    public static Color parseColor(String value) {
        if(value==null) return null;
        VstGuiModel model=DesignerController.getInstance().getModel();
        try {            
            // A null result is turned into an exception so the catch block moves on to the theme
            // and hex lookups.
            Color c=model.getFxColor(value); if(c!=null) return c; throw new IllegalArgumentException(value);
        } catch(Exception t) {
            DesignerTheme theme=DesignerAccordionController.getCurrentTheme();
            // Failures in the theme lookup are ignored so that hex parsing still gets a chance.
            if(theme!=null) { try { Color c=theme.getModel().getFxColor(value); if(c!=null) return c; } catch(Exception e2) { } }
            // An empty string throws from charAt here, and the exception leaves the method.
            if(value.charAt(0)=='#') {
                long l=Long.parseLong(value.substring(1),16);
                // Six hex digits get full opacity: #FF8000 becomes 0xFFFF8000, which is red 1.0,
                // green 128/255, blue 0 and alpha 1.0; eight digits are read as AARRGGBB.
                if(value.length()==7) {
                    l|=0xFF000000L;
                } else
                if(value.length()==9) { } else {
                    throw new RuntimeException("Unknown color :"+value);
                }
                return new Color(((l&0xFF0000L)>>16)/255.0,((l&0xFF00L)>>8)/255.0,(l&0xFFL)/255.0,((l&0xFF000000L)>>24)/255.0);
            }
            throw new RuntimeException("colorstring value doesn't start with # :"+value);
        }
    }
    /**
     * The bounds are inclusive, and a value that is not an integer throws NumberFormatException.
     */
    public static int getBoundedInt(property p) {
        int v=Integer.parseInt(p.getValue());
        if(v<p.min || v>p.max) {
            throw new RuntimeException("Int v="+v+" is out of bounds ["+p.min+","+p.max+"]");
        }
        return v;
    }
    public static boolean getBoolean(property p) {
        // A missing value counts as false, and so does any text other than "true" in any letter
        // case.
        if(p.getValue()==null) return false;
        return Boolean.parseBoolean(p.getValue());
    }
    public static int parseBoundedInt(property p,String in) {
        int v=Integer.parseInt(in);
        if(v<p.min || v>p.max) {
            throw new RuntimeException("Int v="+v+" is out of bounds ["+p.min+","+p.max+"]");
        }
        return v;        
    }
    /**
     * Returns null on any RuntimeException, including NumberFormatException, instead of throwing
     * as parseCoordinates does.
     */
    public static Point2D parsePoint(String value) { try { return parseCoordinates(value); } catch (RuntimeException e) { return null; } }
    /**
     * Skips the value-type check that getCoordinates makes and lets parse exceptions through.
     */
    public static Point2D parsePoint(property p) { return parseCoordinates(p.getValue()); }
}
