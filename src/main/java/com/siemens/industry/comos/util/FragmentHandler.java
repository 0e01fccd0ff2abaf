package com.siemens.industry.comos.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the list of items in the navigation area of the main activity
 */
public class FragmentHandler {

	/**
	 * Singleton of FragmentHandler
	 */
	public static FragmentHandler fragmentHandler = null;
	
	/**
	 * The list of items in navigation area
	 */
	protected ArrayList<HashMap<String, Object>> mNavigationList = null;

	/**
	 * Gives access to the FragmentHandler singleton
	 */
	public static FragmentHandler getFragmentHandler() {
		// Created lazily on the first call, without locking. The navigation list stays null until
		// setNavigationList is called.
		if (fragmentHandler == null) {
			fragmentHandler = new FragmentHandler();
		}
		return fragmentHandler;
	}

	/**
	 * Give access to the list of items in navigation area
	 */
	public ArrayList<HashMap<String, Object>> getNavigationList() {
		return mNavigationList;
	}

	/**
	 * Sets the list of items in navigation area
	 */
	public void setNavigationList(ArrayList<HashMap<String, Object>> value) {
		mNavigationList = value;
	}
	
	
}
