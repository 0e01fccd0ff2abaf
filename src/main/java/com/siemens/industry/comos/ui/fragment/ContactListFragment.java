/*
 * Lists the stored contacts and handles adding, editing, emailing and deleting them.
 * onActivityCreated sets up the adapter, starts loader 0 and calls buildTable. Loader 0 is a
 * ContactListLoader that fills the list with every contact not flagged as own. buildTable fills
 * the own-contact header from a separate query. Adding goes through a scanner or camera activity,
 * and onActivityResult dispatches on the request code either to AddContactTask, which fetches the
 * scanned id and inserts or updates it, or to createVCardContact, which copies the photo. After
 * each change the code restarts loader 0, calls buildTable and invalidates the options menu,
 * because mMyContact decides which menu items appear.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.BarcodeFormat;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.ContactDao;
import com.siemens.industry.comos.data.ContactDao.Properties;
import com.siemens.industry.comos.ui.ContactEntryActivity;
import com.siemens.industry.comos.ui.ContactVCardActivity;
import com.siemens.industry.comos.ui.ContactViewActivity;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.ui.scanner.LegacyCaptureActivity;
import com.siemens.industry.comos.ui.scanner.NewCaptureActivity;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ContactLoader;
import com.siemens.industry.comos.util.ImageLoader;
import com.siemens.industry.comos.util.MailHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the stored own contact in a separate header and all other contacts in the list below it.
 * Request codes used with startActivityForResult: SCAN_REQUEST adds a scanned contact,
 * SCAN_MY_DATA_REQUEST stores a scanned contact as the own contact, CONTACT_SAVED reloads after an
 * editor or viewer returns, and REQUEST_CODE_IMAGE_CAPTURE copies a camera photo into a business
 * card contact.
 */
public class ContactListFragment extends SherlockListFragment implements LoaderCallbacks<List<Contact>>, OnItemLongClickListener {

	/**
	 * Set by buildTable when an own contact is stored and read by the menu, editor, email and
	 * delete paths. buildTable does not set it back to null when none is found; only
	 * DeleteContactTask does.
	 */
	public Contact mMyContact = null;
	protected ContactItemListAdapter mAdapter;
	/**
	 * Absolute path the camera is told to write to. startCameraActivity sets it before launching
	 * the camera, and createVCardContact reads it when REQUEST_CODE_IMAGE_CAPTURE comes back.
	 */
	protected String mImageCameraPath;	
	/**
	 * onActivityResult tests each request code in its own if, so this value has to differ from the
	 * Comos request codes or more than one branch would run.
	 */
	public static int REQUEST_CODE_IMAGE_CAPTURE = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		// The fragment instance, and with it mMyContact and mImageCameraPath, survives
		// configuration changes such as rotation while a camera or scanner activity is open.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must supply android.R.id.list, android.R.id.empty, the progressbar and the
		// own-contact views, because buildTable and onLoadFinished look them up through getView().
		return inflater.inflate(R.layout.fragment_contacts_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// release any screen orientation lock
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// set long click listener for deletion
		getListView().setLongClickable(true);
		// The long click opens a delete confirmation instead of the viewer that onListItemClick
		// opens.
		getListView().setOnItemLongClickListener(this);
		
		// manually create adapter
		mAdapter = new ContactItemListAdapter(getActivity());
		// The adapter has to exist before initLoader, because an existing loader that already
		// holds data delivers it at once to onLoadFinished, which writes into mAdapter.
		setListAdapter(mAdapter);
        
		// initialize loader
		getLoaderManager().initLoader(0, null, this);
		
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		buildTable();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.contact_list_menu_items, menu);
		// The email item is only added while an own contact is known. Every path that changes
		// mMyContact calls supportInvalidateOptionsMenu so this method runs again.
		if(mMyContact != null){
			inflater.inflate(R.menu.email_contact_menu_items, menu);
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;

		// The edit item goes through addMyContact, which asks how to create the own contact when
		// none exists and opens the editor directly otherwise.
		if (item.getItemId() == R.id.menu_edit_contact) {
			addMyContact();
			eventHandled = true;
		}else if (item.getItemId() == R.id.menu_add_contact) {
			addContact();
			eventHandled = true;
		}else if (item.getItemId() == R.id.menu_email_contact) {
			emailMyContact();
			eventHandled = true;
		}else {
			eventHandled = super.onOptionsItemSelected(item);
		}


		return eventHandled;
	}

