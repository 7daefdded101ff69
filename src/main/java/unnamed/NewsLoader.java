package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Parsed items and images are transient: clear() drops them after a load, while entries and order
 * stay.
 */
final class NewsLoader {

	// needed to get the languages and the current language
	private GameConfig config;

	private int[] ids;

	// number of promotions
	private int promoCount;

	// the parsed news items
	private String[] images;
	private Hashtable[] items;

	// order of news items
	private int[] order;

	// one entry per news item
	private NewsEntry[] entries;

	NewsLoader( GameConfig config ) {
		this.config = config;
	}

	/**
	 * Parse a single news item.
	 */
	private Hashtable parseItem( final XmlTokenizer xml ) {
		// Reads until the closing item tag or the end of the document. img and url keep the next
		// token's text, or an empty string if it is not text. title, text and urltext become
		// arrays indexed by configured language. Other tags are ignored.
		Hashtable item = new Hashtable();

		// token types: 8 ends the document, 16 closes a tag, 128 is text
		XmlToken evt;
		while (( evt = xml.nextToken() ).getType() != 8) {
			if (evt.getLabel() == null) {
				continue;
			}

			if (evt.getType() == 16 && evt.getLabel().equals( "item" )) {
				break;

			} else if (evt.getType() != 16) {

				final String name = evt.getLabel();
				String value = null;
				boolean havevalue = false;

				if (name.equals( "img" ) || name.equals( "url" )) {
					evt = xml.nextToken();
					havevalue = true;

					if (evt.getType() == 128) {
						value = evt.getText();

					} else {
						value = "";
					}

				} else if (name.equals( "title" ) || name.equals( "text" ) || name.equals( "urltext" )) {
					Hashtable map = GameConfig.parseTexts( xml, evt.getLabel() );
					Enumeration keys = map.keys();

					// Sized to the configured languages so the index from indexOfLanguage fits.
					// Languages not configured are dropped, and missing ones stay null.
					String[] values = new String[ config.languages().length ];
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						int index = config.indexOfLanguage( key );

						if (index >= 0) {
							values[ index ] = (String) map.get( key );
						}
					}

					item.put( evt.getLabel(), values );
				}

				if (havevalue) {
					item.put( name, value );
				}
			}
		}

