package com.renlarel.webapp.plugins.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.TextView;

import com.renlarel.webapp.bazhou.R;
import com.renlarel.webapp.plugins.face.utils.Constants;
import com.renlarel.webapp.plugins.face.utils.FileService;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.common.util.JSUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scoring.ScoringServer;

@RunWith(RobolectricTestRunner.class)
public class LivenessActivityTest {
    private HttpServer server;

    private void scoring(double score) throws Exception {
        server = ScoringServer.start(score);
        Constants.SCORE_URL = "http://localhost:" + server.getAddress().getPort() + "/liveness";
    }

    @After
    public void stopScoring() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void oneFaceWithALowScoreSendsThePhotoToThePage() throws Exception {
        scoring(0.5);
        Host host = new Host();
        // A front camera that offers 640x480 alone.
        Camera.open(1).getParameters().set("preview-size-values", "640x480");
        host.call("liveness", "cb-live");
        host.ticks(Host.frame(FaceActivityTest.photo()), 6);

        byte[] jpeg = FaceActivityTest.photoSent(host, "cb-live");
        // The photo the server scored is the one the page gets.
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(FileService.filepath)));
        assertEquals(0.5, Constants.SCORE, 0);
        assertFalse(host.dialogShowing());
    }

    @Test
    public void highScoreShowsTheFailureDialogAndCancelTellsThePage() throws Exception {
        scoring(1.0);
        Host host = new Host();
        host.call("liveness", "cb-live");
        host.ticks(Host.frame(FaceActivityTest.photo()), 6);
        assertTrue(host.dialogShowing());
        assertTrue(host.callbacks.isEmpty());

        host.press("取消");
        assertFalse(host.dialogShowing());
        assertEquals(1, host.callbacks.size());
        JSONArray args = Host.args(host.callbacks.get(0));
        assertEquals(JSUtil.ERROR, args.getInt(1));
        assertEquals(0, args.getJSONArray(2).length());
        assertFalse(host.screen.isFinishing());
    }

    @Test
    public void scoringServerOutOfReachShowsTheFailureDialog() throws Exception {
        scoring(0.5);
        server.stop(0);
        server = null;
        Host host = new Host();
        host.call("liveness", "cb-live");
        host.ticks(Host.frame(FaceActivityTest.photo()), 6);
        assertTrue(host.dialogShowing());
        assertTrue(host.callbacks.isEmpty());
    }

    @Test
    public void noFaceShowsTheFailureDialogAtTheSixthTickAndConfirmCloses() throws Exception {
        scoring(0.5);
        Host host = new Host();
        host.call("liveness", "cb-live");
        byte[] noFace = Host.frame(FaceActivityTest.blank());
        host.ticks(noFace, 5);
        assertEquals("请将脸部移到方框内", ((TextView) host.screen.findViewById(R.id.textInfo)).getText().toString());
        assertFalse(host.dialogShowing());
        host.tick(noFace);
        assertTrue(host.dialogShowing());

        host.press("确定");
        assertTrue(host.screen.isFinishing());
        assertTrue(host.callbacks.isEmpty());
    }

    @Test
    public void missingPermissionIsAskedForAndGrantingStartsTheCamera() throws Exception {
        Host host = new Host();
        shadowOf(host.page.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        host.call("liveness", "cb-live");
        assertEquals(1111, shadowOf(host.screen).getLastRequestedPermission().requestCode);
        assertNull(ShadowOpenedCamera.last);

        // The system's permission dialog pauses the screen while the user answers.
        host.controller.pause();
        assertFalse(host.screen.isFinishing());
        shadowOf(host.page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.screen.onRequestPermissionsResult(1111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        host.controller.resume();
        assertNotNull(ShadowOpenedCamera.last);
        assertTrue(shadowOf(ShadowOpenedCamera.last).isPreviewing());
    }

    @Test
    public void cameraAllowedInTheSettingsStartsTheCheckOnReturn() throws Exception {
        Host host = new Host();
        shadowOf(host.page.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(host.page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        host.call("liveness", "cb-live");
        host.press("设置");
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(host.screen).getNextStartedActivity().getAction());
        host.controller.pause().stop();
        assertFalse(host.screen.isFinishing());

        shadowOf(host.page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.controller.restart().resume();
        Intent again = shadowOf(host.screen).getNextStartedActivity();
        assertEquals("cb-live", again.getStringExtra("CallBackID"));
        Robolectric.buildActivity(LivenessActivity.class, again).setup();
        assertTrue(shadowOf(ShadowOpenedCamera.last).isPreviewing());
    }
}
