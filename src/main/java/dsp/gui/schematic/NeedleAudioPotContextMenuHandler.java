/*
 * Binds a fixed ContextMenu and anchor node, both given at construction, to context-menu requests.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;

// Shows the context menu at the request position
class NeedleAudioPotContextMenuHandler implements EventHandler<ContextMenuEvent> {
    private ContextMenu menu;

    private Node anchor;

    NeedleAudioPotContextMenuHandler(ContextMenu menu, Node anchor) {
        this.menu = menu;
        this.anchor = anchor;
    }

    @Override
    public void handle(ContextMenuEvent cme) {
        // Screen coordinates are passed because ContextMenu.show with an anchor places the popup
        // in screen space, here at the pointer.
        this.menu.show(this.anchor, cme.getScreenX(), cme.getScreenY());

    }
}
