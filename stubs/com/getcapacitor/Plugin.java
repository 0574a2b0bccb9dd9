// Stand-in for Capacitor's Android runtime (not served as a Maven artifact): only what this app's plug-ins use.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

/** Base of a plug-in; the bridge hands in the activity that hosts it when it loads the plug-in. */
public class Plugin {
    /**
     * Set directly by the stub bridge, whereas Capacitor's Plugin reaches its activity and context
     * through its bridge.
     */
    Activity activity;

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
