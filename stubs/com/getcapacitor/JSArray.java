// Stand-in for Capacitor's Android runtime (not served as a Maven artifact): only what this app's plug-ins use.
package com.getcapacitor;

import org.json.JSONArray;

/** A JavaScript array passed between the web side and a plug-in. */
public class JSArray extends JSONArray {
}
