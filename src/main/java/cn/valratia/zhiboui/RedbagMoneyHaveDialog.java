/*
 * Tells the user how much they received from a red packet and who sent it, with the sender's
 * avatar. Thanks and cancel clicks are forwarded to a listener. setResult takes the sender's name
 * and avatar from the result when present; otherwise it fetches them through UserSet, and the
 * handler stores them on the thread it was created on. fillData writes these fields into the views
 * during onCreate and on each show(), so a late fetch only appears at the next show().
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsRedPacketResultRS;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

public class RedbagMoneyHaveDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private RoundImageView avatarView;
	private Button thanksButton;
	private CrsRedPacketResultRS endResult;
	private TextView cancelView;
	private RedbagMoneyHaveListener listener;
	private CustomMarqueeTextView fromView;
	private TextView udianView;
	private UserInfo userInfo;
	private String avatarUrl;
	private String senderName;
	/**
	 * Set only on the fetch path, so the handler can build the avatar URL for that sender.
	 */
	private long senderId;
	private Gson gson;
	/**
	 * A no-argument Handler posts to the looper of the thread that creates the dialog. Only
	 * message 0 does anything.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 用户信息已获取
				// photo_num is parsed with Integer.valueOf, which throws NumberFormatException on
				// text that is not a number.
				avatarUrl = "http://avatar.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(senderId, Integer.valueOf(userInfo.data.photo_num));
				senderName = userInfo.data.nick_nm;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetch errors are ignored, leaving avatarUrl and senderName as they were.
	 */
	private void loadUserInfo(String userIdStr) {
		UserSet.instatnce().getUserInfo(context.getApplicationContext(), userIdStr, false, new UserSet.IUserlisnter() {

			@Override
			public void onSuc(UserInfo userInfo) {
				RedbagMoneyHaveDialog.this.userInfo = userInfo;
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onStateError(String error) {
			}
		});
	}

	public RedbagMoneyHaveDialog(Context context, int themeResId, CrsRedPacketResultRS endResult, RedbagMoneyHaveListener listener) {
		super(context, themeResId);
		this.context = context;
		this.listener = listener;
		this.endResult = endResult;
		this.gson = new Gson();
	}

	/**
	 * A photo_num of 1 shows the placeholder avatar. Any other value, or no fetched user, loads
	 * avatarUrl. If senderName is still null, string concatenation prints the text "null".
	 */
	private void fillData() {
		if (userInfo == null) {
			ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
		} else {
			if (Integer.valueOf(userInfo.data.photo_num) == 1) {
				avatarView.setImageResource(R.drawable.avatar_lose1);
			} else {
				ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
			}
		}
		fromView.setText(context.getString(R.string.red1) + senderName + context.getString(R.string.red2));
		String udianStr = context.getString(R.string.red3) + endResult.robpoint + " " + context.getResources().getString(R.string.roomgiftsend_txt_u);
		udianView.setText(udianStr);

	}

	private void initViews() {
		avatarView = (RoundImageView) findViewById(R.id.iv_red_touhave);
		thanksButton = (Button) findViewById(R.id.btn_red_thanks);
		fromView = (CustomMarqueeTextView) findViewById(R.id.tv_red_fromhave);
		cancelView = (TextView) findViewById(R.id.tv_red_cancelhave);
		udianView = (TextView) findViewById(R.id.tv_red_udian);
		fillData();
		thanksButton.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyleforred); // 添加动画
		Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = defaultDisplay.getWidth();
		window.setAttributes(lp);
	}

	public String getSenderName() {
		return senderName;
	}

	public void setResult(CrsRedPacketResultRS endResult) {
		this.endResult = endResult;
		// 没有发送者信息时去服务器获取
		if (endResult.redPacketSenderId != 0l && !"".equals(endResult.senderHeaderImage)) {
			avatarUrl = "http://avatar.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(endResult.redPacketSenderId, Integer.valueOf(endResult.senderHeaderImage));
			senderName = endResult.redPacketSenderName;
		} else {
			senderId = endResult.redPacketSenderId;
			loadUserInfo(String.valueOf(endResult.redPacketSenderId));
		}
	}

	@Override
	public void onClick(View v) {
		// The listener from the constructor receives both the thanks and the cancel clicks, so it
		// must not be null.
		listener.onViewClicked(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhibo_redbag_moneyhave);
		initViews();
	}

	@Override
	public void show() {
		super.show();
		fillData();
	}

	public interface RedbagMoneyHaveListener {
		void onViewClicked(View view);
	}
}
