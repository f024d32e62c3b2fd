/*
 * Scans QR codes from the camera preview one frame at a time, in a loop between the main thread
 * and a background decode thread. Once both the camera (opened in onResume) and the preview
 * surface exist, startPreview posts ID_RESTART_PREVIEW. handler then arms a one-shot preview
 * callback, and onPreviewFrame hands the frame to decodeHandler. decode's result comes back as
 * ID_DECODE_SUCCESS, which finishes with the text, or as ID_DECODE_FAILED, which arms the next
 * frame. Only one frame is in flight at a time because each callback is one-shot.
 */
package com.belrotec.qlgshop.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.qrcode.utils.Constants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sd.core.utils.NToast;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描: shows the camera preview, decodes preview frames on a background thread and returns
 * the text found as the result extra "qrcode".
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks; together with camera != null it lets whichever of onResume and
     * surfaceCreated comes second start the preview.
     */
    private boolean hasSurface = false;
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    /**
     * Main thread side: asks for frames and takes the decode results.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.ID_RESTART_PREVIEW:
                case Constants.ID_DECODE_FAILED:
                    requestPreviewFrame();
                    break;
                case Constants.ID_DECODE_SUCCESS:
                    setResult(RESULT_OK, new Intent().putExtra("qrcode", (String) msg.obj));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        surfaceHolder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
        surfaceHolder.addCallback(this);

        // Decoding runs on its own looper thread so the main thread, which receives the preview
        // callbacks, stays responsive; the thread lives from onCreate to onDestroy.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.ID_DECODE:
                        String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                        if (text != null) {
                            handler.obtainMessage(Constants.ID_DECODE_SUCCESS, text).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(Constants.ID_DECODE_FAILED);
                        }
                        break;
                    case Constants.ID_QUIT:
                        // Quitting the looper drops any message still queued behind ID_QUIT and
                        // ends the thread.
                        getLooper().quit();
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws when no camera is available or it is in use; both that and a null
            // return end the activity with RESULT_CANCELED.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            NToast.shortToast(this, "无法打开摄像头");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Clears pending main-thread messages so that no frame is armed against the camera being
        // released below. A result the decode thread posts afterwards is still handled, which is
        // why requestPreviewFrame checks for a null camera.
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeHandler.sendEmptyMessage(Constants.ID_QUIT);
        super.onDestroy();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rotates only the on-screen preview; frames given to onPreviewFrame keep the sensor's
        // orientation, and decode reads them unrotated.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        // Starts the frame loop through handler.
        handler.sendEmptyMessage(Constants.ID_RESTART_PREVIEW);
    }

    /**
     * The next preview frame goes to onPreviewFrame.
     */
    private void requestPreviewFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera was opened on the main thread, so its callbacks arrive there; the preview
        // size is read for each frame and passed as arg1 and arg2 along with the bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.obtainMessage(Constants.ID_DECODE, size.width, size.height, data).sendToTarget();
    }

    /**
     * Reads a QR code from an NV21 preview frame (its first width×height bytes are the luminance).
     */
    private String decode(byte[] data, int width, int height) {
        // The whole frame is the crop, with no horizontal flip; the character-set hint makes the
        // decoded text UTF-8.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag, so the next onResume waits for surfaceCreated before starting the
        // preview.
        hasSurface = false;
    }
}
