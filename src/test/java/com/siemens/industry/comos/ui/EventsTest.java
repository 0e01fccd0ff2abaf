/*
 * Robolectric tests of the events module. Each test starts the app, opens the events list through
 * the drawer, and checks the list, its menu actions, the detail screen and the events content
 * provider against the served feed and the rows in the event DAO. openEvents and openDetail fill
 * the shared activity and list fields, so row and the detail helpers work only after one of them
 * has run. Expected dates come from day(), which counts from the current day, so the assertions
 * hold whatever day the tests run. Dialogs are answered with confirm, and started intents are
 * taken from the shadow activity in the order they were started.
 */
package com.siemens.industry.comos.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.Event;
import com.siemens.industry.comos.data.EventDao;
import com.siemens.industry.comos.ui.fragment.EventsListFragment;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.EventLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EventsTest extends AppTestBase {

	/**
	 * Set by openEvents; row and the list assertions read these fields, so they stay null until a
	 * test has opened the list.
	 */
	MainActivity activity;
	EventsListFragment list;

	/**
	 * Opens drawer entry 4, which MainActivityTest shows is the events list, then blocks until the
	 * list has rows, the latest dialog has closed and no loader is still running.
	 */
	void openEvents() throws Exception {
		activity = startApp();
		list = (EventsListFragment) openModule(activity, 4);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// stored events list before the fetch ends; the list is whole once its refresh has reloaded it
				return list.getListAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing()
						&& !list.getLoaderManager().hasRunningLoaders();
			}
		});
	}

	Event row(int position) {
		// Reads the adapter rather than the DAO, so it shows the list as last loaded.
		return (Event) list.getListAdapter().getItem(position);
	}

	/** The served time of day, days from today, as the stand-in server's data names it. */
	static Date day(int days, int hour) {
		// Example: day(14, 9) yields 09:00:00.000 fourteen days after today. Seconds and
		// milliseconds are zeroed so the result can be compared exactly with stored times in
		// milliseconds.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * Clicks the positive button of the most recent alert dialog, then idles so that the handler's
	 * work and any activity it starts are done before the next assertion.
	 */
	void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the first event (the spring conference) from the list. */
	Activity openDetail() throws Exception {
		openEvents();
		ListView view = list.getListView();
		// Clicking position 0 runs the list's click handler. The handler must start
		// EventDetailActivity, and the shadow only records that intent.
		view.performItemClick(list.getListAdapter().getView(0, null, view), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is replayed into an activity that Robolectric builds and runs
		// through setup, because nothing starts it on its own.
		Activity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		idle();
		return detail;
	}

	/** A row of one of the detail's tables. */
	static View cell(Activity detail, int table, int index) {
		// The index counts the table's child rows from 0. getChildAt returns null for an index
		// past the end.
		return ((ViewGroup) detail.findViewById(table)).getChildAt(index);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The mail that a chooser started from the activity carries. */
	static Intent mail(Activity detail) {
		// getNextStartedActivity takes the intent off the recorded queue, so each call yields the
		// next start.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** An event stored by an earlier fetch. */
	static void stored(String itemid, int startDays, int endDays) {
		// Inserts directly through the DAO before the app fetches, so a test can see how stored
		// rows and the feed combine. The event starts at 09:00 on day startDays and ends at 17:00
		// on day endDays; negative offsets lie in the past.
		Event ev = new Event();
		ev.setItemid(itemid);
		ev.setLanguage("en");
		ev.setTitle(itemid);
		ev.setStartDate(day(startDays, 9));
		ev.setEndDate(day(endDays, 17));
		ev.setRead(false);
		MainActivity.daoSession().getEventDao().insert(ev);
	}

	@Test
	public void listShowsUpcomingEventsByStartDateAndDropsPastOnes() throws Exception {
		// stored first, but starts last; and one that the feed still names but that has ended
		stored("ev-3", 60, 62);
		stored("ev-0", -3, -2);
		openEvents();
		// Three listed rows and three DAO rows: the ended ev-0 is neither shown nor kept, and the
		// rows follow start date rather than insertion order.
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Spring conference", row(0).getTitle());
		assertEquals("User meeting", row(1).getTitle());
		assertEquals("Trade fair", row(2).getTitle());
		assertEquals(3, MainActivity.daoSession().getEventDao().queryBuilder().buildCount().count());
		View card = list.getListAdapter().getView(0, null, list.getListView());
		SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
		// The card shows dates only. The end, which is stored as day(15, 17), formats to the same
		// dd.MM.yyyy string as day(15, 9).
		assertEquals(date.format(day(14, 9)) + " - " + date.format(day(15, 9)), text(card, R.id.textEventDate));
	}

	@Test
	public void refreshTakesUpTheServedData() throws Exception {
		openEvents();
		EventDao dao = MainActivity.daoSession().getEventDao();
		Event first = row(0);
		// A local title and link are written before the refresh, to show that the served values
		// overwrite them.
		first.setTitle("Stale title");
		first.setLinkUrl("http://localhost/moved.html");
		dao.update(first);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// the feed updates the listed entity itself, so its refresh may still be posting
				return "Spring conference".equals(row(0).getTitle()) && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The served link is back and the count is still 3, so the refresh updated the existing
		// row rather than adding another.
		assertTrue(row(0).getLinkUrl().endsWith("/files/page.html"));
		assertEquals(3, list.getListAdapter().getCount());
	}

	@Test
	public void aRefreshOutlivingItsActivityMovesItsDialogToTheNewOne() throws Exception {
		startApp();
		// 4 is the events entry, as in openEvents.
		recreateWhileRefreshing(4);
	}

	@Test
	public void markAllReadMarksTheStoredEventsRead() throws Exception {
		openEvents();
		// All three listed events start out unread.
		assertEquals(3, EventLoader.getUnreadEventCount(activity));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_mark_all_read));
		confirm();
		assertEquals(0, EventLoader.getUnreadEventCount(activity));
		List<Event> events = MainActivity.daoSession().getEventDao().loadAll();
		for (Event ev : events)
			assertTrue(ev.getRead());
		// Checking through the adapter shows that the list itself was reloaded with the read flag,
		// not only the database.
		assertTrue(row(2).getRead());
	}

	@Test
	public void detailShowsDescriptionImageAndDates() throws Exception {
		Activity detail = openDetail();
		assertEquals("Spring conference", text(cell(detail, R.id.eventDescriptionTableView, 0), R.id.tableItemTitle));
		View body = cell(detail, R.id.eventDescriptionTableView, 1);
		assertEquals("Two days of talks and workshops on plant planning.", text(body, R.id.textEventDescription));
		final ImageView thumb = (ImageView) body.findViewById(R.id.eventThumb);
		// The image view is visible as soon as the detail is built. The wait below then checks its
		// content.
		assertEquals(View.VISIBLE, thumb.getVisibility());
		// the served picture replaces the placeholder
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getCreatedFromResId is -1 for a drawable that was not loaded from a resource.
				// That tells the downloaded bitmap apart from a resource placeholder, which is
				// also a BitmapDrawable.
				return thumb.getDrawable() instanceof BitmapDrawable && shadowOf(thumb.getDrawable()).getCreatedFromResId() == -1;
			}
		});

		// Detail table rows in order: location, start, end and website. The start is 09:00
		// fourteen days ahead and the end is 17:00 fifteen days ahead, each with its time shown.
		SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		assertEquals("Conference Centre, Sample City", text(cell(detail, R.id.eventDetailTableView, 0), R.id.tableItemSubtitle));
		assertEquals(date.format(day(14, 9)), text(cell(detail, R.id.eventDetailTableView, 1), R.id.tableItemSubtitle));
		assertEquals(date.format(day(15, 17)), text(cell(detail, R.id.eventDetailTableView, 2), R.id.tableItemSubtitle));
		assertEquals("Website", text(cell(detail, R.id.eventDetailTableView, 3), R.id.tableItemTitle));
	}

	@Test
	public void websiteRowOpensTheEventPage() throws Exception {
		Activity detail = openDetail();
		cell(detail, R.id.eventDetailTableView, 3).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		idle();
		WebView page = (WebView) web.findViewById(R.id.webViewService);
		// The port comes from the server.port system property and falls back to 8642 when that
		// property is unset.
		assertEquals("http://localhost:" + Integer.getInteger("server.port", 8642) + "/files/page.html",
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void emailCarriesTheEvent() throws Exception {
		Activity detail = openDetail();
		assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_email_event));
		Intent mail = mail(detail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Event: Spring conference", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		assertTrue(text, text.contains("Two days of talks"));
		// The location and both times are joined on one line in the form "location, start - end".
		assertTrue(text, text.contains("Conference Centre, Sample City, " + date.format(day(14, 9)) + " - " + date.format(day(15, 17))));
		assertTrue(text, text.contains("/files/page.html"));
	}

	@Test
	public void addToCalendarInsertsTheEvent() throws Exception {
		Activity detail = openDetail();
		assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_calendar_event));
		// A dialog comes before the insert intent, so it has to be confirmed first.
		confirm();
		Intent insert = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		// Begin and end are compared as milliseconds, which works only because day() zeroes
		// seconds and milliseconds.
		assertEquals(day(14, 9).getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(day(15, 17).getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Spring conference", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Conference Centre, Sample City", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
	}

	@Test
	public void shareCarriesTitleAndLink() throws Exception {
		openDetail();
		// sharedIntent reads what the detail's share action carries.
		Intent share = sharedIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Spring conference", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/files/page.html"));
	}

	@Test
	public void registerMailsTheOwnContactToTheEventAddress() throws Exception {
		Contact me = new Contact();
		// Marking the contact as the user's own lets register find it and go straight to the mail.
		me.setMycontact(true);
		me.setFirstname("Ann");
		me.setLastname("Example");
		me.setCompany("Sample Works");
		me.setEmail("ann@example.com");
		MainActivity.daoSession().getContactDao().insert(me);
		Activity detail = openDetail();
		assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_register_event));
		confirm();
		Intent mail = mail(detail);
		// The recipient is the event's address, not the contact's own e-mail address.
		assertArrayEquals(new String[] { "events@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Registration: Spring conference"));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Last name: Example\nFirst name: Ann\nCompany: Sample Works\n"));
		assertTrue(text, text.contains("E-mail: ann@example.com"));
	}

	@Test
	public void registerWithoutOwnContactAsksForItFirst() throws Exception {
		Activity detail = openDetail();
		assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_register_event));
		confirm();
		// Two confirmations: one for the register prompt, then one for the question that leads on
		// to entering an own contact.
		confirm();
		Intent entry = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContactEntryActivity.class.getName(), entry.getComponent().getClassName());

		final Activity editor = Robolectric.buildActivity(ContactEntryActivity.class, entry).setup().get();
		idle();
		((EditText) editor.findViewById(R.id.editTextFirstName)).setText("Ben");
		((EditText) editor.findViewById(R.id.editTextLastName)).setText("Sample");
		((EditText) editor.findViewById(R.id.editTextCompany)).setText("Example Plant");
		((EditText) editor.findViewById(R.id.editTextEmail)).setText("ben@example.com");
		assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_save));
		// The editor finishes after saving, so the test waits for isFinishing before it reads the
		// result code.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// server.contacts holds what the test server received, so one entry means the save also
		// sent the contact.
		assertEquals(1, server.contacts.size());

		// The result is delivered by hand because the editor was built on its own with no link
		// back to the detail. With RESULT_OK, the detail goes on to send the registration mail.
		shadowOf(detail).receiveResult(entry, Activity.RESULT_OK, null);
		Intent mail = mail(detail);
		assertArrayEquals(new String[] { "events@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Last name: Sample\nFirst name: Ben\n"));
	}

	/** EventContentProvider, declared in the manifest: an update and a delete by id URI with a where that has an OR. */
	@Test
	public void theProviderChangesOnlyTheRowOfItsIdUri() throws Exception {
		ContentResolver resolver = startApp().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("language", "en");
		// Both rows get the same language, so the where clause alone would match both of them.
		Uri first = resolver.insert(Comos.Event.CONTENT_URI_EVENT, values);
		resolver.insert(Comos.Event.CONTENT_URI_EVENT, values);
		values.put("location", "Hall 4");
		String where = "language = 'de' OR language = 'en'";
		// Update and delete each report 1, because the id in the URI narrows the OR clause to the
		// first row.
		assertEquals(1, resolver.update(first, values, where, null));
		assertEquals(1, resolver.delete(first, where, null));
		Cursor c = resolver.query(Comos.Event.CONTENT_URI_EVENT, new String[] { "location" }, null, null, null);
		assertEquals(1, c.getCount());
		// The row that remains is the second one. Its location was never set, so the column reads
		// null.
		assertTrue(c.moveToFirst() && c.isNull(0));
	}
}
