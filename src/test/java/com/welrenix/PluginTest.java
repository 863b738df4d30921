/*
 * Base class for the plug-in tests. Before each test it resets static fields by reflection and
 * sets up a new MainActivity. call wraps jsonInfo in Unity's envelope, hands it to CallMethodByCmd
 * and then idles the main looper, so posted work has run before a test asserts. messages reads
 * what Unity received from the log tag Unity, in arrival order. reply parses the newest of those
 * messages. Rows gives tests a content provider with fixed rows.
 */
package com.welrenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.u3d.plugins.MyLibraryUtil;
import com.u3d.plugins.PhoneStatListener;
import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.WechatUtil;
import com.u3d.plugins.authorize.CTPermissionUtils;
import com.u3d.plugins.photo.PhotoService;
import com.u3d.plugins.startup.StartupActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's activity as Android does and talks to the plug-in as Unity does. The plug-in's
 * static state outlives a test, so it is cleared first, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    /**
     * Kept so tests can pause and resume the activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        // Names must match the declared fields exactly; getDeclaredField throws
        // NoSuchFieldException otherwise, and every test fails in setup.
        clear(MyLibraryUtil.class, "batteryReceiver", "permissionHelper", "toast", "adcode", "shumeng");
        clear(UnityAppInterface.class, "m_u3dObjName", "m_u3dObjmethod", "m_jsonFromLua", "m_json");
        clear(WechatUtil.class, "APP_ID", "wxAPI", "newWxApi");
        clear(CTPermissionUtils.class, "_instance");
        clear(StartupActivity.class, "_instance");
        clear(PhotoService.class, "_instance");
        // These are reset to empty strings and zero rather than null.
        UnityAppInterface.m_hyfRoomIDJsonData = "";
        UnityAppInterface.m_devicesInfos = "";
        PhoneStatListener.currentSignalStrength = 0;
        // FileProvider keeps the folders of the first test, and each test has new ones.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // setup takes the activity through create, start and resume, so it is resumed when a test
        // begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected static void clear(Class<?> owner, String... fields) throws Exception {
        // Sets each named static field to null; set throws for a primitive field, so give those a
        // value through set instead.
        for (String name : fields) set(owner, name, null);
    }

    protected static void set(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on owner itself, and the null target works
        // only for static fields.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Sends a command inside Unity's envelope, addressed to Game.OnMsg. */
    protected void call(int cmd, String jsonInfo) throws Exception {
        // For example, call(1012, "{}") sends an envelope with u3dObjName Game, u3dMethodName
        // OnMsg and jsonInfo "{}", with jsonInfo kept as a string.
        String envelope = new JSONObject().put("u3dObjName", "Game").put("u3dMethodName", "OnMsg")
                .put("jsonInfo", jsonInfo).toString();
        UnityAppInterface.CallMethodByCmd(envelope, cmd);
        idle();
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now; later delayed tasks still
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message Unity got, as "object.method message". */
    protected static List<String> messages() {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) list.add(item.msg);
        return list;
    }

    /** The JSON of the latest message to Unity. */
    protected static JSONObject reply() throws Exception {
        List<String> all = messages();
        String last = all.get(all.size() - 1);
        // Parses everything after the first space; it throws if nothing has been logged yet or if
        // no JSON follows.
        return new JSONObject(last.substring(last.indexOf(' ') + 1));
    }

    /** A content provider that answers every query with the same rows. */
    protected static class Rows extends ContentProvider {
        private final String[] columns;
        private final Object[][] rows;

        public Rows(String[] columns, Object[]... rows) {
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A new cursor for every query, whatever the uri, projection, selection or sort.
            MatrixCursor cursor = new MatrixCursor(columns);
            // MatrixCursor takes each row as given, so every row needs exactly one value per
            // column or addRow throws.
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The write methods change nothing and report no rows affected.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
