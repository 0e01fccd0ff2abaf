/*
 * Keeps an offline copy of web pages on the device. Each page gets its own folder under one cache
 * root, named by the hex hashCode of its URL, holding index.html and an assets folder.
 * cacheFromURL and cacheFromHtml parse the page with jsoup, point src and link href attributes at
 * local "assets/<name>" paths, write the rewritten page, then download each collected asset
 * through cacheFileWithInfo. getCachedFileUri and getCachedAssetFileUri turn stored files back
 * into file URIs, and the remove methods delete a page folder. The root is chosen once by
 * createCacheDir, which the constructor calls before anything else can use the paths.
 */
package com.siemens.industry.comos.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OfflineCacheManager {

	public static OfflineCacheManager instance = null;

	/**
	 * Lazily creates the shared instance; the Context of the first call is kept, and the argument
	 * of later calls is ignored.
	 */
	public static OfflineCacheManager offlineCacheManager(Context c) {
		if (instance == null)
			instance = new OfflineCacheManager(c);
		return instance;
	}

	protected Context mContext;
	/**
	 * Root of every page folder, set by createCacheDir and used by all path helpers below.
	 */
	protected File cacheDir;

	public OfflineCacheManager(Context c) {
		mContext = c;
		// directories
		createCacheDir();
	}

	public void createCacheDir() {
		// Uses a folder on external storage when it is mounted writable; otherwise it uses the
		// app's private files directory.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "SIREFOfflineCache");
		else
			cacheDir = mContext.getApplicationContext().getFilesDir();
		// The .nomedia marker, which tells Android's media scanner to skip the folder, is created
		// only when the root itself had to be made; a failure to create it is printed and ignored.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
			File f = new File(cacheDir, ".nomedia");
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Finds the folder the same way as getCacheDirForURL, e.g. the string "abc" has hashCode
	 * 96354, which formats as "17862". Returns null unless that folder's index.html exists, so a
	 * page whose write failed counts as uncached.
	 */
	public String getCachedFileUri(String url) {
		String urlDirName = String.format("%x", url.hashCode());
		File urlCacheDir = new File(cacheDir, urlDirName);
		if (urlCacheDir.exists()) {
			File f = new File(urlCacheDir, "index.html");
			if (f.exists()) {
				return "file:///" + f.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * Looks in the assets folder of the directory hashed from baseUrl. cacheFileWithInfo stores
	 * assets under the hash of the page url it was given, so the caller must pass that same
	 * string.
	 */
	public String getCachedAssetFileUri(String filename, String baseUrl) {
		File assetDir = new File(getCacheDirForURL(baseUrl, false), "assets");
		File asset = new File(assetDir, filename);
		if (asset.exists())
			return "file://" + asset.getAbsolutePath();
		return null;
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/**
	 * Takes a folder name under the root, such as a hex name from getCacheDirForURL, and does not
	 * check that it exists.
	 */
	public File getCacheDirForHash(String hash) {
		File urlCacheDir = new File(cacheDir, hash);
		return urlCacheDir;
	}

	public File getCacheDirForURL(String url, boolean createIfNotExist) {
		// %x prints a negative hashCode in its unsigned two's-complement form, so names never
		// carry a sign and have at most eight hex digits.
		String urlDirName = String.format("%x", url.hashCode());
		File urlCacheDir = new File(cacheDir, urlDirName);
		if (!urlCacheDir.exists() && createIfNotExist)
			urlCacheDir.mkdirs();
		return urlCacheDir;
	}

	public File getAssetCacheDirForURL(String url) {
		// Creates both the page folder and its assets folder, because cacheFileWithInfo writes
		// into assets directly.
		File assetCacheDir = new File(getCacheDirForURL(url, true), "assets");
		if (!assetCacheDir.exists())
			assetCacheDir.mkdirs();
		return assetCacheDir;
	}

	/**
	 * Returns the absolute path of the URL's cache directory, or null if the page fetch or the
	 * writing of its index.html fails. A failed asset download is only logged, and the page stays
	 * cached.
	 */
	public String cacheFromURL(String url, String baseUrl) {

		if (Comos.DEBUG) Log.d("Comos", this + "cacheFromURL(" + url + ")");

		String cacheID = null;

		// assetCacheInfos holds the downloads in document order. cachedFilenames removes duplicate
		// local names, so a name used by several elements is fetched once, from the URL of the
		// first such element.
		ArrayList<CacheInfo> assetCacheInfos = new ArrayList<CacheInfo>();
		ArrayList<String> cachedFilenames = new ArrayList<String>();

		try {
			// get document
			Document doc = Jsoup.connect(url).userAgent("Mozilla").timeout(30000).get();
			// modify elements with a src attribute
			Elements media = doc.select("[src]");
			// A relative value is joined to baseUrl with one slash. E.g. "img/logo.png" with base
			// B gives the URL B + "/img/logo.png", the local name "logo.png" and the attribute
			// "assets/logo.png".
			for (Element src : media) {
				CacheInfo cacheInfo = new CacheInfo();
				cacheInfo.baseUrl = baseUrl;
				String s = src.attr("src");
				if (s.startsWith("http"))
					cacheInfo.url = s;
				else
					cacheInfo.url = cacheInfo.baseUrl + ((s.startsWith("/")) ? s : "/" + s);
				if (s.indexOf("/") >= 0)
					s = s.substring(s.lastIndexOf("/") + 1);
				// A last segment containing & is kept only when the source contains one of the two
				// markers in the condition, and then it is replaced by its hex hash to get a
				// usable file name. Any other such element keeps its online address and is not
				// downloaded.
				if (s.contains("&")) {
					// replace for http include fragments
					if (src.attr("src").contains("intmedaps.asp") || src.attr("src").contains("DatasheetService"))
						s = String.format("%x", s.hashCode());
					else
						continue;
				}
				// The attribute is rewritten for duplicates too, so every copy of a name points at
				// the single downloaded file.
				src.attr("src", "assets/" + s);
				if (!cachedFilenames.contains(s)) {
					cachedFilenames.add(s);
					cacheInfo.filename = s;
					assetCacheInfos.add(cacheInfo);
					if (Comos.DEBUG) Log.d("Comos", this + ".cacheFromURL() found " + cacheInfo.url + " > " + cacheInfo.filename);
				}
			}
			// modify CSS elements
			Elements imports = doc.select("link[href]");
			// Same steps for link href, e.g. stylesheets, except that only the first marker allows
			// a hashed name. Because cachedFilenames is shared, a link and an image with the same
			// last segment share one file.
			for (Element link : imports) {
				CacheInfo cacheInfo = new CacheInfo();
				cacheInfo.baseUrl = baseUrl;
				String s = link.attr("href");
				if (s.startsWith("http"))
					cacheInfo.url = s;
				else
					cacheInfo.url = cacheInfo.baseUrl + ((s.startsWith("/")) ? s : "/" + s);
				if (s.indexOf("/") >= 0)
					s = s.substring(s.lastIndexOf("/") + 1);
				if (s.contains("&")) {
					// replace for http include fragments
					if (link.attr("href").contains("intmedaps.asp"))
						s = String.format("%x", s.hashCode());
					else
						continue;
				}
				link.attr("href", "assets/" + s);
				if (!cachedFilenames.contains(s)) {
					
					cachedFilenames.add(s);
					cacheInfo.filename = s;
					assetCacheInfos.add(cacheInfo);
					if (Comos.DEBUG) Log.d("Comos", this + ".cacheFromURL() found " + cacheInfo.url + " > " + cacheInfo.filename);
				}
			}
			// store index.html
			File file = new File(getCacheDirForURL(url, true), "index.html");
			// cacheID is set before the write so that a write failure can reset it to null.
			cacheID = getCacheDirForURL(url, false).getAbsolutePath();
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			try {
				if (Comos.DEBUG) Log.d("Comos", this + ".cacheFromURL() writing index to " + file.getAbsolutePath());
				out.write(doc.outerHtml());
			} catch (IOException e) {
				e.printStackTrace();
				cacheID = null;
			} finally {
				// close flushes the buffered writer; an IOException from it reaches the outer
				// catch and also nulls cacheID.
				out.close();
			}
			// load assets
			if(assetCacheInfos.size() > 0) {
				// Downloads run one after another on the calling thread, each with 30 s timeouts,
				// so the method blocks until all have finished or failed.
				for(CacheInfo ci : assetCacheInfos) {
					cacheFileWithInfo(ci, url);
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			cacheID = null;
		}
		return cacheID;
	}

	/**
	 * Same rewrite and store steps as cacheFromURL, applied to HTML the caller already holds. url
	 * only names the cache folder, and relative assets resolve against baseUrl. With no fetch, the
	 * outer catch can only see write errors from the page.
	 */
	public String cacheFromHtml(String html, String url, String baseUrl) {
		if (Comos.DEBUG) Log.d("Comos", this + "cacheFromHtml(" + url + ")");
		
		String cacheID = null;
		
		ArrayList<CacheInfo> assetCacheInfos = new ArrayList<CacheInfo>();
		ArrayList<String> cachedFilenames = new ArrayList<String>();
		
		try {
			// get document
			Document doc = Jsoup.parse(html);
			// modify elements with a src attribute
			Elements media = doc.select("[src]");
			for (Element src : media) {
				CacheInfo cacheInfo = new CacheInfo();
				cacheInfo.baseUrl = baseUrl;
				String s = src.attr("src");
				if (s.startsWith("http"))
					cacheInfo.url = s;
				else
					cacheInfo.url = cacheInfo.baseUrl + ((s.startsWith("/")) ? s : "/" + s);
				if (s.indexOf("/") >= 0)
					s = s.substring(s.lastIndexOf("/") + 1);
				if (s.contains("&")) {
					// replace for http include fragments
					if (src.attr("src").contains("intmedaps.asp") || src.attr("src").contains("DatasheetService"))
						s = String.format("%x", s.hashCode());
					else
						continue;
				}
				src.attr("src", "assets/" + s);
				if (!cachedFilenames.contains(s)) {
					cachedFilenames.add(s);
					cacheInfo.filename = s;
					assetCacheInfos.add(cacheInfo);
					if (Comos.DEBUG) Log.d("Comos", this + ".cacheFromHtml() found " + cacheInfo.url + " > " + cacheInfo.filename);
				}
			}
			// modify CSS elements
			Elements imports = doc.select("link[href]");
			for (Element link : imports) {
				CacheInfo cacheInfo = new CacheInfo();
				cacheInfo.baseUrl = baseUrl;
				String s = link.attr("href");
				if (s.startsWith("http"))
					cacheInfo.url = s;
				else
					cacheInfo.url = cacheInfo.baseUrl + ((s.startsWith("/")) ? s : "/" + s);
				if (s.indexOf("/") >= 0)
					s = s.substring(s.lastIndexOf("/") + 1);
				if (s.contains("&")) {
					// replace for http include fragments
					if (link.attr("href").contains("intmedaps.asp"))
						s = String.format("%x", s.hashCode());
					else
						continue;
				}
				link.attr("href", "assets/" + s);
				if (!cachedFilenames.contains(s)) {
					cachedFilenames.add(s);
					cacheInfo.filename = s;
					assetCacheInfos.add(cacheInfo);
					if (Comos.DEBUG) Log.d("Comos", this + ".cacheFromHtml() found " + cacheInfo.url + " > " + cacheInfo.filename);
				}
			}
			// store index.html
			File file = new File(getCacheDirForURL(url, true), "index.html");
			cacheID = getCacheDirForURL(url, false).getAbsolutePath();
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
				if (Comos.DEBUG) Log.d("Comos", this + ".cacheFromHtml() writing index to " + file.getAbsolutePath());
				out.write(doc.outerHtml());
			} catch (IOException e) {
				e.printStackTrace();
				cacheID = null;
			} finally {
				out.close();
			}
			// load assets
			if(assetCacheInfos.size() > 0) {
				for(CacheInfo ci : assetCacheInfos) {
					cacheFileWithInfo(ci, url);
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			cacheID = null;
		}
		return cacheID;
	}

	/**
	 * Downloads one file into the assets folder of url; baseUrl stays null, which is fine because
	 * cacheFileWithInfo reads only url and filename.
	 */
	public void cacheFileWithUrl(String fileUrl, String filename, String url) {
		CacheInfo info = new CacheInfo();
		info.url = fileUrl;
		info.filename = filename;
		cacheFileWithInfo(info, url);
	}

	/**
	 * The target file is opened only after getInputStream succeeds, so a failed connect or an HTTP
	 * error status (which makes getInputStream throw) leaves no file. An existing file of that
	 * name is overwritten.
	 */
	public void cacheFileWithInfo(CacheInfo info, String url) {
		File assetCacheDir = getAssetCacheDirForURL(url);
		File file = new File(assetCacheDir, info.filename);

		if (Comos.DEBUG) Log.d("Comos", this + ".cacheFileWithInfo(): caching " + info.filename + " to " + file.getAbsolutePath());

		try {
			
			URL assetUrl = new URL(info.url);
			HttpURLConnection conn = (HttpURLConnection)assetUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			Utils.CopyStream(is, os);
			os.close();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}

	public void removeCacheForUrl(String url) {
		if (Comos.DEBUG) Log.d("Comos", this + ".removeCacheForUrl(" + url + ")");
		File cacheDir = getCacheDirForURL(url, false);
		removeCacheDir(cacheDir.getAbsolutePath());
	}

	/**
	 * cacheID is resolved as a folder name under the root through getCacheDirForHash.
	 */
	public void removeCacheForCacheID(String cacheID) {
		if (Comos.DEBUG) Log.d("Comos", this + ".removeCacheForCacheID(" + cacheID + ")");
		File cacheDir = getCacheDirForHash(cacheID);
		removeCacheDir(cacheDir.getAbsolutePath());
	}

	/**
	 * Deletes the files in assets, the assets folder, index.html and then the folder. File.delete
	 * returns false on a non-empty folder, so any other content keeps the folder in place. A
	 * missing folder does nothing.
	 */
	public void removeCacheDir(String dir) {
		File cacheDir = new File(dir);
		if (cacheDir.exists()) {
			File assetCacheDir = new File(cacheDir, "assets");
			if (assetCacheDir.exists()) {
				String temp[] = assetCacheDir.list();
				for (String f : temp) {
					File file = new File(assetCacheDir, f);
					if (Comos.DEBUG) Log.d("Comos", this + ".removeCacheForUrl(): removing " + file.getAbsolutePath());
					file.delete();
				}
				assetCacheDir.delete();
			}
			File indexfile = new File(cacheDir, "index.html");
			if (Comos.DEBUG) Log.d("Comos", this + ".removeCacheForUrl(): removing " + indexfile.getAbsolutePath());
			indexfile.delete();
			cacheDir.delete();
		}
	}

    /**
     * One pending download: url is the absolute address fetched, filename is the name under
     * assets, and baseUrl is only recorded.
     */
    public class CacheInfo {
        public String baseUrl;
        public String url;
        public String filename;
    }
}
