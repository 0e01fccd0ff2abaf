/*
 * Robolectric tests of the main screen: the start-up content, the navigation drawer, the settings
 * and info entries, and the dialog shown before quitting. Each test starts the app through the
 * base class and drives it with menu items, drawer entries or buttons. Any activity it starts is
 * followed by building that activity from the recorded intent. The test host draws no frames, so
 * after each open or close settle must advance the drawer's slide before the drawer state is
 * checked.
 */
package com.siemens.industry.comos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.ui.fragment.AboutComosFragment;
import com.siemens.industry.comos.ui.fragment.AboutFragment;
import com.siemens.industry.comos.ui.fragment.ContactListFragment;
import com.siemens.industry.comos.ui.fragment.EventsListFragment;
import com.siemens.industry.comos.ui.fragment.NewsListFragment;
import com.siemens.industry.comos.ui.fragment.PartnerListFragment;
import com.siemens.industry.comos.ui.fragment.PuzzleFragment;
import com.siemens.industry.comos.ui.fragment.ReferencesListFragment;
import com.siemens.industry.comos.ui.fragment.ServiceListFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

	private DrawerLayout drawer(MainActivity activity) {
		return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
	}

	/** The host draws no frames, so the drawer's slide is run here as frames would run it. */
	private void settle(DrawerLayout drawer) {
		// Forty steps of 20 ms move the main looper on by 800 ms in all. Calling computeScroll
		// after each step moves the drawer's slide along as a frame would, and the final idle runs
		// whatever the end of the slide posted.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		idle();
	}

	/** The About screen with its title, ten drawer entries with icons, the drawer opening once by itself. */
	@Test
	public void startShowsAboutAndOpensTheDrawerOnce() throws Exception {
		MainActivity activity = startApp();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutComosFragment);
		assertEquals(activity.getString(R.string.nav_title_aboutcomos), activity.getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		ListAdapter adapter = list.getAdapter();
		// Ten entries: the nine modules in the order listed in the next test, plus settings at
		// index 9.
		assertEquals(10, adapter.getCount());
		for (int i = 0; i < 10; i++) {
			assertNotNull(((ImageView) adapter.getView(i, null, list).findViewById(R.id.imageViewIcon)).getDrawable());
		}
		assertEquals(activity.getString(R.string.menuTitlePrefs),
				((TextView) adapter.getView(9, null, list).findViewById(android.R.id.text1)).getText().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
		// Reading with a default of true shows the flag is unset or true before the drawer has
		// opened.
		assertTrue(prefs.getBoolean("pref_show_drawer", true));

		// Four seconds of looper time let the delayed open run. Afterwards the flag is false, so
		// the drawer does not open by itself again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		settle(drawer(activity));
		assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
		assertFalse(prefs.getBoolean("pref_show_drawer", true));
	}

	/** Each module entry shows its screen and title; the app icon opens and closes the drawer. */
	@Test
	public void drawerEntriesOpenTheirModulesAndTheIconTogglesTheDrawer() throws Exception {
		MainActivity activity = startApp();
		Class<?>[] screens = { AboutComosFragment.class, NewsListFragment.class, ContactListFragment.class,
				ReferencesListFragment.class, EventsListFragment.class, PartnerListFragment.class,
				ServiceListFragment.class, PuzzleFragment.class, AboutFragment.class };
		String[] titles = activity.getNavigationTitles();
		// Runs from the last module to the first, so the first one opened is not the About screen
		// already shown at start. Each index i pairs screens[i] with titles[i].
		for (int i = screens.length - 1; i >= 0; i--) {
			assertTrue(screens[i].isInstance(openModule(activity, i)));
			assertEquals(titles[i], activity.getSupportActionBar().getTitle());
		}

		// The home item toggles the drawer; the first click opens it and the second closes it.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle(drawer(activity));
		assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle(drawer(activity));
		assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
	}

	/** The settings entry opens the preferences that the code reads, and a change is stored. */
	@Test
	public void settingsShowThePreferencesAndStoreAChange() throws Exception {
		MainActivity activity = startApp();
		// Index 9 is settings. It starts PrefsActivity instead of replacing the content fragment.
		openModule(activity, 9);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
		for (String key : new String[] { "pref_show_messages", "pref_show_drawer", "pref_emailer", "pref_age_news",
				"pref_age_event", "pref_hide_read_news", "pref_show_puzzle_tiles" }) {
			assertNotNull(key, prefs.findPreference(key));
		}

		CheckBoxPreference hideRead = (CheckBoxPreference) prefs.findPreference("pref_hide_read_news");
		ListView list = prefs.getListView();
		// Clicking the preference's list row toggles the checkbox as a tap would, which writes the
		// default shared preferences. The identity check finds the row that holds that preference.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == hideRead) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		assertTrue(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("pref_hide_read_news", false));
	}

	/** The info entry shows the version and opens the legal text from the assets. */
	@Test
	public void infoShowsTheVersionAndTheLegalText() throws Exception {
		MainActivity activity = startApp();
		AboutFragment info = (AboutFragment) openModule(activity, 8);
		assertEquals("Version 1.0", ((TextView) info.getView().findViewById(R.id.textViewVersion)).getText().toString());
		info.getView().findViewById(R.id.buttonDisclaimer).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisclaimerActivity.class.getName(), intent.getComponent().getClassName());

		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, intent).setup().get();
		assertEquals(activity.getString(R.string.about_disclaimer), disclaimer.getSupportActionBar().getTitle());
		// getLastLoadDataWithBaseURL holds the HTML that the disclaimer passed to
		// loadDataWithBaseURL.
		String html = shadowOf((WebView) disclaimer.findViewById(R.id.webview_disclaimer)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h2>Legal information</h2>"));
		// Words at the file's line breaks stay apart.
		assertTrue(html, html.contains("warranty.\nThe content"));
	}

	/** Back asks to quit; no stays, yes finishes. */
	@Test
	public void backAsksBeforeQuitting() throws Exception {
		MainActivity activity = startApp();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_finish_text), shadowOf(dialog).getMessage().toString());
		// Pressing no must leave the activity running. Back is then pressed again and answered
		// yes.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
