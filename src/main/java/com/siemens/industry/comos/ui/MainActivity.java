package com.siemens.industry.comos.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;
import com.siemens.industry.comos.ComosApplication;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.ComosOpenHelper;
import com.siemens.industry.comos.data.DaoMaster;
import com.siemens.industry.comos.data.DaoSession;
import com.siemens.industry.comos.ui.fragment.AboutComosFragment;
import com.siemens.industry.comos.ui.fragment.AboutFragment;
import com.siemens.industry.comos.ui.fragment.ContactListFragment;
import com.siemens.industry.comos.ui.fragment.EventsListFragment;
import com.siemens.industry.comos.ui.fragment.NewsListFragment;
import com.siemens.industry.comos.ui.fragment.PartnerListFragment;
import com.siemens.industry.comos.ui.fragment.PuzzleFragment;
import com.siemens.industry.comos.ui.fragment.ReferencesListFragment;
import com.siemens.industry.comos.ui.fragment.ServiceListFragment;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.FragmentHandler;
import com.siemens.industry.comos.util.PuzzleManager;
import com.siemens.industry.comos.util.SherlockActionBarDrawerToggle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ueber einen Navigation Drawer werden die Hauptmodule verlinkt.
 */
public class MainActivity extends SherlockBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	// Keys for Save-Instance
	/** Key des int-Tabs für Instance-Save */
	public final static String SAVED_TAB_INDEX="SAVED_TAB_INDEX";

    public static String NAV_TITLE = "nav_title";
    public static String NAV_FRAGMENT_CLASS = "nav_fragment_class";
    public static String NAV_FRAGMENT = "nav_fragment";
    public static String NAV_ICON = "nav_icon";

	/** Global shared DAO-Master, instantiated lazy in first getter call
	 * @see #daoMaster() */
	public static DaoMaster mDaoMaster = null;
	/** Global shared DAO-Session, instantiated lazy in first getter call
	 * @see #daoSession() */
	public static DaoSession mDaoSession = null;

	/** Key for the preference whether the drawer is opened automatically on start */
	public static String PREFERENCES_SHOW_DRAWER = "pref_show_drawer";


	/** Index des aktuell angezeigten Navigationseintrags */
	protected int mCurrentTab = -1;

	/** Adapter für die Navigation Dropdown-Liste  */
	protected SimpleAdapter mAdapter;

	/** List of Navigation Fragments */
	protected ArrayList<HashMap<String, Object>> mNavigationList;

    /** variables getting a value set in {@link #onCreate(Bundle)} and used
     * by DrawerLayout and ActionBar during action up/down */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private SherlockActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    private static final int OPENDRAWER = 0;
    private static final long DRAWERTIME = 4000;
	
    /**
     * Opens the drawer once after the delay and then turns the preference off. If the message
     * never fires, for example because the user leaves within 4000 ms, the preference stays on and
     * the drawer opens again on the next start.
     */
    private Handler drawerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case OPENDRAWER:
                    mDrawerLayout.openDrawer(Gravity.START);
                    // turn off is shown:
                    SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREFERENCES_SHOW_DRAWER, false);
                    editor.commit();
            }
            super.handleMessage(message);
        }
    };

	private static MainActivity mainActivity;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    protected static PuzzleManager puzzleManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Comos.DEBUG) Log.d("Comos",this.getClass().getName() + ".onCreate()");
		super.onCreate(savedInstanceState);

		// Set screen orientation:
		if (getString(R.string.orientation).equals("portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// The static reference is replaced on every creation, so it points at the most recent
		// instance; onDestroy clears it.
		mainActivity = this;
		
		// Layout laden
		setContentView(R.layout.activity_main);

		// Register GCM
		if (savedInstanceState == null)
			registerGCM();
		
		// The listener is registered on every creation, but GCM registration only happens on a
		// fresh start; later changes to "pref_show_messages" reach registerGCM through
		// onSharedPreferenceChanged.
		registerAsPreferencesListener();
		
		// Must run before the drawer adapter is created, because it fills mNavigationList.
		buildNavigation();

        // mTitle and mDrawerTitle start equal; the drawer callbacks switch between them, and
        // setTitle keeps mTitle current.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // set a custom adapter (not a CursorAdapter):
        mDrawerList.setAdapter(new NavigationDrawerListAdapter(this, R.layout.drawer_list_item, mNavigationList));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerList.setBackgroundResource(R.color.navigation_drawer_background);
        mDrawerList.setCacheColorHint(0);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new SherlockActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer_dark,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

		// A "start_with_news" request selects index 1, the news entry in the list built by
		// buildNavigation. The extra is removed so a later recreation does not force news again.
		// Otherwise the first entry is chosen only on a fresh start; on recreation the fragment
		// manager restores the content and mCurrentTab stays -1.
		String s = getIntent().getStringExtra("intent_start_with");
		if (s != null && "start_with_news".equals(s)) {
			getIntent().removeExtra("intent_start_with");
			selectItem(1);
		} else if (savedInstanceState == null) {
			selectItem(0);
		}

        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the drawer is shown automatically until the delayed message has run
        // once.
        if (prefs.getBoolean(PREFERENCES_SHOW_DRAWER, true)) {
            Message message = new Message();
            message.what = OPENDRAWER;
            drawerHandler.sendMessageDelayed(message, DRAWERTIME);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Releases what onCreate set up: the drawer message, the preference listener, the static
		// reference. A recreated activity sets them up again.
		drawerHandler.removeMessages(OPENDRAWER);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		if (mainActivity == this)
			mainActivity = null;
		super.onDestroy();
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's current state, which matters when the drawer was
        // restored open; the state is restored only after onCreate.
        mDrawerToggle.syncState();
        // Replaces any instance created earlier by getPuzzleManager. The update check runs only on
        // a fresh start, not after recreation.
        puzzleManager = new PuzzleManager(this);
        if (savedInstanceState == null)
            puzzleManager.checkAndLoadPuzzleUpdate(this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (Comos.DEBUG) Log.d("Comos",this.getClass().getName() + ".onNewIntent()");

		// First check for start-intention:
		String s = intent.getStringExtra("intent_start_with");
		if (s != null && "start_with_news".equals(s)) {
			selectItem(1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

        return super.onOptionsItemSelected(item);
	}

	/** @return Globale einzige DaoMaster-Instanz, kreieren bei erstem Aufruf */
	public static DaoMaster daoMaster() {
		// Uses the application context so the database outlives any single activity. The database
		// file is named "comos".
		if (mDaoMaster == null) {
			ComosOpenHelper helper = new ComosOpenHelper(ComosApplication.getAppContext(), "comos", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			mDaoMaster = new DaoMaster(db);
		}
		return mDaoMaster;
	}

	/** @return Globale einzige DaoSession-Instanz, kreieren bei erstem Aufruf  */
	public static DaoSession daoSession() {
		// Every caller shares this one session, and with it the session's entity cache.
		if (mDaoSession == null)
			mDaoSession = daoMaster().newSession();
		return mDaoSession;
	}

	/** Instanziiert und setzt den Adapter, der für die
	 * Navigation gebraucht wird.
	 */
	public void buildNavigation() {
		
		 // A list kept in FragmentHandler is reused, so fragments cached under NAV_FRAGMENT
		 // survive activity recreation. The order matters elsewhere: index 1 is news and index 9
		 // is the preferences entry.
		 mNavigationList = FragmentHandler.getFragmentHandler().getNavigationList();
		 if (mNavigationList == null) {
			 mNavigationList = new ArrayList<HashMap<String,Object>>();
			 
			 HashMap<String, Object> map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_aboutcomos));
			 map.put(NAV_FRAGMENT_CLASS, AboutComosFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_comos);
			 mNavigationList.add(map);
	
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_news));
			 map.put(NAV_FRAGMENT_CLASS, NewsListFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_news);
			 mNavigationList.add(map);
	
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_contacts));
			 map.put(NAV_FRAGMENT_CLASS, ContactListFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_contacts);
			 mNavigationList.add(map);
	
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_references));
			 map.put(NAV_FRAGMENT_CLASS, ReferencesListFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_references);
			 mNavigationList.add(map);
	
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_events));
			 map.put(NAV_FRAGMENT_CLASS, EventsListFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_events);
			 mNavigationList.add(map);
	
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_partners));
			 map.put(NAV_FRAGMENT_CLASS, PartnerListFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_partners);
			 mNavigationList.add(map);
	
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_services));
			 map.put(NAV_FRAGMENT_CLASS, ServiceListFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_services);
			 mNavigationList.add(map);
	
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_game));
			 map.put(NAV_FRAGMENT_CLASS, PuzzleFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_game);
			 mNavigationList.add(map);
	
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.nav_title_info));
			 map.put(NAV_FRAGMENT_CLASS, AboutFragment.class);
             map.put(NAV_ICON, R.drawable.ic_tab_info);
			 mNavigationList.add(map);
			 
			 map = new HashMap<String, Object>();
			 map.put(NAV_TITLE, getString(R.string.menuTitlePrefs));
			 // This entry holds an Activity class, not a Fragment, so selecting it must start the
			 // activity instead of going through selectItem.
			 map.put(NAV_FRAGMENT_CLASS, PrefsActivity.class);
             map.put(NAV_ICON, R.drawable.ic_tab_settings);
			 mNavigationList.add(map);
		     FragmentHandler.getFragmentHandler().setNavigationList(mNavigationList);

		 }

		 // Maps only NAV_TITLE to text1; the drawer uses its own NavigationDrawerListAdapter
		 // instead.
		 mAdapter = new SimpleAdapter(this,mNavigationList,R.layout.actionbar_spinner_item
				 ,new String[] {NAV_TITLE},new int[]{ android.R.id.text1 });
	}
	
	/** @return Aktuelle Navigationstitel Liste, in der Reihenfolge der Navigation */
	public String[] getNavigationTitles() {
		String[] s = new String[mNavigationList.size()];
		int i = 0;
		for (final HashMap<String,Object> item : mNavigationList) s[i++]=(String) item.get(NAV_TITLE);
		return s;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the selected index plus one, e.g. index 2 is saved as 3. The list is stored again
		// so the cached fragments are kept for recreation.
		outState.putInt(SAVED_TAB_INDEX, getSupportActionBar().getSelectedNavigationIndex()+1);
		FragmentHandler.getFragmentHandler().setNavigationList(mNavigationList);
		super.onSaveInstanceState(outState);
	}
	
	protected void registerGCM() {

		// check for push enable
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so push messages are enabled unless the user switched them off.
		boolean sendMessages = prefs.getBoolean("pref_show_messages", true);

		if (sendMessages) {
			try {

				// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(this);

				// Make sure the manifest was properly set.
				GCMRegistrar.checkManifest(this);


				final String regId = GCMRegistrar.getRegistrationId(this);
				// An empty registration id means the device is not registered yet.
				if (regId.equals("")) {
					// Automatically registers application on startup.
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				} else {
					// Device is already registered on GCM.
					if (Comos.DEBUG) Log.d("Comos",this.getClass().getName() + " GCM Already registered");
				}
			} catch (UnsupportedOperationException e) {
				// checkDevice throws this on devices without GCM support; it is logged, and the
				// app continues.
				Log.d("Comos", this.getClass().getName()
						+ " This device does not support GCM");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// unregister
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				final String regId = GCMRegistrar.getRegistrationId(this);
				// Unregisters only when a registration id exists, so turning the option off twice
				// is harmless.
				if (!regId.equals("")) {
					// unregister from GCM
					GCMRegistrar.unregister(this);
				}
			} catch (UnsupportedOperationException e) {
				Log.d("Comos", this.getClass().getName()
						+ " This device does not support GCM");
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
		// Only the messages option triggers GCM registration or unregistration; other keys are
		// ignored.
		if (key.equalsIgnoreCase("pref_show_messages")) {
			boolean bMsg = sharedPrefs.getBoolean("pref_show_messages", true);
			if (Comos.DEBUG) Log.d("Comos",this.getClass().getName() + " Messages " + bMsg);
			// set or unset actual message support
			registerGCM();
		}
	}

	protected void registerAsPreferencesListener() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onBackPressed() {
		    // Back on the main screen asks for confirmation; only "yes" finishes the activity.
		    AlertDialog finishAlert = new AlertDialog.Builder(this)
		        .setTitle(R.string.alert_finish_title)
		        .setMessage(R.string.alert_finish_text)
		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	finish();
		            }
		        })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                // do nothing
		            }
		        }).create();
		        finishAlert.show();
	}

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Position 9 is the preferences entry, which is started as an activity. The previous
            // tab is checked again, so the drawer does not highlight the settings row.
            if (position==9) {
                openPrefsActivity();
                mDrawerList.setItemChecked(mCurrentTab, true);
            }
            else
                selectItem(position);
        }
    }

    private void openPrefsActivity() {
        Intent intent = new Intent(this,PrefsActivity.class);
        startActivity(intent);
    }

    private void selectItem(int position) {
        // Reselecting the current tab skips the transaction but still refreshes the title and
        // closes the drawer. position must be a valid index into mNavigationList.
        if (position!=mCurrentTab) {
            // if fragment is null, create it and put to map for reload
            HashMap<String, Object> entry= mNavigationList.get(position);
            Fragment fragment = (Fragment) entry.get(NAV_FRAGMENT);
            // Each fragment is created once and cached in its entry, so switching back reuses the
            // same instance and its state.
            if (fragment==null) {
                Class<?> navFragmentClass = (Class<?>) entry.get(NAV_FRAGMENT_CLASS);
                fragment = SherlockFragment.instantiate(MainActivity.this, navFragmentClass.getName());
                entry.put(NAV_FRAGMENT, fragment);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
        }
        mCurrentTab = position;
        setTitle(getNavigationTitles()[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

	/**
	 * Keeps mTitle current so the drawer's close callback restores the latest title instead of an
	 * older one.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}


    public final class NavigationDrawerListAdapter extends ArrayAdapter<HashMap<String, Object>> {

        protected LayoutInflater mInflater;
        protected int mLayoutRes;

        public NavigationDrawerListAdapter(final Context context, final int resource, final List<HashMap<String, Object>> objects) {
            super(context, resource, objects);
            mLayoutRes = resource;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            HashMap<String, Object>  item = getItem(position);

            View view;
            // Rows are recycled when convertView is given, and only the title and icon are
            // rewritten.
            if (convertView == null) {
                view = mInflater.inflate(mLayoutRes, parent, false);
            } else {
                view = convertView;
            }

            // set title
            TextView nameTextView = (TextView) view.findViewById(android.R.id.text1);
            nameTextView.setText((String)item.get(NAV_TITLE));

            // set icon, if any
            if (item.get(NAV_ICON)!=null) {
                ImageView imgView = (ImageView)view.findViewById(R.id.imageViewIcon);
                imgView.setImageResource((Integer)item.get(NAV_ICON));
            }

            return view;
        }

    }

    /**
     * Returns a PuzzleManager for game handling. Consider that this returns always the same global instance!
     * @param c Any Context (for first call, after method return any instance might be used)
     * @return Global PuzzleManager instance
     */
    public static PuzzleManager getPuzzleManager(Context c) {
        // Created lazily only when onPostCreate has not already set one; otherwise the existing
        // shared instance is returned.
        if (puzzleManager==null)
            puzzleManager = new PuzzleManager(c);
        return puzzleManager;
    }

}
