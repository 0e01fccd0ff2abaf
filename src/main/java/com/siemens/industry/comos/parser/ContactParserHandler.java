/*
 * Builds Contact objects from SAX events, one per "Contact" element, and getContacts returns them.
 * startElement decides whether the following text is kept by replacing or clearing the shared
 * builder. characters appends to that builder, and endElement copies the finished text into the
 * matching setter on the open contact. Field elements are expected inside a Contact element,
 * because endElement uses mContact without checking it for null.
 */
package com.siemens.industry.comos.parser;

import android.content.Context;
import android.util.Log;

import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.SearchInfo;
import com.siemens.industry.comos.util.Comos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContactParserHandler extends DefaultHandler {

	/**
	 * Buffer for the field being read; it is null while the parser is inside elements whose text
	 * is not stored.
	 */
	protected StringBuilder builder;

	protected ArrayList<Contact> mItems;
	protected Contact mContact;
	protected Context mContext;
	protected SimpleDateFormat dateFormat;
	protected SearchInfo mSearchInfo;

	public ContactParserHandler(Context context) {
		builder = new StringBuilder();
		mItems = new ArrayList<Contact>();
		mContact = null;
		mSearchInfo = new SearchInfo();
		// The pattern is date-only, and parse stops after the day, so any time part that follows
		// in the text is ignored.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
		mContext = context;
	}

	public ArrayList<Contact> getContacts() {
		return mItems;
	}

	public SearchInfo getSearchInfo() {
		return mSearchInfo;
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

		// A new Contact replaces the previous reference; the old contact is already in mItems if
		// its end tag was seen.
		if (localName.equals("Contact")) {
			mContact = new Contact();
		} else if (localName.equals("guid") || localName.equals("firstName")
				|| localName.equals("lastName") || localName.equals("email")

				|| localName.equals("contactId") || localName.equals("title")
				|| localName.equals("position")
				|| localName.equals("department") || localName.equals("company")
				|| localName.equals("phone")

				|| localName.equals("mobilePhone")
				|| localName.equals("street") || localName.equals("city")
				|| localName.equals("zip") || localName.equals("countryCode")
				|| localName.equals("pubDate")) {

			builder = new StringBuilder();

		} else {
			// Any unrecognized start tag stops text collection until the next field element
			// begins, so the text of wrapper elements is not gathered.
			builder = null;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Adding each contact at its end tag keeps contacts in document order and includes a
		// contact even when some of its fields are absent.
		if (localName.equals("Contact")) {
			mItems.add(mContact);
			mContact = null;
		} else if (localName.equals("firstName")) {
			mContact.setFirstname(builder.toString());
		} else if (localName.equals("lastName")) {
			mContact.setLastname(builder.toString());
		} else if (localName.equals("email")) {
			mContact.setEmail(builder.toString());
		} else if (localName.equals("title")) {
			mContact.setTitle(builder.toString());
		} else if (localName.equals("position")) {
			mContact.setPosition(builder.toString());
		} else if (localName.equals("department")) {
			mContact.setDepartment(builder.toString());
		} else if (localName.equals("company")) {
			mContact.setCompany(builder.toString());
		} else if (localName.equals("mobilePhone")) {
			mContact.setMobilephone(builder.toString());
		} else if (localName.equals("phone")) {
			mContact.setPhone(builder.toString());
		} else if (localName.equals("street")) {
			mContact.setStreet(builder.toString());
		} else if (localName.equals("city")) {
			mContact.setCity(builder.toString());
		} else if (localName.equals("zip")) {
			mContact.setZip(builder.toString());
		} else if (localName.equals("guid")) {
			// The guid element supplies the id that is stored on the contact.
			mContact.setContactid(builder.toString());
		} else if (localName.equals("countryCode")) {
			mContact.setCountrycode(builder.toString());
		} else if (localName.equals("pubDate")) {
			String theString = builder.toString();

			if (Comos.DEBUG) {
				Log.d("Comos", "Parser onlineDate:" + theString);
			}

			try {
				// Empty pubDate text leaves the date unset; text that fails to parse is logged and
				// replaced by the current time.
				if (theString != null && theString.length() > 0) {
					Date pubDate = dateFormat.parse(theString);
					mContact.setDate(pubDate);
				}
			} catch (Exception e) {
				Log.e("Comos", "Fehler beim Parsen", e);
				mContact.setDate(new Date());
			}

		} else {
			// Closing any other element also clears the buffer, so text after it is dropped until
			// a field element starts again.
			builder = null;
		}
	}
}
