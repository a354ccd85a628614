package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.pink.live.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import apphost.HostRunner;

/** P27: the room's share sheet. */
@RunWith(HostRunner.class)
public class RoomShareTest {
    private RoomPair room;

    @After
    public void leave() {
        if (room != null) {
            room.close();
        }
    }

    @Test
    public void shareOpensTheShareSheet() throws Exception {
        room = new RoomPair(0);
        room.enter();
        room.view(R.id.iv_zhibo_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[]", RoomPair.problems(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }
}
