/*
 * Gives every SurfaceView one holder whose lockCanvas draws onto a fresh ARGB bitmap the size of
 * the view, so tests can inspect what was drawn. getHolder and getFakeSurfaceHolder return that
 * same CanvasHolder, so the code under test draws through the first and tests read the bitmap
 * through the second.
 */
package com.renlarel.webapp.plugins.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Robolectric's SurfaceView holder gives no canvas: this one draws on a bitmap of the view's size. */
@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
    @RealObject
    private SurfaceView mView;
    private final CanvasHolder mHolder = new CanvasHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    @Override
    public CanvasHolder getFakeSurfaceHolder() {
        return mHolder;
    }

    public class CanvasHolder extends FakeSurfaceHolder {
        /** What was drawn on the surface. */
        public Bitmap bitmap;

        @Override
        public Canvas lockCanvas() {
            // Each lock replaces the bitmap, so only the last frame is kept. Sizes are at least 1
            // because Bitmap.createBitmap rejects a width or height of 0, as a view that has not
            // been laid out yet would give.
            bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }
    }
}
