package com.siemens.industry.comos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.util.FragmentHandler;
import com.siemens.industry.comos.util.OfflineCacheManager;
import com.siemens.industry.comos.util.PuzzleManager;
import com.siemens.industry.comos.util.SearchKeyHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ContentServer;

/**
 * The host's part for the app's tests: the stand-in server on the port that the app's URLs name,
 * a fresh process's static state, the start through the launcher intent, and waiting for the
 * background work that the app hands to its main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ContentServer server;
	protected ActivityController<MainActivity> controller;
	private CountDownLatch held;

	@Before
	public void startServer() throws Exception {
		server = ContentServer.start(Integer.getInteger("server.port", 8642));
		// A new process starts with these empty; the host keeps them from one test to the next.
		MainActivity.mDaoMaster = null;
		MainActivity.mDaoSession = null;
		ReflectionHelpers.setStaticField(MainActivity.class, "puzzleManager", null);
		FragmentHandler.fragmentHandler = null;
		OfflineCacheManager.instance = null;
		PuzzleManager.mPuzzleTileDialog = null;
		PuzzleManager.mRunnable = null;
		SearchKeyHandler.productSearchKey = null;
		SearchKeyHandler.industrySearchKey = null;
		SearchKeyHandler.regionSearchKey = null;
		SearchKeyHandler.serviceSearchKey = null;
		SearchKeyHandler.searchText = null;
	}

	@After
	public void stopServer() {
		if (held != null)
			held.countDown();
		server.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the app as the launcher does and lets its start-up work run, the puzzle check
	 * included, so that its dialog comes before the test's own.
	 */
	protected MainActivity startApp() throws Exception {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		return controller.get();
	}

	/** Taps the drawer's entry at the position and returns the module's fragment that it shows. */
	protected Fragment openModule(MainActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Opens the module while its refresh is held back and recreates the activity, as a rotation
	 * does: the progress dialog leaves with the old activity and shows on the new one until the
	 * refresh ends. Returns the module's fragment.
	 */
	protected Fragment recreateWhileRefreshing(int module) throws Exception {
		CountDownLatch hold = holdTasks();
		final Dialog now;
		try {
			openModule(controller.get(), module);
			Dialog old = ShadowDialog.getLatestDialog();
			assertTrue(old.isShowing());
			controller.recreate();
			now = ShadowDialog.getLatestDialog();
			assertFalse(old.isShowing());
			assertNotSame(old, now);
			assertTrue(now.isShowing());
		} finally {
			hold.countDown();
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !now.isShowing();
			}
		});
		return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Mounts external storage and installs a PDF viewer, as a device has them. */
	protected void mountStorageAndInstallPdfViewer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** Holds the app's tasks, which run one after another, behind one that waits for the latch. */
	protected CountDownLatch holdTasks() {
		final CountDownLatch release = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		return held = release;
	}

	/** The intent that ActionBarSherlock's ShareActionProvider was last given; it keeps it in its chooser model. */
	protected Intent sharedIntent() throws Exception {
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
				ClassParameter.from(Context.class, context()),
				ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		return ReflectionHelpers.callInstanceMethod(model, "getIntent");
	}

	/** Runs what is due on the main looper, including results that background threads posted. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the tasks started so far have run and their results have arrived: AsyncTask runs them one after another. */
	protected void settle() throws Exception {
		final boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Runs the main looper until the condition holds; background work posts its results there. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}
}
