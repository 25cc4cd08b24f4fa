package com.renlarel.webapp.plugins.face.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.opencv.core.Rect;

public class CvUtils {
    /**
     * Draws the face box, found in a width x height frame, scaled to the canvas. The front camera's
     * preview is a mirror image, so its box is mirrored left to right.
     */
    public static void drawFaceRect(Canvas canvas, Rect rect, int width, int height, boolean mirror) {
        float scaleX = (float) canvas.getWidth() / width;
        float scaleY = (float) canvas.getHeight() / height;
        float left = rect.x * scaleX;
        float right = (rect.x + rect.width) * scaleX;
        if (mirror) {
            float mirroredLeft = canvas.getWidth() - right;
            right = canvas.getWidth() - left;
            left = mirroredLeft;
        }
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(left, rect.y * scaleY, right, (rect.y + rect.height) * scaleY, paint);
    }
}
