package com.renlarel.webapp.plugins.face.utils;

public class Constants {
    // 相机预览尺寸: a landscape 640x480 sensor frame, 480x640 upright
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;

    // 人脸打分: the liveness score of the last photo; LivenessActivity resets it to 0.99
    public static double SCORE = 0.99;

    // 人脸打分服务地址: a setting, this machine unless a run points it elsewhere
    public static String SCORE_URL = "http://localhost:8080/liveness";
}
