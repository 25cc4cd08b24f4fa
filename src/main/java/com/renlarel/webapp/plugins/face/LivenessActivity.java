/*
 * Runs a face capture screen for a web page plugin. Once the camera permission is held, it opens
 * the front camera (or the back one) and shows the preview. A handler tick every 3 seconds grabs
 * one preview frame as an upright JPEG into update and passes the latest frame to EwayTek's
 * detector. A result of 1 saves the frame, Base64-encodes it and hands it to showDialog, which
 * starts a background scoring request and later, by Constants.SCORE, either returns the image to
 * the page through JSUtil.execCallback with the caller's CallBackID or shows the failure dialog.
 * The surface and destroy callbacks release the camera and drop the handler.
 */
package com.renlarel.webapp.plugins.face;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarel.webapp.bazhou.R;
import com.renlarel.webapp.plugins.face.ui.CenterDialog;
import com.renlarel.webapp.plugins.face.ui.TitleBar;
import com.renlarel.webapp.plugins.face.utils.BitmapUtil;
import com.renlarel.webapp.plugins.face.utils.CommonUtils;
import com.renlarel.webapp.plugins.face.utils.Constants;
import com.renlarel.webapp.plugins.face.utils.FileService;
import com.renlarel.webapp.plugins.face.utils.httpClientPost;
import com.example.ewaytek.EwayTek;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.FileUtil;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceDistance;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceState;

import io.dcloud.common.util.JSUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Acts as its own dialog-click listener, surface callback and one-shot preview callback, so camera
 * frames, surface lifetime and dialog buttons all arrive on methods of this class.
 */
public class LivenessActivity extends Activity implements CenterDialog.OnCenterItemClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    private final static String TAG = "FacePlugin:LivenessActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to that instance, since
     * onResume can start a new copy of the screen before the old one is destroyed.
     */
    public static LivenessActivity instance = null;
    private static final String MODEL_FILE_NAME = "SenseID_Silent_Liveness.model";
    private static final String LICENSE_FILE_NAME = "SENSEID_LIVENESS_49504958-28F1-4F3E-B625-FE85427D4150.lic";
    /**
     * Folder under external storage where copyAssets places the license and model and from which
     * initLivenessApi loads them by path.
     */
    private static final String FILES_PATH = Environment.getExternalStorageDirectory().getPath()+"/renlarel/";
    /**
     * Static, so it outlives a screen instance; onCreate resets it to an empty array and
     * showDialog refills it.
     */
    private static JSONArray updatearray;
    private final String url="liveness";
    /**
     * Counts failure dialogs: the first three calls to showNormalDialog raise it from 0 to 3, and
     * the fourth call hides the sure button for the rest of this screen's life.
     */
    private int liveCount=0;
    /**
     * Stays null until initEwayTek builds the first thread, which onResume uses to tell whether
     * the camera was started. A Thread can be started only once, so showDialog builds a new one
     * before each start.
     */
    private Thread td;

    private TextView mTextInfo;
    private SurfaceView surfaceViewOverlap;
    private SurfaceView surfaceVerticalLine;
    private SurfaceView surfaceFaceOverlap;
    private CenterDialog centerDialog;
    /**
     * Turned false only when both init and the distance setting succeed in initLivenessApi;
     * onPause sets it back to true.
     */
    private boolean mIsStopped = true;
    private ExecutorService mLivenessExecutor = null;
    private TitleBar mTitleBar = null;


    private Camera camera;
    private SurfaceHolder holder;
    private Animation verticalAnimation = null;
    private Bitmap bitmapRotated;
    private int faceNums[]=new int[1024];
    /**
     * Ticks 1 to 5 each queue the next one 3 s later, so with the first at 1 s they run at 1, 4,
     * 7, 10, 13 and 16 s, and the sixth shows the failure dialog instead of queuing another.
     */
    private int count=0;
    private ImageView myimage;
    /**
     * Latest frame as JPEG bytes, written by onPreviewFrame and read by the 2222 tick; both run on
     * the main thread, because the camera is opened there and delivers its callbacks on that
     * thread.
     */
    private byte[] update;
    /**
     * Read from the intent's CallBackID extra; every result sent to the page with
     * JSUtil.execCallback carries it.
     */
    private String mCallBackID;

