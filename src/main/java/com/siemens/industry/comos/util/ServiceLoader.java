/*
 * Scrapes the service-location page named by R.string.serviceUrl and stores one Service per table,
 * replacing stored entries of the configured language. parseServices walks each section: an h3
 * sets mCurrentSectionName, and each following table is read by readItemFromTable into
 * mCurrentService, with the country from the header and the other fields from body rows. These
 * members are shared state, so parseServices must run before the table readers, which rely on
 * mContext and mServices.
 */
package com.siemens.industry.comos.util;

import android.content.Context;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Service;
import com.siemens.industry.comos.data.ServiceDao;
import com.siemens.industry.comos.ui.MainActivity;

import de.greenrobot.dao.query.DeleteQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class ServiceLoader {

	protected Context mContext;
	List<Service> mServices = null;
	public String mCurrentSectionName;
	public Service mCurrentService;

	/**
	 * A failed download leaves an empty list, and updateDB then deletes nothing.
	 */
	public void loadServices(Context context) {
    	List<Service> services = parseServices(context);
    	updateDB(context, services);
	}
	
	
	public List<Service> parseServices(Context context) {
		
		mContext = context;
		mServices = new ArrayList<Service>();
		
		String serviceUrl = context.getString(R.string.serviceUrl);
		
		try {
			// Waits up to 60 seconds; an IOException is only printed, and the list is returned as
			// filled so far.
			Document doc = Jsoup.connect(serviceUrl).userAgent("Mozilla").timeout(60000).get();
			
			Elements content = doc.select("div#content").select("div.section").select("section");
			if (content != null && content.size() > 0) {
				for (Element contentElement : content) {
					
					Elements childElements = contentElement.children();
					for (Element childElement : childElements) {
						
						// The section name carries over to every later table until the next h3,
						// also across sections and across calls.
						if (childElement.tagName().equals("h3")) {
							// Name des Service - Abschnitts
							mCurrentSectionName = childElement.text();
						}
						
						if (childElement.tagName().equals("table")) {
							// enthält Daten zur Servicestelle
							readItemFromTable(childElement);
						}
						
					}
					
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mServices;
	}


	protected void readItemFromTable(Element tableElement) {
		
		// Tabelle enthält Service - Objekt
		Elements tableChilds = tableElement.children();
		
		mCurrentService = new Service();
		mCurrentService.setLanguage(mContext.getString(R.string.serviceLanguage));
		mCurrentService.setCategory(mCurrentSectionName);
		
		for (Element childElement : tableChilds) {
			
			if (childElement.tagName().equals("thead")) {
				// Takes the country from the first child four levels below thead, so the header
				// must nest at least that deep.
				Element countryElement = childElement.child(0).child(0).child(0).child(0);
				mCurrentService.setCountry(countryElement.text());
			}
			
			if (childElement.tagName().equals("tbody")) {
				Elements tableRows = childElement.children();
				int row = 0;
				for (Element rowElement : tableRows) {
					
					readTableRow(rowElement, row++);
					
				}
			}
		}
		
		mServices.add(mCurrentService);
	}


	protected void readTableRow(Element rowElement, int row) {
		
	    Elements cols = rowElement.children();
	    // Rows with fewer than two cells are skipped. Caption tests are independent, so one
	    // caption can fill several fields: "Telefon / Fax" sets both phone and fax to the same
	    // content.
	    if (cols.size() > 1) {
	    	
	    	// Contenttyp ermitteln
	    	Element colCaption = cols.get(0);
	    	String caption = colCaption.text().toLowerCase();
	    	
	    	// Content ermitteln
	    	Element col = cols.get(1);
	    	ArrayList<String> texts = new ArrayList<String>();
	    	getAllTexts(col, texts);
	    	String content = getContentFromTexts(texts);
	    	
	        if (caption.contains("anschrift") || caption.contains("address")) {
	        	mCurrentService.setAddress(content);
	        }
	        if (caption.contains("telefon") || caption.contains("phone")) {
	        	mCurrentService.setPhone(content);
	        }
	        if (caption.contains("fax")) {
	        	mCurrentService.setFax(content);
	        }
	        if (caption.contains("ansprechpartner") || caption.contains("contact")) {
	        	mCurrentService.setContact(content);
	        }
	        if (caption.contains("mail")) {
	        	mCurrentService.setEmail(content);
	        }
	    }
		
	}


	/**
	 * Collects leaf text nodes depth-first in document order; leaf elements such as br add
	 * nothing, so the texts around them become separate entries.
	 */
	protected void getAllTexts(Node col, ArrayList<String> texts) {
		
		if (col.childNodes() != null && col.childNodes().size() > 0) {
			for (Node subcol : col.childNodes())
			{
				getAllTexts(subcol, texts);
			}
		}
		else if (col instanceof TextNode) {
			texts.add(((TextNode)col).text());
		}
    }

	
	/**
	 * Joins with newlines, e.g. ["Street 1", "12345 City"] becomes "Street 1\n12345 City"; an
	 * empty list gives an empty string.
	 */
	protected String getContentFromTexts(ArrayList<String> texts) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < texts.size(); i++) {
			String text = texts.get(i);
			sb.append(text);
			if (i<texts.size()-1) {
				// Zeilenumbruch als Trennzeichen zwischen den Textkomponenten
				sb.append("\n");
			}
		}
		return sb.toString();
	}


	public void updateDB(final Context context, final List<Service> services) {
		ServiceDao dao = MainActivity.daoSession().getServiceDao();
		
		if (services != null && services.size() > 0) {
	 		
			// Alle bestehenden Einträge mit gleicher Sprache löschen
	 		String language = context.getString(R.string.serviceLanguage);
			// Removes the stored rows of this language in the database without detaching cached
			// entities from the session, then inserts the fresh list; a null or empty list leaves
			// the table unchanged.
			DeleteQuery<Service> bd = dao.queryBuilder().where(ServiceDao.Properties.Language.eq(language)).buildDelete();
			bd.executeDeleteWithoutDetachingEntities();
	 		
	 		for (Service service : services) {
	 			dao.insert(service);
	 		}
     	}
	}

}
