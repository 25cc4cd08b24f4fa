/*
 * Takes over YuvImage's native JPEG step: each NV21 pixel is converted to ARGB in Java, and a
 * Bitmap built from those pixels is compressed. Whatever Bitmap.compress returns becomes the
 * result of compressToJpeg.
 */
package com.renlarel.webapp.plugins.face;

import android.graphics.Bitmap;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

/** Robolectric has no JPEG encoder for YuvImage: this one turns the NV21 image to ARGB in Java and lets Bitmap compress it. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                                                  int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luma comes from plane 0, using that plane's row stride; masking with 0xff turns
                // the signed byte into 0..255.
                int luma = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                // Chroma is shared by each 2x2 block and stored as V then U, so pixel x=5, y=3
                // reads the pair at offsets[1] + 1*strides[1] + 4.
                int chroma = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                int v = (yuv[chroma] & 0xff) - 128;
                int u = (yuv[chroma + 1] & 0xff) - 128;
                // These are the full-range BT.601 weights; each channel is clamped before it is
                // shifted, so no value spills into a neighbouring byte.
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.402 * v) << 16
                        | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * Rounds, then limits to 0..255: 300.4 gives 255 and -3.6 gives 0.
     */
    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
