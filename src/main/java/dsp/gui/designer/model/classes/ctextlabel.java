/*
 * Models a text label: a parameter display plus a free-form title.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

public class ctextlabel extends cparamdisplay
{
    public property title = new property(this, "Title", "title", dsp.gui.designer.model.property.type.freeformstring);
    
    public ctextlabel()
    {
        super("CTextLabel");
    }

    public String getTitle()
    {
        return title.getValue();
    }

    public void setTitle(String aValue)
    {
        this.title.setValue(aValue);
    }
    
    @Override
    public String friendlyString()
    {
        // With a title set, the text is built here and skips the inherited description, so class
        // value X and title "Gain" give "X: Gain"; otherwise the parent's text is used.
        String out = null;
        if(title.getValue() != null)
        {
            out = this.vclass.getValue() + ": " + title.getValue();
        }
        else
        {
            out = super.friendlyString();
        }
        
        return out;
    }
    

    
}
