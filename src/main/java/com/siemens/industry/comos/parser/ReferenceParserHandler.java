/*
 * SAX handler that turns a search-result XML response into a list of Reference objects plus paging
 * totals held in one SearchInfo. startElement opens a new Reference at each Pages element and
 * gives a fresh text buffer only to the recognized field elements. characters appends into that
 * buffer while it is non-null. endElement copies the buffered text into the current Reference or
 * the SearchInfo, and when Pages closes it adds the finished Reference to the list. After the
 * parse the caller reads getReferences and getSearchInfo, which return the handler's own fields
 * directly.
 */
package com.siemens.industry.comos.parser;

import android.content.Context;
import android.util.Log;

import com.siemens.industry.comos.data.Reference;
import com.siemens.industry.comos.data.SearchInfo;
import com.siemens.industry.comos.util.Comos;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReferenceParserHandler extends DefaultHandler {
	
	protected Context mContext;
	
	/**
	 * Text buffer for the element being read. Null means character data is dropped, so an element
	 * outside the recognized set collects nothing.
	 */
	protected StringBuilder builder; 
	
	protected ArrayList<Reference> mItems;
	/**
	 * Reference being filled between a Pages start and its end, and null otherwise, so field
	 * elements are expected only inside Pages.
	 */
	protected Reference mReference;
	protected SearchInfo mSearchInfo;
	protected SimpleDateFormat dateFormat;

	public ReferenceParserHandler(Context context) {
		builder = new StringBuilder();
		mItems = new ArrayList<Reference>();
		mReference = null;
		mSearchInfo = new SearchInfo();
		// A fixed UK locale keeps parsing of the year-month-day pattern independent of the device
		// locale.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
		mContext=context;
	}
	
	public ArrayList<Reference> getReferences() {
		return mItems;
	}

	public SearchInfo getSearchInfo() {
		return mSearchInfo;
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one element's text in several chunks, so chunks are appended rather than
        // assigned.
        if (builder!=null)
        	builder.append(ch, start, length);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("Pages")) {
        	// Each Pages element yields exactly one Reference, which starts out marked unread.
        	mReference = new Reference();
        	mReference.setRead(false);
        }
        else if (localName.equals("NewsTitle") || 
        		 localName.equals("Subtitle") || 
        		 localName.equals("Abstract") || 
        		 localName.equals("Introduction") || 
        		 localName.equals("onlinedate") ||
        		 localName.equals("Thumbnail") ||
        		 localName.equals("ArticleCount") || 
        		 localName.equals("PageSize") || 
        		 localName.equals("PageCount") || 
        		 localName.equals("PageIndex") || 
        		 localName.equals("ArticleID") || 
        		 localName.equals("language") || 
        		 localName.equals("LinkFilename")) {
        	// A new buffer per field keeps text from an earlier field from leaking into this one.
        	builder = new StringBuilder();
        }
        else 
        	builder = null;
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
 
        // The count elements ArticleCount, PageSize, PageCount and PageIndex go to SearchInfo
        // through Integer.valueOf. Empty or non-numeric text there throws NumberFormatException
        // out of the handler and ends the parse.
        if (localName.equals("Pages")) {
        	// A Pages element with no inner fields still adds an object with only the unread flag
        	// set.
        	mItems.add(mReference);
        	mReference = null;
        }
        else if (localName.equals("NewsTitle"))
        	mReference.setTitle(builder.toString());
        else if (localName.equals("Subtitle")) 
        	mReference.setSubtitle(builder.toString());
        else if (localName.equals("Abstract")) 
        	mReference.setAbstractText(builder.toString());
        else if (localName.equals("Introduction")) 
        	mReference.setIntroduction(builder.toString());
        else if (localName.equals("onlinedate")) {
        	String theString = builder.toString();
        	if(Comos.DEBUG)
        		Log.d("Comos", "Parser onlineDate:"+theString);
        	try {
    			// Empty text leaves the online date unset. Text that does not fit the
    			// year-month-day pattern is logged and replaced by the current time, so a bad
    			// value never aborts the parse.
    			if (theString != null && theString.length() > 0) {
    				Date onlineDate = dateFormat.parse(theString);
					mReference.setOnlineDate(onlineDate);
    			}
    		} catch (Exception e) {
    			Log.e("Comos", "Fehler beim Parsen", e);	
    			mReference.setOnlineDate(new Date());
    		}	
        	
        }
        else if (localName.equals("Thumbnail")) {
        	 String thumbnail = null;
        	 try {
					// Percent escapes are decoded and '+' becomes a space, so "a%20b+c" becomes "a
					// b c". If decoding throws, the thumbnail is set to null.
					thumbnail = URLDecoder.decode(builder.toString(), "UTF-8");
			 } catch (UnsupportedEncodingException e) {}
        	 mReference.setThumbnail(thumbnail);
        }
        else if (localName.equals("LinkFilename")) {
        	mReference.setLinkFilename(builder.toString());
        }
        else if (localName.equals("ArticleID")) {
        	mReference.setItemid(builder.toString());
        }
        else if (localName.equals("language")) 
        	mReference.setLanguage(builder.toString());
        else if (localName.equals("ArticleCount")) 
        	mSearchInfo.articleCount = Integer.valueOf(builder.toString());
        else if (localName.equals("PageSize")) 
        	mSearchInfo.pageSize = Integer.valueOf(builder.toString());
        else if (localName.equals("PageCount")) 
        	mSearchInfo.pageCount = Integer.valueOf(builder.toString());
        else if (localName.equals("PageIndex")) 
        	mSearchInfo.pageIndex = Integer.valueOf(builder.toString());
        else
       		builder = null;
	}
}
