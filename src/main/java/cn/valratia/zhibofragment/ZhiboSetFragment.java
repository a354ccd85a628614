/*
 * Settings screen shown inside ZhiboSetActivity: it shows the user id and the cache size, and its
 * rows either swap in child fragments through the host's initFragmentAddback or run actions. The
 * cache size is computed once per view on an AsyncTask, and clearing deletes the cache directory
 * and then shows a brief dialog. The scan row runs a chain: camera and audio permission, then
 * overlay permission on Android M and later, then RQCodeActivity. Its result comes back through
 * onActivityResult into handleScanResult and startLocalPlay, which launches LocalActivity. The
 * quit row logs out, resets the image loader and push alias, and restarts the app at the splash
 * screen.
 */
package cn.valratia.zhibofragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.ZhiboSetActivity;

import com.hmt.analytics.HMTAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.game.liveassistant.localpush.LocalActivity;
import com.brirovio.sina.game.liveassistant.main.bean.RQCodeBean;
import com.brirovio.sina.game.liveassistant.rqcode.RQCodeActivity;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.TalneViaTrackUtils;
import com.brirovio.sina.libcommon.utils.UtilFile;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSharedP;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ZhiboSetFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private RelativeLayout mainLayout;
	private RelativeLayout changeLayout;
	private RelativeLayout usLayout;
	private RelativeLayout quitLayout;
	private TextView idText;
	private TextView cacheSizeText;

	/**
	 * Written by ComputeStoreTask on its background thread and set to "0.0MB" by HandCleanTask, so
	 * the label always shows the last value either task produced.
	 */
	private String cacheSize;

	private Dialog cleanDialog;
	private UtilSharedP sharedPrefs;
	private ZhiboSetActivity hostActivity;
	private ZhiboSetMainFragment mainFragment;
	private ZhiboGongNengFragment functionFragment;
	private ZhiboUsFragment usFragment;
	private TextView cancelText;
	private TextView saveText;
	/**
	 * Lets computeCacheSize start only one size task per created view; onCreateView resets it to
	 * false.
	 */
	private boolean cacheComputed;
	private ImageView backIcon;

	/**
	 * The save, cancel and back views belong to the host activity's layout, so they are looked up
	 * there; onResume uses them, so they must be found before it runs. The child fragments are
	 * created on the first call only and then reused on every later click.
	 */
	private void initViews() {
		if (hostActivity != null) {
			saveText = (TextView) hostActivity.findViewById(R.id.tv_baocun);
			cancelText = (TextView) hostActivity.findViewById(R.id.tv_cancle);
			backIcon = (ImageView) hostActivity
					.findViewById(R.id.iv_zhibo_set_back);
		}
		mainLayout = (RelativeLayout) rootView
				.findViewById(R.id.zhibo_set_main);
		changeLayout = (RelativeLayout) rootView
				.findViewById(R.id.zhibo_set_huan);
		usLayout = (RelativeLayout) rootView.findViewById(R.id.zhibo_set_us);
		quitLayout = (RelativeLayout) rootView.findViewById(R.id.zhibo_set_tui);
		idText = (TextView) rootView.findViewById(R.id.tv_zhibo_set_id);
		cacheSizeText = (TextView) rootView
				.findViewById(R.id.tv_zhibo_set_m);

		if (mainFragment == null)
			mainFragment = new ZhiboSetMainFragment();
		if (functionFragment == null)
			functionFragment = new ZhiboGongNengFragment();
		if (usFragment == null)
			usFragment = new ZhiboUsFragment();
		
		mainLayout.setOnClickListener(this);
		changeLayout.setOnClickListener(this);
		usLayout.setOnClickListener(this);
		quitLayout.setOnClickListener(this);
		idText.setOnClickListener(this);
		// The id is joined to an empty string, so setText receives it as text.
		idText.setText(AppKernelManager.localUser.getAiUserId() + "");
		computeCacheSize();

		rootView.findViewById(R.id.rl_scan).setOnClickListener(this);
	}
	
	/**
	 * Pending requests are cancelled before activities are finished, so no callback reaches a
	 * finished screen. CLEAR_TASK with NEW_TASK then starts the splash screen as the only activity
	 * in a fresh task.
	 */
	private void restartApp() {
		// 清除回调
		ZhiboContext.cancelAllRequest();
		ActivityManagerEx.finishAll();
		
		Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		System.gc();

	}

	/**
	 * Synchronized together with the flag, so two calls cannot both start a task before the flag
	 * is set.
	 */
	private synchronized void computeCacheSize() {
		if (!cacheComputed) {
			new ComputeStoreTask(getActivity()).execute();
			cacheComputed = true;
		}
	}

	/* 1、分别开一个线程完成缓存大小的取消初始化和清理。 */
	/* 2、针对缓存大小采用线程异步调用的方式进行相关方法实现。 */
	// 清理缓存
	class HandCleanTask extends AsyncTask<Void, Integer, Integer> {
		private Context context;

		public HandCleanTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			UtilFile.deleteDir(context.getCacheDir());
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			showCleanResult(result);
		}

		protected void showCleanResult(Integer result) {
			if (1 == result) {
				final Timer timer = new Timer();
				// The dialog is built on the first clean only and reused afterwards. Its content
				// view and full-screen, undimmed window are applied after show().
				if (cleanDialog == null) {
					final View cleanDialogView = LayoutInflater.from(
							getActivity()).inflate(R.layout.zhibo_qingli_dialog,
							null);
					cleanDialog = new AlertDialog.Builder(getActivity(),
							R.style.dialog1).create();
					cleanDialog.show();
					cleanDialog.setContentView(cleanDialogView);
					Window dialogWindow = cleanDialog.getWindow();
					WindowManager.LayoutParams p = dialogWindow
							.getAttributes();
					p.dimAmount = 0.0f;// 去背景遮盖
					dialogWindow.setAttributes(p);
					cleanDialog.getWindow().setLayout(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT);
				} else {
					cleanDialog.show();
				}
				// The label is reset directly and is not recomputed from disk.
				cacheSize = "0.0MB";
				cacheSizeText.setText(cacheSize);
				// The Timer thread dismisses the dialog after 1000 ms, then cancels the timer so
				// its thread ends.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						cleanDialog.dismiss();
						timer.cancel();
					}
				}, 1000);

			}
			super.onPostExecute(result);
		}
	}

	// 计算缓存大小
	class ComputeStoreTask extends AsyncTask<Void, Integer, Integer> {
		private Context context;

		ComputeStoreTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * If sizing throws, cacheSize keeps its previous value. On a first run that value is null,
		 * which gives a result of 0, and showSize then leaves the label unchanged.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			File filesDir = context.getCacheDir();
			try {
				cacheSize = UtilFile.formatSize(UtilFile
						.getFolderSize(filesDir));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cacheSize != null && cacheSize.length() > 0)
				return 1;
			else {
				return 0;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			showSize(result);
		}

		protected void showSize(Integer result) {
			if (result == 1) {
				cacheSizeText.setText(cacheSize);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zhibo_set_frag, container, false);
		// The cast requires the host to be a ZhiboSetActivity; any other host throws
		// ClassCastException here.
		hostActivity = (ZhiboSetActivity) getActivity();
		cacheComputed = false;
		sharedPrefs = new UtilSharedP(getActivity());
		initViews();
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 returns from the scanner started in openScanner. Code 10 returns from the overlay
		// settings screen and reopens the scanner with the overlay check skipped, whatever the
		// user chose there.
		switch (requestCode) {
		 
			case 1:
				handleScanResult(data);
				break;
			case 10:
				openScanner(true);
				break;
		}
	}

	public void startLocalPlay(String url, int netSoft, int netRate) {
		RQCodeBean bean = new RQCodeBean();
		boolean isLocation = true;
		int direction = 1;
		if (url.startsWith("rtmp://")) {
			isLocation = false;
		} else if (bean.parseJson(url)) {
			url = bean.getHttpIp() + ":" + bean.getHttpHost();
			direction = bean.getDirection();
			isLocation = true;
			ZhiboUIUtils.showShortToast(getContext(), "解析成功");
		} else {
			url = "";
		}
		// 开始
		int type = 0;
		if (direction == 0) {
			type += 3;
		}
 			Bundle data = new Bundle();
 			data.putString("url", url);
 			data.putInt("type", type);
 			data.putBoolean("local", isLocation);
 			Intent intent = new Intent(getContext(), LocalActivity.class);
 			intent.putExtra("data", data);
 			// Started through the activity with code 0, so the result goes to the activity and not
 			// to this fragment's onActivityResult.
 			getActivity().startActivityForResult(intent, 0);

	}
	/**
	 * false means the overlay permission has not been checked yet. On M and later without that
	 * permission, the user is sent to the overlay settings screen with code 10 and the scanner is
	 * not opened now.
	 */
	public void openScanner(boolean hasPermission) {
		if (!hasPermission) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(getContext()))
					startActivityForResult(
							new Intent(
									"android.settings.action.MANAGE_OVERLAY_PERMISSION",
									Uri.parse("package:"
											+ getActivity().getPackageName())),
							10);
				else
					hasPermission = true;
			} else {
				hasPermission = true;
			}
		}
		if (hasPermission) {
			Intent intent = new Intent(getContext(), RQCodeActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	/**
	 * Missing data or extras end here silently. getInt gives 0 for an absent key, so only an
	 * explicit result_type of 1 starts playback, and type 2 does nothing.
	 */
	public void handleScanResult(Intent data) {
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (bundle == null) {
			return;
		}
		// 获取解析结果
		if (bundle.getInt("result_type") == 1) {
			startLocalPlay(bundle.getString("result_string"), 0, 0);
		} else if (bundle.getInt("result_type") == 2) {
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhibo_set_main:
			hostActivity = (ZhiboSetActivity) getActivity();
			hostActivity.initFragmentAddback(mainFragment);
			break;
		case R.id.zhibo_set_huan:
			new HandCleanTask(getActivity()).execute();
			break;
		case R.id.rl_scan:
			// Camera and record-audio are requested under code 1009. A grant continues to the
			// overlay check through openScanner(false), and a denial does nothing.
			AndPermission.with(this).permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
					.requestCode(1009).rationale(new RationaleListener() {
						@Override
						public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
							AndPermission.rationaleDialog(getContext(), rationale).show();
						}
					}).callback(new PermissionListener() {
				@Override
				public void onSucceed(int requestCode, List<String> grantPermissions) {
					if (requestCode == 1009)
						openScanner(false);
				}

				@Override
				public void onFailed(int requestCode, List<String> deniedPermissions) {

				}
			}).start();
			break;
		case R.id.zhibo_set_us:
			hostActivity = (ZhiboSetActivity) getActivity();
			hostActivity.initFragmentAddback(usFragment);
			break;
		case R.id.zhibo_set_tui:
			// The logout steps run only while a local user exists. The image loader is destroyed
			// and then initialised again before the restart, so the splash screen starts with a
			// usable loader.
			if (AppKernelManager.localUser != null) {
				//退出登录统计
				TalneViaTrackUtils.getInstance(getActivity()).sendLogoutTrack();

				LogicCenter.getInstance().logout(getContext());
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().destroy();
				JPushInterface.setAlias(getActivity(), "", new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags) {
						UtilLog.info("jiGuang", "setAlias==  "+responseCode);
					}
				});
				MyApplication.application.initImageLoader();
				restartApp();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		HMTAgent.onResume(getContext());
		
		TextView title = (TextView) getActivity().findViewById(
				R.id.tv_zhibo_set_title);
		title.setText(this.getString(R.string.set));
		backIcon.setVisibility(View.VISIBLE);
		saveText.setVisibility(View.GONE);
		cancelText.setVisibility(View.GONE);
	}
}
