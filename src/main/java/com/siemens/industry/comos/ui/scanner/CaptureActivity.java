/*
 * Contract for a barcode-scanning screen: it exposes its CameraManager, ViewfinderView and
 * Handler, accepts a ZXing decode Result with its Bitmap, and redraws the viewfinder.
 */
package com.siemens.industry.comos.ui.scanner;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.siemens.industry.comos.util.scanner.CameraManager;

public interface CaptureActivity {

    public CameraManager getCameraManager();

    public ViewfinderView getViewfinderView();

    public Handler getHandler();

    public void handleDecode(Result rawResult, Bitmap barcode);

    public void drawViewfinder();

}
