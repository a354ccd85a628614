package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.valratia.zhiboui.ChatViewSend;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.MsgCheckUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.pink.live.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apphost.HostRunner;
import apptest.Host;

/** P24: chat and danmu between the viewer in LookRoomActivity and the anchor's room client. */
@RunWith(HostRunner.class)
public class RoomChatTest {
    private RoomPair room;

    @After
    public void leave() {
        if (room != null) {
            room.close();
        }
    }

    /**
     * A line sent from the talk panel reaches the anchor and the anchor's line shows in the viewer's chat; empty and over-long
     * ones are not sent; a logged-in high-level user's refused burst after a pause lengthens the send interval by 2 s.
     */
    @Test
    public void chatLinesReachTheOtherSideAndBadOnesAreRefused() throws Exception {
        room = new RoomPair(0);
        room.viewer.consumeBase = 3; // high-level: isHighLevelUser
        room.enter();
        room.say("大家好");
        JsonArray line = room.anchorLine.await("onChatMessage");
        assertEquals(room.viewer.userId, line.get(1).getAsLong());
        assertEquals("大家好", line.get(5).getAsString());
        assertTrue(room.chatRows().contains("大家好"));
        assertEquals("[][]", room.roomProblems()); // the room with its send panel and the line

        room.anchorLine.request(5555, chat("欢迎欢迎", 0));
        Host.await(() -> room.chatRows().contains("欢迎欢迎"));

        room.anchorLine.events.clear();
        room.say("   ");
        String longLine = new String(new char[141]).replace('\0', '长');
        room.say(longLine);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_length_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(longLine, ((EditText) room.view(R.id.chatview_ed_content)).getText().toString());
        room.say("第二句");
        assertEquals("第二句", room.anchorLine.await("onChatMessage").get(5).getAsString());
        assertEquals(1, room.anchorLine.events.stream().filter(e -> e.get("cb").getAsString().equals("onChatMessage")).count());
        assertFalse(room.chatRows().contains(longLine));

        Host.await(() -> AppKernelManager.localUser.getUserLevelInfo() != null);
        Field interval = ChatViewSend.class.getDeclaredField("sendIntervalMillis");
        interval.setAccessible(true);
        int before = interval.getInt(null);
        MsgCheckUtil.getInstance().setMaxCount(3); // three quick sends, then a pause
        MsgCheckUtil.getInstance().setTimeWindow(0);
        room.say("第三句");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_maxcount_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2000, interval.getInt(null));
        interval.setInt(null, before); // the interval is process-wide
    }

    /** Quick pairs spread over time add up to no burst: after a pause a line and a quick second one are both sent. */
    @Test
    public void quickPairsAfterAPauseAreNoBurst() throws Exception {
        room = new RoomPair(0);
        room.viewer.consumeBase = 3; // high-level: no per-line wait
        room.enter();
        Host.await(() -> AppKernelManager.localUser.getUserLevelInfo() != null);
        MsgCheckUtil.getInstance().setMaxCount(2); // two quick pairs earlier, then a pause
        MsgCheckUtil.getInstance().setTimeWindow(0);
        room.anchorLine.events.clear();
        room.say("第一句");
        room.say("第二句");
        assertFalse(RuntimeEnvironment.getApplication().getString(R.string.msg_maxcount_limit).equals(ShadowToast.getTextOfLatestToast()));
        Host.await(() -> room.anchorLine.events.stream().filter(e -> e.get("cb").getAsString().equals("onChatMessage")).count() == 2);
    }

    /** "Talk to him" on the anchor's card opens the send panel quoting "@nick:"; the line reaches the anchor addressed to him. */
    @Test
    public void mentionFromTheCardAddressesTheLine() throws Exception {
        room = new RoomPair(0);
        room.enter();
        room.anchorCard().findViewById(R.id.ll_talktohe).performClick();
        EditText input = (EditText) room.view(R.id.chatview_ed_content);
        assertEquals("@" + room.anchor.nick + ":", input.getText().toString());
        input.append("你好");
        room.view(R.id.chatview_btn_send).performClick();
        JsonArray line = room.anchorLine.await("onChatMessage");
        assertEquals(room.anchor.userId, line.get(2).getAsLong());
        assertEquals("@" + room.anchor.nick + ":你好", line.get(5).getAsString());
    }

    /** A room danmu costs its listed price on the server and shows to the anchor and the viewer. */
    @Test
    public void danmuCostsItsPriceAndShowsToBoth() throws Exception {
        room = new RoomPair(1000);
        room.enter();
        List<View> flown = new ArrayList<>(); // danmu cross the screen and leave it again
        ((ViewGroup) room.view(R.id.fl_biggift_all)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                flown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        room.view(R.id.iv_zhibo_talk).performClick();
        ((SwitchButton) room.view(R.id.chat_send_switch_btn)).setChecked(true);
        room.say("弹幕来了");
        JsonObject danmu = room.anchorLine.awaitJson(5661);
        assertEquals("弹幕来了", danmu.get("gcontent").getAsString());
        assertEquals(room.viewer.userId, danmu.get("fid").getAsLong());
        assertEquals(1000 - 200, room.viewer.balance);
        Host.await(() -> flown.stream().anyMatch(v -> RoomPair.shows(v, "弹幕来了")));
        assertFalse(room.chatRows().contains("弹幕来了"));
    }

    static JsonObject chat(String text, int type) {
        JsonObject j = new JsonObject();
        j.addProperty("chatmsg", text);
        j.addProperty("type", type);
        j.addProperty("destUid", 0);
        j.addProperty("control", "");
        return j;
    }
}
