package com.nordetia.jubaosdk.shell;

import android.app.Activity;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nordetia.jubaosdk.common.util.CommonUtils;

/** The channels as grid cells (landscape cashier: 85 dp wide cells, as CashierActivity lays out). */
public class PayMethodGridAdapter extends PayMethodListAdapter {

    public PayMethodGridAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected TextView newRow() {
        TextView cell = super.newRow();
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new AbsListView.LayoutParams(CommonUtils.dp2px(activity, 85f),
                CommonUtils.dp2px(activity, 85f)));
        return cell;
    }
}
