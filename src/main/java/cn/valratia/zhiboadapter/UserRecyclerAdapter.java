/*
 * Keeps a list of UserLiveInRoom entries in a RecyclerView. The entries sit in a SortedList
 * ordered by compareRooms, and its callback passes every insert, remove, move and change to the
 * adapter's notify methods. Each row inflates zhibo_item_user, and bindUser fills in the avatar,
 * level badge, rank icon and number icon. insertRoom adds a room at once, or, while dataReady is
 * false, queues it in pendingRooms for a Handler message that adds the whole queue in one batch
 * about 210 ms later. The Handler, pendingRooms and dataReady are shared by insert, flush, remove
 * and clear, and the Handler runs on the looper of the thread that built the adapter.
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
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.widget.RoundImageView;

import java.util.LinkedList;
import java.util.List;

import norvitec.info.UserLiveInRoom;

public class UserRecyclerAdapter extends RecyclerView.Adapter {
	private Context context;
	/**
	 * Holds the rows in compareRooms order; every adapter position is an index into it.
	 */
	private SortedList<UserLiveInRoom> sortedRooms;
	private DisplayImageOptions displayOptions;
	private Handler handler;
	/**
	 * These are the message codes handled by createHandler's callback; insertRoom schedules only
	 * msgFlush.
	 */
	private final int msgFlush = 1;
	private final int msgReadyAndFlush = 2;
	/**
	 * Read at click time, so a listener set after binding still receives clicks; while it is null,
	 * clicks do nothing.
	 */
	private IItemListener itemListener;
	/**
	 * While false, insertRoom queues rooms instead of adding them; the constructor and clearAll
	 * both set it to true.
	 */
	private boolean dataReady = false;
	public UserRecyclerAdapter(Context context){
		this.context = context;
		// Created here so the Handler binds to the calling thread's Looper; that thread must have
		// one, and flush messages later run on it.
		handler = createHandler();
		initOptions();
		dataReady = true;
		// Sets a process-wide system property, so the change reaches every later reader of it in
		// the process, not only this adapter.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		// The callback ties the list to the adapter: compare decides positions, and each
		// structural change goes to the matching notify call, so no other method notifies
		// directly.
		sortedRooms = new SortedList<UserLiveInRoom>(UserLiveInRoom.class, new SortedList.Callback() {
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
				// The user id alone decides whether two entries are the same row; the objects and
				// their other fields may differ.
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
	 * Inserts the room and returns its new position. An item that compares
	 * equal and has the same user id replaces the existing entry instead of being added twice.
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

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Runs as a row leaves the screen to be reused.
		releaseHolder((MyViewHolder)holder);
	}

	/**
	 * Nulls sort last. Otherwise each key is user2 minus user1, so larger values come first, and a
	 * key is read only when all earlier keys tie: manage level (only when either side reaches
	 * 230), GuiZu level, non-experience GuiZu first, XiaoShou first, LiangHao (2) over experience
	 * LiangHao (1) over none (0), base level, then user level. A positive result puts user1 after
	 * user2.
	 */
	public int compareRooms(UserLiveInRoom user1, UserLiveInRoom user2) {
		if (user1 == null && user2 == null) {

			return 0;
		} else if (user1 == null) {
			return 1;
		} else if (user2 == null) {

			return -1;
		}
		int iFlag1 = user2.getMiManageLevel();
		int iFlag2 = user1.getMiManageLevel();
		int iReturn = 0;

		// Example: manage levels 100 and 200 are both below 230, so they tie at 0; with user1 at
		// 100 and user2 at 250, 250 - 100 = 150 puts user1 after user2.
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
				// A non-experience member scores 1 and an experience member 0, so with user1 on
				// experience and user2 not, 1 - 0 = 1 puts user1 after.
				iFlag1 = user2.isExperiGuiZu() ? 0 : 1;
				iFlag2 = user1.isExperiGuiZu() ? 0 : 1;
				iReturn = iFlag1 - iFlag2;
				if(iReturn == 0){
					iFlag1 = user2.isXiaoShou() ? 1 : 0;
					iFlag2 = user1.isXiaoShou() ? 1 : 0;
					iReturn = iFlag1 - iFlag2;
					if(iReturn == 0){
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
									// The last tie-break runs the other way, user1 minus user2 on
									// ids cast to int, so lower ids come first.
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
		// The layout is inflated against parent only for its layout params; RecyclerView attaches
		// the view itself.
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.zhibo_item_user, parent, false));
	}

	/**
	 * index is a current list position. updateItemAt replaces the entry there and moves it if the
	 * new fields change its compareRooms rank, which the callback reports as a change and a move.
	 * A null room is ignored.
	 */
	public void updateRoom(int index, UserLiveInRoom room){
		if(room != null){
			sortedRooms.updateItemAt(index,room);
		}
	}

	public void releaseHolder(MyViewHolder holder){
		// Clears the drawables bindUser set and ends the endless rotation, so a reused holder
		// starts with no badge and no running animator.
		super.onViewRecycled(holder);
		holder.levelBackground.setBackground(null);
		holder.topRankImage.setBackground(null);
		if(holder.rotateAnimator != null)
		{
			holder.rotateAnimator.end();
			holder.rotateAnimator = null;
		}
	}

	public void bindHolder(MyViewHolder holder, int position){
		final UserLiveInRoom entity = sortedRooms.get(position);
		bindUser(entity,holder, position);
	}

	/**
	 * Rooms that insertRoom has queued until the next flush; the Handler, removeRoom and clearAll
	 * all use it, so it belongs to the Handler's thread.
	 */
	List<UserLiveInRoom> pendingRooms = new LinkedList<UserLiveInRoom>();

	public void setRooms(List<UserLiveInRoom> rooms){
		// Batching merges the notifications of the whole addAll into ones sent at
		// endBatchedUpdates.
		sortedRooms.beginBatchedUpdates();
		sortedRooms.addAll(rooms);
		sortedRooms.endBatchedUpdates();
	}

	public void clearAll(){
		sortedRooms.beginBatchedUpdates();
		// Dropping queued messages first keeps a delayed flush from adding rooms back after the
		// clear.
		handler.removeCallbacksAndMessages(null);
		sortedRooms.clear();
		pendingRooms.clear();
		dataReady = true;
		sortedRooms.endBatchedUpdates();
	}
	public boolean removeRoom(UserLiveInRoom room){
		// Also removes the first queued entry equal to room, so a later flush cannot list it. The
		// listed entry is found by compareRooms and then user id, so room must still carry the
		// fields it was sorted with.
		pendingRooms.remove(room);
		return sortedRooms.remove(room);
	}
	public int insertRoom(UserLiveInRoom room){
		// Returns the new position when the room is added at once; when it is queued, returns 0 if
		// this call scheduled the flush and -1 if one was already pending.
		int iFlag = 0;
		if(!dataReady){
            pendingRooms.add(room);
			if(!handler.hasMessages(msgFlush)){
				// Only the first queued room schedules a flush; rooms arriving within the next 210
				// ms join the same batch.
				handler.sendEmptyMessageDelayed(msgFlush,210);
			}else {
				iFlag = -1;
			}
		}else {
			iFlag = addRoom(room);
		}

		return iFlag;
	}

	public Handler createHandler(){
		return new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// msgReadyAndFlush marks the data ready and then flushes. msgFlush only flushes.
				switch (msg.what){
					case msgReadyAndFlush:
						dataReady = true;
						// falls through to flush the pending rooms

					case msgFlush:
						// setRooms takes the queue into the sorted list before it is cleared, and
						// removing further msgFlush lets the next insert schedule a fresh one.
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
		// Every avatar shows zhibo_default while loading, for an empty address and on failure;
		// images are cached on disk but not in memory and are decoded as RGB_565.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhibo_default)
				.showImageForEmptyUri(R.drawable.zhibo_default)
				.showImageOnFail(R.drawable.zhibo_default)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(0)
				.considerExifParams(true)
				.build();
	}

	/**
	 * Sets each part of the row for user, because the holder may still show a previous user's
	 * state.
	 */
	private void bindUser(final UserLiveInRoom user, final MyViewHolder holder,int position){
		float fAlpha;
		UtilLog.info("setImage", "userid=" + user.getUserId() +"    &level=" + user.getUserLevel() +"   &BaseLevel="+user.getUserBaseLevel());
		if(user != null) {
			// A user who is not a robot and has a manage level above 80 is dimmed to 0.3 when
			// isShow is false; every other user gets full alpha.
			if (!user.isRobot() && user.getMiManageLevel() > 80) {
				fAlpha = user.isShow() ? 1.0f : 0.3f ;
				holder.avatarImage.setAlpha(fAlpha);
			} else
				holder.avatarImage.setAlpha(1.0f);
			{
				// The brace above opens a plain block, not part of the else, so everything from
				// here runs for every user.
				if (!user.isRobot()) {
					if (user.getPhotoNum() != 0) {
						// The address is built from the user id and photo number; robots take a
						// separate address keyed by user id alone.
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

				// One-digit levels get a leading space so the text is two characters wide: 7 shows
				// " 7", 12 shows "12", and a negative level shows " 0".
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

				// Each bind sets a new listener that captures this row's user, replacing the one
				// left from the holder's previous user.
				holder.avatarImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(itemListener != null){
							itemListener.onItemClick(user);
						}
					}
				});
				// The rank image appears only for a GuiZu user with a drawable for their id;
				// otherwise it is hidden, so a recycled row does not keep an old one.
				if (user != null && user.isGuiZu()) {
					Drawable drawable = GuizuUtil.getInstance(context).getRoomTopDrawable(user.getUserId());
					if(drawable != null){
						holder.topRankImage.setVisibility(View.VISIBLE);
						holder.topRankImage.setBackground(drawable);
					}else holder.topRankImage.setVisibility(View.GONE);
				} else holder.topRankImage.setVisibility(View.GONE);

				if (user != null && (user.isLiangHao() || user.isExperiLiangHao())) {
					holder.luckyNumberImage.setVisibility(View.VISIBLE);
					// Any earlier rotation is ended first so the holder never runs two;
					// releaseHolder ends it again on recycle.
					if(holder.rotateAnimator != null){
						holder.rotateAnimator.end();
						holder.rotateAnimator = null;
					}
					// Spins the icon through 360 degrees every 6000 ms, linearly and without end.
					holder.rotateAnimator = ObjectAnimator.ofFloat(holder.luckyNumberImage, "rotation", 0.0F, 360.0F);
					holder.rotateAnimator.setInterpolator(new LinearInterpolator());
					holder.rotateAnimator.setDuration(6000);
					holder.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
					holder.rotateAnimator.start();
				} else {
					holder.luckyNumberImage.setVisibility(View.GONE);
				}
				// This runs after the badge was made visible above, so for XiaoShou users the shou
				// image takes the badge's place.
				if (user.isXiaoShou()) {
					holder.levelBackground.setVisibility(View.GONE);
					holder.shouImage.setVisibility(View.VISIBLE);
				} else {
					holder.levelBackground.setVisibility(View.VISIBLE);
					holder.shouImage.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Looks up the zhibo_item_user views once per holder; rotateAnimator belongs to the holder and
	 * is managed by bindUser and releaseHolder.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		RoundImageView avatarImage;
		RelativeLayout levelBackground;
		ImageView topRankImage;
		TextView levelText;
		ImageView luckyNumberImage;
		View rootView;
		private ImageView shouImage;
		private ObjectAnimator rotateAnimator;
		public MyViewHolder(View view) {
			super(view);
			this.rootView = view;
			avatarImage = (RoundImageView) view.findViewById(R.id.circle_tou);
			levelBackground = (RelativeLayout) view.findViewById(R.id.iv_send_recycler);
			topRankImage = (ImageView) view.findViewById(R.id.user_top_rank);
			levelText = (TextView) view.findViewById(R.id.image_level_send_recycler);
			luckyNumberImage = (ImageView) view.findViewById(R.id.iv_lianghao);
			shouImage = (ImageView) view.findViewById(R.id.iv_shou);
		}
	}

	public UserLiveInRoom getRoom(int index) {
		// index must lie between 0 and getItemCount() - 1.
		return sortedRooms.get(index);
	}

	public void cancelPending() {
		// Drops any scheduled flush but leaves pendingRooms as it is, so queued rooms wait for the
		// next scheduled flush or for clearAll.
		handler.removeCallbacksAndMessages(null);
	}
}
