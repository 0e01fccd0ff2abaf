/*
 * Groups Event objects from an RSS-like feed by language. Each "channel" element yields one list,
 * stored in a map under the language text read inside it. startElement creates the list, or
 * creates a new unread event stamped with the current language. characters fills the shared
 * builder, and endElement routes the text to the open event or, for language, to mLanguage. The
 * language is copied onto an event when its item starts, so the language element must come before
 * the items of its channel for them to carry it.
 */
package com.siemens.industry.comos.parser;

import android.content.Context;
import android.util.Log;

import com.siemens.industry.comos.data.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventParserHandler extends DefaultHandler {

	protected StringBuilder builder;

	/**
	 * The key is the channel language, which is null when no language element has been read yet; a
	 * second channel with the same language replaces the first channel's list.
	 */
	protected HashMap<String, ArrayList<Event>> mEventLists;
	protected ArrayList<Event> mChannelItems;
	protected Event mEvent;
	protected Context mContext;
	/**
	 * Holds the last language element seen at channel or item level; it carries over into later
	 * channels until another language element is read.
	 */
	protected String mLanguage;
	protected SimpleDateFormat dateFormat;

	public EventParserHandler(Context context) {

		builder = new StringBuilder();
		mEventLists = new HashMap<String, ArrayList<Event>>();
		mEvent = null;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss", Locale.GERMAN);
		mContext = context;

	}

	public HashMap<String, ArrayList<Event>> getEventLists() {
		return mEventLists;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (builder != null) {
			builder.append(ch, start, length);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals("channel")) {
			mChannelItems = new ArrayList<Event>();
		} else if (localName.equals("item")) {
			mEvent = new Event();
			mEvent.setLanguage(mLanguage);
			mEvent.setRead(false);
		} else if (localName.equals("title") || localName.equals("link")
				|| localName.equals("description") || localName.equals("guid")
				|| localName.equals("pubDate") || localName.equals("startDate")
				|| localName.equals("endDate") || localName.equals("image")
				|| localName.equals("language") || localName.equals("location")
				|| localName.equals("email") || localName.equals("image")) {

			builder = new StringBuilder();

		} else {
			builder = null;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equals("channel")) {
			// The key is the last language read, so a language element inside an item also changes
			// the key for the whole channel.
			mEventLists.put(mLanguage, mChannelItems);
		}
		else if (localName.equals("item")) {

			mChannelItems.add(mEvent);
			mEvent = null;

		}

		else if (localName.equals("language")) {
			// This branch is checked before the null-event test, so a channel-level language is
			// stored even though no event is open.
			mLanguage = builder.toString();
		} else if (mEvent == null) {
			// The channel's own title, link, description and image belong to no item.
			builder = null;
		} else if (localName.equals("title")) {
			if (mEvent != null) {
				mEvent.setTitle(builder.toString());
			}
		}

		else if (localName.equals("link")) {
			mEvent.setLinkUrl(builder.toString());
			mEvent.setLinkUrl(mEvent.getLinkUrl());
			if (!mEvent.getLinkUrl().startsWith("http")) {
				mEvent.setLinkUrl("http://" + mEvent.getLinkUrl());
			}
		}

		else if (localName.equals("guid")) {
			mEvent.setItemid(builder.toString());
		}

		else if (localName.equals("description")) {
			mEvent.setDescription(builder.toString());
		} else if (localName.equals("pubDate")) {
			if (mEvent != null) {
				mEvent.setPubDate(parseDate(builder.toString()));
			}
		} else if (localName.equals("startDate")) {
			// parseDate gives null, not the current time, when the text is missing or malformed.
			mEvent.setStartDate(parseDate(builder.toString()));
		} else if (localName.equals("endDate")) {
			mEvent.setEndDate(parseDate(builder.toString()));
		} else if (localName.equals("location")) {
			if (mEvent != null) {
				mEvent.setLocation(builder.toString());
			}

		} else if (localName.equals("image")) {
			mEvent.setImageUrl(builder.toString());
			mEvent.setImageUrl(mEvent.getImageUrl());
			if (!mEvent.getImageUrl().startsWith("http")) {
				mEvent.setImageUrl("http://" + mEvent.getImageUrl());
			}

		} else if (localName.equals("email")) {
			if (mEvent != null) {
				mEvent.setEmail(builder.toString());
			}

		} else {
			builder = null;
		}
	}

	/**
	 * Returns null for null or empty text, and for text that fails to parse after the failure is
	 * logged; with kk, the hour runs 1 to 24.
	 */
	protected Date parseDate(String dateString) {

		Date date = null;

		if (dateString != null) {

			try {
				if (dateString.length() > 0) {
					date = dateFormat.parse(dateString);
				}
			} catch (Exception e) {
				Log.e("Comos", "Fehler beim Parsen", e);
			}
		}

		return date;
	}
}
