/*
 * Shows a profile card for one user as a dialog: avatar, id, nickname, signature, levels, identity
 * icons, follow and fan counts, follow state, and whether the user is broadcasting. A caller binds
 * the user with bindSearchUser and then calls showDialog. onViewCreated binds the views, and
 * onDialogShow runs fillData, which starts separate requests whose callbacks each fill their own
 * part of the card. The anchor-status reply caches anchorInfo and a timestamp that the avatar
 * click reuses to enter the room.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboutil.ClipboardMgr;
import cn.valratia.zhiboutil.NotificationsUtils;
import cn.valratia.zhiboutil.UserFollow;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.SearchInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPopupWndOut extends UserDialog {
    /**
     * Set by fillData. While it is true, the follow click does nothing.
     */
    boolean isSelf;
    /**
     * Holds the time of the last anchor-status reply that produced a showable anchor, or 0 right
     * after binding. The avatar click treats it as a 5-second cache for anchorInfo.
     */
    private long lastPopupTime;
    private Activity activity;
    private Gson gson;
    private String nickName;
    private String userId;
    private String photoNum;
    private ImageView avatarView;
    private ImageView sexIcon;
    private TextView idText;
    private TextView nicknameText;
    private TextView signatureText;
    private LinearLayout rankIconLayout;
    private LinearLayout talkLayout;
    private LinearLayout moreLayout;
    private RelativeLayout receiveLevelLayout;
    private RelativeLayout sendLevelLayout;
    private TextView talkText;
    private TextView moreText;
    private TextView followText;
    private TextView giftText;
    private TextView sendLevelText;
    private TextView receiveLevelText;
    private LinearLayout followLayout;
    private LinearLayout reportLayout;
    private TextView followingCountText;
    private TextView fansCountText;
    private TextView intimacyText;
    private LinearLayout roomPermissionLayout;
    private LinearLayout userLayout;
    private LinearLayout giftLayout;
    private ImageView topRankIcon;
    private ImageView guizuIcon;
    private ImageView lianghaoIcon;
    private ImageView xiaoshouIcon;
    private ImageView anchorStatusIcon;

    private SearchInfo.UserInfo searchUser;
    private UserInfo userInfo;
    private ZhuboInfo.AnchorInfo anchorInfo;

    private HttpHandler<String> anchorRequest;
    private UserFollowCallBack followCallback;

    /**
     * showDialog stores the position and the callback. They are handed back unchanged through
     * onFollowChanged after a follow change succeeds.
     */
    private int followPosition;

    private List<Object> results = new ArrayList<>();

    /**
     * fillData shows this if it is non-empty. A non-empty user_intro from loadUserInfo replaces it
     * later.
     */
    private String signature;
    private String defaultText = "";
    private String placeholder = "";

    /**
     * Does nothing while the dialog is already active, so the stored callback and position stay
     * those of the open card. bindSearchUser must already have set activity, because its fragment
     * manager hosts the dialog.
     */
    public void showDialog(int position, UserFollowCallBack followCallBack){
        if(!isDialogActive()){
            followCallback = followCallBack;
            followPosition = position;
            show(activity.getFragmentManager(), "USERINFO.DIALOG");
        }
    }

    private void checkDataLoaded(){
        if(results.size() == 4){

        }
    }

    public interface UserFollowCallBack {
        void onFollowChanged(int pos, boolean followed);
    }

    public static UserPopupWndOut newInstance(){
        return new UserPopupWndOut();
    }


    /**
     * Copies the shown fields from a search result and resets lastPopupTime, so entering a room
     * needs a fresh anchor-status reply for this user. userId and photoNum must hold decimal
     * numbers, because fillData parses them.
     */
    public void bindSearchUser(Activity activity, SearchInfo.UserInfo info){
        this.activity = activity;
        searchUser = info;
        lastPopupTime = 0;
        nickName = searchUser.nick_nm;
        photoNum = searchUser.photo_num;
        userId = searchUser.user_id;
    }

    /**
     * Makes the same binding from the data of a full UserInfo. searchUser keeps whatever it held
     * before.
     */
    public void bindSearchUser(Activity activity, UserInfo info){
        this.activity = activity;
        lastPopupTime = 0;
        nickName = info.data.nick_nm;
        photoNum = info.data.photo_num;
        userId = info.data.user_id;
    }


    public void setSignature(String sig){
        signature = sig;
    }

    /**
     * Sends the follow change. Only when the result code is zero does it update the button and
     * change the shown fan count by one instead of fetching it again: "12" becomes "13" on follow
     * and "11" on unfollow. The text must still parse as an int at that moment.
     */
    public void toggleFollow(final boolean follow){
        UserFollow.setFollow(activity, Long.valueOf(userId).longValue(), follow, new ZhiboContext.ICallBack() {
            @Override
            public void OnCallback(Object data) {
                int ret = (int) ((Object[])data)[0];
                if(ret == 0){
                    updateFollowState(follow);

                    int c = Integer.parseInt(fansCountText.getText().toString());
                    c += follow ? 1 : -1;
                    fansCountText.setText("" + c);

                    if(followCallback != null){
                        followCallback.onFollowChanged(followPosition, follow);
                    }
                }
            }
        });
    }

    @Override
    public void onDialogShow() {
        fillData();
    }

    /**
     * Fills the fields known locally, then starts six requests: level, follow state, following
     * count, fan count, full profile and anchor status. Each callback writes only its own views.
     */
    public void fillData(){

        if(!TextUtils.isEmpty(signature)){
            signatureText.setText(signature);
        }

        idText.setText(userId);
        nicknameText.setText(nickName);

        // Both parses throw NumberFormatException when the bound strings are null or not numeric.
        long id = Long.valueOf(userId);
        int photo = Integer.valueOf(photoNum);
        isSelf = id == AppKernelManager.localUser.getAiUserId();
        // On the user's own card, the user, follow and gift areas stop taking clicks, and the
        // follow and gift labels are greyed.
        if(isSelf){
            userLayout.setClickable(false);
            followLayout.setClickable(false);
            giftLayout.setClickable(false);
            followText.setTextColor(activity.getResources().getColor(R.color.shen));
            giftText.setTextColor(activity.getResources().getColor(R.color.shen));
        }

        String defUrl = "http://img.stream.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(id, photo);
        // When photoNum is 1, the card shows the bundled avatar_lose1 drawable with no network
        // load. Any other number is combined with the id to build the small-avatar file name that
        // is loaded.
        if(photo == 1){
            avatarView.setImageResource(R.drawable.avatar_lose1);
        }else{
            ImageLoader.getInstance().displayImage(defUrl, avatarView);
        }

        boolean isSelf = id == AppKernelManager.localUser.getAiUserId();

        UserSet.instatnce().loadUserLevel(activity, id, new UserSet.IUserLevellisnter() {
            @Override
            public void onSuc(UserLevelInfo levelInfo) {
                showUserLevel(levelInfo);
            }
        },true);

        UserFollow.checkFollowed(activity, Long.valueOf(userId).longValue(), new ZhiboContext.ICallBack() {
            @Override
            public void OnCallback(Object data) {
                int ret = (int) ((Object[])data)[0];
                // A follow check with result 0 carries 1 in its second slot when the user is
                // already followed. This sets the selected state that the follow click reads.
                if(ret == 0){
                    updateFollowState((int)((Object[])data)[1] == 1);
                }
                results.add(1);
                checkDataLoaded();
            }
        });

        UserFollow.getFollowCount(activity, Long.valueOf(userId).longValue(), new ZhiboContext.ICountListner() {
            @Override
            public void onCallBack(int count) {
                followingCountText.setText("" + count);
            }
        });

        UserFollow.getFansCount(activity, Long.valueOf(userId), new ZhiboContext.ICountListner() {
            @Override
            public void onCallBack(int count) {
                fansCountText.setText("" + count);
            }
        });

        loadUserInfo(userId);
        requestAnchorStatus(userId, false);
    }

    private void bindViews(View view)
    {
        // An empty listener still makes the content view clickable, so taps inside the card are
        // consumed here rather than reaching the views behind it.
        view.findViewById(R.id.pop_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        avatarView = (ImageView) view.findViewById(R.id.ImageView_top_head);
        nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
        idText = (TextView) view.findViewById(R.id.geren_id);
        signatureText = (TextView) view.findViewById(R.id.tv_qianming_dia);
        guizuIcon = (ImageView) view.findViewById(R.id.zhibo_guizu);
        lianghaoIcon = (ImageView) view.findViewById(R.id.zhibo_lianghao);
        xiaoshouIcon = (ImageView) view.findViewById(R.id.zhibo_xiaoshou);
        talkLayout = (LinearLayout) view.findViewById(R.id.ll_talktohe);
        moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
        talkText = (TextView) view.findViewById(R.id.tv_talktohe);
        moreText = (TextView) view.findViewById(R.id.tv_more);
        // Talk and more are disabled and greyed for every user. The gift area also starts
        // disabled, and fillData disables it again only for one's own card.
        moreText.setClickable(false);
        moreText.setTextColor(getResources().getColor(R.color.huise));
        talkText.setClickable(false);
        talkText.setTextColor(getResources().getColor(R.color.huise));

        talkLayout.setClickable(false);
        moreLayout.setClickable(false);
        receiveLevelLayout = (RelativeLayout)view.findViewById(R.id.iv_receive);
        sendLevelLayout = (RelativeLayout)view.findViewById(R.id.iv_send);
        sendLevelText = (TextView)view.findViewById(R.id.image_level_send);
        receiveLevelText = (TextView)view.findViewById(R.id.image_level_recive);
        followText = (TextView) view.findViewById(R.id.tv_attention);
        giftText = (TextView) view.findViewById(R.id.tv_liwu);
        followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
        sexIcon = (ImageView) view.findViewById(R.id.zhibo_sex);
        sexIcon.setVisibility(View.GONE); // 屏蔽性別控件
        followingCountText = (TextView) view.findViewById(R.id.tv_follow);
        fansCountText = (TextView) view.findViewById(R.id.tv_fensi);
        reportLayout = (LinearLayout) view.findViewById(R.id.ll_report);
        intimacyText = (TextView) view.findViewById(R.id.tv_intimacy);
        roomPermissionLayout = (LinearLayout)view.findViewById(R.id.ll_room_quanxian);
        userLayout = (LinearLayout)view.findViewById(R.id.linear_user);
        giftLayout = (LinearLayout)view.findViewById(R.id.ll_liwu);
        topRankIcon = (ImageView) view.findViewById(R.id.iv_user_top_rank);
        rankIconLayout = (LinearLayout) view.findViewById(R.id.lly_user_tubiao);
        roomPermissionLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);
        giftLayout.setVisibility(View.VISIBLE);
        giftLayout.setClickable(false);
        giftText.setTextColor(getResources().getColor(R.color.shen));

        anchorStatusIcon = (ImageView) view.findViewById(R.id.iv_anchor_status);

        view.findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDialogActive())
                dismiss();
            }
        });

        // The notification prompt only advises; toggleFollow runs whether or not notifications are
        // enabled, and the non-left button opens the settings. The request asks for the opposite
        // of the selected state that updateFollowState last set.
        view.findViewById(R.id.ll_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelf){
                    if (!NotificationsUtils.areNotificationsEnabled(activity)){
                        CustomDialogUtil.showDialog(activity, activity.getString(R.string.tishi),
                                activity.getString(R.string.jiGuangToast), activity.getString(R.string.goto_set), activity.getString(R.string.cancel),
                                new CustomDialogUtil.CustomDlgOnClick() {

                                    @Override
                                    public void OnClick(boolean isLeftClick) {
                                        if (!isLeftClick) {
                                            NotificationsUtils.openNotificationSettings(activity, 0);
                                        }
                                    }
                                }, true);
                    }

                    toggleFollow(!v.isSelected());
                }
            }
        });

        view.findViewById(R.id.ll_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDialog reportDialog = new ReportDialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen,
                        userInfo);
                reportDialog.showReport();
            }
        });

        // Within 5000 ms of the last successful anchor-status reply, the cached anchorInfo is used
        // directly. Otherwise the status is fetched again and the room opens from the reply.
        // Example: with a reply at t, a tap at t+3000 ms enters at once, and a tap at t+6000 ms
        // sends a new request.
        view.findViewById(R.id.ImageView_top_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastPopupTime >= 5000)
                {
                    requestAnchorStatus(userId, true);

                } else
                {
                    enterRoom();
                }
            }
        });

        ClipboardMgr.bindCopyOnLongClick(getActivity(), idText, "");
    }

    /**
     * Both levels are formatted the same way: 0 to 9 get a leading space, higher values are shown
     * as they are, and negatives show as " 0". So 7 gives " 7", 12 gives "12" and -3 gives " 0". A
     * base equal to Constant.SERVER_DUANWEI switches that level's text to user_level_7_text
     * instead of white.
     */
    private void showUserLevel(UserLevelInfo userLevelInfo) {
        sendLevelLayout.setVisibility(View.VISIBLE);
        receiveLevelLayout.setVisibility(View.VISIBLE);
        int consumelDefine = userLevelInfo.consumebase;
        int incomeDefine = userLevelInfo.incomebase;
        sendLevelLayout.setBackgroundResource(UtilUserLevel.getNewUserLevelIcon(consumelDefine));

        if (userLevelInfo.consumelevle >= 0&&userLevelInfo.consumelevle<=9) {
            sendLevelText.setText(" " + userLevelInfo.consumelevle);
        } else if (userLevelInfo.consumelevle > 9) {
            sendLevelText.setText(userLevelInfo.consumelevle + "");
        } else {
            sendLevelText.setText(" " + 0);
        }
        if(consumelDefine== Constant.SERVER_DUANWEI){
            sendLevelText.setTextColor(activity.getResources().getColor(R.color.user_level_7_text));
        }else{
            sendLevelText.setTextColor(activity.getResources().getColor(R.color.white));
        }

        sendLevelText.setVisibility(View.VISIBLE);
        receiveLevelLayout.setBackgroundResource(UtilUserLevel.getNewAnchorIcon(incomeDefine));

        if (userLevelInfo.incomelevle>=0&&userLevelInfo.incomelevle <=9) {
            receiveLevelText.setText(" " + userLevelInfo.incomelevle);
        } else if (userLevelInfo.incomelevle >9) {
            receiveLevelText.setText(userLevelInfo.incomelevle + "");
        }else{
            receiveLevelText.setText(" " + 0);
        }

        if(incomeDefine== Constant.SERVER_DUANWEI){
            receiveLevelText.setTextColor(activity.getResources().getColor(R.color.user_level_7_text));
        }else{
            receiveLevelText.setTextColor(activity.getResources().getColor(R.color.white));
        }
        receiveLevelText.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server whether targetId is broadcasting. A failure is only logged, and an
     * unsuccessful or unparsable reply leaves everything as it was. If ret is 1 and isFobbitToShow
     * does not bar the anchor, the reply caches anchorInfo and stamps lastPopupTime, then either
     * opens the room or starts the live animation. Any other ret, or a barred anchor, clears
     * anchorInfo so that enterRoom does nothing.
     */
    private void requestAnchorStatus(String targetId, final boolean needsEnterRoom) {
        RequestParams requestParams = new RequestParams();
        String url = String.format("http://external.stream.example:2080/cgi-bin/anchor_stype.fcgi?anchorid=%s", targetId);
        anchorRequest = ZhiboContext.request(activity, url, requestParams,
                false, new ZhiboContext.ISUrlLisnter() {
                    @Override
                    public void onFailed(String strMsg) {
                        UtilLog.info("getAnchorStype fail", strMsg);
                    }

                    @Override
                    public void onSuc(boolean success, String strResult, String code) {
                        UtilLog.info("getAnchorStype suc", strResult);
                        if (!success){
                            return;
                        }
                        JSONObject jobj = null;
                        try {
                            jobj = new JSONObject(strResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jobj != null){
                            try {
                                if (jobj.getInt("ret") == 1){
                                    anchorInfo = AnchorListInfo.paresAnchor(jobj.getJSONObject("info"));
                                    if (AnchorListInfo.getInstance().isFobbitToShow(anchorInfo.id)){
                                        anchorInfo = null;
                                    }else{
                                        lastPopupTime = System.currentTimeMillis();
                                        if (needsEnterRoom){
                                            enterRoom();
                                        }else{
                                            anchorStatusIcon.setBackgroundResource(R.drawable.zhibo_anchor_status);
                                            // The cast assumes zhibo_anchor_status inflates to an
                                            // AnimationDrawable. Any other drawable type throws
                                            // ClassCastException here.
                                            AnimationDrawable anim = (AnimationDrawable) anchorStatusIcon.getBackground();
                                            anim.start();
                                        }
                                    }
                                }else{
                                    anchorInfo = null;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * Fetches the full profile and keeps it in userInfo, which the report click passes on and
     * which stays null until this succeeds. Errors are ignored, so the card stays as it was filled
     * so far.
     */
    private void loadUserInfo(String userId){
        UserSet.instatnce().getUserInfo(
                activity.getApplicationContext(),
                "" + userId,
                false,
                new UserSet.IUserlisnter() {
                    @Override
                    public void onSuc(UserInfo info) {
                        userInfo = info;
                        sexIcon.setVisibility(View.VISIBLE);
                        // A user_sex of "1" picks zhibo_women; any other value picks zhibo_men.
                        sexIcon.setImageResource(userInfo.data.user_sex.compareTo("1") == 0 ?
                                R.drawable.zhibo_women : R.drawable.zhibo_men);

                        if(!TextUtils.isEmpty(userInfo.data.user_intro)) {
                            signatureText.setText(userInfo.data.user_intro);
                        }

                        // The identity icons and the nickname width are updated only when the
                        // identity list is non-empty. Each icon is shown only if GuizuUtil returns
                        // a drawable for it.
                        if (userInfo.data.identity != null && userInfo.data.identity.size() != 0) {
                            Drawable guizuDrawable = GuizuUtil.getInstance(activity).getGuiVcDrawable(userInfo.data.identity);
                            if (guizuDrawable != null) {
                                guizuIcon.setVisibility(View.VISIBLE);
                                guizuIcon.setBackground(guizuDrawable);
                            }else{
                                guizuIcon.setVisibility(View.GONE);
                            }

                            Drawable lianghaoDrawable = GuizuUtil.getInstance(activity).getLiangDrawable(userInfo.data.identity);
                            if (lianghaoDrawable != null) {
                                lianghaoIcon.setVisibility(View.VISIBLE);
                                lianghaoIcon.setBackground(lianghaoDrawable);
                            }else{
                                lianghaoIcon.setVisibility(View.GONE);
                            }
                            Drawable xiaoshouDrawable = GuizuUtil.getInstance(activity).getShouDrawable(userInfo.data.identity);
                            if (xiaoshouDrawable != null) {
                                xiaoshouIcon.setVisibility(View.VISIBLE);
                                xiaoshouIcon.setBackground(xiaoshouDrawable);
                            }else{
                                xiaoshouIcon.setVisibility(View.GONE);
                            }

                            Drawable topdrawable = GuizuUtil.getInstance(activity).getBigTopDrawableByList(userInfo.data.identity);

                            if (topdrawable != null) {
                                topRankIcon.setVisibility(View.VISIBLE);
                                topRankIcon.setImageDrawable(topdrawable);
                            }else{
                                topRankIcon.setVisibility(View.GONE);
                            }

                            // Measures the unconstrained widths. If nickname plus icons would
                            // exceed the dialog width minus 4 dp, the nickname is narrowed to the
                            // space left. Example: with wMax 300 px, 4 dp at 8 px, icons at 60 px
                            // and the nickname at 250 px, 310 is more than 292, so the nickname
                            // becomes 232 px.
                            nicknameText.measure(0, 0);
                            rankIconLayout.measure(0, 0);
                            int w1 = nicknameText.getMeasuredWidth();
                            int w2 = rankIconLayout.getMeasuredWidth();
                            int wMax = activity.getResources().getDimensionPixelOffset(R.dimen.userinfo_dialog_width);
                            if(w1 + w2 > wMax - ZhiboUIUtils.dip2px(activity, 4.0F)){
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nicknameText.getLayoutParams();
                                params.width = wMax - ZhiboUIUtils.dip2px(activity, 4.0F) - w2;
                                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                nicknameText.setLayoutParams(params);
                            }
                        }
                    }

                    @Override
                    public void onStateError(String error) {

                    }
                });
    }

    /**
     * The follow click reads the selected state set here to choose between follow and unfollow.
     */
    private void updateFollowState(boolean followed){
        followLayout.setSelected(followed);
        followText.setText(followed ? R.string.ZhiBo_User_Following : R.string.ZhiBo_User_Follow);
        followText.setTextColor(followed ? activity.getResources().getColor(R.color.shen) : activity.getResources().getColor(R.color.title));
    }

    /**
     * Binds the views that fillData and every request callback write to; those fields are null
     * until this runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        gson = new Gson();
    }

    /**
     * Does nothing when no anchorInfo is cached. Otherwise it closes the card if it is open, then
     * starts LookRoomActivity with the anchor under "roominfo" and src set to 3.
     */
    private void enterRoom(){
        if (anchorInfo != null){
            if(isDialogActive()){
                dismiss();
            }
            Intent intent = new Intent(activity, LookRoomActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("roominfo", anchorInfo);
            bundle.putInt("src", 3);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
