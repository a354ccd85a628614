/*
 * A bottom-anchored, full-screen dialog that gathers diagnostics about an anchor's live stream and
 * shows them as a list of label and value rows followed by two action rows. loadSuperUtil
 * registers the dialog on EventBus and sends three requests through the JNI adapter; the replies
 * arrive in registerForCrs on the main thread. A type 2 reply carries the stream URL, which starts
 * an HTTP chain: stream status, then ISP lookup, then buildItems and refreshList. The steps are
 * chained through messageHandler. updateResult and ipAddresses come from other replies and gate
 * the two action rows, and dismiss unregisters from EventBus so a later load can register again.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valratia.zhiboutil.RedPacketUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.SuperUtilRS;
import com.brirovio.sina.libcommon.crs.req.SuperUtilRQ;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.SuperUtilData;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboIPData;
import com.switfpass.pay.utils.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuperUtilDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private Context context;
    private List<Item> items;
    private ListView listView;
    private ImageView backIcon;
    private LinearLayout refreshLayout;
    SuperUtilAdapter adapter;
    /**
     * Field initializers run after the Dialog super constructor, so getContext() is already usable
     * here. The array holds 18 labels, and buildItems picks 13 of them by fixed index.
     */
    String[] itemLabels = {getContext().getString(R.string.super_util_text1), getContext().getString(R.string.super_util_text2), getContext().getString(R.string.super_util_text3)
            , getContext().getString(R.string.super_util_text4), getContext().getString(R.string.super_util_text5), getContext().getString(R.string.super_util_text6)
            , getContext().getString(R.string.super_util_text7), getContext().getString(R.string.super_util_text8), getContext().getString(R.string.super_util_text9)
            , getContext().getString(R.string.super_util_text10), getContext().getString(R.string.super_util_text11), getContext().getString(R.string.super_util_text12)
            , getContext().getString(R.string.super_util_text13), getContext().getString(R.string.super_util_text14), getContext().getString(R.string.super_util_text15)
            , getContext().getString(R.string.super_util_text16), getContext().getString(R.string.super_util_text17), getContext().getString(R.string.super_util_text18),};
    /**
     * Texts of the two action rows the adapter appends after the data rows, in display order.
     */
    String[] buttonLabels = {getContext().getString(R.string.super_util_buton1), getContext().getString(R.string.super_util_buton2),};
    private Gson gson;
    /**
     * Parsed stream-status reply, or null when the request failed or its JSON did not parse. Only
     * its first dataValue entry is used.
     */
    private SuperUtilData statusData;
    /**
     * Joined country, province, city and carrier text from the ISP lookup, or null on any failure.
     */
    private String ispLocation;
    /**
     * Tracks EventBus registration so repeated loadSuperUtil calls do not register twice, which
     * EventBus rejects with an exception.
     */
    private boolean registered;
    /**
     * Created during construction, so it runs on the thread that built the dialog. HTTP callbacks
     * post here to step the chain: 0 runs the ISP lookup next, and 1 builds and shows the rows.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    requestIspInfo();
                    break;
                case 1:
                    buildItems();
                    break;
            }
        }
    };
    /**
     * Host part of the stream URL, cut out in registerForCrs.
     */
    String domain;
    /**
     * Stream URL with its prefix and query removed, sent as the channel parameter of the status
     * request.
     */
    String channel;
    private ProgressDialog progressDialog;
    /**
     * Set by a type 4 reply. While null, both action rows show a toast instead of opening a
     * dialog, and the last four data rows stay blank.
     */
    SuperUtilRS.Result1.ResultForUtil updateResult = null;
    private long anchorId;
    /**
     * True rebuilds the adapter on the next refreshList. False only notifies the existing one,
     * which the refresh button relies on.
     */
    private boolean resetAdapter = true;
    SuperUtilRS.Result1 firstResult;
    SuperUtilRS.Result2 secondResult;
    /**
     * Non-empty addresses from the type 7 reply, handed to the first action row's dialog.
     */
    String[] ipAddresses;
    /**
     * Full stream URL from the type 2 reply, also passed to the first action row's dialog.
     */
    String streamUrl;

    /**
     * The context must be an Activity, because the cast is used for the window size and for
     * toasts.
     */
    public SuperUtilDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
        this.context = context;
        items = new ArrayList<>();
        gson = new Gson();
        progressDialog = new ProgressDialog(context,R.style.MyDialog2);
    }

    /**
     * Posts a signed query for the stream's push status. Either outcome posts to messageHandler,
     * so the list is always rebuilt.
     */
    private void requestStreamStatus() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("n", context.getString(R.string.wangsu_name));
        // The current time in milliseconds serves both as the r parameter and as the salt of the k
        // signature.
        String r = String.valueOf(System.currentTimeMillis());
        String key = r + context.getString(R.string.wangsu_key);
        params.addBodyParameter("r", r);
        UtilLog.info("superutil",r);
        // The k value is the MD5 of the timestamp followed by the key string resource.
        key = MD5.md5s(key);
        params.addBodyParameter("k", key);
        UtilLog.info("superutil",key);
        params.addBodyParameter("u", "pushws.live.example");
        UtilLog.info("superutil","yuming======"+domain);
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String f1 = f.format(date);
        params.addBodyParameter("g", "10");
        params.addBodyParameter("d", "push");
        params.addBodyParameter("channel", channel);
        UtilLog.info("superutil","channel====="+channel);
        // On failure the ISP lookup is skipped and message 1 goes straight to buildItems with
        // statusData cleared.
        ZhiboContext.request(context, "http://qualiter.wscdns.com/api/streamStatusStatistic.jsp", params, true, new ZhiboContext.ISUrlLisnter() {
            @Override
            public void onFailed(String error) {
                UtilLog.info("superutil",error);
                statusData = null;
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);

            }
            @Override
            public void onSuc(boolean ok, String result_json, String code) {
                UtilLog.info("superutil",result_json);
                try {
                    // Any parse error leaves statusData null, so the rows show blanks rather than
                    // stale data.
                    statusData = gson.fromJson(result_json, SuperUtilData.class);
                } catch (Exception e) {
                    statusData = null;
                }
                Message msg = new Message();
                // Message 0 continues with the ISP lookup, even when statusData ended up null.
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Resolves the location and carrier of the stream's incoming address, then always posts
     * message 1 to build the rows.
     */
    private void requestIspInfo() {
        String url = null;
        // Without a usable status entry the query is sent with an empty ip parameter.
        if(statusData != null && statusData.dataValue != null && statusData.dataValue.size()>0){
             url = "https://external.live.example/cgi-bin/query_isp.fcgi?ip=" + statusData.dataValue.get(0).inaddress+"&rtype=1";
        }else{
             url = "https://external.live.example/cgi-bin/query_isp.fcgi?ip=";
        }
        ZhiboContext.request(context, url, null, false, new ZhiboContext.ISUrlLisnter() {
            @Override
            public void onFailed(String error) {
                UtilLog.info("superutil","ip地址==="+error);
                ispLocation = null;
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuc(boolean ok, String result_json, String code) {
                UtilLog.info("superutil","ip地址==="+result_json);
                try
                {
                    ZhiboIPData ipData = gson.fromJson(result_json, ZhiboIPData.class);
                    String ispDes;
                    // isp_nu must be a numeric string. A null or non-numeric value throws, and the
                    // catch below clears ispLocation.
                    switch (Integer.valueOf(ipData.isp_nu)) {
                        case 3:
                            ispDes = getContext().getString(R.string.super_util_net1);
                            break;
                        case 4:
                            ispDes = getContext().getString(R.string.super_util_net2);
                            break;
                        case 5:
                            ispDes = getContext().getString(R.string.super_util_net3);
                            break;
                        default:
                            // Codes other than 3 and 4 get the same text as code 5.
                            ispDes = getContext().getString(R.string.super_util_net3);
                            break;
                    }
                    ispLocation = ipData.country + " " + ipData.province + " " + ipData.city + " " + ispDes;
                }
                catch (Exception e){
                    ispLocation = null;
                }
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Rebuilds all 13 rows from scratch, with each value taken from statusData, ispLocation or
     * updateResult. Missing data becomes a single space, so the row count and positions never
     * change, and the click handler in refreshList depends on that.
     */
    private void buildItems() {
        items.clear();
        SuperUtilData.DataResult dataResult = null;
        if (statusData != null && statusData.dataValue != null && statusData.dataValue.size() > 0) {
            dataResult = statusData.dataValue.get(0);
        }
        items.add(new Item(itemLabels[0], dataResult == null ? " " : dataResult.deployaddress));
        items.add(new Item(itemLabels[1], dataResult == null ? " " : dataResult.streamname));
        items.add(new Item(itemLabels[3], dataResult == null ? " " : dataResult.inbandwidth));
        items.add(new Item(itemLabels[4], dataResult == null ? " " : dataResult.inaddress));
        items.add(new Item(itemLabels[5], ispLocation == null ? " " : ispLocation));
        // A delay of 120 shows as "120ms". Without status data the row holds only the blank.
        items.add(new Item(itemLabels[6], dataResult == null ? " " : dataResult.delay + "ms"));
        items.add(new Item(itemLabels[8], dataResult == null ? " " : dataResult.lfr));
        items.add(new Item(itemLabels[9], dataResult == null ? " " : dataResult.resolution));
        items.add(new Item(itemLabels[10], dataResult == null ? " " : dataResult.ofr));
        items.add(new Item(itemLabels[11], updateResult == null ? " " : updateResult.appinfo));
        items.add(new Item(itemLabels[14], updateResult == null ? " " : updateResult.nettype));
        items.add(new Item(itemLabels[15], updateResult == null ? " " : updateResult.roomip));
        items.add(new Item(itemLabels[17], updateResult == null ? " " : updateResult.ngburl));
        // Row order is fixed: row 0 is the deploy address and row 3 is the incoming address, the
        // two that the click handler opens in a browser.
        refreshList();
    }

    /**
     * Hides the progress dialog opened by loadSuperUtil and shows the rows. The click listener is
     * set again on every call, which is harmless because it reads the current items.
     */
    private void refreshList() {
        progressDialog.dismiss();
        if (resetAdapter) {
            adapter = new SuperUtilAdapter(context);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter places the two action rows right after the 13 data rows, so their
                // positions are items.size() and items.size() + 1. With 13 rows those are 14 and
                // 15.
                if (position == items.size()) {
                    if (updateResult == null) {
                        RedPacketUtil.showToast(getContext().getString(R.string.super_util_dia_update), activity);
                    } else {
                        new SuperUtilDia2(context, R.style.MyDialog2, streamUrl, ipAddresses, anchorId).open();
                    }
                } else if (position == items.size() + 1) {
                    if (updateResult == null) {
                        RedPacketUtil.showToast(getContext().getString(R.string.super_util_dia_update), activity);
                    } else {
                        new SuperUtilDia1(context, R.style.MyDialog2, anchorId).show();
                    }
                }
                else if(position == 0||position == 3){
                    // The row value is placed into the ip query parameter of an external lookup
                    // page, which opens in a browser through ACTION_VIEW.
                    Uri uri = Uri.parse(String.format("http://www.ip138.com/ips1388.asp?ip=%s&action=2",items.get(position).getValue()));
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    context.startActivity(intent);
                }
                else {
                    // Every other data row opens a dialog built from that row's value.
                    new SuperUtilDiaforClick(context,R.style.MyDialog2,items.get(position).value).show();
                }

            }
        });
    }

    /**
     * Binds the header controls and the list, then sizes the window. It must run after
     * setContentView, otherwise findViewById finds nothing.
     */
    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        refreshLayout = (LinearLayout) findViewById(R.id.ll_refresh);
        listView = (ListView) findViewById(R.id.super_lv);
        backIcon.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        Point point = new Point();
        // From API 17 getRealSize gives the full physical display including system bars, while
        // older releases only offer getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        lp.width = point.x;
        lp.height = point.y;
        window.setAttributes(lp);
    }

    /**
     * Shows the progress dialog and sends the three requests. Only the type 2 reply leads on to
     * the list, so if it never arrives the progress dialog stays open.
     */
    public void loadSuperUtil(long anchorId, boolean resetAdapter) {

        progressDialog.show();

        if (!registered) {
            EventBus.getDefault().register(this);
            registered = true;
        }
        this.resetAdapter = resetAdapter;
        this.anchorId = anchorId;
        UtilLog.info("superutil","主播id========"+anchorId);
        // Request kinds 1, 3 and 6 reply as result types 2, 7 and 4 in registerForCrs. That
        // matching is read from this code's handling, not from the protocol.
        SuperUtilRQ streamRQ = new SuperUtilRQ(AppKernelManager.localUser.getAiUserId(), anchorId, 1);
        LogicCenter.getInstance().getJniAdapter().sendCommonRequest(streamRQ.getMsg(), gson.toJson(streamRQ));
        SuperUtilRQ ipRQ = new SuperUtilRQ(AppKernelManager.localUser.getAiUserId(), anchorId, 3);
        LogicCenter.getInstance().getJniAdapter().sendCommonRequest(ipRQ.getMsg(), gson.toJson(ipRQ));
        // This variant passes anchorId twice, as both target arguments.
        SuperUtilRQ updateInfoRq = new SuperUtilRQ(AppKernelManager.localUser.getAiUserId(), anchorId, anchorId, 6);
        LogicCenter.getInstance().getJniAdapter().sendCommonRequest(updateInfoRq.getMsg(), gson.toJson(updateInfoRq));

    }

    /**
     * Unregistering here pairs with the registration in loadSuperUtil. Clearing the flag lets the
     * next load register again.
     */
    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        registered = false;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.ll_refresh:
                // Reloads the same anchor with resetAdapter false, so refreshList updates the
                // adapter already attached to the list.
                loadSuperUtil(anchorId, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own background and the bottom
        // animation show, instead of the theme's frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.zhibo_super_util);
        initViews();
    }

    /**
     * One data row. title comes from itemLabels and value from the fetched data, with a single
     * space when the data is missing.
     */
    class Item {
        public Item(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String title;
        public String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * Runs on the main thread for every SuperUtilRS posted while registered. result1 and result2
     * are handled independently, so one event can fill both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerForCrs(SuperUtilRS superUtilRS) {
        firstResult = superUtilRS.result1;
        secondResult = superUtilRS.result2;
        if (firstResult != null) {
            if (firstResult.type == 2) {
                String url = firstResult.url;
                streamUrl = firstResult.url;
                UtilLog.info("superutil","url===="+firstResult.url);
                // skip the 7-character scheme prefix of the stream url
                String rtmp = url.substring(7);
                UtilLog.info("superutil","rtmp===="+rtmp);
                // For a remainder such as host/app/stream?x=1, domain becomes host.
                domain = rtmp.substring(0, rtmp.indexOf("/"));
                // With the same remainder, channel becomes host/app/stream. Without a '?' the
                // whole remainder is kept.
                channel = rtmp.indexOf("?") >= 0 ? rtmp.substring(0, rtmp.indexOf("?")) : rtmp;
                requestStreamStatus();
            } else if (firstResult.type == 4) {
                updateResult = firstResult.data;
            }

        }
        if (secondResult != null) {
            // Only a type 7 reply carries the address list. It mutates the event's own list before
            // copying it.
            if (secondResult.type == 7) {
                List<String> data = superUtilRS.result2.data;
                if(data!=null&&data.size()>0) {
                    // drop empty entries before copying the addresses
                    for (int i = 0; i < data.size(); i++) {
                        if(data.get(i)==null||"".equals(data.get(i))){
                            data.remove(i);
                            // Stepping back re-checks the entry that shifted into the removed
                            // slot. For a, "", b the list ends as a, b.
                            i--;
                        }
                    }
                    // Sized after filtering, so every slot receives a non-empty address.
                    ipAddresses = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        if(data.get(i)!=null&&!"".equals(data.get(i))) {
                            ipAddresses[i] = data.get(i);
                        }
                        UtilLog.info("superutil_ip", ipAddresses[i] + "=======");
                    }
                }
            }
        }
    }

    /**
     * Lists the data rows first and then one row per buttonLabels entry. The two view types keep
     * recycled rows from being bound with the wrong holder.
     */
    class SuperUtilAdapter extends BaseAdapter {
        final int typeItem = 0;
        final int typeButton = 1;
        LayoutInflater inflater;

        public SuperUtilAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Adds two for the action rows appended after the data rows.
            return items.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            if (position < items.size()) {
                return items.get(position);
            } else {
                // For the action rows, position minus the row count gives index 0 or 1 into
                // buttonLabels.
                return buttonLabels[position - items.size()];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < items.size()) {

                return typeItem;
            } else {
                return typeButton;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, so that ListView only hands back
            // a convertView of the same type.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder1 holder1 = null;
            viewHolder2 holder2 = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case typeItem:
                        convertView = inflater.inflate(R.layout.item_for_superutil1, null);
                        holder1 = new viewHolder1();
                        holder1.typeText = (TextView) convertView.findViewById(R.id.tv_type);
                        holder1.contentText = (TextView) convertView.findViewById(R.id.tv_content_util);
                        convertView.setTag(holder1);
                        break;
                    case typeButton:
                        convertView = inflater.inflate(R.layout.item_for_superutil2, null);
                        holder2 = new viewHolder2();
                        holder2.functionText = (TextView) convertView.findViewById(R.id.tv_gongneng);
                        // Captures the row's styling as inflated so the first action row can be
                        // restored later.
                        holder2.defaultBackground = holder2.functionText.getBackground();
                        holder2.defaultTextColors = holder2.functionText.getTextColors();
                        convertView.setTag(holder2);
                        break;
                    default:
                        break;
                }
            } else {
                switch (type) {
                    case typeItem:
                        holder1 = (viewHolder1) convertView.getTag();
                        break;
                    case typeButton:
                        holder2 = (viewHolder2) convertView.getTag();
                        break;
                    default:
                        break;
                }
            }
            switch (type) {
                case typeItem:
                    // The data rows come first, so position indexes items directly.
                    Item item = items.get(position);
                    holder1.typeText.setText(item.title);
                    holder1.contentText.setText(item.value);
                    break;
                case typeButton:
                    String btnLabel = (String) getItem(position);
                    holder2.functionText.setText(btnLabel);
                    // The last row gets its own background and title color. The other action row
                    // restores the captured defaults, because a recycled view may still carry the
                    // last row's styling.
                    if (position == getCount() - 1) {
                        holder2.functionText.setBackgroundResource(R.drawable.bg_fro_super2);
                        holder2.functionText.setTextColor(getContext().getResources().getColor(R.color.title));
                    } else {
                        holder2.functionText.setBackgroundDrawable(holder2.defaultBackground);
                        holder2.functionText.setTextColor(holder2.defaultTextColors);
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }


        /**
         * Caches the title and value views of a data row.
         */
        class viewHolder1 {
            private TextView typeText;
            private TextView contentText;
        }

        /**
         * Caches the action row's text view together with its original background and text colors.
         */
        class viewHolder2 {
            private TextView functionText;
            private Drawable defaultBackground;
            private ColorStateList defaultTextColors;
        }
    }
}
