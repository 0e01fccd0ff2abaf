/*
 * Covers the contacts module behind drawer entry 2: the list with the own contact above the
 * others, opening, deleting and mailing contacts, saving the own contact to the stub server and
 * showing it as a QR code, taking over or adding contacts by scanning a code, and adding a
 * business card photo. Each test starts the app, inserts contacts straight into the DAO, opens the
 * module and waits until the list's progress bar is gone. Activities the app asks for are built
 * from recorded intents with start, and returnResult hands their result back to MainActivity
 * paired with the request intent. The scanner receives one synthetic camera frame with a QR code
 * drawn into it, and MediaStoreProvider answers the media store authority during the camera flow.
 */
package com.siemens.industry.comos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.siemens.industry.comos.AppTestBase;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.ui.fragment.ContactListFragment;
import com.siemens.industry.comos.ui.scanner.NewCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Contacts (drawer entry 2): the list, the own contact, the QR code scanner and business card photos. */
public class ContactsTest extends AppTestBase {

	/** The device's media store, as far as the start of a camera app asks it: the scan of the photo's file. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Created without setup, so it reports success at once.
		 */
		public boolean onCreate() { return true; }
		/**
		 * For any method name it answers with a file URI for the path in arg under EXTRA_STREAM;
		 * the other operations return null or 0.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Set by openContacts and used by every helper and assertion after it.
	 */
	MainActivity activity;
	ContactListFragment list;

	static Contact contact(String first, String last, boolean mine) {
		// The id is "id-" plus the last name and the email is the lowercased first name at
		// example.com; mine marks the own contact, and the remaining fields stay null.
		return new Contact(null, "id-" + last, first, last, first.toLowerCase() + "@example.com", "Dr.", null, null, "ACME",
				null, null, null, "Erlangen", null, null, "de", null, mine, null, null, null, null);
	}

	ContactListFragment openContacts(Contact... stored) throws Exception {
		activity = startApp();
		// Inserted before the module opens, so the first load already sees them.
		for (Contact c : stored)
			MainActivity.daoSession().getContactDao().insert(c);
		list = (ContactListFragment) openModule(activity, 2);
		loaded();
		return list;
	}

