package dsp.gui.help.engine;

import dsp.util.Progress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Help Data Engine. The engine contains zero or more providers and keeps tabs of all their data.<br>
 * When a provider announces a change, then a rebuild of the help engine is implied.<br>
 * The job of a help engine is to index the data available and provide a simple interface for a given UI component to path data to display.<br>
 *
 */
public class HelpContentEngine implements HelpContentDataProviderListener {


	/** Indication whether a rebuild is running */
	AtomicBoolean							indexing			= new AtomicBoolean(false);
	/** Indication whether help data has been built */
	AtomicBoolean							built				= new AtomicBoolean(false);
	/** Engine listeners */
	List<HelpContentEngineListener>			listeners			= new ArrayList<>();
	/** Connected data providers */
	List<HelpContentDataProvider>			providers;
	/** Simple search index */
	HelpContentIndex						index;
	/** Progress monitor to report indexing and rebuilding states */
	Progress								progress;
	/** Assigned content */
	Topic									rootTopic;
	/** Queue of String to be searched */
	ConcurrentLinkedQueue<search>			searchQueue			= new ConcurrentLinkedQueue<>();
	/** Search executor has been started */
	AtomicBoolean							searchStopped		= new AtomicBoolean(false);
	/** Search executor shutdown */
	AtomicBoolean							shutdown			= new AtomicBoolean(false);


	/**
	 * Add a Help Engine Listener.
	 */
	public final void addListener ( final HelpContentEngineListener l ) {
		listeners.add(l);
	}


	/**
	 * Attach a HelpDataProvider to this engine.
	 */
	public final void addProvider ( final HelpContentDataProvider p ) {
		if ( providers == null )
			providers = new ArrayList<>();
		providers.add(p);
		// Listen to the provider to pick up changes and being rebuild
		p.addListener(this);
	}


	/**
	 * Rebuild the content engine. This will create its own thread to run the rebuild job so that multiple requests to rebuild can be prevented from
	 * executing.
	 */
	public final void rebuild () {
		// Callers wait while another rebuild runs. They are woken by notifyAll in the finally
		// block below, or they recheck every 100 ms. Interrupts are ignored.
		while ( indexing.get() ) {
			synchronized ( this ) {
				try {
					wait(100);
				} catch ( final InterruptedException e ) {}
			}
		}

		// Once built is set, repeated calls do nothing. onContentChanged clears built first, so a
		// provider change does force a new rebuild.
		if ( built.get() )
			return;

		// This is set before the worker starts, so callers that arrive meanwhile wait in the loop
		// above.
		indexing.set(true);
		final String[] dots = new String[] { ".", "..", "..." };
		final Thread t = new Thread() {
			@Override
			public void run () {
				try {
					if ( progress != null )
						progress.update(0, "Rebuilding content tree");
					// Stage one -> reset content tree
					{
						// rootTopic must be set before a rebuild if any provider returns a root
						// topic, because each provider root is added as its child.
						final int size = providers.size();
						for ( final HelpContentDataProvider cont : providers ) {
							// Ask the dp to reload or repull all its data
							try {
								// A provider that fails to refresh is logged, and the remaining
								// providers are still processed.
								cont.refresh();
							} catch ( final Exception e ) {
								e.printStackTrace();
							}

							// All under a single tree
							if ( ( rootTopic != cont.getRootTopic() ) && ( cont.getRootTopic() != null ) )
								rootTopic.addChild(cont.getRootTopic());

							if ( progress != null )
								progress.update(( 0 / size ), "Rebuilding content tree" + dots[0]);
						}
					}

					if ( progress != null )
						progress.complete("Content tree ready");

					// Notify listnerers
					for ( final HelpContentEngineListener l : listeners )
						l.onRebuildStarted();

					try {
						Thread.sleep(500);
					} catch ( final Exception e ) {}

					// Stage two -> create new index fromscratch
					if ( progress != null )
						progress.update(0, "Initialising search index");
					// The index is created on the first rebuild and cleared on later ones, so each
					// rebuild indexes the whole tree from scratch.
					try {
						if ( index == null )
							index = new HelpContentIndex();
						else
							index.clear();
					} catch ( final Exception e ) {
						e.printStackTrace();
					}

					if ( progress != null )
						progress.update(10, "Rebuilding search index");

					try {
						// If creating the index failed, it stays null and indexing is skipped.
						if ( index != null )
							index.index(rootTopic);
					} catch ( final Exception e ) {
						e.printStackTrace();
					}

					if ( progress != null )
						progress.complete("Ready");

					for ( final HelpContentEngineListener l : listeners ) {}

					// searchStopped is set to true when the searcher starts, so later rebuilds do
					// not start a second searcher thread.
					if ( !searchStopped.get() ) {
						shutdown.set(false);
						searchStopped.set(true);
						final Thread searcher = new Thread("Search executor") {

							@Override
							public void run () {
								while ( !shutdown.get() ) {
									try {
										search s;
										// With an empty queue the searcher polls every 100 ms.
										if ( ( s = searchQueue.poll() ) == null ) {
											Thread.sleep(100);
											continue;
										}
										// Skip to the most recent query
										search t = s;
										// The queue is drained and only the newest request is
										// kept. Older queued queries get no results.
										while ( t != null ) {
											if ( ( t = searchQueue.poll() ) != null )
												s = t;
										}
										if ( index == null )
											continue;
										// Results reach the listeners on this searcher thread, not
										// on the FX thread.
										final List<Topic> res = index.search(s.query, s.offset, s.limit);
										// onSearchResults
										for ( final HelpContentEngineListener l : listeners )
											l.onSearchResults(res);
									} catch ( final Exception e ) {
										// A failing search is logged and the loop keeps serving
										// later requests.
										e.printStackTrace();
									}
								}
								searchStopped.set(true);
							}
						};
						searcher.start();
					}
					// built is set only when the job reaches this point without an escaping
					// exception.
					built.set(true);
				} catch ( final Exception e ) {
					e.printStackTrace();
				} finally {
					// Reset the index flag
					indexing.set(false);
					// Wakes the callers waiting in the loop at the start of rebuild.
					synchronized ( HelpContentEngine.this ) {
						HelpContentEngine.this.notifyAll();
					}
				}
			}
		};
		t.start();
	}


