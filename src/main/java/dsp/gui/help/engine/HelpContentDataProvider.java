package dsp.gui.help.engine;

/**
 * All Help data provider implementations must implement this interface.<br>
 *
 */
public interface HelpContentDataProvider {


	/**
	 * Refresh the provider. This may retrieve data from storage, or a web site or other.
	 *
	 * @throws Exception
	 */
	public void refresh () throws Exception;


	/**
	 * Provides the handle to root topic of this provider
	 */
	public Topic getRootTopic ();


	public String getContentByUri ( String uri );


	/**
	 * Utility method to fetch content of a Topic
	 */
	public String getContent ( Topic t );


	public void addListener ( HelpContentDataProviderListener l );

}
