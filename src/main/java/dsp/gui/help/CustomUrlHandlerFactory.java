/*
 * Maps URL protocol names to stream handlers so URLs with custom schemes can be opened. Only the
 * search protocol is registered, by the lazily built shared instance, and install hands that
 * instance to URL at most once.
 */
package dsp.gui.help;

import dsp.gui.help.engine.search.SearchUrlStreamHandler;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

/**
 * Adds support for creating custom URL protocols 
 */

public class CustomUrlHandlerFactory implements URLStreamHandlerFactory {

	private HashMap<String, URLStreamHandler> handlers = new HashMap<String, URLStreamHandler>();

	private static CustomUrlHandlerFactory instance = null;
	private static boolean initialized = false;

	
	private CustomUrlHandlerFactory() {
	}

	private CustomUrlHandlerFactory(HashMap<String, URLStreamHandler> handlers) {
		super();
		this.handlers = handlers;
	}

	public final HashMap<String, URLStreamHandler> getHandlers() {
		return handlers;
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		// Returns null for unregistered protocols, which lets URL fall back to its built-in
		// handlers.
		return handlers.get(protocol);
	}
	
	public static CustomUrlHandlerFactory getInstance() {
		
		if ( instance != null ) {
			return instance;
		}
		
		HashMap<String, URLStreamHandler> handlers = new HashMap<String, URLStreamHandler>();
		handlers.put("search", new SearchUrlStreamHandler());
		
		instance = new CustomUrlHandlerFactory(handlers);
		return instance;
	}

	public static void install() {
		// URL accepts a stream handler factory only once per JVM and throws an Error on a second
		// call, so the flag stops a repeat.
		if ( !initialized ) {
 			URL.setURLStreamHandlerFactory(getInstance());
		}
		initialized = true;
	}

	public static boolean isInstalled() {
		return initialized;
	}



}
