package com.renlarel.webapp.plugins.face.utils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/** Opens one camera and runs its preview at PREVIEW_WIDTH x PREVIEW_HEIGHT in NV21. */
public class CameraProxy {
    private static final String TAG = "FacePlugin:CameraProxy";
    private final Context mContext;
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private Camera mCamera;

    public CameraProxy(Context context) {
        mContext = context;
    }

    /** Opens the first camera facing that way; false when there is none or it can't be opened. */
    public boolean openCamera(int facing) {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, mCameraInfo);
            if (mCameraInfo.facing == facing) {
                try {
                    mCamera = Camera.open(id);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to open camera " + id + ": " + e);
                }
                return mCamera != null;
            }
        }
        return false;
    }

    public void startPreview(SurfaceHolder holder, Camera.PreviewCallback callback) throws IOException {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        // The front preview is mirrored, so it turns the other way.
        mCamera.setDisplayOrientation(isFrontCamera() ? (360 - getOrientation()) % 360 : getOrientation());
        mCamera.setPreviewDisplay(holder);
        mCamera.addCallbackBuffer(new byte[Constants.PREVIEW_WIDTH * Constants.PREVIEW_HEIGHT * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
        mCamera.setPreviewCallbackWithBuffer(callback);
        mCamera.startPreview();
    }

    public boolean isFrontCamera() {
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The degrees that turn a frame upright at the current screen rotation. */
    public int getOrientation() {
        int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        if (isFrontCamera()) {
            return (mCameraInfo.orientation + degrees) % 360;
        }
        return (mCameraInfo.orientation - degrees + 360) % 360;
    }

    public void addCallbackBuffer(byte[] buffer) {
        mCamera.addCallbackBuffer(buffer);
    }

    public void releaseCamera() {
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
}
