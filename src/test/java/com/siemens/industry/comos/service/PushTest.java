/*
 * Checks push messaging end to end under Robolectric: starting the app queues a registration
 * service intent, and turning messages off in the preferences queues an unregistration. An
 * incoming broadcast ends as a notification whose tap opens the News screen. Services are not run
 * by the framework here, so runStartedServices drains the application's started-service queue and
 * hands each intent to a newly built GCMIntentService. Every test calls it after the step that
 * starts services. The stub server from AppTestBase records each registration and unregistration
 * as an array of language and registration id.
 */
package com.siemens.industry.comos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.PrefsActivity;
import com.siemens.industry.comos.ui.fragment.NewsListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registration for push messages, and a pushed message's notification. */
public class PushTest extends AppTestBase {

	/** Runs the services that the app started, as the device does, each with its intent. */
	private void runStartedServices() {
		Intent intent;
		// Loops until the queue is empty; getNextStartedService removes the intent it returns, so
		// each one is handled once.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// A start of any service other than GCMIntentService fails the test here.
			assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
			// onHandleIntent runs on the test thread, so its work is done before the next
			// assertion.
			Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		}
	}

	@Test
	public void freshStartRegistersAndSwitchingMessagesOffUnregisters() throws Exception {
		MainActivity activity = startApp();
		runStartedServices();
		// Exactly one registration is expected; index 0 holds the language and index 1 the
		// registration id, which must match the id the registrar keeps locally.
		assertEquals(1, server.registered.size());
		assertEquals("en", server.registered.get(0)[0]);
		String regId = server.registered.get(0)[1];
		assertEquals(regId, GCMRegistrar.getRegistrationId(activity));

		// Drawer entry 9 starts the preferences activity; clicking its first row switches messages
		// off.
		openModule(activity, 9);
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		ListView list = prefs.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Lets the click's posted work run before the unregistration intent is looked for.
		idle();
		runStartedServices();
		assertEquals(1, server.unregistered.size());
		assertEquals("en", server.unregistered.get(0)[0]);
		assertEquals(regId, server.unregistered.get(0)[1]);
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
	}

	/** Sends a pushed message, lets the device run it and taps its notification. */
	private Intent push(String title, String text) throws Exception {
		Context app = context();
		// Mimics a delivered push: the package and the category are the app's own package name,
		// and the payload travels in the title and text extras.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("title", title).putExtra("text", text));
		idle();
		runStartedServices();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 must carry the title and text straight from the extras.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals(title, shadowOf(notification).getContentTitle());
		assertEquals(text, shadowOf(notification).getContentText());
		// Sending the content PendingIntent records an activity start on the application.
		notification.contentIntent.send();
		// the system hands the app a copy of the notification's intent
		return new Intent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void assertOnNews(MainActivity activity) {
		idle();
		// News counts as shown only when the content frame holds a NewsListFragment and the action
		// bar carries the News title; the idle before lets fragment transactions commit.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsListFragment);
		assertEquals(activity.getString(R.string.nav_title_news), activity.getSupportActionBar().getTitle());
	}

	@Test
	public void pushedMessageShowsNotificationThatOpensNews() throws Exception {
		// the app is not running: the tap starts it
		Intent tap = push("Fair", "Meet us at the fair");
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The controller field inherited from the base class keeps this activity, so the second
		// tap can reach it.
		controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
		MainActivity activity = controller.get();
		assertOnNews(activity);

		// the app runs on another screen: the tap brings it to News
		openModule(activity, 0);
		// newIntent hands the second tap to the running activity instead of building another one.
		controller.newIntent(push("Webinar", "Join the webinar"));
		assertOnNews(activity);
	}
}