//人脸打分返回请求接口使用的handle
    public Handler hand = new Handler() {
        // Base64 image of the frame that last passed detection, rebuilt on each such frame.
        private JSONArray array;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created on the main thread with no looper argument, so it runs there.
            // Message 2222 is the capture-and-detect tick, 3333 re-enters showDialog, and the
            // handler itself is passed to httpClientPost.HttpClientPost on the scoring thread.
            switch (msg.what) {
                case 2222:{
                    //获取相机的数据
                    if (camera != null) {
                        // Asks for only the next frame, which arrives after this method returns.
                        // The detection below therefore works on the frame requested by an earlier
                        // tick, and on the first tick update is still null, so detection is
                        // skipped.
                        camera.setOneShotPreviewCallback(LivenessActivity.this);
                    }
                    count++;
                    if(count<=5){
                    hand.sendEmptyMessageDelayed(2222,3000);
                    //根据人脸数来判断，算法进行人脸分析
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                              showNormalDialog("消息", "人脸检测失败，请重试");
                            }
                        });
                    }
                    if(null!=update){
                        // Only a result of exactly 1 moves on. A result of 0 or above 1 asks the
                        // user to move into the frame, a negative one leaves the text as it was,
                        // and ticks continue in all of these cases.
                        int result=EwayTek.sharedInstance().eway_Detect(update,faceNums);
                        if(1==result){
                            // Cancels the tick queued just above, so capture stops once a frame
                            // passes.
                            hand.removeMessages(2222);
                            mTextInfo.setText("人脸识别过程中，请保持人脸位置");
                            startAnimation();
                            array=new JSONArray();
                            // Writes the JPEG to storage and copies FileService.filepath into
                            // httpClientPost.filepath before showDialog starts the scoring thread.
                            FileService.saveFileToSdcard("face.jpg",update);
                            String str = android.util.Base64.encodeToString(update, android.util.Base64.DEFAULT);
                            array.put(str);
                            httpClientPost.filepath=FileService.filepath;
                            showDialog();
                        }else if(0==result){
                            mTextInfo.setText("请将脸部移到方框内");
                        }else if(result>1){
                            mTextInfo.setText("请将脸部移到方框内");
                        }
                    }
                    break;
                }
                case 3333:
                    showDialog();
                    break;
            }
        }

        // Branches on Constants.SCORE against 0.99. Equal, as onCreate sets it, starts a new
        // scoring thread; below interrupts the thread and sends updatearray to the page as OK;
        // above shows the failure dialog and interrupts the thread. The test is exact, so SCORE
        // must hold the same 0.99 literal to reach the first branch.
        private void showDialog() {
            if(Constants.SCORE==0.99){
                createThread();
                td.start();
            }else if(Constants.SCORE<0.99){
                td.interrupt();
                JSUtil.execCallback(FacePlugin.mWebview, mCallBackID, updatearray, JSUtil.OK, false);
            }else if(Constants.SCORE>0.99){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNormalDialog("消息", "人脸检测失败，请重试");
                    }
                });
                td.interrupt();
            }
            // Stored after the branches, so the OK branch above sends the array kept by the
            // previous call, not the one from this call.
            updatearray=array;
        }
    };

//请求访问摄像头
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permission() runs before holder is assigned at the end of this method. When the
        // permission is already held, the camera therefore opens with a null preview display, and
        // surfaceCreated attaches the surface later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_plugin);
        // Opens and releases the default camera only to test it; the result is just logged, and
        // without the permission the open throws and this gives false.
        boolean iscamer=isCameraUseable();
        Log.e("iscamer",""+iscamer);
        updatearray=new JSONArray();
        permission();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        liveCount=0;
        // Puts showDialog into its start-scoring branch for this screen.
        Constants.SCORE=0.99;
        final Intent intent = getIntent();
        if (intent != null) {
            mCallBackID = intent.getStringExtra("CallBackID");
            Log.e("mCallBackID", mCallBackID);
        }
        instance = this;

        initTitleBar();

        mTextInfo = findViewById(R.id.textInfo);
        surfaceViewOverlap = findViewById(R.id.surfaceViewOverlap);
        surfaceVerticalLine = findViewById(R.id.surfaceVerticalLine);
        surfaceFaceOverlap = findViewById(R.id.surfaceFaceOverlap);

        //这个是界面中间弹出的一个dialog
        centerDialog = new CenterDialog(this, R.layout.dialog_center_layout, new int[]{R.id.dialog_cancel, R.id.dialog_sure});
        // Clicks on dialog_cancel and dialog_sure are routed to OnCenterItemClick.
        centerDialog.setOnCenterItemClickListener(this);

        holder = surfaceViewOverlap.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Runs once the permission is held, from permission() or from onRequestPermissionsResult. A
     * failing preview is only logged, and the SDK setup and the first tick 1 s later still go
     * ahead.
     */
    private void  initCamera(){
        try {
            preview();
        } catch (IOException e) {
            e.printStackTrace();
        }
        initEwayTek();
        myimage = findViewById(R.id.myimage);
        hand.sendEmptyMessageDelayed(2222, 1000);
    }
    private void requestCamera() {

        //1.检查权限(context上下文,权限)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //2.判断是否需要对该权限做出解释
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Log.e("message", "这里给用户一个提示对话框，让用户选择是否再次请求权限");

            } else {
                Log.e("message", "逻辑走到这里说明用户已经拒绝了相机权限，并且都选了Don’t ask again选项");
            }
        } else {
            //已经有权限了,这里可以写打开相机和访问相册的代码.
            Log.e("message", "11111222222");
        }
    }
