package dsp.gui.help;

import dsp.gui.help.engine.Topic;

import javafx.scene.control.TreeCell;

/**
 * Tree cell of the help topics: the title and an icon (the topic's own, a library root, a folder or a page).
 */
class HelpBrowserTopicCell extends TreeCell<Topic> {

	private final HelpBrowser browser;

	HelpBrowserTopicCell ( final HelpBrowser browser ) {
		this.browser = browser;
	}

	@Override
	protected void updateItem ( final Topic topic, final boolean empty ) {
		super.updateItem(topic, empty);
		// Cells are reused, so empty or null rows must drop the previous title and icon.
		if ( empty || topic == null ) {
			setText(null);
			setGraphic(null);
			return;
		}
		setText(topic.getTitle());
		// Icon priority: the topic's own image, then the library image for flagged topics, then
		// the folder for topics with children, else the page.
		setGraphic(HelpBrowser.createIcon(topic.hasImage() ? topic.getImage()
				: topic.isFlagged() ? browser.libraryDocImage : topic.hasChildren() ? browser.multiDocImage : browser.docImage));
	}
}
