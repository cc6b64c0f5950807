/*
 * Reacts to a change of the selected theme name by looking the name up in the map it was given. A
 * theme that is found is applied to the accordion controller and to the designer model, and then
 * the resource tree is refreshed.
 */
package dsp.gui.designer;

import dsp.gui.designer.theme.DesignerTheme;

import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class DesignerAccordionControllerThemeListener implements ChangeListener<String> {
    private DesignerAccordionController controller;
    private HashMap<String, DesignerTheme> themes;

    DesignerAccordionControllerThemeListener(DesignerAccordionController controller, HashMap<String, DesignerTheme> themes) {
        this.controller = controller;
        this.themes = themes;
    }

    // the chosen theme becomes current and is applied to the design
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // A null or unknown name is ignored, and nothing is applied or refreshed.
        DesignerTheme theme = newValue == null ? null : themes.get(newValue);
        if (theme == null) {
            return;
        }
        // The controller takes the theme first, then the model, and the resource tree is rebuilt
        // only after both.
        controller.applyTheme(theme, false);
        DesignerController.getInstance().getModel().applyTheme(theme);
        controller.refreshResourceTree();
    }
}
