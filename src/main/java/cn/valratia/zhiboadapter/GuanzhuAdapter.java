/*
 * Shows a list of users with nickname, fan count, avatar and identity badges, and lets the viewer
 * follow or unfollow each one through UserFollow.setFollow. The fansMode flag chosen at
 * construction decides the flow. In fans mode every row shows the followed state, and tapping it
 * opens a bottom confirmation popup whose confirm button calls unfollow, which removes the user
 * from the shared list. Otherwise rows switch between follow and followed states in place. Every
 * callback checks that the first element of its Object[] result is 0 before changing the model and
 * calling notifyDataSetChanged.
 */
package cn.valratia.zhiboadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valratia.zhiboactivity.ZhiboFansActivity;
import cn.valratia.zhiboui.MyPullListView;
import cn.valratia.zhiboutil.AsyncImageLoader;
import cn.valratia.zhiboutil.NotificationsUtils;
import cn.valratia.zhiboutil.UserFollow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfoFans;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.List;

public class GuanzhuAdapter extends BaseAdapter {
	private PopupWindow popupWindow;
	private Context context;
	private List<UserInfoFans> fans;
	private boolean fansMode;
	/**
	 * Used only after an unfollow empties the list, to install an empty view and stop refreshing
	 * when it is a MyPullListView.
	 */
	private ListView listView;
	private AsyncImageLoader imageLoader;

	public GuanzhuAdapter(Context context, List<UserInfoFans> fans,ListView listView,boolean fansMode) {
		this.context = context;
		this.fans = fans;
		this.listView=listView;
		this.fansMode=fansMode;
		imageLoader = new AsyncImageLoader();
	}

	/**
	 * 去掉已关注Popup
	 * 
	 * @param view
	 * @param user
	 * @param position
	 */
	public void showCancelPopup(View view, final UserInfo user,
			final int position) {
		// A popup is built only when none is showing. One dismissed by an outside touch is
		// non-null but not showing, so it is rebuilt; the buttons null the field themselves.
		if (popupWindow == null || !popupWindow.isShowing()) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.popup_cancle_guan, null);
			WindowManager w = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			popupWindow = new PopupWindow(v, w.getDefaultDisplay().getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			TextView commit = (TextView) v.findViewById(R.id.tv_cancle_commit);
			TextView cancel = (TextView) v.findViewById(R.id.tv_cancle);
			commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The showing check keeps a double tap from sending a second unfollow request
					// for the same row.
					if (popupWindow != null && popupWindow.isShowing()) {
						unfollow(user,position);	
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (popupWindow != null && popupWindow.isShowing()) {	
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});

			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.ZhiBoPopWindowAnim);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * The result must be an Object[] whose first element is an Integer, and 0 means success. On
	 * success the entry holding this user is removed. If the list then becomes empty inside
	 * a MyPullListView, an empty view is installed: the fans layout when hosted by
	 * ZhiboFansActivity, otherwise the other layout. Refreshing then stops.
	 */
	public void unfollow(final UserInfo user,final int position) {
		UserFollow.setFollow(context,Long.valueOf(user.data.user_id),false, new ZhiboContext.ICallBack() {

			@Override
			public void OnCallback(Object result) {
				if ((Integer) ((Object[]) result)[0] == 0) {
					user.data.setIsGuan(0);
					// The match uses object identity on the UserInfo instance, not position or
					// user id, so only the entry wrapping this exact object is removed. The
					// position argument is not used for removal.
					for (int i = 0; i < fans.size(); i++) {
						if (fans.get(i).getInfo() == user) {
							fans.remove(i);
							break;
						}
					}
					notifyDataSetChanged();
					if(fans.size()==0&&listView instanceof MyPullListView){
						if(context instanceof ZhiboFansActivity){
							((MyPullListView) listView).setEmptyAdapter(View.inflate(context, R.layout.empty_fans_view, null));

						}else{
							((MyPullListView) listView).setEmptyAdapter(View.inflate(context, R.layout.empty_guanzhu_view, null));

						}
						((MyPullListView) listView).stopRefresh();
					}
				}
			}

		});
	}

	@Override
	public int getCount() {
		return fans.size();
	}