	void loaded() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Loading is over only when the progress bar is GONE; VISIBLE or INVISIBLE keep
				// the wait going.
				return list.getView().findViewById(R.id.progressbar).getVisibility() == View.GONE;
			}
		});
	}

	String text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	void menu(Activity a, int item) {
		assertTrue(shadowOf(a).clickMenuItem(item));
		idle();
	}

	/** The activity that the intent starts, set up as the system would. */
	<T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The finished activity's result, handed back to MainActivity for the request. */
	void returnResult(Intent request, Activity finished) {
		// The result code and data go back together with the original request so MainActivity can
		// match it.
		assertTrue(finished.isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** A contact that the server holds, as a saved own contact left it there, with the day it was stored. */
	void served(String id, String first, String last) {
		// Fills the stub server's map under the id, which is the id a scan must find.
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("guid", id);
		c.put("firstName", first);
		c.put("lastName", last);
		c.put("email", "eva@example.com");
		c.put("company", "ACME");
		c.put("countryCode", "de");
		c.put("pubDate", "2024-05-06");
		server.contacts.put(id, c);
	}

	/** Scans the id's QR code with the scanner that the intent starts: one camera frame, NV21. */
	void scan(Intent scanIntent, String id) throws Exception {
		NewCaptureActivity scanner = start(NewCaptureActivity.class, scanIntent);
		// Gives the scanner a 640 by 480 preview surface, the size the frame below is built for.
		shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder()
				.emitSurfaceChanged(0, 640, 480);
		// The scanner's camera is read from a private field of its camera manager.
		Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
		BitMatrix code = new QRCodeWriter().encode(id, BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame is a full luma plane followed by interleaved chroma at a quarter of the
		// pixels, so 640*480*3/2 = 460800 bytes; filling with 128 leaves the chroma neutral.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				// The 300 by 300 code is centred: (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90,
				// so pixel (170, 90) maps to module (0, 0).
				int cx = x - 170, cy = y - 90;
				boolean black = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
				// Only the luma plane is written: 16 for dark modules and 235 for light ones, the
				// video-range black and white levels; the light area around the code acts as its
				// quiet zone.
				nv21[y * 640 + x] = (byte) (black ? 16 : 235);
			}
		// The frame goes through the preview callback as a camera frame would; idle lets the
		// decode result reach the scanner before it is checked as finished.
		shadowOf(camera).invokePreviewCallback(nv21);
		idle();
		returnResult(scanIntent, scanner);
	}

	@Test
	public void listsContactsBelowTheOwnContact() throws Exception {
		// Inserted out of order; the own contact appears only in its own box, so the header counts
		// 2 and the sorted list starts with Adler.
		openContacts(contact("Max", "Zander", false), contact("Eva", "Adler", false), contact("Ina", "Mine", true));
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.layout_my_contact).getVisibility());
		assertEquals("Ina Mine", text(activity, R.id.textMyContactName));
		assertEquals("ACME, Erlangen", text(activity, R.id.textMyContactCompany));
		assertEquals("2 contacts", text(activity, R.id.text_contacts_header));
		assertEquals("Adler", ((Contact) list.getListAdapter().getItem(0)).getLastname());
	}

	@Test
	public void opensAContact() throws Exception {
		openContacts(contact("Eva", "Adler", false));
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ContactViewActivity view = start(ContactViewActivity.class, shadowOf(activity).getNextStartedActivity());
		assertEquals("Adler", text(view, R.id.editTextLastName));
		// The stored country code de shows as its country name.
		assertEquals("Germany", text(view, R.id.editTextCountry));
	}

	@Test
	public void deletesAContactAfterALongPress() throws Exception {
		openContacts(contact("Eva", "Adler", false), contact("Max", "Zander", false));
		ListView lv = list.getListView();
		// The long-click listener is called directly with row 0, then its confirmation dialog is
		// accepted.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		click(AlertDialog.BUTTON_POSITIVE);
		loaded();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Zander", MainActivity.daoSession().getContactDao().loadAll().get(0).getLastname());
		assertEquals("1 contact", text(activity, R.id.text_contacts_header));
	}

	@Test
	public void savesTheOwnContactToTheServerAndShowsItsQrCode() throws Exception {
		openContacts();
		menu(activity, R.id.menu_edit_contact);
		click(AlertDialog.BUTTON_POSITIVE);
		Intent request = shadowOf(activity).getNextStartedActivity();
		ContactEntryActivity entry = start(ContactEntryActivity.class, request);
		((EditText) entry.findViewById(R.id.editTextFirstName)).setText("Ina");
		((EditText) entry.findViewById(R.id.editTextLastName)).setText("Dvořák");
		((EditText) entry.findViewById(R.id.editTextCompany)).setText("ACME");
		// This first save lacks country and email, so it only shows the missing-data toast and
		// sends nothing.
		menu(entry, R.id.menu_save);
		assertEquals(entry.getString(R.string.toast_contact_data_missing), ShadowToast.getTextOfLatestToast());
		assertTrue(server.contacts.isEmpty());

		entry.findViewById(R.id.btnCountry).performClick();
		AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
		// Germany's index is looked up in the country_name array, so the test does not depend on
		// the array's order.
		int germany = Arrays.asList(entry.getResources().getStringArray(R.array.country_name)).indexOf("Germany");
		countries.getListView().performItemClick(null, germany, germany);
		assertEquals("Germany", text(entry, R.id.btnCountry));
		((EditText) entry.findViewById(R.id.editTextEmail)).setText("ina@example.com");
		menu(entry, R.id.menu_save);
		final ContactEntryActivity saving = entry;
		// Saving waits on the server, and the editor finishes only after it answers.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return saving.isFinishing();
			}
		});
		assertEquals(1, server.contacts.size());
		String id = server.contacts.keySet().iterator().next();
		assertEquals("de", server.contacts.get(id).get("countryCode"));
		// letters outside ISO-8859-1 arrive unchanged
		assertEquals("Dvořák", server.contacts.get(id).get("lastName"));
		returnResult(request, entry);
		// The own contact now carries the id the server assigned.
		assertEquals(id, list.mMyContact.getContactid());
		assertEquals("Ina Dvořák", text(activity, R.id.textMyContactName));

		list.getView().findViewById(R.id.myContactItem).performClick();
		entry = start(ContactEntryActivity.class, shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, entry.findViewById(R.id.qrCodeBox).getVisibility());
		Bitmap qr = ((BitmapDrawable) ((ImageView) entry.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// the code is drawn, not photographed: read as such, as a photo's finder search misses on some ids
		assertEquals(id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
	}

	@Test
	public void theEditorStaysOpenWhenTheServerCannotSave() throws Exception {
		openContacts(contact("Ina", "Mine", true));
		list.getView().findViewById(R.id.myContactItem).performClick();
		ContactEntryActivity entry = start(ContactEntryActivity.class, shadowOf(activity).getNextStartedActivity());
		// The stub server is stopped so a second server can take its port.
		server.stop();
		// first a server that says success but sends no contact id, then none at all
		HttpServer noId = HttpServer.create(new InetSocketAddress(Integer.getInteger("server.port", 8642)), 0);
		noId.createContext("/", ex -> {
			byte[] answer = "<Result><Status>success</Status></Result>".getBytes();
			// Every request gets status 200 and a success result without any contact id.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		noId.start();
		// The first pass hits that server; noId.stop(0) at the end of it leaves no server for the
		// second pass. Both passes must show the save error and keep the editor open.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			menu(entry, R.id.menu_save);
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getLatestToast() != null;
				}
			});
			assertEquals(entry.getString(R.string.toast_contact_save_error), ShadowToast.getTextOfLatestToast());
			assertFalse(entry.isFinishing());
			noId.stop(0);
		}
	}

	@Test
	public void aSaveGoesOnWhenTheEditorIsLeft() throws Exception {
		openContacts(contact("Ina", "Mine", true));
		list.getView().findViewById(R.id.myContactItem).performClick();
		ActivityController<ContactEntryActivity> entry = Robolectric.buildActivity(ContactEntryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		menu(entry.get(), R.id.menu_save);
		// Leaving right after tapping save must not cancel the save; settle then waits for pending
		// work before the server and the local id are checked.
		entry.get().onBackPressed();
		entry.pause().stop().destroy();
		settle();
		assertEquals(1, server.contacts.size());
		String id = server.contacts.keySet().iterator().next();
		assertEquals(id, MainActivity.daoSession().getContactDao().loadAll().get(0).getContactid());
	}

	@Test
	public void takesOverTheOwnContactByScanningItsQrCode() throws Exception {
		served("4f1c-mine", "Ina", "Mine");
		openContacts();
		menu(activity, R.id.menu_edit_contact);
		// The neutral button starts the scanner that takes over the own contact from the server.
		click(AlertDialog.BUTTON_NEUTRAL);
		scan(shadowOf(activity).getNextStartedActivity(), "4f1c-mine");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.mMyContact != null;
			}
		});
		assertEquals("Ina Mine", text(activity, R.id.textMyContactName));
		assertEquals("4f1c-mine", list.mMyContact.getContactid());
		// Taking over the contact also starts a ContactViewActivity for it.
		ContactViewActivity view = start(ContactViewActivity.class, shadowOf(activity).getNextStartedActivity());
		assertEquals("Mine", text(view, R.id.editTextLastName));
	}

	@Test
	public void addsAContactByScanningItsQrCode() throws Exception {
		served("7a2d-eva", "Eva", "Adler");
		openContacts();
		menu(activity, R.id.menu_add_contact);
		// The positive button starts the scanner that adds an ordinary contact.
		click(AlertDialog.BUTTON_POSITIVE);
		scan(shadowOf(activity).getNextStartedActivity(), "7a2d-eva");
		loaded();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter().getCount() == 1;
			}
		});
		Contact added = (Contact) list.getListAdapter().getItem(0);
		assertEquals("Adler", added.getLastname());
		// A scanned contact is stored as an ordinary contact with a date; the own contact stays
		// unset.
		assertFalse(added.getMycontact());
		assertNull(list.mMyContact);
		assertNotNull(added.getDate());
	}

	@Test
	public void aScannedIdThatTheServerDoesNotKnowAddsNothing() throws Exception {
		openContacts();
		menu(activity, R.id.menu_add_contact);
		click(AlertDialog.BUTTON_POSITIVE);
		// no-such-id is not among the served contacts, so the lookup fails: an error toast and
		// nothing stored.
		scan(shadowOf(activity).getNextStartedActivity(), "no-such-id");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(activity.getString(R.string.toast_get_contact_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, MainActivity.daoSession().getContactDao().count());
	}

	@Test
	public void addsABusinessCardPhoto() throws Exception {
		// Mounted external storage and the provider must exist before the camera intent is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		openContacts();
		menu(activity, R.id.menu_add_contact);
		click(AlertDialog.BUTTON_NEUTRAL);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes its photo where it was asked to
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();

		Intent request = shadowOf(activity).getNextStartedActivity();
		ContactVCardActivity card = start(ContactVCardActivity.class, request);
		assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.imageVCard)).getDrawable()).getBitmap());
		((EditText) card.findViewById(R.id.editTextVCardText)).setText("Card of Eva");
		menu(card, R.id.menu_save);
		returnResult(request, card);
		loaded();
		Contact stored = (Contact) list.getListAdapter().getItem(0);
		assertEquals("Card of Eva", stored.getVcardText());
		assertTrue(new File(stored.getVcardImage()).length() > 0);
		// The contact keeps its own image file, not the camera's output file.
		assertFalse(stored.getVcardImage().equals(photo.getAbsolutePath()));
	}

	@Test
	public void deletesTheOwnContact() throws Exception {
		openContacts(contact("Ina", "Mine", true), contact("Eva", "Adler", false));
		// A long press on the own contact's box, confirmed, deletes it.
		list.getView().findViewById(R.id.myContactItem).performLongClick();
		click(AlertDialog.BUTTON_POSITIVE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.mMyContact == null;
			}
		});
		loaded();
		assertEquals(View.GONE, list.getView().findViewById(R.id.layout_my_contact).getVisibility());
		// Only the own contact is deleted; the other one remains.
		assertEquals(1, MainActivity.daoSession().getContactDao().count());
	}

	@Test
	public void mailsTheOwnContactThroughAChooserOrThePreferredMailer() throws Exception {
		openContacts(contact("Ina", "Mine", true));
		menu(activity, R.id.menu_email_contact);
		// With no preferred mailer, a chooser wraps the send intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Contact data Ina Mine", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ina@example.com"));

		ComponentName mailer = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// A mail app registered with an ACTION_SEND filter for text/html and named in pref_emailer
		// receives the next mail directly, with no chooser.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/html");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailer, filter);
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_emailer", "org.example.mail").commit();
		menu(activity, R.id.menu_email_contact);
		assertEquals(mailer, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
