/*
 * Runs a front-camera face check screen for a web plugin. Once the preview surface exists and the
 * activity is resumed, it opens the camera through CameraProxy. Each preview frame is turned into
 * a rotated Bitmap and scanned with an OpenCV LBP cascade, and the widest face is outlined on a
 * transparent overlay surface. The face position drives a small prompt state machine that updates
 * the text view. While a face stays inside a fixed box, a Base64 snapshot goes to the JavaScript
 * callback whose ID came from the launching Intent, at most once per five seconds. Camera
 * ownership is shared between the surface callbacks, onResume and onPause through the nullable
 * mCameraProxy field.
 */
package com.renlarel.webapp.plugins.face;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlarel.webapp.bazhou.R;
import com.renlarel.webapp.plugins.face.ui.TitleBar;
import com.renlarel.webapp.plugins.face.utils.BitmapUtil;
import com.renlarel.webapp.plugins.face.utils.CameraProxy;
import com.renlarel.webapp.plugins.face.utils.Constants;
import com.renlarel.webapp.plugins.face.utils.CvUtils;

import io.dcloud.common.util.JSUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Receives camera frames itself, as the Camera.PreviewCallback handed to CameraProxy.startPreview.
 */
public class FaceActivity extends Activity implements Camera.PreviewCallback {
    private static final String TAG = "FacePlugin:FaceActivity";
    private static final int DEFAULT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private TitleBar mTitleBar = null;
    /**
     * Set and cleared by the preview SurfaceHolder callback; onResume reads it to decide whether a
     * camera can be started at once.
     */
    private boolean mSurfaceCreated = false;
    private SurfaceHolder mSurfaceHolder;
    private CameraProxy mCameraProxy = null;
    private SurfaceView mOverlapSurfaceView;
    private SurfaceView mPreviewSurfaceView;
    private Matrix mMatrix = new Matrix();
    private String mCallBackID;
    /**
     * Time of the last snapshot sent to JavaScript; because it starts at construction time, the
     * first snapshot can only go out more than five seconds after the activity is created.
     */
    private long mMessageTime = System.currentTimeMillis();
    /**
     * Refreshed on every frame that has a face, so the no-face prompt can wait 500 ms and a single
     * missed frame does not flip the text.
     */
    private long mLastFaceTime = System.currentTimeMillis();
    /**
     * Current prompt state; the text is rewritten only when this changes or the five-second timer
     * fires, not on every frame.
     */
    private FaceMessageEnum mFaceMessageEnum = FaceMessageEnum.NONE;
    private TextView mTextInfo;
    private SurfaceView mSurfaceFaceOverlap;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so
     * destroying an older instance does not clear a newer one.
     */
    public static FaceActivity instance;

    // OpenCV相关变量
    private Mat mMatRgba;
    private Mat mMatGray;
    private File mCascadeFile;
    private CascadeClassifier mDetector;

    private static final Scalar FACE_RECT_COLOR = new Scalar(0, 255, 0, 255);

    static {
        // Loads the OpenCV native library when the class loads, before onCreate allocates Mat
        // objects.
        System.loadLibrary("opencv_java3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_plugin); //设置页面元素
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //屏幕保持常亮

        // 保存回调函数ID
        Intent intent = getIntent();
        if (intent != null) {
            mCallBackID = intent.getStringExtra("CallBackID");
        }

        instance = this;
        mMatRgba = new Mat();
        mMatGray = new Mat();

        initDetector();
        initView();
    }

    private void initView() {
        initTitleBar();
        initCamera();
    }

    @SuppressLint("LongLogTag")
    private void initDetector() {
        try {
            // load cascade file from application resources
            InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
            File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
            mCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            FileOutputStream os = new FileOutputStream(mCascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            mDetector = new CascadeClassifier(mCascadeFile.getAbsolutePath());
            // An empty classifier is dropped to null, and a caught IOException also leaves it
            // null; onPreviewFrame then skips detection, so every frame counts as having no face.
            if (mDetector.empty()) {
                Log.e(TAG, "Failed to load cascade classifier");
                mDetector = null;
            } else
                Log.i(TAG, "Loaded cascade classifier from " + mCascadeFile.getAbsolutePath());

            cascadeDir.delete();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
        }
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setLeftImageResource(R.drawable.back_white);
        mTitleBar.setLeftTextColor(Color.WHITE);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceActivity.this.finish();
            }
        });
        mTitleBar.setTitle("实名认证");
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setTitleSize(20);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initCamera() {
        mTextInfo = findViewById(R.id.textInfo);
        mOverlapSurfaceView = findViewById(R.id.surfaceViewOverlap);
        mOverlapSurfaceView.setZOrderMediaOverlay(true); // 解决图层overlap问题
        mOverlapSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT); // 解决预览界面设置alpha无透明效果的问题

        mSurfaceFaceOverlap = findViewById(R.id.surfaceFaceOverlap);

