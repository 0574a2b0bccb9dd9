// Stand-in for Capacitor's Android runtime (not served as a Maven artifact): only what this app's plug-ins use.
package com.getcapacitor;

import org.json.JSONArray;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** One call from the web side: its options, and the plug-in's answer, given once from any thread. */
public class PluginCall {
    private final JSObject data;
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile JSObject result;
    private volatile String errorMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String key, String defaultValue) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The array option under key, or null when it is absent or no array. */
    public JSArray getArray(String key) {
        JSONArray value = data.optJSONArray(key);
        if (value == null) return null;
        JSArray array = new JSArray();
        for (int i = 0; i < value.length(); i++) array.put(value.opt(i));
        return array;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        // Unlike Capacitor, which sends the answer to the web side, this stub keeps it for
        // awaitResult; a later resolve or reject overwrites the stored value, and the latch stays
        // released.
        this.result = result;
        answered.countDown();
    }

    public void reject(String message) {
        errorMessage = message;
        answered.countDown();
    }

    /** Waits up to 10 s for the answer: what was resolved, or null once rejected (see getErrorMessage). */
    public JSObject awaitResult() throws InterruptedException {
        if (!answered.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("the plug-in did not answer");
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
