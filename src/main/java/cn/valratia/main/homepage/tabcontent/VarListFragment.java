/*
 * Shows one home-page tab as a pull-to-refresh list of anchors, with an optional image banner as
 * the list header and an optional footer. newInstance stores the tab config in the fragment
 * arguments; onCreateView builds the views and then calls initData, whose OkGsonSurport loader
 * reports back through AnchorLister. AnchorLister either replaces (setAnchors) or extends
 * (appendAnchors) the anchorInfos list behind AnchorAdatper. Visibility reaches the fragment
 * through setUserVisibleHint, onResume and onPause, and the visible, viewCreated and
 * pendingRefresh flags let a tab shown before its view exists still register its loader and
 * refresh once the view is built. Banner entries come from a separate request and are parsed into
 * bannerData.
 */
package cn.valratia.main.homepage.tabcontent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.eventbus.GuestTipsEvent;
import cn.valratia.main.homepage.tabcontent.data.AnchorFillter;
import cn.valratia.main.homepage.tabcontent.data.AnchorSrc;
import cn.valratia.main.homepage.tabcontent.data.IDataSurport;
import cn.valratia.main.homepage.tabcontent.data.IHttpClient;
import cn.valratia.main.homepage.tabcontent.data.IHttpRequest;
import cn.valratia.main.homepage.tabcontent.data.OkGsonSurport;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.ZhiboWebActivity;
import cn.valratia.zhibofragment.TabFragment;
import cn.valratia.zhiboutil.NotificationsUtils;

