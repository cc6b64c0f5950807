/*
 * Models a container view that keeps an ordered, observable list of child views and sets itself as
 * each added child's parent. It writes itself and its children as nested, indented markup. The
 * list order is the order children are written in, and four methods move one child forward or back
 * in it.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;
import dsp.gui.designer.model.template;
import dsp.gui.designer.model.view;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class cviewcontainer extends view
{
    
    public property backgroundcolor = new property(this, "Background color", "background-color", dsp.gui.designer.model.property.type.colorstring);
    /**
     * Built with the three-argument constructor and the pprivate type, unlike backgroundcolor.
     * friendlyString appends its value when it is set.
     */
    public property label = new property(this, "label", dsp.gui.designer.model.property.type.pprivate);
    
    private ObservableList<view> views = FXCollections.observableArrayList();
    private template template;
    
    public cviewcontainer()
    {
        this.vclass.setValue("CViewContainer");
        this.setSize("200,100");
    }
    
    public void setBackgroundcolor(String aValue)
    {
        this.backgroundcolor.setValue(aValue);
    }
    
    public String getBackgroundcolor()
    {
        return backgroundcolor.getValue();
    }

    public void addView(view aView)
    {
        // Any cviewcontainer, including a subclass, is refused, so nesting through this method
        // goes at most one level deep. The child's parent is set only after the child joins the
        // list.
        if(aView == this || aView instanceof cviewcontainer)
        {
            // Containers cannot hold themselves or other containers.
            throw new RuntimeException();
        }
        
        views.add(aView);
        aView.setParentView(this);
    }
    
    public void removeView(view aView)
    {
        if(views == null)
        {
            return;
        }
        
        // The parent is cleared even when aView was not in the list.
        aView.setParentView(null);
        
        views.remove(aView);
    }
    
    
    @Override
    public String write(int aIndent)
    {
        StringBuilder sb = new StringBuilder();
        // Each level indents by aIndent spaces and its children get aIndent + 2. At 0, a container
        // with one child writes its tag line, then the child indented by two spaces, then an
        // unindented closing tag.
        int index = aIndent;
        while(index-- > 0)
        {
            sb.append(' ');
        }
        sb.append('<').append(tagName);
        
        for(property aProperty : getProperties())
        {
            // Unset properties are skipped rather than written as empty attributes, and values
            // pass through xmlValue before going between the quotes.
            if(aProperty.getValue() != null)
            {
                sb.append(' ').append(aProperty.attributeName).append("=\"").append(xmlValue(aProperty.getValue())).append("\"");
            }
        }
        
        if(views == null || views.size() == 0)
        {
            sb.append("/>\n");
        }
        else
        {
            sb.append(">\n");
            
            for(view aView : views)
            {
                sb.append(aView.write(aIndent + 2));
            }
            
            index = aIndent;
            while(index-- > 0)
            {
                sb.append(' ');
            }

            sb.append("</view>\n");
        }
        
        return sb.toString();
    }
    
    public ObservableList<view> getViews()
    {
        // Returns the live list, so changes made through it skip the parent bookkeeping done by
        // addView and removeView.
        return views;
    }

    public void setTemplate(template aTemplate)
    {
        this.template = aTemplate;
    }
    
    public template getTemplate()
    {
        return template;
    }
    
    @Override
    public String friendlyString()
    {
        String out = null;
        if(label.getValue() != null)
        {
            out = super.friendlyString() + ": " + label.getValue();
        }
        else
        {
            out = super.friendlyString();
        }
        return out;
    }
    
    public void toFrontOne(view aView)
    {
        if(!views.contains(aView))
        {
            return;
        }
        
        // indexOf finds the first occurrence if a view was added twice. For [a,b,c], toFrontOne(a)
        // gives [b,a,c], and the last view stays put. Each move is a remove followed by an add, so
        // list listeners see two changes.
        int index = views.indexOf(aView);
        if(index < views.size() - 1)
        {
            views.remove(index);
            views.add(index + 1, aView);
        }
    }
    
    public void toFront(view aView)
    {
        if(!views.contains(aView))
        {
            return;
        }
        
        int index = views.indexOf(aView);
        views.remove(index);
        views.add(aView);
    }
    
    public void toBackOne(view aView)
    {
        if(!views.contains(aView))
        {
            return;
        }
        
        // For [a,b,c], toBackOne(c) gives [a,c,b], and the first view stays put.
        int index = views.indexOf(aView);
        if(index > 0)
        {
            views.remove(index);
            views.add(index - 1, aView);
        }
    }
    
    public void toBack(view aView)
    {
        if(!views.contains(aView))
        {
            return;
        }
        
        int index = views.indexOf(aView);
        views.remove(index);
        views.add(0, aView);
    }
}
