// Stand-in for the EwayTek face-count SDK, which can't be had: a small working replacement that counts
// the faces in a JPEG with OpenCV's LBP frontal-face cascade (the app's raw lbpcascade_frontalface).
package com.example.ewaytek;

import android.content.Context;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.objdetect.CascadeClassifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EwayTek {
    private static EwayTek sInstance;
    private CascadeClassifier mDetector;

    static {
        System.loadLibrary("opencv_java3");
    }

    public static synchronized EwayTek sharedInstance() {
        if (sInstance == null) {
            sInstance = new EwayTek();
        }
        return sInstance;
    }

    /** Loads the face model that the app ships. */
    public void eway_InitSDK(Context context) {
        int id = context.getResources().getIdentifier("lbpcascade_frontalface", "raw", context.getPackageName());
        File model = new File(context.getCacheDir(), "eway_lbpcascade_frontalface.xml");
        try (InputStream in = context.getResources().openRawResource(id); FileOutputStream out = new FileOutputStream(model)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mDetector = new CascadeClassifier(model.getAbsolutePath());
    }

    /**
     * Counts the faces of at least 100x100 pixels in a JPEG and writes their boxes (x, y, width,
     * height) into faceNums while it has room. Negative when the SDK has no model or can't read the image.
     */
    public int eway_Detect(byte[] jpeg, int[] faceNums) {
        Mat gray = Imgcodecs.imdecode(new MatOfByte(jpeg), Imgcodecs.IMREAD_GRAYSCALE);
        if (mDetector == null || mDetector.empty() || gray.empty()) {
            return -1;
        }
        MatOfRect faces = new MatOfRect();
        mDetector.detectMultiScale(gray, faces, 1.1, 2, 2, new Size(100, 100), new Size());
        Rect[] found = faces.toArray();
        for (int i = 0; i < found.length && 4 * i + 3 < faceNums.length; i++) {
            faceNums[4 * i] = found[i].x;
            faceNums[4 * i + 1] = found[i].y;
            faceNums[4 * i + 2] = found[i].width;
            faceNums[4 * i + 3] = found[i].height;
        }
        return found.length;
    }
}
