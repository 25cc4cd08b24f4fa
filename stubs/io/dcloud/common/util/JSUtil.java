// Stand-in for the hybrid app runtime's JS helper: hands a native result to the page's callback.
package io.dcloud.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    /** Builds the JS call that gives the page's callback its status and message, and runs it in the page. */
    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        webview.evalJS("window.__callback(" + JSONObject.quote(callbackId) + ", " + status + ", " + message + ", " + keepCallback + ");");
    }
}
