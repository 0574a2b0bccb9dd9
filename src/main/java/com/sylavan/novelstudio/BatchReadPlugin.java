/*
 * Reads a batch of text files under the public Documents folder for a JavaScript caller in one
 * call. readTexts moves the whole batch onto a worker thread and reads the files there one after
 * another through readOne. It answers with texts, which lines up with paths by index, and missing,
 * which lists the indexes that could not be read. A paths entry that can't be read is never an
 * error for the whole batch.
 */
package com.sylavan.novelstudio;

import android.os.Environment;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 批量读取 Documents 下的文本文件，JS 只需一次调用即可拿到全部内容。
 *
 * 读不到的文件（非法路径/不存在/过大/读取失败）：texts[i] 为空串，下标记入 missing。
 */
@CapacitorPlugin(name = "BatchRead")
public class BatchReadPlugin extends Plugin {
    // 4 线程 IO 池：限制并发文件读取数
    private final ExecutorService io = Executors.newFixedThreadPool(4);
    // 防止误传巨型文件打爆内存
    private static final long MAX_BYTES = 16L * 1024 * 1024;

    @PluginMethod
    public void readTexts(PluginCall call) {
        final JSArray paths = call.getArray("paths");
        if (paths == null) {
            call.reject("缺少 paths");
            return;
        }
        // The batch is one pool task, so its files are read one by one; the pool limits how many
        // batches run at once, not how many files.
        io.execute(() -> {
            try {
                final long start = System.currentTimeMillis();
                final int total = paths.length();
                final File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                final JSArray texts = new JSArray();
                final JSArray missing = new JSArray();
                for (int i = 0; i < total; i++) {
                    // Example: paths ["a.txt", "../x", "b.txt"], with b.txt absent, gives texts
                    // [content of a.txt, "", ""] and missing [1, 2].
                    final String text = readOne(docs, paths.getString(i));
                    if (text == null) {
                        missing.put(i);     // 读不到：记录整数下标
                        texts.put("");
                    } else {
                        texts.put(text);
                    }
                }
                final JSObject res = new JSObject();
                res.put("texts", texts);
                res.put("missing", missing);
                Log.i("BatchRead", "readTexts files=" + total + " missing=" + missing.length()
                        + " cost=" + (System.currentTimeMillis() - start) + "ms");
                call.resolve(res);
            } catch (Throwable t) {
                // Any throwable here rejects the whole call, so the caller gets no partial texts.
                call.reject("批量读取失败：" + t.getMessage());
            }
        });
    }

    /**
     * 读单个文件为 UTF-8 文本；path 非法（含 ".."）/不存在/过大/读取失败时返回 null。
     */
    private static String readOne(File docs, String path) {
        // The check matches ".." anywhere, so a name such as "a..b.txt" is refused too.
        if (path == null || path.contains("..")) return null;
        String rel = path;
        while (rel.startsWith("/")) rel = rel.substring(1);
        // An empty or all-slash path resolves to Documents itself, which fails the isFile check
        // below.
        File f = rel.isEmpty() ? docs : new File(docs, rel);
        if (!f.isFile() || f.length() > MAX_BYTES) return null;
        try (FileInputStream in = new FileInputStream(f);
                ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(Math.max(f.length(), 64), 1 << 20))) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
