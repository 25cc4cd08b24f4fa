package com.renlarel.webapp.plugins.face.utils;

import android.graphics.Bitmap;

public class PicProcessUtils {
    /** 旋转图片: the bitmap turned clockwise by angle degrees. */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        return BitmapUtil.adjustPhotoRotation(bitmap, angle);
    }
}
