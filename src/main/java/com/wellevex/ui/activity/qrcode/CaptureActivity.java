/*
 * The camera opens only when the activity is resumed and the preview surface exists. It opens from
 * whichever of onResume and surfaceCreated happens second. The volatile scanning flag admits one
 * preview frame at a time: onPreviewFrame clears the flag, and only a decode reply or a restart
 * message sets it again. Decoding runs on a single-thread executor and reports back through a
 * main-looper handler. Closing the camera on pause or on surface loss also clears the flag.
 */
package com.wellevex.ui.activity.qrcode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.AppLog;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 二维码扫描基类。子类 setContentView 后调用 initQRcode()，布局中需有 SurfaceView R.id.preview_view。
 * 预览帧在后台线程用 zxing 解析，结果在主线程通过 handleDecode 交给子类；识别成功后暂停扫描，
 * 直到 getHandler() 收到 R.id.restart_preview。
 */
public abstract class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * hasSurface and resumed together gate openCamera. Each callback sets its own flag and opens
	 * the camera only if the other flag is already true.
	 */
	private boolean hasSurface = false;
	private boolean resumed = false;
	/** 是否接收下一帧去解析 */
	private volatile boolean scanning = false;
	/** 手电筒状态，由 light() 切换 */
	private boolean torchOn = false;
	/**
	 * Created in initQRcode; until then it is null and decodeFrame drops frames.
	 */
	private ExecutorService decodeExecutor;
	/**
	 * Reused across decodes. The executor has one thread, so only one decode runs at a time, and
	 * decode resets the reader after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Filled with the UTF-8 character set hint in initQRcode and passed to every decode.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	/**
	 * Bound to the main looper, so handleDecode and changes to the scanning flag run on the UI
	 * thread even though messages are sent from the decode thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
				// Both codes only set the flag again; the next decode starts when the next preview
				// frame arrives.
				scanning = true;
			}
		}
	};

	/** 扫描结果 */
	public abstract void handleDecode(String result);

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Must run after setContentView, since it looks up R.id.preview_view and registers this
	 * activity for surface callbacks.
	 */
	protected void initQRcode() {
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		decodeExecutor = Executors.newSingleThreadExecutor();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// resumed is cleared first, so a surfaceCreated that arrives while paused does not reopen
		// the camera.
		resumed = false;
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (decodeExecutor != null) {
			// shutdownNow drops queued decodes; removing messages discards results that were
			// posted but not yet handled.
			decodeExecutor.shutdownNow();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (resumed) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	private void openCamera() {
		// Returns early so a second trigger does not open another camera.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() picks the first back-facing camera and returns null when the device
			// has none.
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			Camera.Parameters params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			// Continuous focus is set only when the device lists it; otherwise the default mode
			// stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(params);
			// Applies torchOn again, so a toggle made through light() while the camera was closed
			// takes effect now.
			applyTorch();
			// This only rotates the on-screen preview; frames still reach onPreviewFrame in the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
			// Scanning starts only after the preview is running.
			scanning = true;
		} catch (Exception e) {
			// Any setup failure releases the camera and sets it back to null, so a later onResume
			// or surfaceCreated can try again.
			AppLog.e(e);
			closeCamera();
		}
	}

	private void closeCamera() {
		scanning = false;
		if (camera != null) {
			// The callback is detached before stopPreview and release, so no frame is delivered to
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 开关手电筒（每调用一次切换一次）；相机未打开时只记录状态 */
	public void light() {
		torchOn = !torchOn;
		applyTorch();
	}

	private void applyTorch() {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
		} catch (Exception e) {
			AppLog.e(e);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Clearing the flag on the first frame means later frames are skipped until the decode
		// result sets it again.
		if (!scanning || data == null) {
			return;
		}
		scanning = false;
		// Width and height come from the current preview size, which describes the layout of data.
		Camera.Size size = cam.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * 在后台线程解析一帧 YUV(NV21) 图像，成功则在主线程回调 handleDecode，失败则继续扫描
	 */
	public void decodeFrame(final byte[] yuv, final int width, final int height) {
		// The frame is dropped if initQRcode never ran or onDestroy has shut the executor down;
		// scanning then stays false.
		if (decodeExecutor == null || decodeExecutor.isShutdown()) {
			return;
		}
		decodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String text = decode(yuv, width, height);
				if (text != null) {
					handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
				} else {
					handler.sendEmptyMessage(R.id.decode_failed);
				}
			}
		});
	}

	private String decode(byte[] yuv, int width, int height) {
		try {
			// The crop covers the whole frame (offset 0,0 at full width and height) with no
			// horizontal flip; only the luminance plane at the start of the NV21 buffer is read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0,
					width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (RuntimeException e) {
			AppLog.e(e);
			return null;
		} finally {
			// Reset in finally so the shared reader carries no state into the next frame, whatever
			// the outcome.
			reader.reset();
		}
	}
}
