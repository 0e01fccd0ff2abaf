package com.siemens.industry.comos.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;

/**
 * Shows the photo of a business card, the contact passed as the "item" extra, with the name the
 * contact list shows for it. Saving stores the name as the contact's vcardText.
 */
public class ContactVCardFragment extends SherlockFragment {

	/**
	 * The photo is decoded at a power-of-two fraction that keeps both sides at most this size.
	 */
	private static final int MAX_IMAGE_SIZE = 1024;

	protected Contact mContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_vcard, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());
		mContact = (Contact)intent.getExtras().getSerializable("item");

		((EditText)getView().findViewById(R.id.editTextVCardText)).setText(mContact.getVcardText());

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mContact.getVcardImage(), options);
		int sampleSize = 1;
		while (options.outWidth / sampleSize > MAX_IMAGE_SIZE || options.outHeight / sampleSize > MAX_IMAGE_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// A missing file gives a null bitmap and an empty image view.
		((ImageView)getView().findViewById(R.id.imageVCard)).setImageBitmap(BitmapFactory.decodeFile(mContact.getVcardImage(), options));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contact_edit_menu_items, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save) {
			saveVCardText();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the name and ends the screen with RESULT_OK, on which the contact list reloads.
	 */
	public void saveVCardText() {
		mContact.setVcardText(((EditText)getView().findViewById(R.id.editTextVCardText)).getText().toString());
		MainActivity.daoSession().getContactDao().update(mContact);
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}
}