	/**
	 * Queries at most one contact whose Mycontact flag is true and shows it in a header above the
	 * list. ContactListLoader excludes that contact, so it never appears twice. If several rows
	 * carry the flag, only one of them is shown.
	 */
	public void buildTable(){
		
		// get own contact
		ContactDao contactDao = MainActivity.daoSession().getContactDao();
		// limit(1) caps the result at one row.
		List<Contact> result = contactDao.queryBuilder().where(Properties.Mycontact.eq(true)).limit(1).list();

		View myContactLayout = getView().findViewById(R.id.layout_my_contact);
		if(result != null && result.size() > 0){

			// set own contact
			mMyContact = result.get(0);
			((TextView)getView().findViewById(R.id.text_my_contact_header)).setText(getActivity().getString(R.string.title_my_contact));
			((TextView)getView().findViewById(R.id.textMyContactTitle)).setText(mMyContact.getTitle());
			((TextView)getView().findViewById(R.id.textMyContactName)).setText(mMyContact.getFirstname()+" "+mMyContact.getLastname()); 
			((TextView)getView().findViewById(R.id.textMyContactCompany)).setText(mMyContact.getCompany()+", "+mMyContact.getCity());

			// The header is made visible only after its texts and listeners are in place.
			myContactLayout.setVisibility(View.VISIBLE);			
			// The listeners are set again on every buildTable call and simply replace the previous
			// ones.
			getView().findViewById(R.id.myContactItem).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itemintent = new Intent(getActivity(), ContactEntryActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("item", mMyContact);
					b.putString(Intent.EXTRA_TITLE, getActivity().getString(R.string.title_my_contact));
					itemintent.putExtras(b);
					// Finishing with RESULT_OK under CONTACT_SAVED reloads the list, this header and
					// the options menu.
					startActivityForResult(itemintent,Comos.CONTACT_SAVED);
				}
			});
			
