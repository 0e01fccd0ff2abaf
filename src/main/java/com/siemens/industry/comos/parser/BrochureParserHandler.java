/*
 * Collects Brochure objects from SAX events, one per "entry" element, and getItems returns them.
 * startElement opens a fresh text buffer for each recognized field, characters appends text into
 * it, and endElement copies that text into the current brochure. All three callbacks share the
 * builder and mItem fields, so they depend on the parser calling them in document order. When an
 * entry closes, its URLs are normalized and the entry is appended to the list.
 */
package com.siemens.industry.comos.parser;

import android.content.Context;
import android.util.Log;

import com.siemens.industry.comos.data.Brochure;
import com.siemens.industry.comos.util.Comos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BrochureParserHandler extends DefaultHandler {

	/**
	 * Holds the text of the field element that is currently open; null means character data is
	 * dropped because the enclosing element is not stored.
	 */
	protected StringBuilder builder;

	/**
	 * Only the constructor creates this list, so a reused handler keeps adding to the same list.
	 */
	protected ArrayList<Brochure> mItems;
	protected Brochure mItem;
	protected Context mContext;
	protected SimpleDateFormat dateFormat;

	public BrochureParserHandler(Context context) {
		builder = new StringBuilder();
		mItems = new ArrayList<Brochure>();
		mItem = null;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss",
				Locale.UK);
		mContext = context;
	}

	public ArrayList<Brochure> getItems() {
		return mItems;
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

		if (localName.equals("entry")) {
			mItem = new Brochure();
		} else if (localName.equals("title") || localName.equals("link")
				|| localName.equals("description")
				|| localName.equals("pubDate") || localName.equals("image")
				|| localName.equals("language") || localName.equals("guid")
				|| localName.equals("position")) {

			// Each recognized field start replaces the buffer, so text from an earlier field never
			// leaks into the next one.
			builder = new StringBuilder();

		} else {
			builder = null;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equals("entry")) {

			if (mItem.getLinkUrl() != null) {
				mItem.setLinkUrl(mItem.getLinkUrl());
				if (!mItem.getLinkUrl().startsWith("http")) {
					mItem.setLinkUrl("http://" + mItem.getLinkUrl());
				}
			}

			if (mItem.getImageUrl() != null) {
				mItem.setImageUrl(mItem.getImageUrl());
				if (!mItem.getImageUrl().startsWith("http")) {
					mItem.setImageUrl("http://" + mItem.getImageUrl());
				}
			}

			mItems.add(mItem);
			mItem = null;

		} else if (mItem == null) {
			// The feed's own elements before or between entries belong to no brochure.
			builder = null;
		} else if (localName.equals("language")) {
			mItem.setLanguage(builder.toString());
		} else if (localName.equals("title")) {
			mItem.setTitle(builder.toString());
		} else if (localName.equals("link")) {
			mItem.setLinkUrl(builder.toString());
		} else if (localName.equals("description")) {
			mItem.setDescription(builder.toString());
		} else if (localName.equals("guid")) {
			mItem.setGuid(builder.toString());
		} else if (localName.equals("image")) {
			mItem.setImageUrl(builder.toString());
		} else if (localName.equals("position")) {
			// Integer.valueOf throws NumberFormatException for blank or non-numeric text, and
			// nothing here catches it.
			mItem.setPosition(Integer.valueOf(builder.toString()));
		} else if (localName.equals("pubDate")) {

			if (mItem != null) {

				String theString = builder.toString();

				if (Comos.DEBUG) {
					Log.d("Comos", "Parser onlineDate:" + theString);
				}

				try {
					// Empty text leaves the date unset, while text that fails to parse falls back
					// to the current time below.
					if (theString != null && theString.length() > 0) {
						// kk reads hours 1 to 24, and parse reads only from the start, so trailing
						// text after the seconds is ignored.
						Date pubDate = dateFormat.parse(theString);
						mItem.setPubDate(pubDate);
					}
				} catch (Exception e) {
					Log.e("Comos", "Fehler beim Parsen", e);
					mItem.setPubDate(new Date());
				}
			}

		} else {
			builder = null;
		}
	}

}
