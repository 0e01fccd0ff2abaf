package com.siemens.industry.comos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.News;
import com.siemens.industry.comos.data.NewsDao;
import com.siemens.industry.comos.data.SearchInfo;
import com.siemens.industry.comos.parser.NewsParserHandler;
import com.siemens.industry.comos.ui.MainActivity;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class holds methods for loading news
 */
public class NewsLoader {
	
	/**
	 * Preference key for setting the time to live of news
	 */
	public static final String PREF_AGE_NEWS = "pref_age_news";

    /**
	 * Time to live in days.
	 */
	protected long mTimeToLive = 14;

	/**
     * The keywords used for last search
     */
    protected SearchInfo mSearchInfo = null;

    /**
     * Load news from service interface.
     * 
     * @param context is the context from calling activity.
     * @param newsUrl is the service url to access news data. 
     * 
     * @return Returns number of unread news.
     */
	public long feedNews(Context context, String newsUrl) {
		// Fetched news are merged first, then everything past its time to live is deleted. The
		// deletion and the unread count also run when offline. News missing from the feed is
		// removed only by age.
		if (Comos.DEBUG) Log.d("Comos", "NewsLoader.feedNews(" + newsUrl + ")");
        
		NewsDao newsDao = MainActivity.daoSession().getNewsDao();

		// Get current datetime.
		Date today = new Date();
		long now = today.getTime();

		if (NewsLoader.networkAvailable(context)) {
    
			ArrayList<News> news = getNews(context, newsUrl);
			if (news != null && news.size() > 0) {
				
				for (News nw : news) {
					
	   			    // mTimeToLive ends up holding the ttl of the last news item processed.
	   			    mTimeToLive = nw.getTtl(); // Time to Live in days
					// Example: a ttl of 14 days gives 14 * 86,400,000 = 1,209,600,000 ms.
					long ttl = mTimeToLive * 1000 * 3600 * 24; // Time to Live in milliseconds
					
					// News with same language and same pubdate ?
					QueryBuilder<News> qb = newsDao.queryBuilder();
					// News is matched by language and publication date, not by an item id. Two
					// items of one language with the same pubDate therefore map to one row.
					List<News> nwlist = qb.where(qb.and(NewsDao.Properties.Language.eq(nw.getLanguage()), NewsDao.Properties.PubDate.eq(nw.getPubDate()))).list();
					
					if (nwlist.size() == 0) {
						newsDao.insert(nw);
					} else {
						if (Comos.DEBUG) Log.d("Comos", "News " + nw.getTitle() + " schon vorhanden.");
						// Updating keeps the stored row's id and read state instead of adding a
						// duplicate.
						updateNews(nwlist.get(0), nw);
					}
				}
			}
		}
		
		// Delete from database all news older than their time to live
		String where = NewsDao.Properties.PubDate.columnName + " < " + now + " - (" + NewsDao.Properties.Ttl.columnName + " * 86400000)";
		// The condition above is evaluated per row in the database. A row is deleted once its
		// pubDate lies more than its own ttl days before now, and 86400000 is milliseconds per
		// day.
		QueryBuilder<News> qb = newsDao.queryBuilder();
		
		WhereCondition.StringCondition sc = new WhereCondition.StringCondition(where);
		DeleteQuery<News> bd = qb.where(sc).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();

        return getUnreadNewsCount(context);
	}

	/**
	 * Update the given news with newer data.
	 * 
	 * @param old is the days old datastructure to be updated.
	 * @param newnews is the new datastructure that contains that newer data.
	 */
	public void updateNews(News old, News newnews) {
		// Language and pubDate form the match key, so they are not copied. The read flag is also
		// left unchanged.
		old.setDescription(newnews.getDescription());
		old.setImageUrl(newnews.getImageUrl());
		old.setLinkUrl(newnews.getLinkUrl());
		old.setTtl(newnews.getTtl());
		old.setTitle(newnews.getTitle());

		NewsDao newsDao = MainActivity.daoSession().getNewsDao();
		newsDao.update(old);
	}
    	
