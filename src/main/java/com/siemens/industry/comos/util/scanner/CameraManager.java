package com.siemens.industry.comos.util.scanner;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.siemens.industry.comos.ui.scanner.CaptureActivity;
import com.siemens.industry.comos.util.Comos;

import java.io.IOException;
import java.util.Map;

/**
 * Opens the camera, shows its preview on the scanner's surface and decodes one preview frame at
 * a time until a barcode is found, which is handed to the scanner activity on its handler.
 */
public final class CameraManager implements Camera.PreviewCallback {

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private int previewWidth;
	private int previewHeight;

	/**
	 * The hints select the barcode formats to look for; an empty map means all formats.
	 */
	public CameraManager(CaptureActivity activity, Map<DecodeHintType, ?> hints) {
		this.activity = activity;
		reader.setHints(hints);
	}

	/**
	 * Opens the camera with the given id, or with Camera.open() for a negative id (the only way
	 * below API level 9), and starts the preview on the holder's surface.
	 */
	public void openDriver(SurfaceHolder holder, int cameraId) throws IOException {
		camera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
		if (camera == null) {
			throw new IOException("No camera to open");
		}
		camera.setPreviewDisplay(holder);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.startPreview();
		// One frame at a time: the next one is asked for only when this one held no barcode.
		camera.setOneShotPreviewCallback(this);
	}

	public boolean isOpen() {
		return camera != null;
	}

	public void closeDriver() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Decodes a frame in the camera's NV21 format. The whole frame is searched, so a code is
	 * found wherever it is in the picture.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (this.camera == null) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth,
				previewHeight, 0, 0, previewWidth, previewHeight, false, false, false, false, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no barcode in this frame
		} finally {
			reader.reset();
		}
		if (result == null) {
			camera.setOneShotPreviewCallback(this);
			return;
		}
		if (Comos.DEBUG) Log.d("Comos", getClass().getName() + " decoded " + result.getBarcodeFormat());
		final Result rawResult = result;
		final Bitmap barcode = source.renderCroppedGreyscaleBitmap();
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				activity.handleDecode(rawResult, barcode);
			}
		});
	}
}
