/*
 * Turns the data URI of a launching intent into a flat JSON string of its parts and query
 * parameters. It returns null when there is no intent, when there is no URI, or when any step
 * throws.
 */
package com.u3d.plugins.startup;

import android.content.Intent;
import android.net.Uri;

import java.util.Set;

import org.json.JSONObject;

public class ActivityUtils {
    /**
     * Each query parameter is written as a top-level key next to the fixed keys, so a parameter
     * named "host" or "path" replaces that field; for a?x=1 the result holds "query":"x=1" and
     * "x":"1". Port is always written, and is -1 when the URI has none.
     */
    public static String resolveScheme(Intent intent) {
        if (intent == null) return null;
        Uri appLinkData = intent.getData();
        if (appLinkData == null) return null;

        try {
            JSONObject jsonObj = new JSONObject();
            String url = appLinkData.toString();
            if (url != null) {
                jsonObj.put("url", url);
            }
            String scheme = appLinkData.getScheme();
            if (scheme != null) {
                jsonObj.put("schemes", scheme);
            }
            String host = appLinkData.getHost();
            if (host != null) {
                jsonObj.put("host", host);
            }
            int port = appLinkData.getPort();
            jsonObj.put("port", port);
            String path = appLinkData.getPath();
            if (path != null) {
                jsonObj.put("path", path);
            }
            String encoded_path = appLinkData.getEncodedPath();
            if (encoded_path != null) {
                jsonObj.put("encoded_path", encoded_path);
            }
            String query = appLinkData.getQuery();
            if (query != null) {
                jsonObj.put("query", query);
            }
            // getQueryParameterNames throws on opaque URIs such as mailto:x, so those URIs get no
            // per-parameter keys.
            if (!appLinkData.isOpaque()) {
                Set<String> names = appLinkData.getQueryParameterNames();
                for (String s : names) {
                    jsonObj.put(s, appLinkData.getQueryParameter(s));
                }
            }
            return jsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
