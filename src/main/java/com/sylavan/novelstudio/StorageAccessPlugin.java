/*
 * Reports and requests the all-files access permission on Android 11 and later. isGranted resolves
 * with a granted flag. request opens the system settings page for this app and resolves at once.
 */
package com.sylavan.novelstudio;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Android 11+ 的"所有文件访问"(MANAGE_EXTERNAL_STORAGE)管理。
 *
 * isGranted 查询是否已授权；request 跳到 MANAGE_APP_ALL_FILES_ACCESS_PERMISSION 设置页，由用户手动开启。
 */
@CapacitorPlugin(name = "StorageAccess")
public class StorageAccessPlugin extends Plugin {

    @PluginMethod
    public void isGranted(final PluginCall call) {
        boolean granted;
        // Android 11 is the API level where isExternalStorageManager first exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            granted = Environment.isExternalStorageManager();
        } else {
            // Android 10 及以下不存在此权限，视为已具备全部文件访问能力
            granted = true;
        }
        JSObject ret = new JSObject();
        ret.put("granted", granted);
        call.resolve(ret);
    }

    @PluginMethod
    public void request(final PluginCall call) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            // The call is resolved without the result, so the caller must call isGranted again
            // afterwards to learn what the user chose.
            getActivity().startActivity(intent);
        }
        // 立即 resolve，不等待授权结果
        call.resolve();
    }
}
