/*
 * Generic class with no fields; its constructor only creates a linked list.
 */
package dsp.gui.help.engine;

import java.util.LinkedList;

public class History<T> {


	public History () {
		new LinkedList<>();
	}

}
