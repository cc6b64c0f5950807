/*
 * Holds a group of designer symbols, each wrapped in an Item, and lists them in item order.
 */
package dsp.gui.designer;

import java.util.ArrayList;
import java.util.List;

public class DesignerSymbolGroup
{    
    public final List<DesignerSymbol> getSymbols()
    {   List<DesignerSymbol> symbols = new ArrayList<DesignerSymbol>();
        for(Item item : this.items)
        symbols.add(item.symbol);
        return  symbols;
    }

    private List<Item> items = new ArrayList<Item>();
    
    class Item
    {   DesignerSymbol symbol;
        
        @Override
        public boolean equals(Object obj)
        {   if(obj instanceof Item)
            return ((Item)obj).symbol == this.symbol;
            return false;
        }
    }

}
