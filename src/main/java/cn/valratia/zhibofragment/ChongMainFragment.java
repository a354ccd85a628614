/*
 * Shows the user's account balance and an optional game-balance row, lists up to three
 * customer-service WeChat ids, and opens one of three payment screens when the user taps an entry.
 * onCreateView inflates the layout, calls initViews to wire the views and the id rows, and then
 * reads the room id from the arguments. onResume reloads the balance each time. Each tap goes to
 * startPayFragment, which passes the room id on, sets the host activity's title and adds the
 * screen over the money container. The three payment fragments are built on first use and reused
 * after that.
 */
package cn.valratia.zhibofragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;

import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChongMainFragment extends Fragment implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between accepted taps on the main top-up entry, checked in
     * onClick.
     */
    private static final long DELAY = 1000L;
    /**
     * Only read in initViews: false leaves the game balance row INVISIBLE, so it keeps its layout
     * space; true shows it.
     */
    private boolean isRootShow = false;
    private TextView userBalanceText;
    private TextView gameBalanceText;
    private LinearLayout kefuLayout1;
    private LinearLayout kefuLayout2;
    private LinearLayout kefuLayout3;
    /**
     * Parallel to kefuTexts: index i holds the row that contains kefuTexts[i], so showing a row
     * and filling its text use the same index.
     */
    LinearLayout[] kefuLayouts;
    private LinearLayout kefuContainer;
    private TextView wechatText1;
    private TextView wechatText2;
    private TextView wechatText3;
    /**
     * Filled from the customer-service JSON in initViews; stays null if parsing fails before the
     * array is created, which hides the whole block.
     */
    String[] wechatIds;
    TextView[] kefuTexts;
    /**
     * The three payment fragments are created lazily in onClick and reused; startPayFragment gives
     * them a new arguments bundle each time.
     */
    private ZhiboChongFragment chongFragment;
    private ZhiboChongGameFragment gameChongFragment;
    private ZhiboGameCoin2UPointFragment gameCoinFragment;
    /**
     * Taken from the "roomid" argument, -1 when absent, and forwarded unchanged to every payment
     * fragment.
     */
    private int roomId;
    private View rootView;
    /**
     * Time of the last tap on the main top-up entry. It is updated on every tap, including
     * rejected ones.
     */
    private long lastClickTime = 0;

    /**
     * 初始化Views
     *
     * @param rootView：该页面的根View
     */
    private void initViews(View rootView) {
        userBalanceText = (TextView) rootView.findViewById(R.id.tv_user_acount);
        rootView.findViewById(R.id.ll_pay_main).setOnClickListener(this);
        rootView.findViewById(R.id.ll_pay_udian).setOnClickListener(this);
        gameBalanceText = (TextView) rootView.findViewById(R.id.tv_game_acount);
        rootView.findViewById(R.id.ll_pay_game).setOnClickListener(this);
        rootView.findViewById(R.id.rl_game_root).setVisibility(isRootShow ? View.VISIBLE : View.INVISIBLE);
        kefuContainer=(LinearLayout) rootView.findViewById(R.id.ll_chong_fu);
        wechatText1=(TextView) rootView.findViewById(R.id.tv_weikefu1);
        wechatText2=(TextView) rootView.findViewById(R.id.tv_weikefu2);
        wechatText3=(TextView) rootView.findViewById(R.id.tv_weikefu3);
        kefuLayout1=(LinearLayout) rootView.findViewById(R.id.ll_kefu1);
        kefuLayout2=(LinearLayout) rootView.findViewById(R.id.ll_kefu2);
        kefuLayout3=(LinearLayout) rootView.findViewById(R.id.ll_kefu3);
        // All three rows start hidden so that only rows that receive an id below become visible.
        kefuLayout1.setVisibility(View.GONE);
        kefuLayout2.setVisibility(View.GONE);
        kefuLayout3.setVisibility(View.GONE);
        kefuLayouts=new LinearLayout[]{kefuLayout1,kefuLayout2,kefuLayout3};
        kefuTexts=new TextView[]{wechatText1,wechatText2,wechatText3};
        boolean showKefu= UtilSwitch.getInstance().isCustomerServiceShow();
        String kefuInfo=UtilSwitch.getInstance().getCustomerServiceInfo();
        // The setting must be a JSON array of objects, each with a "wechat" string. Any exception
        // is printed and swallowed; if entry i fails, the slots from i on stay null.
        try {
            JSONArray jsonArray=new JSONArray(kefuInfo);
            wechatIds=new String[jsonArray.length()];
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                wechatIds[i]=jsonObject.getString("wechat");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (showKefu && wechatIds != null) {
            // Shows min(3, ids) rows: 5 ids show 3 rows and 2 ids show 2, with the third left
            // GONE. An empty array shows no rows but still makes the container visible.
            int showWechatCount=kefuTexts.length<wechatIds.length?kefuTexts.length:wechatIds.length;
            for(int i=0;i<showWechatCount;i++){
                kefuLayouts[i].setVisibility(View.VISIBLE);
                kefuTexts[i].setText(wechatIds[i]);
            }
            kefuContainer.setVisibility(View.VISIBLE);
        } else {
            kefuContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_chong_main, container, false);
        initViews(rootView);
        // getArguments() must not be null here, so this fragment has to be created with an
        // arguments bundle.
        roomId = getArguments().getInt("roomid", -1);
        this.rootView = rootView;
        return rootView;
    }

    /**
     * 刷新用户余额
     */
    private void refreshBalance(boolean reLoad) {
        // The balance string returned by the account is shown at once. The Runnable handed over
        // calls this method again with reLoad false, so each callback re-reads and redisplays the
        // text. Any exception is printed and ignored.
        try {
            if (UtilNet.isNetworkAvailable(getActivity())) {
                String totalRemain = UserSet.instatnce().getCurUserAcount()
                        .getTotalVitualRemain(ChongMainFragment.this.getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                refreshBalance(false);
                            }
                        },reLoad);
                userBalanceText.setText(totalRemain);
            } else {
                // getActivity() may be null once the fragment is detached, so the toast is skipped
                // then; the toast itself uses the application context.
                Activity activity=getActivity();
                if(activity!=null)
                    ZhiboUIUtils.showShortToast(MyApplication.application,activity.getResources().getString(R.string.network_out));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_main:
                // Taps less than or equal to DELAY ms after the previous tap are dropped, and each
                // one still moves lastClickTime forward. Taps at 5000, 5600 and 6500 ms: the first
                // passes, 5600 is dropped (600 ms gap), and 6500 is also dropped (900 ms since
                // 5600).
                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                if (currentTimeMillis - lastClickTime <= DELAY) {
                    lastClickTime = currentTimeMillis;
                    return;
                } else {
                    lastClickTime = currentTimeMillis;
                }

                if (chongFragment == null) {
                    chongFragment = new ZhiboChongFragment();
                }
                startPayFragment("U", true, chongFragment, getResources().getString(R.string.roomgift_btn_addvalue));
                break;
            // The exchange and game entries have no tap debounce and open their screens on every
            // tap.
            case R.id.ll_pay_udian:
                if (gameCoinFragment == null) {
                    gameCoinFragment = new ZhiboGameCoin2UPointFragment();
                }
                startPayFragment("G2U", true, gameCoinFragment, getResources().getString(R.string.me_set_exchange));
                break;
            case R.id.ll_pay_game:
                if (gameChongFragment == null) {
                    gameChongFragment = new ZhiboChongGameFragment();
                }
                startPayFragment("G", true, gameChongFragment, getResources().getString(R.string.me_set_exchange));
                break;
        }
    }

    /**
     * @param tag                  fragment的tag
     * @param isAddTobackstack     是否加入回退栈中
     * @param fragment             充值界面的fragment
     * @param toolbarTitleServiceC 充值界面的ToolBar文字
     */
    private void startPayFragment(String tag, boolean isAddTobackstack, Fragment fragment, String toolbarTitleServiceC) {
        // A fresh bundle replaces any arguments from an earlier opening, so the fragment always
        // sees the current room id.
        Bundle bundle = new Bundle();
        bundle.putInt("roomid", roomId);
        fragment.setArguments(bundle);
        // The title is set on the host activity before the transaction, so it changes as soon as
        // the tap is handled.
        getActivity().setTitle(toolbarTitleServiceC);
        FragmentManager ftManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = ftManager.beginTransaction();
        // true adds the fragment on top of the container's current content and records the
        // transaction under the tag, so Back removes it again. false replaces the content with no
        // back-stack entry. All callers here pass true.
        if (isAddTobackstack) {
            ft.setCustomAnimations(R.anim.zhibo_dialog_enter, R.anim.zhibo_dialog_exit);
            ft.add(R.id.fl_zhibo_money, fragment, tag);
            ft.addToBackStack(tag);
        } else {
            ft.replace(R.id.fl_zhibo_money, fragment, tag);
        }
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for a reloaded balance (reLoad true).
        refreshBalance(true);
        // Reports the resume to the analytics agent.
        HMTAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