//获取系统权限核实
    private void permission() {
        // Three outcomes: with the permission it starts the camera at once; if a rationale is due
        // it offers the app's system settings page; otherwise it asks with request code 1111,
        // which onRequestPermissionsResult answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 弹出权限请求对话框(上下文,一个或多个权限,请求码)
            //2.判断是否需要对该权限做出解释
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // 获得请求，弹窗请求权限
                //弹出权限请求对话框，点击拒绝后显示dialog提示
                new AlertDialog.Builder(this)
                        .setMessage("需要开启权限才能使用此功能")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", null)
                        .create()
                        .show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1111);
            }
        } else {
            //已经有权限了,这里可以写打开相机和访问相册的代码.
            initCamera();
        }
    }
//权限请求结果：获得相机权限后打开相机
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first result decides; a denial leaves the
        // screen open without a camera.
        if (requestCode == 1111 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        }
    }
//初始化人脸识别
    private void initEwayTek() {
        EwayTek.sharedInstance().eway_InitSDK(this);
        // Building td here also marks, for onResume, that the camera has been started.
        createThread();
    }

    /**
     * 读取raw资源文件的内容。
     */
    public static byte[] readRawFile(Context ctx , int resId) {
        byte[] buffer = null;
        try (
                InputStream ins = ctx.getResources().openRawResource(resId);
        ){

            int size = ins.available();
            Log.i("test", size + "  -----");
            // The buffer starts 1024 bytes past available(). For a 3000-byte resource reporting
            // 3000, the buffer is 4024, end of stream comes at pos 3000, and the copy trims it to
            // 3000. A 5000-byte resource reporting 3000 fills 4024, grows to 5048, and is trimmed
            // to 5000.
            buffer = new byte[size+1024];
            int len = 0;
            int pos = 0;
            // Growing right after the buffer fills keeps the requested length above zero; a read
            // of length 0 returns 0, and the loop would never end.
            while ((len=ins .read(buffer,pos,buffer.length-pos)) >= 0) {
                pos += len;
                // available() is only an estimate: a full buffer grows.
                if (pos == buffer.length) {
                    buffer = Arrays.copyOf(buffer, pos + 1024);
                }
            }
            buffer = Arrays.copyOf(buffer, pos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On IOException this is null if the open failed, or the untrimmed partial buffer if a
        // read failed.
        return buffer;
    }


    /**
     * The back arrow in the title bar finishes the screen.
     */
    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setLeftImageResource(R.drawable.back_white);
        mTitleBar.setLeftTextColor(Color.WHITE);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setTitle("实名认证");
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setTitleSize(20f);
    }

//活体检测时的动画
    private void stopAnimation() {
        // Clearing verticalAnimation lets the next startAnimation build a fresh one.
        surfaceVerticalLine.clearAnimation();
        surfaceVerticalLine.setVisibility(View.GONE);
        verticalAnimation = null;
    }

//活体检测时的动画
    private void startAnimation() {
        // While a scan runs, repeated calls from ticks or status updates leave it untouched.
        if (null == verticalAnimation) {
            surfaceVerticalLine.clearAnimation();
            int left = surfaceFaceOverlap.getLeft();
            int right = surfaceFaceOverlap.getRight();
            int width = right - left;
            // Positions are scaled from a 720-wide layout. For a width of 1080, ratio is 1.5,
            // giving left 113, right 855, top 53, bottom 915 and a line height of round(855 / 430
            // * 3) = 6.
            float ratio = width * 1.0f / 720;
            left = Math.round(ratio * 75);
            right = Math.round(ratio * 570);
            int top = Math.round(ratio * 35);
            int bottom = Math.round(ratio * 610);
            ViewGroup.LayoutParams layoutParams = surfaceVerticalLine.getLayoutParams();
            layoutParams.width = right;
            layoutParams.height = Math.round(right * 1.0f / 430 * 3);
            surfaceVerticalLine.setLayoutParams(layoutParams);
            // Moves the line at a fixed x from top to bottom over 3 s, repeating until
            // stopAnimation clears it.
            verticalAnimation = new TranslateAnimation(left, left, top, bottom);
            verticalAnimation.setDuration(3000);
            verticalAnimation.setRepeatCount(Animation.INFINITE);
            surfaceVerticalLine.setVisibility(View.VISIBLE);
            surfaceVerticalLine.startAnimation(verticalAnimation);
        }
    }
//活体检测是弹的框
    private void showNormalDialog(String title, String message) {
        Button btnSure = centerDialog.findViewById(R.id.dialog_sure);
        if(liveCount<3){
            liveCount++;
        }else{
            btnSure.setVisibility(View.GONE);
        }
        centerDialog.show();
    }

    private void initLiveness() {
        copyAssets();
        initLivenessApi();
    }

    private void initLivenessApi() {
        // init loads the license and model by their copied paths under FILES_PATH, so copyAssets
        // must run first, as initLiveness does.
        boolean result = SilentLivenessApi.init(this, FILES_PATH+LICENSE_FILE_NAME, FILES_PATH+MODEL_FILE_NAME, mLivenessListener);
        // The distance range 0.4 to 0.8 is set only after init succeeds, and both must succeed to
        // clear mIsStopped.
        if (result && SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f)) {
            mIsStopped = false;
        }
    }
