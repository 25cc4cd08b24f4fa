package com.renlarel.webapp.plugins.face;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarel.webapp.bazhou.R;
import com.renlarel.webapp.plugins.face.utils.Constants;
import com.renlarel.webapp.plugins.face.utils.httpClientPost;

import io.dcloud.common.DHInterface.IWebview;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the runtime's and the device's part under Robolectric: creates the plug-in that the runtime's
 * registry names and calls it as a page would, plays a phone's cameras (the front one turned 270
 * degrees), and prints each prompt and dialog of the screen that opens and each JS callback it makes.
 */
class Host implements IWebview {
    final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> callbacks = new ArrayList<>();
    ActivityController<? extends Activity> controller;
    Activity screen;
    private String shownText = "";
    private boolean dialogShown;

    Host() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        httpClientPost.filepath = null;
        ShadowOpenedCamera.last = null;
        // The user allowed the camera before.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Override
    public Activity getActivity() {
        return page;
    }

    @Override
    public void evalJS(String js) {
        callbacks.add(js);
        System.out.println("JS callback: " + js);
    }

    /** Calls the job's method of the registered plug-in with the callback id, and opens the screen it starts. */
    void call(String job, String callbackId) throws Exception {
        String registry;
        try (InputStream in = page.getAssets().open("data/dcloud_properties.xml")) {
            registry = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher feature = Pattern.compile("<feature name=\"FacePlugin\" value=\"([^\"]+)\"").matcher(registry);
        feature.find();
        Object plugin = Class.forName(feature.group(1)).getDeclaredConstructor().newInstance();
        plugin.getClass().getMethod(job, IWebview.class, JSONArray.class).invoke(plugin, this, new JSONArray().put(callbackId));
        Intent intent = shadowOf(page).getNextStartedActivity();
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screen = controller.get();
        for (int id : new int[]{R.id.surfaceViewCamera, R.id.surfaceViewOverlap}) {
            SurfaceView view = screen.findViewById(id);
            SurfaceHolder holder = view.getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        report();
    }

    /** A preview frame as the front sensor gives it: the photo upright at 480x640, turned to the sensor, in NV21. */
    static byte[] frame(Bitmap upright) {
        Matrix toSensor = new Matrix();
        toSensor.setRotate(90);
        Bitmap scaled = Bitmap.createScaledBitmap(upright, Constants.PREVIEW_HEIGHT, Constants.PREVIEW_WIDTH, true);
        Bitmap sensor = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), toSensor, true);
        int width = sensor.getWidth();
        int height = sensor.getHeight();
        int[] argb = new int[width * height];
        sensor.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                nv21[y * width + x] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = width * height + (y / 2) * width + x;
                    nv21[chroma] = (byte) (128 + 0.5 * r - 0.4187 * g - 0.0813 * b);
                    nv21[chroma + 1] = (byte) (128 - 0.1687 * r - 0.3313 * g + 0.5 * b);
                }
            }
        }
        return nv21;
    }

    /** The open camera delivers a preview frame to the screen. */
    void show(byte[] frame) {
        shadowOf(ShadowOpenedCamera.last).invokePreviewCallback(frame);
        idle();
    }

    /** Shows the frame to the face screen again and again, for at most that long, until the page is answered. */
    void showFor(byte[] frame, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && callbacks.isEmpty(); ) {
            show(frame);
            Thread.sleep(100);
        }
    }

    /** Runs the liveness screen's ticks, at most that many, until the page is answered or a dialog shows. */
    void ticks(byte[] frame, int most) throws InterruptedException {
        for (int tick = 0; tick < most && callbacks.isEmpty() && !dialogShowing(); tick++) {
            tick(frame);
        }
    }

    /** One tick of the liveness screen's 3 s timer, the frame waiting for its one-shot grab, then the scoring answer. */
    void tick(byte[] frame) throws InterruptedException {
        int answered = callbacks.size();
        show(frame);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        report();
        // Once a photo is on its way to the scoring server, its answer comes back on another thread.
        for (int i = 0; i < 100 && httpClientPost.filepath != null && callbacks.size() == answered && !dialogShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The callback id, status, message and keepCallback of a JS callback. */
    static JSONArray args(String js) throws JSONException {
        return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]");
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
        report();
    }

    /** Clicks the button with that word in the dialog that shows. */
    void press(String word) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
        idle();
    }

    private static void click(View view, String word) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(word)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), word);
            }
        }
    }

    boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Prints the prompt and the dialog as they appear. */
    private void report() {
        String text = ((TextView) screen.findViewById(R.id.textInfo)).getText().toString();
        if (!text.equals(shownText)) {
            shownText = text;
            System.out.println("Prompt: " + text);
        }
        if (dialogShowing() && !dialogShown) {
            List<String> words = new ArrayList<>();
            texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
            System.out.println("Dialog: " + String.join(" | ", words));
        }
        dialogShown = dialogShowing();
    }

    private static void texts(View view, List<String> words) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            words.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
