/*
 * Shows an end screen for the current room's host, with follower count, profile details, a
 * background image and a follow toggle. onCreate stores the activity and binds views, then init
 * reads the intent extras and asks UserFollow for the follow state and UserSet for the profile.
 * Both requests use callbacks that update the views, and init also decodes the background from a
 * file path. userId starts as the room id from LogicCenter and is replaced by the profile's
 * user_id once setOverUserInfo runs, so the follow button acts on whichever value is current.
 * followed and followState are kept in step by both follow callbacks.
 */
package cn.valratia.zhiboactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.zhiboutil.UserFollow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilWindow;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

public class ZhiboOverActivity extends ActivityEx implements View.OnClickListener {
    private long userId;
    private ImageView avatarView;
    private ImageView sexView;
    private TextView nicknameView;
    private TextView followStateView;
    private TextView followerCountView;
    private RelativeLayout backButton;
    private RelativeLayout followButton;
    /**
     * Mirrors followState and is true whenever followState is non-zero; onClick flips it only
     * after the callback reports success.
     */
    private boolean followed = false;

    /**
     * 0 means not followed and any other value means followed; the button's selected state is
     * derived from it.
     */
    private int followState = 0;

    private Activity activity;
    private ImageView backgroundView;
    private ImageView rankView;

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.riv_head_over);
        sexView = (ImageView) findViewById(R.id.zhibo_me_sex);
        nicknameView = (TextView) findViewById(R.id.tv_nickname_over);
        followerCountView = (TextView) findViewById(R.id.tv_renshu_over);
        followStateView = (TextView) findViewById(R.id.tv_guanzhu_state);
        backButton = (RelativeLayout) findViewById(R.id.rela_fanhui);
        backButton.setOnClickListener(this);
        followButton = (RelativeLayout) findViewById(R.id.rela_add_guanzhu);
        followButton.setOnClickListener(this);
        backgroundView = (ImageView) findViewById(R.id.iv_over_bg);

        rankView = (ImageView) findViewById(R.id.iv_user_top_rank);
    }

    public void init() {
        Bundle bundle = getIntent().getExtras();
        // Key a holds the follower count. If the key is missing, getString returns null and the
        // concatenation below shows the text null.
        String followercount = bundle.getString("a");
        String bitmapurl = bundle.getString("bitmapuri");
        userId = LogicCenter.getInstance().getRoomId();
        bundle.getString("s");
        followerCountView.setText("" + followercount);

        // The callback gets an Object[] whose element 0 is the result code and element 1 the
        // follow state. Only result code 0 updates the views; any other code leaves the layout's
        // default label.
        UserFollow.checkFollowed(this, LogicCenter.getInstance().getRoomId(), new ZhiboContext.ICallBack() {

            @Override
            public void OnCallback(Object obj) {
                Object o[] = (Object[]) obj;
                int resultCode = (Integer) o[0];
                if (resultCode == 0) {
                    followState = (Integer) o[1];
                    if (followState == 0) {
                        followed = false;
                        followStateView.setText(ZhiboOverActivity.this.getResources().getString(R.string.guanzhu1));
                    } else {
                        followed = true;
                        followStateView.setText(ZhiboOverActivity.this.getResources().getString(R.string.guanzhu2));
                    }

                    followButton.setSelected(followState != 0);

                }
            }
        });

        // activity is assigned in onCreate before init runs, so it is non-null here. onStateError
        // ignores failures and leaves the profile views as they are.
        UserSet.instatnce().loadUserInfo(activity, LogicCenter.getInstance().getRoomId(), new UserSet.IUserlisnter() {

            @Override
            public void onSuc(UserInfo userInfo) {
                setOverUserInfo(ZhiboOverActivity.this, userInfo);
            }

            @Override
            public void onStateError(String state) {

            }
        });

        // The extra is a file path; a null or empty path skips decoding and keeps the layout's
        // background.
        if (bitmapurl != null && bitmapurl.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapurl);
            backgroundView.setImageBitmap(bitmap);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rela_fanhui:
                finish();
                break;
            case R.id.rela_add_guanzhu:
                // Requests the opposite of the current state. The local fields change only on
                // result code 0, so a failed request leaves the button and label as they were.
                final boolean follow = !followed;
                UserFollow.setFollow(this, userId, follow, new ZhiboContext.ICallBack() {

                    @Override
                    public void OnCallback(Object obj) {
                        Object[] o = (Object[]) obj;
                        int resultCode = (Integer) o[0];
                        if (resultCode == 0) {
                            followed = follow;
                            if (followed) {
                                followState = 1;
                            } else {
                                followState = 0;
                            }
                            followButton.setSelected(followState != 0);
                            followStateView.setText(followed ? getResources().getString(R.string.guanzhu2) : getResources().getString(R.string.guanzhu1));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilWindow.applyWindowStyle(this);
        // Must be set before init, which passes it to UserSet.loadUserInfo.
        activity = this;
        setContentView(R.layout.zhibo_show_over2);
        initViews();
        init();
    }

    public void setOverUserInfo(Context mContext, UserInfo user) {
        // Both numbers arrive as strings, and Long.valueOf and Integer.valueOf throw
        // NumberFormatException on non-numeric text.
        userId = Long.valueOf(user.data.user_id);
        int photonum = Integer.valueOf(user.data.photo_num);
        nicknameView.setText(user.data.nick_nm);
        // photo_num 1 selects the bundled placeholder. Any other count builds a small-avatar URL
        // from the user id and that count, and ImageLoader loads it asynchronously.
        if (photonum == 1) {
            avatarView.setImageResource(R.drawable.avatar_lose1);
        } else {
            String url = BitmapUtil.getSmallAvatarUrl(userId, photonum);
            ImageLoader.getInstance().displayImage(url, avatarView);
        }
        UtilLog.info("usersex", "性别" + user.data.user_sex);
        // user_sex "1" picks the women icon, and every other value, null included, picks the men
        // icon.
        int resid = "1".equals(user.data.user_sex) ? R.drawable.zhibo_women : R.drawable.zhibo_men;
        sexView.setImageResource(resid);
        sexView.setVisibility(View.VISIBLE);
        // When there is no drawable for the identity, the rank badge is hidden.
        Drawable mDrawable = GuizuUtil.getInstance(this).getBigTopDrawableByList(user.data.identity);
        if (mDrawable != null) {
            rankView.setVisibility(View.VISIBLE);
            rankView.setBackground(mDrawable);
        } else {
            rankView.setVisibility(View.GONE);
        }

    }

}
