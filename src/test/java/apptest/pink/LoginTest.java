package apptest.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.LoginAuthorizationActivity;
import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.main.MainActivity;
import cn.valratia.zhiboactivity.ZhiboLoginActivity;
import cn.valratia.zhiboactivity.ZhiboShowActivity;
import cn.valratia.zhiboactivity.ZhiboWelcomeActivity;
import cn.valratia.zhibofragment.FuwutiaokuanFragment;
import cn.valratia.zhibofragment.OnleFragment;

import com.brirovio.sina.libcommon.dao.DaoManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;

import java.util.Collections;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.HostRunner;
import apptest.Host;
import stubserver.StubState;

/** P1-P9: Pink Live's start, guest login and its login screens. */
@RunWith(HostRunner.class)
public class LoginTest {
    private Application app;
    private final StubState state = HostRunner.server().state();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device with no one logged in yet
        AppKernelManager.localUser = null;
        DaoManager.getInstance().localUserDao = null;
        DaoManager.getInstance().init(app);
        DaoManager.getInstance().localUserDao.deleteAllUsers();
        SplashScreenActivity.mainClass = MainActivity.class;
        ActivityManagerEx.clearActivities(); // no screens of earlier tests open
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void p1StoredStaleTokenLogsInWithoutLoginScreen() throws Exception {
        StubState.Account me = account("p1pass123", "p1nick");
        Host.loginPhone(app, me.phone, "p1pass123");
        AppKernelManager.localUser.setLoginTime(System.currentTimeMillis() - 5 * 86400000L);
        LogicCenter.saveUserToDatabase();
        AppKernelManager.localUser = null;

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        HomeTest.usable(splash.getWindow().getDecorView());
        assertEquals(me.userId, AppKernelManager.localUser.getAiUserId());
        assertTrue(state.tokenMatches(me.userId, AppKernelManager.localUser.getToken()));
        assertTrue(System.currentTimeMillis() - AppKernelManager.localUser.getLoginTime() < 60000);

        // the home caches the start ad; the next start shows its picture, counts down and goes home
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> !TextUtils.isEmpty(ACache.get(app).getAsString(SplashScreenActivity.AD_INFO_CACHE)));
        shadowOf(app).clearNextStartedActivities();
        Activity adSplash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Host.await(() -> adSplash.findViewById(R.id.tv_ad_time).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) adSplash.findViewById(R.id.iv_main_splash)).getDrawable());
        HomeTest.usable(adSplash.getWindow().getDecorView());
        assertTrue(adSplash.findViewById(R.id.iv_main_splash).getHeight() > 960); // the ad fills the start screen
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void p2FirstStartLogsInAsGuest() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        StubState.Account guest = state.account(AppKernelManager.localUser.getAiUserId());
        assertTrue(guest.guest);
        assertTrue(state.tokenMatches(guest.userId, AppKernelManager.localUser.getToken()));
    }

    @Test
    public void p2TappingTheStartAdAfterLogoutLogsInAsGuest() throws Exception {
        StubState.Account me = account("p2pass123", "p2nick");
        Host.loginPhone(app, me.phone, "p2pass123");
        Robolectric.buildActivity(MainActivity.class).setup(); // the home caches the start ad
        Host.await(() -> !TextUtils.isEmpty(ACache.get(app).getAsString(SplashScreenActivity.AD_INFO_CACHE)));
        LogicCenter.getInstance().logout(app);
        AppKernelManager.localUser = null; // the next start
        shadowOf(app).clearNextStartedActivities();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Host.await(() -> splash.findViewById(R.id.tv_ad_time).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.iv_main_splash).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(state.account(AppKernelManager.localUser.getAiUserId()).guest);
    }

    @Test
    public void p3ThirdPartySignInsEndWithoutSignIn() throws Exception {
        Activity chooser = Robolectric.buildActivity(ZhiboWelcomeActivity.class).setup().get();
        HomeTest.usable(chooser.getWindow().getDecorView());
        // one row for the phone login, another for the user-id login
        assertEquals(1, Collections.frequency(HomeTest.texts(chooser.getWindow().getDecorView()), "手机登录"));
        chooser.findViewById(R.id.zhibo_wei_log).performClick();
        assertEquals(app.getString(R.string.weixin_no), ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.zhibo_qq_log).performClick();
        Host.await(() -> app.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        chooser.findViewById(R.id.zhibo_weibo_log).performClick();
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppKernelManager.localUser);
        assertFalse(chooser.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void p4PhoneLoginWrongPasswordThenNicknameSetup() throws Exception {
        StubState.Account me = account("p4pass123", "");
        FragmentActivity login = Robolectric.buildActivity(ZhiboLoginActivity.class,
                new Intent(app, ZhiboLoginActivity.class).putExtra("AUTHORIZATION", false)).setup().get();
        HomeTest.usable(login.getWindow().getDecorView());
        assertTrue(((TextView) login.findViewById(R.id.et_zhibo_pass)).getTransformationMethod()
                instanceof PasswordTransformationMethod); // the password is not shown
        text(login, R.id.et_zhibo_name, me.phone);
        text(login, R.id.et_zhibo_pass, "p4pass1");
        login.findViewById(R.id.btn_zhibo_log).performClick();
        assertEquals("密码长度为8到16位", ShadowToast.getTextOfLatestToast()); // the length the login checks
        text(login, R.id.et_zhibo_pass, "wrong1234");
        login.findViewById(R.id.btn_zhibo_log).performClick();
        Host.await(() -> app.getString(R.string.login_error1).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(AppKernelManager.localUser);

        text(login, R.id.et_zhibo_pass, "p4pass123");
        login.findViewById(R.id.btn_zhibo_log).performClick();
        Host.await(() -> current(login) instanceof OnleFragment);
        HomeTest.usable(login.getWindow().getDecorView());
        text(login, R.id.et_zhibo_nicheng, "p4nick");
        login.findViewById(R.id.btn_onle_set).performClick();
        Host.await(login::isFinishing);
        assertEquals(106, shadowOf(login).getResultCode());
        assertEquals("p4nick", me.nick);
        assertEquals("p4nick", AppKernelManager.localUser.getApszNickName());
    }

    @Test
    public void p4LoginFromHomeReturnsToIt() throws Exception {
        StubState.Account me = account("p4home123", "p4home");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        shadowOf(app).clearNextStartedActivities();
        FragmentActivity login = Robolectric.buildActivity(ZhiboLoginActivity.class).setup().get();
        text(login, R.id.et_zhibo_name, me.phone);
        text(login, R.id.et_zhibo_pass, "p4home123");
        login.findViewById(R.id.btn_zhibo_log).performClick();
        Host.await(login::isFinishing);
        assertEquals(106, shadowOf(login).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(me.userId, AppKernelManager.localUser.getAiUserId());
    }

    @Test
    public void p5RegisterThenLogoutAndLogIn() throws Exception {
        String phone = newPhone();
        FragmentActivity reg = Robolectric.buildActivity(ZhiboLoginActivity.class).setup().get();
        reg.findViewById(R.id.tv_zhibo_register).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HomeTest.usable(reg.getWindow().getDecorView());
        text(reg, R.id.et_zhibo_phonenum, phone);
        reg.findViewById(R.id.tv_zhibo_r_yan).performClick();
        Host.await(() -> HostRunner.server().smsCode(phone) != null);
        text(reg, R.id.et_zhibo_yanzheng, HostRunner.server().smsCode(phone));
        text(reg, R.id.et_zhibo_r_pass, "p5pass123");
        reg.findViewById(R.id.btn_zhibo_register).performClick();
        Host.await(() -> current(reg) instanceof OnleFragment);
        text(reg, R.id.et_zhibo_nicheng, "p5nick");
        reg.findViewById(R.id.btn_onle_set).performClick();
        Host.await(reg::isFinishing);
        StubState.Account me = state.accountByPhone(phone);
        assertEquals("p5nick", me.nick);

        LogicCenter.getInstance().logout(app);
        FragmentActivity login = Robolectric.buildActivity(ZhiboLoginActivity.class).setup().get();
        text(login, R.id.et_zhibo_name, phone);
        text(login, R.id.et_zhibo_pass, "p5pass123");
        login.findViewById(R.id.btn_zhibo_log).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(me.userId, AppKernelManager.localUser.getAiUserId());
        assertEquals("p5nick", AppKernelManager.localUser.getApszNickName());
    }

    @Test
    public void p6ResetPasswordWithIssuedCode() throws Exception {
        StubState.Account me = account("p6old1234", "p6nick");
        FragmentActivity login = Robolectric.buildActivity(ZhiboLoginActivity.class).setup().get();
        View page = openReset(login);
        assertEquals("修改密码", ((TextView) login.findViewById(R.id.tv_zhibo_log_title)).getText().toString());
        HomeTest.usable(login.getWindow().getDecorView());
        submitReset(page, me, "p6new1234");
        Host.await(() -> app.getString(R.string.genggai_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("p6new1234", me.password);
    }

    /** Back from the reset page before the server answers: the password changes and the app goes on. */
    @Test
    public void p6BackBeforeTheAnswer() throws Exception {
        StubState.Account me = account("p6old1234", "p6back");
        FragmentActivity login = Robolectric.buildActivity(ZhiboLoginActivity.class).setup().get();
        submitReset(openReset(login), me, "p6new1234");
        login.onBackPressed();
        login.getSupportFragmentManager().executePendingTransactions();
        Host.await(() -> app.getString(R.string.genggai_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("p6new1234", me.password);
    }

    /** The reset-password page, opened from the login page's forget link. */
    private View openReset(FragmentActivity login) {
        login.findViewById(R.id.tv_zhibo_forget).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return current(login).getView();
    }

    /** Fills the reset page with the phone, the code the server sent it, and the new password, and submits. */
    private void submitReset(View page, StubState.Account me, String password) throws Exception {
        ((TextView) page.findViewById(R.id.et_zhibo_phonenum)).setText(me.phone);
        page.findViewById(R.id.tv_zhibo_r_yan).performClick();
        Host.await(() -> HostRunner.server().smsCode(me.phone) != null);
        ((TextView) page.findViewById(R.id.et_zhibo_yanzheng)).setText(HostRunner.server().smsCode(me.phone));
        ((TextView) page.findViewById(R.id.et_zhibo_r_pass)).setText(password);
        page.findViewById(R.id.btn_zhibo_register).performClick();
    }

    @Test
    public void p7UserIdAndPasswordLogin() throws Exception {
        StubState.Account me = account("p7pass123", "p7nick");
        Activity show = Robolectric.buildActivity(ZhiboShowActivity.class,
                new Intent(app, ZhiboShowActivity.class).putExtra("AUTHORIZATION", false)).setup().get();
        HomeTest.usable(show.getWindow().getDecorView());
        ((TextView) show.findViewById(R.id.zhibo_login_edt_username)).setText(String.valueOf(me.userId));
        ((TextView) show.findViewById(R.id.zhibo_login_edt_password)).setText("p7pass123");
        show.findViewById(R.id.zhibo_login_btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(me.userId, AppKernelManager.localUser.getAiUserId());
        assertTrue(state.tokenMatches(me.userId, AppKernelManager.localUser.getToken()));
    }

    @Test
    public void p8AuthorizationAnswersSignedCallerOnly() throws Exception {
        StubState.Account me = account("p8pass123", "p8nick");
        Host.loginPhone(app, me.phone, "p8pass123");
        AppKernelManager.localUser = null; // Pink Live is not running: a new process, only the stored row is left
        DaoManager.getInstance().localUserDao = null;
        long time = System.currentTimeMillis();
        String pkg = "com.brirovio.sina.game.liveassistant";
        String sign = MD5.getMD5String((pkg + time + "SIGN_SECRET_PLACEHOLDER").getBytes());

        Activity signed = startedBy(pkg, authIntent(pkg, time, sign));
        HomeTest.usable(signed.getWindow().getDecorView());
        signed.findViewById(R.id.btn_sure_author).performClick();
        assertTrue(signed.isFinishing());
        assertEquals(501, shadowOf(signed).getResultCode());
        Intent result = shadowOf(signed).getResultIntent();
        assertEquals(me.userId, result.getLongExtra("user_id", 0));
        assertTrue(state.tokenMatches(me.userId, result.getStringExtra("user_token")));

        AppKernelManager.localUser = null; // a refused request signs no one in on the way
        Activity unsigned = startedBy(pkg, authIntent(pkg, time, (sign.charAt(0) == '0' ? "1" : "0") + sign.substring(1)));
        assertTrue(unsigned.isFinishing());
        assertEquals(502, shadowOf(unsigned).getResultCode());
        assertNull(AppKernelManager.localUser);
        // another app that names the Live Assistant's package, with its signature, gets no account
        Activity impostor = startedBy("com.other.app", authIntent(pkg, time, sign));
        assertTrue(impostor.isFinishing());
        assertEquals(502, shadowOf(impostor).getResultCode());
        assertNull(shadowOf(impostor).getResultIntent());
    }

    @Test
    public void p9TermsPageLoadsItsUrl() throws Exception {
        Activity chooser = Robolectric.buildActivity(ZhiboWelcomeActivity.class).setup().get();
        chooser.findViewById(R.id.tv_tiaokuan).performClick();
        Intent next = nextStarted();
        assertEquals(FuwutiaokuanFragment.class.getName(), next.getComponent().getClassName());
        Activity terms = Robolectric.buildActivity(FuwutiaokuanFragment.class, next).setup().get();
        WebView web = terms.findViewById(R.id.wv_guanzhu);
        HomeTest.usable(terms.getWindow().getDecorView());
        assertEquals("http://portal.example/service_provision.html", shadowOf(web).getLastLoadedUrl());
        Host.RawAnswer page = new Host.RawAnswer(); // the page as the web view gets it
        ZhiboContext.request(app, "http://portal.example/service_provision.html", new RequestParams(), false, page);
        assertTrue(page.await().body, page.body.contains("<title>服务条款</title>"));
    }

    // ---------------------------------------------------------------- helpers

    private static String newPhone() {
        return "138" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** A new phone account on the server with the password and nickname. */
    private StubState.Account account(String password, String nick) {
        StubState.Account a = state.register(newPhone(), password, "");
        a.nick = nick;
        return a;
    }

    /** The authorization screen as the app with that package starts it for a result. */
    private static Activity startedBy(String caller, Intent intent) {
        org.robolectric.android.controller.ActivityController<LoginAuthorizationActivity> screen =
                Robolectric.buildActivity(LoginAuthorizationActivity.class, intent);
        shadowOf(screen.get()).setCallingPackage(caller);
        return screen.setup().get();
    }

    private Intent authIntent(String pkg, long time, String sign) {
        // as the Live Assistant's SignInActivity asks for it
        Intent intent = new Intent("dravonia.intent.action.authorization.login")
                .addCategory("dravonia.intent.category.authorization.login");
        assertEquals(LoginAuthorizationActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent.setClass(app, LoginAuthorizationActivity.class)
                .putExtra("PARAMS_APP_NAME", "Live Assistant")
                .putExtra("PARAMS_APP_ICON", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .putExtra("PARAMS_APP_PACKAGE", pkg)
                .putExtra("PARAMS_AUTHORIZATION_SIGN", sign)
                .putExtra("PARAMS_AUTHORIZATION_TIME", time);
    }

    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static android.support.v4.app.Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_zhibo_log);
    }

    /** The next activity the app starts. */
    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        Host.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        return next[0];
    }
}