	/**
	 * Handle content change events from providers.
	 */
	@Override
	public final void onContentChanged () {
		// Clearing built makes the following rebuild run even if an earlier one completed.
		built.set(false);
		// This method is called from a thread where we dont know which thread it is
		// so rebuild will create its own thread
		rebuild();
	}


	public final Topic getRootTopic () {
		return rootTopic;
	}


	public final void setRootTopic ( final Topic t ) {
		if ( index != null ) {
			try {
				index.clear();
			} catch ( final Exception e ) {
				e.printStackTrace();
			}
		}
		rootTopic = t;
	}


	public final void enqueueSearch ( final String query, int offset, int limit ) {
		// The passed offset and limit are replaced, so every queued search uses offset 0 and limit
		// 6.
		offset = 0;
		limit = 6;
		searchQueue.add(new search(query, offset, limit));
	}


	/**
	 * The real interface for human clients. <br>
	 * Do a search request and return search results.
	 *
	 * @throws Exception
	 */
	public final List<Topic> search ( final String query, final int offset, final int limit ) throws Exception {

		// Runs on the caller's thread. index is null until the first rebuild has created it.
		return index.search(query, offset, limit);
	}


	public final void setProgress ( final Progress p ) {
		progress = p;
	}


	public final Topic findTopic ( final String title ) {
		return findTopic(rootTopic, title);
	}


	/**
	 * Internal recursive helper method
	 */
	private Topic findTopic ( final Topic root, final String title ) {
		// Compares against each topic's getContent() (the uri when no provider is set), not its
		// title. rootTopic must be non-null.
		if ( title.equals(root.getContent()) )
			return root;
		for ( final Topic t : root.children ) {
			final Topic seek = findTopic(t, title);
			if ( seek != null )
				return seek;
		}
		return null;
	}


	/**
	 * One queued search request.
	 */
	class search {
		String	query;
		int		offset;
		int		limit;


		public search ( final String query, final int offset, final int limit ) {
			super();
			this.query = query;
			this.offset = offset;
			this.limit = limit;
		}
	}

}
