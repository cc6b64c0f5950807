package dsp.gui.help.engine;

import dsp.util.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <b>HelpContentIndex</b> is a simple index of HelpContentEngine data.<br>
 * <p>
 * The goal of this index is to provide an easy mechanism to search for Help Documents without the complexity of passing the search strings to an
 * existing indexing solution.<br>
 * Searching is to be based on Topic titles and Topic word indices. The simplest method to achieve that is not to break text into logical tokens
 * based
 * on language and corpus but to tokenise to words. <br>
 * A possibly better approach would be to tokenise to sentences or to words and pick the top 20 or 30 significant words within a corpus, however
 * because PDF Help is tricky to parse, the sentences cannot be relied upon.
 *
 *
 * </p>
 *
 */
public class HelpContentIndex {

	/**
	 * Every instance in the same JVM uses this same named in-memory HSQLDB database.
	 */
	private String					driverName	= "org.hsqldb.jdbc.JDBCDriver";
	private String					url			= "jdbc:hsqldb:mem:helpDocIndex";
	private String					user		= "SA";
	private String					password	= "";
	private HashMap<Integer, Topic>	topicsById	= new HashMap<>();
	private Connection				con;


	public HelpContentIndex () throws Exception {
		Class.forName(driverName);
		createTables();
	}


	/**
	 * Drops and recreates the table and forgets the indexed topics, so the same topics can be
	 * indexed again.
	 */
	public final void clear () throws Exception {
		executeUpdate("DROP TABLE helpdata;");
		topicsById.clear();
		createTables();
	}


	private void createTables () throws Exception {
		// Each row holds one distinct word of one topic, with its relevance stored as an integer.
		executeUpdate("CREATE TABLE helpdata (" +
				"id INTEGER IDENTITY PRIMARY KEY, " +
				"topicid INT NOT NULL, " +
				"word VARCHAR(50) NOT NULL, " +
				// total relevance is the sum all relevances this word has within a given topic
				"relevance INTEGER NOT NULL" +
				");");

		executeUpdate("CREATE INDEX word_index ON helpdata (word);");
		executeUpdate("CREATE INDEX relevance_index ON helpdata (relevance);");
	}


	public final synchronized List<Topic> search ( String query, int offset, int limit ) throws Exception {
		// Lowercased because stripMarkup stores only lowercase tokens.
		query = query.toLowerCase();
		// Escape quotes so the query stays inside the string literal
		query = query.replace("'", "''");
		final ArrayList<Topic> res = new ArrayList<>();
		// Prefix match: "net" also finds "network". Relevance is summed per topic and sorted
		// highest first.
		final String q = "select topicid, sum(relevance) as rel from helpdata where word like '" + query + "%' group by topicid order by rel DESC LIMIT "
				+ ( offset + limit + 3 );
		int i = 0;
		ResultSet rs = null;
		try {
			rs = executeQuery(q);
			while ( rs.next() ) {
				final int id = rs.getInt("topicid");
				// Example: offset 0 and limit 6 add rows 0 to 6 and stop once i reaches 7, so up
				// to offset + limit + 1 topics are returned.
				if ( i >= offset )
					res.add(topicsById.get(id));
				i++;
				if ( i > ( offset + limit ) )
					break;
			}
		} finally {
			if ( rs != null )
				try {
					rs.close();
				} catch ( final Exception e ) {}
		}
		return res;
	}


	/**
	 * Index the topic and its children recursively.
	 *
	 * @throws Exception
	 */
	public final void index ( final Topic t ) throws Exception {
		if ( t == null )
			return;
		indexTopic(t);
		// TODO Implement content reading through ThreadPool to avoid loading the call stack
		if ( t.hasChildren() )
			for ( final Topic topic : t.children )
				index(topic);
	}


