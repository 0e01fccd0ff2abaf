/*
 * Stand-in for the app's content server, which can't be had here. It serves the news, events,
 * brochure and video feeds, the references feed with its detail pages and search keys, the
 * services and partners pages, contacts, device and event registrations and the puzzle, each
 * computed from the request and the small data set in stubs/server/data (run from the project's
 * root). The feeds name absolute URLs under http://localhost:<port>/files/.
 *
 * Start: java -Dserver.port=8642 stubs/server/stubs/ContentServer.java
 * Tests: ContentServer.start(port) ... stop().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ContentServer implements HttpHandler {

	/** The app's content language (its string "language"); every item is served in it. */
	static final String LANGUAGE = "en";
	static final Path DATA = Paths.get("stubs", "server", "data");
	static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

	/** Device registrations and unregistrations as {lang, regId}, in arrival order. */
	public final List<String[]> registered = Collections.synchronizedList(new ArrayList<String[]>());
	public final List<String[]> unregistered = Collections.synchronizedList(new ArrayList<String[]>());
	/** Event registrations as {contactId, eventId}. */
	public final List<String[]> eventRegistrations = Collections.synchronizedList(new ArrayList<String[]>());
	/** Stored contacts by id: element name to text, in the posted order. */
	public final Map<String, Map<String, String>> contacts = new ConcurrentHashMap<String, Map<String, String>>();

	final HttpServer server;
	final String base;
	// The data set; relative day counts are turned into dates at load.
	final List<String[]> news;        // pubDate|ttl|title|description|link|image
	final List<String[]> events;      // guid|startDate|endDate|title|description|location|email|link|image
	final List<String[]> references;  // id|onlinedate|keys|title|subtitle|abstract|introduction|thumbnail
	final List<String[]> searchKeys;  // key|parent|label|shortLabel|sort
	final List<String[]> services;    // category|country|address|phone|fax|contact|email
	final List<String[]> partners;    // id|category|name|country|address
	final List<String[]> brochures;   // guid|position|pubDate|title|description|link|image
	final List<String[]> videos;      // as brochures
	final String[] puzzle;            // version|rows|columns|competition|turnable

	ContentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		news = Collections.synchronizedList(read("news.txt"));
		for (String[] n : news)
			n[0] = date(-Integer.parseInt(n[0]), 10, DATE_TIME);
		events = read("events.txt");
		for (String[] e : events) {
			e[1] = date(Integer.parseInt(e[1]), 9, DATE_TIME);
			e[2] = date(Integer.parseInt(e[2]), 17, DATE_TIME);
		}
		references = read("references.txt");
		for (String[] r : references)
			r[1] = date(-Integer.parseInt(r[1]), 0, "yyyy-MM-dd");
		// newest first
		references.sort((a, b) -> b[1].compareTo(a[1]));
		searchKeys = read("searchkeys.txt");
		services = read("services.txt");
		partners = read("partners.txt");
		brochures = read("brochures.txt");
		videos = read("videos.txt");
		for (String[] b : brochures)
			b[2] = date(-Integer.parseInt(b[2]), 10, DATE_TIME);
		for (String[] v : videos)
			v[2] = date(-Integer.parseInt(v[2]), 10, DATE_TIME);
		puzzle = read("puzzle.txt").get(0);
	}

	public static ContentServer start(int port) throws IOException {
		ContentServer s = new ContentServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ContentServer s = start(Integer.getInteger("server.port", 8642));
		System.out.println("Content server at " + s.base);
	}

	/** Adds a news item published now, at the head of the news feed. */
	public void addNews(String title, String description) {
		news.add(0, new String[] { new SimpleDateFormat(DATE_TIME).format(new Date()), "30", title, description,
				"files/page.html", "files/thumb.png" });
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = ex.getRequestBody().readAllBytes();
		String xml = "text/xml; charset=utf-8";
		String html = "text/html; charset=utf-8";
		try {
			if (path.equals("/news.xml"))
				send(ex, 200, xml, newsFeed());
			else if (path.equals("/events.xml"))
				send(ex, 200, xml, eventFeed());
			else if (path.startsWith("/events/register/"))
				send(ex, 200, xml, registerEvent(path.substring(17).split("/")));
			else if (path.equals("/references.xml"))
				send(ex, 200, xml, referenceFeed(query));
			else if (path.startsWith("/references/") && reference(path.substring(12)) != null)
				send(ex, 200, html, referenceDetail(reference(path.substring(12))));
			else if (path.equals("/searchkeys"))
				send(ex, 200, "application/json; charset=utf-8", searchKeys(query));
			else if (path.equals("/contacts/add"))
				send(ex, 200, xml, addContact(new String(body, charset(ex))));
			else if (path.equals("/contacts/get"))
				send(ex, 200, xml, contacts.containsKey(param(query, "id"))
						? "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + contactXml(contacts.get(param(query, "id")))
						: "<Contacts/>");
			else if (path.equals("/contacts/delete"))
				send(ex, 200, xml, status(contacts.remove(param(query, "id")) != null ? "success" : "unknown id"));
			else if (path.equals("/devices/register") || path.equals("/devices/unregister")) {
				String form = new String(body, charset(ex));
				(path.endsWith("/register") ? registered : unregistered)
						.add(new String[] { param(form, "lang"), param(form, "regId") });
				send(ex, 200, xml, status("success"));
			}
			else if (path.equals("/puzzle"))
				send(ex, 200, xml, puzzle(query));
			else if (path.equals("/brochures.xml"))
				send(ex, 200, xml, entries("brochures", brochures));
			else if (path.equals("/videos.xml"))
				send(ex, 200, xml, entries("videos", videos));
			else if (path.equals("/services.html"))
				send(ex, 200, html, servicesPage());
			else if (path.equals("/partners.html"))
				send(ex, 200, html, partnersPage());
			else if (path.startsWith("/partners/") && row(partners, path.substring(10)) != null)
				send(ex, 200, html, partnerPage(row(partners, path.substring(10))));
			else if (path.startsWith("/files/") && Files.isRegularFile(DATA.resolve(path.substring(1))))
				send(ex, 200, type(path), Files.readAllBytes(DATA.resolve(path.substring(1))));
			else
				send(ex, 404, "text/plain", "not found: " + path);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	String newsFeed() {
		StringBuilder sb = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel><language>" + LANGUAGE + "</language>" + head() + "\n");
		synchronized (news) {
			for (String[] n : news)
				sb.append("<item>").append(el("title", n[2])).append(el("link", url(n[4])))
						.append(el("description", n[3])).append(el("pubDate", n[0])).append(el("image", url(n[5])))
						.append(el("ttl", n[1])).append("</item>\n");
		}
		return sb.append("</channel></rss>\n").toString();
	}

	String eventFeed() {
		StringBuilder sb = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel><language>" + LANGUAGE + "</language>" + head() + "\n");
		for (String[] e : events)
			sb.append("<item>").append(el("guid", e[0])).append(el("title", e[3])).append(el("link", url(e[7])))
					.append(el("description", e[4])).append(el("startDate", e[1])).append(el("endDate", e[2]))
					.append(el("location", e[5])).append(el("email", e[6])).append(el("image", url(e[8])))
					.append("</item>\n");
		return sb.append("</channel></rss>\n").toString();
	}

	/** A known contact registers for a known event. */
	String registerEvent(String[] ids) {
		if (ids.length == 2 && contacts.containsKey(ids[0]) && row(events, ids[1]) != null) {
			eventRegistrations.add(ids);
			return status("success");
		}
		return status("unknown contact or event");
	}

	/**
	 * The query is "pagesize=N&q=" and the raw search text after it ("+" for a space); every word
	 * (letters and digits) of it must occur in a reference's title or abstract. Answers the first
	 * page, newest first.
	 */
	String referenceFeed(String query) {
		int pageSize = Integer.parseInt(param(query, "pagesize"));
		String q = query.contains("q=") ? URLDecoder.decode(query.substring(query.indexOf("q=") + 2), StandardCharsets.UTF_8) : "";
		List<String[]> hits = new ArrayList<String[]>();
		for (String[] r : references) {
			String text = (r[3] + " " + r[5]).toLowerCase();
			boolean all = true;
			for (String word : q.toLowerCase().split("[^\\p{L}\\p{N}]+"))
				all &= text.contains(word);
			if (all)
				hits.add(r);
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>\n");
		for (String[] r : hits.subList(0, Math.min(pageSize, hits.size())))
			sb.append("<Pages>").append(el("ArticleID", r[0])).append(el("NewsTitle", r[3])).append(el("Subtitle", r[4]))
					.append(el("Abstract", r[5])).append(el("Introduction", r[6])).append(el("onlinedate", r[1]))
					.append(el("Thumbnail", URLEncoder.encode(url(r[7]), StandardCharsets.UTF_8)))
					.append(el("LinkFilename", r[0] + ".htm")).append(el("language", LANGUAGE)).append("</Pages>\n");
		return sb.append("<Info>").append(el("ArticleCount", "" + hits.size())).append(el("PageSize", "" + pageSize))
				.append(el("PageCount", "" + (hits.size() + pageSize - 1) / pageSize)).append(el("PageIndex", "1"))
				.append("</Info>\n</NewDataSet>\n").toString();
	}

	String[] reference(String linkFilename) {
		return linkFilename.endsWith(".htm") ? row(references, linkFilename.substring(0, linkFilename.length() - 4)) : null;
	}

	String referenceDetail(String[] r) {
		return el("h1", r[3]) + el("h2", r[4]) + "<p><img src=\"" + url(r[7]) + "\" alt=\"\"></p>" + el("p", r[6]) + el("p", r[5])
				+ "<p><a href=\"" + url("files/report.pdf") + "\">Report (PDF)</a></p>"
				+ "<p><a href=\"mailto:references@example.com\">Ask about this project</a></p>\n";
	}

	/**
	 * The sub-keys of the topic key, each with the number of references under it; the filters
	 * FVn=*key* (n from 2) narrow the references first.
	 */
	String searchKeys(String query) {
		List<String[]> refs = new ArrayList<String[]>(references);
		for (int i = 2; param(query, "FV" + i) != null; i++) {
			String key = param(query, "FV" + i).replace("*", "");
			refs.removeIf(r -> !tagged(r, key));
		}
		List<String[]> children = new ArrayList<String[]>();
		for (String[] k : searchKeys)
			if (k[1].equals(param(query, "topickey")))
				children.add(k);
		children.sort((a, b) -> Integer.parseInt(a[4]) - Integer.parseInt(b[4]));
		StringBuilder sb = new StringBuilder("{\"NewDataSet\":{\"query\":[");
		for (String[] k : children) {
			int count = 0;
			for (String[] r : refs)
				count += tagged(r, k[0]) ? 1 : 0;
			boolean subkey = false;
			for (String[] c : searchKeys)
				subkey |= c[1].equals(k[0]);
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"key\":").append(json(k[0]))
					.append(",\"label\":").append(json(k[2])).append(",\"shortLabel\":").append(json(k[3]))
					.append(",\"sort\":").append(k[4]).append(",\"subkey\":").append(subkey)
					.append(",\"zaehler\":").append(count).append("}");
		}
		return sb.append("]}}").toString();
	}

	/** The reference carries the key or one below it. */
	boolean tagged(String[] reference, String key) {
		for (String k : reference[2].split(",")) {
			for (String[] at = row(searchKeys, k); at != null; at = row(searchKeys, at[1]))
				if (at[0].equals(key))
					return true;
		}
		return false;
	}

	/** Stores the posted contact, under its own id or a new one, and answers it with that id. */
	String addContact(String posted) throws Exception {
		Map<String, String> contact = new LinkedHashMap<String, String>();
		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(posted))).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				contact.put(n.getNodeName(), n.getTextContent());
		String id = contact.get("guid");
		if (id == null || id.isEmpty())
			id = UUID.randomUUID().toString();
		contact.put("guid", id);
		// the day it was stored, in the form the app reads
		contact.put("pubDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		contacts.put(id, contact);
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><Status>success</Status>" + el("ContactId", id)
				+ contactXml(contact) + "</Result>";
	}

	String contactXml(Map<String, String> contact) {
		StringBuilder sb = new StringBuilder("<Contact>");
		for (Map.Entry<String, String> f : contact.entrySet())
			sb.append(el(f.getKey(), f.getValue()));
		return sb.append("</Contact>").toString();
	}

	/** The puzzle cut from its picture into Rows x Columns tiles, when newer than the version asked with. */
	String puzzle(String query) throws IOException {
		int version = Integer.parseInt(puzzle[0]);
		String asked = param(query, "version");
		if (asked != null && !asked.isEmpty() && version <= Integer.parseInt(asked))
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><GetPuzzle><Status>no-update</Status></GetPuzzle>";
		int rows = Integer.parseInt(puzzle[1]);
		int columns = Integer.parseInt(puzzle[2]);
		BufferedImage picture = ImageIO.read(DATA.resolve("puzzle.png").toFile());
		int size = picture.getWidth() / columns;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GetPuzzle>")
				.append(el("Status", "success")).append(el("Version", puzzle[0])).append(el("Competition", puzzle[3]))
				.append(el("Rows", puzzle[1])).append(el("Columns", puzzle[2])).append(el("PieceSize", "" + size))
				.append(el("Turnable", puzzle[4])).append("\n<Pieces>\n");
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// each piece keeps a clear margin of 10 around its cut, as the app lays it out
				BufferedImage tile = new BufferedImage(size + 20, size + 20, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = tile.createGraphics();
				g.drawImage(picture.getSubimage(c * size, r * size, size, size), 10, 10, null);
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(tile, "png", png);
				sb.append(el("Piece", Base64.getEncoder().encodeToString(png.toByteArray()))).append("\n");
			}
		}
		return sb.append("</Pieces></GetPuzzle>\n").toString();
	}

	/** A feed's own title, link, description and image, as a standard feed has them before its items. */
	String head() {
		return el("title", "Connect") + el("link", url("files/page.html")) + el("description", "Connect")
				+ "<image>" + el("url", url("files/thumb.png")) + el("title", "Connect") + el("link", url("files/page.html")) + "</image>";
	}

	String entries(String root, List<String[]> items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">" + el("language", LANGUAGE) + head() + "\n");
		for (String[] i : items)
			sb.append("<entry>").append(el("guid", i[0])).append(el("title", i[3])).append(el("description", i[4]))
					.append(el("link", url(i[5]))).append(el("image", url(i[6]))).append(el("language", LANGUAGE))
					.append(el("position", i[1])).append(el("pubDate", i[2])).append("</entry>\n");
		return sb.append("</" + root + ">\n").toString();
	}

	/** Per category an h3, per service a table with the country in its head and one row per field. */
	String servicesPage() {
		StringBuilder sb = new StringBuilder(
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Services</title></head><body>\n<div id=\"content\"><div class=\"section\"><section>\n");
		String category = null;
		for (String[] s : services) {
			if (!s[0].equals(category))
				sb.append(el("h3", category = s[0])).append("\n");
			sb.append("<table><thead><tr><th><p><strong>").append(esc(s[1])).append("</strong></p></th></tr></thead><tbody>")
					.append("<tr><td>Address</td><td>").append(esc(s[2]).replace(";", "<br>")).append("</td></tr>")
					.append("<tr><td>Phone</td><td>").append(esc(s[3])).append("</td></tr>")
					.append("<tr><td>Fax</td><td>").append(esc(s[4])).append("</td></tr>")
					.append("<tr><td>Contact</td><td>").append(esc(s[5])).append("</td></tr>")
					.append("<tr><td>E-Mail</td><td><a href=\"mailto:").append(esc(s[6])).append("\">").append(esc(s[6]))
					.append("</a></td></tr></tbody></table>\n");
		}
		return sb.append("</section></div></div></body></html>\n").toString();
	}

	/** A header row per category, then a row per partner that links its detail page. */
	String partnersPage() {
		StringBuilder sb = new StringBuilder(
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Partners</title></head><body><table>\n");
		String category = null;
		for (String[] p : partners) {
			if (!p[1].equals(category))
				sb.append("<tr class=\"collapsibleRow\" ilevel=\"0\"><td><div><p><strong>").append(esc(category = p[1]))
						.append("</strong></p></div></td></tr>\n");
			sb.append("<tr class=\"collapsibleRow\" ilevel=\"1\"><td><div><p><a href=\"#\" onclick=\"addHashParam('w2g-")
					.append(p[0]).append("');\">").append(esc(p[3].isEmpty() ? p[2] : p[2] + " (" + p[3] + ")")).append("</a></p></div></td></tr>\n");
		}
		return sb.append("</table></body></html>\n").toString();
	}

	String partnerPage(String[] p) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p[2]) + "</title></head><body><div id=\"content\">"
				+ "<div class=\"c-article\">" + el("h2", p[2]) + "<p>" + esc(p[4]).replace(";", "<br>") + "</p>" + el("p", p[3])
				+ el("p", p[1]) + "<a class=\"top\" title=\"To the top of the page\" href=\"#content\">To the top of the page</a>"
				+ "</div></div></body></html>\n";
	}

	/** The rows of a data file, fields split at "|"; blank lines and lines starting with # are left out. */
	static List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		return rows;
	}

	static String[] row(List<String[]> rows, String id) {
		for (String[] r : rows)
			if (r[0].equals(id))
				return r;
		return null;
	}

	/** Today plus the given days, at the given hour. */
	static String date(int days, int hour, String pattern) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** The decoded value of name in a query or form, or null. */
	static String param(String query, String name) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	/** The request's charset, ISO-8859-1 when it names none (as for text by HTTP). */
	static Charset charset(HttpExchange ex) {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		return type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim())
				: StandardCharsets.ISO_8859_1;
	}

	String url(String path) {
		return path.startsWith("http") ? path : base + path;
	}

	static String status(String status) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result>" + el("Status", status) + "</Result>";
	}

	static String el(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf"
				: path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
