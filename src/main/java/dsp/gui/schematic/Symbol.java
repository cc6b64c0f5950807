/*
 * Builds the schematic node of one graph component. initEditing clears the pane, then lays out a
 * title strip, a rounded body, pots for control inputs shown as pots, an optional special content
 * pane and labelled port views, and sizes the body to fit them. Port view objects are kept across
 * rebuilds, so handlers are attached only once. Colours come from static theme fields shared by
 * all symbols and are painted by applyColors. Selection only restrokes the body, and every
 * context-menu item runs its change as an undoable action through the schematic controller's undo
 * manager.
 */
package dsp.gui.schematic;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.Port;
import dsp.graph.Preset;
import dsp.graph.PresetManager;
import dsp.gui.actions.schematic.ApplyPresetAction;
import dsp.gui.actions.schematic.ChangeComponentGraphAction;
import dsp.gui.actions.schematic.ExportControlPortAction;
import dsp.gui.actions.schematic.SetPortAsInputDisplayModeAction;
import dsp.gui.actions.schematic.SetPortAsPotDisplayModeAction;
import dsp.gui.actions.schematic.SymbolDisplayTypeChangeAction;
import dsp.gui.app.DspAppController;
import dsp.gui.app.infra.Env;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Undoable;
import dsp.lib.LibraryItem;
import dsp.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * The schematic symbol of a component: a body with the component's name, one port view per
 * port shown as a port, pots for the control ports shown as pots, and the content of a special symbol.
 */
public class Symbol extends Pane implements Selectable {

    /**
     * EDITING shows the pots and the special content; COMPACT leaves both out, so only the title,
     * body and port views remain.
     */
    public enum DisplayType {
        EDITING, COMPACT
    }

    /**
     * These colours are static and so shared by all symbols; themeColors sets them from the
     * current configuration.
     */
    public static Color backgroundColor;
    public static Color backgroundColorBench;
    public static Color textColor;
    /**
     * Height added for each row of pots: two rows make a pot area 76 pixels high, while each pot
     * per row adds 36 pixels of width.
     */
    public static double potRowHeight = 38;

    static {
        // The theme colours are set once, when the class is first loaded.
        themeColors();
    }

    protected Component component;
    protected Component baseComponent;
    protected DisplayType displayType = DisplayType.EDITING;
    protected DisplayType initContext = DisplayType.EDITING;

