// Stand-in for the SenseTime silent-liveness SDK's face distances: only those LivenessActivity names.
package com.sensetime.senseid.sdk.liveness.silent.type;

public enum FaceDistance {
    CLOSE, FAR
}
