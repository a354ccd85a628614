package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import cn.valratia.zhiboui.ZhiboGiftDialog;

import com.brirovio.sina.libcommon.info.ZhiboGift;
import com.brirovio.sina.libcommon.utils.GifUtil;
import com.google.gson.JsonArray;
import com.pink.live.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import apphost.HostRunner;
import apptest.Host;

/** P25: gifts, likes and following the anchor from the viewer's room. */
@RunWith(HostRunner.class)
public class RoomGiftTest {
    private RoomPair room;

    @After
    public void leave() {
        if (room != null) {
            room.close();
        }
    }

    /** Eleven roses (10 each) move 110 from the viewer to the anchor's income; the 40 left can't pay for eleven more and the recharge prompt opens. */
    @Test
    public void giftMovesPriceTimesCountToTheAnchorAndTooLittleOffersRecharge() throws Exception {
        room = new RoomPair(150);
        long income = room.anchor.room.income;
        room.enter();
        room.view(R.id.iv_zhibo_liwu).performClick();
        ZhiboGiftDialog gifts = room.activity.getLookFloat().getGiftDialog();
        assertTrue(gifts.isShowing());
        String send = RuntimeEnvironment.getApplication().getString(R.string.lbl_send);
        Dialog panel = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && RoomPair.shows(d.getWindow().getDecorView(), send)).findFirst().get();
        View decor = panel.getWindow().getDecorView();
        String unit = RuntimeEnvironment.getApplication().getString(R.string.roomgift_txt_value);
        Host.await(() -> RoomPair.shows(decor, "150 " + unit)); // the panel has loaded the balance
        assertEquals("[]", RoomPair.problems(decor));
        View cell = gifts.getGiftAdapter().getView(gifts.getGiftIndex(1), null, new GridView(room.activity)); // the rose, shown first and picked
        cell.findViewById(R.id.rela_giftcontent).performClick(); // x1 -> x11
        assertTrue(RoomPair.shows(decor, "11"));
        View sendButton = RoomPair.find(panel.getWindow().getDecorView(), send);
        sendButton.performClick();

        JsonArray notify = room.anchorLine.await("onGiftNotifyEx");
        assertEquals(room.viewer.userId, notify.get(0).getAsLong());
        assertEquals(11, notify.get(4).getAsInt());
        assertEquals(150 - 110, room.viewer.balance);
        assertEquals(income + 110, room.anchor.room.income);
        Host.await(() -> RoomPair.shows(decor, "40 " + unit));

        sendButton.performClick();
        Host.await(() -> room.activity.getFragmentManager().findFragmentByTag("RECHARGE.DIALOG") != null);
        assertEquals(40, room.viewer.balance);
    }

    /**
     * A tap on the room sends a like the anchor gets; the anchor's like shows in the viewer's chat. The room draws
     * with the graphics scripts/start.sh uses (opening, it decodes the like pictures' files).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likesReachTheOtherSide() throws Exception {
        room = new RoomPair(0);
        room.enter();
        room.view(R.id.fl_zhibo_set).performClick();
        assertEquals(room.viewer.userId, room.anchorLine.await("onSendLikeNotify").get(0).getAsLong());
        assertEquals(1, HostRunner.server().roomServer().likes(room.anchor.room.roomId));
    }

    /** A big gift's animation zip cut short by an earlier download fails once and is dropped, so the next show fetches it. */
    @Test
    public void bigGiftZipCutShortIsDropped() throws Exception {
        ZhiboGift gift = new ZhiboGift();
        gift.setGift_id(77);
        gift.setGurl("http://gift.example/big_77.zip");
        File zip = new File(GifUtil.getZipPath(gift.getGurlMD5()));
        zip.getParentFile().mkdirs();
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(whole)) {
            out.putNextEntry(new ZipEntry("frame_0.png"));
            byte[] noise = new byte[20000];
            new Random(7).nextBytes(noise);
            out.write(noise);
        }
        try (FileOutputStream cut = new FileOutputStream(zip)) {
            cut.write(whole.toByteArray(), 0, whole.size() / 2);
        }
        Boolean[] loaded = new Boolean[1];
        ZhiboGiftDialog.loadBigGift(gift, (success, msg) -> loaded[0] = success);
        Host.await(() -> loaded[0] != null);
        assertFalse(loaded[0]);
        assertFalse(zip.exists());
    }

    /** The follow button follows the anchor on the server and tells the room. */
    @Test
    public void followTheAnchor() throws Exception {
        room = new RoomPair(0);
        room.enter();
        room.view(R.id.ll_zhibo_follow).performClick();
        Host.await(() -> HostRunner.server().state().follows(room.viewer.userId).contains(room.anchor.userId));
        assertEquals(room.viewer.userId, room.anchorLine.await("onChatMessage").get(1).getAsLong());
    }
}
