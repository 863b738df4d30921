/*
 * Helpers for reflection and for reading typed JSON values with a fallback. Each getter returns
 * the caller's default when the object or key is null, when the key is absent, or when the value
 * cannot be converted, and it prints the conversion error.
 */
package com.u3d.plugins.tools;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CTCommonTools {
    /**
     * Keys are method names, so overloads collide and the last one returned by getMethods wins.
     * The map holds public methods, inherited ones included, and is empty for a null class.
     */
    public static Map<String, Method> getMethodInClass(Class<?> c) {
        Map<String, Method> map = new HashMap<>();
        if (c == null) return map;
        Method[] methods = c.getMethods();
        if (methods == null) return map;
        for (Method method : methods) {
            map.put(method.getName(), method);
        }
        return map;
    }

    public static int getIntValue(JSONObject jsonObj, String key, int nullInt) {
        int ret = nullInt;
        if (key == null || jsonObj == null) return ret;
        // The has check separates a missing key, which returns quietly, from a value of the wrong
        // type, which prints a stack trace; both cases return nullInt. getInt also converts
        // numeric strings and truncates doubles, so "3" and 3.9 both give 3.
        if (!jsonObj.has(key)) return ret;
        try {
            ret = jsonObj.getInt(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Returning from finally makes the result ret on every path.
            return ret;
        }
    }

    public static double getDoubleValue(JSONObject jsonObj, String key, double nullValue) {
        double ret = nullValue;
        if (key == null || jsonObj == null) return ret;
        if (!jsonObj.has(key)) return ret;
        try {
            ret = jsonObj.getDouble(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return ret;
        }
    }

    public static String getStringValue(JSONObject jsonObj, String key, String nullValue) {
        String ret = nullValue;
        if (key == null || jsonObj == null) return ret;
        if (!jsonObj.has(key)) return ret;
        try {
            ret = jsonObj.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return ret;
        }
    }

    public static boolean getBoolValue(JSONObject jsonObj, String key, boolean nullValue) {
        boolean ret = nullValue;
        if (key == null || jsonObj == null) return ret;
        if (!jsonObj.has(key)) return ret;
        try {
            // getBoolean accepts true and false and the strings "true" and "false" in any case;
            // anything else falls back to nullValue.
            ret = jsonObj.getBoolean(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return ret;
        }
    }
}
