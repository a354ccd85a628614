/*
 * Runs the broadcaster's pre-live screen and live session: the user picks a share target,
 * optionally passes an authentication check, and then enters a room while a camera publisher and a
 * Cocos2d overlay run alongside. The start path goes from onClick through checkAuthenticate and
 * showShareDialog to roomHandler.requestStart, either at once or from onResume after a share
 * returns. checkStartSpeak then shows a progress dialog, starts a timeout token and calls
 * startSpeak, which registers the JNI callbacks before requesting the room. Those callbacks, the
 * 'finished' flag, 'timeoutToken' and 'loginState' are the state shared across lifecycle methods,
 * and they decide whether onPause only pauses or releases everything.
 */
package cn.valratia.zhiboactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.eventbus.TalkEvent;
import cn.valratia.zhiboactivity.PlayRoom.StreamLiveWrap;
import cn.valratia.zhiboactivity.handler.HandlerPlayRoom;
import cn.valratia.zhibofragment.PlayRoomFloat;
import cn.valratia.zhiboutil.BaiduLocationUtils;

import com.baidu.location.BDLocation;
import com.pink.live.R;
import com.brirovio.sina.libcommon.bin.RoomInBin;
import com.brirovio.sina.libcommon.crs.CrsSuperDanmuBroadcast;
import com.brirovio.sina.libcommon.crs.CrsTime;
import com.brirovio.sina.libcommon.event.FamilyName;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.AuthenticateUtil;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.SNetworkInfo;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.UtilTimeout;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.AuthenticateDialog;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserLikeInfo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.cocos2dx.libex.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import norvitec.coco2dx.Cocos2dxHelper;

public class PlayRoomActivity extends ZhiboBaseActivity implements View.OnClickListener, BaiduLocationUtils.IMyBdLocationListener, IWeiboHandler.Response {

	/**
	 * Declaration order matters: ordinals 0 to 2 must match the shareIcons and shareLayouts
	 * indices (circle, wechat, weibo), because selectShareType and initViews convert between index
	 * and ordinal.
	 */
	private enum SHARE_TYPE{
		webchatcircle,
		wechat,
		weibo,
		none
	}

	private HandlerPlayRoom roomHandler;

	private ImageView mainImage;

	private TextView locationInfoView;

	private LiveProgressDialog progressDialog;

	private ImageView closeView;

	private ImageView beautyView;
	private ImageView beautyBgView;

	private ImageView cameraView;

	/**
	 * Index 0 is the moments-style share, 1 is the single-chat share and 2 is Weibo, as assigned
	 * in initViews; showShareDialog uses the same indices.
	 */
	private ImageView[] shareIcons = new ImageView[3];

	private RelativeLayout[] shareLayouts = new RelativeLayout[3];

	private SHARE_TYPE shareType;

	private Button startButton;

	private RelativeLayout startLayout;

	private EditText titleEdit;

	private Cocos2dxActivity cocosActivity;

	private PowerManager.WakeLock wakeLock;

	private StreamLiveWrap publisher;


	private PlayRoomFloat playRoomFloat ;

	private Animation leftOutAnim;
	private Animation leftInAnim;
	private Animation upInAnim;
	private Animation upOutAnim;
	/**
	 * Id returned by the latest timeout.start() call, from checkStartSpeak or reConnect; the
	 * timeout listener ignores every other id, so timers from earlier attempts have no effect.
	 */
	private int timeoutToken;
	private UtilTimeout timeout;
	private BaiduLocationUtils location;
	/**
	 * Set in finish() before super.finish() so that the onPause which follows takes the full
	 * release path instead of the pause-message path.
	 */
	private boolean finished = false;