	/**
	 * Parse Topic, insert or update words to tables
	 *
	 * @throws Exception
	 */
	private void indexTopic ( final Topic t ) throws Exception {
		// A topic whose id is already indexed is skipped, so topics sharing an id are indexed once
		// per run.
		if ( topicsById.containsKey(t.id) ) {
			Logger.logDebug("Topic : " + t + " already indexed.");
			return;
		}
		topicsById.put(t.id, t);

		// Index tokens in title with higher relevance since title tokens are meant for humans as well.
		final String title = stripMarkup(t.title);
		final String[] titleTokens = title.split(" ");
		final HashMap<String, Float> tokens = new HashMap<>();
		// Each occurrence of a title word adds 100, so a title word outranks most content words.
		for ( final String s : titleTokens ) {
			if ( tokens.containsKey(s) )
				tokens.put(s, tokens.get(s) + 100f);
			else
				tokens.put(s, 100f);
		}
		String cont = "";
		try {
			cont = t.provider.getContent(t);
		} catch ( final Exception e ) {
			e.printStackTrace();
		}

		final String strippedContent = ( cont == null ) ? "" : extractText(cont);
		{
			final String[] contentTokens = strippedContent.split(" ");
			// This is integer division. 10 tokens give 1 + 5 = 6 per occurrence, and 51 or more
			// tokens give 1. split always returns at least one element, so the divisor is never
			// zero.
			final float rel = ( 1 + ( 50 / contentTokens.length ) );
			for ( final String s : contentTokens ) {
				if ( tokens.containsKey(s) )
					tokens.put(s, tokens.get(s) + rel);
				else
					tokens.put(s, rel);
			}
		}
		// Now execute insert statemens
		for ( final String key : tokens.keySet() ) {
			final float relevance = tokens.get(key);
			// The summed float is truncated to an int on insert.
			insertWord(t, key, relevance);
		}
	}


	private void insertWord ( final Topic t, final String word, final float relevance ) throws Exception {
		try {
			executeUpdate("INSERT INTO helpdata ( topicid, word, relevance) VALUES (" + t.id + ", '" + word + "', " + (int) relevance + ");");
		} catch ( final Exception e ) {
			// A word that fails to insert is logged and skipped. The rest of the topic is still
			// indexed.
			Logger.log("Help indexing error - topic:" + t.title + ", uri:" + t.uri + ", word: " + word);
		}
	}


	/**
	 * Utility method to extract main content of a topic from the full HTML content. This is specific to Bootstrap HTML5 elements but can be replaced
	 * with any other proprietery element which seperates the header, footer, menus from the content.
	 */
	public static String extractText ( final String in ) {
		// Only text from the first "<main id" up to the next "</main>" is indexed. Without either
		// marker, the whole input is used.
		final int start = in.indexOf("<main id");
		if ( start == -1 )
			return stripMarkup(in);
		final int end = in.indexOf("</main>", start);
		if ( end == -1 )
			return stripMarkup(in);
		final String contentOnly = in.substring(start, end);
		return stripMarkup(contentOnly);
	}


	/**
	 * Utility method to convert from HTML to Text.
	 */
	private static String stripMarkup ( final String in ) {
		if ( in == null )
			return "";
		final StringBuilder words = new StringBuilder();
		// tag counts open '<' minus '>', and characters inside tags are dropped.
		int tag = 0;
		char hb;
		boolean ws = false;
		for ( int i = 0; i < in.length(); i++ ) {
			hb = in.charAt(i);
			if ( hb == '<' )
				tag++;
			else if ( hb == '>' )
				tag--;
			if ( tag > 0 )
				continue;
			// Letters and digits are kept lowercased. Anything else becomes one separating space,
			// for example "Hello, World!" gives "hello world ".
			if ( Character.isLetterOrDigit(hb) ) {
				words.append(Character.toLowerCase(hb));
				ws = false;
			} else
				hb = ' ';
			if ( Character.isWhitespace(hb) && !ws ) {
				words.append(' ');
				ws = true;
			}
		}
		return words.toString();
	}


	final ResultSet executeQuery ( final String sql ) throws Exception {

		final Statement st = connection().createStatement();
		// The statement closes itself once its result set is closed, so callers must close the
		// ResultSet.
		st.closeOnCompletion();
		return st.executeQuery(sql);

	}


	private Connection connection () throws Exception {
		// One connection is opened on first use and shared by all statements.
		if ( con == null )
			con = DriverManager.getConnection(url, user, password);
		return con;
	}


	private void executeUpdate ( final String sql ) throws Exception {

		try ( Statement st = connection().createStatement() ) {
			st.execute(sql);
		}

	}
}
