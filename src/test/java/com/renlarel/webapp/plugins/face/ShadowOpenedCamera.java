/*
 * Replaces Camera.open so that the camera the code under test opens is kept in a static field,
 * where tests find it to play preview frames on.
 */
package com.renlarel.webapp.plugins.face;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, remembering the last one opened so that preview frames can be played on it. */
@Implements(Camera.class)
public class ShadowOpenedCamera extends ShadowCamera {
    /**
     * Each open call overwrites it, and nothing here clears it.
     */
    static Camera last;

    @Implementation
    protected static Camera open(int cameraId) {
        last = ShadowCamera.open(cameraId);
        return last;
    }
}
