// Stand-in for the SenseTime silent-liveness SDK's face states: only those LivenessActivity names.
package com.sensetime.senseid.sdk.liveness.silent.type;

public enum FaceState {
    MISSED, OUT_OF_BOUND, COVERED
}
