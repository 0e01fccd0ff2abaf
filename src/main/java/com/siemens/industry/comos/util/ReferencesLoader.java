package com.siemens.industry.comos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.siemens.industry.comos.data.Reference;
import com.siemens.industry.comos.data.ReferenceDao;
import com.siemens.industry.comos.data.SearchInfo;
import com.siemens.industry.comos.parser.ReferenceParserHandler;
import com.siemens.industry.comos.ui.MainActivity;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Die Klasse ReferencesLoader stellt Methoden zum Abholen und Updaten der Referenzen zur Verfügung
 *
 */
public class ReferencesLoader {
	
	/** Der unter den Einstellungen ausgewählte Zeitraum */
	protected long mTimeToLive = 360;
	protected SearchInfo mSearchInfo = null;
	public static final String PREF_AGE_NEWS = "pref_age_news";
	
	
	
	/**
	 * Lädt über die getReferences()-Methode Referenzen herunter und fügt sie in die lokale Datenbank ein. Anschließend wird die Anzahl der ungelesenen Referenzen zurückgegeben.
	 * @param context Der Kontext kann aus einer Activity erhalten werden, indem in der Activity die Methode getApplicationContext() aufgerufen wird
	 * @param referencesUrl Die URL, unter der die Referenzen heruntergeladen werden können
	 * @return Anzahl der ungelesenen Referenzen
	 */
	public long feedReferences(Context context, String referencesUrl) {
		// Downloads the feed, inserts only references whose Itemid is not yet stored, and returns
		// the unread count from the local database.
		if (Comos.DEBUG) Log.d("Comos", "ReferencesLoader.feedReferences(" + referencesUrl + ")");
		
		ReferenceDao dao = MainActivity.daoSession().getReferenceDao();
		// Overwritten from the preferences on every call, so the field default of 360 only applies
		// before the first call.
		mTimeToLive = getTTL(context);
		
		// Aktueller Zeitpunkt und maximales Alter der Referenzen in Millisekunden
		long ts = new Date().getTime();
		// Converts days to milliseconds in long arithmetic, e.g. 360 days = 31,104,000,000 ms. In
		// int arithmetic this would overflow beyond about 24 days.
		long maxAge = mTimeToLive * 1000L * 3600L * 24L;
		int itemsInserted = 0;
		
		// Without a network connection nothing is downloaded, but the unread count is still read
		// and returned.
		if (networkAvailable(context)) {
			ArrayList<Reference> references = getReferences(context,referencesUrl);
			
			// getReferences returns null on any failure, so null and an empty feed both leave the
			// database unchanged.
			if (references != null && references.size() > 0) {
				for (Reference reference : references) {
					// Duplicates are detected by Itemid. Existing rows are never updated, and a
					// repeated Itemid later in the same feed is skipped because the first one was
					// already inserted.
					List<Reference> existingReferences = dao.queryBuilder().where(ReferenceDao.Properties.Itemid.eq(reference.getItemid())).list();
					if (existingReferences.size() == 0) {
						dao.insert(reference);
						itemsInserted++;
					}
					else {
						if (Comos.DEBUG) Log.d("Comos", "Referenz " + reference.getTitle() + " schon vorhanden.");
					}
				}
			}
		}

		// Counted after the inserts, so newly added references are included.
		long unread_count = ReferenceHelper.getUnreadReferencesCount(context);
	 
		return unread_count;
	}

	
	/**
	 * Lädt die Referenzen aus dem Web und erstellt daraus Objekte vom Typ Reference.
	 * @param context Der Kontext kann aus einer Activity erhalten werden, indem in der Activity die Methode getApplicationContext() aufgerufen wird
	 * @param referencesUrl Die URL, unter der die Referenzen heruntergeladen werden können
	 * @return ArrayList mit Elementen vom Typ Reference
	 */
	public ArrayList<Reference> getReferences(Context context, String referencesUrl) {
		// Returns null on any error (URL, network, parser), otherwise the parsed list, which may
		// be empty.
		if (Comos.DEBUG) Log.d("Comos", "ReferencesLoader.getReferences(" + referencesUrl + ")");
		
		ArrayList<Reference> references;
		try {
			// Referenzen abholen
			URL url = new URL(referencesUrl);
			URLConnection urlc = null;
			
			// Create the parser
			SAXParserFactory fac = SAXParserFactory.newInstance();
			SAXParser parser = fac.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			ReferenceParserHandler referenceParserHandler = new ReferenceParserHandler(context);
			xmlreader.setContentHandler(referenceParserHandler);

			// Get the URL content
			urlc = url.openConnection();
			// Local caching is disabled and both no-cache headers are sent, so each call fetches
			// the current feed.
			urlc.setUseCaches(false);
			
		    // Caching deaktivieren
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			
			// Parse the feed
			InputSource is = new InputSource(urlc.getInputStream());
			// UTF-8 is forced for the byte stream instead of relying on what the XML declares.
			is.setEncoding("utf-8");
			xmlreader.parse(is);
			
			// Get the data from the parser
			references = referenceParserHandler.getReferences();
			// Only set after a successful parse. On failure the value from the previous call is
			// kept.
			mSearchInfo = referenceParserHandler.getSearchInfo();
		}
		catch (Exception ee) {
			// Errors are only logged in debug builds; callers see just the null.
			if (Comos.DEBUG) Log.e("Comos", ee.getMessage(), ee);
			references = null;
		}
		
		return references;
	}
	
	/**
	 * Überprüft, ob eine Netzwerkverbindung vorhanden ist
	 * @param context Der Kontext kann aus einer Activity erhalten werden, indem in der Activity die Methode getApplicationContext() aufgerufen wird
	 * @return True, wenn eine Netzwerkverbindung vorhanden ist
	 */
	public static boolean networkAvailable(Context context) {
	    ConnectivityManager conMgr =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Checks for an active network that is both available and connected. With no default
	    // network, getActiveNetworkInfo returns null.
	    if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Ruft über die Einstellungen den eingestellten Zeitraum für das Löschen älterer Referenzen ab
	 * @param context Der Kontext kann aus einer Activity erhalten werden, indem in der Activity die Methode getApplicationContext() aufgerufen wird
	 * @return Anzahl der Tage bis zum Löschen alter Referenzen
	 */
	public static long getTTL(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored as a string and parsed as days. The default is "360"; a non-numeric value throws
		// NumberFormatException.
		String age = prefs.getString(PREF_AGE_NEWS, "360");
		return Long.valueOf(age);
	}
	
	/**
	 * Null until getReferences has parsed a feed successfully.
	 */
	public SearchInfo getSearchInfo() {
		return this.mSearchInfo;
	}
	
	/**
	 * Gibt die Anzahl aller Referenzen in der lokalen Datenbank zurück
	 * @param context Der Kontext kann aus einer Activity erhalten werden, indem in der Activity die Methode getApplicationContext() aufgerufen wird
	 * @return Anzahl der Referenzen in der lokalen Datenbank
	 */
	public static long referencesCount(Context context) {
		ReferenceDao dao = MainActivity.daoSession().getReferenceDao();
		long count = dao.queryBuilder().buildCount().count();
		
		return count;
	}
	
	/**
	 * Löscht alle Referenzen aus der lokalen Datenbank
	 */
	public static void deleteAllReferences() {
		ReferenceDao dao = MainActivity.daoSession().getReferenceDao();
		dao.deleteAll();
	}
}
