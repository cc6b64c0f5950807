/*
 * Marker interface for property validators that declares no methods.
 */
package dsp.gui.designer.model;

public interface propertyValidator {
}
