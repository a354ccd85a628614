package apptest.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valratia.zhiboactivity.SearchActivity;
import cn.valratia.zhiboui.MyPullListView;

import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.pink.live.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import apphost.HostRunner;
import stubserver.StubState;
import apptest.Host;

/** P13: searching users by a part of the nick, and following one from the user card. */
@RunWith(HostRunner.class)
public class SearchCardTest {

    @Test
    public void searchListsMatchesAndCardFollows() throws Exception {
        StubState state = HostRunner.server().state();
        StubState.Account me = HomeTest.newAccount("searcher");
        String key = "qz" + (System.nanoTime() % 1000000L);
        StubState.Account first = HomeTest.newAccount("a" + key + "x");
        StubState.Account second = HomeTest.newAccount("b" + key + "y");
        // the first match is an anchor on air: the card shows it live
        state.roomOf(first, "card room").aud = 0;
        state.setLive(first.userId, true);
        try {
            searchAndFollow(state, me, key, first, second);
        } finally {
            state.setLive(first.userId, false);
        }
    }

    private void searchAndFollow(StubState state, StubState.Account me, String key, StubState.Account first,
                                 StubState.Account second) throws Exception {
        HomeTest.login(me);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.lv_main_search);
        TextView none = search.findViewById(R.id.tv_main_search_null);
        ((EditText) search.findViewById(R.id.et_search)).setText("nobody" + key);
        search.findViewById(R.id.iv_search).performClick();
        Host.await(() -> none.getVisibility() == View.VISIBLE);
        HomeTest.usable(search.getWindow().getDecorView());

        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        search.findViewById(R.id.iv_search).performClick();
        Host.await(() -> rows(list).contains(second.nick));
        assertTrue(rows(list).contains(first.nick));
        assertTrue(rows(list).contains("+ 关注")); // the follow button of a user not followed
        assertEquals(View.GONE, none.getVisibility());
        HomeTest.usable(search.getWindow().getDecorView());
        // once every row's follow state is in, the list shows the rows and the progress dialog goes
        Host.await(() -> HomeTest.texts(list).contains(second.nick) && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof LiveProgressDialog && d.isShowing()));
        // a follow the server refuses (here of a user it does not have) takes the progress dialog away again
        int far = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SearchActivity.UserInfoSearch) {
                SearchActivity.UserInfoSearch row = (SearchActivity.UserInfoSearch) list.getAdapter().getItem(i);
                if (second.nick.equals(row.getUserInfo().nick_nm)) {
                    row.getUserInfo().user_id = String.valueOf(Long.MAX_VALUE);
                    list.getAdapter().getView(i, null, list).findViewById(R.id.ll_search_fen_n).performClick();
                    far = i;
                }
            }
        }
        assertTrue(loading());
        Host.await(() -> !loading());
        assertTrue(state.follows(me.userId).isEmpty());
        // the card of a user whose id is past the int range opens too
        list.performItemClick(list.getAdapter().getView(far, null, list), far, 0);
        Host.await(() -> search.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") != null
                && search.getFragmentManager().findFragmentByTag("USERINFO.DIALOG").getView() != null);
        assertEquals(second.nick, ((TextView) search.getFragmentManager().findFragmentByTag("USERINFO.DIALOG").getView()
                .findViewById(R.id.tv_nickname)).getText().toString());
        ((android.app.DialogFragment) search.getFragmentManager().findFragmentByTag("USERINFO.DIALOG")).dismiss();
        Host.await(() -> search.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") == null);
        ((EditText) search.findViewById(R.id.et_search)).setText(second.nick);
        search.findViewById(R.id.iv_search).performClick();
        Host.await(() -> !HomeTest.texts(list).contains(first.nick) && HomeTest.texts(list).contains(second.nick));
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        search.findViewById(R.id.iv_search).performClick();
        Host.await(() -> HomeTest.texts(list).contains(first.nick));

        // the card of the first match (row 1, under the list's pull header)
        list.performItemClick(list.getChildAt(1), 1, 0);
        Host.await(() -> search.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") != null
                && search.getFragmentManager().findFragmentByTag("USERINFO.DIALOG").getView() != null);
        View card = search.getFragmentManager().findFragmentByTag("USERINFO.DIALOG").getView();
        TextView fans = card.findViewById(R.id.tv_fensi);
        TextView follow = card.findViewById(R.id.tv_attention);
        Host.await(() -> search.getString(R.string.ZhiBo_User_Follow).equals(follow.getText().toString()));
        assertEquals(first.nick, ((TextView) card.findViewById(R.id.tv_nickname)).getText().toString());
        Host.await(() -> "0".equals(fans.getText().toString())
                && card.findViewById(R.id.iv_anchor_status).getBackground() != null);
        card.findViewById(R.id.ll_follow).performClick();
        Host.await(() -> "1".equals(fans.getText().toString()));
        assertEquals(search.getString(R.string.ZhiBo_User_Following), follow.getText().toString());
        assertEquals(java.util.Collections.singletonList(first.userId), state.follows(me.userId));
    }

    /** A new search after the list has paged on starts again from its first page. */
    @Test
    public void newSearchAfterPagingStartsAtTheFirstPage() throws Exception {
        String key = "pg" + (System.nanoTime() % 1000000L);
        StubState.Account first = HomeTest.newAccount("c" + key + "x");
        StubState.Account second = HomeTest.newAccount("d" + key + "y");
        HomeTest.login(HomeTest.newAccount("pager"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        MyPullListView list = search.findViewById(R.id.lv_main_search);
        ((EditText) search.findViewById(R.id.et_search)).setText(first.nick);
        search.findViewById(R.id.iv_search).performClick();
        Host.await(() -> rows(list).contains(first.nick) && !loading());
        list.getmFooterView().performClick(); // the pull-up at the list's end: the next page, empty
        Host.await(() -> !loading());
        ((EditText) search.findViewById(R.id.et_search)).setText(second.nick);
        search.findViewById(R.id.iv_search).performClick();
        Host.await(() -> rows(list).contains(second.nick) && !loading());
        assertFalse(rows(list).contains(first.nick));
    }

    private static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LiveProgressDialog && d.isShowing());
    }

    /** The texts of every row, as scrolling the list would show them. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(HomeTest.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
