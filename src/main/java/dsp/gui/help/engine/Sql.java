/*
 * Runs the SQL typed into the search area against the help index and lists each row as its row
 * number followed by tab-separated column values. Any failure replaces the output with the stack
 * trace.
 */
package dsp.gui.help.engine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class Sql {

	@FXML
	private ResourceBundle	resources;
	@FXML
	private URL				location;
	@FXML
	private TextArea		search;
	@FXML
	private TextArea		result;

	private static HelpContentIndex	index;


	@FXML
	void search ( final ActionEvent event ) {
		ResultSet rs;
		try {
			// The index is fetched from the engine given by HelpEngineBuilder on every click; if
			// it is null, the next line throws into the catch.
			index = HelpEngineBuilder.buildEngine(null).index;
			rs = index.executeQuery(search.getText());
			final ResultSetMetaData mdat = rs.getMetaData();
			int row = 1;
			final StringBuilder all = new StringBuilder();
			while ( rs.next() ) {
				all.append(row++);
				// JDBC columns are numbered from 1, hence i + 1.
				for ( int i = 0; i < mdat.getColumnCount(); i++ ) {
					all.append('\t').append(rs.getString(i + 1));
				}
				all.append('\n');
			}
			result.setText(all.toString());
		} catch ( final Exception e ) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(baos));
			result.setText(new String(baos.toByteArray()));
		}

	}


	@FXML
	void initialize () {
		assert result != null : "fx:id=\"result\" was not injected: check your FXML file 'sql.fxml'.";

	}
}
