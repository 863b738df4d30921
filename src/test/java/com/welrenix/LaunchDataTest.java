package com.welrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.u3d.plugins.MyLibraryUtil;
import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.startup.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchDataTest extends PluginTest {
    /**
     * Query parameters become keys of content, next to host.
     */
    private static final String LINK = "hltcs://open?room=88&from=link";

    @Test
    public void appLinkDataIsReadOnce() throws Exception {
        // A link delivered to the running activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        call(1016, "{}");
        assertEquals("88", reply().getJSONObject("content").getString("room"));
        assertEquals("open", reply().getJSONObject("content").getString("host"));
        // Reading consumes the data; the second read gives an empty object.
        call(1016, "{}");
        assertEquals(0, reply().getJSONObject("content").length());

        // A link in the launch intent is read too, by way of onCreate.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup();
        call(1016, "{}");
        assertEquals("link", reply().getJSONObject("content").getString("from"));
    }

    @Test
    public void resolveSchemeBranches() throws Exception {
        // For a hierarchical URI the query keys, path and port (-1 when absent) are merged, and a
        // query key named host wins over the URI host pay.
        JSONObject query = new JSONObject(ActivityUtils.resolveScheme(new Intent(Intent.ACTION_VIEW, Uri.parse("hltcs://pay/result?host=alipay&code=9000"))));
        assertEquals("alipay", query.getString("host"));
        assertEquals("9000", query.getString("code"));
        assertEquals("/result", query.getString("path"));
        assertEquals(-1, query.getInt("port"));

        // An opaque URI gives only its scheme, under schemes; its query is not parsed.
        JSONObject opaque = new JSONObject(ActivityUtils.resolveScheme(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@b.cn?subject=hi"))));
        assertEquals("mailto", opaque.getString("schemes"));
        assertFalse(opaque.has("subject"));

        // No data, or no intent at all, gives null.
        assertNull(ActivityUtils.resolveScheme(new Intent()));
        assertNull(ActivityUtils.resolveScheme(null));
    }

    /** Makes the installed APK a zip with the given entry and comment. */
    private void apk(String entry, String content, String comment) throws Exception {
        File file = File.createTempFile("base", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes());
            zip.closeEntry();
            if (comment != null) zip.setComment(comment);
        }
        // The plug-in reads the APK at sourceDir, so the calls that follow read this zip.
        activity.getApplicationInfo().sourceDir = file.getPath();
    }

    @Test
    public void adCodeComesFromTheApkOrIsMinusOne() throws Exception {
        apk("META-INF/MANIFEST.MF", "", null);
        call(1018, "{}");
        assertEquals(-1, reply().getInt("content"));

        // adcode is kept after the first read; clearing it lets the second APK be read.
        clear(MyLibraryUtil.class, "adcode");
        // The number after adcode_ in an entry name is the code.
        apk("META-INF/adcode_20451", "", null);
        call(1018, "{}");
        assertEquals(20451, reply().getInt("content"));
    }

    @Test
    public void channelFromTheStampedApk() throws Exception {
        // The zip comment channel_plan is split at the underscore.
        apk("classes.dex", "", "huawei_plan7");
        call(1020, "{}");
        assertEquals("huawei", reply().getJSONObject("content").getString("channel"));
        assertEquals("plan7", reply().getJSONObject("content").getString("jihua"));
    }

    @Test
    public void channelFallbacks() throws Exception {
        // A comment without an underscore gives channel "1" and jihua "empty".
        apk("classes.dex", "", "huawei");
        call(1020, "{}");
        assertEquals("{\"channel\":\"1\",\"jihua\":\"empty\"}", reply().getJSONObject("content").toString());

        // Without a comment, JSON in META-INF/channel.properties is read instead.
        apk("META-INF/channel.properties", "{\"channel\":\"oppo\",\n\"jihua\":\"p2\"}", null);
        call(1020, "{}");
        assertEquals("oppo", reply().getJSONObject("content").getString("channel"));

        // With neither source the content is -1.
        apk("classes.dex", "", null);
        call(1020, "{}");
        assertEquals(-1, reply().getInt("content"));
    }

    @Test
    public void splashAdDataIsReadOnce() throws Exception {
        // 1019 shows the splash ad; 1021 returns both callbacks' data and then clears it.
        call(1019, "{}");
        call(1021, "{}");
        JSONObject content = reply().getJSONObject("content");
        assertTrue(content.has("onAdShow") && content.has("onAdClose"));
        assertEquals(1021, reply().getInt("cmd"));
        call(1021, "{}");
        assertEquals(0, reply().getJSONObject("content").length());
    }

    @Test
    public void storedRoomDataIsSentAndConsumed() throws Exception {
        // 1007 sends the stored room data, and 20165 hands it over once; afterwards content is an
        // empty string.
        UnityAppInterface.m_hyfRoomIDJsonData = "{\"roomId\":7}";
        call(1007, "{}");
        assertEquals(7, reply().getInt("roomId"));
        call(20165, "{}");
        assertEquals(7, reply().getJSONObject("content").getInt("roomId"));
        call(20165, "{}");
        assertEquals("", reply().getString("content"));
    }

    @Test
    public void envelopeRules() throws Exception {
        // GetJsonInfo returns the jsonInfo field of the envelope, or an empty string for text that
        // is not JSON.
        assertEquals("", UnityAppInterface.GetJsonInfo("not json"));
        assertEquals("{\"Op\":1}", UnityAppInterface.GetJsonInfo("{\"u3dObjName\":\"Hud\",\"u3dMethodName\":\"OnBattery\",\"jsonInfo\":\"{\\\"Op\\\":1}\"}"));

        call(1011, "{\"Op\":1}");
        // After CallMethodByCmd, later messages are prefixed with its object and method. 5 of 10
        // gives 50.
        UnityAppInterface.CallMethodByCmd("{\"u3dObjName\":\"Lobby\",\"u3dMethodName\":\"OnNative\",\"jsonInfo\":\"{}\"}", 1012);
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 10));
        idle();
        String last = messages().get(messages().size() - 1);
        assertTrue(last, last.startsWith("Lobby.OnNative {\"resultStatus\":50"));
    }
}
