/*
 * Drives each plug-in through MainActivity's bridge by plug-in and method name, as the web side
 * would, with files written under the public Documents folder that the plug-ins resolve their
 * paths against. setUp builds and starts a fresh activity before every test, so the registration
 * in onCreate runs each time. write creates the files a test needs, call sends a single path
 * option, rejected reads the message of a refused call, and names turns a JSON array into a set.
 * Name lists are compared as sets because the tests do not assert the order in which the plug-ins
 * list entries.
 */
package com.sylavan.novelstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Each plug-in's jobs, called through MainActivity's bridge by name, as the web side calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private MainActivity activity;
    private File docs;

    @Before
    public void setUp() {
        // setup() runs onCreate, which registers the plug-ins; a callPlugin made before it would
        // find no plug-in and be rejected.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    @Test
    public void readTextsGivesOneTextPerPathAndTheMissingIndexes() throws Exception {
        write("a.txt", "第一章 开端");
        write("sub/b.txt", "second");
        // Covers, at indexes 0 to 4, a plain path, one with a leading slash, a missing file, one
        // climbing out of the root with .., and a folder.
        JSObject options = new JSObject().put("paths", new JSONArray(Arrays.asList("a.txt", "/sub/b.txt", "none.txt", "../a.txt", "sub")));
        JSObject result = activity.callPlugin("BatchRead", "readTexts", options).awaitResult();
        // Every path that cannot be read still keeps its slot as an empty string, so texts always
        // holds one entry per requested path, in request order.
        assertEquals("[\"第一章 开端\",\"second\",\"\",\"\",\"\"]", result.getJSONArray("texts").toString());
        // Indexes 2, 3 and 4 are the missing file, the .. path and the folder sub, which are all
        // reported here rather than rejecting the whole call.
        assertEquals("[2,3,4]", result.getJSONArray("missing").toString());

        // Only an absent paths option rejects the call outright.
        assertEquals("缺少 paths", rejected(activity.callPlugin("BatchRead", "readTexts", new JSObject())));
    }

    @Test
    public void listGivesAFoldersNamesAndRejectsBadPaths() throws Exception {
        write("book/c1.txt", "");
        new File(docs, "book/notes").mkdirs();
        JSObject result = call("FileList", "list", "book").awaitResult();
        assertEquals(new HashSet<>(Arrays.asList("c1.txt", "notes")), names(result.getJSONArray("files")));

        // A path with .. is refused before any lookup, while a path that names a file rather than
        // a folder gets the not-found message instead.
        assertEquals("非法路径：../book", rejected(call("FileList", "list", "../book")));
        assertEquals("目录不存在或不可读：book/c1.txt", rejected(call("FileList", "list", "book/c1.txt")));
    }

    @Test
    public void listTreeGivesEachSubfolderWithItsNames() throws Exception {
        write("task/ch1/x.txt", "");
        write("task/ch1/y.txt", "");
        write("task/c1.txt", "");
        new File(docs, "task/empty").mkdirs();
        // A leading slash is accepted here as well.
        JSONObject tree = call("FileList", "listTree", "/task").awaitResult().getJSONObject("tree");
        // Only subfolders become keys of tree; the file c1.txt directly under task does not.
        assertEquals(new HashSet<>(Arrays.asList("ch1", "empty")), names(tree.names()));
        assertEquals(new HashSet<>(Arrays.asList("x.txt", "y.txt")), names(tree.getJSONArray("ch1")));
        // A subfolder with no entries still appears, with an empty array.
        assertEquals(0, tree.getJSONArray("empty").length());
    }

    @Test
    public void isGrantedFollowsAllFilesAccess() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // With the all-files-access app-op refused for this app's uid and package, granted is
        // false; setting it to allowed flips the answer.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(activity.callPlugin("StorageAccess", "isGranted", new JSObject()).awaitResult().getBoolean("granted"));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(activity.callPlugin("StorageAccess", "isGranted", new JSObject()).awaitResult().getBoolean("granted"));
    }

    @Test
    public void requestOpensTheAllFilesAccessSettings() throws Exception {
        // request resolves with an empty object, and the only effect checked is the settings
        // screen it starts.
        assertEquals(0, activity.callPlugin("StorageAccess", "request", new JSObject()).awaitResult().length());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", started.getAction());
        // The data URI names this app's package, so settings opens on this app's own entry.
        assertEquals("package:com.sylavan.novelstudio", started.getDataString());
    }

    private PluginCall call(String plugin, String method, String path) {
        return activity.callPlugin(plugin, method, new JSObject().put("path", path));
    }

    /** The reject message of a call that must be rejected. */
    private static String rejected(PluginCall call) throws Exception {
        // A rejected call leaves the result null; awaitResult throws instead if the plug-in never
        // answers within 10 seconds.
        assertNull(call.awaitResult());
        return call.getErrorMessage();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(docs, path);
        // Parent folders are created first so that nested paths such as sub/b.txt can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static Set<Object> names(JSONArray array) {
        Set<Object> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) set.add(array.opt(i));
        return set;
    }
}