//拷贝活体检测sd卡需要的资源
    private void copyAssets() {
        // mkdirs also creates any missing parent folders before the two copies.
        File f = new File(FILES_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        FileUtil.copyAssetsToFile(this, LICENSE_FILE_NAME, FILES_PATH+LICENSE_FILE_NAME);
        FileUtil.copyAssetsToFile(this, MODEL_FILE_NAME, FILES_PATH+MODEL_FILE_NAME);
    }
    @Override
    protected void onPause() {
        // The SDK and the executor are stopped before the finish check below.
        mIsStopped = true;
        SilentLivenessApi.cancel();
        destroyExecutor();
        setResult(RESULT_CANCELED);
        // Once the camera is allowed, any pause ends the activity with RESULT_CANCELED. The
        // permission dialog and the settings screen pause it too, before that, and must find it on
        // their return. The check avoids a second finish when it is already finishing.
        if (!isFinishing() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            finish();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings screen with the camera allowed, but never started (td is built
        // when it starts): the screen opens again, as onCreate then starts the camera.
        if (td == null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivity(getIntent());
            finish();
        }
    }

    /**
     * Waits at most 100 ms for queued work after shutdown, then drops the reference whether or not
     * that work ended; an interrupt during the wait is only logged.
     */
    private void destroyExecutor() {
        if (mLivenessExecutor != null) {
            mLivenessExecutor.shutdown();
            try {
                mLivenessExecutor.awaitTermination(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLivenessExecutor = null;
        }
    }

    /**
     * Status checks run in order, and the first match wins: MISSED, too close, out of bound,
     * covered, too far. For example, OUT_OF_BOUND with distance CLOSE shows the move-away prompt.
     * Only when none match does the scan line start; every other case stops it.
     */
    private OnLivenessListener mLivenessListener = new OnLivenessListener() {
        @Override
        public void onStatusUpdate(final FaceState status, final FaceDistance faceDistance) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status == FaceState.MISSED) {
                        mTextInfo.setText("请将脸部移到方框内");
                        stopAnimation();
                    } else if (faceDistance == FaceDistance.CLOSE) {
                        mTextInfo.setText("请移动手机远离面部");
                        stopAnimation();
                    } else if (status == FaceState.OUT_OF_BOUND) {
                        mTextInfo.setText("请将脸部移到方框内");
                        stopAnimation();
                    } else if (status == FaceState.COVERED) {
                        mTextInfo.setText("请去除面部遮挡");
                        stopAnimation();
                    } else if (faceDistance == FaceDistance.FAR) {
                        mTextInfo.setText("请移动手机靠近面部");
                        stopAnimation();
                    } else {
                        mTextInfo.setText("人脸识别过程中，请保持人脸位置");
                        startAnimation();
                    }
                }
            });
        }

        @Override
        public void onError(ResultCode errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onDetectOver(ResultCode resultCode, final byte[] bytes, final List imageResult, final Rect faceRect) {
            // OK with at least one image and a face rect stores the first image in
            // LivenessImageHolder and sends it Base64-encoded to the page. OK without them sends
            // nothing, and any other code shows the failure dialog.
            switch (resultCode) {
                case OK:
                    if (imageResult != null && imageResult.size() > 0 && null != faceRect) {
                        LivenessImageHolder.setImageData((byte[]) imageResult.get(0), faceRect);
                        JSONArray array=new JSONArray();
                        String str = android.util.Base64.encodeToString(LivenessImageHolder.getImageData(), android.util.Base64.DEFAULT);
                        array.put(str);
                        JSUtil.execCallback(FacePlugin.mWebview, mCallBackID, array, JSUtil.OK, false);
                    }
                    break;
                default:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNormalDialog("消息", "人脸检测失败，请重试");
                        }
                    });
                    break;
            }
        }

        @Override
        public void onAligned() {
        }

        @Override
        public void onMotionSet(final int seq, final int motion) {
        }
    };

    @Override
    public void OnCenterItemClick(CenterDialog dialog, View view) {
        // Sure closes the screen; cancel reports ERROR to the page with an empty array and leaves
        // the screen open.
        switch (view.getId()) {
            case R.id.dialog_sure:
                finish();
                break;
            case R.id.dialog_cancel:
                JSONArray array=new JSONArray();
                JSUtil.execCallback(FacePlugin.mWebview, mCallBackID, array, JSUtil.ERROR, false);
                break;
        }
    }

