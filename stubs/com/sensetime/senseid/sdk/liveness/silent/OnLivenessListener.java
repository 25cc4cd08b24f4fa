// Stand-in for the SenseTime silent-liveness SDK, which can't be had: only what LivenessActivity
// compiles against. Nothing starts this SDK (initLiveness has no caller).
package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceDistance;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceState;

import java.util.List;

public interface OnLivenessListener {
    void onStatusUpdate(FaceState status, FaceDistance faceDistance);

    void onError(ResultCode errorCode);

    void onDetectOver(ResultCode resultCode, byte[] bytes, List imageResult, Rect faceRect);

    void onAligned();

    void onMotionSet(int seq, int motion);
}
