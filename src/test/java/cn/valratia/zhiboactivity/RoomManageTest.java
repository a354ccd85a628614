package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.content.Context;
import android.widget.ListView;

import cn.valratia.zhiboui.RedbagMoneyHaveDialog;
import cn.valratia.zhiboui.ReportDialog;
import cn.valratia.zhiboui.TiRenDialog;
import cn.valratia.zhiboui.ToastTextDialog;
import cn.valratia.zhiboadapter.UserRecyclerAdapter;
import cn.valratia.zhiboutil.RedPacketUtil;

import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pink.live.R;

import java.util.ArrayList;
import java.util.List;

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

    private final List<RoomPair.Line> others = new ArrayList<>();

    @After
    public void leave() {
        others.forEach(RoomPair.Line::close);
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

    /** Once every share is grabbed, the sender gets the summary; a viewer tapping the row then is told it is all gone and gets nothing. */
    @Test
    public void aGrabbedOutRedPacketTellsTheLateGrabberItIsGone() throws Exception {
        room = new RoomPair(0);
        room.anchor.balance = 60000;
        room.enter();
        JsonObject send = new JsonObject();
        send.addProperty("redPacketSumMoney", 60000);
        send.addProperty("redPacketNum", 10);
        room.anchorLine.request(5681, send);
        JsonObject grab = new JsonObject();
        grab.addProperty("bigRedPacketId", room.anchorLine.awaitJson(5682).get("bigRedPacketId").getAsLong());
        room.anchorLine.request(5683, grab);
        for (int i = 0; i < 9; i++) {
            StubState.Account other = HostRunner.server().state().register(String.format("134%08d", (System.nanoTime() + i) % 100000000L), "pw", "");
            RoomPair.Line line = join(other);
            line.await("onLoginSucc");
            line.request(5683, grab);
        }
        JsonObject end = room.anchorLine.awaitJson(5686);
        assertEquals(10, end.get("alreadyRobNum").getAsInt());
        assertEquals(60000, end.get("alreadyRobMoney").getAsLong());
        assertEquals(0, end.get("redPacketResidueSumMoney").getAsLong());

        Host.await(() -> room.chatMessages().stream().anyMatch(m -> m.type == 1));
        ListView list = room.activity.getLookFloat().getChatView().listView;
        int row = room.chatMessages().indexOf(room.chatMessages().stream().filter(m -> m.type == 1).findFirst().get());
        list.getAdapter().getView(row, null, list).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof ToastTextDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RoomPair.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.red7)));
        assertEquals(0, room.viewer.balance);
    }

    /**
     * A platform admin hides himself from his own card: the server holds it, the anchor hears it, his avatar dims and his card then
     * offers to show him again. As a super admin he bars another user's IP from that user's card.
     */
    @Test
    public void anAdminHidesHimselfFromHisCard() throws Exception {
        room = new RoomPair(0);
        room.viewer.manageLevel = 240;
        room.enter();
        Dialog card = openCard(room.viewer.userId);
        java.util.Map<Long, norvitec.info.UserLiveInRoom> users = AppKernelManager.localUser.getInfoRoom().getUserLiveMap();
        norvitec.info.UserLiveInRoom mine = users.remove(room.viewer.userId); // his own entry not yet in the room's list
        card.findViewById(R.id.ll_more).performClick();
        users.put(room.viewer.userId, mine);
        assertEquals(app.getString(R.string.admin_hideself), menuItem(0));
        assertEquals("[]", RoomPair.problems(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_menu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Host.await(() -> HostRunner.server().roomServer().hidden(room.anchor.room.roomId).contains(room.viewer.userId));
        JsonArray heard = room.anchorLine.await("onUserHermitStateChanged");
        assertEquals(room.viewer.userId, heard.get(0).getAsLong());
        assertTrue(heard.get(1).getAsBoolean());
        Host.await(() -> !AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(room.viewer.userId).isShow());
        assertEquals(0.3f, avatarOf(room.viewer.userId).getAlpha(), 0.001f);
        openCard(room.viewer.userId).findViewById(R.id.ll_more).performClick();
        assertEquals(app.getString(R.string.admin_showself), menuItem(0));
        ShadowDialog.getLatestDialog().dismiss();
        ((DialogFragment) room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG")).dismiss();
        Host.await(() -> room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") == null);

        StubState.Account other = HostRunner.server().state().register(String.format("132%08d", System.nanoTime() % 100000000L), "pw", "");
        RoomPair.Line line = join(other);
        openCard(other.userId).findViewById(R.id.ll_more).performClick();
        assertEquals(app.getString(R.string.admin_forbit_ip), menuItem(4)); // after appoint, gag, kick, message
        ListView userMenu = ShadowDialog.getLatestDialog().findViewById(R.id.list_menu);
        userMenu.performItemClick(userMenu.getAdapter().getView(4, null, userMenu), 4, 4);
        Host.await(() -> HostRunner.server().roomServer().kicked(room.anchor.room.roomId, other.userId));
    }

    /**
     * The anchor appoints the viewer (notice, admin rights); from another user's card the new admin kicks him with a
     * reason (menu, reason form; the server bars him, the room shows it); the anchor then kicks the admin (notice, the room closes).
     */
    @Test
    public void theAppointedViewerKicksWithAReasonAndIsKickedHimself() throws Exception {
        room = new RoomPair(0);
        room.enter();
        int roomId = room.anchor.room.roomId;
        appointViewer();
        assertEquals(80, AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(room.viewer.userId).getMiManageLevel());

        StubState.Account other = HostRunner.server().state().register(String.format("133%08d", System.nanoTime() % 100000000L), "pw", "");
        other.nick = "T10其他" + other.userId;
        RoomPair.Line line = join(other);
        openCard(other.userId).findViewById(R.id.ll_more).performClick();
        assertEquals(app.getString(R.string.lbl_tiren), menuItem(1));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_menu);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        TiRenDialog reasons = (TiRenDialog) ShadowDialog.getLatestDialog();
        assertEquals("[]", RoomPair.problems(reasons.getWindow().getDecorView()));
        reasons.findViewById(R.id.rl_2).performClick();
        reasons.findViewById(R.id.tv_report_view).performClick();
        Host.await(() -> HostRunner.server().roomServer().kicked(roomId, other.userId)
                && room.chatRows().contains(other.nick + app.getString(R.string.beiti1)));
        assertEquals(app.getString(R.string.jubao2), line.await("onUserBeOperatedNotify").get(3).getAsString());

        room.anchorLine.send(RoomPair.op("manage", "uid", room.viewer.userId, "action", 15, "code", 0, "reason", "刷屏"));
        Host.await(() -> room.activity.isFinishing());
        assertEquals(app.getString(R.string.beiti) + "刷屏", ShadowToast.getTextOfLatestToast());
        assertTrue(HostRunner.server().roomServer().kicked(roomId, room.viewer.userId));
    }

    /** An appointed admin opening the anchor's card gets no admin menu: the anchor cannot be managed. */
    @Test
    public void anAdminCannotManageTheAnchor() throws Exception {
        room = new RoomPair(0);
        room.enter();
        appointViewer();
        Dialog card = room.anchorCard();
        Host.await(() -> RoomPair.shows(card.getWindow().getDecorView(), room.anchor.nick));
        assertFalse(card.findViewById(R.id.ll_more).isClickable());
    }

    /** A kick reason typed into the reason form, with no preset tapped, is the reason the kicked user gets. */
    @Test
    public void aTypedKickReasonIsSent() throws Exception {
        room = new RoomPair(0);
        room.enter();
        appointViewer();
        StubState.Account other = HostRunner.server().state().register(String.format("134%08d", System.nanoTime() % 100000000L), "pw", "");
        RoomPair.Line line = join(other);
        openCard(other.userId).findViewById(R.id.ll_more).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_menu);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        TiRenDialog reasons = (TiRenDialog) ShadowDialog.getLatestDialog();
        ((EditText) reasons.findViewById(R.id.et_report)).setText("刷广告");
        reasons.findViewById(R.id.tv_report_view).performClick();
        assertEquals("刷广告", line.await("onUserBeOperatedNotify").get(3).getAsString());
    }

    /** The anchor appoints the viewer room admin; the viewer gets the notice. */
    private void appointViewer() throws Exception {
        room.anchorLine.send(RoomPair.op("manage", "uid", room.viewer.userId, "action", 10, "code", 0, "reason", ""));
        Host.await(() -> app.getString(R.string.beirenming).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A further user's line, logged in to the anchor's room. */
    private RoomPair.Line join(StubState.Account other) throws Exception {
        RoomPair.Line line = new RoomPair.Line(other);
        others.add(line);
        line.send(RoomPair.op("login", "room", room.anchor.room.roomId, "token", HostRunner.server().state().issueToken(other),
                "anchor", room.anchor.userId));
        return line;
    }

    /** The user's avatar in the room's audience row, as the row binds it. */
    private View avatarOf(long userId) {
        RecyclerView audience = (RecyclerView) room.view(R.id.recyclerview_tou_look);
        UserRecyclerAdapter adapter = (UserRecyclerAdapter) audience.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getRoom(i).getUserId() == userId) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(audience, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                return row.itemView.findViewById(R.id.circle_tou);
            }
        }
        return null;
    }

    /** Taps the user's avatar in the audience row; returns the card that opens. */
    private Dialog openCard(long userId) throws Exception {
        Host.await(() -> avatarOf(userId) != null);
        avatarOf(userId).performClick();
        Host.await(() -> room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") != null
                && ((DialogFragment) room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG")).getDialog().isShowing());
        return ((DialogFragment) room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG")).getDialog();
    }

    /** The text of the entry at the position in the menu now shown. */
    private String menuItem(int position) {
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_menu);
        return ((TextView) menu.getAdapter().getView(position, null, menu).findViewById(R.id.btn_menu)).getText().toString();
    }

    /** The anchor's card offers report; a reason sent from the report form reaches the server. */
    @Test
    public void reportReachesTheServer() throws Exception {
        room = new RoomPair(0);
        room.enter();
        Dialog card = room.anchorCard();
        Host.await(() -> RoomPair.shows(card.getWindow().getDecorView(), room.anchor.nick));
        assertEquals("[]", RoomPair.problems(card.getWindow().getDecorView()));
        card.findViewById(R.id.ll_report).performClick();
        ReportDialog report = (ReportDialog) ShadowDialog.getLatestDialog();
        assertEquals("[]", RoomPair.problems(report.getWindow().getDecorView()));
        report.findViewById(R.id.rl_1).performClick();
        report.findViewById(R.id.tv_report_view).performClick();
        Host.await(() -> app.getString(R.string.livingmain_str_jubao_suc).equals(ShadowToast.getTextOfLatestToast()));
        StubState.Report sent = HostRunner.server().state().reports().get(HostRunner.server().state().reports().size() - 1);
        assertEquals(room.viewer.userId, sent.from);
        assertEquals(room.anchor.userId, sent.about);
        assertEquals(app.getString(R.string.jubao1), sent.reason);
    }
}
