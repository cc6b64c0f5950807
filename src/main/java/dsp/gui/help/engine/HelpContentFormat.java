package dsp.gui.help.engine;

/**
 * Help content Format types supported by the help engine<br>
 * Availability of formats is subject to provider implementation.
 *
 */
public enum HelpContentFormat {
	/** Raw text */
	PlainText,
	/** .md style markdown text */
	Markdown,
	/** HTML page */
	HTML
}
