/*
 * Shows the end-of-broadcast summary from the extras that LivePresenter.leaveRoom puts in the
 * Intent. It shows viewer, intimacy, fan and like counts, the formatted stream duration and show
 * times. When the self flag is set, it also shows the local user's avatar, nickname and id.
 * onCreate binds the views before init fills them, and the back button closes the screen.
 */
package com.brirovio.sina.game.liveassistant.live;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UrlUtil;
import com.brirovio.sina.libcommon.utils.UtilWindow;

public class QuitActivity extends BaseActivity implements View.OnClickListener {

	private ImageView userHeadView;
	private Button backButton;
	private TextView fansCountView;
	private TextView viewerCountView;
	private TextView playTimeView;
	private TextView intimacyCountView;

	public void init() {
		// Missing string keys give null and missing t or self give 0 or false, per Bundle
		// defaults.
		Bundle bundle = getIntent().getExtras();
		String m = bundle.getString("m");
		String a = bundle.getString("a");
		bundle.getString("r");
		String f = bundle.getString("f");
		int t = bundle.getInt("t");
		String s = bundle.getString("s");
		String l = bundle.getString("l");
		boolean self = bundle.getBoolean("self");
		// Example: t = 3725 gives hours 1, minutes 62 - 60 = 2, seconds 5. Hour and minute parts
		// are dropped when zero, but seconds always appear, so t = 45 shows only the seconds part.
		int hours = t / 3600;
		int minutes = (t / 60 - hours * 60);
		String pt = "";
		if (hours > 0) {
			pt = pt + hours + getResources().getString(R.string.hours);
		}
		if (minutes > 0) {
			pt = pt + minutes + getResources().getString(R.string.fen);
		}
		pt = pt + t % 60 + getResources().getString(R.string.miao);
		playTimeView.setText(pt);
		viewerCountView.setText(a);
		intimacyCountView.setText(m);
		fansCountView.setText(f);
		// The zhibo_end format string takes the show-times value.
		s = String.format(getResources().getString(R.string.zhibo_end), s);
		TextView textView = (TextView) findViewById(R.id.tv_zhibo_over);
		textView.setText(s);
		textView = (TextView) findViewById(R.id.tv_end_zan);
		textView.setText(l);
		if (self) {
			int head = AppKernelManager.localUser.getAusPhotoNumber();
			long uertId = AppKernelManager.localUser.getAiUserId();
			// Avatar file name built from the user id and photo number, then appended to a fixed
			// image base path.
			String name = UrlUtil.getSmallPicName(uertId, head);
			String url = "http://img.live.example/pic/avatar/" + name;
			ImageLoader.getInstance().displayImage(url, userHeadView);
			textView = (TextView) findViewById(R.id.tv_end_niname);
			textView.setText(AppKernelManager.localUser.getApszNickName());
			textView = (TextView) findViewById(R.id.tv_end_num);
			// The feng_num label followed by the numeric user id.
			textView.setText(getString(R.string.feng_num) + uertId);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has an action, and it closes this screen.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilWindow.applyWindowStyle(this);
		setContentView(R.layout.activity_quit);
		// The views must be found before init, which writes to them directly.
		viewerCountView = (TextView) findViewById(R.id.tv_guankan_num_over);
		fansCountView = (TextView) findViewById(R.id.tv_fans_num_over);
		intimacyCountView = (TextView) findViewById(R.id.tv_qinmi_num_over);
		backButton = (Button) findViewById(R.id.btn_fanhui);
		backButton.setOnClickListener(this);
		playTimeView = (TextView) findViewById(R.id.tv_playTime);
		userHeadView = (ImageView) findViewById(R.id.iv_user_head);
		init();
	}
}
