// Stand-in for Capacitor's Android runtime (not served as a Maven artifact): only what this app's plug-ins use.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** A JavaScript object passed between the web side and a plug-in; put throws no checked exception. */
public class JSObject extends JSONObject {

    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            // Where Capacitor's JSObject ignores a JSONException from put, this stub rethrows it
            // as an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
