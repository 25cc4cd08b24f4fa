package com.renlarel.webapp.plugins.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarel.webapp.bazhou.R;

import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceActivityTest {
    static Bitmap photo() {
        return BitmapFactory.decodeStream(FaceActivityTest.class.getResourceAsStream("/face.jpg"));
    }

    static Bitmap blank() {
        Bitmap blank = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        return blank;
    }

    /** The JPEG of the page's only callback, checked to be an OK answer to that id holding the upright 480x640 frame. */
    static byte[] photoSent(Host host, String callbackId) throws JSONException {
        assertEquals(1, host.callbacks.size());
        JSONArray args = Host.args(host.callbacks.get(0));
        assertEquals(callbackId, args.getString(0));
        assertEquals(JSUtil.OK, args.getInt(1));
        byte[] jpeg = Base64.decode(args.getJSONArray(2).getString(0), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(480, sent.getWidth());
        assertEquals(640, sent.getHeight());
        // Upright: the photo's grey band is at the bottom, its face above.
        assertTrue(alike(photo().getPixel(240, 600), sent.getPixel(240, 600)));
        assertTrue(alike(photo().getPixel(200, 100), sent.getPixel(200, 100)));
        return jpeg;
    }

    private static boolean alike(int color, int other) {
        return Math.abs(Color.red(color) - Color.red(other)) < 24 && Math.abs(Color.green(color) - Color.green(other)) < 24
                && Math.abs(Color.blue(color) - Color.blue(other)) < 24;
    }

    private static String prompt(Host host) {
        return ((TextView) host.screen.findViewById(R.id.textInfo)).getText().toString();
    }

    @Test
    public void faceInTheBoxSendsTheUprightFrameToThePage() throws Exception {
        Host host = new Host();
        host.call("face", "cb-face");
        host.showFor(Host.frame(photo()), 8000);

        photoSent(host, "cb-face");
        // The face box is drawn, mirrored, on the overlay: green on the left half, where the
        // face (x 151..263 of 480) shows in the mirror.
        Bitmap overlay = ((ShadowSurfaceView) shadowOf((SurfaceView) host.screen.findViewById(R.id.surfaceViewOverlap))).getFakeSurfaceHolder().bitmap;
        assertTrue(hasGreen(overlay, overlay.getWidth() * 217 / 480, overlay.getWidth() * 329 / 480, overlay.getHeight() / 2));
        assertTrue(!hasGreen(overlay, 0, overlay.getWidth() * 200 / 480, overlay.getHeight()));
    }

    private static boolean hasGreen(Bitmap bitmap, int left, int right, int height) {
        for (int x = left; x < right; x++) {
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) == Color.GREEN) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void faceOutsideTheBoxAsksToMoveInAndALostFaceSaysNoFace() throws Exception {
        Bitmap moved = blank();
        new Canvas(moved).drawBitmap(photo(), 200, 0, null);
        Host host = new Host();
        host.call("face", "cb-face");
        host.show(Host.frame(moved));
        assertEquals("请将脸部移到方框内", prompt(host));

        // One frame without a face is not enough: the face must be gone for 500 ms.
        byte[] noFace = Host.frame(blank());
        host.show(noFace);
        assertEquals("请将脸部移到方框内", prompt(host));
        Thread.sleep(600);
        host.show(noFace);
        assertEquals("未检测到人脸", prompt(host));
        assertTrue(host.callbacks.isEmpty());
    }

    @Test
    public void pauseReleasesTheCameraResumeReopensItAndBackCloses() throws Exception {
        Host host = new Host();
        host.call("face", "cb-face");
        Camera first = ShadowOpenedCamera.last;
        host.controller.pause();
        assertTrue(shadowOf(first).isReleased());
        host.controller.resume();
        assertNotSame(first, ShadowOpenedCamera.last);
        assertTrue(shadowOf(ShadowOpenedCamera.last).isPreviewing());

        ((ViewGroup) host.screen.findViewById(R.id.titleBar)).getChildAt(0).performClick();
        assertTrue(host.screen.isFinishing());
    }
}
