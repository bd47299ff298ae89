/*
 * Scans a QR code from the camera preview and sends the decoded bag number to the backend.
 * Creating the preview surface opens the camera, each frame is decoded with ZXing, and the first
 * hit sends a GET to /app/scan. The scanning flag gates decoding: it is set when preview starts,
 * cleared on a hit, and set again when the server refuses or the request fails. Success sets the
 * red-dot preference, returns RESULT_OK and finishes; the camera is released on pause and when the
 * surface is destroyed.
 */
package com.bralatro.user.zxing.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.charlie.lee.androidcommon.http.request.FastJsonRequest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.bralatro.user.R;
import com.bralatro.user.bean.ScanResponse;
import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.BaseActivity;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 扫描布袋二维码：从相机预览帧中解出袋子编号，提交后返回 RESULT_OK
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private TextView title_tv;
	private Button back_btn;
	private SurfaceView preview_view;
	private Camera camera;
	/** Frames are decoded only while no scan is being sent. */
	private boolean scanning;
	private UserInfoPreference preference;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void initData() {
		preference = new UserInfoPreference(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.capture);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.scan_erwei_code);
		back_btn.setOnClickListener(this);
		// Registering this callback is what leads to surfaceCreated, and so to opening the camera
		// and starting to scan.
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure while opening or attaching the camera, such as the camera being held
			// elsewhere, shows the failure toast and closes the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
			scanning = true;
		} catch (Exception e) {
			Toast.makeText(this, R.string.scan_code_fail, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		// onPause and surfaceDestroyed can both call this; the null check makes the second call do
		// nothing.
		if (camera != null) {
			// Detaching the frame callback first stops frames from arriving for a camera that is
			// being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!scanning) {
			return;
		}
		// The size is read for every frame so the luminance source matches the buffer's layout.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String bagId = decode(data, size.width, size.height);
		if (bagId != null) {
			// The gate is closed before sending, so later frames are dropped and only one bag
			// number is submitted at a time.
			scanning = false;
			doScan(bagId);
		}
	}

	/** The text of the QR code in a YUV preview frame, or null when the frame holds none. */
	private String decode(byte[] data, int width, int height) {
		try {
			// Uses the frame's luminance plane over the full preview size, with no crop and no
			// mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reader is reset after every attempt, hit or miss, so no state carries over to
			// the next frame.
			reader.reset();
		}
	}

	private void doScan(String bagId) {
		// getUrl appends these as path segments in this order: /app/scan/userId/token/bagId.
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(preference.getUserId());
		params.add(preference.getToken());
		params.add(bagId);
		String url = HttpUrlConstants.getUrl(this, "/app/scan", params);
		showProgress("", "", true);
		executeRequest(new FastJsonRequest<ScanResponse>(Request.Method.GET, url, ScanResponse.class,
				new Response.Listener<ScanResponse>() {
					@Override
					public void onResponse(ScanResponse response) {
						dismissProgress();
						// Only code "000000" counts as success; any other code shows the server's
						// message and reopens the gate for another try.
						if ("000000".equals(response.getCode())) {
							preference.setIsShowRedDot(true);
							Toast.makeText(CaptureActivity.this, R.string.scan_code_success, Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(CaptureActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
							scanning = true;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Scanning resumes after the shared error handler has reported the
						// failure.
						getErrorListener().onErrorResponse(error);
						scanning = true;
					}
				}));
	}
}
