package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.widget.ListView;

import cn.valratia.zhiboui.RedbagMoneyHaveDialog;
import cn.valratia.zhiboui.ReportDialog;
import cn.valratia.zhiboutil.RedPacketUtil;

import com.brirovio.sina.libcommon.info.InfoMsg;
import com.google.gson.JsonObject;
import com.pink.live.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.HostRunner;
import apptest.Host;
import stubserver.StubState;

/** P26: admin gag, red packets and reports in the viewer's room. */
@RunWith(HostRunner.class)
public class RoomManageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private RoomPair room;

    @After
    public void leave() {
        if (room != null) {
            room.close();
        }
    }

    /** The anchor gags the viewer: the room shows the notice, the talk button refuses, and nothing the viewer says gets through. */
    @Test
    public void gagStopsTheTargetsChatAndShowsTheNotice() throws Exception {
        room = new RoomPair(0);
        room.enter();
        room.anchorLine.send(RoomPair.op("manage", "uid", room.viewer.userId, "action", 12, "code", 0, "reason", ""));
        String notice = String.format(app.getString(R.string.talk_forother), room.viewer.nick);
        Host.await(() -> room.chatRows().contains(notice));
        room.view(R.id.iv_zhibo_talk).performClick();
        assertEquals(app.getString(R.string.talk_no), ShadowToast.getTextOfLatestToast());
        assertFalse(room.view(R.id.chatview_ed_content) != null && room.view(R.id.chatview_ed_content).isShown());
    }

    /** A red packet the anchor sends shows as a row in the viewer's chat; a tap grabs a share that moves to the viewer's balance and shows in the dialog. */
    @Test
    public void redPacketSentByOneIsGrabbedByTheOther() throws Exception {
        room = new RoomPair(0);
        room.anchor.balance = 100000;
        room.enter();
        JsonObject send = new JsonObject();
        send.addProperty("uid", room.anchor.userId);
        send.addProperty("redPacketSumMoney", 60000);
        send.addProperty("redPacketNum", 10);
        send.addProperty("isJdy", 0);
        send.addProperty("redPacketType", 0);
        room.anchorLine.request(5681, send);
        ListView list = room.activity.getLookFloat().getChatView().listView;
        Host.await(() -> room.chatMessages().stream().anyMatch(m -> m.type == 1));
        assertEquals(100000 - 60000, room.anchor.balance);
        int row = room.chatMessages().indexOf(room.chatMessages().stream().filter(m -> m.type == 1).findFirst().get());
        list.getAdapter().getView(row, null, list).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof RedbagMoneyHaveDialog && ShadowDialog.getLatestDialog().isShowing());
        long share = RedPacketUtil.redPacketResult.robpoint;
        assertTrue(share >= 1 && share <= 60000 - 9);
        assertEquals(share, room.viewer.balance);
        assertTrue(RoomPair.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.red3) + share + " " + app.getString(R.string.roomgiftsend_txt_u)));
    }

    /** The anchor's card offers report; a reason sent from the report form reaches the server. */
    @Test
    public void reportReachesTheServer() throws Exception {
        room = new RoomPair(0);
        room.enter();
        Host.await(() -> {
            room.view(R.id.iv_mtou).performClick();
            return room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") != null;
        });
        DialogFragment card = (DialogFragment) room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG");
        card.getDialog().findViewById(R.id.ll_report).performClick();
        ReportDialog report = (ReportDialog) ShadowDialog.getLatestDialog();
        report.findViewById(R.id.rl_1).performClick();
        report.findViewById(R.id.tv_report_view).performClick();
        Host.await(() -> app.getString(R.string.livingmain_str_jubao_suc).equals(ShadowToast.getTextOfLatestToast()));
        StubState.Report sent = HostRunner.server().state().reports().get(HostRunner.server().state().reports().size() - 1);
        assertEquals(room.viewer.userId, sent.from);
        assertEquals(room.anchor.userId, sent.about);
        assertEquals(app.getString(R.string.jubao1), sent.reason);
    }
}
