/*
 * Runnable that, when run, asks the designer accordion controller it was given to rebuild its
 * design tree.
 */
package dsp.gui.designer;

class DesignerAccordionControllerRefreshTask implements Runnable {
    private DesignerAccordionController controller;

    DesignerAccordionControllerRefreshTask(DesignerAccordionController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.refreshDesignTree();
    }
}
