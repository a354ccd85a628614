/*
 * Builds and caches a footer showing a three-column grid of anchors from its own OkGsonSurport
 * data source. The first getView inflates the layout, creates the list and adapter, then starts
 * loading; later calls refresh the same source and return the cached view. Each response replaces
 * the list contents and appends one extra AnchorInfo built with false. A click opens the anchor's
 * room, or for non-anchor items broadcasts a jump to the game center.
 */
package cn.valratia.main.homepage.tabcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.valratia.main.homepage.tabcontent.data.AnchorSrc;
import cn.valratia.main.homepage.tabcontent.data.IDataSurport;
import cn.valratia.main.homepage.tabcontent.data.OkGsonSurport;
import cn.valratia.zhiboactivity.LookRoomActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.layout.WrapGridLayoutManager;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.util.ArrayList;
import java.util.List;

public class FooterViewWrap {
    private View view;
    private FooterAdatper adapter;
    private OkGsonSurport<AbsInfo> dataSurport;
    String type;
    AnchorSrc src;
    /**
     * The adapter and the response callback share this list object, so clearing and refilling it
     * changes what the adapter shows once notifyDataSetChanged runs.
     */
    List<AbsInfo> items;

    public FooterViewWrap(String type, AnchorSrc src) {
        this.type = type;
        this.src = src;
    }

    private void setupRecycler(final Context context, View view) {
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.recycler_6item);
        adapter = new FooterAdatper(R.layout.zhibo_new_item, items);
        WrapGridLayoutManager manager = new WrapGridLayoutManager(context, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ZhuboInfo.AnchorInfo anchorInfo = (ZhuboInfo.AnchorInfo) items.get(position);
                // Items whose isAnchor is false send the game center broadcast with "jumpto=a"
                // instead of opening a room.
                if (!anchorInfo.isAnchor) {
                    Intent intent = new Intent();
                    intent.setAction("game.center.jump");

                    intent.putExtra("jump", "jumpto=" + "A".toLowerCase());
                    context.sendBroadcast(intent);
                } else {
                    try {
                        // REORDER_TO_FRONT brings an existing room activity forward instead of
                        // stacking a new one; the whole anchor is passed as "roominfo" with src 0.
                        Intent intent = new Intent(context, LookRoomActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("roominfo", anchorInfo);
                        bundle.putInt("src", 0);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    private void loadData() {
        // A new data source is created for src, and the callback is set before refresh so that the
        // first response reaches it.
        dataSurport = new OkGsonSurport<>(src);
        dataSurport.setDataResponse(new IDataSurport
                .IDataResponse() {
            @Override
            public void onResponse(List srcdata, int count, boolean first) {
                // The list is rebuilt on every response; null data leaves only the appended entry.
                items.clear();
                if (srcdata != null)
                    items.addAll(srcdata);
                items.add(new ZhuboInfo.AnchorInfo(false));
                adapter.notifyDataSetChanged();
            }
        });
        dataSurport.refresh();
    }

    public View getView(Context mContext) {
        // Later calls reuse the view and only refresh, so the context passed to them is not used.
        if (view != null) {
            dataSurport.refresh();
            return view;
        }
        view = LayoutInflater.from(mContext).inflate(R.layout.footer_layout_anchor, null);


        // items must exist before setupRecycler hands it to the adapter, and setupRecycler must
        // run before loadData because the response callback uses the adapter.
        items = new ArrayList<>(6);
        setupRecycler(mContext, view);
        loadData();

        return view;
    }

    /**
     * True only for types "E" and "D", compared case-insensitively; null, empty and other types
     * give false.
     */
    public boolean hasSpecialType() {
        if (TextUtils.isEmpty(type))
            return false;
        switch (type.toUpperCase()) {
            case "E":
            case "D":
                return true;
            case "B":
            case "C":
            case "A":
                return false;
        }


        return false;
    }

    private static class FooterAdatper extends BaseQuickAdapter<AbsInfo, BaseViewHolder> {
        public FooterAdatper(int layoutResId, List<AbsInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AbsInfo item) {
            // Every footer cell uses the small anchor card binder, matching the zhibo_new_item
            // layout passed to this adapter.
            SmallIconBind iconBind = new SmallIconBind(item);
            iconBind.bindHolder(helper);

        }
    }
}
