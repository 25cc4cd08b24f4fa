package com.renlarel.webapp.plugins.face;

import android.graphics.Rect;

/** Keeps the last image the liveness check passed, and its face rectangle. */
public class LivenessImageHolder {
    private static byte[] mImageData;
    private static Rect mFaceRect;

    public static void setImageData(byte[] imageData, Rect faceRect) {
        mImageData = imageData;
        mFaceRect = faceRect;
    }

    public static byte[] getImageData() {
        return mImageData;
    }
}
