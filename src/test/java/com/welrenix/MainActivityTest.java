/*
 * Checks that command 1012 is answered with a message to Game.OnMsg whose JSON echoes cmd 1012.
 */
package com.welrenix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainActivityTest extends PluginTest {
    @Test
    public void startsAndRepliesToUnity() throws Exception {
        call(1012, "{}");
        assertEquals(1012, reply().getInt("cmd"));
        assertEquals("Game.OnMsg", messages().get(0).split(" ")[0]);
    }
}
