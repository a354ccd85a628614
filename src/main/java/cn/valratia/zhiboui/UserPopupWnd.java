/*
 * Shows a profile card for one live-room user as a fragment dialog and runs actions on that user.
 * A caller either calls setParams and then showDialog, or calls showForRoomUser, which builds a
 * minimal UserInfo from a room entry and shows it. onViewCreated runs bindViews to look up views
 * and attach click handlers. onDialogShow binds the data with images, then fetches full info and
 * binds again without images. Every handler reads the shared userInfo field when clicked, so it
 * acts on the user bound last. Levels, follow state and counts arrive through callbacks that write
 * into the same views.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.eventbus.GuestTipsEvent;
import cn.valratia.eventbus.TalkEvent;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.PlayRoomActivity;
import cn.valratia.zhiboutil.ClipboardMgr;
import cn.valratia.zhiboutil.NotificationsUtils;
import cn.valratia.zhiboutil.UserFollow;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import norvitec.info.UserLiveInRoom;

/**
 * Description : 用户信息Dialog
 */
public class UserPopupWnd extends UserDialog {
	/**
	 * Static, so these values are shared by every instance. showForRoomUser writes them, and
	 * bindUserInfo reads them only for robot users that have no room entry.
	 */
	static int userLevel = 0;
	static int anchorLevel = 0;
	private TextView nicknameText;
	private TextView idText;
	private TextView attentionText;
	private TextView giftText;
	private LinearLayout followLayout;
	private ImageView sexIcon;
	private RelativeLayout receiveLevelLayout;
	private RelativeLayout sendLevelLayout;
	private TextView sendLevelText;
	private TextView receiveLevelText;
	private TextView followCountText;
	private TextView fansCountText;
	private LinearLayout reportLayout;
	private TextView intimacyText;
	private TextView reportText;
	private TextView signatureText;
	private View renmingView, tirenView, baomaiView;
	private TextView renmingText, tirenText, baomaiText, chamaiText;
	private LinearLayout roomPermissionLayout;
	private LinearLayout userLayout;
	private LinearLayout giftLayout;
	private LinearLayout managerLayout;
	private LinearLayout badgeLayout;
	private TextView followButtonText;
	private LinearLayout talkLayout, moreLayout;
	private TextView talkText, moreText;
	private TextView giftButtonText;
	/**
	 * Set on each bind when the bound uid equals AppKernelManager.localUser.getAiUserId(). The
	 * follow and gift handlers and updateFollowState read it when they run.
	 */
	private boolean isAiUser;
	private FrameLayout closeButton;
	private ImageView headImage;
	private ImageView reportIcon;
	private ImageView guizuIcon, lianghaoIcon, manageIcon, salesIcon, rankIcon,anchorStatusIcon;
	/**
	 * Replaced by setParams, showForRoomUser, showDialog and the success callback of loadUserInfo.
	 * Every click handler reads this field rather than a captured copy.
	 */
	private UserInfo userInfo;
	/**
	 * When false, bindUserInfo sets the forbid or unforbid label, and for the anchor it hides the
	 * report text and the follow layout.
	 */
	private boolean showForbid;
	private Activity activity;
	/**
	 * Chosen in bindUserInfo from the host activity, or created for other hosts. It stays null for
	 * uids 8001 to 8003, or when ads are disabled on another host, and then gift clicks do
	 * nothing.
	 */
	private ZhiboGiftDialog giftDialog;
	private UserFollowCallBack followCallBack;
	/**
	 * Defaults to true. When false, bindUserInfo creates no gift dialog for other hosts and greys
	 * out and disables the gift layout.
	 */
	private boolean adEnabled = true;
	/**
	 * Cleared at the start of each bind. The follow-check callback appends one entry per reply.
	 */
	private List<Object> callbackResults = new ArrayList<Object>();
	private UserManagerWrap managerWrap;
	private boolean isGuest;
	/**
	 * Passed to giftDialog.showForUser. The value 1 makes the more menu grey and unclickable.
	 */
	private int roomMode;
	private String pendingText = "";
	private String pendingName = "";
	Gson gson = new Gson();


