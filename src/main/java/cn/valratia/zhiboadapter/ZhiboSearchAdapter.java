/*
 * Binds user search results to list rows showing name, avatar, follower count, follow state and an
 * identity icon. Each row carries two follow layouts, one shown for followed users and one for the
 * rest. Tapping either sends UserFollow.setFollow and, on result code 0, flips the item's followed
 * flag, adjusts its count and calls notifyDataSetChanged so getView redraws from the updated item.
 * One LiveProgressDialog built in the constructor serves every request. Both click handlers first
 * compare the row's user id with the local user's id, so the local user's own row never sends a
 * request.
 */
package cn.valratia.zhiboadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valratia.zhiboactivity.SearchActivity;
import cn.valratia.zhiboutil.AsyncImageLoader;
import cn.valratia.zhiboutil.NotificationsUtils;
import cn.valratia.zhiboutil.UserFollow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.SearchInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.List;

public class ZhiboSearchAdapter extends BaseAdapter {
    private Context context;
    private List<SearchActivity.UserInfoSearch> users;
    private ListView listView;
    private AsyncImageLoader imageLoader;
    private LiveProgressDialog progressDialog;

    public ZhiboSearchAdapter(Context context, List<SearchActivity.UserInfoSearch> users, ListView listView) {
        super();
        this.context = context;
        this.users = users;
        this.listView = listView;
        this.imageLoader = new AsyncImageLoader();
        progressDialog = new LiveProgressDialog(ZhiboSearchAdapter.this.context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (users == null) ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        UtilLog.info("fanList", "getItemId：" + position);
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        UtilLog.info("Adapter", "getview id is : " + pos);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_search_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_search_num);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.iv_search_tou);
            holder.followLayout = (LinearLayout) convertView.findViewById(R.id.ll_search_fen_s);
            holder.unfollowLayout = (LinearLayout) convertView.findViewById(R.id.ll_search_fen_n);
            holder.followLabel = (TextView) convertView.findViewById(R.id.textView_guan);
            holder.nobleIcon = (ImageView) convertView.findViewById(R.id.iv_guizu);
            holder.luckyNumberIcon = (ImageView) convertView.findViewById(R.id.iv_lianghao);
            holder.adminIcon = (ImageView) convertView.findViewById(R.id.iv_guanli);
            holder.salesIcon = (ImageView) convertView.findViewById(R.id.iv_xiaoshou);
            holder.topRankIcon = (ImageView) convertView.findViewById(R.id.iv_user_top_rank);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SearchActivity.UserInfoSearch searchInfo = (SearchActivity.UserInfoSearch) getItem(pos);
        final SearchInfo.UserInfo userInfo = searchInfo.getUserInfo();
        // A nickname that is empty after trimming falls back to the user id, e.g. a nickname of
        // only spaces shows the id.
        if (userInfo.nick_nm.trim().length() <= 0) {
            holder.nameText.setText(userInfo.user_id);
        } else {
            holder.nameText.setText(userInfo.nick_nm);
        }

        // The view is tagged with a full-size avatar path built from the user id and photo_num,
        // then reset to the default image so a recycled row does not keep the previous user's
        // picture.
        holder.avatar.setTag("http://img.avatars.example/pic/avatar/" + userInfo.user_id + "_" + userInfo.photo_num + "_200*200.jpg");
        holder.avatar.setImageResource(R.drawable.zhibo_default);
        // photo_num "0" keeps the placeholder, 1 shows avatar_lose1, and any other value loads the
        // small avatar file named by BitmapUtil through ImageLoader. Long.valueOf and
        // Integer.valueOf throw NumberFormatException unless user_id and photo_num are numeric
        // strings.
        if (!"0".equals(userInfo.photo_num)) {
            String imgUrl = "http://img.avatars.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(Long.valueOf(userInfo.user_id), Integer.valueOf(userInfo.photo_num));
            if (Integer.valueOf(userInfo.photo_num) == 1) {
                holder.avatar.setImageResource(R.drawable.avatar_lose1);
            } else {
                ImageLoader.getInstance().displayImage(imgUrl, holder.avatar);
            }
        }