	private static class MyPhoneListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				default:
					break;
			}
		}
	}


	/**
	 * Asks the server for the user's authentication status before going live; the two passing
	 * outcomes (not required, or status "5") follow the same start path as an unchecked start.
	 */
	private void checkAuthenticate(){
		AuthenticateUtil.checkStatus(new AuthenticateUtil.CheckStatusListener() {
			@Override
			public void onNotRequired() {
				if (!showShareDialog()) {
					roomHandler.requestStart();
				}
			}
			@Override
			public void onStatus(String str) {
				// Status strings other than "1", "3" and "5" are ignored, so nothing happens and
				// the user stays on the start screen.
				if(str.equals("1")) {
					showTipAuthDialog();
				} else if(str.equals("3")) {
					ZhiboUIUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.live_auth_checking));
				}else if(str.equals("5")) {
					if (!showShareDialog()) {
						roomHandler.requestStart();
					}
				}
			}

			@Override
			public void onError(String str) {
				if (!TextUtils.isEmpty(str)) {
					ZhiboUIUtils.showShortToast(getApplicationContext(), str);
				}
			}
		});
	}

	/**
	 * After the authentication dialog closes, the status is checked again, so a user who just
	 * completed authentication can start without another tap.
	 */
	public void showAuthDialog() {
		AuthenticateDialog dlg = AuthenticateDialog.newInstance();
		dlg.show(getSupportFragmentManager(), "AUTHENTICATE.DIALOG");
		dlg.setDismissListener(new AuthenticateDialog.OnDismissListener() {
			@Override
			public void onDismiss3() {
				checkAuthenticate();
			}
		});
	}
	public void showTipAuthDialog(){
		CustomDialogUtil.showDialog(this, this.getString(R.string.tishi), this.getString(R.string.auth_tip), getString(R.string.queding),
				getString(R.string.cancel), new CustomDialogUtil.CustomDlgOnClick() {
					@Override
					public void OnClick(boolean buttonOk) {
						// OnClick gets false for the confirm button, so only confirm opens the authentication dialog.
						if (!buttonOk) {
							showAuthDialog();
						}
					}
				}, true);
	}

	public Cocos2dxActivity getCocosWrap() {
		return cocosActivity;
	}

	public StreamLiveWrap getPublisher() {
		return publisher;
	}

	public PlayRoomFloat getmPlayRoom() {
		return playRoomFloat;
	}

	public void setmPlayRoom(PlayRoomFloat prf) {
		playRoomFloat = prf;
	}

	private void initLocation(Context context) {
		location = BaiduLocationUtils.getInstance(context.getApplicationContext());
		if (!location.hasLocated()) {
			location.setLocationListener(this);
			location.startLocation();
		} else {
			UtilLog.info("dingwei", AppKernelManager.localUser.getMacCity());
		}
	}

	/**
	 * Toggles the tapped target and clears the other two, so at most one target is ever selected.
	 * Example: index 1 unselected gives shareType wechat; tapping index 1 again deselects it and
	 * gives none.
	 */
	private void selectShareType(int index) {
		boolean selected = false;
		for(int i = 0; i < 3; i++) {
			if(i == index) {
				if(shareIcons[i].isSelected() == false) {
					selected = true;
				} else {
					selected = false;
				}

				shareIcons[i].setSelected(selected);
				shareLayouts[i].setSelected(selected);
			} else {
				shareIcons[i].setSelected(false);
				shareLayouts[i].setSelected(false);
			}
		}
		// values()[index] relies on the enum order matching the icon order; none is only reached
		// through the else branch.
		if(selected) {
			shareType = SHARE_TYPE.values()[index];
		} else {
			shareType = SHARE_TYPE.none;
		}
	}

	/**
	 * Hiding the start layout also plays the native start animation; the runnable is queued on the
	 * GL thread because Cocos2dxHelper native calls run there, after the init queued in
	 * initCocos2d.
	 */
	private void setStartViewVisible(boolean visible) {
		startLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		if(!visible) {
			cocosActivity.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxHelper.getInstance().nativePlayStartAnimation();
				}
			});
		}
	}

	private MyPhoneListener phoneListener;

	private void registerPhoneListener() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneListener();
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 1 after a pause message has been sent and 0 otherwise; updateLiveState reads it so that a
	 * resume message is sent only after a pause.
	 */
	private int loginState;
	/**
	 * Sends a chat notice on pause and resume. Example: onPause sends the pause text and sets 1;
	 * onResume sends the resume text and sets 0; a later onResume with no pause in between returns
	 * early and sends nothing, as does the first onResume after creation.
	 */
	private void updateLiveState(boolean enter) {
		String content;
		if (enter) {
			if (loginState == 1) {
				content = getString(R.string.play_live_resume);
			} else {
				return;
			}
			loginState = 0;
		} else {
			content = getString(R.string.play_live_pause);
			loginState = 1;
		}
		LogicCenter.getInstance().getJniAdapter().sendChatMessage((byte) 0, MyApplication.application.getResources().getString(R.string.talk_to), 0, new String(""), content);
	}


	/**
	 * The four animations are loaded once here, and each is forced to 200 ms whatever its resource
	 * declares.
	 */
	private void initAnimations() {
		leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.zhibo_tu_left_out);
		leftInAnim = AnimationUtils.loadAnimation(this, R.anim.zhibo_tu_left_in);
		upInAnim = AnimationUtils.loadAnimation(this, R.anim.zhibo_ca_up_in);
		upOutAnim = AnimationUtils.loadAnimation(this, R.anim.zhibo_ca_up_out);
		leftOutAnim.setDuration(200);
		leftInAnim.setDuration(200);
		upInAnim.setDuration(200);
		upOutAnim.setDuration(200);
	}

	/**
	 * Looks up every view, sends all clicks to onClick, and preselects share index 0 so the share
	 * on start is on by default.
	 */
	private void initViews() {
		mainImage = (ImageView) findViewById(R.id.iv_zhibo_main);
		locationInfoView = (TextView) findViewById(R.id.tv_location_info);

		closeView = (ImageView) findViewById(R.id.iv_close);
		beautyView = (ImageView) findViewById(R.id.iv_beauty);
		beautyBgView = (ImageView) findViewById(R.id.iv_beauty_bg);
		cameraView = (ImageView) findViewById(R.id.iv_camera);
		startButton = (Button) findViewById(R.id.bt_start);

		shareIcons[0] = (ImageView) findViewById(R.id.iv_share_circle);
		shareLayouts[0]= (RelativeLayout) findViewById(R.id.act_show_create_circle);
		shareIcons[1] = (ImageView) findViewById(R.id.iv_share_webchat);
		shareLayouts[1]= (RelativeLayout) findViewById(R.id.act_show_create_wechat);
		shareIcons[2] = (ImageView) findViewById(R.id.iv_share_weibo);
		shareLayouts[2]= (RelativeLayout) findViewById(R.id.act_show_create_weibo);
		startLayout = (RelativeLayout) findViewById(R.id.rl_show_start);

		mainImage.setVisibility(View.GONE);
		startLayout.setVisibility(View.VISIBLE);

		closeView.setOnClickListener(this);
		beautyView.setOnClickListener(this);
		cameraView.setOnClickListener(this);
		startButton.setOnClickListener(this);
		shareIcons[0].setOnClickListener(this);
		shareIcons[1].setOnClickListener(this);
		shareIcons[2].setOnClickListener(this);
		shareLayouts[0].setOnClickListener(this);
		shareLayouts[1].setOnClickListener(this);
		shareLayouts[2].setOnClickListener(this);


		// The default selection is set directly rather than through selectShareType, which would
		// toggle it.
		shareType = SHARE_TYPE.webchatcircle;
		shareIcons[shareType.ordinal()].setSelected(true);
		shareLayouts[shareType.ordinal()].setSelected(true);

		titleEdit = (EditText) findViewById(R.id.et_showtitle);

		// Swaps the hint into the view tag on the first focus and clears it while typing; when
		// focus leaves with an empty field, the saved hint is put back.
		titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText view = (EditText)v;
				if(!hasFocus && TextUtils.isEmpty(view.getText().toString())) {
					view.setHint(view.getTag().toString());
				} else if (hasFocus) {
					if (view.getTag() == null) {
						view.setTag(view.getHint().toString());
					}
					view.setHint("");
				}
			}
		});
	}

	/**
	 * The Cocos2d wrapper draws into fl_biggift; init_java and the start animation setup are
	 * queued on the GL thread so the animation is ready before setStartViewVisible(false) plays
	 * it.
	 */
	private void initCocos2d() {
		cocosActivity = new Cocos2dxActivity(this, (FrameLayout)findViewById(R.id.fl_biggift));
		cocosActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxHelper cocos = Cocos2dxHelper.getInstance();
				cocos.init_java(true);
				cocos.nativeInitStartAnimation();
			}
		});
	}
	ShareDialog shareDialog = null;
	/**
	 * True while a Weixin or Weibo share is in progress; onResume clears it and then requests the
	 * start, so the live start waits until the user returns from the share.
	 */
	private boolean pendingShare = false;

	/**
	 * Builds a ShareDialog on each call, using the nickname known at that moment, and launches the
	 * share for the first selected icon. The return value is pendingShare: for Weixin targets it
	 * is the share call's result, and for Weibo it stays true, so the caller skips the immediate
	 * requestStart.
	 */
	private boolean showShareDialog() {
		int showType = -1;
		for (int i = 0; i < 3; i++) {
			if (shareIcons[i].isSelected()) {
				showType = i;
				pendingShare = true;
				break;
			}
		}
		shareDialog = new ShareDialog(this, R.style.TransDialog, true,
				AppKernelManager.localUser.getApszNickName(),
				BitmapUtil.getSmallAvatarUrl(AppKernelManager.localUser.getAiUserId(), AppKernelManager.localUser.getAusPhotoNumber()),nickName,
				AppUtils.getAppName(this),
				BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
		// The loginType query parameter appended below tells the share link which platform it came
		// from: weixin for indices 0 and 1, weibo for 2.
		String shareUrl = ShareDialog.buildShareUrl(AppKernelManager.localUser.getAiUserId(), false, null);

		switch (showType) {
			case 0:
				shareUrl = shareUrl + "&loginType=weixin";
				pendingShare = shareDialog.shareToWeixinMoments(this, shareUrl);
				break;
			case 1:
				shareUrl = shareUrl + "&loginType=weixin";
				pendingShare = shareDialog.shareToWeixin(this, shareUrl);
				break;
			case 2:
				shareUrl = shareUrl + "&loginType=weibo";
				shareDialog.shareToWeibo(this, shareUrl);
				break;
			default:
				break;
		}
		return pendingShare;
	}
	/**
	 * Starts empty, is set to the app name by setUserInfo and replaced by the loaded nickname; it
	 * is the nickname passed to new ShareDialogs.
	 */
	String nickName = "";
	/**
	 * Initializes every section of the floating room UI, then registers the time listener;
	 * startSpeak calls it just before the room request.
	 */
	private void initPlayRoomFloat() {
		playRoomFloat.initViews();
		playRoomFloat.initListeners();
		playRoomFloat.initChat();
		playRoomFloat.initGift();
		playRoomFloat.initAudience();
		playRoomFloat.initTopBar();
		playRoomFloat.initDanmu();
		playRoomFloat.initLike();
		playRoomFloat.initNotice();
		playRoomFloat.initSysMessage();
		playRoomFloat.initSuperDanmu();
		playRoomFloat.initKeyboard();
		playRoomFloat.initMenu();
		playRoomFloat.initFamily();
		registerTimeSync();
	}
	/**
	 * On each CrsTime.CRS_MSG callback, the object is cast to CrsTime and the ID and date rows are
	 * filled.
	 */
	private void registerTimeSync() {
		JNICallBackManager manager = LogicCenter.getInstance().getJniCallBackManager();
		manager.putListener(Integer.valueOf(CrsTime.CRS_MSG), new JNICallBackManager.IJNIListner() {
			@Override
			public void onCallback(boolean result, Object obj) {
				CrsTime crsTime= (CrsTime) obj;
				PlayRoomActivity.this.setTimefromCRS(crsTime);
			}
		});
	}

	private boolean stopViewAllowed = true;

	/**
	 * Order matters here: setContentView must come before initViews and before the camera view is
	 * passed to StreamLiveWrap, and playRoomFloat is created and attached before anything else
	 * uses it.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Acquired in onResume and released in onPause, so the screen is kept bright only while
		// the activity is in the foreground.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "show");
		ImmerseStatusBar.setStatusBarColor(this,R.color.transparent);
		LogicCenter.getInstance().getJniCallBackManager().enable(false);
		setContentView(R.layout.zhibo_playroom_activity);
		initLocation(this);
		playRoomFloat=new PlayRoomFloat();
		playRoomFloat.attach(this);
		registerPhoneListener();
		initAnimations();
		initViews();
		initCocos2d();
		roomHandler = new HandlerPlayRoom(this);
		// 初始化视频推流
		publisher = new StreamLiveWrap(findViewById(R.id.cameraView), new Handler());
		publisher.attach(this);

		// The timer is built once here and started for each attempt; on expiry it shows the
		// timeout UI and stops the room, but only for the current token.
		timeout = new UtilTimeout(100 * 1000, new UtilTimeout.ITimeoutListner() {
			@Override
			public void onTimeout(int id) {
				if (id == timeoutToken) {
					playRoomFloat.showTimeout();
					LogicCenter.getInstance().stopRoom();
				}
			}

			@Override
			public void onDismissed(int id) {

			}
		});
		// Both registrations here are undone in onDestroy.
		SNetworkInfo.getInstance().register(this);

		EventBus.getDefault().register(this);
	}

	/**
	 * Inside a room, back goes through playRoomFloat.exitRoom(true) instead of closing the
	 * activity directly.
	 */
	@Override
	public void onBackPressed() {
		if (isEnterRoom()) {
			playRoomFloat.exitRoom(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		finished = true;
		super.finish();
		// leaveRoom and the exit transition are run after super.finish(), so every path that calls
		// finish() also leaves the room.
		LogicCenter.getInstance().leaveRoom();
		overridePendingTransition(0, R.anim.zhibo_dialog_exit);
	}

	/**
	 * The start button runs the authentication check only when the auth switch is on; otherwise it
	 * goes straight to the share and start step.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				finish();
				break;
			case R.id.iv_beauty:
				publisher.toggleBeauty();
				// Reads the state after toggling, so the beauty background shows exactly when
				// beauty is on.
				beautyBgView.setVisibility(publisher.isBeautyOn() == true ? View.VISIBLE : View.GONE);
				break;
			case R.id.iv_camera:
				publisher.switchCamera();
				break;
			case R.id.iv_share_circle:
				selectShareType(0);
				break;
			case R.id.iv_share_webchat:
				selectShareType(1);
				break;
			case R.id.iv_share_weibo:
				selectShareType(2);
				break;
			case R.id.bt_start:
				if (UtilSwitch.getInstance().isSettingAuthStatusOn()) {
					checkAuthenticate();
				} else {
					if (!showShareDialog()) {
						roomHandler.requestStart();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * On every pause the wake lock, Cocos2d and the publisher are paused. When the activity is
	 * finishing, it also releases Cocos2d on the GL thread, drops the helper listener, resets and
	 * releases the publisher and clears the room UI; otherwise it only sends the pause notice.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		cocosActivity.onPause();
		publisher.onPause();
		if(finished) {
			cocosActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxHelper.getInstance().releaseEx();
				}
			});
			Cocos2dxHelper.getInstance().removeListner();
			publisher.resetStream();
			publisher.release();
			// Any exception from clear() is caught and dropped, so the release on finishing always
			// completes.
			try {
				getmPlayRoom().clear();
			} catch (Exception e) {

			}
		} else {
			updateLiveState(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		// This is where a start deferred by showShareDialog resumes; the flag is cleared first so
		// a later resume does not request a second start.
		if (pendingShare) {
			pendingShare = false;
			roomHandler.requestStart();
		}
		cocosActivity.onResume();
		publisher.onResume();
		updateLiveState(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Undoes the registrations made in onCreate, including setting the phone listener to
	 * LISTEN_NONE, and clears the shared like data.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getmPlayRoom().release();
		SNetworkInfo.getInstance().unregister(this);
		UserLikeInfo.getInst().clear();
		EventBus.getDefault().unregister(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * 表明是否正在进入房间
	 */
	public synchronized boolean isEnterRoom() {
		return this.enterRoom;
	}

	/**
	 * Read and written under the activity's lock, because the JNI callbacks that set it may run
	 * outside the UI thread.
	 */
	public synchronized void setIsEnterRoom(boolean enterRoom) {
		this.enterRoom = enterRoom;
	}

	/**
	 * Read by the AVS-connected callback in startSpeak; while true, the stream is not reset or
	 * republished.
	 */
	boolean leavingRoom = false;
	private boolean enterRoom = false;
	private boolean unusedFlag = false;

	public boolean isLeavingRoom() {
		return leavingRoom;
	}

	public void setLeavingRoom(boolean leavingRoom) {
		this.leavingRoom = leavingRoom;
	}

	@Override
	public void updateLocation() {

	}

	/**
	 * Turns the Weibo share response code into a toast; codes other than OK, cancel and fail show
	 * nothing.
	 */
	@Override
	public void onResponse(BaseResponse baseResponse) {
		switch (baseResponse.errCode){
			case WBConstants.ErrorCode.ERR_OK:
				ZhiboUIUtils.showShortToast(MyApplication.application,getResources().getString(R.string.share_ok));
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				ZhiboUIUtils.showShortToast(MyApplication.application,getResources().getString(R.string.share_cancel));
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				ZhiboUIUtils.showShortToast(MyApplication.application,getResources().getString(R.string.share_lose));
				break;
		}
	}


	/**
	 * The city is first set to a fallback string and only replaced on a GPS or network fix. In
	 * either case the listener is detached and location stops, but only when a non-null result
	 * arrives.
	 */
	@Override
	public void locationResult(BDLocation bdLocation) {
		if (bdLocation != null) {
			Log.d("dingwei", "bdLocation = " + bdLocation.getLocType());
			AppKernelManager.localUser.setMacCity(getResources().getString(R.string.huoxing));
			// 定位成功的返回码（GPS 61，网络 161）
			if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
					|| bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				String locaAddtess = bdLocation.getCity();
				location.setHasLocated(true);
				UtilLog.info("dingwei", "locaAddtess = " + locaAddtess);
				AppKernelManager.localUser.setMacCity(locaAddtess);
			} else {
				// hasLocated stays false on failure, so the next initLocation call will try again.
				location.setHasLocated(false);
				UtilLog.info("dingwei", "定位失败");
			}
			location.setLocationListener(null);
			location.stopLocation();
		}
	}

	/**
	 * 接收系统返回的时间
	 */
	public void setTimefromCRS(CrsTime crsTime){
		// Reveals the ID and date row and fills in the local user id along with the server date.
		findViewById(R.id.ll_fengbonumid).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tv_user_id)).setText(AppKernelManager.localUser.getAiUserId()+"");
		TextView textView= (TextView) findViewById(R.id.tv_fbtime);
		// Seconds are turned into milliseconds and shifted by eight hours, then formatted as UTC,
		// which shows the calendar day in UTC+8. Example: timestamp 57600 (16:00 UTC) plus 8 h
		// gives 00:00 on the next day, shown as 1970.01.02.
		Date date = new Date(crsTime.getTimestamp()*1000L+8*3600*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		textView.setText(sdf.format(date));
		UtilLog.info("time",sdf.format(date));
	}
	/**
	 * Shows exactly one of the two rows: the anchor number row when true, the family name row when
	 * false.
	 */
	public void showAnchorIdOrFamily( boolean isShowAnchor){
		findViewById(R.id.rela_fengbonum).setVisibility(isShowAnchor?View.VISIBLE : View.GONE);
		findViewById(R.id.rela_familyname).setVisibility(!isShowAnchor? View.VISIBLE: View.GONE);
	}
	/**
	 * 获取用户的头像和名称
	 * @param aiUserId
	 */
	public void setUserInfo(long aiUserId) {
		// The app name is the fallback nickname until the load succeeds; on success a ShareDialog
		// that already exists gets the real nickname too.
		nickName = AppUtils.getAppName(this);
		UserSet.instatnce().loadUserInfo(this,aiUserId, new UserSet.IUserlisnter() {
			@Override
			public void onSuc(UserInfo info) {
				nickName = info.data.nick_nm;
				if(PlayRoomActivity.this.shareDialog != null){
					PlayRoomActivity.this.shareDialog.setNickName(nickName);
				}
				if (playRoomFloat != null) {
					playRoomFloat.setUserInfo(info);
				}
			}

			@Override
			public void onStateError(String error) {

			}
		});
	}
	/**
	 * Registers a listener under key 384 that shows the mic-failure toast only when the callback
	 * reports true.
	 */
	public void reigstConnectAvsFailed(){
		JNICallBackManager manager = LogicCenter.getInstance().getJniCallBackManager();
		manager.putListener(Integer.valueOf(384),new JNICallBackManager.IJNIListner() {
			@Override
			public void onCallback(boolean result, Object obj) {
				if (result) {
					ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.shangmai_lose));
				}
			}
		});
	}
	/**
	 * Registers the room-entry, AVS, mic-user and push-URL listeners before requestRoom, so no
	 * callback from the request can arrive before its handler exists. It relies on progressDialog
	 * and the timeout token that checkStartSpeak sets up first.
	 */
	public void startSpeak(String uname) {
		reigstConnectAvsFailed();
		initPlayRoomFloat();
		final JNICallBackManager manager = LogicCenter.getInstance().getJniCallBackManager();
		manager.setListener(new JNICallBackManager.IJNIListner() {//进房成功后的操作
			@Override
			public void onCallback(boolean result, Object obj) {
				UtilLog.info("Login", "setOnBeginSpeakListner, result is :" + "进房成功后的操作");
				Object[] objs = (Object[]) obj;
				// The dialog is dismissed whatever the outcome; on failure objs[1] holds the
				// message, and on success objs[0] holds the room token.
				progressDialog.dismiss();
				if (result) {
					AppKernelManager.localUser.getInfoRoom().setUlToken(((Integer) objs[0]).intValue());
					setUserInfo(AppKernelManager.localUser.getAiUserId());
					// Entry is only shown when timeout.finish() returns true; otherwise the room
					// is left with exitRoom(false) even though the server accepted the entry.
					if (timeout.finish()) {
						setIsEnterRoom(true);
						setStartViewVisible(false);//播放动画
						playRoomFloat.show(getWindow().getDecorView());
					} else {
						playRoomFloat.exitRoom(false);
					}
				} else {
					ZhiboUIUtils.showShortToast(MyApplication.application, (String) objs[1]);
					timeout.cancel();
					finish();
				}
			}
		});
		InfoLocalUser localUser = AppKernelManager.localUser;
		// Only the room title varies between calls; the other arguments come from the local user
		// or are fixed zeros and an empty string.
		LogicCenter.getInstance().requestRoom(localUser.getAiUserId(), localUser.getApszNickName(), localUser.getAusPhotoNumber(), uname, localUser.getMacCity(), localUser.getToken(), 0, 0, "", 0,// 进房
				new LogicCenter.ILoginResult() {

			@Override
			public void onSuccess(int type) {
				//网络重连
			}

			// A connection failure dismisses the dialog and cancels the timer but keeps the
			// activity open, so the user can try again.
			@Override
			public void onFailure(int code, Object obj) {
				ZhiboUIUtils.showShortToast(MyApplication.application, getString(R.string.sevices_connect_failed) + " : " + obj);
				progressDialog.dismiss();
				timeout.cancel();
			}
		});

		// 370: connected to the media (AVS) server; its failure twin 384 is registered in reigstConnectAvsFailed.
		LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_CONNET_AVS_SUC, new JNICallBackManager.IJNIListner() {//视频连接成功后的操作
			@Override
			public void onCallback(boolean result, Object obj) {
				// Publishing starts only if the timer is still live and no leave is in progress;
				// resetStream comes before startPublish so each publish starts from a fresh
				// stream.
				if (timeout.finish()) {
					if (!isLeavingRoom()) {
						publisher.resetStream();
						roomHandler.startPublish();
					}
				} else {
					timeout.cancel();
					ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.netword_error));
				}
			}
		});

		// 276: the user on the mic changed (Integer user id).
		LogicCenter.getInstance().getJniCallBackManager().putListener(RoomInBin.MSG_ROOMIN_MICUSER, new JNICallBackManager.IJNIListner() {
			@Override
			public void onCallback(boolean result, Object obj) {
				// Publishing starts only when the mic user id equals the local user's id.
				if ((((Integer) obj).intValue() == AppKernelManager.localUser.getAiUserId())) {
					roomHandler.startPublish();
				}
			}
		});

		// 364: the push URL (String) from onLiveShowGetVideoPushURL.
		manager.setListener364(new JNICallBackManager.IJNIListner() {
			@Override
			public void onCallback(boolean result, Object obj) {
				// A new push URL goes to the publisher first, then the room UI is told, so the UI
				// sees a publisher that already holds the URL.
				String pushUrl = (String) obj;
				publisher.updatePushUrl(pushUrl);
				playRoomFloat.onPushUrlUpdated();

			}
		});
	}

	public void preventStopView() {
		stopViewAllowed = false;
	}
	/**
	 * Starts a new timeout token before relogin, so any timer left from the earlier attempt is
	 * ignored.
	 */
	public void reConnect(){
		timeoutToken = timeout.start();
		LogicCenter.getInstance().getJniAdapter().relogin();
	}

	/**
	 * Checks the title, then starts the timer, shows the progress dialog, hides the keyboard and
	 * enters the room through startSpeak.
	 */
	public void checkStartSpeak() {
		String title = titleEdit.getText().toString();
		// An empty title becomes the nickname plus the starting suffix, and this generated title
		// skips the filter check.
		if(TextUtils.isEmpty(title)) {
			title = AppKernelManager.localUser.getApszNickName() + getString(R.string.play_live_starting);
		} else {
			// If either filter call returns 0, the title is rejected with a toast and nothing is
			// started, not even the timer.
			if (AppKernelManager.kBaseKernel.isLegalWithinMem(title) == 0 ||
					AppKernelManager.kBaseKernel.isLegalWithinFile(title) == 0) {
				ZhiboUIUtils.showShortToast(getApplicationContext(), getString(R.string.msg_guolv1));
				return;
			}
		}

		timeoutToken = timeout.start();
		// The dialog is created once and reused on later attempts.
		if (progressDialog == null) {
			progressDialog = new LiveProgressDialog(this,
					getString(R.string.loading_getauchor));
		}
		progressDialog.show();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
		startSpeak(title);
	}

	@Override
	public void onEnterAnimationComplete() {
		Log.i("paly", "onEnterAnimationComplete");
		 super.onEnterAnimationComplete();
	}

	/**
	 * All three subscribers run on the main thread, so they can touch views directly; they receive
	 * events only between the register in onCreate and the unregister in onDestroy.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventTalk(TalkEvent event) {
		if (event != null) {
			playRoomFloat.talkTo(event.getTarget(), event.getContent());
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventFamliName(FamilyName name) {
		if (name != null) {
			((TextView) findViewById(R.id.tv_user_family)).setText(name.getName());
		}
	}
	/**
	 * Super-danmu broadcasts are passed to the room UI's danmu content, which plays them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventSysnote(CrsSuperDanmuBroadcast event) {
		if (event != null) {
			getmPlayRoom().getDanmuContent().addDanmu(event);
		}
	}
}
