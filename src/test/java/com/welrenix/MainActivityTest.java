package com.welrenix;

import static org.junit.Assert.assertTrue;

import com.u3d.plugins.UnityAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndRepliesToUnity() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityAppInterface.CallMethodByCmd("{\"u3dObjName\":\"Game\",\"u3dMethodName\":\"OnMsg\",\"jsonInfo\":\"{}\"}", 1012);
        boolean replied = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            replied |= item.msg.startsWith("Game.OnMsg ") && item.msg.contains("\"cmd\":1012");
        }
        assertTrue(replied);
    }
}
