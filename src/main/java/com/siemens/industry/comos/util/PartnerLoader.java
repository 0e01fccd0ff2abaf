/*
 * Loads a partner directory from a web page into the local database. parsePartner fetches the page
 * named by a string resource and walks its collapsible table rows in order. Level-0 rows set the
 * current section name, and every other row becomes a Partner tagged with that section and the
 * partnerLanguage resource. loadPartners passes a non-null list to updateDB, which replaces the
 * stored partners for the serviceLanguage resource. parsePartnerData separately fetches one
 * partner page and wraps its article HTML in a small styled document.
 */
package com.siemens.industry.comos.util;

import android.content.Context;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Partner;
import com.siemens.industry.comos.data.PartnerDao;
import com.siemens.industry.comos.ui.MainActivity;

import de.greenrobot.dao.query.DeleteQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PartnerLoader {

	protected Context mContext;
	/**
	 * Section of the last header row seen. It is not reset between calls, so partner rows before
	 * the first header take whatever value it already holds.
	 */
	public String mCurrentSectionName;
	public Partner mCurrentPartner;
	List<Partner> mPartners = null;

	/**
	 * Returns false, leaving the database untouched, when parsing yields null.
	 */
	public Boolean loadPartners(Context c) {
		Boolean result = false;
		List<Partner> partners = parsePartner(c);
		if (partners != null) {
			updateDB(c, partners);
			result = true;
		}
		return result;
	}

	/**
	 * Returns null when the fetch throws or no row matches. Otherwise it returns a list, which is
	 * empty if every row is a header.
	 */
	public List<Partner> parsePartner(Context c) {
		mContext = c;
		mPartners = null;

		// read partner URL from string resources
		String partnerUrl = c.getString(R.string.partnerUrl);

		try {
			// get document
			Document doc = Jsoup.connect(partnerUrl).userAgent("Mozilla").timeout(30000).get();
			// search
			Elements rows = doc.select("tr.collapsibleRow");
			if (rows != null && rows.size() > 0) {
				mPartners = new ArrayList<Partner>();
				for (Element row : rows) {
					if (row.attr("ilevel").equals("0")) {
						mCurrentSectionName = getSectionName(row);
						continue;
					}
					mCurrentPartner = getPartner(row);
					mCurrentPartner.setLanguage(mContext.getString(R.string.partnerLanguage));
					mCurrentPartner.setCategory(mCurrentSectionName);
					mPartners.add(mCurrentPartner);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mPartners;
	}

	/**
	 * Expects td, then div, then its last child; jsoup's child() throws if a level is missing.
	 * Text comes from the first nested element, e.g. a strong tag, or else from the element
	 * itself.
	 */
	public String getSectionName(Element row) {
		Element td = row.child(0);
		Element div = td.child(0);
		Element p = div.child(div.children().size() - 1);
		String sectionName;
		if (p.children() != null && p.children().size() > 0) {
			Element strong = p.child(0);
			sectionName = strong.text();
		} else
			sectionName = p.text();
		return sectionName;
	}

	public Partner getPartner(Element row) {
		Element td = row.child(0);
		Element div = td.child(0);
		Element p = div.child(div.children().size() - 1);
		Element anchor = p.child(0);
		Partner partner = new Partner();
		String onClickLink = anchor.attr("onclick");
		// Pattern.quote makes each pattern literal. E.g. "addHashParam('w2g-123');" becomes "123",
		// which is appended to the partnerBaseUrl resource.
		onClickLink = onClickLink.replaceAll(Pattern.quote("addHashParam('w2gRC-"), "");
		onClickLink = onClickLink.replaceAll(Pattern.quote("addHashParam('w2g-"), "");
		onClickLink = onClickLink.replaceAll(Pattern.quote("');"), "");
		partner.setLink(mContext.getString(R.string.partnerBaseUrl) + onClickLink);
		String l = anchor.text();
		// Splits at the last parentheses, e.g. "Name One (Austria)" gives the name "Name One" and
		// the country "Austria". A text whose last "(" is not closed is all name.
		if (l.contains("(") && l.lastIndexOf(")") > l.lastIndexOf("(")) {
			int indexBegin = l.lastIndexOf("(");
			int indexEnd = l.lastIndexOf(")");
			partner.setName(l.substring(0, indexBegin).trim());
			partner.setCountry(l.substring(indexBegin + 1, indexEnd));
		} else
			partner.setName(l);
		return partner;
	}

	/**
	 * A null or empty list leaves the table unchanged, so a failed or empty parse never wipes
	 * stored partners. The delete runs before the inserts.
	 */
	public void updateDB(Context c, List<Partner> partnerList) {

		PartnerDao partnerDao = MainActivity.daoSession().getPartnerDao();

		// delete existing rows if partnerList is not empty
		if (partnerList != null && partnerList.size() > 0) {		
			String lang = c.getString(R.string.serviceLanguage);
			DeleteQuery<Partner> bd = partnerDao.queryBuilder().where(PartnerDao.Properties.Language.eq(lang)).buildDelete();
			bd.executeDeleteWithoutDetachingEntities();
			for (Partner p : partnerList) {
				partnerDao.insert(p);
			}
		}
	}
	
	/**
	 * Returns null when the fetch fails or the page has no div.c-article; only the first such div
	 * is used.
	 */
	public String parsePartnerData(Context c, String url) {
		mContext = c;
		String result = null;

		try {
			// get document
			Document doc = Jsoup.connect(url).userAgent("Mozilla").timeout(30000).get();
			// search
			Elements rows = doc.select("div.c-article");
			if (rows != null && rows.size() > 0) {
				Element row = rows.get(0);
				
				result = row.html();
				String fontSize = "16px";
				// Non-tablets get 596px widths narrowed to 260px and a 13px font instead of 16px.
				if(!Utils.isTablet(mContext)) {
					// adapt columns
					result = result.replaceAll("596px", "260px");
					fontSize = "13px";
				}
				// remove up-to-top link
				result = result.replaceAll(Pattern.quote("<a class=\"top\" title=\"To the top of the page\" href=\"#content\">To the top of the page</a>"), "");

				// add styles
		    	String head = "<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" /><head><style type=\"text/css\">" +
		    			"\tbody { font-family:Arial,Helvetica,sans-serif; word-wrap: break-word; font-size: " + fontSize + ";}</style></head><body>";
		    	String foot = "</body></html>";
				result = head + result + foot;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
