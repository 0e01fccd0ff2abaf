package com.siemens.industry.comos.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.util.Comos;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A String Map backed arguments activity
 * The Activity launches a fragment provided by inherting which is backed by a String Map 
 * IntentExtras and fragment arguments are seamless (intents can launch this activity with all desired arguments and fragment arguments will receive them)
 * 
 * 
 */
public abstract class SherlockSinglePaneActivity extends SherlockBaseActivity implements OnBackStackChangedListener {

	/**
	 * Weak references keep this list from holding destroyed fragments alive. Entries are never
	 * removed, so cleared ones are skipped by getActiveFragments.
	 */
	List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();	 


	/**
	 * Set only on first creation, so it stays null after recreation from saved state and after
	 * onDestroy.
	 */
	private Fragment mFragment;

    /**
     * A convenience class for activities launching a fragment which supports foreign providers
     * @see openActivityOrFragment
     *
     * use in inheriting SherlockSinglePaneActivities to override {@link onSubstituteFragmentForActivityLaunch}
     *
     */
	public class FragmentReplaceInfo {
		/**
		 * Unchecked assignment from a raw Class. The class must be a SherlockFragment with a
		 * public no-arg constructor, or newInstance in openActivityOrFragment fails.
		 */
		private Class<SherlockFragment> mFragmentClass;
		private String mFragmentTag;
		private int mContainerId;
		
		/**
		 * 
		 * @param fragmentClass
		 * @param fragmentTag
		 * @param containerId
		 */
		public FragmentReplaceInfo(Class fragmentClass, String fragmentTag, int containerId) {
			mFragmentClass = fragmentClass;
			mFragmentTag = fragmentTag;
			mContainerId = containerId;
		}
		
		public Class<SherlockFragment> getFragmentClass() {
			return mFragmentClass;
		}
		
		public String getFragmentTag() {
			return mFragmentTag;
		}
		public int getContainerId(){
			return mContainerId;
		}
	}
    private static final String ACTIONBARTITLE = "actionbartitle";

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		if(Comos.DEBUG) Log.d("Comos", getClass().getName()+".onCreate()");
    	super.onCreate(savedInstanceState);        
        
        // Layout with a single "fragment" container
        setContentView(R.layout.activity_sherlock_singlepane_empty);
        
        String t = getIntent().getStringExtra(android.content.Intent.EXTRA_TITLE);
        // Title order: the saved title first, then the intent's EXTRA_TITLE, then the activity's
        // own title.
        if (savedInstanceState != null && savedInstanceState.getString(ACTIONBARTITLE) != null) {
            t = savedInstanceState.getString(ACTIONBARTITLE);
        } else if (t == null) {
            t = getTitle().toString();
        }
        setTitle(t);
        getSupportActionBar().setTitle(t);

        // Create and add the fragment 
       if (savedInstanceState == null) {
           mFragment = onCreatePane();
           // Intent extras become the fragment's arguments, so the pane reads its launch
           // parameters from getArguments.
           mFragment.setArguments(intentToFragmentArguments(getIntent()));
           getSupportFragmentManager().beginTransaction()
                   .add(R.id.root_container, mFragment, onCreatePaneTag())
                   .commit();
          }

