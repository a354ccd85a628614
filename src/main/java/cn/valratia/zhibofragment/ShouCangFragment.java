/*
 * Shows a pull-to-refresh list of anchors fetched by FavRoom.loadCollectedRooms. The fetch
 * callback posts the JSON string as a what=0 message to the handler. The handler parses it into
 * ZhuboInfo and either replaces the list contents or shows an empty layout. Loads run once when
 * the view is created and again on each pull-down. Tapping a row opens LookRoomActivity with that
 * row's AnchorInfo. Load-more is turned off.
 */
package cn.valratia.zhibofragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboadapter.FavRoomAdapter;
import cn.valratia.zhiboui.MyPullListView;
import cn.valratia.zhiboutil.FavRoom;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.util.ArrayList;

public class ShouCangFragment extends Fragment{
    private View contentView;
    private MyPullListView listView;
    /**
     * The same list object is given to the adapter, so the handler changes it in place and then
     * notifies.
     */
    private ArrayList<ZhuboInfo.AnchorInfo> anchorList;
    private FavRoomAdapter adapter;
    private final int startPage = 0;
    /**
     * Last parsed response. It is kept between loads, so if parsing throws, the previous response
     * is shown again.
     */
    ZhuboInfo zhuboInfo;
    /**
     * Captured in onCreateView and used for the adapter and for every load.
     */
    private Activity activity ;
    public ShouCangFragment() {
    }
    /**
     * Built without a Looper argument, so it uses the thread that constructs the fragment. List
     * and adapter changes happen here, not in the load callback.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    // The "data" key matches the bundle built in loadFavRooms.
                    String result = msg.getData().getString("data");
                    Gson gson = new Gson();
                    try {
                        zhuboInfo = gson.fromJson(result, ZhuboInfo.class);
                    } catch (JsonSyntaxException e)
                    {
                        UtilLog.error("URL_data_error",e.getMessage().toString());
                    }
                    if(zhuboInfo != null && zhuboInfo.info != null) {
                        anchorList.clear();
                        anchorList.addAll(zhuboInfo.info);
                        // If the empty layout is showing, the real adapter is set again before
                        // refreshing.
                        if(listView.isEmptyShown())
                        {
                            listView.setAdapter(adapter);
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // A null response or null info list shows the empty layout and stops the
                        // refresh header; anchorList is left as it was.
                        listView.setEmptyAdapter(View.inflate(listView.getContext(),R.layout.empty_guanzhu_view,null));
                        listView.stopRefresh();

                    }
                    break;

                default:
                    break;

            }
        }

    };


    private void loadFavRooms(Context context)
    {
        // The page argument is fixed at 1. The callback casts the result to String, so any other
        // type throws ClassCastException.
        FavRoom.loadCollectedRooms(context,1, new ZhiboContext.ICallBack() {
            @Override
            public void OnCallback(Object result) {
                Bundle bundle = new Bundle();
                bundle.putString("data", (String) result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    private void initList(View contentView)
    {
        anchorList = new ArrayList<>();
        listView = (MyPullListView)contentView.findViewById(R.id.list_sp);
        adapter = new FavRoomAdapter(activity, anchorList,listView, true);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more is disabled; onLoadMore only calls computeScroll.
        listView.setPullLoadEnable(false);
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setItemsCanFocus(true);
        listView.setXListViewListener(new MyPullListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadFavRooms(activity);
            }

            @Override
            public void onLoadMore() {
                listView.computeScroll();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Taps are ignored while the empty layout is showing.
                if (!listView.isEmptyShown()) {
                    // 列表带有下拉头部，位置需减一
                    final int selected = position - 1;
                    {
                        Runnable  run = new Runnable() {
                            @Override
                            public void run() {
                                final ZhuboInfo.AnchorInfo amcInfo = anchorList.get(selected);
                                Intent intent = new Intent(getContext(),LookRoomActivity.class);
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("roominfo", amcInfo);
                                bundle.putInt("src", 3);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        };
                        // run() is called directly, so the activity starts right away on the click
                        // thread.
                        run.run();

                    }
                }

            }
        });
        // The first load starts only after the adapter and listeners are set.
        loadFavRooms(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the layout's root are ignored.
        contentView = inflater.inflate(R.layout.fragment_shoucang, null);
        activity = getActivity();
        initList(contentView);
        return contentView;
    }
    @Override
    public void onResume() {
        super.onResume();
        HMTAgent.onResume(getContext());
    }
}
