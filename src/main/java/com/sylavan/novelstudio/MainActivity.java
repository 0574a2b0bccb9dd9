/*
 * Registers the app's three plug-ins before super.onCreate, because Capacitor's BridgeActivity
 * builds its bridge there and loads only the plug-ins registered by then.
 */
package com.sylavan.novelstudio;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/** 启动页：注册本包的三个插件，供前端调用。 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(BatchReadPlugin.class);
        registerPlugin(FileListPlugin.class);
        registerPlugin(StorageAccessPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