        mPreviewSurfaceView = findViewById(R.id.surfaceViewCamera);
        mSurfaceHolder = mPreviewSurfaceView.getHolder();

        // Runs once after the first layout, when view sizes are known, and removes itself so later
        // layouts do not resize again; all three surfaces get the same fit so overlay drawing
        // lines up with the preview.
        mPreviewSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display,
                // so the view size is known here
                mPreviewSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 设置预览Surface 比例
                makePreviewAspectFit(mPreviewSurfaceView);
                // 按比例设置叠加Surface
                makePreviewAspectFit(mOverlapSurfaceView);
                // 按比例设置叠加Surface
                makePreviewAspectFit(mSurfaceFaceOverlap);
            }
        });

        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceCreated = true;
                // Starts the camera only if none is open, covering the case where the surface
                // appears after onResume has already run.
                if (mCameraProxy == null) {
                    startCameraPreview(FaceActivity.this);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Width is divided by PREVIEW_HEIGHT and height by PREVIEW_WIDTH because the
                // preview is shown rotated into portrait.
                mMatrix.setScale((float) width / Constants.PREVIEW_HEIGHT, (float) height / Constants.PREVIEW_WIDTH);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceCreated = false;
            }
        });
    }

    /**
     * Resizes the view so its height-to-width ratio equals PREVIEW_WIDTH / PREVIEW_HEIGHT, keeping
     * either its height or its width. If that ratio were 4:3 (wh = 1.333) and the view 1080x1920
     * (hw = 1.778), the else branch keeps the width and gives 1080x1440; on a view wide enough
     * that hw < wh, the if branch keeps the height and narrows the width.
     */
    private void makePreviewAspectFit(View view) {
        float width = Constants.PREVIEW_WIDTH;
        float height = Constants.PREVIEW_HEIGHT;
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        float wh = width / height;
        float hw = viewHeight / viewWidth;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (wh > hw) {
            params.width = (int) (viewHeight / wh);
            params.height = (int) viewHeight;
        } else {
            params.width = (int) viewWidth;
            params.height = (int) (viewWidth * wh);
        }
        view.setLayoutParams(params);
    }

    /**
     * On any failure, whether opening or starting preview, mCameraProxy is left null so
     * surfaceCreated or onResume can try again.
     */
    private void startCameraPreview(Context context) {
        mCameraProxy = new CameraProxy(context);
        if (mCameraProxy.openCamera(DEFAULT_CAMERA_FACING)) {
            try {
                mCameraProxy.startPreview(mSurfaceHolder, this);
            } catch (IOException e) {
                e.printStackTrace();
                mCameraProxy.releaseCamera();
                mCameraProxy = null;
            }
        } else {
            mCameraProxy = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Released and nulled on every pause, so onResume or surfaceCreated opens a fresh camera
        // afterwards.
        if (mCameraProxy != null) {
            mCameraProxy.releaseCamera();
            mCameraProxy = null;
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResume() {
        super.onResume();

        // initDebug tries to load the OpenCV library bundled in the app; the result is only logged
        // here.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
        }

        // Needed when returning from a pause while the surface is still alive, since
        // surfaceCreated does not fire again then.
        if (mCameraProxy == null && mSurfaceCreated) {
            startCameraPreview(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mCameraProxy == null) {
            Log.d(TAG, "get face array count: mCameraProxy is null");
        } else {
            // 判断是否为前置摄像头
            boolean isFrontCamera = mCameraProxy.isFrontCamera();
            // 获取屏幕正方向
            int screenOrientation = mCameraProxy.getOrientation();

            Canvas canvas = mOverlapSurfaceView.getHolder().lockCanvas();
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清空上一屏数据
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                // The raw frame is compressed to JPEG at quality 100 and decoded back to get a
                // Bitmap, which is then rotated with the orientation reported by CameraProxy
                // before detection.
                YuvImage image = new YuvImage(data, parameters.getPreviewFormat(), size.width, size.height, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, stream);
                byte[] rawImage = stream.toByteArray();

                Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                bitmap = BitmapUtil.adjustPhotoRotation(bitmap, screenOrientation);

                // get faces using OpenCV.
                Utils.bitmapToMat(bitmap, mMatRgba);
                MatOfRect faces = new MatOfRect();
                if (mDetector != null) {
                    Imgproc.cvtColor(mMatRgba, mMatGray, Imgproc.COLOR_RGB2GRAY);
                    // Detection runs on a grayscale copy with scale step 1.1, at least 2
                    // neighbours and a 100x100 minimum face size; the empty Size sets no maximum.
                    mDetector.detectMultiScale(mMatGray, faces, 1.1, 2, 2, new Size(100, 100), new Size());
                }

                org.opencv.core.Rect[] facesArray = faces.toArray();
                // 找到所有脸中最大的一张
                org.opencv.core.Rect faceBig = new org.opencv.core.Rect();
                for (int i = 0; i < facesArray.length; i++) {
                    if (facesArray[i].width > faceBig.width) {
                        faceBig = facesArray[i];
                    }
                }

                showFaceMessage(isFrontCamera, canvas, bitmap, faceBig);
            } catch (Exception err) {
                err.printStackTrace();
            }
            // The canvas is posted even if processing threw, so the overlay surface is not left
            // locked, and the frame buffer is handed back afterwards in either case.
            if (canvas != null) {
                mOverlapSurfaceView.getHolder().unlockCanvasAndPost(canvas); //每次写完后需要释放
            }
            // 重新将data添加到队列中
            mCameraProxy.addCallbackBuffer(data);
        }
    }

    @SuppressLint("LongLogTag")
    private void showFaceMessage(boolean isFrontCamera, Canvas canvas, Bitmap bitmap, org.opencv.core.Rect faceBig) {
        // A positive width means a face was found in this frame.
        if (faceBig.width > 0) {
            mLastFaceTime = System.currentTimeMillis();
            Log.d(TAG, canvas.getWidth() + " bitmap.width:" + bitmap.getWidth() + " faceBig.x:" + faceBig.x + "  faceBig.y:" + faceBig.y + " faceBig.width:" + faceBig.width + " faceBig.height:" + faceBig.height);

            // Preview height and width are passed swapped, matching the portrait rotation used for
            // the surfaces.
            CvUtils.drawFaceRect(canvas, faceBig, Constants.PREVIEW_HEIGHT, Constants.PREVIEW_WIDTH, isFrontCamera);

            // Allowed box for the face, in pixels of the rotated frame Bitmap. A 300x300 face at
            // x=60, y=30 ends at 360 and 330, so it is inside; the same face at x=200 ends at 500
            // > 430 and counts as outside.
            int faceTop = 24;
            int faceLeft = 48;
            int faceRight = 430;
            int faceBottom = 424;
            if (faceBig.x < faceLeft || faceBig.y < faceTop || faceBig.x + faceBig.width > faceRight || faceBig.y + faceBig.height > faceBottom) {
                // The outside prompt is posted only on the transition into OUTER, not on every
                // frame.
                if (mFaceMessageEnum != FaceMessageEnum.OUTER) {
                    mFaceMessageEnum = FaceMessageEnum.OUTER;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTextInfo.setText("请将脸部移到方框内");
                        }
                    });
                }
            } else { // 脸部已经在方框内
                final String finalInfo;
                // Inside the box, the prompt change and the snapshot are throttled together:
                // nothing happens until more than 5000 ms have passed since mMessageTime.
                long currentTime = System.currentTimeMillis();
                // 上一次显示时间超过5秒
                if (currentTime - mMessageTime > 5 * 1000) {
                    String info = "";
                    // Every state moves to EYE except EYE, which moves to MOUTH, so repeated
                    // snapshots alternate between the two.
                    switch (mFaceMessageEnum) {
                        case OUTER:
                            info = "请保持正脸对准取景框";
                            mFaceMessageEnum = FaceMessageEnum.EYE;
                            break;
                        case MOUTH:
                            info = "请保持正脸对准取景框";
                            mFaceMessageEnum = FaceMessageEnum.EYE;
                            break;
                        case EYE:
                            info = "请保持正脸对准取景框";
                            mFaceMessageEnum = FaceMessageEnum.MOUTH;
                            break;
                        case NONE:
                            info = "请保持正脸对准取景框";
                            mFaceMessageEnum = FaceMessageEnum.EYE;
                            break;
                    }

                    finalInfo = info;
                    mMessageTime = currentTime;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTextInfo.setText(finalInfo);
                        }
                    });

                    //返回图像
                    JSONArray array = new JSONArray();
                    // 图像Base64编码串
                    array.put(BitmapUtil.bitmapToBase64(bitmap));
                    Log.d(TAG, "currentTime:" + currentTime);
                    // Sends the whole rotated frame, not a crop of the face, as one Base64 string
                    // in a JSON array to the web view held by FacePlugin, using the callback ID
                    // from the Intent.
                    JSUtil.execCallback(FacePlugin.mWebview, mCallBackID, array, JSUtil.OK, false);
                }
            }

        } else { // 未检测到人脸
            // The no-face text is set once, only after 500 ms without any detected face, and the
            // state returns to NONE so the next in-box face starts over.
            if (mFaceMessageEnum != FaceMessageEnum.NONE) {
                long currentTime = System.currentTimeMillis();

                if (currentTime - mLastFaceTime > 500) {
                    mFaceMessageEnum = FaceMessageEnum.NONE;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTextInfo.setText("未检测到人脸");
                        }
                    });
                }
            }
        }
    }

    /**
     * Prompt states: NONE is no face, OUTER a face outside the box, and EYE and MOUTH alternate
     * while the face stays inside.
     */
    private enum FaceMessageEnum {
        NONE, OUTER, EYE, MOUTH
    }
}
