package com.siemens.industry.comos.ui.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.util.scanner.CameraManager;
import com.siemens.industry.comos.util.scanner.IntentSource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Barcode scanner for API level 9 and up. Started with the action
 * "com.google.zxing.client.android.SCAN" and the comma separated format names in "SCAN_FORMATS",
 * it returns RESULT_OK with the decoded text in "SCAN_RESULT" and the format in
 * "SCAN_RESULT_FORMAT".
 */
public class NewCaptureActivity extends Activity implements CaptureActivity, SurfaceHolder.Callback {

	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private Handler handler;
	private IntentSource source;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		handler = new Handler();

		Intent intent = getIntent();
		source = SCAN_ACTION.equals(intent.getAction()) ? IntentSource.NATIVE_APP_INTENT : IntentSource.NONE;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		String formats = intent.getStringExtra("SCAN_FORMATS");
		if (formats != null) {
			List<BarcodeFormat> formatList = new ArrayList<BarcodeFormat>();
			for (String format : formats.split(",")) {
				formatList.add(BarcodeFormat.valueOf(format.trim()));
			}
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formatList);
		}
		cameraManager = new CameraManager(this, hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			// The surface outlived the pause, so no callback comes for it again.
			initCamera(holder);
		} else {
			// Below API level 11 a camera preview needs a push buffer surface.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		cameraManager.closeDriver();
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview starts once the surface has its size; later changes keep it running.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(holder, getCameraId());
			drawViewfinder();
		} catch (Exception e) {
			// no camera, or it is in use: the scan ends without a result
			Log.e("Comos", getClass().getName() + " camera: " + e);
			cameraManager.closeDriver();
			finish();
		}
	}

	/**
	 * The first back-facing camera, else camera 0 (a device with a front camera only).
	 */
	protected int getCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Shows the frame that held the code and returns the result to the app that asked for the
	 * scan.
	 */
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		viewfinderView.drawResultBitmap(barcode);
		if (source == IntentSource.NATIVE_APP_INTENT) {
			Intent intent = new Intent(getIntent().getAction());
			intent.putExtra("SCAN_RESULT", rawResult.getText());
			intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
}
