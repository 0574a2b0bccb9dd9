/*
 * Lists names under the public Documents folder for a JavaScript caller. list returns the entries
 * of one directory. listTree returns, for each subdirectory of one directory, the names inside it.
 * Both check the path through resolveDir before any work and then run on the io pool. listTree
 * hands each subdirectory to the subdirs pool and waits on a shared latch.
 */
package com.sylavan.novelstudio;

import android.os.Environment;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 列出 Documents 下真实文件名，直接用 File.list() 走底层文件访问。
 */
@CapacitorPlugin(name = "FileList")
public class FileListPlugin extends Plugin {
    // 两级异步：外层小池处理请求，内层小池并发列子目录。
    private final ExecutorService io = Executors.newFixedThreadPool(4);
    /**
     * A separate pool means an io thread blocked in listTree never takes a slot its own
     * subdirectory tasks need.
     */
    private final ExecutorService subdirs = Executors.newFixedThreadPool(8);

    /** 列出某目录下的文件/文件夹名，返回 { files: string[] }；相对 Documents 根 */
    @PluginMethod
    public void list(final PluginCall call) {
        // Because resolveDir rejects the call itself, a null result needs only a return.
        final File dir = resolveDir(call);
        if (dir == null) return;          // 已 reject
        io.execute(() -> {
            // File.list returns null for a missing path, a path that is not a directory or a read
            // failure, so all three get the same rejection.
            String[] names = dir.list();
            if (names == null) {
                call.reject("目录不存在或不可读：" + call.getString("path", ""));
                return;
            }
            JSObject ret = new JSObject();
            ret.put("files", toArray(names));
            call.resolve(ret);
        });
    }

    /** 一次性列出任务根目录下全部子目录及文件。子目录内容在内层线程池并发读取，10s 总超时兜底。 */
    @PluginMethod
    public void listTree(final PluginCall call) {
        final File dir = resolveDir(call);
        if (dir == null) return;          // 已 reject
        io.execute(() -> {
            File[] children = dir.listFiles();
            if (children == null) {
                call.reject("目录不存在或不可读：" + call.getString("path", ""));
                return;
            }
            final Map<String, JSArray> tree = new ConcurrentHashMap<>();
            // There is one count per child; files count down at once, so the wait covers only the
            // directory tasks. Example: [a.txt, ch1, ch2] gives a count of 3 and two tasks.
            final CountDownLatch latch = new CountDownLatch(children.length);
            for (final File child : children) {
                if (!child.isDirectory()) {
                    latch.countDown();
                } else {
                    subdirs.execute(() -> {
                        try {
                            String[] names = child.list();
                            // An unreadable subdirectory still becomes a key, with an empty array.
                            tree.put(child.getName(), toArray(names != null ? names : new String[0]));
                        } finally {
                            latch.countDown();
                        }
                    });
                }
            }
            // After 10 seconds the call resolves anyway, and subdirectories not yet listed may be
            // left out. Plain files at the top level never appear in tree.
            try { latch.await(10, TimeUnit.SECONDS); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            JSObject treeObj = new JSObject();
            for (Map.Entry<String, JSArray> e : tree.entrySet()) treeObj.put(e.getKey(), e.getValue());
            JSObject ret = new JSObject();
            ret.put("tree", treeObj);
            call.resolve(ret);
        });
    }

    /**
     * Names keep the order File.list gave, which is not sorted.
     */
    private static JSArray toArray(String[] names) {
        JSArray arr = new JSArray();
        for (final String name : names) arr.put(name);
        return arr;
    }

    /** 解析相对 Documents 根的目录，校验路径合法；非法→reject并返回null */
    private File resolveDir(final PluginCall call) {
        String path = call.getString("path", "");
        // Guards against a null path even though a default is given.
        if (path == null) path = "";
        if (path.contains("..")) {
            call.reject("非法路径：" + path);
            return null;
        }
        while (path.startsWith("/")) path = path.substring(1);
        final File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        return path.isEmpty() ? docs : new File(docs, path);
    }
}
