/*
 * Models a VU meter control as four editable properties added on top of the ccontrol base, each
 * exposed through a String getter and setter pair that forwards to its property object. The
 * constructor sets the LED count bounds to 3 and 256 and gives orientation a fixed choice list,
 * starting at vertical. For autoscaling, it reports the base bitmap property and the off bitmap.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class cvumeter extends ccontrol {
	public property offbitmap       = new property(this,"Off bitmap", "off-bitmap",property.type.bitmapname);
	public property numled       = new property(this,"Number of LEDs", "num-led",property.type.boundedint);
	public property decreasestepvalue       = new property(this,"Decrease step val", "decrease-step-value",property.type.pfloat);
	public property orientation       = new property(this,"Orientation", "orientation",property.type.stringfromlist);
	/**
	 * Serves as the orientation choice list, and index 0 is the initial value set in the
	 * constructor.
	 */
	private String [] orientations={"vertical","horizontal"};
	
	
	public cvumeter() {
		super("CVuMeter");
		numled.min=3;
		numled.max=256;
		orientation.choices=  Arrays.asList(orientations);
		orientation.setValue(orientations[0]);
	}
	
	public String getOffbitmap() { return offbitmap.getValue(); }
	public void setOffbitmap(String val) { offbitmap.setValue(val); }
	
	
	public String getNumled() { return numled.getValue(); }
	public void setNumled(String val) { numled.setValue(val); }
	
	public String getDecreasestepvalue() { return decreasestepvalue.getValue(); }
	public void setDecreasestepvalue(String val) { decreasestepvalue.setValue(val); }
	
	public String getOrientation() { return orientation.getValue(); }
	public void setOrientation(String val) { orientation.setValue(val); }
	
	@Override
	public Set<String> getAutoscaleBitmaps() {
		// Nulls are filtered first because toUnmodifiableSet throws on null elements; if both
		// properties name the same bitmap, the set keeps one entry.
		return Stream.of(bitmap.getValue(), 
	               offbitmap.getValue()).filter(Objects::nonNull).collect(Collectors.toUnmodifiableSet());
	}
	
}