	@Override
	public Object getItem(int position) {
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Logs the position on every bind, which happens each time a row is shown or reused.
		UtilLog.info("Adapter", "getview id is : " + position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_search_item, null);

			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_search_name);
			holder.fansCountText = (TextView) convertView.findViewById(R.id.tv_search_num);
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.iv_search_tou);
			holder.followedLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_search_fen_s);
			holder.followLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_search_fen_n);
			holder.guizuIcon = (ImageView) convertView
					.findViewById(R.id.iv_guizu);
			holder.luckyIcon = (ImageView) convertView
					.findViewById(R.id.iv_lianghao);
			holder.manageIcon = (ImageView) convertView
					.findViewById(R.id.iv_guanli);
			holder.salesIcon = (ImageView) convertView
					.findViewById(R.id.iv_xiaoshou);
			holder.rankIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_top_rank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInfoFans fan = (UserInfoFans) getItem(position);
		
		// Each of the four badges is looked up from the user's identity. A null drawable hides
		// that icon, so a recycled row never keeps the previous user's badge.
		Drawable drawable = GuizuUtil.getInstance(context).getShouDrawable(fan.getInfo().data.identity);
		if(drawable!=null){
			holder.salesIcon.setVisibility(View.VISIBLE);
			holder.salesIcon.setBackground(drawable);
		}else{
			holder.salesIcon.setVisibility(View.GONE);
		}
		
		Drawable topDrawable=GuizuUtil.getInstance(context).getBigTopDrawableByList(fan.getInfo().data.identity);
		if(topDrawable!=null){
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankIcon.setBackground(topDrawable);
		}else{
			holder.rankIcon.setVisibility(View.GONE);
		}
		
		Drawable guizuDrawable=GuizuUtil.getInstance(context).getGuiVcDrawable(fan.getInfo().data.identity);
		if(guizuDrawable!=null){
			holder.guizuIcon.setVisibility(View.VISIBLE);
			holder.guizuIcon.setBackground(guizuDrawable);
		}else{
			holder.guizuIcon.setVisibility(View.GONE);
		}
		Drawable liangDrawable=GuizuUtil.getInstance(context).getLiangDrawable(fan.getInfo().data.identity);
		if(liangDrawable!=null){
			holder.luckyIcon.setVisibility(View.VISIBLE);
			holder.luckyIcon.setBackground(liangDrawable);
		}else{
			holder.luckyIcon.setVisibility(View.GONE);
		}
		holder.nameText.setText(fan.getInfo().data.nick_nm);
		// The avatar is chosen from photo_num. For example, "0" gives the default picture, 1 gives
		// the fixed avatar_lose1 image, and any other count such as 3 loads the small-avatar URL
		// built from the user id and that count.
		if (!"0".equals(fan.getInfo().data.photo_num)) {
			String url = "http://img.media.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(Long.valueOf(fan.getInfo().data.user_id), Integer.valueOf(fan.getInfo().data.photo_num));
				if (Integer.valueOf(fan.getInfo().data.photo_num) == 1) {
					holder.avatar.setImageResource(R.drawable.avatar_lose1);
				} else {

					ImageLoader.getInstance().displayImage(url, holder.avatar);

				}
		} else {
			holder.avatar.setImageResource(R.drawable.zhibo_default);
		}

		// In fans mode every row shows followed. Otherwise the wrapper's follow flag picks which
		// of the two layouts is visible.
		if(fansMode){
			holder.followLayout.setVisibility(View.GONE);
			holder.followedLayout.setVisibility(View.VISIBLE);
		}else{
			if (!fan.isGuanzhu()) {
				holder.followedLayout.setVisibility(View.GONE);
				holder.followLayout.setVisibility(View.VISIBLE);
			} else {
				holder.followLayout.setVisibility(View.GONE);

				holder.followedLayout.setVisibility(View.VISIBLE);
			}
		}
		// A negative count hides the number but keeps its space. For example, -1 leaves a blank
		// slot, while 0 shows "0".
		if(fan.getFansCount()<0){
			holder.fansCountText.setVisibility(View.INVISIBLE);
		}else{
			holder.fansCountText.setVisibility(View.VISIBLE);
			holder.fansCountText.setText(""+fan.getFansCount());
		}
		// Fans mode asks for confirmation and removes the row on success. The other mode unfollows
		// at once and only flips the row's flags, keeping it in the list.
		if(fansMode){
			holder.followedLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showCancelPopup(view,fan.getInfo(),position);
				}
			});
		}else{
			holder.followedLayout.setOnClickListener(new View.OnClickListener() {
				//已关注时,取消关注
				@Override
				public void onClick(View view) {
					UserFollow.setFollow(context,Long.valueOf(fan.getInfo().data.user_id),false, new ZhiboContext.ICallBack() {
				
						@Override
						public void OnCallback(Object result) {
							if ((Integer) ((Object[]) result)[0] == 0) {
								fan.getInfo().data.setIsGuan(0);
								fan.setGuanzhu(false);
								notifyDataSetChanged();
							}
						}
					
					});
				}
			});
		}
		holder.followLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When notifications are off a dialog is shown, but the follow request below is
				// sent whatever the dialog's outcome. The settings screen opens when OnClick
				// reports next as false, which needs context to be an Activity for the cast.
				if (!NotificationsUtils.areNotificationsEnabled(context)) {
					CustomDialogUtil.showDialog(context, context.getString(R.string.tishi), context.getString(R.string.jiGuangToast), context.getString(R.string.goto_set), context.getString(R.string.cancel), new CustomDialogUtil.CustomDlgOnClick() {
						@Override
						public void OnClick(boolean next) {
							if (!next) {
								NotificationsUtils.openNotificationSettings((Activity) context, 0);
							}

						}
					},true);

				}
				UserFollow.setFollow(context,Long.valueOf(fan.getInfo().data.user_id),true, new ZhiboContext.ICallBack() {
				@Override
				public void OnCallback(Object result) {
					// On success both the user data flag (set to 1) and the wrapper's follow flag
					// are updated, so the refreshed row shows the followed layout.
					if ((Integer) ((Object[]) result)[0] == 0) {
						fan.getInfo().data.setIsGuan(1);
						fan.setGuanzhu(true);
						notifyDataSetChanged();
					}
				}
				});

			}
		});

		return convertView;
	}

	public class ViewHolder {
		TextView nameText;
		TextView fansCountText;
		RoundImageView avatar;
		LinearLayout followLayout;
		LinearLayout followedLayout;
		ImageView guizuIcon;
		ImageView manageIcon;
		ImageView luckyIcon;
		ImageView salesIcon;
		ImageView rankIcon;

	}

}
