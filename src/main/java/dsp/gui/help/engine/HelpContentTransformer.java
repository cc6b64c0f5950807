package dsp.gui.help.engine;

/**
 * All Help data transformation implementations must implement this interface.
 *
 */
public interface HelpContentTransformer {

}
