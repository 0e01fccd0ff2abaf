/*
 * Tests the references module through shared fields that carry state between helpers.
 * openReferences sets activity and list, which waitForList, header, item and clickItem then read.
 * openFilter keeps its start request so that the filter's result can be handed back to the list.
 * Tests cover the list header count, menu refresh and mark-all-read, and hiding read items through
 * a preference. They also cover opening an item online or offline, the filter's key and text, and
 * the content provider's id URIs. Expected counts (8 served, 4 plant hits, 1 pharma hit) follow
 * the served data.
 */
package com.siemens.industry.comos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Reference;
import com.siemens.industry.comos.data.SearchKey;
import com.siemens.industry.comos.ui.fragment.ReferencesListFragment;
import com.siemens.industry.comos.ui.fragment.WebViewFragment;
import com.siemens.industry.comos.ui.widget.TableView;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ReferenceHelper;
import com.siemens.industry.comos.util.ReferencesLoader;
import com.siemens.industry.comos.util.SearchKeyHandler;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The references list (drawer entry 3), its search, read state, detail pages and filter. */
public class ReferencesTest extends AppTestBase {

	MainActivity activity;
	ReferencesListFragment list;
	/**
	 * Set by openFilter and used later to deliver the filter's result back to the list activity.
	 */
	ShadowActivity.IntentForResult filterRequest;

	void openReferences() throws Exception {
		activity = startApp();
		list = (ReferencesListFragment) openModule(activity, 3);
		// Eight is the number of served references.
		waitForList(8);
	}