        // Both layouts are set on every bind because rows are recycled. A user who is not followed
        // gets unfollowLayout; on the local user's own row the followed layout shows instead, with
        // its label set to the follow title and clicking turned off.
        if (!searchInfo.isFollowed()) {
            holder.followLayout.setVisibility(View.GONE);
            holder.unfollowLayout.setVisibility(View.VISIBLE);
            if (userInfo.user_id.equals(String.valueOf(AppKernelManager.localUser.getAiUserId()))) {
                holder.unfollowLayout.setVisibility(View.GONE);
                holder.followLayout.setVisibility(View.VISIBLE);
                holder.followLabel.setText(context.getResources().getString(R.string.zhibo_guanzhu_title));
                holder.followLayout.setClickable(false);
            }
        } else {
            holder.followLayout.setVisibility(View.VISIBLE);
            holder.unfollowLayout.setVisibility(View.GONE);
        }

        // count is captured at bind time, and the unfollow callback subtracts only when that value
        // is non-zero, so a row bound at 0 never goes negative; a row bound at 5 becomes 4.
        // notifyDataSetChanged rebinds the row, which captures the new count.
        final int count = searchInfo.getFollowCount();
        holder.countText.setText("" + count);

        // followLayout is shown for followed users, so its tap sends false to setFollow; the
        // callback receives an Object[] whose first element is the Integer result code.
        holder.followLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!userInfo.user_id.equals(String.valueOf(AppKernelManager.localUser.getAiUserId()))) {
                    progressDialog.show();
                    UserFollow.setFollow(context, Long.valueOf(userInfo.user_id).longValue(), false, new ZhiboContext.ICallBack() {

                        @Override
                        public void OnCallback(Object obj) {
                            // Only result code 0 updates the row; the progress dialog goes
                            // whatever the result.
                            Object[] result = (Object[]) obj;
                            if (((Integer) result[0]).intValue() == 0) {
                                searchInfo.setFollowed(false);
                                if (count != 0) {
                                    searchInfo.setFollowCount(searchInfo.getFollowCount() - 1);
                                }
                                notifyDataSetChanged();
                            }
                            progressDialog.dismiss();

                        }
                    });
                }
            }
        });

        // unfollowLayout is shown for users not yet followed, so its tap sends true. If
        // notifications are off, a dialog offers the settings screen, and a non-left choice opens
        // it, which needs context to be an Activity. The follow request below is not inside the
        // dialog callback, so it is sent in the same tap whatever the choice.
        holder.unfollowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userInfo.user_id.equals(String.valueOf(AppKernelManager.localUser.getAiUserId()))) {
                    if (!NotificationsUtils.areNotificationsEnabled(context)) {
                        CustomDialogUtil.showDialog(context, context.getString(R.string.tishi), context.getString(R.string.jiGuangToast), context.getString(R.string.goto_set), context.getString(R.string.cancel), new CustomDialogUtil.CustomDlgOnClick() {
                            @Override
                            public void OnClick(boolean leftClick) {
                                if (!leftClick) {
                                    NotificationsUtils.openNotificationSettings((Activity) context, 0);
                                }
                            }
                        }, true);
                    }
                    progressDialog.show();
                    UserFollow.setFollow(context, Long.valueOf(userInfo.user_id).longValue(), true, new ZhiboContext.ICallBack() {

                        @Override
                        public void OnCallback(Object obj) {
                            Object[] result = (Object[]) obj;
                            if (((Integer) result[0]).intValue() == 0) {
                                searchInfo.setFollowed(true);
                                // A successful follow adds 1 with no guard, unlike the unfollow
                                // path.
                                searchInfo.setFollowCount(searchInfo.getFollowCount() + 1);
                                notifyDataSetChanged();
                            }
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });

        // The identity icon comes from the item as a drawable; null hides the view.
        if (searchInfo.getIdentityIcon() == null) {
            holder.topRankIcon.setVisibility(View.GONE);
        } else {
            holder.topRankIcon.setVisibility(View.VISIBLE);
            holder.topRankIcon.setBackgroundDrawable(searchInfo.getIdentityIcon());
        }
        return convertView;
    }


    /**
     * Child views of one row, kept as the row's tag.
     */
    public class ViewHolder {
        TextView nameText;
        TextView countText;
        RoundImageView avatar;
        LinearLayout followLayout;
        LinearLayout unfollowLayout;
        ImageView nobleIcon, luckyNumberIcon, adminIcon, salesIcon, topRankIcon;
        TextView followLabel;

    }
}
