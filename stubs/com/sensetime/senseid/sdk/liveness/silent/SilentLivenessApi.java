// Stand-in for the SenseTime silent-liveness SDK, which can't be had. The SDK checks a licence file:
// this stand-in has no licence server and always refuses, so detection never starts.
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;

public class SilentLivenessApi {
    /** Always false: the licence is refused. */
    public static boolean init(Context context, String licensePath, String modelPath, OnLivenessListener listener) {
        return false;
    }

    /** False: the SDK was never initialised. */
    public static boolean setFaceDistanceRate(float close, float far) {
        return false;
    }

    /** Nothing runs, so nothing is cancelled. */
    public static void cancel() {
    }
}
