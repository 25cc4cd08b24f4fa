// Stand-in for OpenCVLoader of OpenCV's Android build, which the Maven OpenCV package lacks: a small
// working replacement that loads the OpenCV library packaged with the app.
package org.opencv.android;

public class OpenCVLoader {
    /** Loads opencv_java3 and says whether it could. */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java3");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
