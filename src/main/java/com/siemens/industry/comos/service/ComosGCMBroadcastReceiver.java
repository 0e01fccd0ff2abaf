/*
 * Tells the GCM receiver base class which intent service handles delivered broadcasts by returning
 * GCMIntentService's class name, logging it when Comos.DEBUG is set.
 */
package com.siemens.industry.comos.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.siemens.industry.comos.util.Comos;

public class ComosGCMBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        if (Comos.DEBUG) {
            Log.d("Comos", getClass().getName() + " getGCMIntentServiceClassName() = "
                    + GCMIntentService.class.getName());
        }
        return GCMIntentService.class.getName();
    }
}
