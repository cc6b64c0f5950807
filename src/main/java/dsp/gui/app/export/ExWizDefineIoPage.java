/*
 * Collects the exported component's name, description, icon, category and per-port settings for
 * the export wizard, working on the design graph taken from ExportWizard. initialize fills a
 * single-choice list with the graph's defined inputs, outputs and controls, and keeps the labels
 * and the Port objects in parallel lists so a list index is also a port index. Selecting a row
 * copies that port into the editors (showPort), and edits write back to the selected port right
 * away (applyPortSettings). Expose/hide choices stay in a local set until onNext stores the text
 * fields as wizard settings and applies the hidden set to the graph. onEnter restores the text
 * fields from those settings when the page is revisited.
 */
package dsp.gui.app.export;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.graph.Port;
import dsp.graph.PortWrapper;
import dsp.gui.app.DspAppController;
import dsp.gui.controls.WizardPage;
import dsp.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

public class ExWizDefineIoPage extends WizardPage {

    @FXML
    private VBox mainBox;

    @FXML
    private TextField inputName;

    @FXML
    private TextField inputDescription;

    @FXML
    private Button bChooseIcon;

    @FXML
    private TextField inputIconFile;

    @FXML
    private TitledPane tpPortAssigns;

    @FXML
    private ListView<String> listViewPorts;

    @FXML
    private TextField tfPortName;

    @FXML
    private CheckBox cbShowAsPot;

    @FXML
    private ChoiceBox<String> cbCategories;

    @FXML
    private Button bApplyPortName;

    @FXML
    private CheckBox cbExpose;

    @FXML
    private Label lExpose;

    @FXML
    private Label lCtrlPot;

    @FXML
    private Label lCtrlDefault;

    @FXML
    private Label lCtrlMax;

    @FXML
    private Label lCtrlMin;

    @FXML
    private Spinner<Double> sCtrlMin;

    @FXML
    private Spinner<Double> sCtrlMax;

    @FXML
    private Spinner<Double> sCtrlDef;


    /**
     * Display labels, filled in the same order as ports so that index i of the list view names
     * ports.get(i).
     */
    private ObservableList<String> portLabels = null;
    private ArrayList<Port> ports = new ArrayList<Port>();
    /**
     * Ports the user has chosen not to expose; seeded from the graph's hidden state and only
     * pushed back to the graph in onNext.
     */
    private HashSet<Port> hiddenPorts = new HashSet<Port>();

    private Graph graph;
    private File lastIconDir;

    private FileChooser.ExtensionFilter imageFilter
        = new FileChooser.ExtensionFilter("Image files", "*.png", "*.gif", "*.jpg");

    public ExWizDefineIoPage() {
        super("Provide info and define I/O");
    }



