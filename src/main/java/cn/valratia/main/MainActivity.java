/*
 * Main screen with bottom tabs that swap fragments inside one content container: a home list, a
 * "me" page, and two web pages that show order lists. Each switch opens one transaction. It looks
 * up the fragments already registered under their tags, hides every known fragment, then shows the
 * wanted one or adds a new one under its tag. Looking fragments up by tag lets fragments restored
 * after a recreate be reused rather than added twice. The light and dark status-bar overrides do
 * the tab switching: light shows the home list and dark shows the "me" page, with a login prompt
 * for guests.
 */
package cn.valratia.main;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.valratia.main.homepage.MainFragment;
import cn.valratia.main.homepage.WebFragment;
import cn.valratia.zhibofragment.ZhiboMeFragment;

import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;

public class MainActivity extends MainBaseActivity implements View.OnClickListener {


    private RelativeLayout liveTab;
    private RelativeLayout meTab;
    private FrameLayout contentLayout;

    private MainFragment mainFragment;
    private ZhiboMeFragment zhiboMeFragment;
    private WebFragment anchorOrderFragment;
    private WebFragment userOrderFragment;

    /**
     * View ids of the four tabs that setTabSelected highlights. Only one is selected at a time.
     */
    int[] tabIds = new int[]{R.id.iv_zhibo_l, R.id.iv_zhibo_me, R.id.rl_anchor_order, R.id.ll_user_order};

