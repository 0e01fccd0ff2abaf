/*
 * Tests that each loader and parser of the app turns the server's answers into data objects, using
 * the URLs from the app's string resources and the Context from the base class's context(). Each
 * test checks the number of parsed items and the fields of the first item. Some tests then use one
 * result as input for the next call, such as a link, a key or a contact id. The offline cache
 * check reads the stored files back from disk, and the puzzle check reads the tile table through
 * MainActivity's DAO session.
 */
package com.siemens.industry.comos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Brochure;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.Event;
import com.siemens.industry.comos.data.News;
import com.siemens.industry.comos.data.Partner;
import com.siemens.industry.comos.data.Puzzle;
import com.siemens.industry.comos.data.Reference;
import com.siemens.industry.comos.data.SearchKey;
import com.siemens.industry.comos.data.Service;
import com.siemens.industry.comos.data.Video;
import com.siemens.industry.comos.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The app's loaders and parsers get each of the content server's answers. */
public class LoadersTest extends AppTestBase {

	/**
	 * Decodes the whole file as ISO-8859-1, which maps each byte to one char of the same value, so
	 * the first length chars are the first length bytes; a file shorter than length makes
	 * substring throw.
	 */
	private static String head(File file, int length) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").substring(0, length);
	}

	@Test
	public void feedsAndTheirFiles() throws Exception {
		Context c = context();
		List<News> news = new NewsLoader().getNews(c, c.getString(R.string.newsrssurl));
		assertEquals(3, news.size());
		assertEquals("Annual report published", news.get(0).getTitle());
		// The cast unboxes the getter's value so the numbers are compared; a ttl of null would
		// throw NullPointerException here.
		assertEquals(30, (long) news.get(0).getTtl());
		List<Event> events = new EventLoader().getEvent(c, c.getString(R.string.eventrssurl));
		assertEquals(4, events.size());
		assertEquals("Spring conference", events.get(0).getTitle());
		assertEquals("Conference Centre, Sample City", events.get(0).getLocation());
		// Both dates must parse to real instants, and the end must fall after the start.
		assertTrue(events.get(0).getEndDate().after(events.get(0).getStartDate()));
		List<Brochure> brochures = new BrochureLoader().parseBrochures(c);
		assertEquals(2, brochures.size());
		assertEquals("Overview", brochures.get(0).getTitle());
		List<Video> videos = new VideoLoader().parseVideos(c);
		assertEquals(2, videos.size());
		assertEquals("Introduction", videos.get(0).getTitle());

		// the brochure's PDF and the news item's thumbnail, fetched as the offline cache does
		OfflineCacheManager cache = OfflineCacheManager.offlineCacheManager(c);
		// The third argument names the cache folder, and getAssetCacheDirForURL is asked with the
		// same name when reading back.
		cache.cacheFileWithUrl(brochures.get(0).getLinkUrl(), "report.pdf", "brochure");
		cache.cacheFileWithUrl(news.get(0).getImageUrl(), "thumb.png", "news");
		// The file's leading bytes must be a file signature ("%PDF", or 0x89 then "PNG"), so a
		// stored error page or a text download fails the check.
		assertEquals("%PDF", head(new File(cache.getAssetCacheDirForURL("brochure"), "report.pdf"), 4));
		assertEquals("\u0089PNG", head(new File(cache.getAssetCacheDirForURL("news"), "thumb.png"), 4));
	}

	@Test
	public void referencesTheirDetailPagesAndSearchKeys() throws Exception {
		Context c = context();
		// replaceFirst takes a regex, but "PAGESIZE" has no special characters and is replaced
		// literally, asking for pages of 3.
		String url = c.getString(R.string.referencesxmlurl).replaceFirst("PAGESIZE", "3");
		List<Reference> page = new ReferencesLoader().getReferences(c, url);
		assertEquals(3, page.size());
		assertEquals("Chemical plant extension", page.get(0).getTitle());
		// The search text "+water" is appended to the same paged URL, and only one reference is
		// expected to match it.
		List<Reference> hits = new ReferencesLoader().getReferences(c, url + "+water");
		assertEquals(1, hits.size());
		assertEquals("Water treatment plant", hits.get(0).getTitle());
		// matches must cover the whole string; ".*" takes any host and port, and the unescaped dot
		// in "thumb.png" matches any char.
		assertTrue(hits.get(0).getThumbnail().matches("http://.*/files/thumb.png"));

		// The detail page's URL is the detail base URL plus the reference's link file name.
		String detail = new ReferenceDetailXMLConverter().appendCSStoHTML(c,
				c.getString(R.string.detailhtmlurl) + hits.get(0).getLinkFilename());
		// The page is passed as the failure message, so a failing run prints what was received.
		assertTrue(detail, detail.contains("<h1>Water treatment plant</h1>"));

		// The key is given twice: once appended to the sub-key URL, and once as the parent key
		// argument.
		List<SearchKey> keys = new SearchKeyHandler().loadSearchKeys(c.getString(R.string.subkeyurl) + "brc_0", "brc_0");
		assertEquals(3, keys.size());
		assertEquals("brc_1", keys.get(0).key);
		assertEquals(4, keys.get(0).zaehler);
		assertTrue(keys.get(0).subkey);
		// One level down, "brc_1" is expected to have 2 sub-keys of its own.
		assertEquals(2, new SearchKeyHandler().loadSearchKeys(c.getString(R.string.subkeyurl) + "brc_1", "brc_1").size());
	}

	@Test
	public void servicesAndPartnersPages() {
		Context c = context();
		List<Service> services = new ServiceLoader().parseServices(c);
		assertEquals(3, services.size());
		assertEquals("Technical support", services.get(0).getCategory());
		assertEquals("Germany", services.get(0).getCountry());
		assertEquals("+49 123 456 0", services.get(0).getPhone());
		assertEquals("support@example.com", services.get(0).getEmail());
		// The address lines are expected joined by "\n".
		assertEquals("Support Centre\nMain Street 1\n12345 Sample City", services.get(0).getAddress());

		List<Partner> partners = new PartnerLoader().parsePartner(c);
		assertEquals(3, partners.size());
		assertEquals("System integrators", partners.get(0).getCategory());
		assertEquals("Example Engineering", partners.get(0).getName());
		assertEquals("Austria", partners.get(0).getCountry());
		String detail = new PartnerLoader().parsePartnerData(c, partners.get(0).getLink());
		// The parsed detail must keep the address line but drop the "To the top of the page" link
		// text.
		assertTrue(detail, detail.contains("Ring Road 7") && !detail.contains("To the top of the page"));
	}

	@Test
	public void contactsAndPuzzle() {
		Context c = context();
		Contact contact = new Contact();
		contact.setFirstname("Ann");
		contact.setLastname("Example");
		contact.setEmail("ann@example.com");
		contact.setCountrycode("DE");
		// The id that the server gives in answer to the add call is used to fetch the same contact
		// back.
		String id = new ContactLoader().addContact(c, contact).getContactid();
		List<Contact> got = new ContactLoader().getContacts(c, c.getString(R.string.getcontacturl) + id);
		assertEquals(1, got.size());
		assertEquals(id, got.get(0).getContactid());
		assertEquals("Ann", got.get(0).getFirstname());
		assertEquals("ann@example.com", got.get(0).getEmail());

		PuzzleManager puzzles = new PuzzleManager(c);
		// The first call has no stored version and gets the puzzle; the tile count then shows that
		// 9 tiles were stored.
		Puzzle puzzle = puzzles.loadPuzzleUpdate();
		assertEquals(1, (int) puzzle.getVersion());
		assertEquals(9, MainActivity.daoSession().getPuzzleTileDao().count());
		// the stored version is sent now, and the server has nothing newer
		assertNull(puzzles.loadPuzzleUpdate());
	}
}
