/*
 * SAX handler that builds a list of Video objects from a feed made of entry elements. startElement
 * creates a Video at each entry and gives a fresh text buffer to recognized fields, and characters
 * appends text while that buffer exists. endElement stores the text on the current Video. When an
 * entry closes, it normalizes the entry's URLs and appends the Video to the list returned by
 * getItems.
 */
package com.siemens.industry.comos.parser;

import android.content.Context;
import android.util.Log;

import com.siemens.industry.comos.data.Video;
import com.siemens.industry.comos.util.Comos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VideoParserHandler extends DefaultHandler {
	
	protected Context mContext;
	
	/**
	 * Null while outside the recognized field elements, so their text is dropped.
	 */
	protected StringBuilder builder;
	
	protected ArrayList<Video> mItems;
	/**
	 * Video being filled between an entry start and its end, and null elsewhere.
	 */
	protected Video mItem;
	protected SimpleDateFormat dateFormat;

	public VideoParserHandler(Context context) {
		builder = new StringBuilder();
		mItems = new ArrayList<Video>();
		mItem = null;
		// The quoted T is a literal separator between date and time, and kk is the 1–24 hour
		// field. The UK locale keeps parsing the same on every device.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss", Locale.UK);
		mContext = context;
	}
	
	public ArrayList<Video> getItems() {
		return mItems;
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (builder != null)
			builder.append(ch, start, length);
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("entry")) {
			mItem = new Video();
		} else if (localName.equals("title") || 
				   localName.equals("link") || 
				   localName.equals("description") || 
				   localName.equals("pubDate") || 
				   localName.equals("image") || 
				   localName.equals("language") || 
				   localName.equals("position") || 
				   localName.equals("guid")) 
		{
			builder = new StringBuilder();
		} else
			builder = null;
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Text fields are stored below only while an entry is open. The position field must be a
		// plain integer, because blank or non-numeric text makes Integer.valueOf throw
		// NumberFormatException and ends the parse.
		if (localName.equals("entry")) {
			
			if (mItem.getLinkUrl()!=null) {
				mItem.setLinkUrl(mItem.getLinkUrl());
				if (!mItem.getLinkUrl().startsWith("http"))
					mItem.setLinkUrl("http://" + mItem.getLinkUrl());				
			}
			
			if (mItem.getImageUrl()!=null) {
				mItem.setImageUrl(mItem.getImageUrl());
				if (!mItem.getImageUrl().startsWith("http"))
					mItem.setImageUrl("http://" + mItem.getImageUrl());				
			}
			
			// Every closed entry is added, including entries that lacked some fields.
			mItems.add(mItem);
			mItem = null;
			
		} else if (mItem == null)
			// The feed's own elements before or between entries belong to no video.
			builder = null;
		else if (localName.equals("language"))
			mItem.setLanguage(builder.toString());		
		else if (localName.equals("title")) 
			mItem.setTitle(builder.toString());
		else if (localName.equals("link")) 
			mItem.setLinkUrl(builder.toString());
		else if (localName.equals("description")) 
			mItem.setDescription(builder.toString());
		else if (localName.equals("image")) 
			mItem.setImageUrl(builder.toString());
		else if (localName.equals("guid")) 
			mItem.setGuid(builder.toString());
		else if (localName.equals("position")) 
			mItem.setPosition(Integer.valueOf(builder.toString()));
		else if (localName.equals("pubDate")) {
			if(mItem != null) {
				String theString = builder.toString();
				if(Comos.DEBUG)
					Log.d("Comos", "Parser onlineDate:" + theString);
				try {
					// Empty text leaves the publication date unset. Unparseable text is logged and
					// replaced by the current time.
					if (theString != null && theString.length() > 0) {
						Date pubDate = dateFormat.parse(theString);
						mItem.setPubDate(pubDate);
					}
				} catch (Exception e) {
					Log.e("Comos", "Fehler beim Parsen", e);
					mItem.setPubDate(new Date());
				}
			}
		} else
			builder = null;
	}
}
