/*
 * Edits or creates a contact in a retained fragment. On first activity creation it takes the
 * contact from the "item" argument, or builds a new one with the device's country, then fills the
 * form; the country comes from a single-choice dialog. Saving reads the form back into the
 * contact, checks required fields, and runs EditContactTask, which passes the contact to
 * ContactLoader.addContact. Only when that returns non-null does it insert or update the contact
 * in the local DAO and finish the activity with RESULT_OK. Contacts that already have an id also
 * get a QR code of it.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.ContactDao;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.util.ComosHelper;
import com.siemens.industry.comos.util.ContactLoader;

import java.util.Locale;

public class ContactEntryFragment extends SherlockFragment {
	
	/**
	 * The contact being edited. getUIValues and setCountry write into it, and EditContactTask
	 * saves this same object.
	 */
	protected Contact mContact;
	protected Button mCountryButton;
	/**
	 * Set to true on every onActivityCreated, so the country button wiring and the QR code branch
	 * in setUIValues both run.
	 */
	protected boolean mEditable;
	protected LayoutInflater mInflater;
	/**
	 * Chosen when the contact is first loaded: true only when no "item" extra was passed.
	 * EditContactTask reads it to choose insert over update.
	 */
	protected boolean isNewContact;
	
	/**
	 * Opaque ARGB colours for the QR bitmap: set matrix cells are drawn black, the rest white.
	 */
	private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// The fragment instance is kept across activity recreation, and with it the contact and
		// its edits: onActivityCreated loads it from the arguments only the first time.
		this.setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		return inflater.inflate(R.layout.fragment_contact_entry, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(mContact == null) {
			// Requires argument extras to exist, since getSerializable is called on getExtras()
			// directly.
			Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());	
			mContact = (Contact)intent.getExtras().getSerializable("item");
			
			if(mContact == null) {
				// A missing "item" means a new contact: it is flagged with setMycontact(true) and
				// later stored by insert rather than update.
				mContact = new Contact();
				mContact.setMycontact(true);
				isNewContact = true;
			
				//Set county according to default settings
				mContact.setCountrycode(Locale.getDefault().getCountry().toLowerCase());
			} else {
				isNewContact = false;
			}
		}
		
		mEditable = true;
		
		if(mEditable) {
			// mCountryButton is only assigned here, and setCountry writes to it, so the country
			// dialog must not be used before this runs.
			mCountryButton = (Button)getView().findViewById(R.id.btnCountry);
			mCountryButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					openCountryDialog();
				}
			});
		}
		
		// Toggles only the text fields; the country button is not touched and stays clickable.
		setEditable(mEditable);
		
		setUIValues();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contact_edit_menu_items, menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays true for the save item whether or not validation passes, so the menu event always
    	// counts as handled.
    	boolean result = true;
        if (item.getItemId() == R.id.menu_save) {
			// The form is copied into mContact before validating, so validation sees the typed
			// values; mContact keeps them even when validation fails.
			getUIValues();
			if(validateValues()) {
				EditContactTask editContactTask = new EditContactTask();
				// The save runs off the UI thread; the activity is finished in onPostExecute only
				// when the save returns a contact.
				editContactTask.execute(mContact);
			} else {
				Toast.makeText(getActivity(), getActivity().getText(R.string.toast_contact_data_missing), Toast.LENGTH_LONG).show();
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
        return result;
    }
	
	public void openCountryDialog() {
		// The preselected row is the index of the contact's current country code in the country
		// list.
		Dialog countryDialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.dialog_title_country)
        .setSingleChoiceItems(R.array.country_name, ComosHelper.indexOfCountryCode(getActivity(), mContact.getCountrycode()), new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
            	// whichButton is the tapped row; setCountry uses this same index to read both the
            	// code array and the name array.
            	setCountry(whichButton);
                dialog.dismiss();
            }
        })  
        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
            	/* User clicked cancel */
            }  
        })  
        .create();  
		
		countryDialog.show();
	}
	
	public void setCountry(int index) {
		// Code and name are taken at the same index, so index 3 sets both from entry 3. The code
		// is lowercased, like the default set in onActivityCreated.
		mContact.setCountrycode(ComosHelper.countryCodes(getActivity())[index].toLowerCase());
		mContact.setCountry(ComosHelper.countries(getActivity())[index]);
		mCountryButton.setText(mContact.getCountry());
	}
	
	/**
	 * Copies each form field into mContact with getText().toString(), so an empty field becomes an
	 * empty string, not null.
	 */
	public void getUIValues() {
		View v = getView();
		mContact.setLastname(((TextView)v.findViewById(R.id.editTextLastName)).getText().toString());
		mContact.setFirstname(((TextView)v.findViewById(R.id.editTextFirstName)).getText().toString());
		mContact.setTitle(((TextView)v.findViewById(R.id.editTextTitle)).getText().toString());
		mContact.setPosition(((TextView)v.findViewById(R.id.editTextPosition)).getText().toString());
		mContact.setPhone(((TextView)v.findViewById(R.id.editTextPhone)).getText().toString());
		mContact.setMobilephone(((TextView)v.findViewById(R.id.editTextMobilePhone)).getText().toString());
		mContact.setEmail(((TextView)v.findViewById(R.id.editTextEmail)).getText().toString());
		mContact.setCompany(((TextView)v.findViewById(R.id.editTextCompany)).getText().toString());
		mContact.setDepartment(((TextView)v.findViewById(R.id.editTextDepartment)).getText().toString());
		mContact.setStreet(((TextView)v.findViewById(R.id.editTextStreet)).getText().toString());
		mContact.setZip(((TextView)v.findViewById(R.id.editTextZip)).getText().toString());
		mContact.setCity(((TextView)v.findViewById(R.id.editTextCity)).getText().toString());
		mContact.setWebsite(((TextView)v.findViewById(R.id.editTextWebsite)).getText().toString());
		mContact.setText(((TextView)v.findViewById(R.id.editTextText)).getText().toString());
	}
	
	public void setUIValues() {
		View v = getView();
		((EditText)v.findViewById(R.id.editTextLastName)).setText(mContact.getLastname(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextFirstName)).setText(mContact.getFirstname(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextTitle)).setText(mContact.getTitle(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextPosition)).setText(mContact.getPosition(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextPhone)).setText(mContact.getPhone(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextMobilePhone)).setText(mContact.getMobilephone(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextEmail)).setText(mContact.getEmail(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextCompany)).setText(mContact.getCompany(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextDepartment)).setText(mContact.getDepartment(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextStreet)).setText(mContact.getStreet(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextZip)).setText(mContact.getZip(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextCity)).setText(mContact.getCity(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextWebsite)).setText(mContact.getWebsite(), TextView.BufferType.EDITABLE);
		((EditText)v.findViewById(R.id.editTextText)).setText(mContact.getText(), TextView.BufferType.EDITABLE);
		
		// The button shows the country name found at the code's index in the countries array, not
		// mContact.getCountry().
		int index = ComosHelper.indexOfCountryCode(getActivity(), mContact.getCountrycode());
		((Button)v.findViewById(R.id.btnCountry)).setText(ComosHelper.countries(getActivity())[index]);
		
		// The QR code box is only made visible for a contact with a non-empty id; otherwise it
		// keeps its layout visibility.
		if(mContact.getContactid() != null && mContact.getContactid().length() > 0) {
			if(mEditable) {
				generateQRCode();
				v.findViewById(R.id.qrCodeBox).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Enables or disables the fourteen text fields together, setting focusability to match.
	 */
	public void setEditable(boolean edit) {
		View v = getView();
		v.findViewById(R.id.editTextLastName).setEnabled(edit);
		v.findViewById(R.id.editTextLastName).setFocusable(edit);
		v.findViewById(R.id.editTextFirstName).setEnabled(edit);
		v.findViewById(R.id.editTextFirstName).setFocusable(edit);
		v.findViewById(R.id.editTextTitle).setEnabled(edit);
		v.findViewById(R.id.editTextTitle).setFocusable(edit);
		v.findViewById(R.id.editTextPosition).setEnabled(edit);
		v.findViewById(R.id.editTextPosition).setFocusable(edit);
		v.findViewById(R.id.editTextPhone).setEnabled(edit);
		v.findViewById(R.id.editTextPhone).setFocusable(edit);
		v.findViewById(R.id.editTextMobilePhone).setEnabled(edit);
		v.findViewById(R.id.editTextMobilePhone).setFocusable(edit);
		v.findViewById(R.id.editTextEmail).setEnabled(edit);
		v.findViewById(R.id.editTextEmail).setFocusable(edit);
		v.findViewById(R.id.editTextCompany).setEnabled(edit);
		v.findViewById(R.id.editTextCompany).setFocusable(edit);
		v.findViewById(R.id.editTextDepartment).setEnabled(edit);
		v.findViewById(R.id.editTextDepartment).setFocusable(edit);
		v.findViewById(R.id.editTextStreet).setEnabled(edit);
		v.findViewById(R.id.editTextStreet).setFocusable(edit);
		v.findViewById(R.id.editTextZip).setEnabled(edit);
		v.findViewById(R.id.editTextZip).setFocusable(edit);
		v.findViewById(R.id.editTextCity).setEnabled(edit);
		v.findViewById(R.id.editTextCity).setFocusable(edit);
		v.findViewById(R.id.editTextWebsite).setEnabled(edit);
		v.findViewById(R.id.editTextWebsite).setFocusable(edit);
		v.findViewById(R.id.editTextText).setEnabled(edit);
		v.findViewById(R.id.editTextText).setFocusable(edit);
	}
	
	public void generateQRCode() {
		QRCodeWriter writer = new QRCodeWriter();
		try {
			// 250 by 250 is only the requested size; width and height are read back from the
			// matrix instead of assumed.
			BitMatrix bitMatrix = writer.encode(mContact.getContactid(), BarcodeFormat.QR_CODE, 250, 250);
		    int width = bitMatrix.getWidth();
		    int height = bitMatrix.getHeight();
		    int[] pixels = new int[width * height];
		    
		    for (int y = 0; y < height; y++) {
		        // Pixels are stored row by row: (x, y) sits at y * width + x, so with width 250
		        // the cell (3, 2) lands at index 503.
		        int offset = y * width;
		        for (int x = 0; x < width; x++) {
		            pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
		        }
		    }
		    
		    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    // The stride equals the width because the pixel array holds rows with no padding
		    // between them.
		    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		    ((ImageView)getView().findViewById(R.id.imgQrCode)).setImageBitmap(bitmap);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (WriterException ex) {
			ex.printStackTrace();
		}
	}
	
	public boolean validateValues() {
		boolean result = false;
		if(mContact.getFirstname() != null && mContact.getFirstname().trim().length() != 0) {
			if(mContact.getLastname() != null && mContact.getLastname().trim().length() != 0) {
				if(mContact.getEmail() != null && mContact.getEmail().trim().length() >= 5 && mContact.getEmail().contains("@")) {
					if(mContact.getCompany() != null && mContact.getCompany().trim().length() != 0) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Inner, non-static task: it reads the fragment's isNewContact and calls getActivity() on the
	 * enclosing fragment.
	 */
	public class EditContactTask extends AsyncTask<Contact, Void, Contact> {
		// Taken on the UI thread: once the editor is left, getActivity() is null in the background.
		private Context mContext = getActivity().getApplicationContext();

		@Override
		protected Contact doInBackground(Contact... params) {
			// Only the first contact passed to execute is saved.
			Contact contact = params[0];
			ContactLoader loader = new ContactLoader();
			// The local insert or update only happens on a non-null result, and it stores the
			// input contact, not the returned one.
			Contact result = loader.addContact(mContext, contact);
			if(result != null) {
				ContactDao contactDao = MainActivity.daoSession().getContactDao();
				if(isNewContact) {
					contactDao.insert(contact);
				} else {
					contactDao.update(contact);
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Contact result) {
			super.onPostExecute(result);
			// an editor left meanwhile has nothing left to close or to tell
			if(getActivity() == null) {
				return;
			}
			if(result != null) {
				// The result is set before finish so that the caller receives RESULT_OK.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), getActivity().getText(R.string.toast_contact_save_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