    protected Font labelFont = Font.font(Font.getDefault().getFamily(), 9);
    protected Font smallFont = Font.font(Font.getDefault().getFamily(), 8);
    protected Font titleFont = Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, 10);

    /**
     * The rounded body is the first child added, so it is drawn behind everything else.
     */
    protected Rectangle background;
    protected Rectangle frame;
    /**
     * The built size: width and height start equal to symbolWidth and symbolHeight, and the
     * preferred size and the output column use the larger value of each pair.
     */
    protected double width;
    protected double height;
    protected double symbolWidth;
    protected double symbolHeight;
    protected double outputHeight;
    protected double headerHeight;
    /**
     * Stroke colour of an unselected body, taken from the schematic theme at construction and
     * again in themeChanged.
     */
    protected Paint boundaryColorNormal = SchematicView.strokeColorForTheme();
    protected boolean highlighted;

    protected HBox titleBar;
    protected Node title;
    protected HBox header;
    protected Node titleNode;

    protected PotBox potBox;
    /**
     * Holds all port views, inputs first and then outputs; the two sides are also kept in separate
     * lists.
     */
    protected List<IoPortView> portViews = new ArrayList<>();
    protected List<IoPortView> inputPortViews = new ArrayList<>();
    protected List<IoPortView> outputPortViews = new ArrayList<>();
    /**
     * One small-font name label per port view, keyed by port; the map is cleared at the start of
     * each rebuild.
     */
    protected Map<Port, Text> portEntries = new HashMap<>();

    private Pane content;
    private LibraryItem libItem;
    /**
     * Listeners are kept in the order they were added; adding the same listener twice keeps a
     * single entry.
     */
    private final Set<SymbolChangeListener> listeners = new LinkedHashSet<>();

    /**
     * The symbol is built in EDITING mode at once, so any hook a subclass overrides runs from this
     * constructor, before that subclass's own field initialisers have run.
     */
    public Symbol(Component component) {
        this.component = component;
        this.baseComponent = component;
        init(DisplayType.EDITING);
    }

    public static void themeColors() {
        // Only the exact theme value "Light" gives the light colours; any other value, null
        // included, gives the dark ones.
        boolean light = "Light".equals(Env.getCurrentConf().theme.getValue());
        backgroundColor = light ? Color.gray(0.92) : Color.gray(0.3);
        backgroundColorBench = light ? Color.rgb(222, 214, 238) : Color.rgb(58, 50, 78);
        textColor = light ? Color.gray(0.12) : Color.gray(0.88);
    }

    // (re)builds the symbol for a display type
    public void init(DisplayType type) {
        displayType = type;
        initContext = type;
        initEditing();
    }

    public void initEditing() {
        // Starting from an empty child list discards the previous build; port views are added back
        // later by placePort.
        getChildren().clear();
        portEntries.clear();
        titleBar = new HBox();
        // createTitle must leave title non-null, because it is added to the title bar and its
        // width sets the minimum symbol width.
        createTitle();
        titleBar.getChildren().add(title);
        titleBar.relocate(4, 2);
        background = new Rectangle();
        background.setArcWidth(6);
        background.setArcHeight(6);
        getChildren().add(background);

        potBox = new PotBox(10, 4);
        content = null;
        if (displayType != DisplayType.COMPACT) {
            for (Port port : component.getInputs()) {
                if (!showsAsPort(port)) {
                    // The cast holds because showsAsPort returns true for any port that is not a
                    // ControlPort.
                    EditableAudioPot pot = new EditableAudioPot(this, (ControlPort) port);
                    pot.setContextMenu(controlPortMenu((ControlPort) port));
                    potBox.getItems().add(pot);
                }
            }
            // The four content hooks are tried in order and the first non-null pane is used; in
            // COMPACT mode none of them is called.
            content = buildNode();
            if (content == null) content = createPane();
            if (content == null) content = createContent();
            if (content == null) content = buildContent();
        }
        // The port lists are built here only so the label widths can be measured; layoutPorts
        // builds them again and places them.
        buildPortViews();
        double inWidth = 0;
        double outWidth = 0;
        // The widest input label and the widest output label set the side margins; for example, an
        // input label 20 pixels wide gives a left margin of 19.5 + 20 + 4 = 43.5.
        for (IoPortView view : portViews) {
            Text label = new Text(view.getPort().getName());
            label.setFont(smallFont);
            portEntries.put(view.getPort(), label);
            if (inputPortViews.contains(view)) {
                inWidth = Math.max(inWidth, label.getLayoutBounds().getWidth());
            } else {
                outWidth = Math.max(outWidth, label.getLayoutBounds().getWidth());
            }
        }
        potBox.rebuild();
        // An empty pot box takes no room; otherwise, for example, three pots per row in two rows
        // take 3 × 36 = 108 by 2 × 38 = 76 pixels.
        double potWidth = potBox.getItems().isEmpty() ? 0 : potBox.getItemsPerRow() * 36;
        double potHeight = potBox.getItems().isEmpty() ? 0 : potBox.getRowCount() * potRowHeight;
        double contentWidth = 0;
        double contentHeight = 0;
        if (content != null) {
            // A content pane that has not been laid out yet has zero size, so its preferred size
            // is used instead.
            contentWidth = content.getWidth() > 0 ? content.getWidth() : content.prefWidth(-1);
            contentHeight = content.getHeight() > 0 ? content.getHeight() : content.prefHeight(-1);
        }

        // The 19.5 covers a port view and the gap before its label; the widest label plus a 4
        // pixel gap is added only when that side has labels.
        double left = 19.5 + (inWidth > 0 ? inWidth + 4 : 0);
        double right = 19.5 + (outWidth > 0 ? outWidth + 4 : 0);
        double middle = Math.max(potWidth, contentWidth);
        // Pots sit above the content, with a 4 pixel gap only when both are present; for example,
        // 76 pixels of pots and 40 of content give 120.
        double middleHeight = potHeight + contentHeight + (potHeight > 0 && contentHeight > 0 ? 4 : 0);
        int rows = Math.max(inputPortViews.size(), outputPortViews.size());
        // The width is the largest of three values: the sum of the columns, the title width plus
        // 12, and 48. For example, 43.5 + 108 + 19.5 = 171 beats the 112 of a 100 pixel title.
        symbolWidth = Math.max(Math.max(left + middle + right, title.getLayoutBounds().getWidth() + 12), 48);
        // The height is a 16 pixel header, then the taller of the port column (12 per row) and the
        // middle area, then 6 pixels; for example, 3 port rows and a 76 pixel middle give 16 + 76
        // + 6 = 98.
        symbolHeight = 16 + Math.max(rows * 12, middleHeight) + 6;
        width = symbolWidth;
        height = symbolHeight;
        background.setWidth(symbolWidth);
        background.setHeight(symbolHeight);

        // Centres the middle column in the space between the margins; if a wide title makes
        // symbolWidth 212 with margins 43.5 and 19.5 and a middle of 108, middleX is 43.5 + 41 / 2
        // = 64.
        double middleX = left + (symbolWidth - left - right - middle) / 2;
        potBox.getContainer().relocate(middleX + (middle - potWidth) / 2, 16);
        getChildren().add(potBox.getContainer());
        if (content != null) {
            // Unmanaged, so the Pane's own layout pass does not resize it back to its preferred
            // size; its size and position are set by hand.
            content.setManaged(false);
            content.resize(contentWidth, contentHeight);
            // Aligned to the bottom of the middle area, so the content sits below the pots.
            content.relocate(middleX + (middle - contentWidth) / 2, 16 + middleHeight - contentHeight);
            getChildren().add(content);
        }
        // Labels and then the title bar are added after the body and pots, so the title is drawn
        // above them; port views are added later by placePort and so end up on top.
        getChildren().addAll(portEntries.values());
        getChildren().add(titleBar);
        layoutPorts();
        applyColors();
        // The built size is also set directly, so the symbol has that size before its parent next
        // lays it out.
        setWidth(symbolWidth);
        setHeight(symbolHeight);
    }

    // content hooks of the special symbols (one name per family of subclasses)
    protected Pane buildNode() {
        return null;
    }

    protected Pane createPane() {
        return null;
    }

    protected Pane createContent() {
        return null;
    }

    protected Pane buildContent() {
        return null;
    }

    /**
     * Subclasses may put a different node here; layoutChildren and applyColors update it only
     * while it is a Text.
     */
    protected void createTitle() {
        title = titleText();
    }

    protected void initPorts() {
        titleNode = titleText();
        buildPortViews();
    }

    // the exported top-level graph has no assigned name: its type names it
    private String titleString() {
        return component.getAssignedName() != null ? component.getAssignedName() : component.getTypeName();
    }

    private Text titleText() {
        Text text = new Text(titleString());
        text.setFont(titleFont);
        text.setFill(textColor);
        return text;
    }

    /**
     * A port that is not a control port always shows as a port; a control port does too unless its
     * mode is POT or SWITCH. Outputs are never filtered by this check.
     */
    private static boolean showsAsPort(Port port) {
        if (port instanceof ControlPort) {
            ControlPort.DisplayMode mode = ((ControlPort) port).getDisplayMode();
            return mode != ControlPort.DisplayMode.POT && mode != ControlPort.DisplayMode.SWITCH;
        }
        return true;
    }

    // one view per port shown as a port, keeping the views (and so the wires) of ports already shown
    private void buildPortViews() {
        // Copies the current views so that a port still shown gets its existing view back.
        List<IoPortView> old = new ArrayList<>(portViews);
        portViews.clear();
        inputPortViews.clear();
        outputPortViews.clear();
        for (Port port : component.getInputs()) {
            if (showsAsPort(port)) {
                inputPortViews.add(portView(port, old));
            }
        }
        for (Port port : component.getOutputs()) {
            outputPortViews.add(portView(port, old));
        }
        portViews.addAll(inputPortViews);
        portViews.addAll(outputPortViews);
        old.removeAll(portViews);
        getChildren().removeAll(old);
    }

    private IoPortView portView(Port port, List<IoPortView> old) {
        IoPortView view = findPortView(port, old);
        if (view == null) {
            view = new IoPortView(this, port, 12, 12);
            // Handlers are attached only to a newly made view; a reused view keeps the handlers it
            // already has.
            SchematicController.getInstance().attachPortHandlers(view);
        }
        return view;
    }

    /**
     * Compares ports by identity and returns the first match, or null when the list has no view
     * for the port.
     */
    protected IoPortView findPortView(Port port, List<IoPortView> views) {
        for (IoPortView view : views) {
            if (view.getPort() == port) {
                return view;
            }
        }
        return null;
    }

    // inputs down the left side, outputs down the right side
    protected void layoutPorts() {
        // Rebuilding here keeps the lists current if the ports or their display modes changed
        // since the last init.
        buildPortViews();
        // The output column follows the larger width value; for example, a width of 171 puts
        // outputs at x 155.5.
        double w = Math.max(symbolWidth, width);
        for (int i = 0; i < inputPortViews.size(); i++) {
            placePort(inputPortViews.get(i), 3.5, 16 + i * 12, true);
        }
        for (int i = 0; i < outputPortViews.size(); i++) {
            placePort(outputPortViews.get(i), w - 15.5, 16 + i * 12, false);
        }
        requestLayout();
    }

    protected void refreshLayout() {
        layoutPorts();
    }

    private void placePort(IoPortView view, double x, double y, boolean input) {
        view.setLayoutX(x);
        view.setLayoutY(y);
        // initEditing cleared the children, so a reused view has to be added again.
        if (!getChildren().contains(view)) {
            getChildren().add(view);
        }
        Text label = portEntries.get(view.getPort());
        if (label != null) {
            // An input label starts 16 pixels right of its view, at 19.5; an output label ends 4
            // pixels left of its view, at w − 19.5. The label's baseline is 9 pixels below the top
            // of its view.
            label.setLayoutX(input ? x + 16 : x - 4 - label.getLayoutBounds().getWidth());
            label.setLayoutY(y + 9);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The title text is reset on every layout pass, so a renamed component shows its new name
        // without a rebuild.
        for (Node node : new Node[] { title, titleNode }) {
            if (node instanceof Text) {
                ((Text) node).setText(titleString());
            }
        }
    }

    @Override
    protected double computePrefWidth(double h) {
        return Math.max(symbolWidth, width);
    }

    @Override
    protected double computePrefHeight(double w) {
        return Math.max(symbolHeight, height);
    }

    public void customSymbolInit() {
    }

    public void removed() {
    }

    public Component getComponent() {
        return component;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType type) {
        // Choosing the current type does nothing: there is no rebuild and no notification.
        if (type != displayType) {
            init(type);
            notifySymbolChanged();
        }
    }

    public LibraryItem getLibItem() {
        return libItem;
    }

    public void setLibItem(LibraryItem libItem) {
        this.libItem = libItem;
    }

    public List<IoPortView> getInputPortViews() {
        return inputPortViews;
    }

    public List<IoPortView> getOutputPortViews() {
        return outputPortViews;
    }

    public IoPortView getInputPortViewFor(String portName) {
        return portViewFor(portName, inputPortViews);
    }

    public IoPortView getOutputPortViewFor(String portName) {
        return portViewFor(portName, outputPortViews);
    }

    private static IoPortView portViewFor(String portName, List<IoPortView> views) {
        for (IoPortView view : views) {
            // A view matches on its own port's name or on the name of that port's target port;
            // portName must not be null.
            if (portName.equals(view.getPort().getName()) || portName.equals(view.getPort().getTargetPort().getName())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Only the view is dropped; a later layoutPorts rebuilds the lists from the component, so the
     * removal lasts only if the port no longer shows as a port.
     */
    public void removeInputPortView(ControlPort port) {
        IoPortView view = findPortView(port, inputPortViews);
        inputPortViews.remove(view);
        portViews.remove(view);
        getChildren().remove(view);
    }

    public void setPortAsInputDisplayMode(ControlPort port) {
        // After the mode change, a full rebuild removes the port's pot and gives the port a view
        // on the left side.
        port.setDisplayMode(ControlPort.DisplayMode.PORT);
        init(displayType);
        notifySymbolChanged();
    }

    /**
     * Returns "name (type)" with the description on a second line; the type part is left out when
     * the type is null.
     */
    public static String tooltipText(Port port) {
        return port.getName() + (port.getDataType() != null ? " (" + port.getDataType() + ")" : "") + "\n" + port.getDescription();
    }

    public void addSymbolChangeListener(SymbolChangeListener listener) {
        listeners.add(listener);
    }

    public void notifySymbolChanged() {
        // Iterates over a copy, so a listener may add or remove listeners while it is being
        // notified.
        for (SymbolChangeListener listener : new ArrayList<>(listeners)) {
            listener.symbolChanged(this);
        }
    }

    // colours

    public Paint getInstanceBackground() {
        // Bench components get their own fill colour; all other components get the normal one.
        return component.isBenchComponent() ? backgroundColorBench : backgroundColor;
    }

    public Paint getBoundaryColorSelected() {
        return SchematicView.accentColor;
    }

    public Paint getBoundaryColorNormal() {
        return boundaryColorNormal;
    }

    /**
     * The colour fields are static, so this updates them for all symbols, but only this symbol is
     * repainted.
     */
    public void themeChanged() {
        themeColors();
        boundaryColorNormal = SchematicView.strokeColorForTheme();
        applyColors();
    }

    private void applyColors() {
        for (Rectangle body : new Rectangle[] { background, frame }) {
            if (body != null) {
                Paint fill = getInstanceBackground();
                // With gradients enabled, a Color fill becomes a vertical gradient from brighter
                // at the top to darker at the bottom; proportional coordinates make it fit any
                // body size.
                body.setFill(Env.getCurrentConf().gradients.isEnabled() && fill instanceof Color ? new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE,
                        new Stop(0, ((Color) fill).brighter()), new Stop(1, ((Color) fill).darker())) : fill);
            }
        }
        strokeBody();
        for (Node node : new Node[] { title, titleNode }) {
            if (node instanceof Text) {
                ((Text) node).setFill(textColor);
            }
        }
        portEntries.values().forEach(label -> label.setFill(textColor));
        if (potBox != null) {
            potBox.getItems().forEach(pot -> ((EditableAudioPot) pot).refreshTextColors());
        }
        // Repainting also clears the selected state of every port view.
        portViews.forEach(view -> view.setSelected(false));
    }

    private void strokeBody() {
        for (Rectangle body : new Rectangle[] { background, frame }) {
            if (body != null) {
                // A selected symbol gets the accent colour at stroke width 2; otherwise it gets
                // the normal colour at width 1.
                body.setStroke(highlighted ? getBoundaryColorSelected() : getBoundaryColorNormal());
                body.setStrokeWidth(highlighted ? 2 : 1);
            }
        }
    }

    // Selectable

    @Override
    public void select() {
        highlighted = true;
        strokeBody();
        requestLayout();
    }

    @Override
    public void deselect() {
        highlighted = false;
        strokeBody();
        requestLayout();
    }

    @Override
    public Bounds getSelectableBoundsInParentView() {
        return getBoundsInParent();
    }

    public boolean isSelected() {
        return highlighted;
    }

    // menus: the symbol's items join the view's context menu (SchematicView.showContextMenu)

    public ContextMenu getContextMenu() {
        return null;
    }

    public void addSymbolContextMenuItems(ContextMenu menu) {
        // The label depends on where the component currently is, and the same text becomes the
        // undo action's name.
        MenuItem shift = new MenuItem(component.isBenchComponent() ? "Move to graph" : "Move to bench");
        shift.setOnAction(e -> execute(new ChangeComponentGraphAction(shift.getText(), this)));

        Menu display = new Menu("Display type");
        for (DisplayType type : DisplayType.values()) {
            CheckMenuItem item = new CheckMenuItem(type.name().toLowerCase());
            item.setSelected(type == displayType);
            item.setOnAction(e -> execute(new SymbolDisplayTypeChangeAction("Display type " + type, this, type)));
            display.getItems().add(item);
        }

        Menu presets = new Menu("Apply preset");
        try {
            // Presets are read again each time the menu is built, using the project's presets
            // folder and the current graph.
            for (Preset preset : PresetManager.getPresets(DspAppController.getProject().getPresetsFolder(),
                    SchematicController.getInstance().getModel().getGraph())) {
                MenuItem item = new MenuItem(preset.getName());
                item.setOnAction(e -> execute(new ApplyPresetAction("Apply preset " + preset.getName(), this, preset)));
                presets.getItems().add(item);
            }
        } catch (Exception e) {
            // A failure is logged and the items added before it are kept, so the submenu may be
            // short or empty and then disabled.
            Logger.log(e);
        }
        presets.setDisable(presets.getItems().isEmpty());

        Menu controls = new Menu("Control ports");
        // Each control port adds two items: one to switch its display mode and one to toggle its
        // export.
        for (ControlPort port : component.getControlsOnly()) {
            controls.getItems().addAll(controlPortItems(port));
        }
        controls.setDisable(controls.getItems().isEmpty());

        menu.getItems().addAll(new SeparatorMenuItem(), shift, display, presets, controls);
    }

    // the menu of a pot
    private ContextMenu controlPortMenu(ControlPort port) {
        ContextMenu menu = new ContextMenu();
        menu.getItems().setAll(controlPortItems(port));
        // The items are rebuilt each time the menu is shown, so the labels and check mark follow
        // the port's current mode and export state.
        menu.setOnShowing(e -> menu.getItems().setAll(controlPortItems(port)));
        return menu;
    }

    private List<MenuItem> controlPortItems(ControlPort port) {
        MenuItem mode;
        // The item offers the other mode: a port shown as a port is offered as a pot, and a pot is
        // offered as a port.
        if (showsAsPort(port)) {
            mode = new MenuItem("Show " + port.getName() + " as pot");
            mode.setOnAction(e -> execute(new SetPortAsPotDisplayModeAction(mode.getText(), this, port)));
        } else {
            mode = new MenuItem("Show " + port.getName() + " as port");
            mode.setOnAction(e -> execute(new SetPortAsInputDisplayModeAction(mode.getText(), this, port)));
        }
        CheckMenuItem export = new CheckMenuItem("Export " + port.getName() + " to graph");
        // The item is checked while the port has a peer.
        export.setSelected(port.getPeer() != null);
        // The flag is read when the item is clicked: it is true when the port has no peer at that
        // moment.
        export.setOnAction(e -> execute(new ExportControlPortAction(port, port.getPeer() == null)));
        return Arrays.asList(mode, export);
    }

    private static void execute(Undoable action) {
        // Every change made from these menus goes through the schematic controller's undo manager,
        // so each one can be undone.
        SchematicController.getInstance().undoManager.execute(action);
    }
}
