/*
 * Static helpers for copying a stream, detecting tablet-sized screens and measuring one view's
 * offset from another.
 */
package com.siemens.industry.comos.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed, and any
	 * exception ends the copy without notice.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    try
	    {
	        final int buffer_size=1024;
	        byte[] bytes=new byte[buffer_size];
	        for(;;)
	        {
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex){}
	}
	
	public static boolean isTablet(Context context) {
	    // From API 13 a smallest width of 600dp counts as tablet; older versions require the
	    // xlarge screen-size bucket.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	    	return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	    }
	    else {
	    	return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	    }
	}
	
	/**
	 * Ermittelt die Lokation einer View relativ zu einer anderen View
	 */
	public static void convertViewLocation(View fromView, View toView, int[] outXY) {
	    // Window coordinates are subtracted: from at (150,300) and to at (100,200) gives (50,100);
	    // outXY needs at least two elements.
	    int[] fromLocation = new int[2];
	    int[] toLocation = new int[2];
	    fromView.getLocationInWindow(fromLocation);
	    toView.getLocationInWindow(toLocation);
	    
	    outXY[0] = fromLocation[0] - toLocation[0];
	    outXY[1] = fromLocation[1] - toLocation[1];
	}

}
