package com.renlarel.webapp.plugins.face;

import android.app.Activity;
import android.content.Intent;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

/**
 * The plug-in the runtime calls (registered as FacePlugin in assets/data/dcloud_properties.xml).
 * Each method opens its screen; the screen answers the page through mWebview and the callback id.
 */
public class FacePlugin extends StandardFeature {
    public static IWebview mWebview;

    /** 人脸采集: array[0] is the JS callback id. */
    public void face(IWebview pWebview, JSONArray array) {
        startScreen(pWebview, array, FaceActivity.class);
    }

    /** 活体检测: array[0] is the JS callback id. */
    public void liveness(IWebview pWebview, JSONArray array) {
        startScreen(pWebview, array, LivenessActivity.class);
    }

    private void startScreen(IWebview pWebview, JSONArray array, Class<? extends Activity> screen) {
        mWebview = pWebview;
        Intent intent = new Intent(pWebview.getActivity(), screen);
        intent.putExtra("CallBackID", array.optString(0));
        pWebview.getActivity().startActivity(intent);
    }
}