    @SuppressWarnings("unchecked")
    @FXML
    void initialize() {
        assert mainBox != null : "fx:id=\"mainBox\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert inputName != null : "fx:id=\"inputName\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert inputDescription != null : "fx:id=\"inputDescription\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert bChooseIcon != null : "fx:id=\"bChooseIcon\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert inputIconFile != null : "fx:id=\"inputIconFile\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert tpPortAssigns != null : "fx:id=\"tpPortAssigns\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert listViewPorts != null : "fx:id=\"listViewPorts\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert tfPortName != null : "fx:id=\"tfPortName\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert cbShowAsPot != null : "fx:id=\"cbShowAsPot\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert bApplyPortName != null : "fx:id=\"bApplyPortName\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";
        assert cbExpose != null : "fx:id=\"cbExpose\" was not injected: check your FXML file 'exWizDefineIo.fxml'.";

        // Every port edit on this page goes to this graph's ports, so names, ranges and display
        // modes change on the design itself, not on a copy kept by the page.
        graph = ExportWizard.getDesignGraph();

        // Default: extract name from project file
        File projectFile = DspAppController.getInstance().getProjectFile();
        // Default name is the project file name up to its first dot, e.g. "filter.v2.dsp" gives
        // "filter"; a name with no dot is used whole.
        String name = projectFile.getName();
        if (name.indexOf('.') != -1) name = name.substring(0, name.indexOf('.'));
        this.inputName.setText(name);

        ObservableList<String> cats = FXCollections.observableArrayList();
        cats.add("Primitives");
        cats.add("Filters");
        cats.add("Generators");
        cats.add("Custom");

        this.cbCategories.setItems(cats);
        // "Custom" is preselected; onEnter replaces it with a stored category when one exists.
        this.cbCategories.getSelectionModel().select("Custom");


        // Pick ports to show in list view
        portLabels = FXCollections.observableArrayList();
        // populatePortList must run first, since the hidden-state scan below walks the ports it
        // builds.
        populatePortList();
        for (Port p : ports) {
            if (graph.isPortHidden((PortWrapper)p)) hiddenPorts.add(p);
        }

        // Make list single-choice
        listViewPorts.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        // Each selection change reloads the editors from the newly selected port; a cleared
        // selection gives -1, which showPort ignores.
        listViewPorts.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue observable, Number oldValue, Number newValue) {
                showPort(newValue.intValue());


            }
        });

        // Refresh the page status on every keystroke, since validate rejects an empty name.
        inputName.setOnKeyTyped((javafx.scene.input.KeyEvent event) -> {
            updateStatus();
        });

        // Renames the selected port as the user types, without waiting for the apply button.
        tfPortName.setOnKeyTyped((javafx.scene.input.KeyEvent event) -> {
            onPortNameEdit(null);
        });



        // Each spinner gets its own factory; the bounds ±Float.MAX_VALUE equal the converter's
        // NONE values, so the two extremes show as the "None" texts and every value fits the float
        // fields of ControlPort.
        SpinnerValueFactory<Double> f = new SpinnerValueFactory.DoubleSpinnerValueFactory(-Float.MAX_VALUE, +Float.MAX_VALUE);
        SpinnerValueFactory<Double> f2 = new SpinnerValueFactory.DoubleSpinnerValueFactory(-Float.MAX_VALUE, +Float.MAX_VALUE);
        SpinnerValueFactory<Double> f3 = new SpinnerValueFactory.DoubleSpinnerValueFactory(-Float.MAX_VALUE, +Float.MAX_VALUE);

        f.setConverter(new SpinnerStringConverter());
        f2.setConverter(new SpinnerStringConverter());
        f3.setConverter(new SpinnerStringConverter());

        sCtrlDef.setValueFactory(f);
        sCtrlMax.setValueFactory(f2);
        sCtrlMin.setValueFactory(f3);


        // Typing in or committing any spinner editor reapplies all settings of the selected port,
        // which also re-clamps min, max and default.
        sCtrlDef.getEditor().setOnKeyTyped((javafx.scene.input.KeyEvent event) -> {
            applyPortSettings(selectedPortIndex());
            event.consume();
        });

        sCtrlMin.getEditor().setOnKeyTyped((javafx.scene.input.KeyEvent event) -> {
            applyPortSettings(selectedPortIndex());
            event.consume();
        });

        sCtrlMax.getEditor().setOnKeyTyped((javafx.scene.input.KeyEvent event) -> {
            applyPortSettings(selectedPortIndex());
            event.consume();
        });


        sCtrlDef.getEditor().setOnAction((javafx.event.ActionEvent event) -> {
            applyPortSettings(selectedPortIndex());
            event.consume();
        });

        sCtrlMin.getEditor().setOnAction((javafx.event.ActionEvent event) -> {
            applyPortSettings(selectedPortIndex());
            event.consume();
        });

        sCtrlMax.getEditor().setOnAction((javafx.event.ActionEvent event) -> {
            applyPortSettings(selectedPortIndex());
            event.consume();
        });

        // the Enter that committed above stays on the page (a spinner lets it on to the default Next button)
        for (Spinner<Double> spinner : java.util.Arrays.asList(sCtrlDef, sCtrlMin, sCtrlMax))
            spinner.addEventHandler(KeyEvent.KEY_PRESSED, event -> { if (event.getCode() == javafx.scene.input.KeyCode.ENTER) event.consume(); });



        // Binding each label's visibility to its control means setControlsVisible and showPort
        // hide a label together with its control without touching the labels.
        lExpose.visibleProperty().bindBidirectional(cbExpose.visibleProperty());
        lCtrlPot.visibleProperty().bindBidirectional(cbShowAsPot.visibleProperty());
        lCtrlDefault.visibleProperty().bindBidirectional(sCtrlDef.visibleProperty());
        lCtrlMin.visibleProperty().bindBidirectional(sCtrlMin.visibleProperty());
        lCtrlMax.visibleProperty().bindBidirectional(sCtrlMax.visibleProperty());


        // Deferred so the first port is shown and selected after the page is set up; with no
        // ports, showPort(0) fails its bounds check and changes nothing.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                showPort(0);
                listViewPorts.getSelectionModel().select(0);
            }

        });
    }

    @FXML
    void onChooseIcon(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Select icon file");

        fileChooser.getExtensionFilters().add(imageFilter);


        // The chooser starts in the last icon directory, or in the user's home when none is set or
        // it no longer exists.
        if (lastIconDir == null || !lastIconDir.exists()) {
            lastIconDir = dsp.System.getUserHome();
        }

        fileChooser.setInitialDirectory(lastIconDir);

        File selectedFile = fileChooser.showOpenDialog(getWizard().getStage());

        // Cancelling the dialog returns null and leaves the icon field unchanged.
        if (selectedFile != null) {
            inputIconFile.setText(selectedFile.getAbsolutePath());
        }

    }

    @FXML
    void onPortNameEdit(ActionEvent event) {
        // Empty text is ignored here so a port is never renamed to an empty string while typing;
        // applyPortSettings has no such check.
        String name = tfPortName.getText();
        int idx = selectedPortIndex();

        if (name.length() > 0 && idx >= 0 && idx < ports.size()) {
            Port p = ports.get(idx);
            p.setName(tfPortName.getText());
        }
    }

    @FXML
    void onShowAsPotClicked(ActionEvent event) {
        applyPortSettings(selectedPortIndex());
    }

    @FXML
    void onExposePortClicked(ActionEvent event) {
        applyPortSettings(selectedPortIndex());

    }


    /**
     * Only the committed spinner values are compared and fixed, in this order: min is lowered to
     * max, then default to max, then default raised to min. Example: min 5, max 3, default 10
     * gives min 3, default 3.
     */
    private void clampSpinnerRanges() {

        if (sCtrlMin.getValue() > sCtrlMax.getValue()) sCtrlMin.getValueFactory().setValue(sCtrlMax.getValue());
        if (sCtrlDef.getValue() > sCtrlMax.getValue()) sCtrlDef.getValueFactory().setValue(sCtrlMax.getValue());
        if (sCtrlDef.getValue() < sCtrlMin.getValue()) sCtrlDef.getValueFactory().setValue(sCtrlMin.getValue());

    }



    /**
     * Stores the four text settings, renames the graph, then brings the graph's hidden ports in
     * line with hiddenPorts before the base class moves on.
     */
    @Override
    public final void onNext() {
        Logger.logDebug("NEXT PAGE");

        String myName = inputName.getText();
        String myDescr = inputDescription.getText();
        String myIcon = inputIconFile.getText();
        String myCat = cbCategories.getSelectionModel().getSelectedItem();

        getWizard().putSetting("Component name", myName);
        getWizard().putSetting("Description", myDescr);
        getWizard().putSetting("Icon", myIcon);
        getWizard().putSetting("Component category", myCat);


        graph.setOverrideName(myName);

        // Unhiding every listed port first and then hiding the chosen ones leaves exactly the
        // ports in hiddenPorts hidden, whatever their state was before.
        for (Port p : ports) {
            graph.unhidePort((PortWrapper)p);
        }
        for (Port p : hiddenPorts) {
            graph.hidePort((PortWrapper)p);
        }

        super.onNext();
    }


    /**
     * Only reads the port into the editors; setting spinner values through their factories fires
     * none of the editor key or action handlers, so showing a port never writes back to it.
     * Indexes outside ports, such as -1, are ignored.
     */
    final void showPort(int idx) {

        if (idx >= 0 && idx < ports.size()) {
            Port p = ports.get(idx);

            tfPortName.setText(p.getName());
            tfPortName.setEditable(true);

            cbExpose.setVisible(true);
            cbExpose.setDisable(false);
            // The expose box is checked unless the port is in the page's hidden set, not the
            // graph's current state.
            cbExpose.setSelected(!hiddenPorts.contains(p));

            if (p instanceof ControlPort) {
                ControlPort cp = (ControlPort) p;

                setControlsVisible(true);

                // The pot checkbox is only offered for ports whose mode is PORT or POT; other
                // modes hide it again after setControlsVisible(true) showed it.
                if (supportsPotDisplay(cp)) {
                    cbShowAsPot.setSelected((((ControlPort) p).getDisplayMode() == ControlPort.DisplayMode.POT));
                    cbShowAsPot.setDisable(false);
                    cbShowAsPot.setVisible(true);
                } else {
                    cbShowAsPot.setSelected(false);
                    cbShowAsPot.setDisable(true);
                    cbShowAsPot.setVisible(false);
                }

                // Port limits are floats widened to double for the spinners; the converter shows
                // ±Float.MAX_VALUE as the "None" texts.
                sCtrlMin.getValueFactory().setValue((double)cp.getMinimumValue());
                sCtrlMax.getValueFactory().setValue((double)cp.getMaximumValue());
                sCtrlDef.getValueFactory().setValue((double)cp.getDefaultValue());


            } else {
                Port.Type portType = p.getType();
                if (portType == Port.Type.OUTPUT) {

                }

                setControlsVisible(false);
            }
        }



    }


    /**
     * True only for the PORT and POT display modes, the two modes this page switches between.
     */
    private static boolean supportsPotDisplay(ControlPort cp) {
        if (cp.getDisplayMode() == ControlPort.DisplayMode.PORT
            || cp.getDisplayMode() == ControlPort.DisplayMode.POT) return true;

        return false;
    }


    @SuppressWarnings("unchecked")
    private void setControlsVisible(boolean b) {
        cbShowAsPot.setVisible(b);

        sCtrlDef.setVisible(b);
        sCtrlMax.setVisible(b);
        sCtrlMin.setVisible(b);
    }

    @SuppressWarnings("unchecked")
    private void applyPortSettings(int selectedPortIndex) {
        if (selectedPortIndex >= 0 && ports.size() > selectedPortIndex) {
            Port p = ports.get(selectedPortIndex);

            // Unlike onPortNameEdit, this copies the name even when the field is empty.
            p.setName(tfPortName.getText());

            ControlPort cp;

            if (p instanceof ControlPort) {
                // Preferred and current display mode are set together, so the chosen mode is both
                // stored and shown.
                if (supportsPotDisplay(cp = (ControlPort)p)) {

                    if (cbShowAsPot.isSelected()) {
                        cp.setPreferredDisplayMode(ControlPort.DisplayMode.POT);
                        cp.setDisplayMode(ControlPort.DisplayMode.POT);
                    } else {
                        cp.setPreferredDisplayMode(ControlPort.DisplayMode.PORT);
                        cp.setDisplayMode(ControlPort.DisplayMode.PORT);
                    }
                }

                // Clamping first means the values written below satisfy min ≤ default ≤ max. Max
                // is written before min and default.
                clampSpinnerRanges();

                applySpinnerValue(cp, "max", sCtrlMax);
                applySpinnerValue(cp, "min", sCtrlMin);
                applySpinnerValue(cp, "def", sCtrlDef);}


            // Expose state only changes the local set; the graph sees it in onNext.
            if (cbExpose.selectedProperty().get()) {
                hiddenPorts.remove(p);
            } else {
                hiddenPorts.add(p);
            }

        }


    }


    /**
     * Parses the spinner's editor text, not its committed value, and writes it as a float to the
     * port field named by which ("max", "min" or "def"); any other key does nothing. A successful
     * write resets that field's label to the colour of lExpose, a parse failure turns it red and
     * leaves the port unchanged.
     */
    private void applySpinnerValue(ControlPort cp, String which, Spinner<Double> spinner) {
        String value = spinner.getEditor().getText();

        try {
            double val = SpinnerStringConverter.parseSpinnerValue(value);
            if ("max".equals(which)) {
                cp.setMaximumValue((float)val);
                lCtrlMax.setTextFill(lExpose.getTextFill());
            } else
                if ("min".equals(which)) {
                    cp.setMinimumValue((float)val);
                    lCtrlMin.setTextFill(lExpose.getTextFill());
                } else
                    if ("def".equals(which)) {
                        cp.setDefaultValue((float)val);
                        // A new default also becomes the port's current value.
                        cp.setValue((float)val);
                        lCtrlDefault.setTextFill(lExpose.getTextFill());
                    }

        } catch (Exception ex) {

            if ("max".equals(which)) {
                lCtrlMax.setTextFill(Color.RED);
            } else
                if ("min".equals(which)) {
                    lCtrlMin.setTextFill(Color.RED);
                } else
                    if ("def".equals(which)) {
                        lCtrlDefault.setTextFill(Color.RED);
                    }


        }



    }

    /**
     * Returns -1 when nothing is selected; all callers bounds-check the result.
     */
    private int selectedPortIndex() {
        return listViewPorts.getSelectionModel().getSelectedIndex();
    }

    /**
     * Fills inputs, then outputs, then controls, adding each label and its port together to keep
     * both lists aligned. Input labels carry the parent's type name and assigned name, the others
     * only the assigned name.
     */
    private void populatePortList() {
        for (InputPort ip : graph.getDefinedGraphInputs()) {
            portLabels.add("InputPort: " + ip.getName()
                    + " of " + ip.getParentComponent().getTypeName()
                    + ":" + ip.getParentComponent().getAssignedName());

            ports.add(ip);
        }

        for (OutputPort op : graph.getDefinedGraphOutputs()) {
            portLabels.add("OutputPort: " + op.getName()
                    + " of " + op.getParentComponent().getAssignedName());

            ports.add(op);
        }

        for (ControlPort cp : graph.getDefinedGraphControls()) {
            portLabels.add("ControlPort: " + cp.getName()
                    + " of " + cp.getParentComponent().getAssignedName());

            ports.add(cp);
        }

        listViewPorts.setItems(portLabels);
    }


    @Override
    public final String validate() {

        if (inputName.getText().length() == 0) {
            return "Name cannot be empty";
        }

        if (ports.size() <= 0) return "Nothing to export (no ports)";

        return null;
    }


    @Override
    public final void onEnter() {
        // Restore page fields from settings
        HashMap<String, String> settings = getWizard().getSettings();

        if (settings.get("Component name") != null)
            inputName.setText(settings.get("Component name"));

        if (settings.get("Description") != null)
            inputDescription.setText(settings.get("Description"));

        if (settings.get("Icon") != null)
            inputIconFile.setText(settings.get("Icon"));

        if (settings.get("Component category") != null)
            cbCategories.getSelectionModel().select(settings.get("Component category"));
    }




    /**
     * Converts Strings to Double in Spinners.
     * Also handles special None values for lower and upper bounds for floats.
     */
    class SpinnerStringConverter extends StringConverter<Double> {

        /**
         * Largest float, widened to double; it and its negation stand for "no bound" in the
         * spinners.
         */
        public static final Double NONE_MAX = (double)(Float.MAX_VALUE);

        public static final String NONE_MIN_STR = "None (Float.MIN)";
        public static final String NONE_MAX_STR = "None (Float.MAX)";




        @Override
        public String toString(Double value) {
            if (value >= NONE_MAX) return NONE_MAX_STR;
            if (value <= -NONE_MAX) return NONE_MIN_STR;

            if (Math.abs(value) <= Float.MIN_VALUE) return "0";

            return value.toString();
        }

        // Parses "spinner" values into doubles. Handles "none" texts.
        public static Double parseSpinnerValue(String str) {
            // Any text beginning with "None" maps to NONE_MAX when it contains "MAX" after its
            // first character, otherwise to -NONE_MAX; other text goes to Double.valueOf, which
            // throws NumberFormatException on non-numbers, as applySpinnerValue relies on.
            if (str.startsWith("None")) {
                if (str.indexOf("MAX") > 0) {
                    return NONE_MAX;
                } else {
                    return -NONE_MAX;
                }
            } else return Double.valueOf(str);
        }



        @Override
        public Double fromString(String value) {
            return parseSpinnerValue(value);
        }
    }


}