    /**
     * Loads the news with the given query string.
     * 
     * @param context
     * @param newsUrl is the query string by which the service
     * is invoked
     * @return Returns a list of News matching the given endpoint.
     */
    public ArrayList<News> getNews(Context context, String newsUrl) {
		if (Comos.DEBUG) Log.d("Comos", "NewsLoader.getNews(" + newsUrl + ")");

		ArrayList<News> list = null;
		
		try {
			URL srcUrl = new URL(newsUrl);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;

			sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			NewsParserHandler parserHandler = new NewsParserHandler(context);
			xr.setContentHandler(parserHandler);

			// Resolve external entities to nothing so the feed cannot pull in outside resources
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			// Open the connection to the Feed URL.
			URLConnection connection = srcUrl.openConnection();
			connection.setUseCaches(false);
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Cache-Control", "no-cache");

	        String username = URLHandler.serviceUsername();
	        String password = URLHandler.servicePassword();

	        if (username != null) {
	            String auth = username + ":" + password;
                
	            String authorizationString = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
	            connection.setRequestProperty("Authorization", authorizationString);        
	        }
	        
			// Read and parse the feed
			InputSource is = new InputSource(connection.getInputStream());

			// Forces UTF-8 decoding of the byte stream, whatever the feed declares.
			is.setEncoding("utf-8");
			
			xr.parse(is);

			// Get the list of news from the handler.
			HashMap<String, ArrayList<News>> newsLists = parserHandler.getNewsLists();
			
			String language = context.getString(R.string.language);
			
			// Only the list for the app's language is returned. It is null when the feed has none
			// for that language or when anything above failed.
			list = newsLists.get(language);
		} catch (Exception ee) {
			if (Comos.DEBUG) Log.e("Comos", ee.getMessage(), ee);
			// Unlike the debug log, this stack trace is printed on every failure.
			ee.printStackTrace();
		}
		
		return list;
	}

  
	/**
	 * Method to determine if the device has network access.
	 * 
	 * @param context Application or packaging context.
	 * @return True is the device can access network; otherwise False.
	 */
	public static boolean networkAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Read the time to live from the preferences file.
	 * 
	 * @param packagingContext the context to resolve the preferences.
	 * @return The configured time to live, "60" if none is set.
	 */
	public static long getTTL(Context packagingContext) {
		
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(packagingContext);

		String shItem = shared.getString(PREF_AGE_NEWS, "60"); // "60" is default.
		
		// Stored as a string, so a non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		return Long.valueOf(shItem);
    	
	}
	
	
	
	public SearchInfo getSearchInfo() {
		return mSearchInfo;
	}
	
	
	/**
	 * Method to return the number of news.
	 * 
	 * @param context the context to resolve the database.
	 * 
	 * @return the number of news.
	 */
	public static long newsCount(Context context) {
		NewsDao newsDao = MainActivity.daoSession().getNewsDao();
		QueryBuilder<News> qb = newsDao.queryBuilder();

		// Counts all stored news, across every language and read state.
		long count = qb.buildCount().count();

		return count;
	}

	/**
	 * Mark all stored news as read. The loaded entities are updated, so the session's cached
	 * copies show the new state too.
	 * 
	 * @param context the context to resolve the content.
	 */
	public static void markAllNewsAsRead(Context context) {
		NewsDao newsDao = MainActivity.daoSession().getNewsDao();
		List<News> news = newsDao.loadAll();
		for (News nw : news) {
			nw.setRead(true);
		}
		newsDao.updateInTx(news);
	}
	
	/**
	 * Method to return the number of unread news.
	 * 
	 * @param context the context to resolve the database.
	 * 
	 * @return the number of unread news.
	 */
	public static long getUnreadNewsCount(Context context) {
		String language = context.getString(R.string.language);
		// Counts rows with read = 0 in the app's language only.
		String where = NewsDao.Properties.Read.columnName + " = 0" + " AND " + NewsDao.Properties.Language.columnName + " = '" + language + "'";
		
		NewsDao newsDao = MainActivity.daoSession().getNewsDao();
		QueryBuilder<News> qb = newsDao.queryBuilder();

		WhereCondition.StringCondition sc = new WhereCondition.StringCondition(where);
		
		return qb.where(sc).buildCount().count();
	}


	
}
