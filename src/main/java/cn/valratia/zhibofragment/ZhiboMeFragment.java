/*
 * Shows the signed-in user's own profile page: nickname, id, sex, signature, send and receive
 * levels, follow and fan counts, role badges, and a row of entries that open other screens. Values
 * come from the shared local user in AppKernelManager and from several asynchronous callbacks
 * (level, user info, counts, an HTTP switch), all writing into view fields bound once by
 * initViews. Changing the avatar is a chain of activity results: camera (code 1) or album (code 2)
 * leads to a crop (code 3), whose output is decoded and uploaded through the PhotoDialog. A
 * Handler runs deferred work, where message 0 reloads the avatar and message 1 frees the header
 * background bitmap, which loadBackground rebuilds whenever the page becomes visible again.
 */
package cn.valratia.zhibofragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.cusactlayout.CusActLayout;
import cn.valratia.zhiboactivity.ZhiboExchangeActivity;
import cn.valratia.zhiboactivity.ZhiboFansActivity;
import cn.valratia.zhiboactivity.ZhiboGongxianbangActivity;
import cn.valratia.zhiboactivity.ZhiboGuanzhuActivity;
import cn.valratia.zhiboactivity.ZhiboMoneyActivity;
import cn.valratia.zhiboactivity.ZhiboMyGradeActivity;
import cn.valratia.zhiboactivity.ZhiboSetActivity;
import cn.valratia.zhiboactivity.ZhiboWebActivity;
import cn.valratia.zhiboui.SignDialog;
import cn.valratia.zhiboui.ToastTextDialog;
import cn.valratia.zhiboutil.AvatarCheckTipUtil;
import cn.valratia.zhiboutil.ClipboardMgr;
import cn.valratia.zhiboutil.RedPacketUtil;
import cn.valratia.zhiboutil.UserFollow;

