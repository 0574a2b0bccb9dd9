// Stand-in for Capacitor's Android runtime (not served as a Maven artifact): no WebView or JavaScript engine,
// only the bridge that loads the registered plug-ins and hands them the web side's calls.
package com.getcapacitor;

import android.app.Activity;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads each plug-in as soon as it is registered and runs a called method synchronously on the
 * caller's thread, whereas Capacitor loads plug-ins when its bridge starts in onCreate and runs
 * plug-in methods on a background thread.
 */
public class BridgeActivity extends Activity {
    private final Map<String, Plugin> plugins = new HashMap<>();

    /** Loads the plug-in under its @CapacitorPlugin name, hosted by this activity. */
    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        try {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.activity = this;
            plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load plug-in " + pluginClass.getName(), e);
        }
    }

    /** Hands a call from the web side to the named plug-in's method; its answer comes through the returned call. */
    public PluginCall callPlugin(String pluginName, String methodName, JSObject options) {
        PluginCall call = new PluginCall(options);
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            call.reject("no plug-in named " + pluginName);
            return call;
        }
        try {
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
            method.invoke(plugin, call);
        } catch (NoSuchMethodException e) {
            call.reject("no method " + methodName + " in plug-in " + pluginName);
        } catch (ReflectiveOperationException e) {
            // An exception the method threw comes wrapped: report that one.
            call.reject(pluginName + "." + methodName + " failed: " + (e instanceof InvocationTargetException ? e.getCause() : e));
        }
        return call;
    }
}