//预览显示的view
    private void preview() throws IOException {
        // This is the same check onPreviewFrame uses, so the rotation chosen there matches the
        // camera opened here.
        if(CommonUtils.hasFrontFacingCamera()){
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }else{
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        // Turns only the on-screen preview to portrait; frame data stays in sensor orientation,
        // which is why onPreviewFrame rotates each frame.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSize = parameters.getSupportedPreviewSizes();

        // 640x480 where the camera supports it, else its first supported size.
        Camera.Size wanted = camera.new Size(Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
        // Camera.Size equality compares width and height, so contains finds a supported size with
        // the wanted dimensions.
        Camera.Size pSize = previewSize.contains(wanted) ? wanted : previewSize.get(0);
        parameters.setPreviewSize(pSize.width, pSize.height);
        camera.setParameters(parameters);

        // 通过SurfaceView显示取景画面
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }
//人脸打分访问后台所需要的线程
    private void createThread() {

        // Builds, but does not start, a thread that runs the blocking HttpClientPost(hand) off the
        // main thread; showDialog starts it.
        td = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    httpClientPost.HttpClientPost(hand);
                } catch (IOException e) {
                    e.printStackTrace();
                    // No score came back: the failure dialog lets the user close or tell the page.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showNormalDialog("消息", "人脸检测失败，请重试");
                            }
                        }
                    });
                }
            }

        });
    }


//SurfaceView的状态回调方法
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Gives an open camera the overlap surface once it exists, which covers a camera opened
        // before the surface was created or before holder was set.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceViewOverlap.getHolder());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //SurfaceHolder被修改的时候回调  
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //销毁SurfaceHolder的时候记得移除CallBack方法  
        if (camera != null) {
            // Stops and releases the camera once its surface is gone, clearing the preview
            // callback before the release.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        // Without the camera allowed the screen outlives its surface, which may then be destroyed
        // again after hand is gone.
        if(null!=hand){
            // Queued ticks are removed before hand is dropped, because a tick calls hand again and
            // would fail on null.
            hand.removeMessages(2222);
            hand=null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        // Interrupts the scoring thread, and releases the camera here if it is still held because
        // its surface was never destroyed first.
        if (td != null) {
            td.interrupt();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if(null!=hand){
            hand=null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // The preview format is never set, so frames arrive in the default NV21, which is the
        // format YuvImage is told here.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
        System.out.println("in2");
        // Compresses the full frame to JPEG at quality 100 and decodes it to a Bitmap for
        // rotation; if compression fails, update keeps the previous frame.
        if (image.compressToJpeg(new Rect(0, 0, w, h), 100, os)) {
            update = os.toByteArray();
            Bitmap bmp = BitmapFactory.decodeByteArray(update, 0, update.length);

            // Passes 270 for the front camera and 90 for the back one, then re-encodes at quality
            // 80 into update, replacing the quality-100 bytes written above.
            if(CommonUtils.hasFrontFacingCamera()){
                bitmapRotated = BitmapUtil.adjustPhotoRotation(bmp, 270);
            }else{
                bitmapRotated = BitmapUtil.adjustPhotoRotation(bmp, 90);
            }

            System.out.println("out2");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapRotated.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            update = baos.toByteArray();
        }
    }
//判断是否访问摄像头
    public boolean isCameraUseable() {
        // Opens the default camera, reads its parameters and writes them back, then releases it;
        // any exception counts as unusable. The release matters, because preview() opens a camera
        // again right after.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

}