import com.google.gson.Gson;
import com.hmt.analytics.HMTAgent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.FileUtils;
import com.brirovio.sina.libcommon.utils.GetKikatUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;
import com.brirovio.sina.libcommon.widget.PhotoDialog;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiboMeFragment extends Fragment implements View.OnClickListener {
	private LinearLayout guanzhuLayout;// 关注组件
	private LinearLayout fansLayout;// 粉丝组件
	private RelativeLayout chongLayout;// 充值
	private RelativeLayout tiLayout;// 提现
	private RoundImageView avatarView; // 头像
	private TextView nameText;// 昵称
	private TextView idText; // Id
	private RelativeLayout gradeLayout; // 我的等级
                                        private RelativeLayout gongxianbangLayout;// 贡献榜
	private RelativeLayout duobaoLayout; // 夺宝
	private RelativeLayout gameLayout; // 游戏中心
	private LinearLayout signLayout; // 签到
	private RelativeLayout setLayout; // 设置
	/**
	 * Set by refreshUserInfo and read both when the camera is launched and when its result
	 * returns, so the camera writes to and is read from the same file.
	 */
	private String cameraImagePath;// 摄像头
	private TextView guanzhuText; // 关注
	private TextView fansText; // 粉丝

	private TextView levelSendText;
	private TextView levelReceiveText;// 收礼等级

	private ImageView manageIcon;// 管理
	private ImageView guizuIcon;// 贵族
	private ImageView lianghaoIcon;// 靓号
	private ImageView xiaoshouIcon;// 销售
	private ImageView changeInfoIcon;


	private RelativeLayout levelSendLayout;
	private RelativeLayout levelReceiveLayout;

	private HttpUtils httpUtils; // http
	private TextView qinmiduText; // 亲密度
	private Gson gson;
	private View rootView; // fragment 的view
	/**
	 * Kept in a field so the crop result (code 3) can dismiss it and upload through it; if it is
	 * null at that point the cropped image is dropped.
	 */
	PhotoDialog photoDialog;
	/**
	 * Evaluated once when the fragment is constructed; it decides whether an album result URI is
	 * converted before cropping.
	 */
	boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	
	// 签名
	private TextView signatureText;
	
	private String signature;

	// line
	private View chongLine;
	private View duobaoLine;
	private View gameLine;
	//背景
	private Bitmap backgroundBitmap;
	/**
	 * Latest server response for the local user, null until the first loadUserInfo success; its
	 * avatar state drives both loadAvatar and the avatar click.
	 */
	UserInfo userInfo;
	private ImageView sexIcon;
	private RelativeLayout userInfoBgLayout;
	private RelativeLayout huiyuanLayout;
	private ImageView topRankIcon;
	/**
	 * Created on the first sign-in tap and reused for later taps.
	 */
	SignDialog signDialog;

	/**
	 * Created without an explicit Looper, so messages run on the thread that built the fragment.
	 * what 0 loads the avatar after user info arrives; what 1 frees the background bitmap after
	 * the delay set by scheduleBackgroundRecycle.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				loadAvatar();
				break;
			case 1:
				// The isRecycled check makes repeated message 1 deliveries harmless, and the
				// background is cleared so the layout never draws a recycled bitmap.
				if (backgroundBitmap != null&&!backgroundBitmap.isRecycled()) {
					backgroundBitmap.recycle();
					backgroundBitmap=null;
					userInfoBgLayout.setBackground(null);
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Decodes the image behind the uri, or returns null if it can't be opened.
	 */
	private Bitmap decodeUri(Uri uri) {
		Bitmap bmp = null;
        try {
            ContentResolver cr = getActivity().getContentResolver();
            InputStream ins = cr.openInputStream(uri);
            // decodeStream returns null for data it cannot decode, which the crop handler treats
            // the same as an unreadable URI and stops.
            bmp = BitmapFactory.decodeStream(ins);
            if (ins != null) ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
	}

	/**
	 * Sets each badge background from the level's base value and writes the level number on top of
	 * it; the send and receive halves follow the same steps.
	 */
	private void showUserLevel(UserLevelInfo levelInfo) {
		if (getActivity() == null) return; // the answer came after the page was left

		int consumebase = levelInfo.consumebase;

		int incomebase = levelInfo.incomebase;
		levelSendLayout.setBackgroundResource(UtilUserLevel.getNewUserLevelIcon(consumebase));

		// Single digits get a leading space so they line up with two-digit values: level 5 shows "
		// 5", level 12 shows "12", and a negative level shows " 0".
		if (levelInfo.consumelevle >= 0 && levelInfo.consumelevle <= 9) {
			levelSendText.setText(" " + levelInfo.consumelevle);
		} else if (levelInfo.consumelevle > 9) {
			levelSendText.setText("" + levelInfo.consumelevle);
		} else {
			levelSendText.setText(" 0");
		}


		// Only the SERVER_DUANWEI base gets the dedicated text colour; every other base uses
		// white.
		if (consumebase == Constant.SERVER_DUANWEI) {
			levelSendText.setTextColor(getActivity().getResources().getColor(R.color.user_level_7_text));
		} else {
			levelSendText.setTextColor(getActivity().getResources().getColor(R.color.white));
		}
		levelSendText.setVisibility(View.VISIBLE);


		// Receive badge uses the anchor icon set, keyed by incomebase, with the same padding rule
		// as the send badge.
		levelReceiveLayout.setBackgroundResource(UtilUserLevel.getNewAnchorIcon(incomebase));
		if (levelInfo.incomelevle >= 0 && levelInfo.incomelevle <= 9) {
			levelReceiveText.setText(" " + levelInfo.incomelevle);
		} else if (levelInfo.incomelevle > 9) {
			levelReceiveText.setText("" + levelInfo.incomelevle);
		} else {
			levelReceiveText.setText(" 0");
		}

		if (incomebase == Constant.SERVER_DUANWEI) {
			levelReceiveText.setTextColor(getResources().getColor(R.color.user_level_7_text));
		} else {
			levelReceiveText.setTextColor(getResources().getColor(R.color.white));
		}

		levelReceiveText.setVisibility(View.VISIBLE);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout resource is picked by channel; both layouts must contain every id initViews looks
		// up.
		rootView = inflater.inflate(
				ChannelUtil.isPinkChannel(getContext())?R.layout.zhibo_me_fragment_pink: R.layout.zhibo_me_fragment,container,false);
		// initViews must run before refreshUserInfo, which writes into the views it binds.
		initViews();
		refreshUserInfo();
		gson = new Gson();
		if(UtilSwitch.getInstance().isGameShow()){
			gameLayout.setVisibility(View.VISIBLE);
			gameLine.setVisibility(View.VISIBLE);
		}else{
			gameLayout.setVisibility(View.GONE);
			gameLine.setVisibility(View.GONE);
		}
		// Overrides the GONE that initViews set; fetchSwitchState, started from refreshUserInfo,
		// may change this again when its reply arrives.
		if (UtilSwitch.getInstance().isDuoBaoVisible()) {
			duobaoLayout.setVisibility(View.VISIBLE);
			duobaoLine.setVisibility(View.VISIBLE);
		} else {
			duobaoLayout.setVisibility(View.GONE);
			duobaoLine.setVisibility(View.GONE);
		}

		UtilLog.info("zhibome", "isShowSignInMine=" + UtilSwitch.getInstance().isSignInMineShow()
				+ "    isShowSignLogin=" + UtilSwitch.getInstance().isSignedForCurrentType());
		// The sign-in entry appears only when both switches are true.
		if (UtilSwitch.getInstance().isSignInMineShow() && UtilSwitch.getInstance().isSignedForCurrentType()) {
			signLayout.setVisibility(View.VISIBLE);
		} else {
			signLayout.setVisibility(View.GONE);
		}
		return rootView;
	}

	// init all layout
	private void initViews() {
		
		guanzhuLayout = (LinearLayout)rootView.findViewById(R.id.ll_zhibo_me_guanzhu);
		fansLayout = (LinearLayout)rootView.findViewById(R.id.ll_fans);
		chongLayout = (RelativeLayout) rootView.findViewById(R.id.zhibo_rl_chong);
		tiLayout = (RelativeLayout)
				rootView.findViewById(R.id.zhibo_rl_ti);
		
		avatarView = (RoundImageView) rootView
				.findViewById(R.id.iv_zhibo_me_tou);
		idText = (TextView) rootView.findViewById(R.id.tv_zhibo_me_id);
		nameText = (TextView) rootView.findViewById(R.id.tv_zhibo_me_name);
		gradeLayout = (RelativeLayout)rootView.findViewById(R.id.zhibo_rl_grade);
		duobaoLayout = (RelativeLayout)rootView.findViewById(R.id.zhibo_rl_duobao);
		gameLayout=(RelativeLayout)rootView.findViewById(R.id.zhibo_rl_game);
		signLayout=(LinearLayout)rootView.findViewById(R.id.ll_sign);
		gongxianbangLayout = (RelativeLayout)rootView.findViewById(R.id.zhibo_rl_gongxianbang);
		setLayout = (RelativeLayout)rootView.findViewById(R.id.zhibo_rl_set);
		
		guanzhuText = (TextView) rootView
				.findViewById(R.id.tv_zhibo_me_guanzhu);
		fansText = (TextView) rootView.findViewById(R.id.tv_zhibo_me_fance);
		qinmiduText = (TextView) rootView
				.findViewById(R.id.tv_zhibo_me_qinmidu);

		levelReceiveText = (TextView) rootView.findViewById(R.id.image_level_recive);
		levelReceiveLayout = (RelativeLayout)
				rootView.findViewById(R.id.rela_level_recive);

		levelSendLayout = (RelativeLayout) rootView .findViewById(R.id.rela_level_send);
		levelSendText = (TextView) rootView.findViewById(R.id.image_level_send);

		sexIcon = (ImageView) rootView.findViewById(R.id.zhibo_me_sex);

		changeInfoIcon = (ImageView) rootView.findViewById(R.id.iv_change_info);
		guizuIcon = (ImageView) rootView.findViewById(R.id.zhibo_me_guizu);
		manageIcon = (ImageView) rootView.findViewById(R.id.zhibo_guanli);
		lianghaoIcon = (ImageView) rootView.findViewById(R.id.zhibo_me_lianghao);
		xiaoshouIcon = (ImageView)rootView.findViewById(R.id.zhibo_me_xiaoshou);

		
		
		//签名
		signatureText = (TextView) rootView.findViewById(R.id.tv_qianming);
		
		//会员
		huiyuanLayout=(RelativeLayout)rootView.findViewById(R.id.zhibo_rl_huiyuan);

		chongLine = rootView.findViewById(R.id.chong_line);
		duobaoLine = rootView.findViewById(R.id.line_duobao);
		gameLine = rootView.findViewById(R.id.line_game);
		topRankIcon=(ImageView)rootView.findViewById(R.id.iv_user_top_rank);
		// For sign type 1 the charge entry and its divider are shown only if the identity maps to
		// a liang drawable; for other sign types they keep their layout visibility.
		if (1 == AppKernelManager.localUser.getSignType()) {
			if (GuizuUtil.getInstance(getActivity()).getLiangDrawable(AppKernelManager.localUser.getIdentity())!=null) {
				chongLine.setVisibility(View.VISIBLE);
				chongLayout.setVisibility(View.VISIBLE);
			} else {
				chongLine.setVisibility(View.GONE);
				chongLayout.setVisibility(View.GONE);
			}

		}

		userInfoBgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user_info_bg);

		huiyuanLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		changeInfoIcon.setOnClickListener(this);
		
		chongLayout.setOnClickListener(this);
		tiLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		duobaoLayout.setOnClickListener(this);
		gongxianbangLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);

		
		levelReceiveText.setOnClickListener(this);
		levelReceiveLayout.setOnClickListener(this);
		levelSendText.setOnClickListener(this);
		levelSendLayout.setOnClickListener(this);
		
		guanzhuLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		gameLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		
		// Long-pressing the id text copies it through ClipboardMgr.
		ClipboardMgr.bindCopyOnLongClick(getActivity(), idText, "");
		
		// Duobao starts hidden; onCreateView and fetchSwitchState decide its final visibility.
		duobaoLayout.setVisibility(View.GONE);
		duobaoLine.setVisibility(View.GONE);
	}

	// 加载头像
	private void loadAvatar() {
		// Runs from handler message 0, which can arrive after the fragment has detached.
		if (getActivity() == null) return; // the answer came after the page was left
		if (userInfo != null && userInfo.data != null) {

			int avatarState = userInfo.data.avatar;
			// Avatar states 0 and 1 show the placeholder image and a check tip instead of loading;
			// any other state, or no user info yet, loads the small avatar built from user id and
			// photo number.
			if(avatarState == 1||avatarState==0){
				Bitmap avatarBitmap = BitmapFactory
						.decodeResource(getActivity().getResources(), R.drawable.avatar_lose1);
				avatarView.setImageBitmap(avatarBitmap);
				AvatarCheckTipUtil.showAvatarCheckTip(getActivity(), userInfo);
				return;
			}
		}
		String smallAvatarUrl = BitmapUtil.getSmallAvatarUrl(
				AppKernelManager.localUser.getAiUserId(),
				AppKernelManager.localUser.getAusPhotoNumber());
		// Loaded with the application's no-fade display options.
		ImageLoader.getInstance().displayImage(smallAvatarUrl, avatarView,
				MyApplication.application.getDisplayOptionsNoFade());

	}

	// load userinfo
	private void refreshUserInfo() {

		// Called from onCreateView, onResume and onHiddenChanged; each call re-requests level and
		// user info and may re-run fetchSwitchState, so replies can arrive several times.
		long aiUserId=AppKernelManager.localUser.getAiUserId();
		AppKernelManager.localUser.getAusPhotoNumber();
		nameText.setText(AppKernelManager.localUser.getApszNickName()); // name
		// id
		idText.setText("" + aiUserId);

		// The level reply is handed to showUserLevel, which returns early if the fragment has
		// detached by then.
		UserSet.instatnce().loadUserLevel(getActivity(), aiUserId, new UserSet.IUserLevellisnter() {

			@Override
			public void onSuc(UserLevelInfo levelInfo) {
				ZhiboMeFragment.this.showUserLevel(levelInfo);
			}
		},true);

		// isMbSex true selects the women icon, false the men icon.
		int sexResId = AppKernelManager.localUser.isMbSex() ? R.drawable.zhibo_women : R.drawable.zhibo_men;
		sexIcon.setImageResource(sexResId);

		cameraImagePath = FileUtils.getCameraImagePath(getContext()); // get photo path
		
		// The user id is passed as a decimal string.
		loadUserInfo("" + AppKernelManager.localUser.getAiUserId());


		// The remote switch is queried only when the local duobao switch is on.
		if (UtilSwitch.getInstance().isDuoBaoVisible()){
			fetchSwitchState();
		}

	}

	/**
	 * 拉取关注与粉丝数量
	 */
	private void refreshFollowCounts() {
		// Follow and fan counts are fetched as two independent requests; each callback writes only
		// its own text, so they may finish in either order.
		UserFollow.getFollowCount(getActivity(), AppKernelManager.localUser.getAiUserId(),
				new ZhiboContext.ICountListner() {
					@Override
					public void onCallBack(int count) {
						guanzhuText.setText("" + count);
					}
				});

		UserFollow.getFansCount(getActivity(), AppKernelManager.localUser.getAiUserId(), new ZhiboContext.ICountListner() {
			@Override
			public void onCallBack(int count) {
				fansText.setText("" + count);
			}
		});
	}

	private void loadUserInfo(String showId) {
		UserSet.instatnce().getUserInfo(getContext(), showId, true,
				new UserSet.IUserlisnter() {
					@Override
					public void onStateError(String error) {

					}

					@Override
					public void onSuc(UserInfo userinfo) {
						// Stores the response and posts message 0 rather than calling loadAvatar
						// directly, so the avatar load runs through the handler.
						userInfo = userinfo;
						handler.sendEmptyMessage(0);
						// 加载vip
						if(userInfo!=null){
							// Copies manage, identity and phone into the shared local user; every
							// badge lookup below reads them back from there, so they reflect this
							// reply.
							AppKernelManager.localUser.setManage(userInfo.data.manage);
							AppKernelManager.localUser.setIdentity(userInfo.data.identity);
							AppKernelManager.localUser.setBindPhone(userInfo.data.phonenumber);
							//显示运营icon
							int manageIconRes = GuizuUtil.getInstance(getActivity()).getManageIconRes(AppKernelManager.localUser.getManage());
                            if (manageIconRes!=0){
                                manageIcon.setImageResource(manageIconRes);
                            }
							manageIcon.setVisibility(manageIconRes==0?View.GONE:View.VISIBLE);

							//显示贵族icon
							Drawable background = GuizuUtil.getInstance(getActivity()).getGuiVcDrawable(AppKernelManager.localUser.getIdentity());
							if(background!=null){
								guizuIcon.setVisibility(View.VISIBLE);
								guizuIcon.setBackground(background);
							}else{
								guizuIcon.setVisibility(View.GONE);
							}
							//显示靓号icon
							Drawable lianghaobackground = GuizuUtil.getInstance(getActivity()).getLiangDrawable(AppKernelManager.localUser.getIdentity());
							if(lianghaobackground!=null){
								lianghaoIcon.setVisibility(View.VISIBLE);
								lianghaoIcon.setBackground(lianghaobackground);
							}else{
								lianghaoIcon.setVisibility(View.GONE);
							}
							//显示销售icon
							Drawable shoubackground = GuizuUtil.getInstance(getActivity()).getShouDrawable(AppKernelManager.localUser.getIdentity());
							if(shoubackground!=null){
								xiaoshouIcon.setVisibility(View.VISIBLE);
								xiaoshouIcon.setBackground(shoubackground);
							}else{
								xiaoshouIcon.setVisibility(View.GONE);
							}


							//显示排行榜icon
							Drawable bigTopDrawableByList = GuizuUtil.getInstance(getActivity()).getBigTopDrawableByList(AppKernelManager.localUser.getIdentity());
							if(bigTopDrawableByList!=null){
								topRankIcon.setVisibility(View.VISIBLE);
								topRankIcon.setImageDrawable(bigTopDrawableByList);
							}

						}

					}
				});

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled result returns before any request code is handled, so no crop starts.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		} else { // when you don't select photo don't clear photo preview
			// Camera result: the photo is read from cameraImagePath rather than the intent,
			// because the camera was told to write there through EXTRA_OUTPUT and its result
			// intent may be null.
			if (requestCode == 1) {

				File photoFile = new File(cameraImagePath);
				Uri photoUri;
				// Above API 22 the file is wrapped by FileUtils.getFileUri; older versions use a
				// plain file URI. Both are then sent to the crop screen with request code 3.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
					photoUri= FileUtils.getFileUri(getActivity(), photoFile);
				}else {
					photoUri= Uri.fromFile(photoFile);
				}
				startActivityForResult(PhotoDialog.createCropIntent(photoUri,getActivity()), 3);
			}

			// Album and crop results both need the result intent, so both are skipped when it is
			// null.
			if (intent != null) {
				if (requestCode == 2) {
					// From KitKat the picked content URI is converted by GetKikatUtil before
					// cropping; older versions pass the URI unchanged.
					if (isKitKat) {
						startActivityForResult(PhotoDialog.createCropIntent(
								GetKikatUtil.toFileUri(getActivity(), intent.getData()),getActivity()),
								3);

					} else {
						startActivityForResult(PhotoDialog.createCropIntent(intent.getData(),getActivity()), 3);
					}

				}

				if (requestCode == 3) {
					// The cropped image is read from the static PhotoDialog.cropOutputUri, not
					// from the result intent.
					if (PhotoDialog.cropOutputUri != null) {
						Bitmap smallBit = decodeUri(PhotoDialog.cropOutputUri);
						if (smallBit == null) {
							return;
						}

						if (photoDialog != null) {
							photoDialog.dismiss();
							RedPacketUtil.showToast("头像已经提交审核",getActivity());
							// The kernel-ready flag is cleared before the upload starts.
							AppKernelManager.setKernelReady(false);

							String uid = AppKernelManager.localUser.getAiUserId()
									+ "";
							String token = AppKernelManager.localUser.getToken();
							// Upload needs the user id as a string and the session token;
							// avatarView is passed so the dialog can update it.
							photoDialog.uploadAvatar(avatarView, smallBit, uid, token);
						}
					}
				}

				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both onDestroy and onPause defer the bitmap release by ten seconds instead of freeing it
		// at once.
		scheduleBackgroundRecycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		scheduleBackgroundRecycle();
	}
	public void loadBackground(){

		if(!ChannelUtil.isPinkChannel(getContext())){//非粉播可以去加载背景
			// Removing a pending message 1 keeps a bitmap that is still alive from being freed
			// when the page returns within the ten-second delay.
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			BitmapFactory.Options opt=new BitmapFactory.Options();
			// inSampleSize 4 decodes at a quarter of each side, so a 1080 by 640 image would
			// become 270 by 160, and RGB_565 stores 2 bytes per pixel instead of 4.
			opt.inSampleSize=4;
			opt.inPreferredConfig= Bitmap.Config.RGB_565;
			if (backgroundBitmap == null) {
				backgroundBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.new_my_bg,
						opt);
			}

			// A new BitmapDrawable wraps the shared bitmap on every call.
			userInfoBgLayout.setBackground(new BitmapDrawable(backgroundBitmap));
		}

	}


	@Override
	public void onResume() {
		HMTAgent.onResume(getContext());
		super.onResume();

		// A null signature falls back to the default mood string.
		signature = AppKernelManager.localUser.getQianMing();
		if (signature != null) {
			signatureText.setText(signature);
		} else {
			signatureText.setText(R.string.defualt_mood);
		}
		
		refreshFollowCounts();
		UtilLog.info("mac", ZhiboContext.getMac());
		// The memory cache is cleared before refreshUserInfo so the next avatar display is not
		// served from it.
		ImageLoader.getInstance().clearMemoryCache();
		refreshUserInfo();
		loadBackground();
		UtilLog.info("bmp","onResume");
	}
	
	/*
	 * 10秒后释放背景图片资源
	 */
	public void scheduleBackgroundRecycle() {
		// The pink channel never loads the background, so there is nothing to free. Repeated calls
		// queue repeated message 1s, which the handler's null and isRecycled checks tolerate.
		if(!ChannelUtil.isPinkChannel(getContext())){
			handler.sendEmptyMessageDelayed(1, 10000);
		}
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		UtilLog.info("bmp","onHiddenChanged"+hidden);
		// A fragment hidden or shown by a transaction does not get onPause or onResume, so this
		// mirrors them: free the background when hidden, reload counts, user info and background
		// when shown.
		if (hidden) {
			scheduleBackgroundRecycle();
		} else {
			refreshFollowCounts();
			refreshUserInfo();
			loadBackground();
			UtilLog.info("guizuu","onHiddenChanged去获取贵族信息");
		}
	}

	/**
	 * Shared by most onClick cases; the huiyuan, duobao and game cases declare their own local
	 * intent in braces, which hides this field.
	 */
	Intent intent;
	public void fetchSwitchState() {
		// A new HttpUtils is made for each call.
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://buy.streamapp.example/public/is_open.json",new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				duobaoLayout.setVisibility(View.GONE);
				duobaoLine.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(responseInfo.result);
					// Only is_open equal to 1 shows the entry; a missing key reads as 0 through
					// optInt and hides it, as do a failed request and unparsable JSON.
					if (jsonobj.optInt("is_open") == 1) {
						duobaoLayout.setVisibility(View.VISIBLE);
						duobaoLine.setVisibility(View.VISIBLE);
					} else {
						duobaoLayout.setVisibility(View.GONE);
						duobaoLine.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					duobaoLayout.setVisibility(View.GONE);
					duobaoLine.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
				
			
		//*******************************    //会员开始
			case R.id.zhibo_rl_huiyuan: {
				//会员
				Intent intent = new Intent(getActivity(),
						ZhiboWebActivity.class);
				// The web page receives user id, token and MAC address as query parameters.
				intent.putExtra(
						"href",
						"https://app.live.streamapp.example/frontend/web/index.php?r=showmembers/index&user_id="
								+ AppKernelManager.localUser
										.getAiUserId()
								+ "&token="
								+ AppKernelManager.localUser
										.getToken()
								+ "&reg_mac="
								+ ZhiboContext.getMac());
				getActivity().startActivity(intent);
				break;
			}
			//****************************      //会员结束
				
			case R.id.iv_zhibo_me_tou:  //头像

				// Nothing happens on an avatar tap until user info has loaded.
				if (null != userInfo) {
					if (null != userInfo.data) {
						int avatarState = userInfo.data.avatar;

						// State 3 shows a message dialog and opens no photo dialog.
						if (avatarState==3) {
							ToastTextDialog tostdialog = new ToastTextDialog(getActivity(), R.style.MyDialog2);
							tostdialog.setMessage(getString(R.string.shenhe7));
							tostdialog.show();
							return;
						}

						// A new dialog replaces the field on each tap, and it is this one that the
						// crop result later dismisses and uploads through.
						photoDialog = new PhotoDialog(getActivity(),avatarState,  new PhotoDialog.PhotoDialogListener() {

							@Override
							public void onPhotoOptionClick(View v) {

								switch (v.getId())
								{
								case R.id.ll_dia_album:
									Intent choosePhotoIntent = new Intent(
											Intent.ACTION_GET_CONTENT);
									choosePhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
									choosePhotoIntent.setType("image/*");
									// Request code 2 routes the picked image to the album branch
									// of onActivityResult.
									startActivityForResult(choosePhotoIntent, 2);

									break;
								case R.id.ll_dia_camera:
									File photoFile = new File(cameraImagePath);
									Uri photoUri;
									// From Android 7 a file URI cannot be handed to another app,
									// so it goes through FileProvider under the package name plus
									// ".fileprovider"; the camera writes to cameraImagePath, which
									// request code 1 reads back.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//android 7
										photoUri= FileProvider.getUriForFile(getActivity(), AppUtils.getAppPackageName(getContext())+".fileprovider", photoFile);
									}else {
										photoUri= Uri.fromFile(photoFile);
									}
									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
											photoUri);
									startActivityForResult(cameraIntent, 1);
									break;

								default:
									break;
								}
							}
						});
						photoDialog.show();
					}
				}
				break;
			
			
			//*******************      //贡献榜
			case R.id.zhibo_rl_gongxianbang://贡献榜
				intent = new Intent(getActivity(),
						ZhiboGongxianbangActivity.class);
				startActivity(intent);
				break;			
			//*********************    //贡献榜 结束
			
			
			//*********************       //充值
			case R.id.zhibo_rl_chong://充值
				intent = new Intent(getActivity(), ZhiboMoneyActivity.class);
				intent.putExtra("door", 1);
				startActivity(intent);
				break; 
			//*********************    //充值 结束
			
			//*******************      //提现
			case R.id.zhibo_rl_ti://提现
				intent = new Intent(getActivity(), ZhiboExchangeActivity.class);
				startActivity(intent);
				break;
			//************************  //提现结束
			
			//*****************       //设置
			case R.id.zhibo_rl_set:
				intent = new Intent(getActivity(), ZhiboSetActivity.class);
				// setTpye 1 here and setTpye 0 from the change-info icon open the same settings
				// screen with different extras.
				intent.putExtra("setTpye", 1);
				startActivity(intent);
				break;
			//**************           //设置结束
				
			case R.id.ll_zhibo_me_guanzhu:
			
				//关注
				intent = new Intent(getActivity(), ZhiboGuanzhuActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_fans:
				//粉丝
				intent = new Intent(getActivity(), ZhiboFansActivity.class);
				startActivity(intent);
				break;
		

			// The grade entry and all four level badge views open the same grade screen.
			case R.id.zhibo_rl_grade://我的等级
			case R.id.image_level_send://送礼等级
			case R.id.image_level_recive:
			case R.id.rela_level_send:
			case R.id.rela_level_recive:
				intent = new Intent(getActivity(),
						ZhiboMyGradeActivity.class);
				startActivity(intent);
				break;
			case R.id.zhibo_rl_duobao: {
				//夺宝
                CusActLayout.duobaoStage=1;
				Intent intent = new Intent(getActivity(), ZhiboWebActivity.class);
				intent.putExtra("href",
						"http://buy.streamapp.example/thirdparty/index.php?ctl=user&act=login&show_prog=1");
				startActivity(intent);
				MobclickAgent.onEvent(getContext(), "duobao");
				break;
			}

			case R.id.zhibo_rl_game: {
				Intent intent = new Intent(getActivity(), ZhiboWebActivity.class);
				// The game page URL carries the app's version name.
				intent.putExtra("href", "http://game.live.streamapp.example/index.php?version="+ AppUtils.getVersionName(getActivity()));
				getActivity().startActivity(intent);
				MobclickAgent.onEvent(getContext(), "gamecenter");
				break;
			}
				
			case R.id.ll_sign:
				//签到
				
				if(signDialog==null){
					signDialog=new SignDialog(getActivity(),true);
				}
				
				// initData runs on every tap, including on a reused dialog.
				signDialog.initData();
				break;

			case R.id.iv_change_info:
				intent = new Intent(getActivity(), ZhiboSetActivity.class);
				intent.putExtra("setTpye", 0);
				startActivity(intent);
				break;

			default:
				break;
		}
	}
	

}
