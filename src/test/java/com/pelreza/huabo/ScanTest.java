/*
 * Tests the QR scanner end to end. frameOf paints a QR code into a camera preview buffer. scan()
 * starts CaptureActivity on a given intent, feeds it a blank frame and then the code frame through
 * the shadow camera, and returns the result the screen finished with. The tests start a scan from
 * the home X5WebView and from MainFragment, pass scan's result back through receiveResult, and
 * check that the read text reaches the page as a script.
 */
package com.pelreza.huabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelreza.huabo.fragments.MainFragment;
import com.pelreza.huabo.view.view.X5WebView;
import com.pelreza.huabo.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Side of the square preview in pixels. frameOf and scan both size their buffers from it, and
     * scan sets the camera preview to it.
     */
    private static final int SIZE = 240;

    /** A camera preview frame (NV21) showing a QR code of the text. */
    static byte[] frameOf(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // An NV21 frame is SIZE*SIZE luma bytes followed by half as many interleaved chroma bytes,
        // so 240*240*3/2 = 86400 bytes. Filling with 128 leaves the chroma neutral.
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Only the luma plane is written, row by row at y*SIZE+x: dark modules become 0
                // and light ones 255.
                frame[y * SIZE + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Runs the scan screen on the started intent and returns its result. */
    static Intent scan(Intent started, String text) throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // Reads the activity's private camera field by reflection, because the frames have to go
        // through the camera instance the screen opened.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);
        // A frame of zeros must leave the screen running. Only the frame holding the code finishes
        // it, with result code 333 and the text in the result intent.
        shadowOf(camera).invokePreviewCallback(new byte[SIZE * SIZE * 3 / 2]);
        assertTrue(!capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frameOf(text));
        assertTrue(capture.isFinishing());
        assertEquals(333, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    /**
     * Skips permission-request intents and returns the first other intent started for a result. It
     * expects such an intent to exist.
     */
    private static ShadowActivity.IntentForResult nextScreen(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    @Test
    public void homeScanAsksForTheCameraThenSendsTheReadTextToThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        X5WebView home = main.findViewById(R.id.mX5WebView);
        Page.call(home, "qrcodescan", null);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Compares only the low 16 bits of the request code, so higher bits set around 301 do not
        // matter.
        assertEquals(301, ask.requestCode & 0xffff);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A single zero entry grants the one CAMERA permission that was asked for.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[1]);
        ShadowActivity.IntentForResult capture = nextScreen(main);
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());

        shadowOf(main).receiveResult(capture.intent, 333, scan(capture.intent, "https://www.mall.example/m/g1.html"));
        String answer = Page.lastScript(home);
        assertTrue(answer, answer.contains("https://www.mall.example/m/g1.html"));

        Page.call(home, "qrcodescan", null);
        // A second scan that comes back cancelled must leave the last script unchanged.
        shadowOf(main).receiveResult(nextScreen(main).intent, Activity.RESULT_CANCELED, null);
        assertEquals(answer, Page.lastScript(home));
    }

    @Test
    public void mainFragmentScansWithTheSameScreen() throws Exception {
        // All three permissions are granted first, so the fragment goes straight on to start
        // CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = new MainFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, "main").commitNow();
        X5WebView web = fragment.getView().findViewById(R.id.mX5WebView);
        Page.call(web, "qrcodescan", null);
        ShadowActivity.IntentForResult capture = nextScreen(host);
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        shadowOf(host).receiveResult(capture.intent, 333, scan(capture.intent, "M-42"));
        assertTrue(Page.lastScript(web).contains("M-42"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
