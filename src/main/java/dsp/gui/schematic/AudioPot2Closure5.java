package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;

// Shows the context menu at the request position
class AudioPot2Closure5 implements EventHandler<ContextMenuEvent> {
    private ContextMenu menu;

    private Node anchor;

    AudioPot2Closure5(ContextMenu menu, Node anchor) {
        this.menu = menu;
        this.anchor = anchor;
    }

    @Override
    public void handle(ContextMenuEvent cme) {
        this.menu.show(this.anchor, cme.getScreenX(), cme.getScreenY());

    }
}
