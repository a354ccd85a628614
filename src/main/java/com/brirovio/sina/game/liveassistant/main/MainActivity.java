/*
 * Home screen that collects a room name, a video quality and a game, then starts a broadcast in
 * LiveActivity. Before that it checks the room name's legality, the account's authentication
 * status and the camera and audio permission, in that order. onCreate binds a MainPresenter, which
 * loads the game list and handles the scanner's result through onActivityResult. Protocol
 * acceptance is kept in shared preferences and is written only when a broadcast actually starts.
 * Opening the QR scanner or the user screen first asks for camera permission, with codes 1004 and
 * 1005 going through one shared listener.
 */
package com.brirovio.sina.game.liveassistant.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.LiveActivity;
import com.brirovio.sina.game.liveassistant.main.bean.GameBean;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.brirovio.sina.game.liveassistant.rqcode.RQCodeActivity;
import com.brirovio.sina.game.liveassistant.setting.SettingActivity;
import com.brirovio.sina.game.liveassistant.user.UserActivity;
import com.brirovio.sina.game.liveassistant.web.WebActivity;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.AuthenticateUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.UrlUtil;
import com.brirovio.sina.libcommon.utils.UtilSharedP;
import com.brirovio.sina.libcommon.utils.channel.SharedPreferencedUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.AuthenticateDialog;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 主页面(程序首页，有直播入口和设置入口)
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainContract.IView {

	/**
	 * Preference key for protocol acceptance. A missing value reads as not accepted, because the read
	 * in initProtocol defaults to false.
	 */
	private static final String KEY_ACCEPT_PROTOCAL = "game_accept_protecal_live";

	private VideoSelectPopWnd videoSelectPopWnd;
	private TextView videoSelectView;
	/**
	 * Quality index sent to LiveActivity as "vedio_type". The popup reports 0, 1 or 2 for its
	 * three options, and initViews starts it at 1, the tv_720p index.
	 */
	private int videoType;
	private EditText roomNameEdit;
	private ImageView firstLiveImage;
	/**
	 * Set once the user toggles the protocol box. startLive checks it to decide whether to rebuild
	 * the protocol row after acceptance is saved.
	 */
	private boolean protocolChanged;
	private boolean protocolAccepted;
	private TextView protocolView;
	private UtilSharedP sharedPref;
	private MainPresenter presenter;
	/**
	 * Game sent to LiveActivity. onCreate sets a default and the popup's game callback replaces
	 * it, so a start without any pick still sends a game.
	 */
	private GameBean.Game selectedGame;

	private void openActivity(Class<?> pClass) {
		startActivity(new Intent(this, pClass));
	}

	/**
	 * 初始化界面的各UI控件
	 */
	private void initViews() {
		findViewById(R.id.btn_scan).setOnClickListener(this);
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.ll_tip).setOnClickListener(this);

		// 选中同意协议
		initProtocol();
		// 设置
		findViewById(R.id.btn_set).setOnClickListener(this);
		findViewById(R.id.iv_userhead).setOnClickListener(this);
		
		// 视频选择
		videoSelectView = (TextView) findViewById(R.id.tv_video_select);
		videoSelectView.setOnClickListener(this);
		videoType = 1;

		roomNameEdit = (EditText)findViewById(R.id.tv_room_name);
		// The default room name is the user's nickname followed by the room_name string, with the
		// cursor placed after the last character.
		roomNameEdit.setText(AppKernelManager.localUser.getApszNickName() + this.getString(R.string.room_name));
		roomNameEdit.setSelection(roomNameEdit.getText().length());
		
		RoundImageView iv_userhead = (RoundImageView) findViewById(R.id.iv_userhead);
		// The avatar URL is built from the user id and photo number. showShare builds the same URL
		// for the share card.
		String headurl = UrlUtil.getAvatarUrl(
				AppKernelManager.localUser.getAiUserId(),
				AppKernelManager.localUser.getAusPhotoNumber());
		ImageLoader.getInstance().displayImage(headurl,iv_userhead);
		
	}

	/**
	 * 初始化协议状态
	 */
	private void initProtocol() {
		// With the default of false, a first launch with nothing stored shows the protocol row.
		protocolAccepted = SharedPreferencedUtils.getPreferences(this).getBoolean(KEY_ACCEPT_PROTOCAL, false);
		//是否同意协议；未同意时显示协议栏；已同意则隐藏协议栏，显示分享栏
		if (!protocolAccepted) {
			// The checkbox image is looked up only in this branch, which is also the only branch
			// that registers the rl_protecal click that changes it.
			firstLiveImage = (ImageView) findViewById(R.id.btn_first_live);
			findViewById(R.id.rl_protecal).setOnClickListener(this);
			protocolAccepted = false;

			protocolView = (TextView) findViewById(R.id.tv_protecal);
			protocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			protocolView.getPaint().setAntiAlias(true);
			String protocolTip = getString(R.string.protecal_tip);
			SpannableString spanString = new SpannableString(protocolTip);
			// The span covers the whole tip, from 0 to its length, on top of the underline flag
			// set on the paint.
			spanString.setSpan(new UnderlineSpan(), 0, protocolTip.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			protocolView.setText(spanString);
			protocolView.setOnClickListener(this);
		} else {
			// Once accepted, the protocol row is hidden and the share row takes its place and
			// becomes clickable.
			findViewById(R.id.ll_protecal).setVisibility(View.GONE);
			findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_share).setOnClickListener(this);
		}
	}

	/**
	 * 启动直播页
	 */
	private void startLive() {
		// Acceptance is saved only here, just before launching. Ticking the box without starting a
		// broadcast is lost when the activity is recreated.
		if (protocolAccepted) {
			SharedPreferencedUtils.putBoolean(this, KEY_ACCEPT_PROTOCAL, protocolAccepted);
			Intent intent = new Intent(this, LiveActivity.class);
			intent.putExtra("vedio_type", videoType);
			intent.putExtra("name", roomNameEdit.getText().toString());
			intent.putExtra("game", selectedGame);
			startActivity(intent);
			// After the first accepted start, initProtocol reads the stored true and swaps the
			// protocol row for the share row.
			if(protocolChanged){
				initProtocol();
			}
		} else {
			shortToast("您还没有同意直播协议");
		}
	}

	/**
	 * 初始化清晰度选择控件
	 */
	private void initVideoSelect() {
		// Created lazily on the first tap of the quality view.
		videoSelectPopWnd = new VideoSelectPopWnd(this);
		videoSelectPopWnd
				.setSelectListener(new VideoSelectPopWnd.IVideoTypeSelect() {

					@Override
					public void onVideoTypeSelected(int index, String videoDesc) {
						videoType = index;
						videoSelectView.setText(videoDesc);
					}
				});
		// Passes whatever game list has already arrived. If the list comes later, onSetGameList
		// pushes it to the popup.
		videoSelectPopWnd.setGameList(gameList, gameSelect);

	}

	/**
	 * 直播权限检查
	 */
	private void checkAuthThenRecord() {
		String roomName = roomNameEdit.getText().toString();
		//检测房间名称的合法性；不合法时提示并直接返回
		if (AppKernelManager.kBaseKernel.isLegalWithinMem(roomName)==0
				|| AppKernelManager.kBaseKernel.isLegalWithinFile(roomName)==0 ) {
			shortToast(getString(R.string.msg_guolv1));
			return;
		}

		AuthenticateUtil.checkStatus(new AuthenticateUtil.CheckStatusListener() {

			@Override
			public void onNotRequired() {
				startRecord();
			}

			@Override
			public void onStatus(String resultcode) {
				// "1" opens the authentication prompt, "3" shows the still-checking toast and "5"
				// continues to recording. Any other code does nothing.
				if (resultcode.equals("1")) {
					showTipAuthDialog();
				} else if (resultcode.equals("3")) {
					shortToast(getResources().getString(
							R.string.live_auth_checking));
				} else if (resultcode.equals("5")) {
					startRecord();
				}

			}

			@Override
			public void onError(String message) {
				if(!TextUtils.isEmpty(message))	shortToast(message);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// The popup's listener is cleared after finishing.
		if(videoSelectPopWnd != null)
			videoSelectPopWnd.setSelectListener(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The presenter acts only on request code 1, the scanner. Other results pass through
		// unhandled.
		presenter.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理back键（把tasks转到back）
	 */
	@Override
	public void onBackPressed() {
		// The task moves to the background instead of the activity finishing, so the home screen
		// survives a back press.
		moveTaskToBack(false);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_scan) {
			// 扫描二维码
			lastClickedId = v.getId();

			// Code 1004 is routed by permissionListener to the scanner.
			AndPermission.with(MainActivity.this)
					.permission(new String[] { Manifest.permission.CAMERA })// 定义请求的权限
					.requestCode(1004).callback(permissionListener).start();
		} else if (id == R.id.btn_start) {
			checkAuthThenRecord();
		} else if (id == R.id.btn_set) {
			// 设置页面
			startSetting();
		} else if (id == R.id.iv_userhead) {
			lastClickedId = v.getId();
			// Code 1005 is any code other than 1004, so permissionListener opens the user screen.
			AndPermission.with(MainActivity.this)
					.permission(new String[] { Manifest.permission.CAMERA })// 定义请求的权限
					.requestCode(1005).callback(permissionListener).start();
		} else if (id == R.id.tv_video_select) {
			// 选择清晰度，记录视频类型
			if (videoSelectPopWnd == null)
				initVideoSelect();
			videoSelectPopWnd.showAt(this, videoSelectView);
		} else if (id == R.id.ll_tip) {
			// 新手指导
			showHelp();
		} else if (id == R.id.ll_share) {
			showShare();
		} else if (id == R.id.rl_protecal) {
			// Only the in-memory flag and the checkbox image change here. startLive saves the
			// value.
			protocolAccepted = !protocolAccepted;
			firstLiveImage
					.setImageResource(protocolAccepted ? R.drawable.kaibo_btn_chosed
							: R.drawable.kaibo_btn_choose);
			protocolChanged = true;
		} else if (id == R.id.tv_protecal) {
			showProtocal();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmerseStatusBar.setImmersive(this);
		setContentView(R.layout.activity_main);
		// The presenter is bound first so that setPresenter and the later game-list answer find a
		// view. loadGameList runs last, after the views it may update exist.
		presenter = new MainPresenter();
		presenter.bindView(this);
		selectedGame = new GameBean.Game(1002, "王者荣耀", 1);
		initViews();
		presenter.loadGameList();
	}

	@Override
	public void setPresenter(MainContract.IPresenter presenter) {}

	public void startActivity(int requestCode, Bundle options) {

	}

	public void showTipAuthDialog() {//未认证
		CustomDialogUtil.showDialog(MainActivity.this,
				getString(R.string.tishi), getString(R.string.auth_tip),
				getString(R.string.queding), getString(R.string.cancel),
				new CustomDialogUtil.CustomDlgOnClick() {
					@Override
					public void OnClick(boolean isOk) {
						// Only the isOk == false choice opens the authentication dialog. The other
						// choice just closes the prompt.
						if (!isOk) {
							showAuthDialog();
						}
					}
				}, true);
	}

	/**
	 * 显示认证弹窗，关闭后重新检查直播权限
	 */
	public void showAuthDialog() {
		AuthenticateDialog mAthenticateDialog = AuthenticateDialog
				.newInstance();
		mAthenticateDialog.show(getSupportFragmentManager(), "AUTHENTICATE.DIALOG");
		// On dismissal the whole check runs again, name legality included, so a completed
		// authentication continues to recording.
		mAthenticateDialog
				.setDismissListener(new AuthenticateDialog.OnDismissListener() {

					@Override
					public void onDismiss3() {
						checkAuthThenRecord();
					}
				});

	}

	/**
	 * 新手指导
	 */
	public void showHelp() {
		// 跳转webview
		Intent i = new Intent(this, WebActivity.class);
		i.putExtra("url", ZhiboContext.URL_LIVE_STUDY);
		startActivity(i);
	}

	public void showNewAction() {
	}

	/**
	 * 直播协议
	 */
	public void showProtocal() {
		// 跳转webview
		Intent i = new Intent(this, WebActivity.class);
		i.putExtra("url", ZhiboContext.URL_LIVE_PROTECAL);
		startActivity(i);
	}

	private ShareDialog shareDialog;
	public void showShare() {
		// The dialog is built once with the user's name, avatar and app icon, then reused on later
		// taps.
		if(shareDialog==null) {
			shareDialog = new ShareDialog(this, R.style.TransDialog, true,
					AppKernelManager.localUser.getApszNickName(),
					UrlUtil.getAvatarUrl(AppKernelManager.localUser.getAiUserId(),AppKernelManager.localUser.getAusPhotoNumber()),
					AppKernelManager.localUser.getApszNickName(),
					AppUtils.getAppName(this),
					BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1));
		}
		shareDialog.showShareDialog(AppKernelManager.localUser.getAiUserId(),AppKernelManager.localUser.getAiUserId(),false,null);
	}

	/**
	 * 查看用户信息
	 */
	public void showUserInfo() {
		openActivity(UserActivity.class);
	}

	/** The games from the last game-list answer; offered in the quality/game popup. */
	private List<GameBean.Game> gameList;

	@Override
	public void onSetGameList(final GameBean bean) {
		// Null for an empty answer. The default game stays selected until the user picks one.
		if (bean == null || bean.getList() == null) {
			return;
		}
		// Posting to the UI thread keeps the popup's view changes on the main thread, whichever
		// thread delivers the answer.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gameList = bean.getList();
				if (videoSelectPopWnd != null) {
					videoSelectPopWnd.setGameList(gameList, gameSelect);
				}
			}
		});
	}

	/**
	 * A single instance is handed to the popup on every setGameList call.
	 */
	private final VideoSelectPopWnd.IGameSelect gameSelect = new VideoSelectPopWnd.IGameSelect() {
		@Override
		public void onGameSelected(GameBean.Game game) {
			selectedGame = game;
		}
	};

	public void startList() {

	}

	/**
	 * 启动二维码界面（返回到onActivityResult）
	 */
	@Override
	public void startRQ(int reqCode) {
		Intent i =new Intent(this,RQCodeActivity.class);
		// The result comes back to onActivityResult with this reqCode. The presenter passes 1.
		startActivityForResult(i,reqCode,null);
	}

	/**
	 * 申请权限，并启动录制直播
	 */
	public void startRecord() {
		// Camera and audio are requested under code 1003. On success the first-request flag is
		// cleared and startLive runs; a denial does nothing.
		sharedPref = new UtilSharedP(this);
		AndPermission.with(this)
				.permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
				.requestCode(1003).callback(new PermissionListener() {

					@Override
					public void onSucceed(int requestCode, List<String> grantedPermissions) {
						if (requestCode == 1003) {
							sharedPref.setFirstRequestPermission(false);
							startLive();
						}
					}

					@Override
					public void onFailed(int requestCode, List<String> deniedPermissions) {
					}
				}).start();
	}

	/**
	 * 打开设置界面
	 */
	public void startSetting() {
		openActivity(SettingActivity.class);
	}
	int lastClickedId = 0;
	private PermissionListener permissionListener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantedPermissions) {
			// Any code other than 1004 opens the user screen, which covers 1005.
			if (requestCode == 1004)
				presenter.startRQScan();
			else
				showUserInfo();
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {}
	};
}
