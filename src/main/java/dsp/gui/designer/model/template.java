/*
 * Models a template element that holds its attributes as property objects and keeps an ordered,
 * observable list of cviewcontainer children. It writes itself and those children out as one
 * nested XML element. Adding or removing a container also sets or clears that container's
 * back-reference to this template. The toFront and toBack methods reorder the list, and write
 * emits the children in that order after it recomputes the size attribute from the containers'
 * origins and sizes.
 */
package dsp.gui.designer.model;

import dsp.gui.designer.model.classes.cviewcontainer;

import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;

public class template extends vstobjbase
{
	public property		name=		new property(this, "name");
	public property		size=		new property(this, "size", property.type.coordinates2d);
	public property		backgroundcolor=new property(this, "background-color", property.type.colorstring);
	public property		minSize=	new property(this, "minSize", property.type.coordinates2d);
	public property		maxSize=	new property(this, "maxSize", property.type.coordinates2d);
	public property		autosize=	new property(this, "autosize", property.type.multistringfromlist);
	public property		origin=		new property(this, "origin", property.type.coordinates2d);	
	
	private ObservableList<cviewcontainer> containers;
	private static String[] sides={"left", "right", "top", "bottom"};
	
	public template()
	{
		super("template");
		// The autosize property takes its values from the four side names.
		autosize.choices=Arrays.asList(sides);
		containers=FXCollections.observableArrayList();
		// Origin starts at 0,0, so it is written as an attribute even if it is never set.
		origin.setValue("0,0");
	}
	
	public String getName() { return name.getValue(); }
	public void setName(String a) { this.name.setValue(a); }
	public String getBackgroundcolor() { return backgroundcolor.getValue(); }
	public void setBackgroundcolor(String a) { this.backgroundcolor.setValue(a); }
	public String getSize() { return size.getValue(); }
	public void setSize(String a) { this.size.setValue(a); }
	public String getMinSize() { return minSize.getValue(); }
	public void setMinSize(String a) { this.minSize.setValue(a); }		
	public String getOrigin() { return origin.getValue(); }
	public void setOrigin(String a) { this.origin.setValue(a);	}
	public String getMaxSize() { return maxSize.getValue(); }
	public void setMaxSize(String a) { this.maxSize.setValue(a); 	}
	public String getAutosize() { return autosize.getValue(); }
	public void setAutosize(String a) { this.autosize.setValue(a); 	}
	
	public void addContainer(cviewcontainer container)
	{
		containers.add(container);
		// This keeps the container's back-reference in step with membership, and removeContainer
		// resets it to null.
		container.setTemplate(this);
	}
	
	public void removeContainer(cviewcontainer container)
	{
		containers.remove(container);
		container.setTemplate(null);
	}
	
	public ObservableList<cviewcontainer> getContainers()
	{
		// The live list is returned, so edits through it change this template's children and its
		// listeners see each reorder.
		return containers;
	}
	
	/** When writing, we calculate the template size. With no containers it gets a default size.
	 * With only one container the template first takes that container's size; then the 
	 * template is bounded by the right and bottom edges of all the containers.
	 */
	@Override
	public String write(int indent)
	{
		if(containers.size()==0) setSize("640,400");
		else
		{
			if(containers.size()==1) setSize(containers.iterator().next().getSize());

			double top=Double.MAX_VALUE;
			double left=Double.MAX_VALUE;
			double bottom=Double.NEGATIVE_INFINITY;
			double right=Double.NEGATIVE_INFINITY;
			for(cviewcontainer cont:containers)
			{
				Point2D origin=propHelper.parsePoint(cont.origin);
				Point2D size=propHelper.parsePoint(cont.size);
				// A container whose origin parses to null is counted as placed at 0,0.
				if(origin==null) origin=propHelper.parsePoint("0,0");
				if(left>origin.getX()) left=origin.getX();
				if(top>origin.getY()) top=origin.getY();
				if(right<origin.getX()+size.getX()) right=origin.getX()+size.getX();
				if(bottom<origin.getY()+size.getY()) bottom=origin.getY()+size.getY();
			}
			
			// The size becomes the furthest right and bottom edges, joined from doubles. For
			// example, containers at 10,20 sized 100,50 and at 0,0 sized 80,90 give "110.0,90.0".
			setSize(right+","+bottom);
		}
		
		StringBuilder sb=new StringBuilder();
		for(int a=0;a<indent;a++) sb.append(' ');
		sb.append('<');
		sb.append(tagName);
		// Attributes follow the getProperties order, and only non-null values are written, each
		// escaped by xmlValue.
		for(property p:getProperties())
		{
			if(p.getValue()!=null)
			{
				sb.append(' ');
				sb.append(p.attributeName);
				sb.append("=\"");
				sb.append(xmlValue(p.getValue()));
				sb.append("\"");
			}
		}
		sb.append(">\n");

		for(cviewcontainer cont:containers)
		{
			// Children are indented two spaces deeper and written in list order, so reordering
			// changes the output order.
			sb.append(cont.write(indent+2));
		}
				
		for(int a=0;a<indent;a++) sb.append(' ');
		sb.append("</");
		sb.append(tagName);
		sb.append(">\n");

		return sb.toString();
	}
	
	@Override
	public String friendlyString()
	{
		String ret="Template";
		// Without a name the result is just "Template".
		if(name.getValue()!=null) ret+=": "+name.getValue();
		return ret;
	}
	
	public void toFrontOne(cviewcontainer container)
	{
		// All four reorder methods ignore a container that is not in the list.
		if(!containers.contains(container)) return;
		int ix;
		// This swaps the container with the next one and does nothing when it is already last. For
		// example, [A,B,C] with A becomes [B,A,C].
		if((ix=containers.indexOf(container))<containers.size()-1)
		{
			containers.remove(ix);
			containers.add(ix+1, container);
		}
	}
	
	public void toFront(cviewcontainer container)
	{
		if(!containers.contains(container)) return;
		int ix=containers.indexOf(container);
		containers.remove(ix);
		// The container is appended, so it ends up last.
		containers.add(container);
	}
	
	public void toBackOne(cviewcontainer container)
	{
		if(!containers.contains(container)) return;
		int ix;
		// This swaps the container with the previous one and does nothing at index 0.
		if((ix=containers.indexOf(container))>0)
		{
			containers.remove(ix);
			containers.add(ix-1, container);
		}
	}

	public void toBack(cviewcontainer container)
	{
		if(!containers.contains(container)) return;
		int ix=containers.indexOf(container);
		containers.remove(ix);
		// The container is reinserted at index 0, ahead of all the others.
		containers.add(0, container);
	}		

}
