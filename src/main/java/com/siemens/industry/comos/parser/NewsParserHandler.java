/*
 * Groups News items by language and returns them through getNewsLists. Each "channel" element
 * produces a list stored under the language text read within it. startElement creates the list, or
 * creates a new unread item tagged with the current language. characters feeds the shared builder,
 * and endElement assigns the text to the open item. Link and image URLs are normalized when an
 * item closes, after all of its fields have been read.
 */
package com.siemens.industry.comos.parser;

import android.content.Context;
import android.util.Log;

import com.siemens.industry.comos.data.News;
import com.siemens.industry.comos.util.Comos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsParserHandler extends DefaultHandler {

	protected StringBuilder builder;

	protected HashMap<String, ArrayList<News>> mNewsLists;
	/**
	 * Holds the items of the channel being parsed; the same list object is put into the map when
	 * the channel ends.
	 */
	protected ArrayList<News> mChannelItems;
	protected News mNews;
	protected Context mContext;
	/**
	 * Read from language elements and copied into each item when the item starts, so only items
	 * that follow the language element receive it.
	 */
	protected String mLanguage;
	protected SimpleDateFormat dateFormat;

	public NewsParserHandler(Context context) {
		builder = new StringBuilder();
		mNewsLists = new HashMap<String, ArrayList<News>>();
		mNews = null;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss",
				Locale.UK);
		mContext = context;
	}

	public HashMap<String, ArrayList<News>> getNewsLists() {
		return mNewsLists;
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
			mChannelItems = new ArrayList<News>();
		} else if (localName.equals("item")) {
			mNews = new News();
			mNews.setLanguage(mLanguage);
			mNews.setRead(false);
		} else if (localName.equals("title") || localName.equals("link")
				|| localName.equals("description") || localName.equals("pubDate")
				|| localName.equals("image") || localName.equals("ttl")
				|| localName.equals("language")) {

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
			// HashMap.put replaces an earlier list when two channels share a language. A channel
			// without its own language element is stored under whichever language was read last,
			// or under null if none was.
			mNewsLists.put(mLanguage, mChannelItems);
		} else if (localName.equals("item")) {

			if (mNews.getLinkUrl() != null) {
				mNews.setLinkUrl(mNews.getLinkUrl());
				if (!mNews.getLinkUrl().startsWith("http")) {
					mNews.setLinkUrl("http://" + mNews.getLinkUrl());
				}
			}

			if (mNews.getImageUrl() != null) {
				mNews.setImageUrl(mNews.getImageUrl());
				if (!mNews.getImageUrl().startsWith("http")) {
					mNews.setImageUrl("http://" + mNews.getImageUrl());
				}
			}

			mChannelItems.add(mNews);
			mNews = null;

		} else if (localName.equals("language")) {
			// This branch comes before the null-item check, so the channel's language is kept even
			// though no item is open.
			mLanguage = builder.toString();
		} else if (mNews == null) {
			// The channel's own title, link, description and image belong to no item.
			builder = null;
		} else if (localName.equals("title")) {
			if (mNews != null) {
				mNews.setTitle(builder.toString());
			}
		} else if (localName.equals("link")) {
			mNews.setLinkUrl(builder.toString());
		} else if (localName.equals("description")) {
			mNews.setDescription(builder.toString());
		} else if (localName.equals("image")) {
			mNews.setImageUrl(builder.toString());
		} else if (localName.equals("ttl")) {
			if (mNews != null) {
				// Integer.valueOf throws NumberFormatException for non-numeric ttl text, and
				// nothing here catches it.
				mNews.setTtl(Integer.valueOf(builder.toString()));
			}
		} else if (localName.equals("pubDate")) {

			if (mNews != null) {

				String theString = builder.toString();

				if (Comos.DEBUG) {
					Log.d("Comos", "Parser onlineDate:" + theString);
				}

				try {
					// Empty text leaves the date unset; unparseable text is logged and the current
					// time is used instead.
					if (theString != null && theString.length() > 0) {
						Date pubDate = dateFormat.parse(theString);
						mNews.setPubDate(pubDate);
					}
				} catch (Exception e) {
					Log.e("Comos", "Fehler beim Parsen", e);
					mNews.setPubDate(new Date());
				}
			}

		} else {
			builder = null;
		}
	}

}
