/*
 * Central constants for the app: the log tag and log switches, preference and intent extra keys,
 * activity request codes, bundle keys, search keys and puzzle tuning values. It also holds the
 * authorities, URIs, MIME types, sort orders and column names of the news, event and reference
 * content providers. The final int and String values are compile-time constants, which Java
 * inlines into the classes that use them, so changing one means recompiling those classes too.
 */
package com.siemens.industry.comos.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * WARN and DEBUG are plain static fields computed once from LOGLEVEL when the class initializes.
 * With LOGLEVEL 0 both are false, and assigning LOGLEVEL later does not change them, so logging is
 * switched by these flags themselves.
 */
public final class Comos {

	/** Log level for log output */
	public static int LOGLEVEL = 0;
	/** logcat key */
	public final static String LOG = "Comos";
	/** warn loglevel */
	public static boolean WARN = LOGLEVEL > 1;
	/** debug loglevel */
	public static boolean DEBUG = LOGLEVEL > 0;

	/** Google Cloud Messaging sender ID */
    public final static String GCM_APP_ID = "YOUR_GCM_SENDER_ID";

	
	
	// preferences
	public final static String PREF_AGE_NEWS = "pref_age_news";
	public final static String PREF_HIDE_READ_NEWS = "pref_hide_read_news";

	public final static String START_WITH_NEWS = "start_with_news";

	// intent parameters
	public final static String INTENT_START_WITH = "intent_start_with";
	public final static String INTENT_SEARCH_TEXT = "searchtext";
	public final static String INTENT_SEARCH_KEYS = "searchkeys";
	public final static String INTENT_SEARCH_URL = "searchurl";
	public final static String INTENT_ITEM = "item";
	public final static String INTENT_LINK = "link";
	public final static String INTENT_REFRESH = "refresh";
	public final static String INTENT_TOPIC = "topic";
	public final static String INTENT_TOPICKEY = "topickey";
	public final static String INTENT_IS_EDITABLE = "is_editable";
	
	// activity request codes
	public static final int SCAN_REQUEST = 4711;
	/**
	 * The request codes are distinct consecutive values, so a returned result can be matched to
	 * the request that started it.
	 */
	public static final int CONTACT_SAVED = 4712;
	public static final int CONTACT_VIEWED = 4713;
	public static final int FILTER = 4714;
	public static final int SCAN_MY_DATA_REQUEST = 4715;


	// Android Bundle 
	public static final class Bundles {
		/**
		 * LINK has the same text as INTENT_LINK, so both address the same extra when they are put
		 * into one Bundle.
		 */
		public static final String ITEM_TYPE = "itemtype";
		public static final String ITEM_TYPE_REFERENCE = "reference";
		public static final String LINK="link";
		public static final String ENABLE_ADD_AS_FAVORITE="enableAddAsFavorite";
	}

	// search keys
	public static final class Search {
		public static final String INDUSTRIES = "brc_0";
		public static final String REGIONS = "reg_0";
		public static final String PRODUCTS = "prd_0";
		public static final String SERVICES = "srv_0";
		}

	// puzzle settings
	public final static int MAX_PUZZLE_DURATION = 6; 
	public final static int MAX_PUZZLE_DELAY = 60;
	// padding for puzzle tiles
	public final static int PUZZLE_TILE_PADDING = 10;
	// randomization factor for puzzle tiles to create the puzzle
	public final static float PUZZLE_RANDOMIZATION_FACTOR = 3.00F;
	
