/*
 * Home page: a sliding tab strip over a ViewPager with one list fragment per configured tab. The
 * tab list is JSON, read from the local cache when present and otherwise fetched from the server.
 * setTabs parses it, sorts it by order id, drops type "A" tabs while a switch is on, builds the
 * list fragments and a new adapter, and selects the default tab. Every failed load, whether the
 * request, the response code, parsing or an empty list, ends in jumpToGameCenter. Buttons open
 * search, charts or the AQ screen for signed-in users; guests get a register prompt instead. User
 * info is refreshed on resume and whenever the fragment is shown again.
 */
package cn.valratia.main.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valratia.aqsystem.live.AQMainActivity;
import cn.valratia.main.homepage.aristocrat.AristocratWrap;
import cn.valratia.main.homepage.tabcontent.VarListFragment;
import cn.valratia.main.homepage.tabcontent.data.IHttpClient;
import cn.valratia.main.homepage.tabcontent.data.IHttpRequest;
import cn.valratia.zhiboactivity.SearchActivity;
import cn.valratia.zhiboactivity.ZhiboWebActivity;
import cn.valratia.zhiboui.GuestRegisterTipDialog;
import cn.valratia.zhiboutil.GameCenterJumpManager;

import com.flyco.tablayout.SlidingTabLayout;
import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.GsonTools;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;
import com.brirovio.sina.libcommon.zhiboentity.PageTabEntityConfig;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener {


    ViewPager viewPager;
    private SlidingTabLayout tabLayout;


    private MainViewPagerAdapter pagerAdapter;
    /**
     * One list object is reused: setTabs clears and refills it, and the adapter holds this same
     * list.
     */
    private List<VarListFragment> fragments = new ArrayList<>();

    private ACache cache;
    /**
     * Built alongside the fragments as "jumpto=" plus the upper-cased type, and looked up by
     * selectTab.
     */
    private List<String> tabNames;


    private AristocratWrap aristocratWrap;
    private GuestRegisterTipDialog guestRegisterTipDialog;

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    private void loadTabs() {

        // cached tab config is used first, otherwise it is fetched from the server
        String json = cache.getAsString("CACHE_TAB");
        // A missing or empty cache entry leads to the network request.
        if (!TextUtils.isEmpty(json)) {
            UtilLog.info("MainTab", "========cache=========" + json);
            setTabs(json);
        } else {

            // The request carries the local user's id, token, MAC address and app version.
            IHttpClient.getInstance().
                    setUrl("https://api.live.streamsite.example/userinfo/tab/index.html").
                    addParam("user_id", AppKernelManager.localUser.getAiUserId()).
                    addParam("token", AppKernelManager.localUser.getToken()).
                    addParam("reg_mac", ZhiboContext.getMac()).
                    addParam("version", AppUtils.getVersionName(getActivity())).setListener(new IHttpClient.URLListner() {
                @Override
                public void onFailure(IHttpRequest iHttpRequest, IOException e) {
                    jumpToGameCenter();
                }

                @Override
                public void onSuccess(IHttpRequest iHttpRequest, String response) {
                    // Becomes true only for code 200 with a "161" entry in data. Any other
                    // response or any exception leaves it false and takes the fallback.
                    boolean isDone=false;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The tab list is cached only after setTabs has built tabs from it,
                            // so later starts read only a list that worked.
                            if (data.has("161")) {
                                MainViewPagerAdapter previousAdapter = pagerAdapter;
                                setTabs(data.getString("161"));
                                // setTabs assigns a new adapter only after it has built the tabs.
                                // On an empty list or a parse error it leaves the field as it was,
                                // so an unchanged reference means the list did not work.
                                if (pagerAdapter != previousAdapter) {
                                    cache.put("CACHE_TAB", data.getString("161"));
                                    UtilLog.info("MainTab", "========cache=========" + data.getString("161"));
                                }
                                // Set even when setTabs failed, since setTabs has then already run
                                // the fallback itself.
                                isDone=true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(!isDone)
                    {
                        jumpToGameCenter();
                    }
                }
            }).send();
        }
    }



    /**
     * The fallback for every failed tab load; it only clears GameCenterJumpManager's records.
     */
    private void jumpToGameCenter() {
        GameCenterJumpManager.getInstance().clearRecords();
    }

    private void initViews(View view) {
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTabLayout);
        view.findViewById(R.id.iv_search_main).setOnClickListener(this);
        ImageView iv_charts_out = (ImageView) view.findViewById(R.id.iv_charts_out);
        view.findViewById(R.id.btn_aq_main_index).setOnClickListener(this);
        // The charts button is shown and clickable only when this switch is enabled; otherwise it
        // is removed from the layout.
        if (YYBControlUtil.isYybEnabled()) {
            iv_charts_out.setOnClickListener(this);
        } else {
            iv_charts_out.setVisibility(View.GONE);
        }

    }

    /**
     * cache must already be set, and tabNames must exist before loadTabs. On a cache hit, setTabs
     * runs at once and clears tabNames.
     */
    private void initData() {


        tabNames = new ArrayList<>();
        aristocratWrap = new AristocratWrap(getActivity(), cache);
        loadTabs();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isPinkChannel = ChannelUtil.isPinkChannel(getContext().getApplicationContext());
        View view = inflater.inflate(isPinkChannel ? R.layout.zhibo_fragment_pink : R.layout.zhibo_fragment, null);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        // The cache is created before initData, which hands it to AristocratWrap and reads tabs
        // from it.
        cache = ACache.get(getActivity());
        initViews(view);
        initData();
        return view;
    }


    /**
     * Scrolls the visible list to the top. This throws while no adapter exists, that is, before
     * tabs have loaded or after every load failed.
     */
    public void refreshCurrentFragment() {
        int position = viewPager.getCurrentItem();
        VarListFragment fragment = (VarListFragment) pagerAdapter.getItem(position);
        fragment.scrollToTop();
    }


    public void setTabs(String json) {
        // An index among kept tabs only. For example, with configs sorted as A (skipped), B, and C
        // marked default, C gets index 1 and becomes the opening tab.
        int defaultX = 0;
        try {
            tabNames.clear();
            UtilLog.info("mainfragment", json);
            List<PageTabEntityConfig> configList = GsonTools.fromJsonArray(json, PageTabEntityConfig.class);
            // Ascending order id by subtraction, so 3 and 1 give 2 and put 1 first.
            // Collections.sort is stable, so equal ids keep their JSON order.
            Collections.sort(configList, new Comparator<PageTabEntityConfig>() {

                private int compareOrder(PageTabEntityConfig o1, PageTabEntityConfig o2) {
                    return o1.getOrder_id() - o2.getOrder_id();
                }

                @Override
                public int compare(PageTabEntityConfig o1, PageTabEntityConfig o2) {
                    return compareOrder(o1, o2);
                }
            });
            // An empty list is turned into an exception to share the catch path. The adapter and
            // its fragments are then left as they were.
            if (configList.size() > 0) {

                int index = 0;
                GameCenterJumpManager.getInstance().clearRecords();
                fragments.clear();
                for (PageTabEntityConfig config : configList) {


                    // Upper-cased so that type matching and tab names ignore case.
                    String jumpTo = config.getJumpto().toUpperCase();
                    // tabs of type "A" are left out while the switch is on
                    if (jumpTo.equals("A") && UtilSwitch.getInstance().isDefaultSwitchOn()) {
                        continue;
                    }

                    // When several tabs are marked default, the last kept one wins.
                    if (config.getDefaultX().equals("1")) {
                        defaultX = index;
                    }


                    VarListFragment listFragment = VarListFragment.newInstance(config, true);
                    tabNames.add("jumpto=" + jumpTo);
                    fragments.add(listFragment);
                    index++;
                }

                // The adapter gets the kept fragments and the full sorted config list, which it
                // uses for titles.
                pagerAdapter = new MainViewPagerAdapter(getChildFragmentManager(), fragments, configList);
                viewPager.setAdapter(pagerAdapter);
                // The strip is bound after the pager has its adapter, then moved to the default
                // tab.
                tabLayout.setViewPager(viewPager);
                tabLayout.setCurrentTab(defaultX);

            } else {

                throw new Exception("返回标签不能为空");
            }


        } catch (Exception e) {
            e.printStackTrace();
            jumpToGameCenter();
        }
    }




    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // User info is refreshed when this fragment is shown again.
        if (!hidden) {
            aristocratWrap.refreshUserInfo(AppKernelManager.localUser.getAiUserId());
        }
    }

    /**
     * Selects the first tab whose stored name equals the given name ignoring case. An unknown name
     * changes nothing. Exceptions, such as a null name or tabs not yet built, are swallowed.
     */
    public void selectTab(String name) {
        try {

            for (int i = 0; i < tabNames.size(); i++) {
                if (name.compareToIgnoreCase(tabNames.get(i)) == 0) {
                    tabLayout.setCurrentTab(i);
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        {

            // A guest gets the prompt for every button and none of the actions run. One dialog
            // instance is reused across clicks.
            if (SignInOut.getInstance().isSignTypeUnset()) {
                if (guestRegisterTipDialog == null) {
                    guestRegisterTipDialog = GuestRegisterTipDialog.newInstance();
                }
                guestRegisterTipDialog.setTitle(getString(R.string.guest_title1));
                guestRegisterTipDialog.setTipContent(getString(R.string.guest_content_tip4));
                guestRegisterTipDialog.setGuest(false);
                guestRegisterTipDialog.show(getActivity().getFragmentManager(), "GUESTREGISTERTIP.DIALOG");
            } else {
                switch (view.getId()) {
                    case R.id.iv_charts_out:
                        Intent intent = new Intent(getActivity(), ZhiboWebActivity.class);
                        intent.putExtra("href", "http://live.streamsite.example/weeklist/index.html");
                        getActivity().startActivity(intent);
                        break;
                    case R.id.iv_search_main:
                        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                        getActivity().startActivity(searchIntent);
                        break;
                    case R.id.btn_aq_main_index:
                        Intent aqIntent = new Intent(getContext(), AQMainActivity.class);
                        // Brings an existing AQ screen in this task to the front instead of
                        // stacking a new one.
                        aqIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(aqIntent);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hiding and showing does not pass through onResume, so onHiddenChanged covers that case.
        aristocratWrap.refreshUserInfo(AppKernelManager.localUser.getAiUserId());
    }

    @Override
    public void onPause() {
        super.onPause();
    }



}
