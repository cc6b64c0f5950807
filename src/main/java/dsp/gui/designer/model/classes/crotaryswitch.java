/*
 * Reuses the horizontal switch model as is, declaring no members of its own.
 */
package dsp.gui.designer.model.classes;

public class crotaryswitch extends chorizontalswitch
{
    
}
