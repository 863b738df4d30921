package com.welrenix;

import com.u3d.plugins.UnityAppInterface;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part: starts MainActivity, then runs each line of the file named by -Dscript.
 * "<cmd> <jsonInfo>" goes to CallMethodByCmd inside Unity's envelope; "<Class>.<method> [<arg>]"
 * calls that public static method and prints what it returns. Messages to Unity print as they
 * come. Not a test: run it with -Dtest=UnityRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityRunner {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The script path defaults to example/unity.txt when -Dscript is not set.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/unity.txt")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // The line splits only at the first whitespace, so JSON containing spaces stays whole
            // as the argument.
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : null;
            // An all-digit first word is a cmd. Anything else is a class name and method, split at
            // the last dot.
            if (parts[0].matches("\\d+")) {
                JSONObject envelope = new JSONObject().put("u3dObjName", "GameManager")
                        .put("u3dMethodName", "OnNativeMessage").put("jsonInfo", arg == null ? "{}" : arg);
                UnityAppInterface.CallMethodByCmd(envelope.toString(), Integer.parseInt(parts[0]));
            } else {
                int dot = parts[0].lastIndexOf('.');
                Class<?> target = Class.forName(parts[0].substring(0, dot));
                // Only public static methods taking no arguments or one String can be called.
                Method method = target.getMethod(parts[0].substring(dot + 1),
                        arg == null ? new Class<?>[0] : new Class<?>[]{String.class});
                Object result = arg == null ? method.invoke(null) : method.invoke(null, arg);
                if (method.getReturnType() != void.class) {
                    // An int[] is printed element by element, since its own toString shows no
                    // contents.
                    System.out.println("< " + (result instanceof int[] ? Arrays.toString((int[]) result) : result));
                }
            }
            // Work that the call posted, or started on another thread, reports before the next line.
            ShadowLooper.idleMainLooper();
            // The sleep gives other threads time to post their results, which the second idle then
            // runs.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
