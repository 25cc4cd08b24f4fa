package com.renlarel.webapp.plugins.face;

import android.graphics.Rect;

/** Keeps the last image the liveness check passed. */
public class LivenessImageHolder {
    private static byte[] mImageData;

    /** faceRect is the face's place in the image; nothing reads it back. */
    public static void setImageData(byte[] imageData, Rect faceRect) {
        mImageData = imageData;
    }

    public static byte[] getImageData() {
        return mImageData;
    }
}
