// Stand-in for the SenseTime silent-liveness SDK's result codes: only the one LivenessActivity names.
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum ResultCode {
    OK
}
