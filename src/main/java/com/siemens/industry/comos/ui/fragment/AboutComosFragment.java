/*
 * Shows six toggle buttons, at most one of them checked, with a panel that shows the checked
 * button's icon, title and short text. Tapping an unchecked button selects it and fills the panel.
 * Tapping the checked button, or the panel's about button, opens AboutComosDetailActivity with a
 * bundled HTML asset. mLastCheckedButton records the selection and survives view recreation
 * because the instance is retained, so onActivityCreated can check the same button again.
 */
package com.siemens.industry.comos.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.ui.AboutComosDetailActivity;
import com.siemens.industry.comos.ui.SherlockBaseActivity;
import com.siemens.industry.comos.ui.widget.AboutButton;

public class AboutComosFragment extends SherlockFragment {
	protected AboutButton btnAutomation;
	protected AboutButton btnOperations;
	protected AboutButton btnLifecycle;
	protected AboutButton btnPlatform;
	protected AboutButton btnProcess;
	protected AboutButton btnGlobe;
	protected View btnAbout;
	/**
	 * 0 means nothing was selected yet; otherwise one of the BTN_ codes below.
	 */
	protected int mLastCheckedButton = 0;
    protected LayoutInflater mInflater;
	/**
	 * Codes 1 to 6 that identify the six buttons in mLastCheckedButton.
	 */
	protected int BTN_AUTOMATION = 1;
	protected int BTN_OPERATIONS = 2;
	protected int BTN_LIFECYCLE = 3;
	protected int BTN_PLATFORM = 4;
	protected int BTN_PROCESS = 5;
	protected int BTN_GLOBE = 6;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
        // Keeps mLastCheckedButton across rotation; the views themselves are inflated again.
        setRetainInstance(true);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        return mInflater.inflate(R.layout.fragment_about_comos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any fixed orientation that an earlier screen may have requested.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	
		btnAutomation = (AboutButton) getView().findViewById(R.id.btnAutomation);
		btnAutomation.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				AboutButton b = (AboutButton) v;
				// A second tap on the selected button opens its details; the first tap only
				// selects it.
				if (b.isChecked()) {
					openDetails( getActivity().getString(R.string.file_automation));
				} else {
					checkButton(b);
			    	mLastCheckedButton = BTN_AUTOMATION;
				}
			}
		});
	
		btnOperations = (AboutButton) getView().findViewById(R.id.btnOperations);
		btnOperations.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				AboutButton b = (AboutButton) v;
				if (b.isChecked()) {
					openDetails(getActivity().getString(R.string.file_operations));
				} else {
					checkButton(b);
			    	mLastCheckedButton = BTN_OPERATIONS;
				}
			}
		});
	
		btnLifecycle = (AboutButton) getView().findViewById(R.id.btnLifecycle);
		btnLifecycle.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				AboutButton b = (AboutButton) v;
				if (b.isChecked()) {
					openDetails(getActivity().getString(R.string.file_lifecycle));
				} else {
					checkButton(b);
			    	mLastCheckedButton = BTN_LIFECYCLE;
				}
			}
		});
	
		btnPlatform = (AboutButton) getView().findViewById(R.id.btnPlatform);
		btnPlatform.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				AboutButton b = (AboutButton) v;
				if (b.isChecked()) {
					openDetails(getActivity().getString(R.string.file_platform));
				} else {
					checkButton(b);
			    	mLastCheckedButton = BTN_PLATFORM;
				}
			}
		});

		btnProcess = (AboutButton) getView().findViewById(R.id.btnProcess);
		btnProcess.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				AboutButton b = (AboutButton) v;
				if (b.isChecked()) {
					openDetails(getActivity().getString(R.string.file_process));
				} else {
					checkButton(b);
			    	mLastCheckedButton = BTN_PROCESS;
				}
			}
		});

		btnGlobe = (AboutButton) getView().findViewById(R.id.btnGlobe);
		btnGlobe.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				AboutButton b = (AboutButton) v;
				if (b.isChecked()) {
					openDetails(getActivity().getString(R.string.file_globe));
				} else {
					checkButton(b);
			    	mLastCheckedButton = BTN_GLOBE;
				}
			}
		});
		
		btnAbout = getView().findViewById(R.id.btnAboutComos);
		btnAbout.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
		    	// Each checked button opens its own page; checkButton leaves at most one checked,
		    	// so this normally opens one.
		    	if (btnAutomation.isChecked()) {
		    		openDetails(getActivity().getString(R.string.file_automation));
		    	}
		    	if (btnGlobe.isChecked()) {
		    		openDetails(getActivity().getString(R.string.file_globe));
		    	}
		    	if (btnLifecycle.isChecked()) {
		    		openDetails(getActivity().getString(R.string.file_lifecycle));
		    	}
		    	if (btnOperations.isChecked()) {
		    		openDetails(getActivity().getString(R.string.file_operations));
		    	}
		    	if (btnProcess.isChecked()) {
		    		openDetails(getActivity().getString(R.string.file_process));
		    	}
		    	if (btnPlatform.isChecked()) {
		    		openDetails(getActivity().getString(R.string.file_platform));
		    	}
			}
		});
		// On first creation the globe button is preselected.
		if(mLastCheckedButton == 0){
			mLastCheckedButton = BTN_GLOBE;
		}
		// The views are new after recreation, so the stored selection is applied again; this also
		// fills the panel.
		if(mLastCheckedButton == BTN_AUTOMATION ){
			checkButton(btnAutomation);
		}
		if(mLastCheckedButton == BTN_OPERATIONS ){
			checkButton(btnOperations);
		}
		if(mLastCheckedButton == BTN_LIFECYCLE ){
			checkButton(btnLifecycle);
		}
		if(mLastCheckedButton == BTN_PROCESS ){
			checkButton(btnProcess);
		}
		if(mLastCheckedButton == BTN_PLATFORM ){
			checkButton(btnPlatform);
		}
		if(mLastCheckedButton == BTN_GLOBE ){
			checkButton(btnGlobe);
		}
    }

    /**
     * Sets the checked flag on all six buttons, so the earlier selection is cleared, and fills the
     * panel only for the matching one. A button that is not one of the six unchecks all of them
     * and leaves the panel unchanged.
     */
    public void checkButton(AboutButton button) {
		btnAutomation.setChecked(button == btnAutomation);
		if (button == btnAutomation) {
			showAboutComosButton(R.drawable.icon_automation,
					"COMOS Automation", R.string.short_text_automation);
		}

		btnLifecycle.setChecked(button == btnLifecycle);
		if (button == btnLifecycle) {
			showAboutComosButton(R.drawable.icon_lifecycle, "COMOS Lifecycle",
					R.string.short_text_lifecycle);
		}

		btnOperations.setChecked(button == btnOperations);
		if (button == btnOperations) {
			showAboutComosButton(R.drawable.icon_operations,
					"COMOS Operations", R.string.short_text_operation);
		}

		btnProcess.setChecked(button == btnProcess);
		if (button == btnProcess) {
			showAboutComosButton(R.drawable.icon_process, "COMOS Process",
					R.string.short_text_process);
		}

		btnPlatform.setChecked(button == btnPlatform);
		if (button == btnPlatform) {
			showAboutComosButton(R.drawable.icon_platform, "COMOS Platform",
					R.string.short_text_platform);
		}

		btnGlobe.setChecked(button == btnGlobe);
		if (button == btnGlobe) {
			showAboutComosButton(R.drawable.icon_comos,
					"COMOS - Making data work", R.string.short_text_comos);
		}
	}

    /**
     * Looks the panel views up on every call, so it needs the current view to exist.
     */
    public void showAboutComosButton(int icon, String title, int text) {
    	((ImageView)getView().findViewById(R.id.imageAboutIconLeft)).setImageResource(icon);
    	((TextView)getView().findViewById(R.id.textViewAboutTitle)).setText(title);
    	((TextView)getView().findViewById(R.id.textViewAbout)).setText(text);
    	getView().findViewById(R.id.btnAboutComos).setVisibility(View.VISIBLE);
    }

    public void openDetails(String path){
		Intent intent = new Intent(getActivity(), AboutComosDetailActivity.class);
		
		intent.putExtra("url", "file:///android_asset/" + path);
		// Read by the detail fragment into its mShowBrochuresMenu field.
		intent.putExtra("showBrochuresMenu", true);
		
		((SherlockBaseActivity) getActivity()).openActivityOrFragment(intent);    
    }
}
