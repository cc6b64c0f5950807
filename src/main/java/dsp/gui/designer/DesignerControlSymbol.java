package dsp.gui.designer;

import dsp.graph.ControlChangeListener;
import dsp.graph.ControlPort;
import dsp.graph.Port;
import dsp.graph.PortWrapper;
import dsp.gui.designer.model.classes.ccontrol;
import dsp.gui.designer.model.property;
import dsp.gui.schematic.SchematicController;

import javafx.application.Platform;

/** A symbol bound by its control tag to a control port of the graph: while the graph runs,
 * mouse gestures set the port's value, and the port's changes are drawn. */
public class DesignerControlSymbol extends DesignerSymbol implements ControlChangeListener {
	protected ControlPort boundPort;

	public DesignerControlSymbol(DesignerView designerView) {
		super(designerView);
	}

	public void bindPort(ControlPort port) {
		if (port == boundPort) {
			return;
		}
		if (boundPort != null) {
			boundPort.removeControlChangeListener(this);
		}
		boundPort = port;
		if (port != null) {
			port.addControlChangeListener(this);
		}
	}

	/** Binds the graph control named by the tag (none if the graph has no such control). */
	public void setControltag(String tag) {
		bindPort(findPort(tag));
	}

	protected ControlPort findTargetPort() {
		return modelView instanceof ccontrol ? findPort(((ccontrol) modelView).getControltag()) : null;
	}

	private static ControlPort findPort(String tag) {
		if (tag == null || SchematicController.getInstance().getModel() == null) {
			return null;
		}
		Port port = SchematicController.getInstance().getModel().getGraph().getPort(tag);
		return port instanceof ControlPort ? (ControlPort) port : null;
	}

	@Override
	public void applyFromModel(property p) {
		super.applyFromModel(p);
		if (p == null || modelView instanceof ccontrol && p == ((ccontrol) modelView).controltag) {
			bindPort(findTargetPort());
		}
	}

	@Override
	public void valueChanged(ControlPort port) {
		if (port == boundPort || boundPort instanceof PortWrapper && ((PortWrapper) boundPort).getWrappedPort() == port) { // a graph control tells its inner port's changes
			Platform.runLater(() -> onPortChanged(null));
		}
	}

	/** Redraws from the port's value; null means the bound port. */
	protected void onPortChanged(ControlPort port) {
	}

	/** A vertical drag sets the value: the whole range over 100 pixels. */
	@Override
	protected void onDrag(double dx, double dy) {
		if (boundPort != null) {
			float min = boundPort.getMinimumValue(), max = boundPort.getMaximumValue();
			boundPort.setValue(Math.max(min, Math.min(max, boundPort.getValue() - (float) dy * (max - min) / 100f)));
		}
	}

	public void render() {
	}
}
