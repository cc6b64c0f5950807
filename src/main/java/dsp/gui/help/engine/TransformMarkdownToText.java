/*
 * Declares an implementation of HelpContentTransformer that has no members of its own.
 */
package dsp.gui.help.engine;

public class TransformMarkdownToText implements HelpContentTransformer {
}
