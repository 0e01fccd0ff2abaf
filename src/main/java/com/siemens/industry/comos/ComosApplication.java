package com.siemens.industry.comos;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none at hand, such as MainActivity.daoMaster().
 */
public class ComosApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
