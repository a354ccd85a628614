/*
 * Shows a list of UserLiveInRoom entries in a RecyclerView, ordered by compareRooms in a
 * SortedList whose callback passes every structural change to the adapter's notify methods. Each
 * row inflates zhibo_item_user, and bindUser fills in the avatar, level, rank, GuiZu and number
 * icons and the nickname. insertRoom adds most rooms at once. Once more than 10 rooms are listed,
 * it instead queues robots other than the local user's AI user in pendingRooms, and a Handler
 * message 2000 ms later adds the whole queue in one batch. The Handler runs on the looper of the
 * thread that built the adapter, and pendingRooms is shared between insertRoom and that flush.
 */
package cn.valratia.zhiboadapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.widget.RoundImageView;

import java.util.LinkedList;
import java.util.List;

import norvitec.info.UserLiveInRoom;

public class UserRecyclerAdapterLand extends RecyclerView.Adapter {
	private Context context;
	/**
	 * The backing list in compareRooms order; every adapter position is an index into it.
	 */
	private SortedList<UserLiveInRoom> sortedRooms;
	private DisplayImageOptions displayOptions;
	private Handler handler;
	/**
	 * The only message code the Handler handles, and only insertRoom schedules it.
	 */
	private final int msgFlush = 1;
	/**
	 * Read at click time; while it is null, clicks do nothing.
	 */
	private IItemListener itemListener;

