/*
 * Shows the signed-in user's fans in a pull-to-refresh list by fetching all fan IDs once, then
 * resolving them into profiles one page at a time. initViews sends the ID request, and the
 * response reaches the handler as message 1, which stores userIds and calls loadNextPage.
 * loadNextPage asks UserSet for up to pageSize profiles and tracks them in pendingIds; each
 * resolved profile appends a row, and when pendingIds empties, message 2 redraws the list and
 * stops the spinners. Per-user fan counts and follow state arrive later and are folded into a
 * single delayed redraw through message 3. The fields offset, fansList, userIds and pendingIds are
 * shared by all these callbacks.
 */
package cn.valratia.zhiboactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.zhiboadapter.GuanzhuAdapter;
import cn.valratia.zhiboui.MyPullListView;
import cn.valratia.zhiboui.UserPopupWndOut;
import cn.valratia.zhiboutil.UserFollow;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.SearchInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfoFans;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @TODO 粉丝列表
 */
public class ZhiboFansActivity extends FragmentActivityEx implements View.OnClickListener {

    private MyPullListView listView;
    private ImageView backButton;
    private TextView titleView;
    private GuanzhuAdapter adapter;
    private UserPopupWndOut popupWnd;
    /**
     * Backing list handed to the adapter; rows are appended in the order profile callbacks arrive,
     * and a refresh clears it in place so the adapter keeps the same instance.
     */
    private List<UserInfoFans> fansList;
    private Activity activity;
    private LiveProgressDialog progressDialog;
    String url = "";
    /**
     * Index into userIds where the next page starts; loadNextPage advances it by pageSize even
     * when fewer IDs remained.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * IDs requested for the current page only; cleared at the start of each loadNextPage.
     */
    private List<Long> pageIds = new ArrayList<>();
    /**
     * Holds the most recently created entry; each profile callback overwrites it.
     */
    UserInfoFans currentFans;
    /**
     * IDs of the current page whose profile has not been resolved yet; an empty list means the
     * page is complete and triggers message 2.
     */
    private List<Long> pendingIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ImmerseStatusBar.setStatusBarColor(this, R.color.title);
        setContentView(R.layout.activity_fans);
        fansList = new ArrayList<>();
        initViews();

    }

    /**
     * Linear search that returns the first fan whose profile user_id matches, or null. Null is
     * expected when a refresh cleared fansList before a late count or follow callback arrived, and
     * callers then skip the update.
     */
    private UserInfoFans findFansById(Long user_id) {
        UserInfoFans selected = null;
        Iterator<UserInfoFans> iter = fansList.iterator();
        while (iter.hasNext()) {
            UserInfoFans fans = iter.next();
            if (Long.valueOf(fans.getInfo().data.user_id).equals(user_id)) {
                selected = fans;
                break;
            }
        }
        return selected;
    }

    private void updateFansState(final long user_id) {
        // Boxing to Long makes this remove the matching value; with a primitive long argument the
        // call would not compile against remove(Object), and an int would remove by index.
        pendingIds.remove(Long.valueOf(user_id));
        // This can post message 2 before the count and follow callbacks below return; those later
        // results redraw through scheduleAdapterRefresh instead.
        notifyListLoaded();
        UserFollow.getFansCount(this, user_id, new ZhiboContext.ICountListner() {
            @Override
            public void onCallBack(int fansCount) {
                UserInfoFans fans = findFansById(Long.valueOf(user_id));
                if (fans != null) {
                    fans.setFansCount(fansCount);
                    scheduleAdapterRefresh();

                }
            }
        });
        UserFollow.checkFollowed(this, user_id, new ZhiboContext.ICallBack() {
            @Override
            public void OnCallback(Object object) {
                Object[] result = (Object[]) object;
                UserInfoFans fans = findFansById(Long.valueOf(user_id));
                // A first element of 0 is treated as a successful check, and then any nonzero
                // second element marks the fan as followed.
                if (fans != null && ((Integer) result[0]).intValue() == 0) {
                    fans.setGuanzhu(((Integer) result[1]).intValue() == 0 ? false : true);
                    scheduleAdapterRefresh();

                }
            }
        });
    }

    /**
     * Shared end point for every success, empty, error and out-of-pages path; the dialog is
     * dismissed only if it is still showing.
     */
    private void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void loadNextPage() {
        pageIds.clear();
        pendingIds.clear();
        // userIds stays null until the first ID response is parsed, so a load-more gesture before
        // then only stops the spinners.
        if (userIds == null) {
            finishLoading();
            return;
        }
        // Stops at the end of userIds on the last page. With 23 IDs and offset 0, end is 10; with
        // offset 20, only 3 remain, so end is 20 + 3 = 23.
        int end = (userIds.size() - offset) >= pageSize ? (offset + pageSize) : (offset + userIds.size() - offset);
        // Once offset has moved past the last ID, every page has been loaded and load-more only
        // stops the spinners.
        if (offset < userIds.size() ) {
            for (int i = offset; i  < end; i++) {
                pageIds.add(userIds.get(i));
            }
        }
        else
        {
            finishLoading();
            return;
        }
        // Filled before the request is issued so that each profile callback finds its ID and can
        // remove it.
        pendingIds.addAll(pageIds);
        UserSet.instatnce().loadUserInfo(this, pageIds, new UserSet.IUserlisnter() {
            @Override
            public void onStateError(String status) {
                switch (status) {
                    case "-1":
                        break;
                }
                // An error on any ID abandons the rest of the page, so message 2 still fires and
                // the spinners stop instead of waiting forever.
                pendingIds.clear();
                notifyListLoaded();
            }

            @Override
            public void onSuc(UserInfo userInfo) {
                currentFans = new UserInfoFans();
                currentFans.setInfo(userInfo);
                fansList.add(currentFans);
                updateFansState(Long.valueOf(userInfo.data.user_id));
            }
        });
        // The offset moves on as soon as the request is issued, not when it completes. For
        // example, after the first page it becomes 10, so the next load-more starts at the
        // eleventh ID.
        offset += pageSize;

    }
    private void scheduleAdapterRefresh() {
        // Coalesces redraws: while one message 3 is queued, further calls add nothing, so many
        // count and follow results within 200 ms cause a single notifyDataSetChanged.
        if (!handler.hasMessages(3)) {
            handler.sendEmptyMessageDelayed(3,200);
        }
    }
    private void notifyListLoaded() {
        // Fires only after every ID of the page has either resolved or been dropped by an error.
        if(pendingIds.size() <= 0) {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }
    private void initViews() {
        if (progressDialog == null) progressDialog = new LiveProgressDialog(this);
        progressDialog.show();
        backButton = (ImageView) findViewById(R.id.iv_zhibo_back);
        listView = (MyPullListView) findViewById(R.id.lv_guanzhu);
        listView.removeFooterView(listView.footerView);
        listView.setItemsCanFocus(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new MyPullListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh empties the rows, resets paging to the first ID and refetches the
                // whole ID list, which re-enters paging through message 1.
                progressDialog.show();
                fansList.clear();
                adapter.notifyDataSetChanged();
                offset = 0;
                sendHttp(url, 1);
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Taps are ignored while the empty view is showing, because fansList has no rows
                // to index then.
                if (!listView.isEmptyShown()) {
                    // The list position is reduced by one before it is used as a fansList index,
                    // so position 1 maps to the first fan.
                    pos -= 1;
                    // Copies the ID, nickname and photo into the SearchInfo user type that the
                    // popup binds to.
                    SearchInfo.UserInfo user = new SearchInfo().new UserInfo();
                    user.user_id = fansList.get(pos).getInfo().data.user_id;
                    user.nick_nm = fansList.get(pos).getInfo().data.nick_nm;
                    user.photo_num = fansList.get(pos).getInfo().data.photo_num;
                    if (popupWnd == null) popupWnd = UserPopupWndOut.newInstance();
                    popupWnd.bindSearchUser(ZhiboFansActivity.this, user);
                    popupWnd.setSignature(fansList.get(pos).getInfo().data.user_intro);
                    // The adjusted position is passed in and handed back by the follow callback,
                    // which uses it to find the row to update.
                    popupWnd.showDialog(pos, new UserPopupWndOut.UserFollowCallBack() {
                        @Override
                        public void onFollowChanged(int pos, boolean isFollow) {
                            // Records the popup's follow change on the profile data as 1 or 0 and
                            // redraws the list.
                            fansList.get(pos).getInfo().data.setIsGuan(isFollow ? 1 : 0);
                            adapter.notifyDataSetChanged();

                        }
                    });

                }
            }

        });
        titleView = (TextView) findViewById(R.id.tv_zhibo_title);
        titleView.setText(this.getResources().getString(R.string.zhibo_fensi_title));
        // The local user ID fills both the a and user_id parameters, followed by the device MAC
        // and the session token.
        url = "http://external.live.example/mshow/fans?a=" + String.valueOf(AppKernelManager.localUser.getAiUserId());
        url += "&user_id=" + String.valueOf(AppKernelManager.localUser.getAiUserId()) + "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken();
        UtilLog.info("URL_FANS_LIST", url.substring(0, url.indexOf('?'))); // the query carries the token
        // The request is sent before the adapter exists; this is fine because the response is
        // handled by a main-thread message, which cannot run until initViews has returned and set
        // the adapter.
        sendHttp(url, 1);
        adapter = new GuanzhuAdapter(this, fansList, listView, false);
        listView.setAdapter(adapter);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zhibo_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * One HttpUtils instance is reused for the initial load and for every refresh.
     */
    HttpUtils httpUtils = new HttpUtils();

    public void sendHttp(String url, final int what) {
        // Limits reuse of a cached GET response to 1000 ms, so a refresh shortly after a load
        // still contacts the server.
        httpUtils.configCurrentHttpCacheExpiry(1000);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        UtilLog.info("follow", url.substring(0, url.indexOf('?'))); // the query carries the token
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        // The raw body is passed to the handler under the key "data" with the
                        // caller's message id, so parsing happens inside handleMessage.
                        UtilLog.info("follow", info.result);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", info.result);
                        Message msg = new Message();
                        msg.setData(bundle);
                        msg.what = what;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UtilLog.info("follow", s.toString());
                        // A failed ID request only stops the spinners; the list keeps whatever it
                        // already shows.
                        finishLoading();
                    }
                });
    }

    /**
     * Null until the first ID response; each parsed response replaces it with a new list.
     */
    private List<Long> userIds;

    /**
     * Created with no looper during activity construction, so it runs on the main thread. Message
     * ids: 1 parses the ID response, 2 finishes a page, and 3 is the coalesced redraw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String data = msg.getData().getString("data");
                    try {
                        JSONObject object = new JSONObject(data);
                        // The IDs are read from the "con" array; if the key is missing, a
                        // JSONException is raised and the catch below stops the spinners.
                        JSONArray array = object.getJSONArray("con");
                        userIds = new ArrayList<>();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                userIds.add(Long.valueOf(array.get(i).toString()));
                            }
                            UtilLog.info("follow", userIds.size() + "");
                            UtilLog.info("follow", userIds.toString());
                            loadNextPage();
                        } else {
                            // With no fans, an empty view replaces the list content and paging
                            // never starts.
                            listView.setEmptyAdapter(View.inflate(activity, R.layout.empty_fans_view, null));
                            finishLoading();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishLoading();
                    }
                    break;
                case 2:
                    // If an empty view replaced the adapter earlier, the real adapter is restored
                    // before redrawing.
                    if (listView.isEmptyShown()) listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    finishLoading();
                    break;
                case 3:
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };


}
