package com.renlarel.webapp.plugins.face;

import android.graphics.BitmapFactory;

import com.renlarel.webapp.plugins.face.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scoring.ScoringServer;

/**
 * The start: a page calls FacePlugin for one job (-Djob=face or liveness) and the phone's front
 * camera sees the photo -Dimage. For liveness the scoring stand-in answers -Dscore (0.5 unless set),
 * and -Dpress names the dialog button the user presses (none unless set). Prints what the screen
 * shows and what the page receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        String job = System.getProperty("job", "face");
        byte[] photo = Files.readAllBytes(Paths.get(System.getProperty("image")));
        byte[] frame = Host.frame(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        Host host = new Host();
        if (job.equals("face")) {
            host.call(job, "face-callback");
            // A snapshot goes to the page at most once per 5 s while the face stays in the box.
            host.showFor(frame, 7000);
        } else {
            HttpServer server = ScoringServer.start(Double.parseDouble(System.getProperty("score", "0.5")));
            Constants.SCORE_URL = "http://localhost:" + server.getAddress().getPort() + "/liveness";
            host.call(job, "liveness-callback");
            host.ticks(frame, 6);
            if (host.dialogShowing() && System.getProperty("press") != null) {
                host.press(System.getProperty("press"));
            }
            server.stop(0);
        }
        System.out.println(host.callbacks.isEmpty() ? "The page got no callback." : "The page got " + host.callbacks.size() + " callback(s).");
    }
}
