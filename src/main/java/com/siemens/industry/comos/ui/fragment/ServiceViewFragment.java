/*
 * Shows the details of one Service, passed as the serialized "item" argument, as a table. The
 * first row is the country and the second is an inflated address view, followed by phone, fax,
 * contact and email rows for the fields that are set. A tap on the phone row opens the dialer, a
 * tap on the email row opens a send chooser, and a tap on the address calls openMap. The instance
 * is retained and mExistingInstance stops a recreated activity from reading the argument again.
 */
package com.siemens.industry.comos.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Service;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.ui.widget.BasicItem;
import com.siemens.industry.comos.ui.widget.IListItem;
import com.siemens.industry.comos.ui.widget.TableView;
import com.siemens.industry.comos.ui.widget.ViewItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ServiceViewFragment extends ComosFragment {
	
	public static final String EMAIL = "email";
	public static final String FAX = "fax";
	public static final String PHONE = "phone";
	public static final String CONTACT = "contact";

	protected LayoutInflater mInflater;
	protected TableView mTableView;
	/**
	 * Set after the first onActivityCreated, so later calls keep the Service already held.
	 */
	protected Boolean mExistingInstance = false;
	protected Service mService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		return mInflater.inflate(R.layout.fragment_service, container, false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(getArguments());
		if(!mExistingInstance){
			mService = (Service)intent.getExtras().getSerializable("item");
		}

		mTableView = (TableView)getView().findViewById(R.id.serviceTableView);
		mExistingInstance = true;
		// Runs on each onActivityCreated against the newly inflated table, so the rows are rebuilt
		// every time.
		populateServiceTable();
	}

	protected void populateServiceTable() {
		BasicItem item = new BasicItem(mService.getCountry());
		item.setLines(0);
		mTableView.addBasicItem(item);
		
		View view = mInflater.inflate(R.layout.item_service_address, null, false);
		TextView textAddress = (TextView)view.findViewById(R.id.textServiceAddress);
		// The stored address holds the two characters backslash and n; they become real line
		// breaks, so "Street 1\nCity" shows on two lines.
		textAddress.setText(mService.getAddress().replace("\\n", "\n"));
		ViewItem viewItem = new ViewItem(view);
		// Clickable, so taps reach onClick and then openMap.
		viewItem.setClickable(true);
		mTableView.addViewItem(viewItem);
		
		if(mService.getPhone() != null){
			item = new BasicItem(getActivity().getString(R.string.servicePhone));
			item.setSubtitle(mService.getPhone());
			// Tags are what onClick matches on; fax and contact rows are not clickable, so only
			// phone and email act.
			item.setTag(PHONE);
			item.setClickable(true);
			mTableView.addBasicItem(item);
		}
		
		if(mService.getFax() != null){
			item = new BasicItem(getActivity().getString(R.string.serviceFax));
			item.setSubtitle(mService.getFax());
			item.setTag(FAX);
			mTableView.addBasicItem(item);
		}
		
		if(mService.getContact() != null){
			item = new BasicItem(getActivity().getString(R.string.serviceContact));
			item.setSubtitle(mService.getContact());
			item.setTag(CONTACT);
			mTableView.addBasicItem(item);
		}
		
		if(mService.getEmail() != null){
			item = new BasicItem(getActivity().getString(R.string.serviceEmail));
			item.setSubtitle(mService.getEmail());
			item.setTag(EMAIL);
			item.setClickable(true);
			mTableView.addBasicItem(item);
		}

		mTableView.setClickListener(new TableView.ClickListener() {		
			@Override
			public void onDetailClick(int index) {
			}
			
			@Override
			public void onClick(int index) {
				// Index 0 is the country row, which has no tag and is skipped. Every later
				// BasicItem got a tag above.
				if(index != 0){
					IListItem item = mTableView.getItem(index);
					if(item instanceof BasicItem){
						if(((BasicItem)item).getTag().equals(PHONE))
							callPhoneNumber(((BasicItem)item).getSubtitle());
						if(((BasicItem)item).getTag().equals(EMAIL))
							openEmail(((BasicItem)item).getSubtitle());
					}
					if(item instanceof ViewItem){
						openMap(mService.getAddress());
					}				
				}
			}
		});
		

		mTableView.commit();
	}
	
	public void callPhoneNumber(String phonenumber){
		String encodedPhonenumber = phonenumber;
		try {
			// For example, "+49 123" becomes "%2B49%20123", as a URI encodes a space. If encoding
			// fails, the raw number is used.
			encodedPhonenumber = URLEncoder.encode(phonenumber, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does not
		// place the call itself.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + encodedPhonenumber)));
	}
	
	public void openEmail(String email){
		Intent Email = new Intent(Intent.ACTION_SEND);
		Email.setType("text/plain");
		// EXTRA_EMAIL takes an array of recipient addresses; here it holds the single address of
		// the row.
		Email.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		startActivity(Intent.createChooser(Email, ""));		
	}
	
	public void openMap(String address){
		
	}
}
