/*
 * Watches the device image store for new rows and reports any row whose file path contains a
 * screenshot keyword. onInit must run first: it keeps the context, seeds the keyword list from the
 * built-in words, and registers one observer on the internal image URI and one on the external
 * image URI, both delivering on the main looper. onStart then appends any strings found under
 * "keywords" in a JSON object. On each change an observer reads the newest row, drops it unless it
 * was taken within the last 8000 ms, and sends its path as {"url": ...} when a keyword matches.
 */
package com.u3d.plugins.photo;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.u3d.plugins.UnityAppInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaptrueMonitor {


    /**
     * Context behind every content resolver query; set by onInit.
     */
    public Context _context;

    private Handler mUiHandler;
    private MediaContentObserver mExternalObserver;
    private MediaContentObserver mInternalObserver;

    /**
     * Only the file path and capture time columns are read from each row.
     */
    private static final String[] _media_projections = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };

    /**
     * Path of the last row that passed the age check; written by both observers.
     */
    private String data;

    public void onInit(Context context) {
        Log.w("CaptrueMonitor","onInit: ");
        _context = context;
        // The list is built here so the built-in words are present before either observer can
        // fire.
        _keywords = new ArrayList<>();
        java.util.Collections.addAll(_keywords, _base_keywords);
        initMediaContentObserver();
    }

    /**
     * Expects input like {"keywords":["a","b"]}; null is treated as "{}", which adds nothing.
     */
    public void onStart(String keywords) {
        if (keywords == null) {
            keywords = "{}";
        }
        Log.w("CaptrueMonitor","onStart: " + keywords);
        try {
            JSONObject json = new JSONObject(keywords);
            if (json.has("keywords")) {
               JSONArray ks = json.getJSONArray("keywords");
               // The whole array is copied before anything is added, so a parse error part way
               // through leaves the list unchanged.
               String[] arrays = new String[ks.length()];
               for (int i = 0; i < ks.length(); i++) {
                   arrays[i] = ks.getString(i);
               }
               // New words are appended to the built-in ones rather than replacing them.
               java.util.Collections.addAll(_keywords, arrays);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per image URI; mediaContentUri says which table to query again when notified.
     */
    private class MediaContentObserver extends ContentObserver {

        private Uri mediaContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mediaContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The change notification does not say which row changed, so the newest row of the
            // table is looked up instead.
            handleMediaContentChange(mediaContentUri);
        }

        private void handleMediaContentChange(Uri contentUri) {
            Cursor cursor = null;
            try {
                cursor = _context.getContentResolver()
                        .query(contentUri,
                        _media_projections,
                        null,
                        null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
                if (cursor == null) {
                    return;
                }
                // An empty table gives no row to report.
                if (!cursor.moveToFirst()) {
                    return;
                }
                long dateTaken = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                // DATE_TAKEN is in milliseconds: a row taken 3000 ms ago passes, while one taken
                // 9000 ms ago is skipped.
                if (System.currentTimeMillis() - dateTaken > 8000) {
                    return;
                }
                int dataIndex = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                data = cursor.getString(dataIndex);
                handleMediaRowData(data);
                Log.w("CaptrueMonitor","handleMediaContentChange: " + data);
            } catch (AndroidRuntimeException e) {
                // 查询媒体库失败时忽略
            } finally {
                // Runs on every path, including the early returns, so the cursor is closed once it
                // has been opened.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        private void handleMediaRowData(String data) {
            if (checkScreenShot(data)) {
                Log.w("CaptrueMonitor","handleMediaRowData: " + data);
                // Payload has the form {"url":"<path>"} and is sent with the screenshot result
                // command.
                String json = "{\"url\":\"" + data + "\"}";
                UnityAppInterface.SendDefaultToUnity(UnityAppInterface.CMD_CAPTRUE_MONITOR_RESULT, json, null, null);
            }
        }

        private boolean checkScreenShot(String data) {
            // Lowercasing lets a path such as "Screenshot_1.png" match the lowercase built-in
            // words; the first keyword found ends the scan.
            data = data.toLowerCase();
            for (String keyword : _keywords) {
                if (data.contains(keyword)) return true;
            }
            return false;
        }
    }

    private void initMediaContentObserver() {
        // Binding to the main looper means onChange, and the query it makes, run on the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper());
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUiHandler);

        // With notifyForDescendants false, notifications come only for this exact URI or its
        // ancestors.
        _context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                false,
                mInternalObserver
        );

        _context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false,
                mExternalObserver
        );
    }

    /**
     * Built-in words copied into _keywords by onInit.
     */
    private static final String[] _base_keywords = {
            "screenshot", "screen_shot", "screen-shot", "screen shot", "截屏",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    /**
     * Stays null until onInit runs, and checkScreenShot reads it.
     */
    private List<String> _keywords = null;
}
