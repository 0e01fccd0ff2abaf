/*
 * Robolectric tests of the news module: the list, refresh and read state, the article screen with
 * its share and website links, PDF downloads, the page viewer's history and link handling, and the
 * news content provider. openNews and openArticle fill the shared activity, list and
 * articleController fields that the helpers read, so one of them must run first. Work that ends
 * off the main thread is awaited with waitUntil, and started activities are taken one at a time
 * from the shadow activity. PDF checks compare the downloaded file byte for byte with the served
 * file on disk.
 */
package com.siemens.industry.comos.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.News;
import com.siemens.industry.comos.ui.fragment.NewsListFragment;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.NewsLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class NewsTest extends AppTestBase {

	/**
	 * Set by openNews and read by item, row and header.
	 */
	MainActivity activity;
	NewsListFragment list;

	void openNews() throws Exception {
		activity = startApp();
		list = (NewsListFragment) openModule(activity, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits only for a first row. Tests that need an exact count wait for it
				// themselves.
				return list.getListAdapter().getCount() > 0;
			}
		});
	}

	News item(int position) {
		return (News) list.getListAdapter().getItem(position);
	}

	View row(int position) {
		// Builds a fresh row view each time, so it reflects the adapter's current data.
		ListView view = list.getListView();
		return view.getAdapter().getView(position, null, view);
	}

	String header() {
		return text(activity, R.id.text_news_header);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the served 64 x 64 thumbnail instead of the placeholder. */
	void waitForImage(final ImageView view) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A bitmap 64 pixels wide tells the served thumbnail apart from the placeholder.
				return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
	}

	Intent waitForStart(final Activity from) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent back, since it cannot
		// assign to a captured local variable.
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next recorded start, and polling goes on until one appears.
				return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return started[0];
	}

	/**
	 * Set by openArticle so that a test can recreate the article activity later.
	 */
	ActivityController<ArticleDetailActivity> articleController;

	ArticleDetailActivity openArticle(int position) {
		list.getListView().performItemClick(row(position), position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through its start-up lifecycle, and the controller is kept for
		// recreate.
		articleController = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
		idle();
		return articleController.get();
	}

	/** The viewer was started on the downloaded copy of the served PDF. */
	void assertPdfOpened(Intent view) throws Exception {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The path is relative to the working directory and names the file the test server serves.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/report.pdf")),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void listsTheFeedNewestFirstWithThumbnailsAndUnreadCount() throws Exception {
		openNews();
		assertEquals(3, list.getListAdapter().getCount());
		// Newest first: item 0 is the latest feed entry and item 2 the oldest. The header counts
		// all three as unread.
		assertEquals("Annual report published", item(0).getTitle());
		assertEquals("Training dates announced", item(2).getTitle());
		assertEquals("3 unread news items", header());
		waitForImage((ImageView) row(0).findViewById(R.id.newsThumb));
	}

	@Test
	public void refreshTakesInANewItem() throws Exception {
		openNews();
		// addNews makes the server serve one more item on the next fetch. It then sorts first, and
		// the unread count rises to 4.
		server.addNews("Fresh item", "Just served.");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter().getCount() == 4;
			}
		});
		assertEquals("Fresh item", item(0).getTitle());
		assertEquals("4 unread news items", header());
	}

	@Test
	public void aRefreshOutlivingItsActivityMovesItsDialogToTheNewOne() throws Exception {
		startApp();
		recreateWhileRefreshing(1);
	}

	@Test
	public void markAllReadLeavesNoneUnread() throws Exception {
		openNews();
		shadowOf(activity).clickMenuItem(R.id.menu_mark_all_read);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return header().equals("0 unread news items");
			}
		});
		for (int i = 0; i < 3; i++)
			assertFalse(row(i).findViewById(R.id.textNewsTitle).isEnabled());
	}

	@Test
	public void openingAnItemMarksItReadAndShowsIt() throws Exception {
		openNews();
		ArticleDetailActivity article = openArticle(1);
		// Opening item 1 marks that listed entity read and leaves 2 of the 3 unread.
		assertTrue(item(1).getRead());
		assertEquals(2, NewsLoader.getUnreadNewsCount(activity));
		assertEquals("New office opened", text(article, R.id.textArticleDetailTitle));
		assertEquals("A new office in the city centre welcomes visitors from Monday to Friday.",
				text(article, R.id.textArticleDetailSubtitle));
		assertEquals(View.VISIBLE, article.findViewById(R.id.layoutOpenWebsite).getVisibility());
		waitForImage((ImageView) article.findViewById(R.id.articleThumb));
	}

	@Test
	public void shareSendsTheLink() throws Exception {
		openNews();
		openArticle(2);
		Intent share = sharedIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Training dates announced", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(item(2).getLinkUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void websiteLinkToAPdfDownloadsAndOpensIt() throws Exception {
		mountStorageAndInstallPdfViewer();
		openNews();
		ArticleDetailActivity article = openArticle(0);
		article.findViewById(R.id.text_link_website).performClick();
		// Opening the link downloads the file, then starts the viewer on the local copy.
		assertPdfOpened(waitForStart(article));
	}

	@Test
	public void pdfDownloadOutlivesTheRecreatedArticleButNotItsDialog() throws Exception {
		mountStorageAndInstallPdfViewer();
		openNews();
		openArticle(0);
		// Tasks stay blocked until the latch counts down, so the download is still running when
		// the article is recreated.
		CountDownLatch release = holdTasks();
		articleController.get().findViewById(R.id.text_link_website).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		articleController.recreate();
		// The progress dialog closes together with the old activity instance.
		assertFalse(progress.isShowing());
		release.countDown();
		// articleController.get() now returns the recreated instance, and the viewer is started
		// from it.
		assertPdfOpened(waitForStart(articleController.get()));
	}

	/** The download of a PDF that the server doesn't have ends with the error toast, no viewer. */
	void assertDownloadFailed(Activity from) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for either outcome, so a wrongly started viewer fails the assertions below
				// instead of making the wait time out.
				return ShadowToast.getLatestToast() != null || shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		assertEquals(from.getString(R.string.alert_download_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void websiteLinkToAMissingPdfOpensNothing() throws Exception {
		mountStorageAndInstallPdfViewer();
		openNews();
		// Points the first item's link at a file the server does not have, before the article is
		// opened.
		item(0).setLinkUrl(item(0).getLinkUrl().replace("report.pdf", "missing.pdf"));
		ArticleDetailActivity article = openArticle(0);
		article.findViewById(R.id.text_link_website).performClick();
		assertDownloadFailed(article);

		// offline, what the failed download left is not opened
		ShadowToast.reset();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		article.findViewById(R.id.text_link_website).performClick();
		assertDownloadFailed(article);
	}

	@Test
	public void hidingReadNewsTakesThemOutOfTheList() throws Exception {
		openNews();
		openArticle(1);
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("pref_hide_read_news", true).commit();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The read item 1 drops out, so the former item 2 moves up to position 1.
				return list.getListAdapter().getCount() == 2;
			}
		});
		assertEquals("Training dates announced", item(1).getTitle());
	}

	/** Opens the second item's website link, a page, in WebViewActivity. */
	WebViewActivity openPage() throws Exception {
		openNews();
		ArticleDetailActivity article = openArticle(1);
		article.findViewById(R.id.text_link_website).performClick();
		Intent intent = shadowOf(article).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		idle();
		return web;
	}

	/** The options menu as the window builds it now. */
	static Menu menu(Activity activity) {
		// A fresh menu is built each time, so it holds only the items the activity adds for its
		// current state.
		RoboMenu menu = new RoboMenu(activity);
		// For the options panel, onCreatePanelMenu calls the activity's onCreateOptionsMenu with
		// this menu.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void pageShowsAndBackAndForwardFollowTheHistory() throws Exception {
		WebViewActivity web = openPage();
		WebView view = (WebView) web.findViewById(R.id.webViewService);
		ShadowWebView page = shadowOf(view);
		String first = item(1).getLinkUrl();
		assertEquals(first, page.getLastLoadedUrl());
		assertNull(menu(web).findItem(R.id.menu_back));

		// a link followed in the page, as the engine does it
		String second = first + "#more";
		// false means the client leaves the anchor link for the WebView to load itself.
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, second));
		// The shadow does not navigate on its own, so both history entries are pushed by hand
		// before onPageFinished.
		page.pushEntryToHistory(first);
		page.pushEntryToHistory(second);
		page.getWebViewClient().onPageFinished(view, second);
		// With two history entries, back is offered and forward is not. After going back, forward
		// appears.
		assertNotNull(menu(web).findItem(R.id.menu_back));
		assertNull(menu(web).findItem(R.id.menu_forward));

		shadowOf(web).clickMenuItem(R.id.menu_back);
		assertEquals(first, view.getUrl());
		assertNotNull(menu(web).findItem(R.id.menu_forward));
		shadowOf(web).clickMenuItem(R.id.menu_forward);
		assertEquals(second, view.getUrl());
	}

	@Test
	public void linksInAPageOpenPdfsAndMailsAndSayWhenOffline() throws Exception {
		mountStorageAndInstallPdfViewer();
		WebViewActivity web = openPage();
		WebView view = (WebView) web.findViewById(R.id.webViewService);
		WebViewClient client = shadowOf(view).getWebViewClient();
		String base = item(1).getLinkUrl().replace("page.html", "");

		// true means the app handles the link itself and the page stays as it is.
		assertTrue(client.shouldOverrideUrlLoading(view, base + "report.pdf"));
		assertPdfOpened(waitForStart(web));
		assertTrue(client.shouldOverrideUrlLoading(view, base + "missing.pdf"));
		assertDownloadFailed(web);

		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@example.com"));
		// The mailto link starts a chooser, and the mail intent is its EXTRA_INTENT.
		Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// While offline, the link is still taken over, and a toast says there is no connection
		// instead of loading the page.
		assertTrue(client.shouldOverrideUrlLoading(view, base + "page.html#more"));
		assertEquals(context().getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
	}

	/** NewsContentProvider, declared in the manifest: the data column reads back what was stored in it. */
	@Test
	public void theProviderReturnsTheDataColumn() throws Exception {
		ContentResolver resolver = startApp().getContentResolver();
		ContentValues values = new ContentValues();
		// A byte array is stored in a BLOB column and read back with getBlob.
		values.put("data", new byte[] { 1, 2, 3 });
		values.put("read", 0);
		// The URI returned by insert points at the new row, so the query returns just that row.
		Cursor c = resolver.query(resolver.insert(Comos.News.CONTENT_URI_NEWS, values), new String[] { "data" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertArrayEquals(new byte[] { 1, 2, 3 }, c.getBlob(0));
	}
}
