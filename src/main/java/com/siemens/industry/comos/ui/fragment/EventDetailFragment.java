/*
 * Shows one event's details in two table views and offers menu actions to share it, email it, add
 * it to the device calendar and register for it by mail. The event arrives as a serialized "item"
 * extra in the fragment arguments and is kept in mEvent across activity recreation, because the
 * fragment instance is retained. onActivityCreated fills the tables and then rebuilds the menu, so
 * onCreateOptionsMenu sees the loaded event. Registration starts with a confirmation dialog; if no
 * own contact is stored, the user is sent to a contact entry screen and registration resumes in
 * onActivityResult. A nested AsyncTask can also register by calling a web URL and then stores the
 * registered flag through the event DAO.
 */
package com.siemens.industry.comos.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Contact;
import com.siemens.industry.comos.data.Event;
import com.siemens.industry.comos.ui.ContactEntryActivity;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.ui.WebViewActivity;
import com.siemens.industry.comos.ui.widget.BasicItem;
import com.siemens.industry.comos.ui.widget.TableView;
import com.siemens.industry.comos.ui.widget.ViewItem;
import com.siemens.industry.comos.util.Comos;
import com.siemens.industry.comos.util.ContactLoader;
import com.siemens.industry.comos.util.ImageLoader;
import com.siemens.industry.comos.util.MailHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventDetailFragment extends ComosFragment {

	/**
	 * The event being shown, read by every action. It is set from the arguments on the first
	 * onActivityCreated and then kept while the instance is retained.
	 */
	protected Event mEvent;

	protected TableView mTableView;
	/**
	 * Holds the location, begin, end and optional website rows, while mTableView holds the title
	 * and the description view.
	 */
	protected TableView mTableViewDetail;
	/**
	 * Assigned in onCreateOptionsMenu; setShareIntent does nothing while it is still null.
	 */
	protected ShareActionProvider mShareActionProvider;

	/**
	 * Becomes true after the first onActivityCreated. Because setRetainInstance keeps this object,
	 * a later onActivityCreated after recreation skips re-reading the event from the arguments.
	 */
	protected Boolean mExistingInstance = false;
	/**
	 * Kept so that populateEventTable can inflate the description row after onCreateView has
	 * returned.
	 */
	protected LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Retaining keeps mEvent and mExistingInstance across activity recreation, but
		// onCreateView still builds a fresh view each time, so the tables must be looked up and
		// filled again.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Inflate the layout for this fragment
		return mInflater.inflate(R.layout.fragment_event_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Get event belonging to this fragment
      	Intent intent = SherlockBaseActivity.fragmentArgumentsToIntent(this.getArguments());
		// Only the first call reads the event; a retained instance keeps the one it already has.
		if(!mExistingInstance) {
	      	mEvent = (Event) intent.getExtras().getSerializable("item");
		}
		mTableView = (TableView)this.getView().findViewById(R.id.eventDescriptionTableView);
		mTableViewDetail = (TableView)this.getView().findViewById(R.id.eventDetailTableView);
       	mExistingInstance = true;

     	// Runs on every call, because after recreation the table views are new and empty.
     	populateEventTable();
		// The menu may have been built before mEvent was set. Rebuilding it lets the register item
		// and the share intent reflect the event.
		getSherlockActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (Comos.DEBUG) {
			Log.d("Comos", "EventDetailFragment.isVisible() = " + isVisible());
		}
		super.onCreateOptionsMenu(menu, inflater);
		// The register item appears only for a non-blank event email, since registerEvent mails to
		// that address; an email of "  " trims to length 0 and hides it.
		if(mEvent != null && mEvent.getEmail() != null && mEvent.getEmail().trim().length() > 0)
			inflater.inflate(R.menu.register_event_menu_items, menu);
		inflater.inflate(R.menu.event_detail_menu_items, menu);
		inflater.inflate(R.menu.share_menu_items, menu);
		MenuItem item = menu.findItem(R.id.menu_share);
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();   
		setShareIntent();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three actions handled here; any other item is passed to the
        // superclass, whose answer is returned.
        boolean handled = true;
        if (item.getItemId() == R.id.menu_register_event) {
	       	askRegisterEvent();
       }
       else if (item.getItemId() == R.id.menu_email_event) {
    	   sendEmail();
       }
        else if (item.getItemId() == R.id.menu_calendar_event) {
			AlertDialog addToCalendarDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.addToCalendarTitle)
					.setMessage(R.string.addToCalendarConfirmation)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							addToCalendar();
						}

					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Do nothing.
						}
					})
					.create();
			addToCalendarDialog.show();
        } 
        else {
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
	
	protected void populateEventTable() {

		// Display dates use the configuration locale, while sendEmail and registerEvent format
		// with Locale.getDefault().
		SimpleDateFormat dateFormat = new SimpleDateFormat(getActivity().getString(R.string.eventdateformat), getActivity().getResources().getConfiguration().locale);

		BasicItem item = new BasicItem(mEvent.getTitle());
		item.setLines(0);
		mTableView.addBasicItem(item);
  
		View detailview = mInflater.inflate(R.layout.item_event_detail, null, false);
		TextView description = (TextView) detailview.findViewById(R.id.textEventDescription);
		description.setText(mEvent.getDescription());
		
		// The thumbnail stays in its layout default state unless the event has a non-empty image
		// URL; only then is it made visible and loaded through ImageLoader.
		if(mEvent.getImageUrl() != null && mEvent.getImageUrl().length() > 0) {
			ImageView thumb = (ImageView) detailview.findViewById(R.id.eventThumb);
			thumb.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = new ImageLoader(getActivity().getApplicationContext(), null);
			imageLoader.DisplayImage(mEvent.getImageUrl(), thumb);
		}
		
		ViewItem viewItem = new ViewItem(detailview);
		mTableView.addViewItem(viewItem);

		mTableView.commit();
		
		item = new BasicItem(getActivity().getString(R.string.table_cell_event_location));
		item.setSubtitle(mEvent.getLocation());
		mTableViewDetail.addBasicItem(item);

		item = new BasicItem(getActivity().getString(R.string.table_cell_event_begin));
		String date = dateFormat.format(mEvent.getStartDate());
		// If the formatted text contains " 00:00", everything from its first occurrence onward is
		// cut, so a midnight time such as "<day> 00:00" shows as "<day>". Formats without that
		// text are left whole.
		if(date.indexOf(" 00:00") >= 0) {
			date = date.substring(0, date.indexOf(" 00:00"));
		}
		item.setSubtitle(date);
		mTableViewDetail.addBasicItem(item);

		item = new BasicItem(getActivity().getString(R.string.table_cell_event_end));
		date = dateFormat.format(mEvent.getEndDate());
		if(date.indexOf(" 00:00") >= 0) {
			date = date.substring(0, date.indexOf(" 00:00"));
		}
		item.setSubtitle(date);
		mTableViewDetail.addBasicItem(item);

		// The website row and its click listener are added only when the link URL is non-null.
		// onClick ignores posInList and opens WebViewActivity with the whole event as "item" and
		// its title as EXTRA_TITLE.
		if(mEvent.getLinkUrl() != null) {
			item = new BasicItem(getActivity().getString(R.string.table_cell_event_website));
			item.setClickable(true);
			mTableViewDetail.addBasicItem(item);
			
			mTableViewDetail.setClickListener(new TableView.ClickListener() {
				
				public void onDetailClick(int posInList) {
				}
	
					@Override
					public void onClick(int posInList) {
						Intent itemintent = new Intent(getActivity(), WebViewActivity.class);
		        		Bundle bundle = new Bundle();
		    	    	bundle.putSerializable("item", mEvent);
		    	    	bundle.putString(Intent.EXTRA_TITLE, mEvent.getTitle());
		    	    	itemintent.putExtras(bundle);
						((SherlockBaseActivity) getActivity()).openActivityOrFragment(itemintent);
					}
	
			});
		}

		mTableViewDetail.commit();

	}
	
	public void sendEmail() {
		// Builds the subject from a string resource prefix plus the title. The body is a template
		// filled with the title, the description, "location, start - end" and the link, and
		// MailHelper is handed the intent with a chooser title.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getActivity().getString(R.string.eventdateformat), Locale.getDefault());

		String messageSubject 	= getActivity().getString(R.string.event_message_subject) + mEvent.getTitle();
		String startEndDate 	= mEvent.getLocation() + ", " + 
								dateFormat.format(mEvent.getStartDate()) +
								" - " + dateFormat.format(mEvent.getEndDate());
		// An empty string is passed when the link is null or empty, so the template's fourth
		// placeholder does not print "null".
		String messageBody 		= String.format(getActivity().getString(R.string.event_message_body), mEvent.getTitle(), mEvent.getDescription(), startEndDate, 
				(mEvent.getLinkUrl() != null && mEvent.getLinkUrl().length() > 0 ? mEvent.getLinkUrl() : ""));
		
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, messageSubject);
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
		MailHelper.sendMailIntent(this, sendIntent, getActivity().getString(R.string.send_message_title));
	}

	@SuppressLint("NewApi")
	public void addToCalendar() {
		Calendar beginTime = Calendar.getInstance();
		beginTime.setTime(mEvent.getStartDate());
		boolean beginTimeZero = false;
		// Midnight is tested in the default time zone of Calendar.getInstance(). The event counts
		// as all-day only when both begin and end fall at 00:00; a begin at 09:30 with an end at
		// 00:00 is not all-day.
		if(beginTime.get(Calendar.HOUR_OF_DAY) == 0 && beginTime.get(Calendar.MINUTE) == 0)
			beginTimeZero = true;
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(mEvent.getEndDate());
		boolean endTimeZero = false;
		if(endTime.get(Calendar.HOUR_OF_DAY) == 0 && endTime.get(Calendar.MINUTE) == 0)
			endTimeZero = true;

		// API 14 and up use the CalendarContract insert intent. Older devices get ACTION_EDIT with
		// the plain-named extras, and @SuppressLint covers the CalendarContract references that
		// only run behind this check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent intent = new Intent(Intent.ACTION_INSERT)
			.setData(CalendarContract.Events.CONTENT_URI)
			.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
			.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
			.putExtra(CalendarContract.Events.TITLE, mEvent.getTitle())
			.putExtra(CalendarContract.Events.DESCRIPTION, mEvent.getDescription())
			.putExtra(CalendarContract.Events.EVENT_LOCATION, mEvent.getLocation())
			.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

			if(beginTimeZero && endTimeZero) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
			}
			startActivity(intent);
		}
		else {
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("beginTime", beginTime.getTimeInMillis());
			if(beginTimeZero && endTimeZero) {
				intent.putExtra("allDay", true);
			}
			intent.putExtra("description", mEvent.getDescription());
			intent.putExtra("endTime", endTime.getTimeInMillis());
			intent.putExtra("title", mEvent.getTitle());
			intent.putExtra("eventLocation", mEvent.getLocation());
			startActivity(intent);
		}
	}

	/**
	 * Asks for confirmation first. On yes, a stored own contact from ContactLoader leads straight
	 * to registerEvent; otherwise enterMyContact offers to create one.
	 */
	public void askRegisterEvent() {
		AlertDialog registerDialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.registerEventTitle)
		.setMessage(R.string.registerEventConfirmation)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Contact mc = ContactLoader.getMyContact();
				if(mc != null)
					registerEvent();
				else
					enterMyContact();
			}

		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing.
			}
		})
		.create();
		registerDialog.show();
	}

	/**
	 * Expects ContactLoader.getMyContact() to return a contact, since its fields are read without
	 * a null check. Each label template is formatted with one contact field, and the body joins
	 * the parts in a fixed order: header, data header, title, last name, first name, company,
	 * department, position, phone, email, footer.
	 */
	public void registerEvent() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(getActivity().getString(R.string.eventdateformat), Locale.getDefault());

		Contact mc = ContactLoader.getMyContact();

		String mailHeader 	= String.format(getActivity()
				.getString(R.string.EventRegistrationMailHeader), 
				mEvent.getTitle(), 
				dateFormat.format(mEvent.getStartDate()), 
				mEvent.getLocation());
		String mailDataHeader 	= getActivity()
				.getString(R.string.EventRegistrationMailDataHeader);
		String labelTitle 	= String.format(getActivity()
				.getString(R.string.EventRegistrationLabelTitle), 
				mc.getTitle());
		String labelLastname	= String.format(getActivity()
				.getString(R.string.EventRegistrationLabelLastname), 
				mc.getLastname());
		String labelFirstname	= String.format(getActivity()
				.getString(R.string.EventRegistrationLabelFirstname), 
				mc.getFirstname());
		String labelCompany	= String.format(getActivity()
				.getString(R.string.EventRegistrationLabelCompany), 
				mc.getCompany());
		String labelDepartment	= String.format(getActivity()
				.getString(R.string.EventRegistrationLabelDepartment), 
				mc.getDepartment());
		String labelPosition	= String.format(getActivity()
				.getString(R.string.EventRegistrationLabelPosition), 
				mc.getPosition());
		String labelPhone	= String.format(getActivity()
				.getString(R.string.EventRegistrationLabelPhone), 
				mc.getPhone());
		String labelEmail	= String.format(getActivity()
				.getString(R.string.EventRegistrationLabelEmail), 
				mc.getEmail());
		String messageFooter 	= getActivity()
				.getString(R.string.EventRegistrationFooter);
		
		// The subject takes the same three values as the mail header: title, formatted start date
		// and location.
		String messageSubject = String.format(
				getActivity().getString(R.string.EventRegistrationMailSubject), 
				mEvent.getTitle(),
				dateFormat.format(mEvent.getStartDate()),
				mEvent.getLocation());

		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, messageSubject);
		String body = mailHeader + mailDataHeader + labelTitle + labelLastname + labelFirstname + labelCompany + labelDepartment + labelPosition + labelPhone + labelEmail + messageFooter;
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// EXTRA_EMAIL expects an array of recipients; here it is the single event address that
		// made the register item visible.
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mEvent.getEmail() });
		MailHelper.sendMailIntent(this, sendIntent, getActivity().getString(R.string.send_registration_mail_title));
	}

	public void enterMyContact() {
		// Reached only when no own contact exists. Yes opens ContactEntryActivity for a result,
		// and the result is handled in onActivityResult.
		AlertDialog enterContactDialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.enterContact)
		.setMessage(R.string.enterEventContactConfirmation)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent itemintent = new Intent(getActivity(), ContactEntryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(Intent.EXTRA_TITLE, getActivity().getString(R.string.title_contact));
				itemintent.putExtras(bundle);
				// CONTACT_SAVED must match the request code checked in onActivityResult.
				startActivityForResult(itemintent, Comos.CONTACT_SAVED);
			}

		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing.
			}
		})
		.create();
		enterContactDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Registration resumes only when the request code matches and the entry screen reported
		// RESULT_OK; backing out of the screen sends nothing.
		if(resultCode == Activity.RESULT_OK && requestCode == Comos.CONTACT_SAVED) {
			registerEvent();
		}
	}


	/**
	 * Calls a registration URL built from the contact and event ids. doInBackground returns the
	 * response body, or null on a malformed URL or an I/O error, and onPostExecute turns that into
	 * a stored flag and a toast.
	 */
	public class RegisterEventTask extends AsyncTask<Void, Void, String> {

		public String mEventId;
		public String mContactId;
		
		public RegisterEventTask(String eventId, String contactId) {
			mContactId = contactId;
			mEventId = eventId;
		}
		
		@Override  
		protected String doInBackground(Void ... params) {
			
			String urlString = getActivity().getString(R.string.registereventurl);
			// The base string is directly followed by the contact id, a slash and the event id, so
			// the base resource must already end with its own separator.
			urlString += mContactId + "/" + mEventId;
			
			HttpURLConnection urlConnection = null;

			try {
				URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
			    String line;
			    // readLine strips line terminators, so a multi-line response is joined into one
			    // line with no separators.
			    while ((line = br.readLine()) != null) {
			        sb.append(line);
			    }
			    br.close();
			    // The finally block still disconnects after this return, as well as after either
			    // catch.
			    return sb.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			finally {
				if(urlConnection != null)
					urlConnection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String registerReturn) {
			super.onPostExecute(registerReturn);
			// Any response containing "success" counts as success and persists the registered flag
			// through the DAO update. A null result or any other text shows the error toast.
			if(registerReturn != null && registerReturn.contains("success")) {
				mEvent.setRegistered(true);
				MainActivity.daoSession().getEventDao().update(mEvent);
				Toast.makeText(getActivity(), R.string.eventRegistered, Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(getActivity(), R.string.eventRegisterError, Toast.LENGTH_LONG).show();
			}
		}
	}
			
	/**
	 * Shares plain text with the title as the subject and the link as the body when one exists. It
	 * does nothing until both the provider and the event are set, and it runs again each time the
	 * menu is rebuilt.
	 */
	protected void setShareIntent() {
		if(mShareActionProvider != null && mEvent != null) {

			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, mEvent.getTitle());
			if(mEvent.getLinkUrl() != null)
				share.putExtra(android.content.Intent.EXTRA_TEXT, mEvent.getLinkUrl());

			mShareActionProvider.setShareIntent(share);
		}
	}

}
