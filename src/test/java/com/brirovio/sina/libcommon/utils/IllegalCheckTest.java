package com.brirovio.sina.libcommon.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import apptest.Host;
import apphost.HostRunner;

/** The word filter: the downloaded word file decides which nicks, signatures and titles are refused. */
@RunWith(HostRunner.class)
public class IllegalCheckTest {

    @Test
    public void textWithAWordOfTheDownloadedFileIsRefusedAndOtherTextPasses() throws Exception {
        ZhiboUIUtils.initStorageDirs(RuntimeEnvironment.getApplication());
        IllegalCheck.downloadWordFile();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ZhiboContext.minganContentResult("今晚一起赌博吧");
            }
        });
        assertTrue(ZhiboContext.minganContentResult("fuck"));
        assertFalse(ZhiboContext.minganContentResult("今晚一起唱歌吧"));
        assertFalse(ZhiboContext.minganContentResult(""));
    }
}