	/**
	 * Shows both level badges. The send side uses consume fields and the receive side uses income
	 * fields, each with a background chosen from its base level.
	 */
	private void showLevels(UserLevelInfo levelInfo) {
		sendLevelLayout.setVisibility(View.VISIBLE);
		receiveLevelLayout.setVisibility(View.VISIBLE);
		int userBaseLevel = levelInfo.consumebase;
		int anchorBaseLevel = levelInfo.incomebase;
		sendLevelLayout.setBackgroundResource(UtilUserLevel.getNewUserLevelIcon(userBaseLevel));
		// Single digits get a leading space: 5 shows " 5", 12 shows "12", and any negative value
		// shows " 0".
		if (levelInfo.consumelevle >= 0 && levelInfo.consumelevle <= 9) {
			sendLevelText.setText(" " + ((levelInfo.consumelevle)));
		} else if (levelInfo.consumelevle > 9) {
			sendLevelText.setText(levelInfo.consumelevle + "");

		} else {
			sendLevelText.setText(" 0");
		}

		// Only a base level equal to Constant.SERVER_DUANWEI gets the user_level_7_text color. All
		// other base levels get white text.
		if (userBaseLevel == Constant.SERVER_DUANWEI) {
			sendLevelText.setTextColor(activity.getResources().getColor(R.color.user_level_7_text));
		} else {
			sendLevelText.setTextColor(activity.getResources().getColor(R.color.white));
		}
		sendLevelText.setVisibility(View.VISIBLE);
		// The receive badge follows the same digit padding and color rule, using incomelevle and
		// incomebase.
		receiveLevelLayout.setBackgroundResource(UtilUserLevel.getNewAnchorIcon(anchorBaseLevel));
		if (levelInfo.incomelevle >= 0 && levelInfo.incomelevle <= 9) {
			receiveLevelText.setText(" " + ((levelInfo.incomelevle)));
		} else if (levelInfo.incomelevle > 9) {
			receiveLevelText.setText(levelInfo.incomelevle + "");
		} else {
			receiveLevelText.setText(" 0");
		}

		if (anchorBaseLevel == Constant.SERVER_DUANWEI) {
			receiveLevelText.setTextColor(activity.getResources().getColor(R.color.user_level_7_text));
		} else {
			receiveLevelText.setTextColor(activity.getResources().getColor(R.color.white));
		}

		receiveLevelText.setVisibility(View.VISIBLE);
	}

	private void logListSize(UserInfo userInfo) {
		// Logs how many follow-check replies have been counted for this bind, with the bound uid
		// parsed as a long.
		UtilLog.info("dismissDia", "mlist集合=" + callbackResults.size() + "   &uid=" + Long.valueOf(userInfo.data.user_id));
		if (isSpecialUid(userInfo.data.user_id)) {
			if (callbackResults.size() == 3) {

			}
		} else {
			if (callbackResults.size() == 4) {

			}
		}
	}

	private void loadUserInfo(String uid) {
		// The false flag is passed through to UserSet as given. Errors are ignored, so the first
		// binding stays on screen.
		UserSet.instatnce().getUserInfo(activity.getApplicationContext(), uid, false, new UserSet.IUserlisnter() {

			@Override
			public void onStateError(String strMsg) {

			}

			@Override
			public void onSuc(UserInfo info) {
				// Rebinds with loadImage false, so the avatar is not requested again. An empty
				// intro now falls back to the default mood text.
				userInfo = info;
				bindUserInfo(userInfo, false);
			}
		});

	}

	private void updateFollowState(boolean isFollowed) {
		// The selected state of followLayout holds the follow state. Both follow handlers take the
		// opposite of it as the new state to request.
		followLayout.setSelected(isFollowed);
		// For the local user only the text colors change. Labels and the second button's selected
		// state are left alone.
		if (isAiUser) {
			attentionText.setTextColor(activity.getResources().getColor(R.color.shen));
			giftText.setTextColor(activity.getResources().getColor(R.color.shen));
		} else {
			attentionText.setText(isFollowed ? R.string.ZhiBo_User_Following : R.string.ZhiBo_User_Follow);
			attentionText.setTextColor(
					isFollowed ? activity.getResources().getColor(R.color.shen) : activity.getResources().getColor(R.color.title));

			followButtonText.setText(isFollowed ? R.string.ZhiBo_User_Following : R.string.ZhiBo_User_Follow);
			followButtonText.setSelected(isFollowed);
		}


		// After a true value, all three follow controls stop taking clicks. A later false does not
		// make them clickable again.
		if (isFollowed) {                //若已经关注，设置全部不能点击
			followLayout.setClickable(false);
			attentionText.setClickable(false);
			followButtonText.setClickable(false);
		}
	}


	public static UserPopupWnd newInstance() {
		return new UserPopupWnd();
	}

	/**
	 * Only stores values. It must run before showDialog, which needs activity for its fragment
	 * manager.
	 */
	public void setParams(Activity act, UserInfo ui, boolean isForbit, UserFollowCallBack callBack, boolean isGuest, int roomMode) {
		activity = act;
		userInfo = ui;
		followCallBack = callBack;
		showForbid = isForbit;
		this.isGuest = isGuest;
		this.roomMode = roomMode;
	}

