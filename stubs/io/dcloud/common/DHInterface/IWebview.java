// Stand-in for the hybrid app runtime's webview, the page that called the plug-in: only the members
// the plug-in uses.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {
    /** The activity that shows the page. */
    Activity getActivity();

    /** Runs a JavaScript statement in the page. */
    void evalJS(String js);
}