		return item;
	}

	/**
	 * Resets items and images first, so when no item is found both stay null rather than empty.
	 * Stops at the closing tag named by label.
	 */
	final void parseItems( final XmlTokenizer xml, final String label ) {
		Vector found = new Vector();
		images = null;
		items = null;

		XmlToken evt;
		while (( evt = xml.nextToken() ).getType() != 8) {
			if (evt.getLabel() == null) {
				continue;
			}

			if (evt.getType() == 16 && evt.getLabel().equals( label )) {
				break;
			} else if (evt.getType() != 16 && evt.getLabel().equals( "item" )) {
				Hashtable item = parseItem( xml );

				TokenAttribute attr;

				// keep the weight value, if not empty
				if (( ( attr = evt.findEntry( "weight" ) ) != null ) && (attr.getValue() != null) && (attr.getValue().length() > 0)) {
					item.put( "weight", attr.getValue() );
				}

				// keep the date value, if not empty
				if (( ( attr = evt.findEntry( "date" ) ) != null ) && (attr.getValue() != null) && (attr.getValue().length() > 0)) {
					item.put( "date", attr.getValue() );
				}

				// keep the type value, if not empty; otherwise the type is 0
				if (( ( attr = evt.findEntry( "type" ) ) != null ) && (attr.getValue() != null) && (attr.getValue().length() > 0)) {
					item.put( "type", attr.getValue() );
				} else {
					item.put( "type", String.valueOf( 0 ) );
				}
				found.addElement( item );
			}
		}

		if (found.size() > 0) {
			images = new String[ found.size() ];
			items = new Hashtable[ found.size() ];
			copyItems( images, items, found );
		}
	}

	/**
	 * Each table needs a size attribute, and each result needs rank and name attributes. A
	 * result's text is kept only when the next token is text.
	 */
	final void parseRankings( final XmlTokenizer xml ) {
		rankings = new Vector();

		XmlToken evt;
		while (( evt = xml.nextToken() ).getType() != 8) {
			if (evt.getLabel() == null) {
				continue;
			}

			if (evt.getType() == 16 && evt.getLabel().equals( "ranking" )) {
				break;
			} else if (evt.getType() != 16 && evt.getLabel().equals( "table" )) {
				Vector table = new Vector();
				Hashtable ranking = new Hashtable();

				ranking.put( "size", evt.findEntry( "size" ).getValue() );

				// for each of the tables in the rankings, repeat the loop
				while (( evt = xml.nextToken() ).getType() != 8) {
					if (evt.getLabel() == null) {
						continue;
					}

					if ((evt.getType() == 16) && evt.getLabel().equals( "table" )) {
						break;
					} else if (evt.getType() != 16) {
						if (evt.getLabel().equals( "result" )) {
							Hashtable entry = new Hashtable();
							entry.put( "rank", evt.findEntry( "rank" ).getValue() );
							entry.put( "name", evt.findEntry( "name" ).getValue() );

							evt = xml.nextToken();
							if (evt.getType() == 128) {
								entry.put( "result", evt.getText() );
							}
							table.addElement( entry );
						} else if (evt.getLabel().equals( "url" )) {
							final String name = evt.getLabel();

							evt = xml.nextToken();
							if (evt.getType() == 128) {
								ranking.put( name, evt.getText() );
							} else {
								ranking.put( name, "" );
							}
						}

						else if (evt.getLabel().equals( "title" ) || evt.getLabel().equals( "text" ) || evt.getLabel().equals( "urltext" )) {
							Hashtable map = GameConfig.parseTexts( xml, evt.getLabel() );
							Enumeration keys = map.keys();

							String[] values = new String[ config.languages().length ];
							while (keys.hasMoreElements()) {
								String key = (String) keys.nextElement();
								int index = config.indexOfLanguage( key );

								if (index >= 0) {
									values[ index ] = (String) map.get( key );
								}
							}
							ranking.put( evt.getLabel(), values );
						}
					}
				}

				ranking.put( "table", table );
				rankings.addElement( ranking );
			}
		}
	}

	/**
	 * Copies the parsed items into the image and data arrays.
	 * 
	 * @param images
	 * @param data
	 * @param source
	 */
	private static void copyItems( String[] images, Hashtable[] data, Vector source ) {
		Hashtable item;

		for (int i = 0; i < source.size(); i++) {
			item = (Hashtable) source.elementAt( i );

			if (images != null) {
				images[ i ] = (String) item.get( "img" );
			}

			data[ i ] = new Hashtable();
			// Hashtable rejects null values, so every item must carry text or the copy throws.
			data[ i ].put( "text", (String[]) item.get( "text" ) );

			if (item.get( "title" ) != null) {
				data[ i ].put( "title", (String[]) item.get( "title" ) );
			}

			if (item.get( "url" ) != null) {
				data[ i ].put( "url", (String) item.get( "url" ) );
			}

			if (item.get( "urltext" ) != null) {
				data[ i ].put( "urltext", (String[]) item.get( "urltext" ) );
			}

			if (item.get( "type" ) != null) {
				data[ i ].put( "type", item.get( "type" ) );
			}

			// add weight value to map
			if (item.get( "weight" ) != null) {
				data[ i ].put( "weight", item.get( "weight" ) );
			}

			// add date value to map
			if (item.get( "date" ) != null) {
				data[ i ].put( "date", item.get( "date" ) );
			}
		}
	}

	final int getCount() {
		return entries != null ? entries.length : 0;
	}

	/**
	 * Converts the news items to an XML string.
	 */
	final String buildNewsXml() {
		// No items gives an empty string, not an empty document.
		if (( items == null ) || items.length == 0) {
			return "";
		}

		StringBuffer buf = new StringBuffer( "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><news>" );

		for (int i = 0; i < items.length; i++) {

			// parseItems fills images and items together, so both have the same length.
			buf.append( itemXml( images[ i ], items[ i ] ) );

		}

		buf.append( "</news>" );

		buf.append( "</update>" );
		return buf.toString();
	}

	private String itemXml( String img, Hashtable item ) {
		// Each language array needs a slot for every configured language. type and date go out as
		// attributes, and the img and url tags are always written, even when empty.
		if (( item == null ) || item.isEmpty()) {
			return "";
		}
		// start element tag
		StringBuffer buf = new StringBuffer();
		buf.append( "<item" );

		// Type in the item tag itself
		if (( item.get( "type" ) != null )) {
			buf.append( " " ).append( "type" ).append( "=\"" ).append( item.get( "type" ) ).append( "\"" );
		}

		if (( item.get( "date" ) != null )) {
			buf.append( " " ).append( "date" ).append( "=\"" ).append( item.get( "date" ) ).append( "\"" );
		}
		buf.append( ">" );

		// image tag
		buf.append( "<img>" );
		if (img != null) {
			buf.append( img );
		}
		buf.append( "</img>" );

		// title tag
		if (( item.get( "title" ) != null )) {
			buf.append( "<title>" );

			for (int j = 0; j < config.languages().length; j++) {
				buf.append( "<lang name=\"" ).append( config.languages()[ j ] ).append( "\">" ).append( FormatUtils.xmlEscape( ( (String[]) item.get( "title" ) )[ j ] ) ).append( "</lang>" );
			}

			buf.append( "</title>" );
		}

		// text tag
		buf.append( "<text>" );
		for (int j = 0; j < config.languages().length; j++) {
			buf.append( "<lang name=\"" ).append( config.languages()[ j ] ).append( "\">" ).append( FormatUtils.xmlEscape( ( (String[]) item.get( "text" ) )[ j ] ) ).append( "</lang>" );
		}
		buf.append( "</text>" );

		// url tag
		buf.append( "<url>" );
		buf.append( FormatUtils.xmlEscape( (String) item.get( "url" ) ) );
		buf.append( "</url>" );

		// urltext tag
		String[] urls;
		if (( urls = (String[]) item.get( "urltext" ) ) != null) {
			buf.append( "<urltext>" );
			for (int i = 0; i < config.languages().length; i++) {
				buf.append( "<lang name=\"" ).append( config.languages()[ i ] ).append( "\">" ).append( FormatUtils.xmlEscape( urls[ i ] ) ).append( "</lang>" );
			}
			buf.append( "</urltext>" );
		}

		buf.append( "</item>" );

		return buf.toString();
	}

	// vector structure to store rankings
	// some fields are optional
	// rankings.get("title")
	// rankings.get("size")
	// rankings.get("url")
	// rankings.get("urltext")
	// rankings.get("table", vector)
	// the vector contents are:
	// rank
	// name
	// result
	private Vector rankings;

	/**
	 * creates an xml with the current rankings. if none exist, returns empty
	 * string
	 * 
	 * @return xml string
	 */
	final String buildRankingXml() {
		if (( rankings == null ) || rankings.isEmpty()) {
			return "";
		}

		// Any exception, such as a non-numeric size or a table without a title, discards the whole
		// document and returns an empty string.
		try {
			// kick off tag
			StringBuffer buf = new StringBuffer( "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><ranking>" );

			// add each table
			for (int i = 0; i < rankings.size(); i++) {
				Hashtable table = (Hashtable) rankings.elementAt( i );

				// this is optional, assume 10 by default
				int tableSize = 10;
				if (table.get( "size" ) != null) {
					tableSize = Integer.parseInt( (String) table.get( "size" ) );
				}

				// add <table size='someint'><title>something</title>
				buf.append( "<table size=\"" ).append( tableSize ).append( "\">" ).append( "<title>" );
				for (int j = 0; j < config.languages().length; j++) {
					buf.append( "<lang name=\"" ).append( config.languages()[ j ] ).append( "\">" ).append( FormatUtils.xmlEscape( ( (String[]) table.get( "title" ) )[ j ] ) ).append( "</lang>" );
				}
				buf.append( "</title>" );

				// see if a url exists
				final String url = (String) table.get( "url" );
				// urltext and url are written only for a non-empty url, so urltext is needed only
				// then.
				if (url != null && url.length() > 0) {

					buf.append( "<urltext>" );
					for (int j = 0; j < config.languages().length; j++) {
						buf.append( "<lang name=\"" ).append( config.languages()[ j ] ).append( "\">" ).append( FormatUtils.xmlEscape( ( (String[]) table.get( "urltext" ) )[ j ] ) ).append( "</lang>" );
					}
					buf.append( "</urltext>" );

					buf.append( "<url>" ).append( FormatUtils.xmlEscape( (String) table.get( "url" ) ) ).append( "</url>" );
				}

				Vector contents = (Vector) table.get( "table" );
				for (int j = 0; j < contents.size(); j++) {
					Hashtable entry = (Hashtable) contents.elementAt( j );

					buf.append( "<result name=\"" ).append( FormatUtils.xmlEscape( (String) entry.get( "name" ) ) ).append( "\" rank=\"" ).append( (String) entry.get( "rank" ) ).append(
							"\">" ).append( (String) entry.get( "result" ) ).append( "</result>" );
				}

				buf.append( "</table>" );
			}

			buf.append( "</ranking></update>" );

			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Reads the advert record ids and sets the number of promotions.
	 */
	private int[] loadRecordIds() {
		try {
			RecordStorage rs = new RecordStorage( "tqp_adv", (byte) 0 );
			// Record 0 holds the weights save wrote, each followed by ';': "3;1;" gives 3 and 1.
			String[] weights = SystemUtils.split( new String( rs.readRecord( 0 ), "UTF-8" ), ";" );

			Vector ids = new Vector();
			for (int i = 0; i < weights.length - 1; i++) {
				ids.addElement( weights[ i ] );
			}
			promoCount = ids.size();

			int[] out = new int[ ids.size() ];
			for (int i = 0; i < out.length; i++) {
				out[ i ] = Integer.parseInt( ids.elementAt( i ).toString() );

			}

			return out;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// null tells load there is nothing to show.
		return null;
	}

	final void load() {
		try {
			ids = loadRecordIds();
			// Without ids, the existing entries and order are left as they were.
			if (ids == null || ids.length <= 0) {
				return;
			}

			entries = new NewsEntry[ ids.length ];

			// order the entries by descending id value
			int[] sorted = new int[ ids.length ];
			int[] remaining = new int[ ids.length ];
			for (int i = 0; i < ids.length; i++) {
				remaining[ i ] = ids[ i ];
			}
			// Selection sort on indices, O(n²): ids {5, 9, 2} give order {1, 0, 2}. Ties keep the
			// lower index first because the comparison is strict.
			for (int i = 0; i < ids.length; i++) {
				int best = 0;
				int max = Integer.MIN_VALUE;
				for (int j = 0; j < remaining.length; j++) {
					if (remaining[ j ] > max) {
						max = remaining[ j ];
						best = j;
					}
				}
				sorted[ i ] = best;
				// MIN_VALUE marks an id as taken so it is not picked again.
				remaining[ best ] = Integer.MIN_VALUE;
			}
			order = sorted;

			// open the record store only once for all
			RecordStorage rs = new RecordStorage( "tqp_adv", (byte) 0 );

			// the order has the real index of the entry each time
			for (int i = 0; i < order.length; i++) {

				// stored items are read from their record
				if (order[ i ] < promoCount) {
					// Record 0 holds the weight list written by save, so stored item k lives in
					// record k + 1.
					byte[] recordData = rs.readRecord( order[ i ] + 1 );
					if (( recordData != null ) && ( recordData.length > 0 )) {
						try {
							ByteArrayInputStream inputByteStream = new ByteArrayInputStream( recordData );
							InputStreamReader utf8Stream = new InputStreamReader( inputByteStream, "UTF-8" );
							XmlTokenizer xml = new XmlTokenizer( utf8Stream );

							XmlToken event;
							while (( event = xml.nextToken() ).getType() != 8) {
								final String tag = event.getLabel();

								if (( tag != null ) && ( event.getType() != 16 ) && tag.equals( "games" )) {
									parseItems( xml, tag );
								}
							}
							utf8Stream.close();

							// Only the first item of each record becomes an entry. An unreadable
							// record leaves its entry null.
							if (( items != null ) && ( items[ 0 ] != null )) {
								entries[ i ] = createEntry( 0 );
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Stored indices never fall through to the built-in promotion and news
					// entries.
					continue;
				}

				// createEntry reads only from items, so this map becomes the single item at index
				// 0.
				Hashtable data = new Hashtable();

				// the last one is the promotion, the others link to the news url
				if (order[ i ] == (order.length - 1)) {
					data.put( "text", config.promoText() );
					data.put( "type", String.valueOf( 1 ) );

					if (config.promoWeight() != null) {
						data.put( "weight", config.promoWeight() );
					}
				} else {
					data.put( "text", config.newsText() );
					data.put( "url", config.newsUrl() );
					data.put( "type", String.valueOf( 2 ) );

					if (config.newsWeight() != null) {
						data.put( "weight", config.newsWeight() );
					}
				}

				// set the items to this
				items = new Hashtable[] { data };
				images = null;

				// try to render them into an entry
				entries[ i ] = createEntry( 0 );
			}

			// Drops the parse state; the entries built above stay.
			clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the entry at the given index, creating it on demand.
	 */
	final NewsEntry getEntry( int index ) {
		if (entries == null || entries.length == 0) {
			return null;
		} else {
			if (index >= entries.length) {
				return null;
			}
		}

		// these may need to be created on-the-fly and valid to use
		if (entries[ index ] == null) {
			// After clear() createEntry returns null, so this fills the slot only while items are
			// loaded.
			entries[ index ] = createEntry( order[ index ] );
		}
		return entries[ index ];
	}

	/**
	 * Reads record 1 of tqp_set and builds every entry at once, in file order.
	 */
	final void loadNews() {
		// we need the items from the news category
		RecordStorage rs = new RecordStorage( "tqp_set", (byte) 0);
		byte[] recordData = rs.readRecord( 1);
		if ( (recordData != null) && (recordData.length > 0)) {
			try {
				ByteArrayInputStream inputByteStream = new ByteArrayInputStream( recordData);

				InputStreamReader utf8Stream;
				utf8Stream = new InputStreamReader( inputByteStream, "UTF-8");
				XmlTokenizer xml = new XmlTokenizer( utf8Stream);

				XmlToken event;
				while ( (event = xml.nextToken()).getType() != 8) {
					final String tag = event.getLabel();

					if ( (tag == null) || (event.getType() == 16)) {
						continue;
					}

					if (tag.equals( "news")) {
						parseItems( xml, tag);
					}

				}
				utf8Stream.close();

				// If the record parses to no items, the entries and order from before are kept.
				if ( (items != null) && (items[0] != null)) {
					entries = new NewsEntry[items.length];
					order = new int[items.length];

					// build one entry for each - just do this once
					for (int i = 0; i < items.length; i++) {
						entries[i] = createEntry( i);

						// and a linear order
						order[i] = i;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// for empty records, set these to null
			entries = null;
			order = null;
		}

		clear();
	}

	private NewsEntry createEntry( final int index ) {
		// if we have no items, return null
		if ( (items == null) || (items[0] == null) || (index >= items.length)) {
			return null;
		}

		String title = null;
		String text = null;
		String date = null;
		String urltext = null;
		String url = null;

		// Type 0 items use the configured language index, matching the arrays parseItem builds.
		int langIndex = config.indexOfLanguage( config.currentLanguage());
		Image img = null;

		int type = 0;

		// for type 1 or 2, take the language index from this fixed list
		Object types = items[index].get( "type");
		// && binds tighter than ||, so type is parsed only when present, and a missing type stays
		// 0. A non-numeric type throws NumberFormatException.
		if ( (types != null) && (type = Integer.parseInt( (String) types)) == 2 || type == 1) {
			String lang = config.currentLanguage();

			int langIndx = -1;
			// Position 0 is a blank placeholder, so en is 1 and de is 2. A language not listed
			// leaves -1.
			String[] langNames = { " ", "en", "de", "it", "es", "ar", "fr", "nl", "pt", "vi", "id", "ms", "th", "ru", "pl", "tr"};

			for (int ind = 0; ind < langNames.length; ind++) {
				if (langNames[ind].equals( lang)) {
					langIndx = ind;
				}
			}

			langIndex = langIndx;
		}

		if (items[index].get( "title") != null) {
			title = ( (String[]) items[index].get( "title"))[langIndex];
		}

		if (items[index].get( "text") != null) {
			text = ( (String[]) items[index].get( "text"))[langIndex];
		}

		// if there is an image, try to load it
		if ( (images != null) && (images[index] != null) && (images[index].length() > 0)) {
			img = FormatUtils.loadImage( images[index]);
		}

		// if there is a date, keep it
		if (items[index].get( "date") != null) {
			date = (String) items[index].get( "date");
		}

		// same with the url, if it exists
		if (items[index].get( "url") != null) {
			url = (String) items[index].get( "url");

			// urltext is read only when a url is present.
			if (items[index].get( "urltext") != null) {
				urltext = ( (String[]) items[index].get( "urltext"))[langIndex];
			}
		}

		return new NewsEntry( title, text, img, date, url, urltext, type);
	}

	/**
	 * The old store is deleted before anything else, so with no items nothing is written.
	 */
	final void save() {

		// try to save the categories, one per "record"
		RecordStorage rs = new RecordStorage( "tqp_adv", (byte) 0 );
		// check if tqp_adv exists, if so delete it
		if (rs.exists()) {
			rs.delete();
		}

		if (items == null || items.length <= 0) {
			return;
		}

		// retrieves the weight of each advertisment and adds them to
		// a string separated by ";"
		StringBuffer buf = new StringBuffer();
		String tempType;

		// Record 0 gets the weights of type 0 items in order, using 1 when a weight is missing:
		// weights 3 and none give "3;1;".
		for (int i = 0; i < items.length; i++) {

			// extract the type
			tempType = ( (String) items[i].get( "type"));

			// extract the weight for the type==0 list of ids
			if ( (tempType != null) && (tempType.equals( String.valueOf( 0)))) {
				if ( (items[i].containsKey( "weight")) == true) {
					buf.append( items[i].get( "weight").toString()).append( ";");
				} else {
					buf.append( "1;"); // if no weight tag found assume it's
										// 1
				}
			}

		}

		// insert the string into the first record
		rs.writeRecord( buf.toString(), 0);

		// insert all the other records
		int stored = 0;
		for (int i = 0; i < items.length; i++) {
			// retrieves each ads type
			tempType = ( (String) items[i].get( "type"));

			// saves items which have type==0
			if ( (tempType != null) && (tempType.equals( String.valueOf( 0)))) {

				String category = null;
				if ( (items != null) && (i < items.length)) {

					// games field instead of news
					buf = new StringBuffer( "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><games>");
					buf.append( itemXml( images[i], items[i]));
					buf.append( "</games>");

					buf.append( "</update>");
					category = buf.toString();
				} else {
					category = "";
				}

				// Only type 0 items are written, one after another from record 1, as load reads
				// them.
				rs.writeRecord( category, ++stored);
			}
		}
	}

	final void clear() {
		items = null;
		images = null;
		// System.gc() is only a hint to the collector.
		System.gc();
	}

}
