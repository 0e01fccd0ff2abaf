package com.siemens.industry.comos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Event;
import com.siemens.industry.comos.data.EventDao;
import com.siemens.industry.comos.data.SearchInfo;
import com.siemens.industry.comos.parser.EventParserHandler;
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
 * This class holds methods for loading events
 */
public class EventLoader {
	
	/**
	 * Preference key for setting the time to live of event
	 */
	public static final String PREF_AGE_EVENT = "pref_age_event";

    /**
	 * Time to live in days.
	 */
	protected long mTimeToLive = 14;

	/**
     * The keywords used for last search
     */
    protected SearchInfo mSearchInfo = null;

    /**
     * Load events from service interface.
     * 
     * @param context is the context from calling activity.
     * @param eventUrl is the service url to access event data. 
     * 
     * @return Returns number of unread events.
     */
	public long feedEvent(Context context, String eventUrl) {
		// The order matters. Fetched events are merged first, then same-language rows the feed no
		// longer lists are dropped, and finally expired rows are removed. The expiry cleanup and
		// the unread count also run when offline.
		if (Comos.DEBUG) Log.d("Comos", "EventLoader.feedEvent(" + eventUrl + ")");
        
		EventDao eventDao = MainActivity.daoSession().getEventDao();

		// Get current datetime.
		Date today = new Date();
		long now = today.getTime();

		if (EventLoader.networkAvailable(context)) {
	    
			ArrayList<Event> events = getEvent(context, eventUrl);
			// A failed or empty fetch leaves stored events untouched apart from the expiry cleanup
			// below, so an outage does not wipe the cache.
			if (events != null && events.size() > 0) {
				
				ArrayList<String> ids = new ArrayList<String>();
				for (Event ev : events) {

					// add id to used ids to delete old ids from database.
					ids.add(ev.getItemid());

					long end = ev.getEndDate().getTime();

					// An event ending exactly now still counts as current.
					if (end >= now) {
						// If event has not yet expired then add to database if not currently in 
						// database or update if it is in the database.
						QueryBuilder<Event> qb = eventDao.queryBuilder();
						// An event is identified by item id together with language, so the same id
						// in another language is a separate row.
						List<Event> evlist = qb.where(EventDao.Properties.Itemid.eq(ev.getItemid()), EventDao.Properties.Language.eq(ev.getLanguage())).list();
						
						if (evlist.size() == 0) {
							eventDao.insert(ev);
						} else {
							// Updating the stored row instead of inserting keeps its database id
							// and read flag.
							updateEvent(evlist.get(0), ev);
						}
					}
				}

				// Delete the events of this language that have not been returned from service in this cycle.
				String language = context.getString(R.string.language);

				QueryBuilder<Event> qb = eventDao.queryBuilder();
				// Only rows of the app's own language are pruned here. Events cached for other
				// languages are left alone.
				DeleteQuery<Event> bd = qb.where(EventDao.Properties.Language.eq(language), EventDao.Properties.Itemid.notIn(ids)).buildDelete();
		        bd.executeDeleteWithoutDetachingEntities();
				
			}
		}
 
		// Delete from database if event end date is over
		QueryBuilder<Event> qb = eventDao.queryBuilder();
		// Runs on every call, online or not.
		DeleteQuery<Event> bd = qb.where(EventDao.Properties.EndDate.lt(now)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();

        return getUnreadEventCount(context);
	}

	/**
	 * Update the given event with newer data.
	 * 
	 * @param old is the days old datastructure to be updated.
	 * @param newev is the new datastructure that contains that newer data.
	 */
	public void updateEvent(Event old, Event newev) {
		// Item id, language and read flag are not copied, so the stored row keeps its identity and
		// read state.
		old.setImageUrl(newev.getImageUrl());
		old.setStartDate(newev.getStartDate());
		old.setEndDate(newev.getEndDate());
		old.setDescription(newev.getDescription());
		old.setTitle(newev.getTitle());
		old.setLocation(newev.getLocation());
		old.setEmail(newev.getEmail());
		old.setLinkUrl(newev.getLinkUrl());
		old.setPubDate(newev.getPubDate());

		EventDao eventDao = MainActivity.daoSession().getEventDao();
		eventDao.update(old);
	}
    	
    /**
     * Loads the event with the given query string.
     * 
     * @param packagecontext
     * @param eventUrl is the query string by which the service
     * is invoked
     * @return Returns a list of Events matching the given endpoint.
     */
    public ArrayList<Event> getEvent(Context packagecontext, String eventUrl) {
		if (Comos.DEBUG) Log.d("Comos", "EventLoader.getEvent(" + eventUrl + ")");

		ArrayList<Event> list = null;
		
		try {
			URL srcUrl = new URL(eventUrl);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;

			sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			EventParserHandler parserHandler = new EventParserHandler(packagecontext);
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

			is.setEncoding("utf-8");
			
			xr.parse(is);

			// Get the list of events from the handler.
			HashMap<String, ArrayList<Event>> eventLists = parserHandler.getEventLists();
			
			String language = packagecontext.getString(R.string.language);
			
			// The handler groups events by language. Only the list for the app's language is
			// returned, and it is null when the feed has none for it.
			list = eventLists.get(language);
		} catch (Exception ee) {
			if (Comos.DEBUG) Log.e("Comos", ee.getMessage(), ee);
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
		// True only when an active network exists and reports itself both available and connected.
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

		String shItem = shared.getString(PREF_AGE_EVENT, "60"); // "60" is default.
		
		// The preference is stored as a string, so a non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		return Long.valueOf(shItem);
    	
	}
	
	
	
	public SearchInfo getSearchInfo() {
		return mSearchInfo;
	}
	
	
	/**
	 * Method to return the number of unread events.
	 * 
	 * @param context the context to resolve the database.
	 * 
	 * @return the number of unread events.
	 */
	public static long getUnreadEventCount(Context context) {
		String language = context.getString(R.string.language);
		// Counts only rows with read = 0 in the app's language.
		String where = EventDao.Properties.Read.columnName + " = 0" + " AND " + EventDao.Properties.Language.columnName + " = '" + language + "'";
		
		EventDao eventDao = MainActivity.daoSession().getEventDao();
		QueryBuilder<Event> qb = eventDao.queryBuilder();

		WhereCondition.StringCondition sc = new WhereCondition.StringCondition(where);
		
		return qb.where(sc).buildCount().count();
	}

	/**
	 * Mark all stored events as read.
	 * 
	 * @param context the context to resolve the content.
	 */
	public static void markAllEventAsRead(Context context) {
		// Every row is updated, whatever its language. The entities are updated through the DAO, so
		// the ones the session already holds show the flag as well.
		EventDao eventDao = MainActivity.daoSession().getEventDao();
		List<Event> events = eventDao.loadAll();
		for (Event ev : events) {
			ev.setRead(true);
		}
		eventDao.updateInTx(events);
	}
	
}
