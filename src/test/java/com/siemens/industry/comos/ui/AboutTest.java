/*
 * Exercises the product overview screen and what hangs off it: the six product buttons with their
 * summaries and asset pages, link handling in the detail page's WebView, and the brochure and
 * video lists opened from its menu. Robolectric starts nothing by itself, so each activity is
 * built from the intent that the previous one recorded. Loading and downloading run in the
 * background, so tests poll with waitUntil. A latch from holdTasks is counted down only after an
 * activity is left or recreated, so the pending work completes after that change. Downloaded files
 * are compared byte for byte with the stub server's data.
 */
package com.siemens.industry.comos.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Brochure;
import com.siemens.industry.comos.ui.fragment.AboutComosFragment;
import com.siemens.industry.comos.ui.widget.AboutButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTestBase {

	/**
	 * Kept so the PDF test can recreate the detail page and then ask for the new instance.
	 */
	private ActivityController<AboutComosDetailActivity> detailController;

	/** Starts the app and opens the checked product's page with the more button. */
	private AboutComosDetailActivity openDetail() throws Exception {
		MainActivity main = startApp();
		// The globe button is checked at start, so one click on it opens its detail page at once.
		main.findViewById(R.id.btnAboutComos).performClick();
		detailController = Robolectric.buildActivity(AboutComosDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return detailController.get();
	}

	/** Starts the list that a menu item of the detail page asks for. */
	private <T extends Activity> ActivityController<T> startList(Activity detail, int item, Class<T> type) {
		// clickMenuItem returns false when the menu has no such item, which fails the test.
		assertTrue(shadowOf(detail).clickMenuItem(item));
		return Robolectric.buildActivity(type, shadowOf(detail).getNextStartedActivity()).setup();
	}

	private void goOffline() {
		// With no active network info the app sees no connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Taps a menu item of the detail page, starts the activity that it asks for and waits for its rows. */
	private Activity openList(int item, Class<? extends Activity> type, final int rows) throws Exception {
		AboutComosDetailActivity detail = openDetail();
		assertTrue(shadowOf(detail).clickMenuItem(item));
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The menu item must ask for the expected list activity, not just any activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		final Activity list = Robolectric.buildActivity(type, intent).setup().get();
		// Rows appear only after the background load, so the test polls until the container holds
		// exactly the expected number.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) list.findViewById(R.id.itemsContainer)).getChildCount() == rows;
			}
		});
		return list;
	}

	private View row(Activity list, int index) {
		// The clickable part of each row is its itemView child.
		return ((ViewGroup) list.findViewById(R.id.itemsContainer)).getChildAt(index).findViewById(R.id.itemView);
	}

	private void waitForStart(final Activity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Ends on success, an activity start, or on failure, a toast; peek leaves the
				// start queued for the test to take.
				return shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
			}
		});
	}

	@Test
	public void productButtonShowsSummaryAndCheckedOneOpensItsPage() throws Exception {
		MainActivity main = startApp();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutComosFragment);
		// The three arrays are aligned by index: button i, its summary text i and its asset file
		// i.
		int[] buttons = { R.id.btnAutomation, R.id.btnOperations, R.id.btnLifecycle, R.id.btnPlatform, R.id.btnProcess, R.id.btnGlobe };
		int[] texts = { R.string.short_text_automation, R.string.short_text_operation, R.string.short_text_lifecycle,
				R.string.short_text_platform, R.string.short_text_process, R.string.short_text_comos };
		int[] files = { R.string.file_automation, R.string.file_operations, R.string.file_lifecycle, R.string.file_platform,
				R.string.file_process, R.string.file_globe };
		assertTrue(((AboutButton) main.findViewById(R.id.btnGlobe)).isChecked());
		for (int i = 0; i < buttons.length; i++) {
			AboutButton button = (AboutButton) main.findViewById(buttons[i]);
			// A click on an unchecked button only selects it and shows its summary; the second
			// click on the now checked button opens the detail page.
			if (!button.isChecked()) {
				button.performClick();
				assertNull(shadowOf(main).getNextStartedActivity());
			}
			assertEquals(main.getString(texts[i]), ((TextView) main.findViewById(R.id.textViewAbout)).getText().toString());
			assertTrue(button.isChecked());
			// Only one button may be checked; the neighbour wraps with % 6, so for globe at index
			// 5 the check looks at automation at index 0.
			assertFalse(((AboutButton) main.findViewById(buttons[(i + 1) % 6])).isChecked());
			button.performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(AboutComosDetailActivity.class.getName(), intent.getComponent().getClassName());
			// Opening and closing the asset fails the test if the named file is not packaged.
			main.getAssets().open(main.getString(files[i])).close();
			AboutComosDetailActivity detail = Robolectric.buildActivity(AboutComosDetailActivity.class, intent).setup().get();
			assertEquals("file:///android_asset/" + main.getString(files[i]),
					shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void detailLinksOpenWebViewOrLoadInPlace() throws Exception {
		AboutComosDetailActivity detail = openDetail();
		WebView webView = (WebView) detail.findViewById(R.id.webview);
		// An http page is passed to WebViewActivity in the link extra rather than loaded in place.
		String web = "http://localhost/files/page.html";
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, web));
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(web, intent.getStringExtra("link"));

		String page = "file:///android_asset/about/automation.html";
		// An asset page loads in the same WebView and starts no activity.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page));
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// a PDF on the web is downloaded and opened, also when the page is recreated meanwhile
		mountStorageAndInstallPdfViewer();
		CountDownLatch release = holdTasks();
		// The port comes from the server.port system property, falling back to 8642 when it is
		// unset.
		String pdf = "http://localhost:" + Integer.getInteger("server.port", 8642) + "/files/report.pdf";
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, pdf));
		// Unlike a plain web link, a PDF starts nothing at once; a progress dialog shows while it
		// downloads.
		assertNull(shadowOf(detail).getNextStartedActivity());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Recreating dismisses the old instance's dialog; the finished download must reach the new
		// instance, so the viewer intent is taken from detailController.get() afterwards.
		detailController.recreate();
		assertFalse(progress.isShowing());
		release.countDown();
		waitForStart(detailController.get());
		Intent viewer = shadowOf(detailController.get()).getNextStartedActivity();
		assertEquals("application/pdf", viewer.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/report.pdf")),
				Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
	}

	@Test
	public void brochuresAreListedStoredAndOpenedInAViewer() throws Exception {
		Activity brochures = openList(R.id.menu_brochures, BrochureActivity.class, 2);
		// Loading the list also stores each brochure, so the DAO holds the same two rows.
		assertEquals(2, MainActivity.daoSession().getBrochureDao().count());
		assertEquals("Overview", ((TextView) row(brochures, 0).findViewById(R.id.textItemTitle)).getText().toString());

		row(brochures, 0).performClick();
		// Without a PDF viewer the click only shows an alert.
		assertEquals(brochures.getString(R.string.alert_no_pdfviewer),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(brochures).getNextStartedActivity());

		mountStorageAndInstallPdfViewer();
		row(brochures, 0).performClick();
		waitForStart(brochures);
		Intent viewer = shadowOf(brochures).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		Brochure stored = MainActivity.daoSession().getBrochureDao().loadAll().get(0);
		// Clearing the session drops its cached entities, so the load below reads the row back
		// from the database.
		MainActivity.daoSession().clear();
		stored = MainActivity.daoSession().getBrochureDao().load(stored.getId());
		assertEquals(viewer.getData().getPath(), stored.getPath());
		// A download date after the publication date is what lets the last click reuse the stored
		// file without downloading again.
		assertTrue(stored.getDownloadDate().after(stored.getPubDate()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/report.pdf")),
				Files.readAllBytes(new File(stored.getPath()).toPath()));

		// downloaded after its publication: the stored copy opens at once
		row(brochures, 0).performClick();
		// No waiting here: the stored copy's viewer starts before performClick returns.
		assertEquals(stored.getPath(), shadowOf(brochures).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void failedBrochureDownloadStoresNothing() throws Exception {
		Activity brochures = openList(R.id.menu_brochures, BrochureActivity.class, 2);
		mountStorageAndInstallPdfViewer();
		// the session hands out the list's own entity
		Brochure brochure = MainActivity.daoSession().getBrochureDao().loadAll().get(0);
		// Pointing this entity at a file the server lacks makes the download fail.
		brochure.setLinkUrl(brochure.getLinkUrl().replace("report.pdf", "missing.pdf"));
		// Positions count from 1 while rows count from 0, so position 1 is row 0.
		row(brochures, brochure.getPosition() - 1).performClick();
		waitForStart(brochures);
		assertEquals(brochures.getString(R.string.alert_download_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(brochures).getNextStartedActivity());
		assertNull(brochure.getPath());

		// offline, what the failed download left is not taken for the brochure
		ShadowToast.reset();
		// Offline, any file the failed attempt left behind must not be opened; the same error
		// toast appears and the path stays null.
		goOffline();
		row(brochures, brochure.getPosition() - 1).performClick();
		waitForStart(brochures);
		assertEquals(brochures.getString(R.string.alert_download_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(brochures).getNextStartedActivity());
		assertNull(brochure.getPath());
	}

	@Test
	public void listsLeftOrRecreatedWhileLoadingStillStoreAndShowTheirItems() throws Exception {
		AboutComosDetailActivity detail = openDetail();
		CountDownLatch release = holdTasks();
		// Each list is started and torn down at once while its load is held; afterwards both loads
		// must still store their two rows with no list alive.
		startList(detail, R.id.menu_brochures, BrochureActivity.class).pause().stop().destroy();
		startList(detail, R.id.menu_videos, VideoActivity.class).pause().stop().destroy();
		release.countDown();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.daoSession().getBrochureDao().count() == 2 && MainActivity.daoSession().getVideoDao().count() == 2;
			}
		});

		release = holdTasks();
		final ActivityController<BrochureActivity> brochures = startList(detail, R.id.menu_brochures, BrochureActivity.class);
		// Recreated while loading, the list must show both rows in the new instance.
		brochures.recreate();
		release.countDown();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) brochures.get().findViewById(R.id.itemsContainer)).getChildCount() == 2;
			}
		});
	}

	@Test
	public void videosAreListedStoredAndOpened() throws Exception {
		Activity videos = openList(R.id.menu_videos, VideoActivity.class, 2);
		assertEquals(2, MainActivity.daoSession().getVideoDao().count());
		assertEquals("Introduction", ((TextView) row(videos, 0).findViewById(R.id.textItemTitle)).getText().toString());
		row(videos, 0).performClick();
		Intent started = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// A video opens as a VIEW intent on its stored link URL, with no download.
		assertEquals(MainActivity.daoSession().getVideoDao().loadAll().get(0).getLinkUrl(), started.getDataString());
	}
}
