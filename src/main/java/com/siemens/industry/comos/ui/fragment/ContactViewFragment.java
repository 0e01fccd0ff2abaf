/*
 * Shows a contact passed as the "item" argument. On each onActivityCreated it rereads the contact
 * from the arguments and fills the form fields and the country field. It then sets the activity
 * result to RESULT_OK as soon as the contact is displayed.
 */
package com.siemens.industry.comos.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.util.ComosHelper;

public class ContactViewFragment extends SherlockFragment {
	
	/**
	 * Replaced from the arguments on every onActivityCreated, even though the instance is
	 * retained.
	 */
	protected Contact mContact;
	protected Button mCountryButton;
	protected boolean mEditable;
	protected LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		return inflater.inflate(R.layout.fragment_contact_view, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());	
		// Requires an "item" extra, since setUIValues reads mContact without a null check.
		mContact = (Contact)intent.getExtras().getSerializable("item");	
		
		setUIValues();
		
		// The result is set on display, regardless of what the user does afterwards.
		getActivity().setResult(Activity.RESULT_OK);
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
		
		// The country is shown by name, looked up at the index of the stored code, in a text field
		// rather than a button.
		int index = ComosHelper.indexOfCountryCode(getActivity(), mContact.getCountrycode());
		((EditText)v.findViewById(R.id.editTextCountry)).setText(ComosHelper.countries(getActivity())[index]);
	}
}
