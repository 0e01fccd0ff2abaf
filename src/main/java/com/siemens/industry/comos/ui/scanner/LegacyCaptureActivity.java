package com.siemens.industry.comos.ui.scanner;

/**
 * Barcode scanner for API levels below 9, which know neither camera ids nor camera infos: it
 * opens the one camera with Camera.open() and otherwise scans like NewCaptureActivity.
 */
public class LegacyCaptureActivity extends NewCaptureActivity {

	@Override
	protected int getCameraId() {
		return -1;
	}
}