	void waitForList(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count must be exact, so the list has to reach precisely this size.
				return list.getListAdapter().getCount() == count;
			}
		});
	}

	String header() {
		return ((TextView) activity.findViewById(R.id.text_news_header)).getText().toString();
	}

	EditText searchField() {
		return (EditText) activity.findViewById(R.id.editTextSearch);
	}

	Reference item(int position) {
		return (Reference) list.getListAdapter().getItem(position);
	}

	void clickItem(int position) {
		ListView lv = list.getListView();
		// getView is called without a convertView only to get a row view, and the position also
		// serves as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void listShowsTheServedReferencesNewestFirstWithCount() throws Exception {
		openReferences();
		// Positions 0 and 7 are the first and last rows of the newest-first order.
		assertEquals("Chemical plant extension", item(0).getTitle());
		assertEquals("Brewery", item(7).getTitle());
		assertEquals("8 references", header());
		// All eight start unread.
		assertEquals(8, ReferenceHelper.getUnreadReferencesCount(activity));
	}

	@Test
	public void refreshFromTheMenuFetchesAgain() throws Exception {
		openReferences();
		// Deleting the stored references first means the eight counted afterwards can only come
		// from the refresh.
		ReferencesLoader.deleteAllReferences();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ReferencesLoader.referencesCount(activity) == 8;
			}
		});
		waitForList(8);
	}

	@Test
	public void aRefreshOutlivingItsActivityMovesItsDialogToTheNewOne() throws Exception {
		startApp();
		recreateWhileRefreshing(3);
	}

	@Test
	public void hidingReadItemsTakesThemOutOfTheList() throws Exception {
		openReferences();
		clickItem(2);
		// The click on row 2 marked that item read. Committing the preference then drops it from
		// the list, leaving 7.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_hide_read_news", true).commit();
		waitForList(7);
	}

	@Test
	public void searchListsTheHitsAsFilteredAndClearEmptiesTheField() throws Exception {
		openReferences();
		searchField().setText("plant");
		activity.findViewById(R.id.imageViewSearch).performClick();
		waitForList(4);
		// idle lets the header text catch up with the list change.
		idle();
		assertEquals("4 references (filtered)", header());
		activity.findViewById(R.id.imageViewClear).performClick();
		assertEquals("", searchField().getText().toString());
	}

	@Test
	public void markAllReadLeavesEveryItemRead() throws Exception {
		openReferences();
		shadowOf(activity).clickMenuItem(R.id.menu_mark_all_read);
		// Mark-all-read asks first, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, ReferenceHelper.getUnreadReferencesCount(activity));
		assertTrue(item(3).getRead());
	}

	@Test
	public void openingAnItemOnlineMarksItReadAndShowsItsConvertedDetailPage() throws Exception {
		openReferences();
		clickItem(2);
		// Opening an item marks it read at once, so the unread count drops from 8 to 7.
		assertEquals(7, ReferenceHelper.getUnreadReferencesCount(activity));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		final WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		final WebViewFragment fragment = (WebViewFragment) web.getFragment();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the fragment's mHtml is non-null, and only then is the web
				// view's loaded data read.
				return fragment.mHtml != null;
			}
		});
		String html = shadowOf((WebView) web.findViewById(R.id.webViewService)).getLastLoadDataWithBaseURL().data;
		// The served detail is converted into a page that starts with a head, includes a style
		// block and shows the title as an h1.
		assertTrue(html, html.startsWith("<head>") && html.contains("<style") && html.contains("<h1>Water treatment plant</h1>"));
	}

	@Test
	public void openingAnItemOfflineShowsTheArticleDetail() throws Exception {
		openReferences();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network takes the offline path, so the item opens in ArticleDetailActivity
		// instead of the web view.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickItem(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(ArticleDetailActivity.class, started).setup().get();
		assertEquals("Chemical plant extension",
				((TextView) detail.findViewById(R.id.textArticleDetailTitle)).getText().toString());
	}

	/** Opens the filter from the list's menu; the request that started it is in filterRequest. */
	SearchParametersActivity openFilter() throws Exception {
		openReferences();
		shadowOf(activity).clickMenuItem(R.id.menu_filter);
		// The filter is started for a result, and the recorded request is kept for the later
		// receiveResult.
		filterRequest = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SearchParametersActivity.class.getName(), filterRequest.intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchParametersActivity.class, filterRequest.intent).setup().get();
	}

	/** Taps a row (or its detail button) and waits for the table that replaces it to hold the rows. */
	TableView tap(final Activity filter, int row, boolean detail, final int rows) throws Exception {
		// The table from before the tap is kept. The wait ends only when a different TableView
		// replaces it and holds the expected rows, so the old table never satisfies it.
		final TableView table = (TableView) filter.findViewById(R.id.tableView);
		View view = table.getChildAt(row);
		(detail ? view.findViewById(R.id.tableItemDetail) : view).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				TableView now = (TableView) filter.findViewById(R.id.tableView);
				return now != table && now.getChildCount() == rows;
			}
		});
		return (TableView) filter.findViewById(R.id.tableView);
	}

	String text(TableView table, int row, int id) {
		return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void filterTakesAKeyAndTheSearchTextBackAndTheListRefreshes() throws Exception {
		SearchParametersActivity filter = openFilter();
		// the industry row loads the top keys from the server, a detail button their sub-keys
		TableView keys = tap(filter, 0, false, 3);
		assertEquals("Chemicals", text(keys, 0, R.id.tableItemTitle));
		// The detail button of row 0, Chemicals, opens its sub-keys, and row 1 there is Pharma.
		TableView sub = tap(filter, 0, true, 2);
		assertEquals("Pharma", text(sub, 1, R.id.tableItemTitle));
		// Choosing Pharma returns to the single parameters row, whose subtitle shows it. The
		// static industry key becomes brc_1_2.
		TableView parameters = tap(filter, 1, false, 1);
		assertEquals("Pharma", text(parameters, 0, R.id.tableItemSubtitle));
		assertEquals("brc_1_2", SearchKeyHandler.industrySearchKey.key);
		((EditText) filter.findViewById(R.id.searchText)).setText("pharmaceutical");
		filter.findViewById(R.id.btnSearch).performClick();
		assertTrue(filter.isFinishing());
		// The finished filter's result code and intent are delivered by hand to the list activity
		// under the original request intent.
		shadowOf(activity).receiveResult(filterRequest.intent, shadowOf(filter).getResultCode(),
				shadowOf(filter).getResultIntent());
		waitForList(1);
		idle();
		assertEquals("pharmaceutical", searchField().getText().toString());
		assertEquals("Pharmaceutical plant", item(0).getTitle());
		// A single hit uses the singular form in the header.
		assertEquals("1 reference (filtered)", header());
	}

	@Test
	public void filterShowsTheKeysItIsGiven() throws Exception {
		SearchKey key = new SearchKey();
		key.topicKey = "brc_0";
		key.shortLabel = "Pharma";
		ArrayList<SearchKey> keys = new ArrayList<SearchKey>();
		keys.add(key);
		// An ArrayList of keys passed in the searchkeys extra fills the parameters table when the
		// filter starts.
		Intent intent = new Intent(context(), SearchParametersActivity.class).putExtra("searchkeys", keys);
		Activity filter = Robolectric.buildActivity(SearchParametersActivity.class, intent).setup().get();
		assertEquals("Pharma", text((TableView) filter.findViewById(R.id.tableView), 0, R.id.tableItemSubtitle));
	}

	@Test
	public void filterResetClearsTheTextAfterYes() throws Exception {
		SearchParametersActivity filter = openFilter();
		EditText text = (EditText) filter.findViewById(R.id.searchText);
		text.setText("plant");
		filter.findViewById(R.id.btnClearSearch).performClick();
		// The clear button asks first, and only the positive answer empties the text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", text.getText().toString());
	}

	/** ReferenceContentProvider, declared in the manifest: a reference and a news row asked for by their id URIs. */
	@Test
	public void theProviderAnswersARowByItsIdUri() throws Exception {
		ContentResolver resolver = startApp().getContentResolver();
		// R rows go through the reference URI and N rows through the news URI. The insert returns
		// the new row's id URI, which is queried straight back for its title.
		for (String type : new String[] { "R", "N" }) {
			ContentValues values = new ContentValues();
			values.put("title", "Row " + type);
			values.put("type", type);
			Cursor c = resolver.query(resolver.insert(type.equals("R") ? Comos.Reference.CONTENT_URI_REFERENCE
					: Comos.Reference.CONTENT_URI_NEWS, values), new String[] { "title" }, null, null, null);
			assertTrue(c.moveToFirst());
			assertEquals("Row " + type, c.getString(0));
			// An id URI answers exactly one row.
			assertEquals(1, c.getCount());
		}
	}
}
