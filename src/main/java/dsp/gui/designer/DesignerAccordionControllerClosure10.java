package dsp.gui.designer;

class DesignerAccordionControllerClosure10 implements Runnable {
    private DesignerAccordionController controller;

    DesignerAccordionControllerClosure10(DesignerAccordionController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.refreshDesignTree();
    }
}
