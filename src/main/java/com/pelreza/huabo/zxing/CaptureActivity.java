/*
 * Scans codes from the live camera preview. onResume opens the camera and onPause releases it,
 * while the surface callbacks track the drawing surface. The preview starts when the later of the
 * two, camera or surface, becomes ready. Each preview frame goes through ZXing's
 * MultiFormatReader, and frames without a code are dropped until one decodes. Callers must check
 * for result code 333, not RESULT_OK.
 */
package com.pelreza.huabo.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.pelreza.huabo.R;

/**
 * 扫码页: decodes the camera's preview frames; the first text read ends the screen with result
 * 333 and the text in "scanResult".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int RESULT_SCAN = 333;

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the first back-facing camera; if none exists or it is busy, the
            // RuntimeException is logged, camera stays null and nothing is scanned.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is removed before release so that no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        // Both onResume and surfaceCreated call this, and the preview starts only once both the
        // camera and the surface exist.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a later onResume won't attach the camera to a surface that is gone;
        // surfaceCreated sets it again.
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames are NV21 by default, and the luminance source reads their first width
        // times height bytes, the brightness plane; a 640 by 480 preview gives 307,200 such bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop area is the whole frame, and false means the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Every frame is tried until the first one decodes; finish then ends the screen with
            // that text.
            setResult(RESULT_SCAN, new Intent().putExtra("scanResult", text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // reset clears the reader's state after every attempt, success or not, so the next
            // frame starts fresh.
            reader.reset();
        }
    }
}