			// A long press on the header deletes the own contact through deleteMyContact, not
			// through the list's onItemLongClick.
			getView().findViewById(R.id.myContactItem).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deleteMyContact();
					return true;
				}
			});

			
			// An own contact alone is enough to hide the empty view, even when the list has no
			// other contacts; onLoadFinished applies the same rule.
			getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
		}else{

			myContactLayout.setVisibility(View.GONE);
			getView().findViewById(R.id.myContactItem).setOnClickListener(null);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// get event object
		Contact contact = mAdapter.getItem(position);
		
		// A contact with a card image path opens in the card viewer and any other contact in the
		// regular viewer. getItemViewType uses the same test, so each row opens in the style it is
		// drawn in.
		if(contact.getVcardImage() == null){
			
			// regular contact
			Intent itemintent = new Intent(getActivity(), ContactViewActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("item", contact);
			b.putBoolean("is_editable", false);
			b.putString(Intent.EXTRA_TITLE, getActivity().getString(R.string.title_contact));
			itemintent.putExtras(b);
			((SherlockBaseActivity)getActivity()).openActivityOrFragment(itemintent);			
		}else{
			
			// business card photo
			Intent itemintent = new Intent(getActivity(), ContactVCardActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("item", contact);
			b.putBoolean("is_editable", false);
			itemintent.putExtras(b);
			((SherlockBaseActivity)getActivity()).openActivityOrFragment(itemintent);			
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if (Comos.DEBUG)
			Log.d("Comos", "MySupportFragment.onItemLongClick(" + position + "," + id + ")");
	    
		// get event object
		final Contact contact = mAdapter.getItem(position);		
		
		AlertDialog deletionDialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.deleteTitle)
        .setMessage(R.string.deleteContactConfirmation)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// delete contact from local db
	    		ContactDao contactDao = MainActivity.daoSession().getContactDao();
				// The delete runs directly on the UI thread. Restarting the loader re-queries, so
				// the row drops out of the list; buildTable is not needed because the list never
				// holds the own contact.
				contactDao.delete(contact);        	
        		// refresh list view
				getLoaderManager().restartLoader(0, null, ContactListFragment.this);
            }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// do nothing
            }
        }).create();
		deletionDialog.show();
		
	    // Returning true consumes the long press, so no onListItemClick follows it.
	    return true;
	}
	

	/**
	 * Unlike deleting a list row, this goes through DeleteContactTask, which also clears
	 * mMyContact, rebuilds the header and invalidates the menu.
	 */
	protected void deleteMyContact(){
		
		AlertDialog deletionDialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.deleteTitle)
        .setMessage(R.string.deleteContactConfirmation)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// perform delete
            	DeleteContactTask deleteContactTask = new DeleteContactTask();
            	// mMyContact is read when the user confirms, not when the dialog opens.
            	deleteContactTask.execute(new String[]{mMyContact.getContactid()});
            }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        }).create();
		deletionDialog.show();
	}
	
	@Override
	public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
		// Shown for every load or restart; onLoadFinished hides it again.
		getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		String selection = null;
		// Both the Uri and the selection are null. ContactListLoader stores them but queries with
		// its own fixed filter.
		ContactListLoader contactListLoader = new ContactListLoader(getActivity(), null, selection);
		return contactListLoader;
	}

	@Override
	public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> items) {
		getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
		
		// set data
		mAdapter.setData(items);
		
		// set header view
		TextView headlinetext = (TextView)getActivity().findViewById(R.id.text_contacts_header);
		if(headlinetext != null){

			if (items.size() > 0) {
				headlinetext.setVisibility(View.VISIBLE);
  				// getQuantityString picks the plural form from the count and also formats the
  				// count into the text. For example, 3 items selects the form for 3 and inserts 3.
  				String headertext = getActivity().getResources().getQuantityString(R.plurals.list_header_contacts_plural, items.size(), items.size());				
  				headlinetext.setText(headertext);
  			} else {
  				headlinetext.setVisibility(View.GONE);
  			}			
		}
		
		// set empty view
		ContactDao contactDao = MainActivity.daoSession().getContactDao();
		// Repeats buildTable's own-contact query, so the empty view appears only when there is
		// neither an own contact nor any other contact. For example, an own contact with 0 list
		// items keeps the list visible.
		List<Contact> result = contactDao.queryBuilder().where(Properties.Mycontact.eq(true)).limit(1).list();
		
		if((result != null && result.size() > 0) || items.size() > 0){
			
			getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
			getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
		}else{

			getView().findViewById(android.R.id.list).setVisibility(View.GONE);
			getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Contact>> loader) {
		// Drops the rows so the adapter keeps no data from a loader that is being reset.
		mAdapter.clear();
	}
	
	/**
	 * With no own contact, the dialog offers to type it in through editContact or to scan it
	 * through copyContact. With an own contact, the editor opens on it.
	 */
	public void addMyContact(){
		
		if(mMyContact == null){
			
			AlertDialog whatPhotoDialog = new AlertDialog.Builder(getActivity())
	        .setTitle(R.string.addMyContactTitle)
	        .setMessage(R.string.addMyContactMessage)
	        .setPositiveButton(R.string.editContact, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
            		editContact();
	            }
	        })
	        .setNeutralButton(R.string.copyContact, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	copyContact();
	            }
	        })
	        .create();
			whatPhotoDialog.show();
		}else{
			editContact();
		}
	}

	public void editContact(){
		
		Intent itemintent = new Intent(getActivity(), ContactEntryActivity.class);
		Bundle b = new Bundle();
		// Without an own contact no item is passed, so the editor starts empty.
		if(mMyContact != null){
			b.putSerializable("item", mMyContact);
		}
		b.putString(Intent.EXTRA_TITLE, getActivity().getString(R.string.title_my_contact));
		itemintent.putExtras(b);
		// A RESULT_OK under CONTACT_SAVED makes onActivityResult reload the list, the header and
		// the menu.
		startActivityForResult(itemintent,Comos.CONTACT_SAVED);
	}

	/**
	 * Shows the dialog to choose how a contact is added.
	 */
	public void addContact(){

		// The positive button scans a QR code and the neutral button takes a photo of a business
		// card. There is no negative button, so back or an outside touch dismisses the dialog.
		AlertDialog whatPhotoDialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.addContactTitle)
        .setMessage(R.string.addContactMessage)
        .setPositiveButton(R.string.addContactWithScanner, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		addContactWithScanner();
            }
        })
        .setNeutralButton(R.string.addContactAsVCard, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		addContactAsVCard();
            }
        })
        .create();
		whatPhotoDialog.show();
	}

	/**
	 * Takes over the own contact by scanning a QR code.
	 */
	public void copyContact(){

		// start barcode reader
		Intent scanIntent;		
		// GINGERBREAD is API level 9. Devices at that level or above get NewCaptureActivity and
		// older ones get LegacyCaptureActivity; both are started explicitly by class.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){   
			scanIntent = new Intent(getActivity(),NewCaptureActivity.class);
		}else{    
			scanIntent = new Intent(getActivity(),LegacyCaptureActivity.class);
		}		

		// perform intent        		
		scanIntent.setAction("com.google.zxing.client.android.SCAN");
		scanIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);    	  			
		// Only QR_CODE is requested, under the zxing extra name SCAN_FORMATS.
		String scanFormats = BarcodeFormat.QR_CODE.toString();
		scanIntent.putExtra("SCAN_FORMATS", scanFormats);

		// Same scan as addContactWithScanner. Only request code SCAN_MY_DATA_REQUEST makes the
		// result become the own contact.
		startActivityForResult(scanIntent, Comos.SCAN_MY_DATA_REQUEST);		
	}

	/**
	 * Adds a new contact by scanning a QR code.
	 */
	public void addContactWithScanner(){

		// start barcode reader
		Intent scanIntent;		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){   
			scanIntent = new Intent(getActivity(),NewCaptureActivity.class);
		}else{    
			scanIntent = new Intent(getActivity(),LegacyCaptureActivity.class);
		}		

		// perform intent        		
		scanIntent.setAction("com.google.zxing.client.android.SCAN");
		scanIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);    	  			
		String scanFormats = BarcodeFormat.QR_CODE.toString();
		scanIntent.putExtra("SCAN_FORMATS", scanFormats);

		// Request code SCAN_REQUEST stores the scanned contact as an ordinary contact.
		startActivityForResult(scanIntent, Comos.SCAN_REQUEST);		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// SCAN_RESULT holds the decoded text, which is passed on as a contact id. A missing or
		// empty result starts no task.
		if (resultCode == Activity.RESULT_OK	&& requestCode == Comos.SCAN_REQUEST) 
		{
			if(Comos.DEBUG)	Log.d("Comos", "ContactListFragment.onActivityResult(" + requestCode + "," + resultCode + "," + data.getStringExtra("SCAN_RESULT_FORMAT") + "," + data.getStringExtra("SCAN_RESULT") + ")");

			String contents = data.getStringExtra("SCAN_RESULT");

			// handle result
			if (contents != null && contents.length() > 0){

				// add new contact
				AddContactTask addContactTask = new AddContactTask(false);
				// The false argument stores the fetched contact as an ordinary contact.
				addContactTask.execute(new String[]{contents});            	

			}

		}
		
		// scanned own contact
		if (resultCode == Activity.RESULT_OK	&& requestCode == Comos.SCAN_MY_DATA_REQUEST) 
		{
			if(Comos.DEBUG)	Log.d("Comos", "ContactListFragment.onActivityResult(" + requestCode + "," + resultCode + "," + data.getStringExtra("SCAN_RESULT_FORMAT") + "," + data.getStringExtra("SCAN_RESULT") + ")");

			String contents = data.getStringExtra("SCAN_RESULT");

			// handle result
			if (contents != null && contents.length() > 0){

				// add as own contact
				AddContactTask addContactTask = new AddContactTask(true);
				// The true argument makes the fetched contact, or the existing row with the same
				// id, the own contact.
				addContactTask.execute(new String[]{contents});            	

			}

		}
		
		// reload if edit was finished successfully
		if (resultCode == Activity.RESULT_OK	&& requestCode == Comos.CONTACT_SAVED) 
		{
			if (getActivity() != null) 
			{
				// The editor may have changed any contact, so the list is queried again.
				getLoaderManager().restartLoader(0, null, this);
			}

			// The own contact may have been created, edited or unflagged, so the header and the
			// menu are rebuilt as well.
			buildTable();
			getSherlockActivity().supportInvalidateOptionsMenu();
		}
		if(resultCode == Activity.RESULT_OK && requestCode ==  REQUEST_CODE_IMAGE_CAPTURE){
			// createVCardContact reads the photo from mImageCameraPath, which startCameraActivity
			// set.
			createVCardContact();
		}
	}
	
	/**
	 * Takes a scanned contact id, fetches that contact from the URL in R.string.getcontacturl with
	 * the id appended, and stores it. The contact is inserted when no row has that id; otherwise
	 * the existing row is overwritten field by field. onPostExecute runs on the UI thread and
	 * reloads and shows the contact, or shows an error toast.
	 */
	public class AddContactTask extends AsyncTask<String, Void, String> {

		/**
		 * The status strings are compared with equals in onPostExecute, so only their text
		 * matters.
		 */
		public String GET_CONTACT_SUCCESS = "g_c_success", GET_CONTACT_ERROR = "g_c_error", GET_CONTACT_EXISTS = "g_c_exists";
		protected Contact mNewContact = null;
		protected Contact mExistingContact = null;
		/**
		 * Copied onto the fetched contact's Mycontact flag.
		 */
		protected Boolean addMyContact;
		
		public AddContactTask(Boolean _addMyContact){
			addMyContact = _addMyContact;
		}
		
		@Override
		protected String doInBackground(String... params) {

			// get params
			String contactId = params[0];

			// check if contact exists, update if true
			boolean contactExists = false;
			ContactDao contactDao = MainActivity.daoSession().getContactDao();
	    	// When several rows share the id, only the first one is updated.
	    	List<Contact> result = contactDao.queryBuilder().where(Properties.Contactid.eq(contactId)).list();
	    	if (result.size() >0) {
	    		contactExists = true;
	    		mExistingContact = result.get(0);
	    	}
			
			ContactLoader contactLoader = new ContactLoader();
			// The scanned text is appended as is. For example, a scan of 123 requests the
			// getcontacturl string followed by 123.
			String contactUrl = getActivity().getString(R.string.getcontacturl) + contactId;
			// The fetch runs on the background thread. Only the first result is used, and a null
			// or empty result returns GET_CONTACT_ERROR with the database unchanged.
			ArrayList<Contact> searchResultList = contactLoader.getContacts(getActivity(), contactUrl);

			if (searchResultList != null && searchResultList.size() > 0) {
				mNewContact = searchResultList.get(0);
				// The own-contact flag comes from the request code, not from the fetched data.
				// Scanning an existing contact under SCAN_MY_DATA_REQUEST therefore flags that row as
				// the own contact.
				mNewContact.setMycontact(addMyContact);
				if (!contactExists) {
					// add new contact to db
					contactDao.insert(mNewContact);
					return GET_CONTACT_SUCCESS;
				} else {
					// update existing contact
					updateContact(mExistingContact, mNewContact);
					// get mContact again because of id
					mNewContact = mExistingContact;
					return GET_CONTACT_EXISTS;
				}						
			}      
			else {
				return GET_CONTACT_ERROR;
			}	
		}
		
		/**
		 * Overwrites the stored row with the fetched values and updates it in place under its
		 * existing key. Website, text and the card fields are not in this list, so the stored
		 * values of those fields remain.
		 */
		private void updateContact(Contact existingContact, Contact newContact){
			ContactDao contactDao = MainActivity.daoSession().getContactDao();
			existingContact.setCity(newContact.getCity());
			existingContact.setCompany(newContact.getCompany());
			existingContact.setCountry(newContact.getCountry());
			existingContact.setCountrycode(newContact.getCountrycode());
			existingContact.setDepartment(newContact.getDepartment());
			existingContact.setEmail(newContact.getEmail());
			existingContact.setFirstname(newContact.getFirstname());
			existingContact.setLastname(newContact.getLastname());
			existingContact.setMobilephone(newContact.getMobilephone());
			existingContact.setPhone(newContact.getPhone());
			existingContact.setPosition(newContact.getPosition());
			existingContact.setStreet(newContact.getStreet());
			existingContact.setTitle(newContact.getTitle());
			existingContact.setZip(newContact.getZip());
			// The flag comes from the request code, so a row can also lose the own-contact flag
			// when it is scanned again under SCAN_REQUEST.
			existingContact.setMycontact(newContact.getMycontact());			
			contactDao.update(existingContact);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// update action bar
			getSherlockActivity().supportInvalidateOptionsMenu();
			
			if (result.equals(GET_CONTACT_ERROR))
			{
				Toast.makeText(getActivity(), R.string.toast_get_contact_error, Toast.LENGTH_SHORT).show();				
			}

			// if contact already exists, just show details
			if (result.equals(GET_CONTACT_SUCCESS) || result.equals(GET_CONTACT_EXISTS) ) 
			{
				// The list and the header are both rebuilt before the viewer opens, because the
				// stored contact may be an ordinary contact or the own contact.
				getLoaderManager().restartLoader(0, null, ContactListFragment.this);
				buildTable();
				
				Intent itemintent = new Intent(getActivity(), ContactViewActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("item", mNewContact);
				b.putString(Intent.EXTRA_TITLE, getActivity().getString(R.string.title_contact));
				itemintent.putExtras(b);
				((SherlockBaseActivity)getActivity()).openActivityOrFragment(itemintent);
			}
		}
		
		
	}

	public void addContactAsVCard(){
			
		// The photo result comes back in onActivityResult under REQUEST_CODE_IMAGE_CAPTURE.
		startCameraActivity();		
	}

	protected void startCameraActivity(){

		// Each capture is written to the same file name and overwrites the previous one.
		// createVCardContact then copies it, so each card keeps its own file.
		File newPhoto = new File(getExternalPictureDir()+"/image_capture.jpg" );
		mImageCameraPath = newPhoto.getAbsolutePath();
		// The camera app writes the photo to this file Uri given in EXTRA_OUTPUT.
		Uri outputFileUri = Uri.fromFile( newPhoto );

		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );

		startActivityForResult( intent, REQUEST_CODE_IMAGE_CAPTURE );
	}
	/**
	 * Gets the external picture directory. 'COMOSImages'
	 * Returns an empty String '' if not present.
	 * 
	 * @return the external picture directory.
	 */
	public String getExternalPictureDir() {

		// SD card present
		File dir = null;
		// The folder is created only when external storage is mounted; otherwise the method
		// returns the empty string.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{				
			//SD Card mounted -> external dir
			dir = new File(Environment.getExternalStorageDirectory(), "COMOSImages");
			if(!dir.exists())
			{
				dir.mkdirs();
			}

			//create no media file
			File nomediafile = new File(dir, ".nomedia");
			if(!nomediafile.exists())
			{
				try 
				{
					nomediafile.createNewFile();
				} 
				catch (IOException e) 
				{
					// A failure to create the marker file is only logged; the folder path is still
					// returned.
					e.printStackTrace();
				}
			}
		}        

		return dir != null ? dir.getAbsolutePath() : "";   	
	}

	/**
	 * Copies the captured photo to a file named IMG_, then Date.getTime() in milliseconds, then
	 * .jpg. It then stores a contact that holds only that path and opens it in the card viewer. If
	 * the copy fails, nothing is stored.
	 */
	public void createVCardContact(){

		Date date = new Date();
		File cardImageFile = new File(getExternalPictureDir()+"/IMG_"+ date.getTime()+".jpg");

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(new File(mImageCameraPath)).getChannel();
			destination = new FileOutputStream(cardImageFile).getChannel();
			// A single transferFrom call copies up to source.size() bytes to position 0 of the new
			// file.
			destination.transferFrom(source, 0, source.size());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// no copy of the photo, no card contact
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			// The finally block closes both channels whether or not the copy succeeded; the return
			// in a catch still runs this block first.
			try {
				if(source != null)
					source.close();
				if(destination != null)
					destination.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		Contact vcardContact = new Contact();
		// A non-null card image path is what makes the adapter and onListItemClick treat this
		// contact as a card.
		vcardContact.setVcardImage(cardImageFile.getAbsolutePath());

		// Cards are never the own contact, so ContactListLoader includes them in the list.
		vcardContact.setMycontact(false);
		ContactDao contactDao = MainActivity.daoSession().getContactDao();
		contactDao.insert(vcardContact);      

		Intent itemintent = new Intent(getActivity(), ContactVCardActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("item", vcardContact);
		b.putBoolean("is_editable", false);
		itemintent.putExtras(b);
		// Under request code CONTACT_SAVED, returning from the card viewer reloads the list.
		startActivityForResult(itemintent,Comos.CONTACT_SAVED);      
	}
	
	public void emailMyContact(){

		// The email menu item is only inflated when an own contact exists; the check also covers
		// direct calls.
		if(mMyContact != null ){
			
			String messageSubject = getActivity().getString(R.string.title_email_contact_data)
							+ " " + mMyContact.getFirstname() 
							+ " " +	mMyContact.getLastname();

			// The body holds one labelled line per field, grouped by blank lines into person,
			// contact numbers, address and extra data, with a footer string at the end.
			String messageBody = "";
			messageBody += getActivity().getString(R.string.title_email_contact_data) + "\n";
			messageBody += "-----------------------------\n";
			messageBody += getActivity().getString(R.string.hint_firstname) + ": " + mMyContact.getFirstname() + "\n";
			messageBody += getActivity().getString(R.string.hint_lastname) + ": " + mMyContact.getLastname() + "\n";
			messageBody += getActivity().getString(R.string.hint_position) + ": " + mMyContact.getPosition() + "\n";
			messageBody += getActivity().getString(R.string.hint_title) + ": " + mMyContact.getTitle() + "\n";
			messageBody += "\n";		
			messageBody += getActivity().getString(R.string.hint_email) + ": " + mMyContact.getEmail() + "\n";
			messageBody += getActivity().getString(R.string.hint_phone) + ": " + mMyContact.getPhone() + "\n";
			messageBody += getActivity().getString(R.string.hint_mobilephone) + ": " + mMyContact.getMobilephone() + "\n";
			messageBody += "\n";
			messageBody += getActivity().getString(R.string.hint_company) + ": " + mMyContact.getCompany() + "\n";
			messageBody += getActivity().getString(R.string.hint_department) + ": " + mMyContact.getDepartment() + "\n";
			messageBody += getActivity().getString(R.string.hint_street) + ": " + mMyContact.getStreet() + "\n";
			messageBody += getActivity().getString(R.string.hint_zip) + ": " + mMyContact.getZip() + "\n";
			messageBody += getActivity().getString(R.string.hint_city) + ": " + mMyContact.getCity() + "\n";
			messageBody += "\n";
			messageBody += getActivity().getString(R.string.hint_website) + ": " + mMyContact.getWebsite() + "\n";		
			messageBody += getActivity().getString(R.string.hint_text) + ": " + mMyContact.getText() + "\n";
			messageBody += "\n\n" + getActivity().getString(R.string.EventRegistrationFooter) + "\n";

			// The message is sent as plain text, with the subject and body in the standard
			// ACTION_SEND extras.
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, messageSubject);					
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);

			// The chooser title comes from send_message_title; MailHelper receives this fragment
			// together with the prepared intent.
			MailHelper.sendMailIntent(this,sendIntent, getActivity().getString(R.string.send_message_title));
			
		}

	}
	
	/**
	 * doInBackground only records the id and reports success. The deletion itself, the header
	 * rebuild and the menu update all happen in onPostExecute on the UI thread.
	 */
	public class DeleteContactTask extends AsyncTask<String, Void, String> {

		public String DELETE_CONTACT_SUCCESS = "d_c_sucess", DELETE_CONTACT_ERROR = "d_c_error", DELETE_CONTACT_NO_NET = "d_c_no_net";
		protected String mContactId;

		@Override
		protected String doInBackground(String... params) {

			// get params
			mContactId = params[0];
			
			// deletion happens locally only
			return DELETE_CONTACT_SUCCESS;
		}

		@Override
		protected void onPostExecute(String result) {
			// The row is looked up again by contact id rather than taken from mMyContact, and only
			// the first match is deleted.
			if (result.equals(DELETE_CONTACT_SUCCESS) || result.equals(DELETE_CONTACT_ERROR)) 
			{
				// delete item from local db
				ContactDao contactDao = MainActivity.daoSession().getContactDao();
		    	List<Contact> contacts = contactDao.queryBuilder().where(Properties.Contactid.eq(mContactId)).list();
				if(contacts != null && contacts.size() > 0){
					contactDao.delete(contacts.get(0));
				}
				
				// replace list
				mMyContact = null;
				getLoaderManager().restartLoader(0, null, ContactListFragment.this);
				
				buildTable();
				
			} else {

				Toast.makeText(getActivity(), R.string.toast_contact_delete_error, Toast.LENGTH_LONG).show();
			}

			getSherlockActivity().supportInvalidateOptionsMenu();			
		}		
	}
	
	/**
	 * Draws two row styles chosen by whether a contact has a card image. getViewTypeCount is not
	 * overridden, so the list can pass in a row of the other style as convertView; getView checks
	 * the holder type in the tag before reusing a row.
	 */
	public final class ContactItemListAdapter extends ArrayAdapter<Contact> 
	{
		private final LayoutInflater mInflater;
		protected ImageLoader imageLoader;
		/**
		 * Returned by getItemViewType; getView branches on these two values.
		 */
		public static final int CONTACT = 0;
		public static final int VCARD = 1;
		
		public ContactItemListAdapter(Context context) 
		{
			super(context, R.layout.item_contact);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		}

		public void setData(List<Contact> data) 
		{
			// Replaces the rows: it clears the adapter, then adds each contact in the loader's
			// order. Each add notifies the list, since ArrayAdapter notifies on change by default.
			Iterator<Contact> it = data.iterator();
			clear();
			while (it.hasNext())
			{
				add(it.next());
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Normal data item.
			Contact contact = getItem(position);
			// Must agree with the test in onListItemClick so that the row style matches the viewer
			// it opens.
			if(contact.getVcardImage() == null){
				return CONTACT;
			}
			return VCARD;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;
			int rowType = getItemViewType(position);

			if(rowType == CONTACT){
				// A ViewHolder keeps references to children views to avoid unneccessary calls
				// to findViewById() on each row.
				ContactViewHolder holder;

				// A convertView holding the matching ViewHolder is reused directly; otherwise
				// a new View is inflated.
				if (convertView == null || !(convertView.getTag() instanceof ContactViewHolder)) {
					convertView = mInflater.inflate(R.layout.item_contact, parent, false);

					// Creates a ViewHolder and store references to the children views
					// we want to bind data to.
					holder = new ContactViewHolder();
					holder.contactTitle = (TextView) convertView.findViewById(R.id.textContactTitle);
					holder.contactName = (TextView) convertView.findViewById(R.id.textContactName);
					holder.contactCompany = (TextView) convertView.findViewById(R.id.textContactCompany);				
					convertView.setTag(holder);				

				} else {
					// Get the ViewHolder back to get fast access to the TextViews.
					holder = (ContactViewHolder) convertView.getTag();
				}

				// Bind the data efficiently with the holder.
				Contact item = getItem(position);

				if (holder != null) {

					holder.contactTitle.setText(item.getTitle());        
					holder.contactName.setText(item.getFirstname()+" "+ item.getLastname()); 
					// The company and city share one line, separated by a comma.
					holder.contactCompany.setText(item.getCompany()+", "+item.getCity());
				}		
				v = convertView;
			}else{

				// A ViewHolder keeps references to children views to avoid unneccessary calls
				// to findViewById() on each row.
				VCardViewHolder holder;

				// A convertView holding the matching ViewHolder is reused directly; otherwise
				// a new View is inflated.
				if (convertView == null || !(convertView.getTag() instanceof VCardViewHolder)) {
					convertView = mInflater.inflate(R.layout.item_contact_vcard, parent, false);

					// Creates a ViewHolder and store references to the children views
					// we want to bind data to.
					holder = new VCardViewHolder();
					holder.contactName = (TextView) convertView.findViewById(R.id.textContactName);
					holder.contactImage = (ImageView) convertView.findViewById(R.id.imageVCard);
					convertView.setTag(holder);				

				} else {
					// Get the ViewHolder back to get fast access to the TextViews.
					holder = (VCardViewHolder) convertView.getTag();
				}

				// Bind the data efficiently with the holder.
				Contact item = getItem(position);

				if (holder != null) {

					// A card row shows the contact's card text instead of a name.
					holder.contactName.setText(item.getVcardText()); 
					
					// load image into views
					BitmapFactory.Options options = new BitmapFactory.Options();
					// read bitmap with reduced size
					options.inSampleSize = 4;				
					// Decoding runs on the UI thread each time a row is bound. decodeFile returns
					// null for an unreadable file, which leaves the image view empty.
					Bitmap logo = BitmapFactory.decodeFile(item.getVcardImage(), options);				
					holder.contactImage.setImageBitmap(logo);
				}
				v = convertView;
			}
			
			return v;
		}


	}

	/**
	 * ViewHolder to keep references to children views.
	 */
	static class ContactViewHolder 
	{	
		TextView contactTitle;
		TextView contactName;
		TextView contactCompany;
	}

	/**
	 * ViewHolder to keep references to children views.
	 */
	static class VCardViewHolder 
	{	
		TextView contactName;
		ImageView contactImage;
	}
	
	/**
	 * Loads every contact whose Mycontact flag is not true, sorted by last name, then first name,
	 * then company. It uses none of the constructor's Uri or selection arguments.
	 */
	public static class ContactListLoader extends AsyncTaskLoader<List<Contact>> 
	{
		protected Context mContext;
		protected Uri mBaseUri;
		protected String mSelection;

		public ContactListLoader(Context context, Uri baseuri, String selection) 
		{
			super(context);
			mContext = context;
			mBaseUri = baseuri;
			mSelection = selection;
		}

		@Override
		public List<Contact> loadInBackground() 
		{

			ContactDao contactDao = MainActivity.daoSession().getContactDao();
			List<Contact> result = contactDao.queryBuilder().where(Properties.Mycontact.notEq(true)).orderAsc(Properties.Lastname, Properties.Firstname, Properties.Company).list();

			return result;
		}

		@Override
		protected void onStartLoading() {
			if (Comos.DEBUG) {
				Log.d("Comos", "ContactListLoader.onStartLoading()");
			}

			// forceLoad runs on every start, so each start queries the database again instead of
			// returning a result the loader already holds.
			forceLoad();
		}
	}		
}
