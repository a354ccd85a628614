/*
 * Loads the list of users the current user follows and shows them a page of ten at a time, each
 * with a fan count, in a pull-to-refresh list. A GET request returns JSON whose "con" array holds
 * the followed ids. messageHandler code 1 parses them into followUserIds and calls loadNextPage.
 * That method takes the next slice of ids and asks UserSet for their profiles. Each profile that
 * arrives is added to fansList and starts a fan-count request. Once none of the page's ids is
 * still pending, code 2 refreshes the adapter and stops the spinners. The idle flag keeps a second
 * follow-list request from starting while one is running.
 */
package cn.valratia.zhibofragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.valratia.zhiboadapter.GuanzhuAdapter;
import cn.valratia.zhiboui.MyPullListView;
import cn.valratia.zhiboui.UserPopupWndOut;
import cn.valratia.zhiboutil.UserFollow;

import com.hmt.analytics.HMTAgent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.SearchInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfoFans;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanzhuFragment extends Fragment {

    private GuanzhuAdapter adapter;
    private MyPullListView listView;
    private ArrayList<UserInfoFans> fansList;
    private LiveProgressDialog mDialog;

    private UserPopupWndOut userPopupWnd;

    /**
     * Index in followUserIds of the first id of the next page; it moves forward by pageSize each
     * time a page is requested.
     */
    private int pageOffset = 0;
    private int pageSize = 10;

    /**
     * Ids requested in the current page; cleared at the start of every loadNextPage.
     */
    private List<Long> pageUserIds = new ArrayList<Long>();
    private HttpHandler<String> httpHandler;
    private View rootView;
    private Activity activity;
    /**
     * Every followed id from the last parsed response; replaced as a whole by each code-1 message.
     */
    private List<Long> followUserIds;
    /**
     * Set to false in the request's onStart and back to true on failure or once a handler message
     * finishes the load. requestFollowList does nothing while it is false.
     */
    private boolean idle = true;

    /**
     * The entry built by the most recent onSuc; it is overwritten for each profile.
     */
    UserInfoFans currentFans;

    /**
     * Message codes: 1 carries the raw follow-list JSON under "data"; 2 means the current page is
     * complete and the list should refresh.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    String strInfo = msg.getData().getString("data");
                    JSONObject jsonObject = null;
                    try {
                        // For example, {"con":[12,34]} gives followUserIds [12, 34], and then the
                        // first page is loaded.
                        jsonObject = new JSONObject(strInfo);
                        JSONArray ids = jsonObject.getJSONArray("con");
                        followUserIds = new ArrayList<Long>();
                        if (ids.length() > 0) {
                            for (int i = 0; i < ids.length(); i++) {
                                followUserIds.add(Long.valueOf(ids.get(i).toString()));
                            }
                            UtilLog.info("follow", "" + followUserIds.size());
                            UtilLog.info("follow", followUserIds.toString());
                            loadNextPage();
                        } else {
                            //关注列表为空，加载空页面
                            listView.setEmptyAdapter(View.inflate(getActivity(), R.layout.empty_guanzhu_view, null));
                            idle = true;
                            listView.stopRefresh();
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed response resets idle so the next refresh can send a new
                        // request.
                        e.printStackTrace();
                        idle = true;
                        listView.stopRefresh();
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                    break;
                case 2:

                    // Switches back from the empty view to the real adapter before refreshing.
                    if (listView.isEmptyShown()) {
                        listView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    idle = true;
                    listView.stopRefresh();
                    listView.stopLoadMore();

                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();

                    }
                    break;

            }
        }
    };
    String listUrl;
    /**
     * Ids of the current page whose profiles have not arrived yet. loadFansCount removes them one
     * by one, and the list refreshes when this becomes empty.
     */
    List<Long> displayedUserIds = new ArrayList<Long>();

    /**
     * One HttpUtils instance serves every follow-list request of this fragment.
     */
    HttpUtils httptils = new HttpUtils();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the follow-list request still in flight when the fragment is destroyed.
        if (!idle && httptils != null) {
            httpHandler.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_guanzhu, null);
        initListView(rootView);
        return rootView;
    }

    private UserInfoFans findFansById(Long id) {
        // Linear scan comparing each entry's user_id as a Long; returns the first match, or null
        // when no entry matches.
        for (UserInfoFans info : fansList) {
            if (Long.valueOf(info.getInfo().data.user_id).equals(id))
                return info;
        }
        return null;
    }

    /**
     * Works on pages of pageSize ids. With 23 ids and a size of 10: offset 0 loads ids 0-9, offset
     * 10 loads 10-19, and offset 20 has 3 left, so endIndex is 20+3=23 and ids 20-22 load. The
     * offset then becomes 30, and later calls take the else branch.
     */
    private void loadNextPage() {
        pageUserIds.clear();
        displayedUserIds.clear();

        if (pageOffset < followUserIds.size()) {

            int endIndex = followUserIds.size() - pageOffset >= pageSize ? pageSize : followUserIds
                    .size() - pageOffset;
            endIndex += pageOffset;
            for (int i = pageOffset; i < endIndex; i++) {
                pageUserIds.add(followUserIds.get(i));
            }

            // Every id of the page starts out pending; each one is removed when its profile
            // arrives.
            displayedUserIds.addAll(pageUserIds);
            UserSet.instatnce().loadUserInfo(activity, pageUserIds, new UserSet.IUserlisnter() {
                @Override
                public void onSuc(UserInfo info) {
                    // Each profile received becomes a new entry at the end of fansList, then its
                    // fan count is requested.
                    currentFans = new UserInfoFans();
                    currentFans.setInfo(info);
                    fansList.add(currentFans);
                    loadFansCount(Long.valueOf(info.data.user_id));
                }

                @Override
                public void onStateError(String state) {

                    switch (state) {

                        case "-1":

                            break;
                    }
                    // On any error state the pending ids are dropped, so notifyListIfEmpty sends
                    // code 2 at once and the spinners stop.
                    displayedUserIds.clear();
                    notifyListIfEmpty();
                }
            });
            // The offset advances as soon as the page is requested, not when its profiles arrive.
            pageOffset += pageSize;

        } else {
            // No ids are left beyond the offset, so only the load-more spinner and the dialog are
            // stopped.
            listView.stopLoadMore();
            mDialog.dismiss();
        }
    }

    private void notifyListIfEmpty() {
        // Posts code 2 once no page id is still pending. It is called after each removal, so the
        // last profile of a three-id page triggers the refresh.
        if (displayedUserIds.size() <= 0 || displayedUserIds.isEmpty()) {
            Message message = new Message();
            message.what = 2;
            messageHandler.sendMessage(message);
        }
    }

    private void initListView(View view) {
        if (mDialog == null)
            mDialog = new LiveProgressDialog(getActivity());

        mDialog.show();
        // The random value, along with the one requestFollowList adds, makes each request URL
        // different.
        listUrl = "http://api.portal.example/mshow/followlist?a=" + String.valueOf(AppKernelManager.localUser.getAiUserId())
                + "&" + Math.random();

        fansList = new ArrayList<UserInfoFans>();
        listView = (MyPullListView) view.findViewById(R.id.list_sp);

        // The response comes back as a handler message on this thread after this method returns,
        // so the adapter below is set before it is handled.
        requestFollowList(listUrl, 1);

        adapter = new GuanzhuAdapter(activity, fansList, listView, true);
        listView.setAdapter(adapter);

        listView.setPullRefreshEnable(true);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setItemsCanFocus(true);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (listView.isEmptyShown()) {  //当data为空时，既空页面展示的时候，不允许点击
                    return;
                }
                // Converts the list position to a fansList index by subtracting one, so position 1
                // maps to entry 0.
                position -= 1;

                SearchInfo searchInfo = new SearchInfo();
                SearchInfo.UserInfo userInfo = searchInfo.new UserInfo();

                userInfo.user_id = fansList.get(position).getInfo().data.user_id;
                userInfo.nick_nm = fansList.get(position).getInfo().data.nick_nm;
                userInfo.photo_num = fansList.get(position).getInfo().data.photo_num;

                UtilLog.info("guanzhulist", "position=" + position + "-->name=" + fansList.get(position).getInfo().data.photo_num);


                // The clicked entry is captured so the follow callback adds or removes this exact
                // object, whatever its index is by then.
                final UserInfoFans clicked = fansList.get(position);

                if (userPopupWnd == null) {
                    userPopupWnd = UserPopupWndOut.newInstance();
                }

                userPopupWnd.bindSearchUser(activity, userInfo);
                userPopupWnd.setSignature(fansList.get(position).getInfo().data.user_intro);
                userPopupWnd.showDialog(position, new UserPopupWndOut.UserFollowCallBack() {
                    @Override
                    public void onFollowChanged(int position, boolean isFollow) {
                        // Following appends the captured entry to the end of fansList; unfollowing
                        // removes its first occurrence.
                        if (isFollow) {

                            fansList.add(clicked);
                            adapter.notifyDataSetChanged();
                        } else {
                            fansList.remove(clicked);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        });

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new MyPullListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh empties the list and restarts paging at offset 0. If a request is
                // still running, requestFollowList ignores this call, but the dialog is still
                // shown.
                fansList.clear();
                pageOffset = 0;
                mDialog.show();
                requestFollowList(listUrl, 1);


            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

    }

    /**
     * The id leaves the pending set before its fan count arrives, so the page can refresh early.
     * When the count comes, the entry is found again by id; if it is gone, for example after a
     * refresh cleared the list, the count is dropped.
     */
    private void loadFansCount(final Long userId) {
        displayedUserIds.remove(userId);
        notifyListIfEmpty();
        UserFollow.getFansCount(getActivity(), userId, new ZhiboContext.ICountListner() {
            @Override
            public void onCallBack(int size) {
                UserInfoFans user = findFansById(userId);
                if (user != null) {
                    user.setFansCount(size);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * `what` becomes the message code for the response; only code 1 is used here.
     */
    public void requestFollowList(String url, final int what) {
        if (idle) {
            // Responses cached by HttpUtils expire after 1000 ms.
            httptils.configCurrentHttpCacheExpiry(1000);
            httpHandler = httptils.send(
                    HttpRequest.HttpMethod.GET,
                    url + "&"
                            + Math.random(), new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            UtilLog.info("follow", responseInfo.result);


                            Bundle data = new Bundle();
                            data.putString("data", responseInfo.result);
                            Message msg = new Message();
                            msg.setData(data);
                            msg.what = what;
                            messageHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            UtilLog.info("follow", msg.toString());
                            // A failure resets idle and stops the refresh spinner and dialog; no
                            // message is sent.
                            idle = true;
                            listView.stopRefresh();
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Marks a request as running from its start, which blocks further
                            // requestFollowList calls.
                            idle = false;
                            UtilLog.info("follow", getRequestUrl());
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计
        HMTAgent.onResume(getContext());
    }
}