       getSupportFragmentManager().addOnBackStackChangedListener(this);
       // Covers a back stack restored from saved state, before any change reaches the listener.
       if (getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
    	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       }
       if(Comos.DEBUG) Log.d("Comos", getClass().getName()+".onCreate() end");
    }

    /**
     * you may want to return a non-null tag from this function
     */
    protected String onCreatePaneTag() {
		return null;
	}
    
	   
    public Fragment getFragment() {
    	return getSupportFragmentManager().findFragmentById(R.id.root_container);
    }
    
    /**
     * this function opens the activity itself, or optionally a fragment. It would prefer a fragment if available.
     */
    @Override
    public void openActivityOrFragment(Intent intent) {
    	// this is to ensure the same in-component behavior when starting
    	// activities which will be replaced by fragments. e.g. support component replacements
    	List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	// The first resolved activity that a subclass maps to a fragment wins; the method returns
    	// after that replacement.
    	for (ResolveInfo resolveInfo : resolveInfoList) {
    		FragmentReplaceInfo fri = onSubstituteFragmentForActivityLaunch(resolveInfo.activityInfo.name);
    		if (fri == null)
    			continue;
    		
    		Bundle args = intentToFragmentArguments(intent);
    		
        	FragmentManager fm = getSupportFragmentManager();

    		try {
				SherlockFragment df = fri.getFragmentClass().newInstance();
				df.setArguments(args);
				FragmentTransaction ft = fm.beginTransaction();
		    	
				ft.replace(fri.getContainerId(), df, fri.getFragmentTag());
				// Named by its tag, so Back or goBack undoes the replace and the pane below shows
				// again.
				ft.addToBackStack(fri.getFragmentTag());
				onBeforeCommitReplaceFragment(fm, ft, df);
		    	// commit the fragment replacement
		    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			    	ft.commitAllowingStateLoss();
		    	} else {
		    		ft.commit();
		    	}
		    	return;
			} catch (InstantiationException e) {
				throw new IllegalStateException("Error creating new fragment.", e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Error creating new fragment.", e);
			}
    	}
    	
    	// no api source to replace a fragment. Just leave it to our parent
    	super.openActivityOrFragment(intent);
    	
    }
    
    /**
     * override this function to provide a class, tag and container to replace the fragment with
     * based on the name of the activity which was requested to be launched
     * @param activityClassName
     * @return class+tag+container to make a new fragment of or <code>null</code>
     */
    protected FragmentReplaceInfo onSubstituteFragmentForActivityLaunch(
			String activityClassName) {
    	return null;
    }
    
    /**
     * gives an activity an oppurtunity to do fine-tuning of the fragment replacement
     * transaction, and to interact with arguments if set.
     * @param fm
     * @param ft
     * @param f
     */
    protected void onBeforeCommitReplaceFragment(FragmentManager fm, FragmentTransaction ft, Fragment f) {
    	
    }
    
        
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentManager.OnBackStackChangedListener#onBackStackChanged()
     */
    @Override
    public void onBackStackChanged() {
		if(Comos.DEBUG) Log.d("Comos", getClass().getName()+".onBackStackChanged() # entries:"+getSupportFragmentManager().getBackStackEntryCount());

    	ArrayList<Fragment> flist = getActiveFragments();
    	if (flist.size()>0 && Comos.DEBUG) Log.d("Comos", getClass().getName()+".onBackStackChanged() Active:"+flist.get(0).getClass().getName());
    	
    	// if no backstack is present then display the activity title as the actionbar title
    	if (getSupportFragmentManager().getBackStackEntryCount() <= 0 && !alwaysDisplayHomeAsUp()) {
    		String t = getIntent().getStringExtra(android.content.Intent.EXTRA_TITLE);
    		if (t==null)
    			t = getTitle().toString();
    		
            setTitle(t);
            getSupportActionBar().setTitle(t);
            
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {    	
        	// if a backstack is there then use the fragment title
    		Fragment df = flist.get(0);
        	// Also reached with an empty stack when alwaysDisplayHomeAsUp is true. The title then
        	// comes from the first active fragment's EXTRA_TITLE argument.
        	if (df != null) {
        		String t = df.getArguments().getString(android.content.Intent.EXTRA_TITLE);
        		if (t==null) t = getTitle().toString();
        		
        		setTitle(t);
        		getSupportActionBar().setTitle(t);
        		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        		return;
    		}
        }
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onAttachFragment(android.support.v4.app.Fragment)
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
		if(Comos.DEBUG) Log.d("Comos", getClass().getName()+".onAttachFragment("+fragment.getClass().getName()+")");

    	// we need to track the attached fragments, because v4 doesn't know which ones are still valid and active
    	fragList.add(new WeakReference<Fragment>(fragment));
    	super.onAttachFragment(fragment);
    }

    /**
     * get list of still attached & active fragments in this activity 
     * @return
     */
    public ArrayList<Fragment> getActiveFragments() {
    	// Result is in attach order and holds only fragments still referenced and added.
    	ArrayList<Fragment> ret = new ArrayList<Fragment>();
    	WeakReference<Fragment> ref;
    	for (Iterator<WeakReference<Fragment>> it = fragList.iterator(); it.hasNext();) {
    		ref = it.next();
    		Fragment f = ref.get();
    		if (f != null && f.isAdded()) {
    			ret.add(f);
    		}
    	}
    	return ret;
    }
    
    public Fragment getActiveFragment() {
    	ArrayList<Fragment> fragments = getActiveFragments();
    	// The pane is returned unless exactly one fragment is active. With none or several, this
    	// may be null after recreation.
    	if (fragments == null || fragments.size() != 1) {
    		return mFragment;
    	} else {
    		return fragments.get(0);
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored by onCreate, where it takes precedence over the intent title.
        outState.putString(ACTIONBARTITLE, getSupportActionBar().getTitle().toString());
    	super.onSaveInstanceState(outState);
    }

    public void popBackStackToFirstFragment() {
    	// popBackStackImmediate returns false once the stack is empty. The pane added in onCreate
    	// is never on the stack, so it is what remains.
    	FragmentManager fm = getSupportFragmentManager();
    	while (fm.popBackStackImmediate()) {};
    }

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
    @Override
    protected void onDestroy() {
		if(Comos.DEBUG) Log.d("Comos", getClass().getName()+".onDestroy()");
    	// Drops the pane reference; getActiveFragment then falls back to null.
    	mFragment = null;
    	super.onDestroy();
    }
    
    /**
     * goes back one level of hierarchy
     */
    protected void goBack() {
        FragmentManager fm = getSupportFragmentManager();
    	// popBackStack is asynchronous; the title and Up state update later in onBackStackChanged.
    	if (fm.getBackStackEntryCount()>0) {
        	fm.popBackStack();
        } else {
        	finish();
        }
    }
    
    /**
    * provide a fragment that will be injected as the only interaction of this activity
    */
    protected abstract Fragment onCreatePane();
    
    protected Boolean alwaysDisplayHomeAsUp() {
      // False lets onBackStackChanged hide Up and reset the title once the stack empties.
      return Boolean.valueOf(false);
    }
	
}
