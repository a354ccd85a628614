package com.nordetia.jubaosdk.shell;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.common.util.CommonUtils;
import com.nordetia.jubaosdk.shell.cashier.config.UrlConfig;

import java.util.ArrayList;
import java.util.List;

/** The channels as rows (portrait cashier). Rows are plain text views named by channel type. */
public class PayMethodListAdapter extends BaseAdapter {
    protected final Activity activity;
    private List<SDKChannel> channels = new ArrayList<>();

    public PayMethodListAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<SDKChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<SDKChannel> channels) {
        this.channels = channels == null ? new ArrayList<SDKChannel>() : channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public SDKChannel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : newRow();
        row.setText(channelName(getItem(position)));
        return row;
    }

    protected TextView newRow() {
        TextView row = new TextView(activity);
        int pad = CommonUtils.dp2px(activity, 16f);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** The label of a channel by its type (UrlConfig.ChannelType); app (SDK) payment is marked. */
    static String channelName(SDKChannel channel) {
        String name = typeName(channel);
        return UrlConfig.PayType.SDK_PAY.equals(channel.getPayType()) ? name + "（客户端）" : name;
    }

    private static String typeName(SDKChannel channel) {
        Integer type = channel.getChannelType();
        if (type == null) {
            return "";
        }
        if (type.equals(UrlConfig.ChannelType.WECHAT)) {
            return "微信支付";
        } else if (type.equals(UrlConfig.ChannelType.ALIPAY)) {
            return "支付宝";
        } else if (type.equals(UrlConfig.ChannelType.BANK)) {
            return "银行卡支付";
        } else if (type.equals(UrlConfig.ChannelType.TONGLIAN)) {
            return "通联支付";
        } else if (type.equals(UrlConfig.ChannelType.QQ)) {
            return "QQ钱包";
        } else if (type.equals(UrlConfig.ChannelType.BAIDU)) {
            return "百度钱包";
        } else if (type.equals(UrlConfig.ChannelType.JD)) {
            return "京东支付";
        }
        return "银联支付";
    }
}
