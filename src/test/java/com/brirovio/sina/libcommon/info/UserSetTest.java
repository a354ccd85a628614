package com.brirovio.sina.libcommon.info;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import apptest.Host;
import apphost.HostRunner;
import stubserver.StubState;

/** UserSet keeps each user it has fetched; levels are fetched again only when forced. */
@RunWith(HostRunner.class)
public class UserSetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFetchedUserIsServedFromTheCacheAndAForcedLevelLoadFetchesAgain() throws Exception {
        Host.loginPhone(context, "13800000005", "pass5678");
        StubState.Account anchor = HostRunner.server().state().account(10003);
        final UserInfo[] seen = new UserInfo[1];
        UserSet.IUserlisnter listener = new UserSet.IUserlisnter() {
            @Override
            public void onSuc(UserInfo info) {
                seen[0] = info;
            }

            @Override
            public void onStateError(String error) {
            }
        };
        UserSet.instatnce().loadUserInfo(context, 10003L, listener);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen[0] != null;
            }
        });
        String nick = seen[0].data.nick_nm;
        int level = anchor.incomeLevel;
        anchor.nick = nick + "2";
        anchor.incomeLevel = level + 1;
        seen[0] = null;
        UserSet.instatnce().loadUserInfo(context, 10003L, listener);
        assertEquals(nick, seen[0].data.nick_nm);

        final UserLevelInfo[] levels = new UserLevelInfo[1];
        UserSet.IUserLevellisnter levelListener = new UserSet.IUserLevellisnter() {
            @Override
            public void onSuc(UserLevelInfo info) {
                levels[0] = info;
            }
        };
        UserSet.instatnce().loadUserLevel(context, 10003L, levelListener, true);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return levels[0] != null;
            }
        });
        assertEquals(level + 1, levels[0].incomelevle);
        anchor.nick = nick;
        anchor.incomeLevel = level;
    }
}