	public void showForRoomUser(final Activity act, UserLiveInRoom ui, boolean isForbit, UserFollowCallBack callBack, boolean isGuest) {
		// Kept in the static fields for the robot path of bindUserInfo.
		userLevel = ui.getUserLevel();
		anchorLevel = ui.getAnchorLevel();
		userInfo = new UserInfo();
		// Result is an inner class of UserInfo, so it has to be created through an existing
		// UserInfo instance.
		userInfo.data = userInfo.new Result();
		// Numbers are stored as strings because bindUserInfo parses user_id and photo_num back
		// with Long.valueOf and Integer.valueOf. The sex value is compared against "1".
		userInfo.data.user_id = "" + ui.getUserId();
		userInfo.data.nick_nm = "" + ui.getUserNickName();
		userInfo.data.photo_num = "" + (int) ui.getPhotoNum();
		userInfo.data.user_sex = "" + (int) ui.getSex();
		userInfo.data.isRobot = ui.isRobot();
		userInfo.data.isForbidTalk = ui.isForbit();
		// Passes the current roomMode field, so this path keeps whatever room mode was set
		// earlier.
		setParams(act, userInfo, isForbit, callBack, isGuest, roomMode);
		showDialog(isForbit, userInfo);
	}

	/**
	 * Caches every view and attaches handlers. Handlers look up userInfo, isAiUser and giftDialog
	 * at click time, so a later bind changes what they act on.
	 */
	public void bindViews(final View view) {
		headImage = (ImageView) view.findViewById(R.id.ImageView_top_head);
		guizuIcon = (ImageView) view.findViewById(R.id.zhibo_guizu);
		manageIcon = (ImageView) view.findViewById(R.id.zhibo_guanli);
		salesIcon = (ImageView) view.findViewById(R.id.zhibo_xiaoshou);
		lianghaoIcon = (ImageView) view.findViewById(R.id.zhibo_lianghao);
		nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
		idText = (TextView) view.findViewById(R.id.geren_id);
		attentionText = (TextView) view.findViewById(R.id.tv_attention);
		giftText = (TextView) view.findViewById(R.id.tv_liwu);
		followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
		sexIcon = (ImageView) view.findViewById(R.id.zhibo_sex);
		receiveLevelLayout = (RelativeLayout) view.findViewById(R.id.iv_receive);
		sendLevelLayout = (RelativeLayout) view.findViewById(R.id.iv_send);
		sendLevelText = (TextView) view.findViewById(R.id.image_level_send);
		receiveLevelText = (TextView) view.findViewById(R.id.image_level_recive);
		followCountText = (TextView) view.findViewById(R.id.tv_follow);
		fansCountText = (TextView) view.findViewById(R.id.tv_fensi);
		reportLayout = (LinearLayout) view.findViewById(R.id.ll_report);
		intimacyText = (TextView) view.findViewById(R.id.tv_intimacy);
		reportText = (TextView) view.findViewById(R.id.tv_report);
		signatureText = (TextView) view.findViewById(R.id.tv_qianming_dia);

		renmingText = (TextView) view.findViewById(R.id.renming);
		tirenText = (TextView) view.findViewById(R.id.tiren);
		baomaiText = (TextView) view.findViewById(R.id.baomai);
		chamaiText = (TextView) view.findViewById(R.id.chamai);

		roomPermissionLayout = (LinearLayout) view.findViewById(R.id.ll_room_quanxian);
		userLayout = (LinearLayout) view.findViewById(R.id.linear_user);
		giftLayout = (LinearLayout) view.findViewById(R.id.ll_liwu);
		managerLayout = (LinearLayout) view.findViewById(R.id.ll_guan_li);
		renmingView = view.findViewById(R.id.view_renming);
		tirenView = view.findViewById(R.id.view_tiren);
		baomaiView = view.findViewById(R.id.view_baomai);

		followButtonText = (TextView) view.findViewById(R.id.tv_guanzhu2);

		talkLayout = (LinearLayout) view.findViewById(R.id.ll_talktohe);
		talkText = (TextView) view.findViewById(R.id.tv_talktohe);
		moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
		moreText = (TextView) view.findViewById(R.id.tv_more);
		giftButtonText = (TextView) view.findViewById(R.id.tv_liwu2);
		reportIcon = (ImageView) view.findViewById(R.id.iv_report);
		rankIcon = (ImageView) view.findViewById(R.id.iv_user_top_rank);
		badgeLayout = (LinearLayout) view.findViewById(R.id.lly_user_tubiao);
		anchorStatusIcon = (ImageView) view.findViewById(R.id.iv_anchor_status);

		giftButtonText.setClickable(true);
		followButtonText.setClickable(true);
		view.findViewById(R.id.ll_follow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks on the local user do nothing. Users whose sign type is unset get a
				// GuestTipsEvent instead of a follow.
				if (isAiUser) {

				} else {
					if (SignInOut.getInstance().isSignTypeUnset()) {
						EventBus.getDefault().post(new GuestTipsEvent(0));
					} else {

						// The notification prompt does not block: the follow request below is sent
						// whether or not settings are opened.
						if (!NotificationsUtils.areNotificationsEnabled(activity)) {
							CustomDialogUtil.showDialog(activity, activity.getString(R.string.tishi), activity.getString(R.string.jiGuangToast), activity.getString(R.string.goto_set), activity.getString(R.string.cancel), new CustomDialogUtil.CustomDlgOnClick() {
								@Override
								public void OnClick(boolean cancelClicked) {
									if (!cancelClicked) {
										NotificationsUtils.openNotificationSettings(activity,0);
									}
								}
							},true);
						}

						final boolean isFollow = !followLayout.isSelected();

						// Robots get a local toggle only, with no server call. The fan count text
						// is parsed and adjusted, so "41" becomes "42" on follow and "40" on
						// unfollow.
						if (userInfo.data.isRobot()) {
							updateFollowState(isFollow);

							int nCount = Integer.parseInt(fansCountText.getText().toString());
							nCount += isFollow ? 1 : -1;
							fansCountText.setText("" + nCount);
						} else {
							UserFollow.setFollow(activity, Long.valueOf(userInfo.data.user_id), isFollow,
									new ZhiboContext.ICallBack() {
										@Override
										public void OnCallback(Object obj) {
											// The reply is an Object array whose first element 0
											// means success. Any other code leaves the view state
											// unchanged.
											Object[] os = (Object[]) obj;
											if ((Integer) os[0] == 0) {
												updateFollowState(isFollow);

												int nCount = Integer.parseInt(fansCountText.getText().toString());
												nCount += isFollow ? 1 : -1;
												fansCountText.setText("" + nCount);

												// isAnchor() is true only when the shown user's uid
												// equals the room id, so the listener hears only
												// about follow changes of the room anchor.
												if (followCallBack != null && isAnchor()) {
													followCallBack.onFollowChanged(isFollow);
												}

												// After a follow in LookRoomActivity, the chat view
												// is told, but only if the user is present in the
												// room's live map.
												if (isFollow) {
													if (activity instanceof LookRoomActivity) {
														if (AppKernelManager.localUser.getInfoRoom().getUserLiveMap().containsKey(Long.valueOf(userInfo.data.user_id))) {
															UserFollow.followUser(((LookRoomActivity) activity).getLookFloat().getChatView(), Long.valueOf(userInfo.data.user_id));

														}
													}
												}
											}
										}
									});
						}
					}
				}
			}
		});

		// Same toggle as the follow layout, but without the sign-in check, the notification prompt
		// or the chat notice.
		view.findViewById(R.id.tv_guanzhu2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAiUser) {

				} else {
					final boolean isFollow = !followLayout.isSelected();

					if (userInfo.data.isRobot()) {
						updateFollowState(isFollow);

						int nCount = Integer.parseInt(fansCountText.getText().toString());
						nCount += isFollow ? 1 : -1;
						fansCountText.setText("" + nCount);
					} else {
						UserFollow.setFollow(activity, Long.valueOf(userInfo.data.user_id), isFollow,
								new ZhiboContext.ICallBack() {
									@Override
									public void OnCallback(Object obj) {
										Object[] os = (Object[]) obj;
										if ((Integer) os[0] == 0) {
											updateFollowState(isFollow);

											int nCount = Integer.parseInt(fansCountText.getText().toString());
											nCount += isFollow ? 1 : -1;
											fansCountText.setText("" + nCount);

											if (followCallBack != null && isAnchor()) {
												followCallBack.onFollowChanged(isFollow);
											}
										}
									}
								});
					}
				}
			}
		});

		closeButton = (FrameLayout) view.findViewById(R.id.image_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses only while the dialog is active.
				if (isDialogActive()) {
					dismiss();
				}
			}
		});
		view.findViewById(R.id.ll_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Guests get the tips event. Signed-in users get a full-screen ReportDialog for
				// the bound user.
				if (SignInOut.getInstance().isSignTypeUnset()) {
					EventBus.getDefault().post(new GuestTipsEvent(0));
				} else {
					new ReportDialog(activity,
							android.R.style.Theme_NoTitleBar_Fullscreen,
							userInfo).showReport();
				}
			}
		});

		// The next four handlers each pass the bound uid to the JNI adapter with fixed byte
		// arguments, exactly as written. Only the tiren call adds text, the R.string.beiti2
		// string.
		view.findViewById(R.id.renming)
				.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								LogicCenter.getInstance().getJniAdapter().manageUser(Long.valueOf(userInfo.data.user_id), (byte) 10, 0, null);
							}
						});
		view.findViewById(R.id.tiren)
				.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								LogicCenter.getInstance().getJniAdapter().manageUser(Long.valueOf(userInfo.data.user_id), (byte) 15, 0, activity.getString(R.string.beiti2));
							}
						});
		view.findViewById(R.id.baomai)
				.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								LogicCenter.getInstance().getJniAdapter().manageMic(Long.valueOf(userInfo.data.user_id), (byte) 3, (byte) 1);
							}
						});
		view.findViewById(R.id.chamai)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LogicCenter.getInstance().getJniAdapter().insertMic(Long.valueOf(userInfo.data.user_id), (byte) 1);
					}
				});

		view.findViewById(R.id.ll_liwu)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Local user: nothing happens. Guest: the tips event is posted. Otherwise
						// this dialog closes, a RightShowDialog in LookRoomActivity is dismissed,
						// and the gift dialog opens for the uid if it exists and is not already
						// showing.
						boolean isLogined = false;
						if (isAiUser) {
							isLogined = false;
						} else {
							if (SignInOut.getInstance().isSignTypeUnset()) {
								EventBus.getDefault().post(new GuestTipsEvent(0));
							} else {
								isLogined = true;
							}
						}
						if (isLogined) {
							if (isDialogActive()) {
								dismiss();
							}

							if (activity instanceof LookRoomActivity) {
								LookRoomActivity frameActivity = (LookRoomActivity) activity;
								Fragment dialog = frameActivity.getSupportFragmentManager().findFragmentByTag("RIGHTSHOW.DIALOG");

								if (null != dialog && dialog instanceof RightShowDialog) {
									((RightShowDialog) dialog).dismiss();
								}
							}
							if (null != giftDialog && !giftDialog.isShowing()) {
								giftDialog.showForUser(Long.valueOf(userInfo.data.user_id), roomMode);
							}
						}

					}
				});

		view.findViewById(R.id.tv_liwu2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Unlike the gift layout, this button skips the sign-in check and closes
						// this dialog before opening the gift dialog.
						boolean isLogined = false;
						if (isAiUser) {
							isLogined = false;
						} else {
							if (isDialogActive()) {
								dismiss();
							}
							isLogined = true;
						}
						if (isLogined) {
							if (null != giftDialog && !giftDialog.isShowing()) {
								giftDialog.showForUser(Long.valueOf(userInfo.data.user_id), roomMode);
							}
						}
					}
				});

		// Attaches copy-on-long-press to the id text, with an empty string as the third argument.
		ClipboardMgr.bindCopyOnLongClick(activity, idText, "");
	}

	public void bindUserInfo(UserInfo userInfo, boolean loadImage) {
		// A null info or data returns before any view changes. After this check, user_id and
		// photo_num must be numeric strings or parsing throws.
		if (userInfo == null || userInfo.data == null) {
			return;
		}
		long userId = Long.valueOf(userInfo.data.user_id);
		int photoNum = Integer.valueOf(userInfo.data.photo_num);
		UtilLog.info("photonum", "photoNum=" + photoNum);
		// Restarts the count of follow-check replies for this bind.
		callbackResults.clear();
		// For uids 8001 to 8003 no gift dialog is chosen, and the gift layout is shown selected
		// and disabled.
		if (!isSpecialUid(userInfo.data.user_id)) {
			if (activity instanceof LookRoomActivity) {
				giftDialog = ((LookRoomActivity) activity).getLookFloat().getGiftDialog();
			} else if (activity instanceof PlayRoomActivity) {
				giftDialog = ((PlayRoomActivity) activity).getmPlayRoom().getGiftDialog();

				// Only the PlayRoomActivity gift dialog is reset before reuse.
				giftDialog.reset();

			} else {
				if (isAdEnabled()) {
					giftDialog = new ZhiboGiftDialog(activity);
					giftDialog.setup(activity, false, false);
				}
			}
		} else {
			giftLayout.setSelected(true);
			giftLayout.setEnabled(false);
		}


		//2、绑定数据
		sexIcon.setImageResource(
				userInfo.data.user_sex.compareTo("1") == 0 ? R.drawable.zhibo_women : R.drawable.zhibo_men);
		idText.setText(userInfo.data.user_id);

		UserLiveInRoom ur = null;
		// Any exception from the room lookup leaves ur null, so the levels then come from the
		// server or from the static fields.
		try {
			ur = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(Long.valueOf(userInfo.data.user_id));
		} catch (Exception ex) {
		}


		// A room entry gives all four level values directly.
		if (ur != null) {
			UserLevelInfo levelInfo = new UserLevelInfo();
			levelInfo.consumelevle = ur.getUserLevel();
			levelInfo.consumebase = ur.getUserBaseLevel();
			levelInfo.incomelevle = ur.getAnchorLevel();
			levelInfo.incomebase = ur.getAnchorBaseLevel();
			showLevels(levelInfo);
		} else {
			if (!userInfo.data.isRobot()) {
				// Non-robots without a room entry load levels from UserSet. The badges update
				// whenever that callback arrives.
				UserSet.instatnce().loadUserLevel(activity, Long.valueOf(userInfo.data.user_id), new UserSet.IUserLevellisnter() {

					@Override
					public void onSuc(final UserLevelInfo userLevelInfo) {
						showLevels(userLevelInfo);
					}

				}, true);
			} else {    //2.1、等级信息
				// Robots use the static levels from showForRoomUser. The base levels stay at
				// whatever UserLevelInfo starts with.
				UserLevelInfo levelInfo = new UserLevelInfo();
				levelInfo.consumelevle = userLevel;
				levelInfo.incomelevle = anchorLevel;
				showLevels(levelInfo);
			}
		}

		//聊他
		talkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the dialog and posts a TalkEvent with the uid and a mention prefix: nick
				// "abc" gives "@abc:".
				dismiss();
				EventBus.getDefault().post(new TalkEvent(Long.valueOf(UserPopupWnd.this.userInfo.data.user_id), "@" + UserPopupWnd.this.userInfo.data.nick_nm + ":"));
			}
		});
		// Talking to the local user is disabled and greyed out.
		if (Long.valueOf(this.userInfo.data.user_id) == AppKernelManager.localUser.getAiUserId()) {
			talkLayout.setClickable(false);
			talkText.setTextColor(activity.getResources().getColor(R.color.huise));
		} else {
			talkLayout.setClickable(true);
			talkText.setTextColor(activity.getResources().getColor(R.color.title));
		}

		//管
		final long AiUserId = AppKernelManager.localUser.getAiUserId();
		// These ids are captured for the more handler, which recomputes both manage levels at
		// click time through GuizuUtil.
		final long destUid = Long.valueOf(userInfo.data.user_id);
		final long roomId = LogicCenter.getInstance().getRoomId();
		int AiUserLevel = GuizuUtil.getInstance(activity).getRoomManageLevel(AiUserId);
		GuizuUtil.getInstance(activity).getRoomManageLevel(destUid);
		// The local user's own room entry. It is read again near the end to grey out follow and
		// gift.
		UserLiveInRoom roomMyUser = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(AiUserId);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Created on first use, anchored on the close button, then reused for later
				// clicks.
				if (managerWrap == null) {
					managerWrap = new UserManagerWrap(activity, closeButton);
				}
				int aiLevel = GuizuUtil.getInstance(activity).getRoomManageLevel(AiUserId);
				int uidLevel = GuizuUtil.getInstance(activity).getRoomManageLevel(destUid);
				managerWrap.prepareMenu(activity, aiLevel, uidLevel, destUid, roomId);

				managerWrap.showMenu();
			}
		});

		// In LookRoomActivity the menu needs a non-robot target and a local level of at least
		// MANAGER_FANGJIANGUANLI. In PlayRoomActivity it needs only a non-robot target. Any other
		// host gets no menu.
		boolean ismanageBoolean = false;

		if (activity instanceof LookRoomActivity) {
			if (!userInfo.data.isRobot() && AiUserLevel >= UserLiveInRoom.MANAGER_FANGJIANGUANLI) {
				ismanageBoolean = true;
			} else {
				ismanageBoolean = false;
			}
		} else if (activity instanceof PlayRoomActivity) {
			if (!userInfo.data.isRobot()) {
				ismanageBoolean = true;
			} else {
				ismanageBoolean = false;
			}
		}

		if (ismanageBoolean) {

			// Only at exactly MANAGER_FANGJIANGUANLI is the menu refused for the local user or for
			// the anchor, whose uid equals roomId. Higher levels skip this check.
			switch (AiUserLevel) {

				case UserLiveInRoom.MANAGER_FANGJIANGUANLI:
					if (AiUserId == destUid || destUid == roomId) {    //不能处理自己,和主播
						ismanageBoolean = false;
					} else {
						ismanageBoolean = true;
					}

					break;
				default:
					break;
			}

		}

		// Room mode 1 disables the menu whatever the level check decided.
		if(ismanageBoolean && (roomMode != 1))
		{
			moreText.setTextColor(activity.getResources().getColor(R.color.title));
			moreLayout.setClickable(true);
		}
		else{
			moreText.setTextColor(activity.getResources().getColor(R.color.huise));
			moreLayout.setClickable(false);
		}


		nicknameText.setText(userInfo.data.nick_nm);
		// An empty intro leaves the old text on the image bind and shows the default mood on the
		// later bind.
		if (!TextUtils.isEmpty(userInfo.data.user_intro)) {
			signatureText.setText(userInfo.data.user_intro);
		} else if (!loadImage) {
			signatureText.setText(R.string.defualt_mood);
		}


		// The anchor is the user whose uid equals the current room id.
		final boolean isAnchor = (userId == LogicCenter.getInstance().getRoomId());


		if (!showForbid) {
			reportText.setText(
					userInfo.data.isForbidTalk ? R.string.userpop_unforbid : R.string.userpop_forbid);
			if (isAnchor) {
				reportText.setVisibility(View.INVISIBLE);
				followLayout.setVisibility(View.INVISIBLE);
			}
		}


		isAiUser = userId == AppKernelManager.localUser.getAiUserId();

		if (isAiUser) {
			// A guest viewing their own card sees the user layout in place of the room permission
			// layout.
			if (isGuest) {
				roomPermissionLayout.setVisibility(View.GONE);
				userLayout.setVisibility(View.VISIBLE);
			}

			// The local user's card hides report and keeps follow visible but unclickable. Follow
			// and gift are greyed out.
			reportText.setVisibility(View.INVISIBLE);
			reportIcon.setVisibility(View.INVISIBLE);
			followLayout.setVisibility(View.VISIBLE);
			followLayout.setClickable(false);
			giftLayout.setClickable(false);
			attentionText.setTextColor(activity.getResources().getColor(R.color.shen));
			giftText.setTextColor(activity.getResources().getColor(R.color.shen));
		}

		// Only the first bind from onDialogShow loads the avatar. Robots get a generated avatar
		// URL built from the uid with sex=0.
		if (loadImage) {
			if (userInfo.data.isRobot()) {
				String url = "http://api.liveapp.example/userinfo/getuserinfo/rebotvartar.html?user_id="
						+ userInfo.data.user_id + "&sex=0";
				ImageLoader.getInstance().displayImage(url, headImage);
			} else {
				String url = "http://img.liveapp.example/pic/avatar/"
						+ BitmapUtil.getSmallAvatarFileName(userId, photoNum);
				// A photoNum of 1 shows the bundled avatar_lose1 image and makes no request. Other
				// values fetch a small avatar named from uid and photoNum.
				if (photoNum == 1) {
					headImage.setImageResource(R.drawable.avatar_lose1);
				} else {
					ImageLoader.getInstance().displayImage(url, headImage);
				}
			}
		}

		// A guest viewing uid 8001, 8002 or 8003 gets follow, gift and report disabled. The follow
		// check below is skipped, so follow state stays as set here.
		boolean isEnable = true;
		if (isGuest &&
				(userId == 8001
						|| userId == 8002
						|| userId == 8003)) {
			isEnable = false;

			userLayout.setVisibility(View.VISIBLE);
			roomPermissionLayout.setVisibility(View.GONE);
			followLayout.setSelected(true);
			giftLayout.setSelected(true);
			followLayout.setEnabled(false);
			giftLayout.setEnabled(false);
			reportText.setVisibility(View.INVISIBLE);
			reportText.setEnabled(false);
			reportLayout.setEnabled(false);
			followLayout.setClickable(false);
			giftLayout.setClickable(false);
			attentionText.setTextColor(activity.getResources().getColor(R.color.shen));
			giftText.setTextColor(activity.getResources().getColor(R.color.shen));
		}


		if (isEnable) {
			// A reply code 0 applies the follow state, where a second element of 1 means followed.
			// One entry is added per reply, success or not.
			UserFollow.checkFollowed(activity, Long.valueOf(userInfo.data.user_id), new ZhiboContext.ICallBack() {
				@Override
				public void OnCallback(Object obj) {
					Object[] os = (Object[]) obj;
					if ((Integer) os[0] == 0) {
						updateFollowState((Integer) os[1] == 1);
					}

					synchronized (callbackResults) {
						callbackResults.add(1);
						logListSize(userInfo);
					}
				}
			});
		}


		// Follows and fans are fetched separately. The fan count text set here is what the follow
		// handlers later parse and adjust.
		UserFollow.getFollowCount(activity, Long.valueOf(userInfo.data.user_id), new ZhiboContext.ICountListner() {

			@Override
			public void onCallBack(int nCount) {
				followCountText.setText("" + nCount);

			}
		});

		UserFollow.getFansCount(activity, Long.valueOf(userInfo.data.user_id), new ZhiboContext.ICountListner() {
			@Override
			public void onCallBack(int nCount) {

				fansCountText.setText("" + nCount);

			}
		});

		if (isAiUser) {

		}


		// With ads disabled the gift layout is greyed out, selected and made unclickable.
		if (!isAdEnabled()) {
			giftText.setTextColor(activity.getResources().getColor(R.color.shen));
			giftLayout.setSelected(true);
			giftLayout.setEnabled(false);
			giftLayout.setClickable(false);

		}


		// Badges update only for a non-empty identity list. Each icon shows when GuizuUtil returns
		// a drawable. The rank icon goes INVISIBLE and keeps its space, while the others go GONE.
		if (userInfo.data.identity != null && userInfo.data.identity.size() != 0) {
			//贵族标示
			Drawable gdrawable = GuizuUtil.getInstance(activity).getGuiVcDrawable(userInfo.data.identity);
			if (gdrawable != null) {
				guizuIcon.setVisibility(View.VISIBLE);
				guizuIcon.setBackground(gdrawable);
			} else {
				guizuIcon.setVisibility(View.GONE);
			}

			Drawable ldrawable = GuizuUtil.getInstance(activity).getLiangDrawable(userInfo.data.identity);
			if (ldrawable != null) {
				lianghaoIcon.setVisibility(View.VISIBLE);
				lianghaoIcon.setBackground(ldrawable);
			} else {
				lianghaoIcon.setVisibility(View.GONE);
			}

			Drawable sdrawable = GuizuUtil.getInstance(activity).getShouDrawable(userInfo.data.identity);
			if (sdrawable != null) {
				salesIcon.setVisibility(View.VISIBLE);
				salesIcon.setBackground(sdrawable);
			} else {
				salesIcon.setVisibility(View.GONE);
			}

			Drawable tdrawable = GuizuUtil.getInstance(activity).getBigTopDrawableByList(userInfo.data.identity);
			if (tdrawable != null) {
				rankIcon.setVisibility(View.VISIBLE);
				rankIcon.setImageDrawable(tdrawable);
			} else {
				rankIcon.setVisibility(View.INVISIBLE);
			}
		}

		// When the local user's room entry reports isShow false, follow and gift are disabled.
		if (roomMyUser != null && !roomMyUser.isShow()) {
			attentionText.setTextColor(activity.getResources().getColor(R.color.shen));
			giftText.setTextColor(activity.getResources().getColor(R.color.shen));
			giftLayout.setEnabled(false);
			followLayout.setEnabled(false);
		}

		showManageIcon(ur);

		//宽度重新清算
		nicknameText.measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED specs, giving natural widths. If nickname plus badges
		// exceed the container minus 4dp, the nickname width is capped. Example: container 300px,
		// 4dp is 8px at density 2, badges 100px, nickname 250px. Since 350 > 292, the nickname
		// gets width 192.
		badgeLayout.measure(0, 0);
		int nickWidth = nicknameText.getMeasuredWidth();
		int badgeLayoutWidth = badgeLayout.getMeasuredWidth();
		int containerWidth = activity.getResources().getDimensionPixelOffset(R.dimen.userinfo_dialog_width);
		if (nickWidth + badgeLayoutWidth > containerWidth - ZhiboUIUtils.dip2px(activity, 4)) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nicknameText.getLayoutParams();
			params.width = containerWidth - ZhiboUIUtils.dip2px(activity, 4) - badgeLayoutWidth;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			nicknameText.setLayoutParams(params);
		}

		// The anchor's card plays a frame animation. The cast requires zhibo_anchor_status to load
		// as an AnimationDrawable.
		if (this.userInfo.data.user_id.equals("" + LogicCenter.getInstance().getRoomId())) {
			anchorStatusIcon.setBackgroundResource(R.drawable.zhibo_anchor_status);
			AnimationDrawable frameAnim = (AnimationDrawable) anchorStatusIcon.getBackground();
			frameAnim.start();
		}
	}

	//显示当前用户的用户管理标识
	public void showManageIcon(UserLiveInRoom ur) {
		// A null entry hides the icon. A level outside the four listed cases leaves the icon's
		// visibility and background as they were.
		if (ur != null) {
			int iconRes = 0;
			switch (ur.getMiManageLevel()) {
				case UserLiveInRoom.MANAGER_XUNGUAN:
					iconRes = R.mipmap.icon_xun;
					break;
				case UserLiveInRoom.MANAGER_GUANFANG:
					iconRes = R.mipmap.icon_guan;
					break;
				case UserLiveInRoom.MANAGER_FANGJIANGUANLI:
					iconRes = R.mipmap.icon_kong;
					break;
				case UserLiveInRoom.MANAGER_CHAOGUAN:
					iconRes = R.mipmap.icon_chaoji;
					break;
				default:
					break;
			}

			if (iconRes != 0) {
				manageIcon.setVisibility(View.VISIBLE);
				manageIcon.setBackgroundResource(iconRes);
			}
		} else {
			manageIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes effect only for binds that run after this call.
	 */
	public void setAdEnabled(boolean adEnabled) {
		this.adEnabled = adEnabled;
	}

	/**
	 * Synchronized and skipped while the dialog is active, so a second call cannot add a
	 * duplicate. It uses activity, so setParams or showForRoomUser must run first.
	 */
	public synchronized void showDialog(final boolean isForbit, UserInfo user) {
		if (!isDialogActive()) {
			userInfo = user;
			showForbid = isForbit;
			show(activity.getFragmentManager(), "USERINFO.DIALOG");
		}
	}


	/**
	 * True only for the exact strings "8001", "8002" and "8003". A null uid throws.
	 */
	public boolean isSpecialUid(String uid) {
		boolean isSpecial = false;
		if (uid.equals("8001") || uid.equals("8002") || uid.equals("8003")) {
			isSpecial = true;
		} else {
			if (LogicCenter.getInstance().getRoomId() == 0) {
			}
		}
		return isSpecial;
	}

	@Override
	public void onDialogShow() {
		bindUserInfo(userInfo, true);
		loadUserInfo("" + userInfo.data.user_id);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews(view);

	}

	public boolean isAdEnabled() {
		return adEnabled;
	}

	public boolean isAnchor() {
		// Compares the room id with the parsed uid as long values.
		return LogicCenter.getInstance().getRoomId() == Long.valueOf(userInfo.data.user_id);
	}

	/**
	 * Told the new follow state only after a successful server follow or unfollow of the room
	 * anchor.
	 */
	public interface UserFollowCallBack {
		void onFollowChanged(boolean follow);
	}
}
