package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.webkit.WebView;

import cn.valratia.zhiboui.GongxianbangDialog;
import cn.valratia.zhiboui.RoomHuoDongDialog;

import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apphost.HostRunner;
import apptest.Host;

/** P27: the room's rankings, the anchor's contribution list and the charts, as web pages over the room. */
@RunWith(HostRunner.class)
public class RoomRankingTest {
    private RoomPair room;

    @After
    public void leave() {
        if (room != null) {
            room.close();
        }
    }

    /** The viewer's 11 roses (110) put the viewer first on the anchor's contribution list; tapping the row opens the viewer's card. */
    @Test
    public void contributionListShowsTheGiverFirst() throws Exception {
        room = new RoomPair(200);
        giveRosesBeforeEntering(11);
        room.enter();
        room.view(R.id.ll_look_gongxian).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GongxianbangDialog && dialog.isShowing());
        assertEquals("[]", RoomPair.problems(dialog.getWindow().getDecorView()));
        WebView web = dialog.findViewById(R.id.banner_web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://rank.example/frontend/web/index.php?r=rankinglist/contribution&user_id="
                + room.anchor.userId + "&uid=" + room.viewer.userId + "&"));
        String page = load(url);
        assertTrue(page, page.contains("<ol><li><a href=\"showuserinfo://" + room.viewer.userId + "\">" + room.viewer.nick + "</a> 110</li>"));
        assertTrue(page, page.contains("我的贡献 110"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "showuserinfo://" + room.viewer.userId);
        Host.await(() -> room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") != null);
        DialogFragment card = (DialogFragment) room.activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG");
        Host.await(() -> RoomPair.shows(card.getDialog().getWindow().getDecorView(), room.viewer.nick));
    }

    /** The charts button opens the room's chart page for this anchor, which shows the anchor with the income the gifts brought. */
    @Test
    public void chartsShowTheAnchorsIncome() throws Exception {
        room = new RoomPair(200);
        giveRosesBeforeEntering(3);
        room.enter();
        room.view(R.id.iv_zhibo_charts_in).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RoomHuoDongDialog && dialog.isShowing());
        assertEquals("[]", RoomPair.problems(dialog.getWindow().getDecorView()));
        String url = shadowOf((WebView) dialog.findViewById(R.id.wv_room_huodong)).getLastLoadedUrl();
        assertEquals("http://app.live.example/frontend/web/index.php?r=list/contribution&user_id=" + room.anchor.userId, url);
        String page = load(url);
        assertTrue(page, page.contains("<li class=\"me\">" + room.anchor.nick + " 30</li>"));
    }

    /** The viewer sends roses from another connection (as the kernel does) and leaves again before the app enters. */
    private void giveRosesBeforeEntering(int count) throws Exception {
        RoomPair.Line giver = new RoomPair.Line(room.viewer);
        giver.send(RoomPair.op("login", "room", room.anchor.room.roomId, "token", room.state.issueToken(room.viewer),
                "anchor", room.anchor.userId));
        giver.await("onLoginSucc");
        JsonObject gift = new JsonObject();
        gift.addProperty("uid", room.viewer.userId);
        gift.addProperty("destUid", 0);
        gift.addProperty("propid", 1); // the rose, 10 each
        gift.addProperty("useCount", count);
        gift.addProperty("usePacket", 0);
        giver.request(5690, gift);
        giver.await("onSendGiftResult");
        giver.send(RoomPair.op("logout"));
        room.anchorLine.await("onUserLeave");
        giver.close();
    }

    /** The page as the web view gets it. */
    private static String load(String url) throws Exception {
        Host.RawAnswer answer = new Host.RawAnswer();
        ZhiboContext.request(RuntimeEnvironment.getApplication(), url, new RequestParams(), false, answer);
        return answer.await().body;
    }
}
