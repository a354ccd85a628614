/*
 * Shows a summary of a finished red packet: its total, how many people grabbed it, how much was
 * grabbed, and how much remains, each amount followed by a unit string. The result comes from the
 * constructor or from setResult. bindData writes it into the views during onCreate and again on
 * every show(), so setting a new result before show() refreshes the display.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsRedPacketEndRS;

public class RedbagEndDialog extends Dialog {

	private Context context;
	private CrsRedPacketEndRS endResult;
	private TextView numCountView;
	private TextView pepNumView;
	private TextView udianCountView;
	private TextView remainingView;
	private Button endButton;

	/**
	 * The context is kept for string lookups in bindData.
	 */
	public RedbagEndDialog(Context context, int theme, CrsRedPacketEndRS endResult) {
		super(context, theme);
		this.context = context;
		this.endResult = endResult;
	}

	private void initViews() {
		endButton = (Button) findViewById(R.id.btn_red_end);
		numCountView = (TextView) findViewById(R.id.tv_red_numcount);
		pepNumView = (TextView) findViewById(R.id.tv_red_pepnum);
		remainingView = (TextView) findViewById(R.id.tv_red_sheng);
		udianCountView = (TextView) findViewById(R.id.tv_red_udiancount);
		bindData();
		endButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RedbagEndDialog.this.dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyleforred); // 添加动画
		Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = defaultDisplay.getWidth();
		window.setAttributes(lp);
	}

	/**
	 * This touches the views, so it must only run after onCreate has bound them. For example, a
	 * total of 100 is shown as "100" followed by a space and the unit string.
	 */
	public void bindData() {
		// 红包总额
		String redNumCount = endResult.redPacketSumMoney + " " + context.getResources().getString(R.string.roomgiftsend_txt_u);
		numCountView.setText(redNumCount);
		// 已领取的人数
		String redPepNum = context.getString(R.string.moresettingmywallet_list_item_txt_all) + endResult.alreadyRobNum + context.getString(R.string.red);
		pepNumView.setText(redPepNum);
		// 已领取的金额
		String alreadyMoney = endResult.alreadyRobMoney + " " + context.getResources().getString(R.string.roomgiftsend_txt_u);
		udianCountView.setText(alreadyMoney);
		// 剩余
		String resSumStr = endResult.redPacketResidueSumMoney + " " + context.getResources().getString(R.string.roomgiftsend_txt_u);
		remainingView.setText(resSumStr);
	}

	/**
	 * Only stores the result. The views change on the next show() or bindData call.
	 */
	public void setResult(CrsRedPacketEndRS endResult) {
		this.endResult = endResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhibo_redbag_back);
		initViews();
	}

	@Override
	public void show() {
		super.show();
		// On the first show, onCreate has already bound the data through initViews, so it is bound
		// a second time here.
		bindData();
	}
}