    /**
     * Marks only the tab whose id equals tabResId as selected. A tab missing from the layout makes
     * findViewById return null. The exception that follows is swallowed and ends the loop, so tabs
     * after it keep their old state.
     */
    private void setTabSelected(int tabResId, boolean isSelct) {
        try {
            for (int tabId : tabIds) {
                findViewById(tabId).setSelected(tabId == tabResId);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Reuses the fragment already registered under customkey while it was made for the same url;
     * a fragment made for another url is replaced.
     */
    protected WebFragment showWebFragment(String customkey, String url) {
        // This calls the base version, not this class's override, so it neither checks login nor
        // shows the "me" fragment.
        super.setDarkStatusBar();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        WebFragment fragment = (WebFragment) fragmentManager.findFragmentByTag(customkey);
        // hideFragments reaches fragments held in fields, and loads restored order fragments into
        // their fields by tag when those fields are still empty.
        hideFragments(transaction);
        if (fragment != null && !url.equals(fragment.getArguments().getString("href"))) {
            transaction.remove(fragment);
            fragment = null;
        }
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            fragment = WebFragment.newInstance(url);
            transaction.add(R.id.fl_zhibo_content, fragment, customkey);
        }
        // Allowing state loss lets the switch go through even after the activity saved its state.
        // The switch may then be lost on restore.
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    @Override
    protected int getLayoutId() {

        // The pink channel uses its own layout. Both layouts must contain the ids looked up in
        // initVars.
        return ChannelUtil.isPinkChannel(this) ? R.layout.main_pink_activity : R.layout.zhibo_main_activity;
    }

    @Override
    protected View getPopupAnchorView() {
        // Popups from the base class are anchored to the "me" tab.
        return meTab;
    }


    @Override
    protected void setLightStatusBar() {
        super.setLightStatusBar();
        // Highlights the live tab as well, so this works the same when reached from
        // jumpToHomePage.
        setTabSelected(R.id.iv_zhibo_l, true);
        showFragment(1);
        try {
            // Scrolls the current list to the top. On the first switch the home fragment was only
            // just added and has no view or adapter yet. This then throws, and the exception is
            // only logged.
            mainFragment.refreshCurrentFragment();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setDarkStatusBar() {
        super.setDarkStatusBar();

        // A guest is sent to login and stays on the current page.
        if (SignInOut.getInstance().isSignTypeUnset()) {
            invokeLogin();
        } else {
            showFragment(2);
        }
    }


    /**
     * Hides every fragment this activity knows. The order-page fields can be empty after a
     * recreate, so they are filled from the fragment manager first. Without that, restored order
     * pages would stay visible on top of the new one.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null)
            transaction.hide(mainFragment);
        if (zhiboMeFragment != null)
            transaction.hide(zhiboMeFragment);
        if (anchorOrderFragment == null)
            anchorOrderFragment = (WebFragment) fragmentManager.findFragmentByTag("anchor");
        if (userOrderFragment == null)
            userOrderFragment = (WebFragment) fragmentManager.findFragmentByTag("userorder");
        if (anchorOrderFragment != null) {
            transaction.hide(anchorOrderFragment);

        }
        if (userOrderFragment != null) {
            transaction.hide(userOrderFragment);
        }

    }

    @Override
    public void initVars() {
        // The same container is the parent of every fragment added in this class.
        contentLayout = (FrameLayout) findViewById(R.id.fl_zhibo_content);
        UtilLog.info("zhibome", "YYBControlUtil.canOpen()=" + YYBControlUtil.isYybEnabled());

        findViewById(R.id.iv_zhibo_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_zhibo_icon).setOnClickListener(this);

        liveTab = (RelativeLayout) findViewById(R.id.iv_zhibo_l);
        meTab = (RelativeLayout) findViewById(R.id.iv_zhibo_me);
        // The live tab starts highlighted to match the home fragment that is shown first.
        liveTab.setSelected(true);
        liveTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        // the order tabs are missing in some layouts
        try {
            findViewById(R.id.rl_anchor_order).setOnClickListener(this);
            findViewById(R.id.ll_user_order).setOnClickListener(this);
        } catch (Exception e) {

        }

    }

    /**
     * performClick runs onClick right away, which shows the home fragment. The home fragment's tab
     * is then picked by name, where names look like "jumpto=B" and are compared ignoring case.
     */
    @Override
    public void jumpToHomePage(String name) {
        liveTab.performClick();
        mainFragment.selectTab(name);
    }


    @Override
    public void onClick(View view) {

        // Runs before the switch, so the clicked tab is highlighted even when a guest is sent to
        // login. The start-live icon is not in tabIds, so clicking it clears every highlight.
        setTabSelected(view.getId(),true);
        switch (view.getId()) {
            case R.id.iv_zhibo_l:
                setLightStatusBar();
                break;
            case R.id.iv_zhibo_icon:
                onStartLiveClick();
                break;
            case R.id.iv_zhibo_me:
                if (SignInOut.getInstance().isSignTypeUnset()) {
                    invokeLogin();
                } else {
                    // The override checks sign-in again and then shows fragment 2.
                    setDarkStatusBar();
                }

                break;
            case R.id.rl_anchor_order:
                // The returned fragment is kept so that hideFragments can hide it on later
                // switches.
                anchorOrderFragment = showWebFragment("anchor", "http://live.streamsite.example/weeklist/index.html");
                break;
            case R.id.ll_user_order:
                // The page carries the local user id in its query, so a change of user replaces
                // the fragment with one on the new url.
                userOrderFragment = showWebFragment("userorder", "http://app.live.streamsite.example/frontend/web/index.php?r=giftrec/index&user_id=" + AppKernelManager.localUser.getAiUserId());
                break;
            default:
                break;
        }
    }

    /**
     * Position 1 is the home list (tag "TAG1") and 2 is the "me" page (tag "TAG2"). Any other
     * position opens a transaction but never commits it, so nothing changes.
     */
    @Override
    public void showFragment(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both fields are reloaded by tag each time. A null result means no fragment was ever
        // added under that tag, so a new one is created.
        mainFragment = (MainFragment) fragmentManager.findFragmentByTag("TAG1");
        zhiboMeFragment = (ZhiboMeFragment) fragmentManager.findFragmentByTag("TAG2");
        hideFragments(transaction);
        switch (position) {
            case 1:
                if (mainFragment != null) {
                    transaction.show(mainFragment);
                } else {
                    mainFragment = MainFragment.newInstance();
                    transaction.add(R.id.fl_zhibo_content, mainFragment, "TAG1");
                }
                transaction.commitAllowingStateLoss();
                break;
            case 2:
                if (zhiboMeFragment != null) {
                    transaction.show(zhiboMeFragment);
                } else {
                    zhiboMeFragment = new ZhiboMeFragment();
                    transaction.add(R.id.fl_zhibo_content, zhiboMeFragment, "TAG2");
                }
                transaction.commitAllowingStateLoss();
                break;


            default:
                break;
        }
    }


}
