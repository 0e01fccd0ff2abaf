/*
 * Tests the partners and services lists at module positions 5 and 6 under Robolectric. Each test
 * starts the app, opens a module and waits for its list adapter to hold the expected number of
 * rows. It then checks the rows shown, the rows stored through the DAO session, and what a refresh
 * or a tap on a row starts. openList returns the fragment that rows flattens into one string and
 * that open taps a row of. refresh clicks the menu item and blocks until the dialog it opens has
 * closed. Row totals include category header rows as well as entries.
 */
package com.siemens.industry.comos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Partner;
import com.siemens.industry.comos.data.Service;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class PartnersServicesTest extends AppTestBase {

	/** Opens the module and waits until its list holds the given number of rows. */
	ListFragment openList(MainActivity activity, int position, final int rows) throws Exception {
		// The module at the given position is cast to a ListFragment, so a different screen at
		// that position fails here with a ClassCastException.
		final ListFragment fragment = (ListFragment) openModule(activity, position);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null when polling starts, so it is checked before
				// getCount. The test is for exact equality, so any other count keeps the wait
				// going.
				return fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == rows;
			}
		});
		return fragment;
	}

	/** The rows as shown: headers in brackets, then each partner's name or each service's country. */
	String rows(ListFragment fragment) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
			Object item = fragment.getListAdapter().getItem(i);
			// Example: a header row whose item prints as Consultants becomes "[Consultants];". A
			// Partner adds its name and a Service adds its country, so headers and entries can be
			// told apart in one expected string.
			sb.append(item instanceof Partner ? ((Partner) item).getName()
					: item instanceof Service ? ((Service) item).getCountry() : "[" + item + "]").append(";");
		}
		return sb.toString();
	}

	/** Taps the menu's refresh item and waits until its progress dialog is gone. */
	void refresh(Activity activity) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// The latest dialog is taken right after the click, so the assert fails unless the refresh
		// showed its progress dialog at once.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
	}

	/** Taps the list's row and returns the activity of that type that it starts, created and shown. */
	<T extends Activity> T open(MainActivity activity, ListFragment fragment, int position, Class<T> type) {
		ListView list = fragment.getListView();
		// getView is called without a convertView only to get a row view to pass. The position
		// also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The shadow records the intent the tap started instead of launching it. That intent is
		// checked and then used to build the target activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its views are
		// ready when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void partnersAreListedByCategoryStoredAndRefreshedWithoutDuplicates() throws Exception {
		MainActivity activity = startApp();
		// Five rows: two category headers plus three partners, matching the three stored partner
		// rows.
		ListFragment fragment = openList(activity, 5, 5);
		assertEquals("[Consultants];Plant Planning Partners;[System integrators];Example Engineering;Sample Automation;",
				rows(fragment));
		assertEquals(3, MainActivity.daoSession().getPartnerDao().count());

		// A second download of the same three partners must replace them rather than append. So
		// the stored count and the list size stay as before.
		refresh(activity);
		assertEquals(3, MainActivity.daoSession().getPartnerDao().count());
		assertEquals(5, fragment.getListAdapter().getCount());
	}

	@Test
	public void aPartnerNameWithAnOpenParenthesisIsListedWhole() throws Exception {
		// a partner served without a country, so no closing parenthesis follows
		ReflectionHelpers.<List<String[]>>getField(server, "partners")
				.add(new String[] { "103", "System integrators", "Example Services (EMEA", "", "Ring Road 8" });
		// The expected string places the new entry between Example Engineering and Sample
		// Automation, inside its category.
		assertEquals("[Consultants];Plant Planning Partners;[System integrators];Example Engineering;Example Services (EMEA;"
				+ "Sample Automation;", rows(openList(startApp(), 5, 6)));
	}

	@Test
	public void aPartnerOpensItsDetailPage() throws Exception {
		MainActivity activity = startApp();
		// Row 3 is Example Engineering, the first entry under System integrators. Rows 0 and 2 are
		// headers.
		Activity view = open(activity, openList(activity, 5, 5), 3, PartnerViewActivity.class);
		assertEquals("Example Engineering", view.getTitle().toString());
		final ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.partnerWebView));
		// The page arrives later than the activity's setup, so the test waits for
		// loadDataWithBaseURL to have been called before reading it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return web.getLastLoadDataWithBaseURL() != null;
			}
		});
		// The port comes from the server.port system property, with 8642 as the default. The path
		// ends in the partner's id 101, not in its row position.
		assertEquals("http://localhost:" + Integer.getInteger("server.port", 8642) + "/partners/101",
				web.getLastLoadDataWithBaseURL().baseUrl);
		String page = web.getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Example Engineering") && page.contains("Ring Road 7"));
	}

	@Test
	public void servicesAreListedByCategoryStoredAndRefreshedWithoutDuplicates() throws Exception {
		MainActivity activity = startApp();
		ListFragment fragment = openList(activity, 6, 5);
		// Services are grouped by category and shown by country, so Germany appears once under
		// each category.
		assertEquals("[Technical support];Austria;Germany;[Training];Germany;", rows(fragment));
		assertEquals(3, MainActivity.daoSession().getServiceDao().count());

		refresh(activity);
		assertEquals(3, MainActivity.daoSession().getServiceDao().count());
		assertEquals(5, fragment.getListAdapter().getCount());
	}

	@Test
	public void aServiceShowsItsRowsDialsAndMails() throws Exception {
		MainActivity activity = startApp();
		// Row 2 is the Austria... no; row 2 is Germany under Technical support (row 0 is its
		// header, row 1 Austria).
		Activity view = open(activity, openList(activity, 6, 5), 2, ServiceViewActivity.class);
		ViewGroup table = (ViewGroup) view.findViewById(R.id.serviceTableView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			TextView title = (TextView) table.getChildAt(i).findViewById(R.id.tableItemTitle);
			TextView subtitle = (TextView) table.getChildAt(i).findViewById(R.id.tableItemSubtitle);
			// Rows with a title view are written as title=subtitle. Rows without one are plain
			// TextViews, like the address block, and add their whole text. Children 0 to 5 are
			// country, address, phone, fax, contact and e-mail, and the clicks below rely on that
			// order.
			sb.append(title != null ? title.getText() + "=" + subtitle.getText()
					: ((TextView) table.getChildAt(i)).getText()).append("|");
		}
		assertEquals("Germany=|Support Centre\nMain Street 1\n12345 Sample City|Phone=+49 123 456 0|Fax=+49 123 456 1"
				+ "|Contact=Service desk|E-mail=support@example.com|", sb.toString());

		// Child 2 is the phone row. Tapping it must give a VIEW intent with a tel URI that carries
		// the number unchanged, spaces included.
		table.getChildAt(2).performClick();
		Intent dial = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		assertEquals("+49 123 456 0", dial.getData().getSchemeSpecificPart());

		table.getChildAt(5).performClick();
		// The e-mail row starts an intent that wraps the SEND intent in EXTRA_INTENT, so it is
		// unwrapped before checking.
		Intent mail = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void aRefreshOutlivingItsActivityMovesItsDialogAndListToTheNewOne() throws Exception {
		startApp();
		for (int module : new int[] { 5, 6 }) {
			// Once the activity has been replaced during a refresh, the list adapter must have
			// been built around the new activity, which controller.get() now returns.
			ListFragment fragment = (ListFragment) recreateWhileRefreshing(module);
			assertSame(controller.get(), ((ArrayAdapter<?>) fragment.getListAdapter()).getContext());
		}
	}

	@Test
	public void listsLeftWhileTheirTasksWaitAreStillStored() throws Exception {
		MainActivity activity = startApp();
		// The lists' tasks queue behind this one and start only after their modules are left.
		CountDownLatch leave = holdTasks();
		openModule(activity, 6);
		openModule(activity, 5);
		openModule(activity, 0);
		// Releasing the latch lets the queued list tasks run after module 0 is already shown. The
		// wait passes only if both tasks still stored their three rows.
		leave.countDown();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.daoSession().getServiceDao().count() == 3
						&& MainActivity.daoSession().getPartnerDao().count() == 3;
			}
		});
	}
}
