/*
 * Displays who sent a red packet: the sender's avatar in a round image, and a line of text that
 * puts the nickname between two string resources. setPacketResult fills avatarUrl and nickName
 * straight from the packet. When the packet has no header image, it starts an asynchronous user
 * lookup instead; on success the lookup posts message 0 to the handler, which rebuilds both fields
 * from the returned UserInfo and redraws. refreshView only reads those fields and is called when
 * the dialog is created, on every show and from the handler. setPacketResult therefore has to run
 * before show for the first drawing to carry sender data.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsRedPacketResultRS;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

/**
 * Shows the sender's avatar and nickname for a red packet result. Sender data comes from the
 * packet, or from a user lookup when the packet carries no avatar.
 */
public class RedbagMoneyNoDialog extends Dialog {

    private Button btnClose;
    private RoundImageView rivTou;
    private CustomMarqueeTextView tvFrom;
    private Context context;
    /**
     * Replaced by setPacketResult; after a lookup the handler also reads its redPacketSenderId to
     * build the avatar file name.
     */
    private CrsRedPacketResultRS packetResult;
    private Gson gson;
    /**
     * Stays null until a lookup succeeds; refreshView treats null as meaning the avatar URL came
     * straight from the packet.
     */
    private UserInfo userInfo;
    String avatarUrl;
    String nickName;

    public RedbagMoneyNoDialog(Context context, int theme ,CrsRedPacketResultRS packetResult) {
        super(context, theme);
        this.context = context;
        this.packetResult = packetResult;
        gson = new Gson();
    }

    /**
     * Chooses the avatar source: with no looked-up user the URL goes to ImageLoader; with a
     * looked-up user, photo_num "1" shows the bundled drawable and any other number loads the URL
     * the handler built. photo_num must parse as an integer, or Integer.valueOf throws.
     */
    private void refreshView() {
        if (userInfo == null) {
            ImageLoader.getInstance().displayImage(avatarUrl, rivTou);
        } else {
            if (Integer.valueOf(userInfo.data.photo_num) == 1) {
                rivTou.setImageResource(R.drawable.avatar_lose1);
            } else {
                ImageLoader.getInstance().displayImage(avatarUrl, rivTou);
            }
        }

        tvFrom.setText(context.getString(R.string.red1) + nickName + context.getString(R.string.red2));
    }

    /**
     * Asks UserSet for the user's info by id. Errors are ignored, so after a failed lookup
     * avatarUrl, nickName and userInfo keep their earlier values.
     */
    private void loadSenderInfo(String userId) {
        UserSet.instatnce().getUserInfo(context, userId, false, new UserSet.IUserlisnter() {
            @Override
            public void onStateError(String error) {

            }

            @Override
            public void onSuc(UserInfo info) {
                userInfo = info;
                // Hands the result to the handler so the field updates and view refresh run on the
                // handler's thread rather than inside the callback.
                handler.sendEmptyMessage(0);
            }

        });
    }

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Takes the sender id from packetResult and the photo number from the
                    // looked-up user; BitmapUtil turns the pair into the small-avatar file name
                    // appended to the fixed path.
                    avatarUrl = "http://img.live.dravonia.com/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(packetResult.redPacketSenderId, Integer.valueOf(userInfo.data.photo_num));
                    nickName = userInfo.data.nick_nm;
                    refreshView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs once from onCreate after setContentView, so findViewById can resolve the layout's views
     * before anything is drawn.
     */
    private void initViews() {
        rivTou = (RoundImageView) findViewById(R.id.iv_red_tou);
        btnClose = (Button) findViewById(R.id.btn_red_moneyno);
        tvFrom = (CustomMarqueeTextView) findViewById(R.id.tv_red_from);

        refreshView();

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 点击外部可消失
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyleforred); // 添加动画

        WindowManager windowManager = getWindow().getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window takes the full width of the default display; height is left to the theme and
        // layout.
        lp.width = d.getWidth();
        getWindow().setAttributes(lp);
    }

    /**
     * A lookup runs only when the avatar is empty. Otherwise senderHeaderImage is parsed with
     * Integer.valueOf, so it must hold digits.
     */
    public void setPacketResult(CrsRedPacketResultRS packetResult) {
        this.packetResult = packetResult;

        // A null or empty header image means the packet has no photo number, so the sender is
        // looked up and the fields are filled later by the handler; until then they keep their
        // previous values.
        if (packetResult.senderHeaderImage == null || packetResult.senderHeaderImage.equals("")) {
            loadSenderInfo(String.valueOf(packetResult.redPacketSenderId));
        } else {
            // The header image holds the photo number, for example "2", which BitmapUtil combines
            // with the sender id to name the small avatar file.
            avatarUrl = "http://img.live.dravonia.com/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(packetResult.redPacketSenderId, Integer.valueOf(packetResult.senderHeaderImage));
            nickName = packetResult.redPacketSenderName;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhibo_redbag_moneyno);
        initViews();
    }

    @Override
    public void show() {
        // Redraws after showing so data set since creation is displayed; on the first show
        // onCreate has already drawn once inside super.show.
        super.show();
        refreshView();
    }
}
