package dsp.gui.help.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.image.Image;

/**
 * A unit of help content available for display. Note that it is not necessary for Topic objects to provide any content directly but provide means to
 * fetch content when requested!
 *
 */
public class Topic {

	String				title;
	String				uri;
	List<Topic>			children	= new ArrayList<>();
	private Topic		parent;
	HelpContentDataProvider	provider;
	int					id;
	private Object		data;
	private boolean		flagged;
	private Image		image;

	static private AtomicInteger			idCounter		= new AtomicInteger();
	static private HashMap<String, Topic>	topicRegistry	= new HashMap<>();


	public Topic ( final Topic parent, final String title, final String uri ) {
		this.parent = parent;
		this.title = title;
		this.uri = uri;

		// Reuse the id of a registered topic with the same parent and title, otherwise assign a new one
		final String key = ( ( parent == null ) ? "rt-" : this.parent.id + "-" ) + this.title;
		// Roots use the key "rt-" + title, and children use parent id + "-" + title. A registered
		// key reuses that topic's id; otherwise the counter assigns a new id starting at 1.
		if ( topicRegistry.get(key) == null )
			id = idCounter.incrementAndGet();
		else
			id = topicRegistry.get(key).id;
	}


	public final boolean hasChildren () {
		if ( !children.isEmpty() )
			return true;
		return false;
	}


	public final void addChild ( final Topic t ) {
		children.add(t);
	}


	public final String getTitle () {
		return title;
	}


	public final String getUri () {
		return uri;
	}


	public final String getContent () {
		// Without a provider, the uri itself serves as the content.
		if ( provider == null )
			return uri;
		return provider.getContentByUri(uri);
	}


	public final List<Topic> getChildren () {
		return children;
	}


	@Override
	public boolean equals ( final Object o ) {
		if ( o == null )
			return false;
		if ( o instanceof Topic ) {
			final Topic t = (Topic) o;
			// Topics are equal by content. Only when both contents are null do the same parent
			// instance and an equal title decide.
			if ( ( t.getContent() == null ) && ( this.getContent() != null ) )
				return false;
			if ( ( t.getContent() != null ) && ( this.getContent() == null ) )
				return false;
			if ( this.getContent() != null )
				return this.getContent().equals(t.getContent());
			else
				return ( ( ( t.parent == this.parent ) && ( t.title.equals(this.title) ) ) );
		}
		return false;
	}


	@Override
	public int hashCode () {
		// Sums the content hash and the parent hash (recursing up the parent chain) in a long,
		// then masks the result to a non-negative int.
		long hashCodeAl = 0;
		int hashCodeSp = 0;
		if ( parent != null )
			hashCodeSp = parent.hashCode();
		if ( this.getContent() != null )
			hashCodeAl = this.getContent().hashCode();
		hashCodeAl += hashCodeSp;
		return (int) ( hashCodeAl & 0x7FFFFFFF );
	}


	/**
	 * Associate the provider of this topic.
	 *
	 * @param p Help Content Provider
	 */
	public final void setProvider ( final HelpContentDataProvider p ) {
		provider = p;
	}


	@Override
	public String toString () {
		return title;
	}


	public final Object getData () {
		return data;
	}


	public final void setData ( final Object data ) {
		this.data = data;
	}


	public final boolean isFlagged () {
		return flagged;
	}


	public final void setFlagged ( final boolean flagged ) {
		this.flagged = flagged;
	}


	public final String getSnippet ( final String query ) {
		if ( query == null )
			return "";
		// A provider must be set whenever query is non-null.
		final String c = provider.getContent(this);
		if ( c == null )
			return "";
		final String in = HelpContentIndex.extractText(c);
		// The extracted text is lowercase, so an uppercase query never matches.
		final int offset = in.indexOf(query);
		if ( offset == -1 )
			return "";

		int end, start;
		// The window starts 40 characters before the match, then moves forward to the next
		// whitespace.
		start = offset - 40;
		if ( start < 0 )
			start = 0;
		// Ensure start of word
		if ( start > 0 )
			while ( !Character.isWhitespace(in.charAt(start)) )
				start++;
		// The window ends 80 characters after start and is extended to the next whitespace. It is
		// clamped to length - 1, so the last character is never included.
		end = start + 40 + 40;
		if ( end < ( in.length() - 1 ) )
			while ( end < ( in.length() - 1 ) ) {
				if ( Character.isWhitespace(in.charAt(end)) )
					break;
				end++;
			}
		if ( end >= in.length() )
			end = in.length() - 1;
		return in.substring(start, end).replace(query, "<b>" + query + "</b>");
	}


	/**
	 * Tests is this topic is under the given topic.
	 *
	 * @return <b>true</b> if this topic is a descendant of the given topic.
	 */
	public final boolean isDescendantOf ( final Topic t ) {
		// Compares parent instances only, so it returns false when t is this topic itself or null.
		Topic node = this;

		// Follow parents up until a parent with no parent is found
		while ( node.parent != null ) {

			// Test the parent is the expected parent
			if ( node.parent == t )
				return true;

			node = node.parent;
		}
		return false;
	}


	/**
	 * Returns the assigned image or null.
	 */
	public final Image getImage () {
		return image;
	}


	public final void setImage ( final Image image ) {
		this.image = image;
	}


	public final boolean hasImage () {
		if ( image == null )
			return false;
		return true;
	}
}
