/*
 * Builds designer view objects. getViews lazily fills a static map from palette label to one
 * prototype view. createView maps a class-name string to a new view and applies a style filter,
 * and cloneView uses it to copy a view property by property. getScaledImage loads a PNG resource
 * named after the view's class or style, scales it to fit a square and caches the JavaFX result.
 * Both static maps are filled on demand and never cleared.
 */
package dsp.gui.designer.model;

import dsp.gui.app.MainWrap;
import dsp.gui.designer.model.classes.canimknob;
import dsp.gui.designer.model.classes.chorizontalswitch;
import dsp.gui.designer.model.classes.cknob;
import dsp.gui.designer.model.classes.cliveview;
import dsp.gui.designer.model.classes.conoffbutton;
import dsp.gui.designer.model.classes.cparamdisplay;
import dsp.gui.designer.model.classes.crockerswitch;
import dsp.gui.designer.model.classes.csegmentbutton;
import dsp.gui.designer.model.classes.cslider;
import dsp.gui.designer.model.classes.ctextlabel;
import dsp.gui.designer.model.classes.cverticalswitch;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.classes.cvumeter;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.HashMap;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import org.imgscalr.Scalr;

public class ViewFactory {
    /**
     * Null until getViews first runs, after which every caller receives the same prototype
     * instances.
     */
    private static HashMap<String,view> views;
    /**
     * Keyed by resource name joined with the size. For example, "cknob" at 32 becomes "cknob32".
     */
    private static HashMap<String,Image> imageCache=new HashMap();
    public static HashMap<String,view> getViews(){
        if(views==null) {
            views=new HashMap();
            views.put("On/Off Button",new conoffbutton());
            views.put("Horizontal Switch",new chorizontalswitch());
            // The same switch class serves several palette entries, told apart by the style
            // argument given to its constructor.
            views.put("Rotary Switch",new chorizontalswitch("Rotary"));
            views.put("Waveform Switch",new chorizontalswitch("WaveForm"));
            views.put("Rocker Switch",new crockerswitch());
            views.put("Animated Knob",new canimknob());
            views.put("Text Label",new ctextlabel());
            views.put("Slider",new cslider());
            views.put("Container",new cviewcontainer());
            views.put("VU meter",new cvumeter());
            views.put("LiveView",new cliveview());
        }
        return views;
    }
    public static view createView(String classname,String style) {
        // The literal text "null" is treated the same as no style.
        if("null".equals(style)){ style=null; }
        view v=null;
        // Class names are compared exactly and case-sensitively. A name not listed leaves v null
        // when setStyleFilter is reached.
        if("CViewContainer".equals(classname)) {
            v=new cviewcontainer();
        }
        else if("COnOffButton".equals(classname)) {
            v=new conoffbutton();
        }
        else if("CVerticalSwitch".equals(classname)) {
            v=new cverticalswitch();
        }
        else if("CHorizontalSwitch".equals(classname)) {
            v=new chorizontalswitch();
        }
        else if("CRockerSwitch".equals(classname)) {
            v=new crockerswitch();
            // Returns before setStyleFilter, so the style argument is not applied to rocker
            // switches.
            return v;
        }
        else if("CKnob".equals(classname)) {
            v=new cknob();
        }
        else if("CAnimKnob".equals(classname)) {
            v=new canimknob();
        }
        else if("CParamDisplay".equals(classname)) {
            v=new cparamdisplay();
        }
        else if("CTextLabel".equals(classname)) {
            v=new ctextlabel();
        }
        else if("CSlider".equals(classname)) {
            v=new cslider();
        }
        else if("CVuMeter".equals(classname)) {
            v=new cvumeter();
        }
        else if("CSegmentButton".equals(classname)) {
            v=new csegmentbutton();
        }
        else if("CLiveView".equals(classname)) {
            v=new cliveview();
        }
        v.setStyleFilter(style);
        return v;
    }
    public static view cloneView(view in) {
        // Building from the same class name and filter gives the copy the same set of named
        // properties. Each getProperty lookup below depends on that.
        view v=createView(in.getVclass(),in.getStyleFilter());
        for(property original:in.getProperties()) {
            v.getProperty(original.getName()).setValue(original.getValue());
        }
        // The style is set last from in.getStyle(), so this value wins over anything the loop
        // wrote under the same name.
        v.getProperty(v.style.getName()).setValue(in.getStyle());
        return v;
    }
    public static Image getScaledImage(view in,int dim) {
        String name=in.getClass().getSimpleName();
        String filter=in.getStyleFilter();
        // With a filter, the filter picks the image. For example, a chorizontalswitch filtered
        // "Rotary" loads "Rotary.png" instead of "chorizontalswitch.png".
        if(filter!=null) name=filter;
        String cacheKey=name+dim;
        if(imageCache.containsKey(cacheKey)) {return imageCache.get(cacheKey); }
        BufferedImage img=null;
        try {
            // The resource is resolved relative to the view class's own package.
            img=MainWrap.readImage(in.getClass().getResourceAsStream(name+".png"));
        } catch(Exception ex) { ex.printStackTrace(); }
        // A missing or unreadable image is not cached, so later calls try to load it again.
        if(img==null) { return null; }
        // AUTOMATIC mode keeps the aspect ratio within a dim-by-dim box. For example, 200×100
        // scaled with dim 32 becomes 32×16.
        img=Scalr.resize(img, Scalr.Method.BALANCED, Scalr.Mode.AUTOMATIC, dim,dim, (BufferedImageOp)null);
        Image fximg=SwingFXUtils.toFXImage(img,null);
        imageCache.put(cacheKey, fximg);
        return fximg;
    }
}
