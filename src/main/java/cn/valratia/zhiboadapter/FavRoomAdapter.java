/*
 * Lists favourite rooms from a list of anchor records, showing each room's id, decoded topic and
 * picture, and lets the user drop a room through a confirmation popup at the bottom of the screen.
 * Tapping either button layout of a row opens the popup through createItemClickListener.
 * Confirming calls removeFavRoom, which asks FavRoom.collectRoom and, on a successful result,
 * removes that room from the shared list and refreshes. The popup field is shared by
 * showCancelPopup and both button handlers, and is set to null after each button dismissal so the
 * next request builds a fresh popup.
 */
package cn.valratia.zhiboadapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valratia.zhiboutil.AsyncImageLoader;
import cn.valratia.zhiboutil.FavRoom;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class FavRoomAdapter extends BaseAdapter {
	private PopupWindow popupWindow;
	private Context context;
	private List<ZhuboInfo.AnchorInfo> anchors;
	private ListView listView;
	private boolean isEditable;
	private AsyncImageLoader imageLoader;

	public FavRoomAdapter(Context context, List<ZhuboInfo.AnchorInfo> anchors,ListView listView,boolean isEditable) {
		this.context = context;
		this.anchors = anchors;
		this.listView=listView;
		this.isEditable=isEditable;
		imageLoader = new AsyncImageLoader();
	}
	
	/**
	 * Both button layouts of a row get a listener from here, so either one opens the same
	 * confirmation popup for that room.
	 */
	private View.OnClickListener createItemClickListener(final long roomId,final int position){
		return  new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showCancelPopup(view,roomId,position);
			}
		};
	}
	/**
	 * The entry is found by room id rather than by position, so the right one is removed even if
	 * positions changed before the callback. Only the first matching non-null entry is dropped,
	 * and the list refreshes only when success is true and result is 1.
	 */
	private void removeFavRoom(Context context,final long roomId,final int position){
		FavRoom.collectRoom(context, roomId, new FavRoom.ICallBack() {
			@Override
			public void onResult(boolean success, int result, int count) {
				if(success && result==1){
					for (int i = 0; i < anchors.size(); i++) {
						if (anchors.get(i) != null && anchors.get(i).roomid == roomId) {
							anchors.remove(i);
							break;
						}
					}
					notifyDataSetChanged();
				}
			}
			
		});
	}

	/**
	 * 去掉已关注Popup
	 * 
	 * @param view
	 * @param roomId
	 * @param position
	 */
	public void showCancelPopup(View view, final long roomId,
			final int position) {
		// A popup is built only when none is showing, so repeated taps while it is open do
		// nothing. A popup dismissed by an outside touch is still non-null but not showing, so it
		// gets rebuilt.
		if (popupWindow == null || !popupWindow.isShowing()) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.pop_cancel_favroom, null);
			WindowManager w = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// The popup spans the full display width and wraps its content height; the true
			// argument makes it focusable.
			popupWindow = new PopupWindow(v, w.getDefaultDisplay().getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			TextView commit = (TextView) v.findViewById(R.id.tv_cancle_commit);
			TextView cancel = (TextView) v.findViewById(R.id.tv_cancle);
			commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The showing check stops a second tap from starting another removal once the
					// popup is gone.
					if (popupWindow != null && popupWindow.isShowing()) {
						removeFavRoom(context,roomId,position);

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
			// A background is set so that, with outside touches enabled, touching outside the
			// popup dismisses it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.ZhiBoPopWindowAnim);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
	@Override
	public int getCount() {
		return anchors.size();
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_favroom_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_favroom_name);
			holder.idText = (TextView) convertView.findViewById(R.id.tv_favroom_id);
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.iv_favroom_pic);
			holder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_favroom_add);
			holder.addedLayout = (LinearLayout) convertView.findViewById(R.id.ll_favroom_added);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// If the entry is null, the row keeps whatever text and listeners it was inflated or
		// recycled with.
		final ZhuboInfo.AnchorInfo anchorInfo = (ZhuboInfo.AnchorInfo) getItem(position);

		if (anchorInfo != null) {
			// The topic is URL-decoded as GBK. If the topic is not valid URL encoding, the raw
			// topic is shown.
			holder.idText.setText(""+anchorInfo.roomid);

			// If GBK is unavailable, the stack trace is printed and the name text keeps its
			// previous value.
			try {
				String topicString =  URLDecoder.decode(anchorInfo.topic, "gbk");
				holder.nameText.setText(topicString);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}catch (IllegalArgumentException e) {
				holder.nameText.setText(anchorInfo.topic);
			}

			// Every row shows the added state and hides the add layout, whatever the record holds.
			holder.addedLayout.setVisibility(View.VISIBLE);
			holder.addLayout.setVisibility(View.GONE);
			// The picture URL is the fixed hall path followed by the record's dpic name, and
			// ImageLoader loads it into the avatar.
			String url = "http://img.media.example/pic/hall/" + anchorInfo.dpic;
			ImageLoader.getInstance().displayImage(url, holder.avatar);
			// Listeners are replaced on every bind, so a recycled row acts on the room and
			// position it currently shows.
			holder.addedLayout.setOnClickListener(createItemClickListener(anchorInfo.roomid,position));
			holder.addLayout.setOnClickListener(createItemClickListener(anchorInfo.roomid,position));


		}
		
		return convertView;
	}

	public class ViewHolder {
		TextView nameText;
		TextView idText;
		RoundImageView avatar;
		LinearLayout addLayout;
		LinearLayout addedLayout;
	}

}