	// CONTENT PROVIDER News
	public static final class News implements BaseColumns {
	  // GENERAL
	  public static final String AUTHORITY = "com.siemens.industry.comos.news";
	  /**
	   * CONTENT_URI_NEWS is built as SCHEME + AUTHORITY + "/" + DATABASE_TABLE. The resolver
	   * routes a URI by its authority, so AUTHORITY must match the authority the provider
	   * registers.
	   */
	  public static final String SCHEME = "content://";
	  /**
	   * In a URI ending in PATH_NEWS_ID plus a row id, such as news/5, the path segments are news
	   * and 5, so position 1 holds the id.
	   */
	  public static final int ID_PATH_POSITION = 1;
	  // NEWS URIs
	  public static final String DATABASE_TABLE = "news";
	  /**
	   * PATH_NEWS addresses the whole table, while PATH_NEWS_ID ends in a slash so a row id can be
	   * appended directly.
	   */
	  public static final String PATH_NEWS = "news";
	  public static final String PATH_NEWS_ID = "news/";
	  /**
	   * The directory type describes a result of many rows and the item type a single row. Both
	   * append a subtype built from the table name, such as
	   * vnd.android.cursor.dir/com.siemens.comos.news.
	   */
	  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.siemens.comos." + DATABASE_TABLE;
	  public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.siemens.comos." + DATABASE_TABLE;
	  public static final Uri CONTENT_URI_NEWS = Uri.parse(SCHEME + AUTHORITY + "/" + DATABASE_TABLE);
	  /**
	   * Sorts on the pubdate column, newest first.
	   */
	  public static final String DEFAULT_SORT_ORDER = "pubdate DESC";
	  // NEWS DATAFIELDS
	  public static final String COLUMN_NAME_ITEMID = "itemid";
	  /**
	   * BaseColumns adds the _ID and _COUNT columns to these names.
	   */
	  public static final String COLUMN_NAME_LANGUAGE = "language";
	  public static final String COLUMN_NAME_TITLE = "title";
	  public static final String COLUMN_NAME_DESCRIPTION = "description";
	  public static final String COLUMN_NAME_LINK = "link";
	  public static final String COLUMN_NAME_IMAGEURL = "imageurl";
	  public static final String COLUMN_NAME_DATA = "data";
	  public static final String COLUMN_NAME_PUBDATE = "pubdate";
	  public static final String COLUMN_NAME_READ = "read";
	  public static final String COLUMN_NAME_TTL = "ttl";
	  /**
	   * One-letter type code for news rows; Reference.TYPE_NEWS holds the same value.
	   */
	  public static final String TYPE_NEWS = "N";
	}

	
	// CONTENT PROVIDER event
  public static final class Event implements BaseColumns {
    // GENERAL
    public static final String AUTHORITY = "com.siemens.industry.comos.event";
    /**
     * Event repeats the News layout under its own authority and table name, adding columns for
     * start date, end date, location and guid.
     */
    public static final String SCHEME = "content://";
    public static final int ID_PATH_POSITION = 1;
    // EVENTS URIs
    public static final String DATABASE_TABLE = "event";
    public static final String PATH_EVENT = "event";
    public static final String PATH_EVENT_ID = "event/";
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.siemens.comos." + DATABASE_TABLE;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.siemens.comos." + DATABASE_TABLE;
    public static final Uri CONTENT_URI_EVENT = Uri.parse(SCHEME + AUTHORITY + "/" + DATABASE_TABLE);
    public static final String DEFAULT_SORT_ORDER = "pubdate DESC";
    // EVENT DATAFIELDS
    public static final String COLUMN_NAME_ITEMID = "itemid";
    public static final String COLUMN_NAME_LANGUAGE = "language";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_LINK = "link";
    public static final String COLUMN_NAME_IMAGEURL = "imageurl";
    public static final String COLUMN_NAME_DATA = "data";
    public static final String COLUMN_NAME_PUBDATE = "pubdate";
    public static final String COLUMN_NAME_STARTDATE = "startdate";
    public static final String COLUMN_NAME_ENDDATE = "enddate";
    public static final String COLUMN_NAME_LOCATION = "location";
    public static final String COLUMN_NAME_GUID = "guid";
    public static final String TYPE_EVENT = "E";
  }


  // CONTENT PROVIDER references
	public static final class Reference implements BaseColumns {
	  // GENERAL
	  public static final String AUTHORITY = "com.siemens.industry.comos.references";
	  public static final String SCHEME = "content://";
	  public static final int ID_PATH_POSITION = 1;
	  // REFERENCE TABLE
	  public static final String DATABASE_TABLE = "reference";
	  public static final String PATH_REFERENCE = "reference";
	  public static final String PATH_REFERENCE_ID = "reference/";
	  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.siemens.comos." + DATABASE_TABLE;
	  public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.siemens.comos." + DATABASE_TABLE;
	  public static final Uri CONTENT_URI_REFERENCE = Uri.parse(SCHEME + AUTHORITY + "/" + DATABASE_TABLE);
	  /**
	   * References sort by online date, newest first, not by pubdate.
	   */
	  public static final String DEFAULT_SORT_ORDER = "onlinedate DESC";
	  // REFERENCE DATAFIELDS
	  public static final String COLUMN_NAME_ITEMID = "itemid";
	  public static final String COLUMN_NAME_TITLE = "title";
	  public static final String COLUMN_NAME_SUBTITLE = "subtitle";
    public static final String COLUMN_NAME_LANGUAGE = "language";
	  public static final String COLUMN_NAME_ABSTRACT = "abstract";
	  public static final String COLUMN_NAME_INTRODUCTION = "introduction";
	  public static final String COLUMN_NAME_LINKFILENAME = "linkfilename";
	  public static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
	  public static final String COLUMN_NAME_CACHE = "cache";
	  public static final String COLUMN_NAME_ONLINEDATE = "onlinedate";
	  public static final String COLUMN_NAME_TYPE = "type";
	  public static final String COLUMN_NAME_READ = "read";
	  /**
	   * The type codes across these classes are distinct single letters.
	   */
	  public static final String TYPE_REFERENCE = "R";
	  // NEWS TABLE
	  public static final String PATH_NEWS = "news";
	  public static final String PATH_NEWS_ID = "news/";
	  /**
	   * This URI combines the references authority with the news path. It is therefore not the
	   * same URI as Comos.News.CONTENT_URI_NEWS, which uses the news authority.
	   */
	  public static final Uri CONTENT_URI_NEWS = Uri.parse(SCHEME + AUTHORITY + "/" + PATH_NEWS);
	  public static final String TYPE_NEWS = "N";
	  
	}

	
}
