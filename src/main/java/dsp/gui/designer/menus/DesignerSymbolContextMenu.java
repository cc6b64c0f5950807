/*
 * Builds the context menu for a single selected designer symbol after the parent's fillMenu has
 * run. It adds a radio submenu of the current theme's styles for the symbol's view. For control
 * views it also adds a radio submenu of the schematic graph's controls to bind to. Both submenus
 * are rebuilt on each fill, and the previous ones are removed first so that reopening the menu
 * does not stack duplicates. Cut, copy, paste and delete go to the designer controller's selection
 * operations.
 */
package dsp.gui.designer.menus;

import dsp.graph.ControlPort;
import dsp.gui.actions.designer.PropertyChangeAction;
import dsp.gui.designer.DesignerAccordionController;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.model.classes.ccontrol;
import dsp.gui.designer.model.view;
import dsp.gui.designer.theme.Style;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoManager;
import dsp.gui.schematic.SchematicController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javafx.scene.control.Menu;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;

public class DesignerSymbolContextMenu extends SelectionContextMenu {
    /**
     * These hold the submenus added by the last fillMenu call so the next call can remove them
     * before adding fresh ones; they stay null until first built.
     */
    private Menu styleMenu=null;
    private Menu bindMenu=null;

    public DesignerSymbolContextMenu(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    /**
     * Uses the undo manager held by the designer controller singleton.
     */
    public DesignerSymbolContextMenu() {
        this(DesignerController.getInstance().getUndoManager());
    }

    @Override
    public final void fillMenu(Selection selection) {
        super.fillMenu(selection);

        // Returns before the removal step, so an empty selection neither removes earlier submenus
        // nor adds new ones.
        if(selection.getSelectables().isEmpty())
            return;
        if(styleMenu!=null)
            getItems().remove(styleMenu);
        if(bindMenu!=null)
            getItems().remove(bindMenu);

        // Only the first symbol in the selection's iteration order is used, and the cast expects a
        // DesignerSymbol.
        final DesignerSymbol symbol=(DesignerSymbol)selection.getSelectables().iterator().next();
        final view selectedView=symbol.getView();
        //add style menu
        final HashMap<String,Style> styles=DesignerAccordionController.getCurrentTheme().getStylesFor(selectedView);
        // No style submenu is added when the current theme defines no styles for this view.
        if(styles.size()>0) {
            styleMenu=new Menu("Set style...");
            ArrayList<String> keys=new ArrayList<String>();
            keys.addAll(styles.keySet());
            // Sorting the keys gives an alphabetical item order that does not depend on the map's
            // own order.
            Collections.sort(keys);
            final ToggleGroup group = new ToggleGroup();
            for(String key:keys){
                final Style style=styles.get(key);
                final RadioMenuItem item=new RadioMenuItem(style.describe());
                item.setToggleGroup(group);
                // Pre-selects the item whose described style equals the view's current style
                // string.
                item.selectedProperty().set(selectedView.getStyle().equals(style.describe()));
                item.setOnAction(e->{
                    // The change runs as a PropertyChangeAction on the view's style property
                    // through the undo manager, with the style's description as the new value.
                    final PropertyChangeAction action=new PropertyChangeAction(selectedView,selectedView.style.getName(),style.describe());
                    DesignerController.getInstance().getUndoManager().execute(action);
                });
                styleMenu.getItems().add(item);
            }
            getItems().add(styleMenu);
        }

        // Binding is offered only for views that are ccontrol instances.
        if(selectedView instanceof ccontrol) {
            // The choices come from the controls defined in the schematic graph, not from the
            // designer model.
            final Collection<ControlPort> graphTags=SchematicController.getInstance().getModel().getGraph().getDefinedGraphControls();
            if(!graphTags.isEmpty()) {
                bindMenu=new Menu("Bind to control...");
                final ToggleGroup group = new ToggleGroup();
                String selectedTag=((ccontrol)selectedView).getControltag();
                for(final ControlPort tag:graphTags) {
                    final RadioMenuItem bindItem=new RadioMenuItem(tag.getName());
                    bindItem.setToggleGroup(group);
                    // The match against the view's current control tag ignores case; a null tag
                    // matches no item.
                    bindItem.selectedProperty().set(tag.getName().equalsIgnoreCase(selectedTag));
                    // Sets the control tag on the view directly rather than through an action on
                    // the undo manager.
                    bindItem.setOnAction(e-> {
                        ((ccontrol)selectedView).setControltag(tag.getName());
                    });
                    bindMenu.getItems().add(bindItem);
                }
                getItems().add(bindMenu);
            }
        }
    }

    /**
     * These commands act on the designer controller's current selection, not on the Selection
     * passed to fillMenu.
     */
    @Override
    public final void delete() {
        DesignerController.getInstance().deleteSelection();
    }

    @Override
    public final void paste() {
        DesignerController.getInstance().pasteSelection();
    }

    @Override
    public final void copy() {
        DesignerController.getInstance().copySelection();
    }

    @Override
    public final void cut() {
        DesignerController.getInstance().cutSelection();
    }
}
