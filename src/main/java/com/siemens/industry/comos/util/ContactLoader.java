package com.siemens.industry.comos.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.ContactDao;
import com.siemens.industry.comos.parser.ContactParserHandler;
import com.siemens.industry.comos.ui.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class holds methods for loading and changing contacts on the server
 */
public class ContactLoader  {
    
	/**
	 * Load contacts from server
	 * 
	 * @param packagecontext
	 *            The calling context
	 * @param contactUrl
	 *            Url contact access point
	 * @return The loaded contacts or null on failure
	 */
    public ArrayList<Contact> getContacts(Context packagecontext, String contactUrl) {
		// Any exception, from URL parsing through the parse itself, is caught below and leaves the
		// result null, so callers must treat null as failure.
		if (Comos.DEBUG) Log.d("Comos", "ContactLoader.getContacts(" + contactUrl + ")");

		ArrayList<Contact> contacts = null;
		try {
			URL srcUrl = new URL(contactUrl);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;

			sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			ContactParserHandler parserHandler = new ContactParserHandler(packagecontext);
			
			// Set the ContentHandler of the XMLReader
			xr.setContentHandler(parserHandler);

			// Resolve external entities to nothing so the response cannot pull in outside resources
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			// Open the connection to the contact URL.
			URLConnection connection = srcUrl.openConnection();
			connection.setUseCaches(false);
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Cache-Control", "no-cache");

	        String username = URLHandler.serviceUsername();
	        String password = URLHandler.servicePassword();

	        // Credentials are sent only when a username is configured. Otherwise the request goes
	        // out without an Authorization header.
	        if (username != null) {
	            String auth = username + ":" + password;
                
	            // NO_WRAP keeps the encoded value on one line, because the default flags add line
	            // breaks, which a header cannot hold. Example: "user:pass" becomes "Basic
	            // dXNlcjpwYXNz".
	            String authorizationString = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
	            connection.setRequestProperty("Authorization", authorizationString);        
	        }
	        
			// Read and parse the response
			InputSource is = new InputSource(connection.getInputStream());
			// Forces the byte stream to be decoded as UTF-8, whatever the response declares.
			is.setEncoding("utf-8");
			xr.parse(is);

			// Get the list of contacts from the handler.
			contacts = parserHandler.getContacts();
		} catch (Exception ee) {
			if (Comos.DEBUG) Log.e("Comos", ee.getMessage(), ee);
		}
		
		return contacts;

	}
  
    /**
     * Add given contact and add id
     * 
     * @param contact The contact to add
     * @return The given contact with given id or null if no success
     */
    public Contact addContact(Context context, Contact contact) {
        
    	// Stays null unless the server answers with "success" and a contact id. Only checked
    	// encoding, protocol and I/O exceptions are caught here.
    	Contact result = null;
    	String answer;
    	
        try {
        	String contactXML = createContactXML(contact);
        	
        	String contacturl = context.getString(R.string.addcontacturl);
			
			HttpClient httpclient = new DefaultHttpClient();
        	// specify the URL you want to post to
			HttpPost httppost = new HttpPost(contacturl);
			
			StringEntity entity = new StringEntity(contactXML, "UTF-8");
			entity.setContentType("text/xml; charset=UTF-8");

	        String username = URLHandler.serviceUsername();
	        String password = URLHandler.servicePassword();

	        if (username != null) {
	            String auth = username + ":" + password;
                
	            String authorizationString = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
	            authorizationString.replace("\n", "");
	            
	        	httppost.addHeader("Authorization", authorizationString); // username and password are strings.
	        }
	        
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);

			// read the response body
			InputStream is = response.getEntity().getContent();
			// readLine drops line breaks, so the body is joined into one string. The tag lookups
			// below still work as long as the tags themselves are not split.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder responseString = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				responseString.append(line);
			}

			reader.close();
			answer = responseString.toString();

