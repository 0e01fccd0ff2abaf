/*
 * Downloads a brochure list as XML and mirrors it into the local brochure table. loadBrochures
 * calls parseBrochures, which fetches and parses the feed and returns null on any failure. Only a
 * non-null list is passed on to updateDB, so a failed download leaves the stored rows untouched.
 * updateDB deletes rows whose guid is missing from the download, then updates or inserts each
 * downloaded brochure by guid.
 */
package com.siemens.industry.comos.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Brochure;
import com.siemens.industry.comos.data.BrochureDao;
import com.siemens.industry.comos.parser.BrochureParserHandler;
import com.siemens.industry.comos.ui.MainActivity;

import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BrochureLoader {

  public void loadBrochures(Context context) {
    List<Brochure> brochures = parseBrochures(context);
    if (brochures != null) {
      updateDB(context, brochures);
    }
  }

  public List<Brochure> parseBrochures(Context context) {
    ArrayList<Brochure> items = null;
    try {
      URL url = new URL(context.getString(R.string.brochureUrl));

      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser parser = factory.newSAXParser();
      XMLReader xmlreader = parser.getXMLReader();
      // never resolve external entities of the downloaded document
      xmlreader.setEntityResolver(new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
      BrochureParserHandler parserHandler = new BrochureParserHandler(context);
      xmlreader.setContentHandler(parserHandler);

      URLConnection connection = url.openConnection();
      // These settings and headers ask the connection and any caches along the way not to serve a
      // stored copy, so each load reads the current feed.
      connection.setUseCaches(false);
      connection.setRequestProperty("Pragma", "no-cache");
      connection.setRequestProperty("Cache-Control", "no-cache");

      // service credentials
      String username = URLHandler.serviceUsername();
      String password = URLHandler.servicePassword();

      if (username != null) {
        // NO_WRAP keeps the encoded user:password on one line, because a line break inside a
        // header value would break the request.
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
      }

      InputSource is = new InputSource(connection.getInputStream());
      is.setEncoding("utf-8");

      xmlreader.parse(is);

      // This line runs only when parsing finished; any exception before it leaves items null.
      items = parserHandler.getItems();
    } catch (Exception ee) {
      if (Comos.DEBUG) {
        Log.e(Comos.LOG, ee.getMessage(), ee);
      }
      ee.printStackTrace();
    }
    return items;
  }

  public void updateDB(Context context, List<Brochure> brochures) {

    // get the brochure table
    BrochureDao dao = MainActivity.daoSession().getBrochureDao();

    // build index table and delete items which are currently not in index
    List<Brochure> allItems = dao.queryBuilder().list();
    // The downloaded guids are indexed first so each stored row's guid can be checked in constant
    // time.
    HashMap<String, Brochure> itemsByGuid = new HashMap<String, Brochure>();
    for (Brochure item : brochures) {
      itemsByGuid.put(item.getGuid(), item);
    }
    ArrayList<Brochure> itemsToDelete = new ArrayList<Brochure>();
    for (Brochure dbItem : allItems) {
      String guid = dbItem.getGuid();
      if (!itemsByGuid.containsKey(guid)) {
        itemsToDelete.add(dbItem);
      }
    }
    // A list that parsed successfully but is empty deletes every stored row.
    for (Brochure dbItem : itemsToDelete) {
      dao.delete(dbItem);
    }

    // add new or update record in database
    for (Brochure item : brochures) {
      // A stored row matched by guid keeps its own id and guid and takes all other fields from the
      // download. If the download repeats a guid, the first copy is inserted, and the later copy
      // then finds that row and overwrites it, so the last copy wins.
      List<Brochure> items = dao.queryBuilder().where(BrochureDao.Properties.Guid.eq(item.getGuid())).list();
      if (items.size() > 0) {
        // RECORD FOUND IN DATABASE
        Brochure dbItem = items.get(0);
        dbItem.setDescription(item.getDescription());
        dbItem.setImageUrl(item.getImageUrl());
        dbItem.setLanguage(item.getLanguage());
        dbItem.setLinkUrl(item.getLinkUrl());
        dbItem.setPosition(item.getPosition());
        dbItem.setPubDate(item.getPubDate());
        dbItem.setTitle(item.getTitle());

        // update new information in the database
        dao.update(dbItem);
      } else {
        // RECORD NOT FOUND: NEW RECORD
        dao.insert(item);
      }
    }
  }
}
