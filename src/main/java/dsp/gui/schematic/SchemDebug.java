/*
 * Runs a debug window for the schematic model: the model is serialised with backupToString, the
 * text goes into a text area, and the same text is parsed as XML into a tree of labelled items.
 * Handlers bound in FXML redo the dump, rebuild the tree, or round-trip the model through its own
 * backup string. showWindow loads the FXML, whose root is the Stage, and styles it after the
 * configured Light or Dark theme. Exceptions are printed, and the window stays open.
 */
package dsp.gui.schematic;

import dsp.gui.app.MainWrap;
import dsp.gui.app.infra.Env;
import dsp.model.SchematicModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SchemDebug {

	@FXML
	private Scene scene;

	@FXML
	private Stage stage;

	@FXML
	private TreeView<String> ttvMain;

	@FXML
	private VBox vbox;

	@FXML
	private TextArea taContent;

	@FXML
	void doBackup(final ActionEvent event) {
		try {
			taContent.setText(SchematicController.getInstance().model.backupToString());
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	@FXML
	void doRefresh(final ActionEvent event) {
		try {
			refreshTree();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Serialises the model, shows the text, then restores the model from that same text,
	 * exercising save and load in one step.
	 */
	@FXML
	void doInMem(final ActionEvent event) {
		final SchematicModel model = SchematicController.getInstance().model;
		try {
			String str;

			taContent.setText(str = model.backupToString());

			model.restoreFromString(str);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * FXML calls this after injecting the fields, so the tree is filled as soon as the window
	 * loads.
	 */
	@FXML
	void initialize() {
		assert ttvMain != null : "fx:id=\"ttvMain\" was not injected: check your FXML file 'schemdebug.fxml'.";

		try {
			refreshTree();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	private void refreshTree() throws Exception {
		String str;
		final SchematicModel model = SchematicController.getInstance().model;
		taContent.setText(str = model.backupToString());
		final TreeItem<String> root = buildTree(str);
		ttvMain.setRoot(root);
	}

	/**
	 * SAX events grow a tree under a blank placeholder item; its first child is the document
	 * element, which is returned once the placeholder's list is cleared. The string is turned into
	 * bytes with the platform default charset.
	 */
	private static TreeItem<String> buildTree(final String xml) throws SAXException, ParserConfigurationException, IOException {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// never resolve external entities or DTDs
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		final TreeItemCreationContentHandler handler = new TreeItemCreationContentHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
		final TreeItem<String> root = handler.currentItem.getChildren().get(0);
		handler.currentItem.getChildren().clear();
		return root;
	}

	public static void showWindow() {
		final FXMLLoader loader = new FXMLLoader(SchemDebug.class.getResource("schemdebug.fxml"));

		try {
			final JMetro metro = new JMetro();

			// The FXML root is a Stage, so load returns the window itself; its scene gets the
			// JMetro style, then app.css and the light or dark sheet, and only then is
			// reApplyTheme called.
			final Stage stage = loader.load();
			loader.getController();

			metro.setScene(stage.getScene());
			metro.setStyle(
					"Light".equals(Env.getCurrentConf().theme.getValue()) ? Style.LIGHT : Style.DARK);

			stage.getScene().getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());

			stage.getScene().getStylesheets()
			.add(SchemDebug.class.getResource(
					"Light".equals(Env.getCurrentConf().theme.getValue()) ? "pslight.css" : "psdark.css")
					.toExternalForm());

			metro.reApplyTheme();

			stage.show();
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps currentItem on the element being read: startElement adds a child and descends into it,
	 * and endElement climbs back to the parent.
	 */
	private static class TreeItemCreationContentHandler extends DefaultHandler {

		private TreeItem<String> currentItem;

		public TreeItemCreationContentHandler() {
			currentItem = new TreeItem<String>();
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			currentItem = currentItem.getParent();
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName,
				final Attributes attributes) throws SAXException {

			// The label is the class attribute after its last dot, then ': ' and the name, or the
			// ref when the name is missing or empty; elements other than component get their tag
			// as a prefix. Example: a component with class a.b.Mixer and name m1 gives 'Mixer:
			// m1'; a port element with only ref x gives 'port: : x'.
			String str = attributes.getValue("class");

			String name = attributes.getValue("name");

			if (null == name || name.length() <= 0) {
				name = attributes.getValue("ref");
			}

			if (null != str) {
				str = str.substring(str.lastIndexOf(".") + 1);
				str += name != null ? ": " + name : "";
			} else {
				str = name != null ? ": " + name : "";
			}

			if (!"component".equals(qName)) {
				str = qName + ": " + str;
			}

			final TreeItem<String> item = new TreeItem<>(str);
			currentItem.getChildren().add(item);
			currentItem = item;

			// Each attribute also becomes a child item 'name : value', placed before any nested
			// elements.
			for (int i = 0; i < attributes.getLength(); i++) {
				str = attributes.getLocalName(i) + " : " + attributes.getValue(i);
				final TreeItem<String> attrItem = new TreeItem<>(str);
				item.getChildren().add(attrItem);
			}
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {
			// Whitespace-only text between elements is dropped; any other text becomes a child of
			// the current element.
			final String str = String.valueOf(ch, start, length).trim();
			if (!str.isEmpty()) {
				currentItem.getChildren().add(new TreeItem<String>(str));
			}
		}
	}
}
