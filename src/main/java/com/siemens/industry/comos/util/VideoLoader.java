/*
 * Downloads the video feed from R.string.videoUrl with Basic authentication, parses it with
 * VideoParserHandler and synchronises the stored videos by guid. loadVideos calls parseVideos and
 * then updateDB, which deletes stored videos missing from the feed, updates those whose guid
 * matches and inserts the rest.
 */
package com.siemens.industry.comos.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Video;
import com.siemens.industry.comos.data.VideoDao;
import com.siemens.industry.comos.parser.VideoParserHandler;
import com.siemens.industry.comos.ui.MainActivity;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VideoLoader {


	public void loadVideos(Context context) {
    	List<Video> videos = parseVideos(context);
    	// A null result means the download or parse failed; skipping updateDB keeps the stored
    	// videos, whereas an empty list would delete them all.
    	if (videos != null) {
	    	updateDB(context, videos);
    	}
	}


	public List<Video> parseVideos(Context context) {
	
		ArrayList<Video> items;
		try {
			URL url = new URL(context.getString(R.string.videoUrl));
			URLConnection urlc = null;
			
			// Create the parser
			SAXParserFactory fac = SAXParserFactory.newInstance();
			SAXParser parser = fac.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			VideoParserHandler parserHandler = new VideoParserHandler(context);
			xmlreader.setContentHandler(parserHandler);
	
			// Get the URL content
			urlc = url.openConnection();
			urlc.setUseCaches(false);
			
			// Caching deaktivieren
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			
			// Authentifizierung am Server
			String username = URLHandler.serviceUsername();
			String password = URLHandler.servicePassword();
			// The header is "Basic " plus Base64 of "user:password"; NO_WRAP keeps the encoded
			// value on one line, as a header value must be.
			if (username != null) {
		        String authData = username + ":" + password;
		        String authEncoded = Base64.encodeToString(authData.getBytes(), Base64.NO_WRAP);
		        urlc.setRequestProperty("Authorization", "Basic " + authEncoded);
			}
	
			// Parse the feed
			InputSource is = new InputSource(urlc.getInputStream());
			is.setEncoding("utf-8");
			xmlreader.parse(is);
			
			// Get the data from the parser
			items = parserHandler.getItems();
		}
		catch (Exception ee) {
			if (Comos.DEBUG) Log.e("Comos", ee.getMessage(), ee);
			ee.printStackTrace();
			return null;
		}
	
		return items;
	}


	public void updateDB(final Context context, final List<Video> videos) {
		VideoDao dao = MainActivity.daoSession().getVideoDao();
		
		// Alle bestehenden Einträge laden
		List<Video> items = dao.queryBuilder().list();
		
		// Mapping erzeugen auf Basis der  Guid
		HashMap<String, Video> items_by_guid = new HashMap<String, Video>();
		// Only the key set is used, to find stored videos to delete; with duplicate guids in the
		// feed, the loop below inserts the first and then updates it with the second.
		for (Video item : videos) {
			items_by_guid.put(item.getGuid(), item);
		}
		
		// alles ausser den neu geladenen items löschen
		ArrayList<Video> delItems = new ArrayList<Video>();
		for (Video item : items) {
			String guid = item.getGuid();
			if (!items_by_guid.containsKey(guid)) {
				// Item muss gelöscht werden - nachher
				delItems.add(item);
			}
		}
		
		// nicht mehr vorhandene items löschen
		for (Video item : delItems) {
			// Löschen der Videos
			dao.delete(item);
		}
		
		// bestehende items aktualisieren, neu hinzufuegen
     	for (Video item : videos) {
     		// Looked up again after the deletions, so only rows that survived or were inserted
     		// earlier in this loop match.
     		items = dao.queryBuilder().where(VideoDao.Properties.Guid.eq(item.getGuid())).list();
     		
     		if (items.size() > 0) {
         		// Werte des bestehenden video-Eintrags updaten
         		Video oldVideo = items.get(0);
         		oldVideo.setDescription(item.getDescription());
         		oldVideo.setImageUrl(item.getImageUrl());
         		oldVideo.setLanguage(item.getLanguage());
         		oldVideo.setLinkUrl(item.getLinkUrl());
         		oldVideo.setPosition(item.getPosition());
         		oldVideo.setPubDate(item.getPubDate());
         		oldVideo.setTitle(item.getTitle());
         		dao.update(oldVideo);
     		}
     		else {
		     	// neues video anlegen
		     	dao.insert(item);
     		}
     	}
	}

}