import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.BannerImageLoader;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.FrescoUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.layout.WrapGridLayoutManager;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.PageTabEntityConfig;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VarListFragment extends TabFragment {
    RecyclerView recyclerView;
    private OkGsonSurport<AbsInfo> dataLoader;
    private List<AbsInfo> anchorInfos;
    private AnchorAdatper anchorAdapter;
    private RefreshLayout refreshLayout;
    /**
     * True while the tab is shown. It is set by a visible hint and onResume, and cleared by a
     * hidden hint, onPause and onDestroy. It gates the refresh in initData and the no-more-data
     * toast.
     */
    private boolean visible;
    private View rootView;
    private Banner banner;
    private FooterViewWrap footerView;
    private ACache cache;
    /**
     * Set in onCreateView before the views are built. Until then, visible hints defer their
     * refresh and banner playback calls do nothing.
     */
    private boolean viewCreated;
    /**
     * Records that the tab became visible before its view existed, so initData registers
     * dataLoader with AnchorListWrap.
     */
    private boolean pendingRefresh;
    /**
     * One map per banner entry kept by parseBannerJson, in the same order as bannerUrls, so a
     * banner click position indexes it directly.
     */
    List<Map<String, Object>> bannerData;
    /**
     * Time of the last refresh started from onResume. It starts at 0, so the first onResume after
     * the view exists always refreshes.
     */
    long lastRefreshTime;


    /**
     * Number of header views before the first anchor in the adapter: 0, or 1 once initBanner adds
     * the banner.
     */
    int headerCount = 0;
    List<String> bannerUrls = new ArrayList<>();
    private PageTabEntityConfig tabConfig;
    private boolean themeSelf;

    /**
     * The argument keys must match the ones initData reads back.
     */
    public static VarListFragment newInstance(PageTabEntityConfig tabConfig, boolean themeSelf){
        VarListFragment fragment = new VarListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tab_config",tabConfig);
        bundle.putBoolean("themeSelf",themeSelf);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void appendAnchors(List<AbsInfo> moreAnchors){
        if (moreAnchors != null){
            // Adapter positions count the header, so with a banner and 10 anchors the new rows are
            // inserted from position 11.
            int old = anchorInfos.size()+headerCount;
            anchorInfos.addAll(moreAnchors);
            anchorAdapter.notifyItemRangeInserted(old,moreAnchors.size());
        }
        // Runs even for a null list, so the load-more animation always ends.
        refreshLayout.finishLoadmore();
    }

    /**
     * autoRefresh starts the refresh animation and fires the OnRefreshListener from initViews,
     * which calls dataLoader.refresh. Every refresh therefore goes through that listener.
     */
    private void refreshAnchors(boolean show){
        if (refreshLayout !=null)
            refreshLayout.autoRefresh();
    }

    /**
     * Must run after initViews, because it attaches the empty view, footer and banner header to
     * anchorAdapter. Loader responses reach AnchorLister through a weak reference, so the loader
     * does not keep the fragment alive.
     */
    private void initData() {
        cache = ACache.get(getActivity());
        bannerData = new ArrayList<>();

        tabConfig = (PageTabEntityConfig) getArguments().getSerializable("tab_config");
        themeSelf = getArguments().getBoolean("themeSelf");
        AnchorSrc anchorSrc = new AnchorSrc();
        anchorSrc.setConfig(tabConfig);
        dataLoader = new OkGsonSurport<>(anchorSrc);
        dataLoader.setResponseListener(new AnchorLister(new WeakReference<>(this)));

        // The tab was made visible before this point, so the registration that setUserVisibleHint
        // skipped is done here.
        if (pendingRefresh) {
            AnchorListWrap.getInstance().setDataSource(dataLoader);
        }

        anchorAdapter.setEmptyView(createEmptyView());
        initFooter();


        // If the tab is already visible, the refresh starts now; otherwise a later visible hint or
        // onResume triggers it.
        if(visible) {
            refreshAnchors(true);
        }
        initBanner();
        loadBannerList();

    }

    /**
     * Picks the layout manager from the loader's data type. Type 0 is a plain list, type 3 is a
     * grid of 3 columns when YYBControlUtil is enabled and 2 otherwise, and type 2 is a 2-column
     * staggered grid. Any other type keeps the current manager, which is the linear one from
     * initViews until another is set.
     */
    private void setLayoutManagerByType() {
        switch (dataLoader.getDataType()){
            case 0:
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                break;
            case 3:
                WrapGridLayoutManager wrApGridLayoutManager ;
                if (YYBControlUtil.isYybEnabled()) {
                    wrApGridLayoutManager = new WrapGridLayoutManager(getActivity(), 3);
                } else {
                    wrApGridLayoutManager = new WrapGridLayoutManager(getActivity(), 2);
                }
                wrApGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(wrApGridLayoutManager);
                recyclerView.setHasFixedSize(true);
                break;
            case 2:
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                recyclerView.setHasFixedSize(true);
                break;

        }
    }
    /**
     * Errors are ignored so that reporting cannot interrupt the visibility change. For example,
     * tabConfig is still null when a visible hint arrives before initData.
     */
    private void reportStatistics(){
        try{
            HMTAgent.onResume(getContext());
            MobclickAgent.onEvent(getContext(),tabConfig.getYm_arg());
        }catch (Exception e){

        }
    }
    /**
     * A banner is built only when is_banner is 1. headerCount is set here because the banner
     * becomes the header.
     */
    private void initBanner() {
        if (tabConfig.getIs_banner() == 1){
            // The banner becomes the adapter's first header, so anchor positions shift by one from
            // here on.
            headerCount = 1;

            XmlPullParser parser = getResources().getLayout(R.layout.banner_attr_layout);
            AttributeSet attr = Xml.asAttributeSet(parser);
            try {
                int xmlEventType;
                // Advances the parser to the root element's start tag. The AttributeSet built from
                // the parser reads the attributes of the current tag, so Banner only receives the
                // layout's attributes after this loop.
                while ((xmlEventType = parser.next()) != XmlPullParser.START_TAG && xmlEventType != XmlPullParser.END_DOCUMENT) {
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            banner = new Banner(getContext(), attr);
            int width = ZhiboUIUtils.refreshScreenWidth(getActivity(), true);
            // Integer division happens first: a 1080 px width gives 1080 / 75 = 14, and 14 * 28 =
            // 392 px.
            int height = width / 75 * 28;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            banner.setLayoutParams(params);
            banner.setBannerStyle(1);
            banner.setIndicatorGravity(6);
            banner.setImageLoader(new BannerImageLoader());
            anchorAdapter.addHeaderView(banner);
            // Keeps the banner header and any footer shown alongside the empty view when there are
            // no anchors.
            anchorAdapter.setHeaderFooterEmpty(true, true);

            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    String href = bannerData.get(position).get("href").toString();
                    String open_type;
                    try {
                        // If an entry has no open_type, get returns null and toString throws, so
                        // the click falls back to "1".
                        open_type = bannerData.get(position).get("open_type").toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        open_type = "1";
                    }

                    // Type "2" opens an external browser; any other type opens the URL in
                    // ZhiboWebActivity.
                    if(open_type.equals("2")) {
                        openBrowser(getContext(), href);
                    }else{
                        Intent intent = new Intent(getContext(), ZhiboWebActivity.class);
                        intent.putExtra("href", href);
                        VarListFragment.this.startActivity(intent);
                    }
                }
            });
        }
    }
    private void loadBannerList() {
        // Does nothing when the tab config has no banner, so a tab without a banner never sends
        // this request.
        if (banner == null)
            return;

        String tab = dataLoader.getTabParam();
        String url = String.format("http://app.live.example/frontend/web/index.php?r=site/bannerlist&user_id=%s&version=%s&qid=%s&type=2&pid=%s&tab=%s",
                String.valueOf(AppKernelManager.localUser.getAiUserId()),
                ZhiboContext.getVersion(getContext()),
                UtilManager.getInstance().getPhone(getContext()).getChannelId(),
                String.valueOf(Constant.PID),
                tab);

        // A failed request is ignored, and the banner keeps whatever images it already has.
        IHttpClient.getInstance().setUrl(url).setListener(new IHttpClient.URLListner() {
            @Override
            public void onFailure(IHttpRequest request, IOException e) {

            }

            @Override
            public void onSuccess(IHttpRequest request, String result) {
                parseBannerJson(result);
            }
        }).send();
    }
    private View createEmptyView() {
        return EmptyViewWrap.createEmptyView(getContext(), tabConfig.getJumpto());
    }
    private void initFooter() {
        // The footer loads from its own AnchorSrc with config "A", separate from dataLoader, while
        // its type comes from this tab's jumpto. It is attached up front only when it has a
        // special type; updateFooter adds or removes it later.
        AnchorSrc anchorSrc = new AnchorSrc();
        anchorSrc.setConfig(new PageTabEntityConfig("A"));
        footerView = new FooterViewWrap(tabConfig.getJumpto(), anchorSrc);
        if(footerView.hasSpecialType()){
            anchorAdapter.addFooterView(footerView.getView(getContext()));
        }
    }

    /**
     * Asks once for notification permission, on the "D" tab only. The prompt appears only while
     * notifications are off and the cached quanxian_showed flag is not "true".
     */
    private void showNotificationDialog() {
        if (tabConfig == null)
            return;

        if (tabConfig.getJumpto().compareToIgnoreCase("D") == 0)
        {
            try {
                if (TextUtils.isEmpty(cache.getAsString("quanxian_showed")) ||
                        !cache.getAsString("quanxian_showed").equalsIgnoreCase("true"))
                {
                    if (!NotificationsUtils.areNotificationsEnabled(MyApplication.application)) {
                        CustomDialogUtil.showDialog(getActivity(),
                                getString(R.string.tishi),
                                getString(R.string.jiGuangToast),
                                getString(R.string.goto_set),
                                getString(R.string.cancel), new CustomDialogUtil.CustomDlgOnClick() {
                                    @Override
                                    public void OnClick(boolean confirm) {
                                        // The settings page opens when the dialog callback reports
                                        // false.
                                        if (!confirm) {
                                            NotificationsUtils.openNotificationSettings(getActivity(), 0);
                                        }
                                    }
                                }, true);
                        // The flag is saved only after the dialog was actually shown. If
                        // notifications are already on, the check runs again on the next visible
                        // hint.
                        cache.put("quanxian_showed", "true");
                    }
                }
            }catch (Exception e){

            }
        }
    }

    private void openBrowser(Context context, String url){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Prefers the com.android.browser component, and lets the system choose when it is
        // missing.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setComponent(null);
            context.startActivity(intent);
        }
    }
    private void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_maincontent);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout j_refreshLayout) {
                dataLoader.refresh();
                // Clears a no-more-data state left by a previous load-more, so paging works again
                // after a refresh.
                j_refreshLayout.resetNoMoreData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                dataLoader.loadMore();

            }
        });
        refreshLayout.setEnableLoadmore(true);

        // The list survives view recreation, so the adapter is built on the same list instance the
        // loader callbacks fill.
        if (anchorInfos == null)
            anchorInfos = new ArrayList<>();
        anchorAdapter = new AnchorAdatper(getContext(),anchorInfos);
        recyclerView.setAdapter(anchorAdapter);


        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // Keeps at most 2 recycled views of view type 0, plus 2 cached item views.
        recycledViewPool.setMaxRecycledViews(0,2);
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setItemViewCacheSize(2);
        // Starts as a plain list; setAnchors switches to the manager for the data type when the
        // first result arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        anchorAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // Each entry is cast to AnchorInfo. The room activity receives the anchor, this tab's
            // config, themeSelf and src 0.
            ZhuboInfo.AnchorInfo anchor = (ZhuboInfo.AnchorInfo) anchorInfos.get(position);
            Intent intent = new Intent(getContext(), LookRoomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Bundle bundle = new Bundle();
            bundle.putSerializable("roominfo", anchor);
            bundle.putInt("src", 0);
            bundle.putSerializable("config", tabConfig);
            bundle.putBoolean("themeSelf", themeSelf);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        });
    }

    private void parseBannerJson(String response) {
        bannerUrls.clear();
        try {
            JSONArray jsonArray = new JSONArray(response);
            UtilLog.info("banner", response);
            bannerData.clear();
            for(int i = 0; i<jsonArray.length(); i++){
                JSONObject object = (JSONObject) jsonArray.get(i);
                // Keeps an entry unless it has tripartite equal to 2 while the banner switch is
                // off. For example, tripartite 2 with the switch off is skipped, and tripartite 1
                // is kept.
                if (!object.has("tripartite") || 2 != object.getInt("tripartite") || UtilSwitch.getInstance().isBannerShow()) {
                    Map<String, Object> banner = new HashMap<>();
                    // order_id, id, href and url are required: a missing one throws JSONException,
                    // which ends the whole parse before setImages, so the banner keeps its
                    // previous images.
                    banner.put("order_id", object.getString("order_id"));
                    banner.put("id", object.getString("id"));
                    banner.put("href", object.getString("href"));
                    UtilLog.info("zhubo", object.getString("url"));
                    banner.put("url", object.getString("url"));

                    try {
                        UtilLog.info("open_type", object.getString("open_type"));
                        // open_type is optional; when it is missing, the key is left out of the
                        // map and a click falls back to type "1".
                        banner.put("open_type", object.getString("open_type"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bannerData.add(banner);
                }
            }

            for (int j = 0; j< bannerData.size(); j++){
                bannerUrls.add(bannerData.get(j).get("url").toString());
            }
            // This banner is the field. The map of the same name exists only inside the loop.
            banner.setImages(bannerUrls);
            banner.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The footer is updated before the list changes, and the refresh animation is ended for both
     * null and non-null results. A null result still empties the list; only a non-null one resets
     * the layout manager.
     */
    private void setAnchors(List<AbsInfo> anchors) {
        updateFooter(anchors);
        refreshLayout.finishRefresh(true);
        if (anchors != null)
            setLayoutManagerByType();
        anchorInfos.clear();
        if (anchors != null)
            anchorInfos.addAll(anchors);
        anchorAdapter.notifyDataSetChanged();
    }

    private void updateFooter(List<AbsInfo> anchors) {
        if (footerView.hasSpecialType()){
            View footer = footerView.getView(getContext());
            // For an empty result, the footer is added if no footer is present yet, and the empty
            // view, which must be a FrameLayout, is set to 120 dp (360 px at density 3). A
            // non-empty result removes the footer.
            if (anchors == null || anchors.size()<=0){
                if(anchorAdapter.getFooterLayoutCount()<=0) {
                    anchorAdapter.addFooterView(footer);
                }
                FrameLayout nullFooters = (FrameLayout) anchorAdapter.getEmptyView();
                ViewGroup.LayoutParams params = nullFooters.getLayoutParams();
                int height = ZhiboUIUtils.dip2px(getContext(), 120);
                if(params != null && params.height != height){
                    params.height = height;
                    nullFooters.setLayoutParams(params);
                }
            } else {
                anchorAdapter.removeFooterView(footer);
            }
        }
    }

    private void setBannerPlaying(boolean isVisibleToUser) {
        // Does nothing until the view exists and a banner was built.
        if (!viewCreated || banner == null)
            return;

        if (isVisibleToUser){
            banner.startAutoPlay();
        } else {
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilLog.info("var1",toString()+ "onDestroy: ");
        // Empties the shared list and resets all three flags, so a new view starts with no pending
        // refresh.
        anchorInfos.clear();
        visible = false;
        viewCreated = false;
        pendingRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_var_list, null);
        // Set before initViews and initData so that calls made during them see the view as built.
        viewCreated = true;
        initViews(rootView);
        initData();
        UtilLog.info("var1",toString()+ "onCreateView: ");
        return rootView;
    }

    public void scrollToTop() {
        // Exceptions are ignored, for example when no view has been created and recyclerView is
        // still null.
        try {
            recyclerView.scrollToPosition(0);
        } catch (Exception e) {
        }
    }

    @Override
    public String getTabTitle() {
        return "a";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        UtilLog.info("var1",toString()+ "onHiddenChanged: "+hidden);
    }

    public PageTabEntityConfig getTabConfig(){
        return tabConfig;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the tab becomes visible, statistics are reported. With a view, the tab refreshes,
        // registers its loader with AnchorListWrap and may show the notification prompt; without
        // one, the work is deferred through pendingRefresh.
        if (isVisibleToUser) {
            reportStatistics();

            visible = true;
            if (viewCreated) {
                refreshAnchors(true);
                AnchorListWrap.getInstance().setDataSource(dataLoader);
                showNotificationDialog();

            } else {
                pendingRefresh = true;
            }
        } else{
            pendingRefresh = false;
            visible = false;
        }
        // Banner autoplay follows visibility in both branches.
        setBannerPlaying(isVisibleToUser);
        UtilLog.info("var1",toString()+ "setUserVisibleHint: "+isVisibleToUser);
    }

    @Override
    public void fragmentVisible() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGuestTip(GuestTipsEvent guestTipsEvent) {
        if (guestTipsEvent != null || !visible) {
            if (tabConfig == null)
                return;

            // Only the "D" tab responds: a type 3 event refreshes it. Other types and errors are
            // ignored.
            if (tabConfig.getJumpto().compareToIgnoreCase("D") == 0) {
                try {
                    switch (guestTipsEvent.getType()) {
                        case 3:
                            refreshAnchors(true);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (viewCreated){
            visible = true;
            long t = System.currentTimeMillis();
            // Refreshes when more than 60 seconds have passed since the last refresh from here;
            // for example, coming back after 45 seconds skips the refresh.
            if(t - lastRefreshTime > 60*1000) {
                refreshAnchors(false);
                lastRefreshTime = t;
            }else {
                // Within the 60 seconds, the current list is filtered instead, but only when
                // AnchorFillter reports a pending addition.
                if(AnchorFillter.getInstance().consumeAdded()) {
                    AnchorFillter.getInstance().filterAnchors(anchorInfos);
                    anchorAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setBannerPlaying(false);
        // Stops banner autoplay and drops Fresco's memory caches while the tab is in the
        // background.
        FrescoUtil.clearMemoryCaches();
        visible = false;
    }

    /**
     * Routes loader results to the fragment: refreshStatus 0 replaces the list, 1 appends to it,
     * and any other value ends whichever animation is running as failed. If the fragment has been
     * collected, the reference returns null and the resulting exception drops the response inside
     * the try.
     */
    private static class AnchorLister implements IDataSurport.IDataResponse<AbsInfo> {
        WeakReference<VarListFragment> fragmentRef;
        public AnchorLister(WeakReference<VarListFragment> fragment) {
            this.fragmentRef = fragment;
        }
        @Override
        public void onResponse(List<AbsInfo> infos, int refreshStatus, boolean noMore) {
            try {
                if (refreshStatus == 0) {
                    fragmentRef.get().setAnchors(infos);
                } else if (refreshStatus == 1) {
                    fragmentRef.get().appendAnchors(infos);
                    // The toast appears only when the tab is visible. It is built from the
                    // nomoredata_normal format and the tab name.
                    if (noMore && fragmentRef.get().visible) {
                        String format = String.format(fragmentRef.get().getString(R.string.nomoredata_normal), fragmentRef.get().getTabConfig().getTab_name());
                        ZhiboUIUtils.showShortToast(fragmentRef.get().getActivity().getApplicationContext(), format);
                    }

                }else {
                    if (!fragmentRef.get().refreshLayout.isRefreshing()) {
                        fragmentRef.get().refreshLayout.finishLoadmore(false);
                    }else {
                        fragmentRef.get().refreshLayout.finishRefresh(false);
                    }
                }

                // Marks paging as finished after any status. A later pull-to-refresh clears this
                // through resetNoMoreData.
                if (noMore ) {
                    fragmentRef.get().refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }catch (Exception e){}
        }
    }
}
