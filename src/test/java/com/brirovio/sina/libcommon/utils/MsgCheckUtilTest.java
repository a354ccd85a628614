package com.brirovio.sina.libcommon.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat flood check that ChatViewSend runs before a message leaves the room. */
@RunWith(RobolectricTestRunner.class)
public class MsgCheckUtilTest {

    @Test
    public void aLongMessageRepeatedQuicklyIsFloodingOnTheSixthSendAndShortOnesNeverAre() {
        MsgCheckUtil check = MsgCheckUtil.getInstance();
        for (int i = 0; i < 10; i++) {
            assertFalse(check.isRepeat("hi!"));
        }
        for (int i = 1; i <= 5; i++) {
            assertFalse("send " + i, check.isRepeat("hello everyone"));
        }
        assertTrue(check.isRepeat("hello everyone"));
        // a message that contains the flooded one counts as the same
        assertTrue(check.isRepeat("hello everyone!!"));
    }
}
