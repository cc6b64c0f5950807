/*
 * Draws one wire between an output port and an input port as a JavaFX group, and keeps both model
 * ports and their port views. The wire child is an empty Path until a router supplies geometry
 * through setElements or setSvgContent. These swap in a Path or an SVGPath as needed, and optional
 * Text labels sit beside the wire. Stroke colour follows the selected and hover state and the
 * theme, and only the LABEL type is filled. Equality and hashing depend only on the identity of
 * the two ports.
 */
package dsp.gui.schematic;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.gui.app.ThemeChangeListener;
import dsp.gui.framework.Selectable;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.SVGPath;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;

public class WireConnection extends Group implements ThemeChangeListener, Selectable
{
    /**
     * Set to the output port's parent in the constructor.
     */
    Component component;
    InputPort inputPort;
    OutputPort outputPort;
    IoPortView inputView;
    IoPortView outputView;

    private boolean selected;
    private boolean hover=false;

    /**
     * Chooses whether the shape is filled. setType does not repaint, so a change shows only at the
     * next stroke update or shape swap.
     */
    private Type type = Type.LINE;

    private Shape shape;//line or path
    private Text startLabel;
    private Text endLabel;

    public WireConnection(InputPort inputPort, OutputPort outputPort, IoPortView inputView, IoPortView outputView)
    {
        this.inputPort = inputPort;
        this.outputPort = outputPort;
        this.inputView=inputView;
        this.outputView=outputView;
        this.component=outputPort.getParent();
        inputPort.getParent();

        shape = new javafx.scene.shape.Path();
        //placeholder until a router sets the real path
        this.getChildren().add(shape);
        // updateStroke below repeats this with the colour for the current state and sets the fill
        // for the type.
        shape.setStroke(SchematicView.strokeColorForTheme());
        shape.strokeWidthProperty().set(2f);

        this.setCache(false);

        updateStroke();
    }

    public final InputPort getInputPort()
    {
        return inputPort;
    }

    public final OutputPort getOutputPort()
    {
        return outputPort;
    }

    public final InputPort getInputPortRef()
    {
        return inputPort;
    }

    public final OutputPort getOutputPortRef()
    {
        return outputPort;
    }

    public final IoPortView getInputView()
    {
        return inputView;
    }

    public final IoPortView getOutputView()
    {
        return outputView;
    }

    /**
     * Wires are equal only when they join the very same port objects in the same roles.
     * Collections therefore treat a second wire between the same ports as a duplicate.
     */
    @Override
    public boolean equals(Object o)
    {
        if(o instanceof WireConnection)
        {
            WireConnection c=(WireConnection) o;
            if(inputPort==c.inputPort && outputPort==c.outputPort)
                return(true);
        }
        return(false);
    }

    @Override
    public int hashCode()
    {
        // Summing keeps the hash consistent with equals, since equal wires share both port
        // objects. The mask clears the sign bit, so the result is never negative.
        return ((inputPort.hashCode() + outputPort.hashCode()) & 0x7fffffff);
    }

    private void updateStroke()
    {
        // Selection and the explicit wire hover flag take the accent colour, while the node's own
        // mouse hover takes the secondary colour.
        if(selected || hover)
            applyStroke(SchematicView.accentColor);
        else if(isHover())
            applyStroke(SchematicView.secondaryColor);
        else
            applyStroke(SchematicView.strokeColorForTheme());
    }

    /**
     * Sets the flag so later stroke updates, such as on hover changes, keep the accent colour.
     */
    @Override
    public void select()
    {
        selected=true;
        applyStroke(SchematicView.accentColor);
    }

    @Override
    public void deselect()
    {
        selected=false;
        applyStroke(SchematicView.strokeColor);
    }

    private void applyStroke(Color color)
    {
        shape.setStroke(color);
        if(type!=Type.LINE)
            shape.setFill(color);
        else
        {
            shape.setFill(null); // no fill: the area between the segments must not take the clicks meant for ports
        }
    }

    @Override
    public Bounds getSelectableBoundsInParentView()
    {
        return(getBoundsInParent());
    }

    public final void setWireHover(boolean h)
    {
        hover=h;
        updateStroke();
    }

    @Override
    public String toString()
    {
        return(inputPort.getClass().getName()+"["
                + inputPort.getParentComponent().getTypeName()+":"
                +inputPort.getParentComponent().getAssignedName()+":"+inputPort.getName()
                +"] "+
                outputPort.getClass().getName()+"["
                + outputPort.getParentComponent().getTypeName()+":"+outputPort.getParentComponent().getAssignedName()+":"+outputPort.getName()+"]");
    }

    /**
     * Labels are outlined in the background colour so they stand out from the wire beneath them.
     */
    @Override
    public final void applyTheme(boolean dark)
    {
        applyStroke(SchematicView.strokeColorForTheme());
        for(Node node:getChildren())
        {
            if(node instanceof Text)
                ((Text)node).setStroke(SchematicView.backgroundColor);
        }
    }

    /**
     * Replacing a shape that is not a Path clears every child, labels included, before adding the
     * new Path. The label fields are left unchanged.
     */
    public final void setElements(List<PathElement> elements)
    {
        if(!(shape instanceof javafx.scene.shape.Path))
        {
            getChildren().clear();
            setShape(new javafx.scene.shape.Path());
            getChildren().add(shape);
        }
        javafx.scene.shape.Path p=(javafx.scene.shape.Path)shape;
        p.getElements().clear();
        p.getElements().addAll(elements);
        updateStroke();
    }

    public final void setSvgContent(String content)
    {
        if(!(shape instanceof SVGPath))
        {
            getChildren().clear();
            setShape(new SVGPath());
            getChildren().add(shape);
        }
        SVGPath svgPath=(SVGPath)shape;

        svgPath.setContent(content);
        updateStroke();
    }

    /**
     * Only stores and colours the shape; callers add it to the children themselves.
     */
    private void setShape(Shape shape)
    {
        this.shape=shape;
        if(type == Type.LINE)
            this.shape.setFill(null);
        else
            this.shape.setFill(SchematicView.strokeColorForTheme());
        this.shape.setStroke(SchematicView.strokeColorForTheme());
    }

    /**
     * Replaces any label already set for the same end, so each end holds at most one label.
     */
    public final void setLabel(Text label, boolean isStart)
    {
        if(isStart && startLabel!=null)
        {
            getChildren().remove(startLabel);
        }
        else
            if(!isStart && endLabel!=null)
            {
                getChildren().remove(endLabel);
            }
        label.setStroke(SchematicView.backgroundColor);
        if(isStart)
            this.startLabel = label;
        else
            this.endLabel = label;
        getChildren().add(label);

        // Asks for another layout pass so the new label gets placed.
        requestLayout();
    }

    public final void clearLabels()
    {
        if(startLabel != null)
            getChildren().remove(startLabel);
        if(endLabel != null)
            getChildren().remove(endLabel);
        startLabel=null;
        endLabel=null;
    }

    public final void setType(Type type)
    {
        this.type=type;
    }

    public enum Type
    {LINE, LABEL}
}
