package com.siemens.industry.comos.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Helper class to help to select the apropriate eMailer
 */
public class MailHelper {

    /**
     * Starts the requested eMail application or selector.
     * 
     * @param fragment The calling fragment.
     * @param eMailIntent is the intent with initial values.
     * @param dialogTitle The dialog title to ask for email client
     */
    public static void sendMailIntent(Fragment fragment, Intent eMailIntent, String dialogTitle) {
        // "none" means no preferred mailer. Any other value is compared with the package names of
        // installed send handlers.
        String preferredEmailer = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).getString("pref_emailer", "none");
        if (!preferredEmailer.equals("none")) {
            // eMailer is configured
            String packageName = null;
            String className = null;

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/html");

            // The lookup uses a plain text/html send intent. The caller's intent is used only for
            // the actual launch.
            List<ResolveInfo> resInfo = fragment.getActivity().getPackageManager().queryIntentActivities(sendIntent, PackageManager.GET_SIGNATURES | PackageManager.MATCH_DEFAULT_ONLY);

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                // The comparison ignores case and stops at the first activity of the matching
                // package.
                if (ri.activityInfo.packageName.equalsIgnoreCase(preferredEmailer)) {
                    packageName = ri.activityInfo.packageName;
                    className = ri.activityInfo.name;
                    break; // found the one, so exit the loop
                }
            }

            // If the preferred package no longer handles sends, for example after being
            // uninstalled, the user gets the chooser instead.
            if (packageName != null) {
                eMailIntent.setClassName(packageName, className);
                fragment.startActivity(eMailIntent);
            } else {
                // We didn't find our emailer, so give them an app chooser
                // intent
                fragment.startActivity(Intent.createChooser(eMailIntent, dialogTitle));
            }
        } else {
            // User has not configured a preferred eMailer, so give them a
            // chooser dialog
            fragment.startActivity(Intent.createChooser(eMailIntent, dialogTitle));
        }
    }

}