	public UserRecyclerAdapterLand(Context context){
		this.context = context;
		// The Handler binds to the constructing thread's Looper, which must exist, and flushes run
		// on that thread.
		handler = createHandler();
		initOptions();
		// Positions come from compareRooms, and each insert, remove, move or change is passed
		// straight to the matching notify call.
		sortedRooms = new SortedList<>(UserLiveInRoom.class, new SortedList.Callback() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareRooms((UserLiveInRoom)o1, (UserLiveInRoom)o2);
			}

			@Override
			public void onInserted(int position, int count) {
				notifyItemRangeInserted(position,count);
			}

			@Override
			public void onRemoved(int position, int count) {
				notifyItemRangeRemoved(position,count);
			}

			@Override
			public void onMoved(int fromPosition, int toPosition) {
				notifyItemMoved(fromPosition,toPosition);
			}

			@Override
			public void onChanged(int position, int count) {
				notifyItemRangeChanged(position,count);
			}

			// A new object for a listed user may carry a new level or photo, so only the same
			// object counts as unchanged; the row is bound again for any other.
			@Override
			public boolean areContentsTheSame(Object oldItem, Object newItem) {
				return oldItem == newItem;
			}

			@Override
			public boolean areItemsTheSame(Object item1, Object item2) {
				// The user id alone decides whether two entries are the same row.
				return isSameUser((UserLiveInRoom)item1, (UserLiveInRoom)item2);
			}
			public boolean isSameUserSafe(UserLiveInRoom item1, UserLiveInRoom item2){
				boolean isSame;
				try{
					isSame =  item1.getUserId() == item2.getUserId();
				}catch (Exception ex){
					isSame =  false;
				}
				return isSame;
			}
			public boolean isSameUser(UserLiveInRoom item1, UserLiveInRoom item2){
				return  item1.getUserId() == item2.getUserId();
			}
		});
	}

	@Override
	public int getItemCount() {
		return sortedRooms.size();
	}
	/**
	 * Returns the sorted position of room; the callback has already notified the insert by the
	 * time this returns.
	 */
	public int addRoom(UserLiveInRoom room){
		return sortedRooms.add(room);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createHolder builds only MyViewHolder.
		bindHolder((MyViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent,viewType);
	}

	/**
	 * Both rooms must be non-null. Keys are compared in turn as user2 minus user1, so larger
	 * values sort first: manage level (only when either side reaches 230), GuiZu level,
	 * non-experience GuiZu first, XiaoShou first, LiangHao 2 over experience LiangHao 1 over none
	 * 0, base level, then user level. A positive result puts user1 after user2.
	 */
	public int compareRooms(UserLiveInRoom user1, UserLiveInRoom user2) {
		int iFlag1 = user2.getMiManageLevel();
		int iFlag2 = user1.getMiManageLevel();
		int iReturn = 0;

		// Example: with user1 at 240 and user2 at 90, 90 - 240 = -150 puts user1 first; 90 and 120
		// are both below 230, so they tie and the next key decides.
		if (iFlag2 < 230 && iFlag1 < 230){
			iReturn = 0;
		}else {
			iReturn = iFlag1 - iFlag2;
		}
		if(iReturn == 0){
			iFlag1 = user2.getGuiZuLevel();
			iFlag2 = user1.getGuiZuLevel();
			iReturn = iFlag1 - iFlag2;
			if(iReturn == 0){
				iFlag1 = user2.isExperiGuiZu() ? 0 : 1;
				iFlag2 = user1.isExperiGuiZu() ? 0 : 1;
				iReturn = iFlag1 - iFlag2;
				if(iReturn == 0){
					iFlag1 = user2.isXiaoShou() ? 1 : 0;
					iFlag2 = user1.isXiaoShou() ? 1 : 0;
					iReturn = iFlag1 - iFlag2;
					if(iReturn == 0){
						// Example: user1 has a LiangHao (2) and user2 only an experience one (1),
						// so 1 - 2 = -1 sorts user1 first.
						iFlag1 = user2.isLiangHao() ? 2 : (user2.isExperiLiangHao() ? 1 : 0);
						iFlag2 = user1.isLiangHao() ? 2 : (user1.isExperiLiangHao() ? 1 : 0);
						iReturn = iFlag1 - iFlag2;
						if(iReturn == 0){
							iFlag1 = user2.getUserBaseLevel();
							iFlag2 = user1.getUserBaseLevel();
							iReturn = iFlag1 - iFlag2;
							if(iReturn == 0){
								iFlag1 = user2.getUserLevel();
								iFlag2 = user1.getUserLevel();
								iReturn = iFlag1 - iFlag2;
								if(iReturn == 0){
									// The final tie-break is user1 minus user2 on ids cast to int,
									// so lower ids come first.
									iFlag1 = (int)user1.getUserId();
									iFlag2 = (int)user2.getUserId();
									return  iFlag1 - iFlag2;
								}
								else return iReturn;
							}
							else return  iReturn;
						}
						else return  iReturn;
					}
					else return iReturn;
				}
				else return  iReturn;
			}
			else return iReturn;
		}
		else return iReturn;

	}
	public MyViewHolder createHolder(ViewGroup parent, int viewType){
		// The layout is inflated against parent for its layout params only; RecyclerView attaches
		// the view itself.
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.zhibo_item_user, parent, false));
	}
	/**
	 * index is a current list position. The entry there is replaced and moved if its new fields
	 * change its rank; a null room is ignored.
	 */
	public void updateRoom(int index, UserLiveInRoom room){
		if(room != null){
			sortedRooms.updateItemAt(index,room);
		}
	}
	public void bindHolder(MyViewHolder holder, int position){
		// Reads the entry at the bound position straight from the sorted list.
		final UserLiveInRoom entity = sortedRooms.get(position);
		bindUser(entity,holder, position);
	}
	/**
	 * Robot rooms held back by insertRoom until the next flush; it is used on the Handler's
	 * thread.
	 */
	List<UserLiveInRoom> pendingRooms = new LinkedList<>();
	public void setRooms(List<UserLiveInRoom> rooms){
		// Batching merges the notifications of the whole addAll into ones sent at
		// endBatchedUpdates.
		sortedRooms.beginBatchedUpdates();
		sortedRooms.addAll(rooms);
		sortedRooms.endBatchedUpdates();
	}
	/**
	 * Searches only the listed rooms, by compareRooms and then user id; a room still in
	 * pendingRooms is left there and is listed by the next flush.
	 */
	public boolean removeRoom(UserLiveInRoom room){
		return sortedRooms.remove(room);
	}
	public int insertRoom(UserLiveInRoom room){
		// Example: with 11 rooms listed, a robot whose id differs from the local AI user id is
		// queued and -1 is returned; with 10 listed, or for a user who is not a robot, the room is
		// added at once and its position returned. localUser is read only when the first two tests
		// pass.
		if(sortedRooms.size() > 10 && room.isRobot() && room.getUserId() != AppKernelManager.localUser.getAiUserId()){
            pendingRooms.add(room);
			// Only the first queued robot schedules a flush, so all robots arriving in the next
			// 2000 ms are added together.
			if(!handler.hasMessages(msgFlush)){
				handler.sendEmptyMessageDelayed(msgFlush,2000);
			}
			return -1;
		}
		else return addRoom(room);
	}
	public Handler createHandler(){
		return new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what){
					case msgFlush:
						// The queue is taken into the sorted list before it is cleared, and
						// dropping further msgFlush lets the next queued robot schedule a fresh
						// flush.
						setRooms(pendingRooms);
						pendingRooms.clear();
						handler.removeMessages(msgFlush);
						break;
				}
				// Returning false also lets the Handler's own handleMessage run.
				return false;
			}
		});
	}

	public interface IItemListener{
		void onItemClick(UserLiveInRoom user);
	}

	public void setItemListener(IItemListener itemListener) {
		this.itemListener = itemListener;
	}

	private void initOptions()
	{
		// Shows zhibo_default while loading, for an empty address and on failure; images are
		// cached in memory and on disk, decoded as RGB_565, with EXIF data ignored.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhibo_default)
				.showImageForEmptyUri(R.drawable.zhibo_default)
				.showImageOnFail(R.drawable.zhibo_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(0)
				.considerExifParams(false)
				.build();
	}

	/**
	 * Sets each view of the row for user, showing or hiding every icon, since a recycled holder
	 * still carries another user's state.
	 */
	private void bindUser(final UserLiveInRoom user, final MyViewHolder holder,int position){
		float fAlpha;
		UtilLog.info("setImage", "userid=" + user.getUserId() +"    &level=" + user.getUserLevel() +"   &BaseLevel="+user.getUserBaseLevel());
		if(user != null) {
			// A user who is not a robot and has a manage level above 80 is dimmed to 0.3 unless
			// isShow. The else covers only the next setAlpha; the braced block after it runs for
			// every user.
			if (!user.isRobot() && user.getMiManageLevel() > 80) {
				fAlpha = user.isShow() ? 1.0f : 0.3f ;
				holder.avatarImage.setAlpha(fAlpha);
			} else
				holder.avatarImage.setAlpha(1.0f);
			{
				// With no photo number the default avatar is shown.
				if (!user.isRobot()) {
					if (user.getPhotoNum() != 0) {
						// The avatar address is built from the user id and photo number; robots
						// use a separate address keyed by user id alone.
						String sUrl = "http://img.avatar-host.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(user.getUserId(), user.getPhotoNum());
						ImageLoader.getInstance().displayImage(sUrl, holder.avatarImage, displayOptions);

					} else if(holder.avatarImage!=null){
						holder.avatarImage.setImageResource(R.drawable.zhibo_default);
					}
				} else {
					String url = "http://api.avatar-host.example/userinfo/getuserinfo/rebotvartar.html?user_id=" + user.getUserId() + "&sex=0";
					ImageLoader.getInstance().displayImage(url, holder.avatarImage, displayOptions);
				}
				holder.levelBackground.setVisibility(View.VISIBLE);

				int iBaseLevel = user.getUserBaseLevel();
				holder.levelBackground.setBackgroundResource(UtilUserLevel.getNewUserLevelIcon(iBaseLevel));

				// One-digit levels get a leading space: 7 shows " 7", 12 shows "12", and a
				// negative level shows " 0".
				if (user.getUserLevel() >= 0 && user.getUserLevel() <= 9)
					holder.levelText.setText(" " + user.getUserLevel());
				else if (user.getUserLevel() > 9)
					holder.levelText.setText("" + user.getUserLevel());
				else
					holder.levelText.setText(" 0");

				// Base level SERVER_DUANWEI gets its own text color, and all others get white.
				if (user.getUserBaseLevel() ==  Constant.SERVER_DUANWEI)
					holder.levelText.setTextColor(context.getResources().getColor(R.color.user_level_7_text));
				else
					holder.levelText.setTextColor(context.getResources().getColor(R.color.white));
				holder.levelText.setVisibility(View.VISIBLE);

				// Each bind sets a new listener that captures this row's user, replacing the
				// listener left from the previous user.
				holder.avatarImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(itemListener != null){
							itemListener.onItemClick(user);
						}
					}
				});
				// A GuiZu user gets two drawables looked up by id, a top rank one and a GuiZu one,
				// and each is hidden when absent; for all other users both are hidden.
				if (user != null && user.isGuiZu()) {
					Drawable drawable = GuizuUtil.getInstance(context).getRoomTopDrawable(user.getUserId());
					if(drawable != null){
						holder.topRankImage.setVisibility(View.VISIBLE);
						holder.topRankImage.setBackground(drawable);
					}else holder.topRankImage.setVisibility(View.GONE);

					Drawable drawable1 = GuizuUtil.getInstance(context).getRoomGuiDrawable(user.getUserId());
					if(drawable1 != null){
						holder.guizuImage.setVisibility(View.VISIBLE);
						holder.guizuImage.setBackground(drawable1);
					}else holder.guizuImage.setVisibility(View.GONE);
				} else {
					holder.topRankImage.setVisibility(View.GONE);
					holder.guizuImage.setVisibility(View.GONE);
				}

				if (user != null && (user.isLiangHao() || user.isExperiLiangHao())) {
					holder.luckyNumberImage.setVisibility(View.VISIBLE);
					// An infinite 6000 ms linear rotation; the holder's earlier one is ended first so
					// a rebound holder never runs two.
					if (holder.rotateAnimator != null) holder.rotateAnimator.end();
					ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(holder.luckyNumberImage, "rotation", 0.0F, 360.0F);
					holder.rotateAnimator = rotateAnimator;
					rotateAnimator.setInterpolator(new LinearInterpolator());
					rotateAnimator.setDuration(6000);
					rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
					rotateAnimator.start();
					// The LiangHao drawable for this user id is shown when one exists.
					Drawable drawable = GuizuUtil.getInstance(context).getRoomLiangDrawable(user.getUserId());
					if(drawable != null){
						holder.luckyImage.setVisibility(View.VISIBLE);
						holder.luckyImage.setBackground(drawable);
					}
				} else {
					holder.luckyNumberImage.setVisibility(View.GONE);
					holder.luckyImage.setVisibility(View.GONE);
				}

				// The level badge stays visible here, so XiaoShou users show the shou image
				// alongside it.
				if (user.isXiaoShou()) {
					holder.shouImage.setVisibility(View.VISIBLE);
				} else {
					holder.shouImage.setVisibility(View.GONE);
				}
				// The nickname is set on every bind, so a recycled row never keeps an old name.
				holder.nameText.setText(user.getUserNickName());
			}
		}
	}

	/**
	 * Looks up the zhibo_item_user views once per holder, including the nickname, GuiZu and
	 * LiangHao views used only by this adapter; rotateAnimator belongs to the holder.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		private RoundImageView avatarImage;
		private RelativeLayout levelBackground;
		private ImageView topRankImage;
		private TextView levelText;
		private ImageView luckyNumberImage;
		private ObjectAnimator rotateAnimator;
		private View rootView;
		private ImageView shouImage;
		private ImageView guizuImage;
		private ImageView luckyImage;
		private TextView nameText;

		public MyViewHolder(View view) {
			super(view);
			this.rootView = view;
			avatarImage = (RoundImageView) view.findViewById(R.id.circle_tou);
			levelBackground = (RelativeLayout) view.findViewById(R.id.iv_send_recycler);
			topRankImage = (ImageView) view.findViewById(R.id.user_top_rank);
			levelText = (TextView) view.findViewById(R.id.image_level_send_recycler);
			luckyNumberImage = (ImageView) view.findViewById(R.id.iv_lianghao);
			shouImage = (ImageView) view.findViewById(R.id.iv_shou);
			nameText = (TextView)rootView.findViewById(R.id.tv_audience_name);
			guizuImage = (ImageView)rootView.findViewById(R.id.iv_audience_guizu);
			luckyImage = (ImageView)rootView.findViewById(R.id.iv_audience_lianghao);

		}
	}

	/**
	 * index must lie between 0 and getItemCount() - 1.
	 */
	public UserLiveInRoom getRoom(int index) {
		return sortedRooms.get(index);
	}

}