			// OK
			if (answer.contains("success") && answer.contains("</ContactId>")) {
				// 11 is the length of "<ContactId>", so from points just past the opening tag.
				// Example: for "<r>success<ContactId>42</ContactId></r>", indexOf gives 10, from
				// is 21, to is 23 and the id is "42".
				int from = answer.indexOf("<ContactId>") + 11;
				int to = answer.indexOf("</ContactId>");
				String id = answer.substring(from, to);
	
				// The id is written into the caller's object, and that same object is returned.
				contact.setContactid(id);
				result = contact;
			}
			
        } catch (UnsupportedEncodingException ue) {
        	ue.printStackTrace();
        } catch (ClientProtocolException ce) {
        	ce.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
		return result;        
    }    
  
    /**
     * Delete contact with given id
     * 
     * @param context The calling application context
     * @param contactid is the id of the contact to be removed
     * @return true on success
     */
	public Boolean deleteContact(Context context, String contactid) {

		// Only a response body containing "success" turns this true. Any other answer, or a caught
		// exception, leaves it false.
		Boolean result = false;
		String answer;

		try {

			String deletecontacturl = context.getString(R.string.deletecontacturl);
			// The id is appended as is, so the configured URL must end exactly where the id
			// belongs.
			deletecontacturl = deletecontacturl + contactid;

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(deletecontacturl);


	        String username = URLHandler.serviceUsername();
	        String password = URLHandler.servicePassword();

	        if (username != null) {
	            String auth = username + ":" + password;
                
	            String authorizationString = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
	            authorizationString.replace("\n", "");
	            
	            httpget.addHeader("Authorization", authorizationString); // username and password are strings.
	        }

			// make GET request to the given URL
			HttpResponse response = httpclient.execute(httpget);

			// read the response body
			InputStream is = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder responseString = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				responseString.append(line);
			}

			reader.close();
			answer = responseString.toString();

			if (answer.contains("success")) {
				// All ok
				result = true;
			}

		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
		} catch (ClientProtocolException ce) {
			ce.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
  
	/**
	 * Create the contact xml
	 * 
	 * @param contact is the contact to be transformed to xml
	 * @return The xml string to be posted to the server
	 */
	protected String createContactXML(Contact contact) {

		String postDataXML;

		String guid = "";
		postDataXML = "<Contact xmlns=\"Comos\">";
		
		// A contact without an id is sent with an empty guid element.
		if (contact.getContactid() != null) {
		   	guid = contact.getContactid();
		}
		
		postDataXML += "<guid>" + guid + "</guid>";

		// Text fields pass through escapeString, so a null field becomes an empty element.
		postDataXML += "<firstName>" + escapeString(contact.getFirstname()) + "</firstName>";
		postDataXML += "<lastName>" + escapeString(contact.getLastname()) + "</lastName>";
		postDataXML += "<email>" + escapeString(contact.getEmail()) + "</email>";
		postDataXML += "<title>" + escapeString(contact.getTitle()) + "</title>";
		postDataXML += "<position>" + escapeString(contact.getPosition()) + "</position>";
		postDataXML += "<department>" + escapeString(contact.getDepartment()) + "</department>";
		postDataXML += "<company>" + escapeString(contact.getCompany()) + "</company>";
		postDataXML += "<mobilePhone>" + escapeString(contact.getMobilephone()) + "</mobilePhone>";
		postDataXML += "<phone>" + escapeString(contact.getPhone()) + "</phone>";
		postDataXML += "<street>" + escapeString(contact.getStreet()) + "</street>";
		postDataXML += "<city>" + escapeString(contact.getCity()) + "</city>";
		postDataXML += "<zip>" + escapeString(contact.getZip()) + "</zip>";
		postDataXML += "<countryCode>" + contact.getCountrycode() + "</countryCode>";
		postDataXML += "</Contact>";

		return postDataXML;
	}
    
	/**
	 * Escapes the three characters that would break element content. A null input becomes an empty
	 * string.
	 */
	protected String escapeString(String xmlString) {
		if (xmlString == null) {
			return "";
		}
		// & must be replaced first. If it were replaced later, it would turn the &lt; and &gt;
		// just produced into &amp;lt; and &amp;gt;. Example: "a<b & c" becomes "a&lt;b &amp; c".
		String escaped = xmlString.replaceAll("&", "&amp;");
		escaped = escaped.replaceAll("<", "&lt;");
		escaped = escaped.replaceAll(">", "&gt;");
		
		return escaped;
	}

    /**
     * The user's contact.
     *
     * @return Returns the user's Contact.
     */
    public static Contact getMyContact() {
        
    	ContactDao contactDao = MainActivity.daoSession().getContactDao();
    	List<Contact> contactlist = contactDao.queryBuilder().where(ContactDao.Properties.Mycontact.eq(true)).list();

    	Contact result = null;
		// Returns the first row flagged as the user's own contact, or null when none is flagged.
		// If several rows are flagged, the rest are ignored.
		if (contactlist != null && contactlist.size() > 0) {
			result = contactlist.get(0);
		}
		
		return result;    	
    }
  
}
