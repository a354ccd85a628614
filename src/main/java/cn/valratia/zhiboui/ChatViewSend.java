/*
 * Drives the chat send bar of a live room: a text box, a voice-to-text recorder, a backspace key
 * that repeats while held, and a paid danmu mode turned on by a switch. The constructor binds the
 * widgets from the room view, then initViews wires their listeners, so the recorder and edit box
 * exist only once construction ends. sendMessage checks length, the kernel word filter, send
 * frequency and repeats, then hands a typed message to the JNI adapter and echoes it into the
 * ZhiboChatView. Voice and danmu mode changes move the bottom margins of the chat list and the
 * last-gift stub, and host-activity views are reached through a weak reference.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.PlayRoomActivity;
import cn.valratia.zhiboutil.RedPacketUtil;
import cn.valratia.zhiboutil.ZhiboCustomUtil;
import cn.valratia.zhiboyuyin.AudioRecorderButton;
import cn.valratia.zhiboyuyin.XunfeiUtil;

import com.kyleduo.switchbutton.SwitchButton;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.DanmuMoney;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.MsgCheckUtil;
import com.brirovio.sina.libcommon.utils.SafeCheck;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSoftInput;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.UtilWindow;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvitec.info.UserLiveInRoom;

public class ChatViewSend {
    private ZhiboChatView chatView;
    private Context context;
    private View sendPanel;
    public View anchorView;
    private AudioRecorderButton recorderButton;
    public EditText contentEdit;
    private ImageView backIcon;
    /**
     * Reads sendPanel and activityRef, so it only works after the constructor has assigned both;
     * initViews calls it before any other wiring.
     */
    private void initRecorder()
    {
        recorderButton = (AudioRecorderButton) sendPanel.findViewById(R.id.id_recorder_button);
        recorderButton.setAc(activityRef.get());
    }

    private void bindRecorderListener()
    {
        // Only every second finished, non-canceled recording is used. recordToggle starts at 1, so
        // the first onFinish sees an odd value and just moves it to 2; the next sees 2 and inserts
        // its text, then 3 is skipped, and so on. A canceled recording leaves the toggle
        // unchanged.
        recorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(String recordText) {
                UtilLog.info("xunfei",recordText);
                // Cleared on every finish, so sendMessage tags a message as voice input only when
                // the latest accepted recognition is still in the box.
                recognizedText = "";
                if(!recorderButton.isCanceled())
                {
                    if(recordToggle%2 == 0 )
                    {
                        // Null, empty, or a lone full stop counts as nothing recognized: only a
                        // toast is shown and the box is left as it was.
                        if (recordText == null || "".equals(recordText) || "。".equals(recordText)) {
                            RedPacketUtil.showToast(context.getString(R.string.yuyin_nocontent), (Context) activityRef.get());
                        } else {
                            recognizedText = recordText;
                            // Inserts at the cursor rather than replacing, so typed and recognized
                            // text can be mixed in one message.
                            int index = contentEdit.getSelectionStart();
                            contentEdit.getText().insert(index, recognizedText);
                            AppKernelManager.localUser.setYuyinShuru(true);
                        }
                    }
                    recordToggle++;
                }
            }
        });
    }

    /**
     * Called when leaving voice mode, so a recording that finishes later no longer writes into the
     * edit box.
     */
    private void unbindRecorderListener() {
        recorderButton.setAudioFinishRecorderListener(null);
    }


    /**
     * Static and not final, so every instance shares it, and each 2000 ms raise made in
     * checkSendFrequency lasts for the rest of the process.
     */
    static int sendIntervalMillis = 3000;

    /**
     * Returning an empty string drops the whole inserted chunk if any character in it matches, so
     * pasting "hi" plus one emoji inserts nothing. Returning null keeps the input as typed. Only
     * source is checked, never the text already in dest. The surrogate-pair ranges cover U+1F000
     * to U+1F7FF, and the last range is U+2600 to U+27FF.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        // Rejects input containing emoji and symbol characters
        Pattern emoji = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Public so other edit boxes can install the same filter array.
     */
    public static InputFilter[] emojiFilters = new InputFilter[]{emojiFilter};
    /**
     * True while the danmu switch is on. It selects the 20-character limit, the danmu message
     * types and the larger margins.
     */
    public boolean vipMode = false;
    public ImageView  yuyinIcon;
    public LinearLayout  xunfeiLayout;
    private RelativeLayout  yuyinLayout;
    private SwitchButton sendSwitch;
    private RelativeLayout sendLayout;
    /**
     * Set by showPanel when the panel opens for typing; showInputPanel acts only while it is true.
     */
    private boolean inputActive = true;
    /**
     * Number of quick sends, each under 1500 ms after the last recorded time, that triggers the
     * frequency block.
     */
    final private int maxRepeatCount = 3;
    /**
     * Both limits are compared with the trimmed text's length in UTF-16 units, so a character
     * outside the BMP counts as two.
     */
    final private int maxLength = 140;
    final private int maxLengthVip = 20;

    private String[] danmuColors = new String[]{"#3e82ff", "#ff6600", "#d83dff"};
    private int[] danmuRoundBgs = new int[]{R.drawable.danmu_round_bg3, R.drawable.danmu_round_bg2,
            R.drawable.danmu_round_bg1};
    private int[] danmuSendBgs = new int[]{R.drawable.danmu_send_bg3, R.drawable.danmu_send_bg2,
            R.drawable.danmu_send_bg1};

    private Handler uiHandler;

    /**
     * Parity gate for recognition results; see bindRecorderListener.
     */
    int recordToggle = 1;
    /**
     * Text inserted by the latest accepted recognition, or empty. sendMessage adds 64 to the
     * message type while the box still contains it.
     */
    String recognizedText = "";

    private LinearLayout danmuControlLayout;
    private CheckedTextView roomCheck;
    private CheckedTextView roomTipCheck;
    private CheckedTextView allRoomCheck;
    private CheckedTextView allRoomTipCheck;
    private CheckedTextView kintomCheck;
    private CheckedTextView kintomTipCheck;

    private LinearLayout roomDanmuLayout;
    private LinearLayout allRoomDanmuLayout;
    private LinearLayout kintomDanmuLayout;

    /**
     * Null until selectDanmuMode runs; sendMessage then falls back to price 200 and type 16.
     */
    private DanmuMoney selectedDanmu;
    private String[] danmuTexts;
    private List<DanmuMoney> danmuList;
    private int sendMode;

    /**
     * Filled from the box by setQuote only while it is still empty. clearInput does not reset it,
     * so later quotes keep the first saved text.
     */
    private String originalText = "";
    private String quotedText = "";
    /**
     * Passed as the third argument of sendChatMessage; it is 0 after clearInput.
     */
    private long quotedId;

    /**
     * Created with no Looper argument, so it posts to the thread that builds this object, which
     * must have a Looper.
     */
    private Handler handler = new Handler();

    /**
     * Reposts itself before deleting, so it removes one character every 100 ms until the ACTION_UP
     * or ACTION_CANCEL branch in ImageViewListener removes the callback.
     */
    private Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 100);
            deleteLastChar();
        }
    };

    /**
     * instanceof is false for a null get(), so once the activity is collected the host-specific
     * helpers below do nothing.
     */
    private WeakReference<Activity> activityRef;
    private String chatTag = "";

    public ChatViewSend(WeakReference<Activity> activityRef, final ZhiboChatView chatView, Context context, View anchorView,View roomView,String chatTag)
    {
        this.activityRef = activityRef;
        this.chatView    = chatView;
        // Frozen chats read the game list. Order matters later: index 0 is the kintom option, 1
        // the all-room option and 2 the room option.
        danmuList = chatView.isFrozen ? AppKernelManager.localUser.getDanmuListGame() : AppKernelManager.localUser.getDanmuList();
        uiHandler = new Handler();

        this.context     = context;
        this.anchorView = anchorView;
        this.sendPanel    = roomView;
        this.chatTag = chatTag;
        this.sendSwitch  = (SwitchButton) sendPanel.findViewById(R.id.chat_send_switch_btn);

        yuyinIcon =(ImageView) roomView.findViewById(R.id.chatview_iv_yuyin);
        yuyinLayout = (RelativeLayout) roomView.findViewById(R.id.chatview_btn_change_yuyin);
        xunfeiLayout = (LinearLayout) roomView.findViewById(R.id.ll_xunfei);
        // When voice input is switched off or unsupported, both voice widgets are gone and the
        // user's voice flag is forced off, so the margin logic in the switch listener treats the
        // panel as text-only.
        if(!UtilSwitch.getInstance().isXunFeiShow() || !XunfeiUtil.isSupported())
        {
            xunfeiLayout.setVisibility(View.GONE);
            yuyinLayout.setVisibility(View.GONE);
            AppKernelManager.localUser.setYuyinShuru(false);
        }
        // One listener handles click, touch and long click, so a tap deletes one character and a
        // hold repeats through deleteRunnable until the touch ends.
        ImageViewListener imageViewListener = new ImageViewListener();
        backIcon =(ImageView)roomView.findViewById(R.id.tv_back);
        backIcon.setOnClickListener(imageViewListener);
        backIcon.setOnTouchListener(imageViewListener);
        backIcon.setOnLongClickListener(imageViewListener);

        danmuControlLayout = (LinearLayout)roomView.findViewById(R.id.lly_danmu_control);
        roomDanmuLayout = (LinearLayout)roomView.findViewById(R.id.lly_danmu_room);
        allRoomDanmuLayout = (LinearLayout)roomView.findViewById(R.id.lly_danmu_all_room);
        kintomDanmuLayout = (LinearLayout)roomView.findViewById(R.id.lly_danmu_kintom);

        roomCheck = (CheckedTextView)roomView.findViewById(R.id.chktv_room);
        roomTipCheck = (CheckedTextView)roomView.findViewById(R.id.chktv_room_tip);
        allRoomCheck = (CheckedTextView)roomView.findViewById(R.id.chktv_all_room);
        allRoomTipCheck = (CheckedTextView)roomView.findViewById(R.id.chktv_all_room_tip);
        kintomCheck = (CheckedTextView)roomView.findViewById(R.id.chktv_kintom_room);
        kintomTipCheck = (CheckedTextView)roomView.findViewById(R.id.chktv_kintom_room_tip);

        // All three option rows share one listener that routes the view id into selectDanmuMode.
        DanmuControlLinstener danmuControlLinstener = new DanmuControlLinstener();
        roomDanmuLayout.setOnClickListener(danmuControlLinstener);
        allRoomDanmuLayout.setOnClickListener(danmuControlLinstener);
        kintomDanmuLayout.setOnClickListener(danmuControlLinstener);

        // Must run last, because initViews reads sendPanel, activityRef and the check views
        // assigned above.
        initViews();
    }

    /**
     * The limit is 20 characters in danmu mode and 140 otherwise; a 25-character message passes in
     * normal chat but is refused as a danmu.
     */
    private boolean isLengthValid(String text)
    {
        boolean flag = true;

        if(vipMode)
        {
            flag = text.length() <= maxLengthVip  ;
        }
        else
        {
            flag = text.length() <= maxLength   ;
        }
        return flag;
    }

    /**
     * Removes the one character before the selection start. With the cursor at 0 nothing changes,
     * and any selected range is otherwise ignored.
     */
    private void deleteLastChar()
    {
        int index = contentEdit.getSelectionStart();
        Editable editable = contentEdit.getText();
        if(index!=0) {
            editable.delete(index-1, index);
        }
    }

    /**
     * Resets the quote as well as the text, so the next send carries quotedId 0.
     */
    private void clearInput()
    {
        quotedId = 0;
        quotedText = "";
        contentEdit.setText(""); /* And clear it */
    }
    /**
     * High level means incomebase above 1 or consumebase of at least 3. Such users skip the repeat
     * and emulator check in sendMessage and can raise sendIntervalMillis in checkSendFrequency. A
     * null level info counts as low.
     */
    private boolean isHighLevelUser() {
        UserLevelInfo uli = AppKernelManager.localUser.getUserLevelInfo();
        return uli != null && (uli.incomebase > 1 || uli.consumebase >= 3);
    }

    /**
     * Maps a row id to a danmuList entry (room 2, all room 1, kintom 0), highlights that row and
     * sets the check marks. Expects danmuList to hold at least three entries. Ids other than the
     * three rows change nothing.
     */
    public void selectDanmuMode(final int resId)
    {
        switch(resId)
        {
            case R.id.lly_danmu_room:
                selectedDanmu = danmuList.get(2);
                roomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_pre);
                kintomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_nor);

                // The room and kintom branches also refresh the all-room row, keeping its disabled
                // look and unchecked state consistent with its enabled flag.
                if (allRoomDanmuLayout.isEnabled()) {
                    allRoomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_nor);
                    allRoomCheck.setEnabled(true);
                    allRoomCheck.setChecked(false);
                    allRoomTipCheck.setEnabled(true);
                    allRoomTipCheck.setChecked(false);
                } else {
                    allRoomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_unsue);
                    allRoomCheck.setEnabled(false);
                    allRoomTipCheck.setEnabled(false);
                }
                roomCheck.setChecked(true);
                roomTipCheck.setChecked(true);
                kintomCheck.setChecked(false);
                kintomTipCheck.setChecked(false);
                break;
            case R.id.lly_danmu_all_room:
                // While the all-room row is disabled the click is ignored and the previous
                // selection stays in force.
                if (allRoomDanmuLayout.isEnabled()) {
                    selectedDanmu = danmuList.get(1);
                    roomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_nor);
                    allRoomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_pre);
                    kintomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_nor);

                    roomCheck.setChecked(false);
                    roomTipCheck.setChecked(false);
                    allRoomCheck.setChecked(true);
                    allRoomTipCheck.setChecked(true);
                    kintomCheck.setChecked(false);
                    kintomTipCheck.setChecked(false);
                }
                break;
            case R.id.lly_danmu_kintom:
                selectedDanmu = danmuList.get(0);
                roomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_nor);
                kintomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_pre);
                if (allRoomDanmuLayout.isEnabled()) {
                    allRoomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_nor);
                    allRoomCheck.setEnabled(true);
                    allRoomCheck.setChecked(false);
                    allRoomTipCheck.setEnabled(true);
                    allRoomTipCheck.setChecked(false);
                } else {
                    allRoomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_unsue);
                    allRoomCheck.setEnabled(false);
                    allRoomTipCheck.setEnabled(false);
                }
                roomCheck.setChecked(false);
                roomTipCheck.setChecked(false);
                kintomCheck.setChecked(true);
                kintomTipCheck.setChecked(true);
                break;
        }
    }

    /**
     * Replaces the box content with the quoted text and keeps the quoted user's id for sending. If
     * delete is pressed while the box still equals this text, ignoring case, the key listener in
     * initViews clears the quote.
     */
    public void setQuote(long userId, String text) {
        quotedText = text;
        quotedId = userId;
        if(originalText.isEmpty())
            originalText = contentEdit.getText().toString();
        contentEdit.setText(text);
        contentEdit.setSelection(text.length()); /* Move cursor to end */
    }

    /**
     * Voice on sets margins of 50 dp, or 110 dp in danmu mode, and shows the panel without the
     * keyboard. Voice off sets 60 dp in danmu mode; otherwise the list returns to its 5 dp
     * default. In that case showPanel(false) reopens the keyboard.
     */
    public void setYuyinMode(boolean status)
    {
        if(status) {
            yuyinIcon.setBackgroundResource(R.drawable.btn_keyboard);
            xunfeiLayout.setVisibility(View.VISIBLE);
            bindRecorderListener();
            // Resets the list margin first; it is set again below once the mode is known.
            setChatViewMargin(false, 0);
            View loteryView = null;
            if(activityRef.get() instanceof LookRoomActivity) {
                loteryView = ((LookRoomActivity) activityRef.get()).getLookFloat().getGiftDialog().getLastGiftView();
            }else if(activityRef.get() instanceof PlayRoomActivity){
                loteryView = ((PlayRoomActivity)activityRef.get()).getmPlayRoom().getGiftDialog().getLastGiftView();
            }
            // The gift stub is lifted only while the last-gift view is visible.
            if(loteryView!= null && loteryView.getVisibility() == View.VISIBLE)
            {
                if (!vipMode) {
                    setStubMargin(true, 50);
                } else {
                    setStubMargin(true, 110);
                }
            }

            if (!vipMode) {
                setChatViewMargin(true, 50);
                adjustSpacing(true, 50);
            } else {
                setChatViewMargin(true, 110);
                adjustSpacing(true, 110);
            }
            showPanel(true);
            hideFloatViews();
            hidePlayRoomButton();
            // With inputActive true, this hides the keyboard and shows again the float views and
            // toolbar that were hidden just above.
            showInputPanel();
            AppKernelManager.localUser.setYuyinShuru(true);
        }
        else {
            yuyinIcon.setBackgroundResource(R.drawable.btn_voice);
            xunfeiLayout.setVisibility(View.GONE);
            unbindRecorderListener();
            if (vipMode) {
                setStubMargin(true, 60);
                setChatViewMargin(true, 60);
                adjustSpacing(true, 60);
            } else {
                setStubMargin(true, 0);
                setChatViewMargin(false, 0);
                adjustSpacing(false, 0);
            }
            hideFloatViews();
            hidePlayRoomButton();
            showPanel(false);
            AppKernelManager.localUser.setYuyinShuru(false);
        }
    }

    /**
     * Sets only the bottom margin of the host's last-gift ViewStub, converting dp to pixels, and
     * zeroes the other three. Other hosts or a cleared reference leave it untouched.
     */
    public void setStubMargin(boolean usePadding, int padding)
    {
        ViewStub stubView = null;
        if(activityRef.get() instanceof LookRoomActivity)
        {
            stubView = ((LookRoomActivity) activityRef.get()).getLookFloat().getViewStub();
        }else if(activityRef.get() instanceof PlayRoomActivity)
        {
            stubView = ((PlayRoomActivity)(activityRef.get())).getmPlayRoom().getLastGiftStub();
        }
        if( stubView != null) {
            ViewGroup.MarginLayoutParams viewPaddingParams = (ViewGroup.MarginLayoutParams) stubView.getLayoutParams();
            if (usePadding) {
                viewPaddingParams.setMargins(0, 0, 0, ZhiboUIUtils.dip2px(context, padding));
            } else {
                viewPaddingParams.setMargins(0, 0, 0, 0);
            }
            stubView.setLayoutParams(viewPaddingParams);
        }
    }

    public boolean isPanelVisible() {
        return sendPanel != null && sendPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Takes absolute screen coordinates, so a caller can test whether a touch fell inside the send
     * panel.
     */
    public boolean isPointInPanel(int absX, int absY)
    {
        return UtilWindow.isPointInView(sendPanel , absX , absY );
    }

    public void showInputPanel()
    {
        if(inputActive) {
            UtilSoftInput.hideSoftInput(context,anchorView);
            showFloatViews();
            showPlayRoomButton();
        }
    }

    /**
     * With voiceModel true the panel is shown but the keyboard stays closed and inputActive is
     * unchanged. With false it also sets inputActive, focuses the edit box and opens the keyboard.
     */
    public void showPanel(boolean voiceModel)
    {
        if(sendPanel != null ) {
            sendPanel.setVisibility(View.VISIBLE);
            if (!voiceModel) {
                inputActive = true;
                contentEdit.requestFocus();
                UtilSoftInput.showSoftInput(context);
            }
        }
    }

    public void adjustSpacing(boolean stubVisible, int stubSpacing)
    {
    }
    /**
     * Only LookRoomActivity hosts these three views; other hosts are ignored. hideFloatViews uses
     * INVISIBLE, so the views keep their layout space.
     */
    public  void showFloatViews()
    {
        if(activityRef.get() instanceof LookRoomActivity) {
            ((LookRoomActivity)activityRef.get()).getLookFloat().getLinearLayout().setVisibility(View.VISIBLE);
            ((LookRoomActivity)activityRef.get()).getLookFloat().getImageView().setVisibility(View.VISIBLE);
            ((LookRoomActivity)activityRef.get()).getLookFloat().getContentView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The left margin is always 10 dp. The bottom margin is padding dp when usePadding is true,
     * else 5 dp, so (true, 50) sits 45 dp higher than (false, 0).
     */
    public void setChatViewMargin(boolean usePadding, int padding)
    {
        if(activityRef.get() instanceof LookRoomActivity ||activityRef.get()instanceof PlayRoomActivity) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) chatView.listView.getLayoutParams();
            if (usePadding) {
                lp.setMargins(ZhiboUIUtils.dip2px(context, 10), 0, 0, ZhiboUIUtils.dip2px(context, padding));
            } else {
                lp.setMargins(ZhiboUIUtils.dip2px(context, 10), 0, 0, ZhiboUIUtils.dip2px(context, 5));
            }
            chatView.listView.setLayoutParams(lp);
        }
    }

    /**
     * The null checks cover a PlayRoom or toolbar that does not exist yet.
     */
    public  void showPlayRoomButton()
    {
            if (activityRef.get() instanceof PlayRoomActivity) {
                    if (((PlayRoomActivity) activityRef.get()).getmPlayRoom() != null && ((PlayRoomActivity) activityRef.get()).getmPlayRoom().getToolBar() != null) {
                            ((PlayRoomActivity) activityRef.get()).getmPlayRoom().getToolBar().setVisibility(View.VISIBLE);
                        }
                }
    }


    public void hideFloatViews()
    {
        if(activityRef.get() instanceof LookRoomActivity) {
            ((LookRoomActivity)activityRef.get()).getLookFloat().getLinearLayout().setVisibility(View.INVISIBLE);
            ((LookRoomActivity)activityRef.get()).getLookFloat().getImageView().setVisibility(View.INVISIBLE);
            ((LookRoomActivity)activityRef.get()).getLookFloat().getContentView().setVisibility(View.INVISIBLE);
        }
    }


    public  void hidePlayRoomButton()
    {
        if(activityRef.get() instanceof PlayRoomActivity){
            if(((PlayRoomActivity)activityRef.get()).getmPlayRoom() != null && ((PlayRoomActivity)activityRef.get()).getmPlayRoom().getToolBar() != null){
                ((PlayRoomActivity)activityRef.get()).getmPlayRoom().getToolBar().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs the checks in order: length, word filter, frequency, then repeat. Only once the first
     * three pass is the box cleared.
     */
    void sendMessage() {
        // Trimmed first, so input of only whitespace counts as empty and just clears the box.
        String text = contentEdit.getText().toString().trim();
        boolean isRecognizedTextContent = false;
        // A message is tagged as voice input when the latest recognized text still appears in it,
        // even with typed text around it.
        if(recognizedText != ""  && text.contains(recognizedText))
        {
            isRecognizedTextContent = true;
        }


        // Too long: only a toast is shown and the text stays in the box for editing.
        if (!isLengthValid(text)) {
           ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.msg_length_limit));

        } else if (text.length() > 0) {
            // If either kernel check returns 0, nothing is sent. A local notice built from the
            // guolv string goes into the chat instead, and the input is kept.
            if (AppKernelManager.kBaseKernel.isLegalWithinMem(text) == 0
                    || AppKernelManager.kBaseKernel.isLegalWithinFile(text) == 0) {
                InfoMsg msg = new InfoMsg((byte)(-2), 0L, 0L, " ", "", context.getString(R.string.guolv));
                chatView.appendChatMsg(msg);
                return;
            }

            // A refusal here also keeps the input.
            if (checkSendFrequency()) {
                return;
            }

            // For low-level users, a repeated text or an emulator state of 1 means the message is
            // echoed locally but never sent.
            boolean noNeedSend = false;
            if (!isHighLevelUser()) {
                MsgCheckUtil msgCheckUtil = MsgCheckUtil.getInstance();
                if (msgCheckUtil.isRepeat(text) || SafeCheck.getInstance().getEmulatorState() == 1) {
                    noNeedSend = true;
                }
            }

            // MsgEvent is the type of the local echo: 16 in danmu mode, 0 in normal chat.
            byte MsgEvent = 0;
            if (vipMode)
                MsgEvent = 16;

            // Danmu sends clear this so they are not echoed locally; normal chat is appended right
            // after it is sent.
            boolean isLive = true;
            InfoMsg msg = new InfoMsg(MsgEvent, AppKernelManager.localUser.getAiUserId(),
                    0L, context.getString(R.string.talk_to)
                    , "", text);
            if(noNeedSend) {
                chatView.appendChatMsg(msg); /* Here we append to view directly */
            }
            else
            {
                // voice-recognized content adds 64 to the message type
                int type = 0;
                if(vipMode) {
                    {
                        isLive = false;
                        // The balance comes back as a string and must parse as a long.
                        String sMoney = UserSet.instatnce().getCurUserAcount().getTotalVitualRemain(context,null,false) ;
                        // With no selection, the price defaults to 200 and the type to 16. The
                        // balance must be strictly above the price: with price 200, a balance of
                        // exactly 200 opens the recharge dialog.
                        int danmuPrice =  selectedDanmu != null ? Integer.valueOf(selectedDanmu.price) : 200;
                        int danmuType = selectedDanmu != null ? Integer.valueOf(selectedDanmu.c_type) : 16;
                        if (Long.parseLong(sMoney) > danmuPrice) {
                            // Only c_type 16, 18 and 19 lead to a send; any other value sends
                            // nothing and shows no dialog, yet the input is still cleared below.
                            if (danmuType == 16) {
                                type = 16;
                                if (isRecognizedTextContent) {
                                    type = 80;
                                }
                                LogicCenter.getInstance().getJniAdapter().sendChatMessage((byte) type,
                                        MyApplication.application.getResources().getString(R.string.talk_to),
                                        quotedId,
                                        new String(""),
                                        text);
                            } else if (danmuType == 18) {
                                type = 18;
                                if (isRecognizedTextContent) {
                                    type = 82;
                                }
                                LogicCenter.getInstance().getJniAdapter().sendChatMessage((byte) type,
                                        MyApplication.application.getResources().getString(R.string.talk_to),
                                        quotedId,
                                        new String(""),
                                        text);
                            } else if (danmuType == 19) {
                                type = 19;
                                if (isRecognizedTextContent) {
                                    type = 83;
                                }
                                LogicCenter.getInstance().getJniAdapter().sendChatMessage((byte) type,
                                        MyApplication.application.getResources().getString(R.string.talk_to),
                                        quotedId,
                                        new String(""),
                                        text);
                            }
                        } else {
                            ZhiboGiftDialog.showRechargeDialog(activityRef.get());
                        }
                    }
                }
                else if (text.length() > 0) {
                    if (isRecognizedTextContent) {
                        type = 64;
                    }
                    LogicCenter.getInstance().getJniAdapter().sendChatMessage((byte)type,
                            MyApplication.application.getResources().getString(R.string.talk_to),
                            quotedId,
                            new String(""),
                            text);
                }

                // Reached after both normal chat and danmu attempts; isLive decides whether the
                // local echo happens.
                if(isLive) {
                    chatView.appendChatMsg(msg); /* Here we append to view directly */
                }
            }
            // Runs on every path past the checks, including the recharge dialog, so the user must
            // retype the text after recharging.
            clearInput();
        }
        else
        {
            clearInput();
        }
    }

    /**
     * Returns true to refuse the send. A send within 1500 ms of the last recorded time raises a
     * shared counter; a slower send resets it while it is below maxRepeatCount. Example with the
     * counter at 0: sends 1 s apart take it to 1, then 2, then 3 on the fourth send, which is
     * refused.
     */
    boolean checkSendFrequency() {
        boolean result = false;

        long currentTime = System.currentTimeMillis();
        long lastTime = MsgCheckUtil.getInstance().getTimeWindow(); /* Last send time */
        long lastInterval = currentTime - lastTime;
        int nCount = MsgCheckUtil.getInstance().getMaxCount();
        // The configured interval is in seconds and is parsed from a string on every call.
        int sendIntervalSeconds = Integer.valueOf(UtilSwitch.getInstance().getUserSendMsgInterval());
        if(lastInterval < 1500) {
            MsgCheckUtil.getInstance().setMaxCount(++nCount);
        } else if (nCount < maxRepeatCount) {
            nCount = 0;
            MsgCheckUtil.getInstance().setMaxCount(nCount);
        }
        UserLevelInfo uli = AppKernelManager.localUser.getUserLevelInfo();

        // A non-null getGuiVcDrawable result for the user's identity sets isGuizu, which exempts
        // the user from the interval rule below.
        boolean isGuizu = GuizuUtil.getInstance(MyApplication.application).getGuiVcDrawable(AppKernelManager.localUser.getIdentity()) != null;

        // While blocked, every refused attempt moves the last-send time to now. A blocked counter resets
        // to 0 only after a pause longer than sendIntervalMillis with no attempts, and the attempt
        // that triggers the reset is itself still refused.
        if(nCount >= maxRepeatCount) {
            ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.msg_maxcount_limit));
            chatView.restoreInputState();
            {
                result = true;
                    if (lastInterval > sendIntervalMillis) {
                        // For a high-level user whose sign type is set, each reset adds 2000 ms to
                        // the shared wait, so it goes from 3000 to 5000 to 7000.
                        if (!SignInOut.getInstance().isSignTypeUnset() && isHighLevelUser()) {
                            sendIntervalMillis += 2000;
                        }
                        MsgCheckUtil.getInstance().setMaxCount(0);
                    }
            }

            MsgCheckUtil.getInstance().setTimeWindow(currentTime);
        }else if (uli != null && uli.consumebase <= 1 && uli.consumelevle == 0
                && lastInterval < (sendIntervalSeconds * 1000) && !isGuizu) {
            // Users with consumebase at most 1 and consumelevle 0 must also wait the configured
            // seconds. The time window is not moved here, so the wait counts from the last
            // accepted send. A null level info skips this rule.
            ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.msg_maxcount_limit));
            result = true;
        }else{
            // Accepted: record now as the last send time.
            MsgCheckUtil.getInstance().setTimeWindow(currentTime);
        }
        return result;
    }

    /**
     * Wires the edit box, send button, IME action and danmu switch, then decides whether the
     * all-room row is usable and labels the three rows from danmuList.
     */
    void initViews() {

        danmuTexts = new String[]{
                activityRef.get().getString(R.string.danmu1),
                activityRef.get().getString(R.string.danmu2),
                activityRef.get().getString(R.string.danmu3)
        };
        initRecorder();
        contentEdit = (EditText) sendPanel.findViewById(R.id.chatview_ed_content);
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false so the delete key still reaches the edit box after the quote is
                // cleared. The comparison ignores case, and an empty quotedText matches an empty
                // box.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (contentEdit.getText().toString().compareToIgnoreCase(quotedText) == 0) {
                        clearInput();
                    }
                }
                return false;
            }
        });
        sendLayout = (RelativeLayout) sendPanel.findViewById(R.id.chatview_btn_send);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In danmu mode the keyboard is hidden before sending.
                if(vipMode)
                {
                    showInputPanel();
                }
                sendMessage();
            }
        });
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch ( actionId) {
                    case EditorInfo.IME_ACTION_DONE :
                        sendMessage();
                        break;
                    default:
                        break;
                }

                // In danmu mode, returning false lets TextView's default handling of the done
                // action close the keyboard; in normal chat the event is consumed and the keyboard
                // stays open.
                return !vipMode;
            }
        });
        sendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Margins follow the same table as setYuyinMode: danmu with voice 110 dp, danmu
                // alone 60, voice alone 50, neither back to the default.
                vipMode = isChecked;
                if (vipMode) {
                    sendMode = 2;
                    danmuControlLayout.setVisibility(View.VISIBLE);
                    if(AppKernelManager.localUser.isYuyinShuru())
                    {
                        setStubMargin(true, 110);
                        setChatViewMargin(true, 110);
                        adjustSpacing(true, 110);
                    }else {
                        setStubMargin(true, 60);
                        setChatViewMargin(true, 60);
                        adjustSpacing(true, 60);
                    }
                    // Turning danmu on always resets the choice to the room option.
                    selectDanmuMode(R.id.lly_danmu_room);
                }else {
                    danmuControlLayout.setVisibility(View.GONE);
                    if(AppKernelManager.localUser.isYuyinShuru())
                    {
                        setStubMargin(true, 50);
                        setChatViewMargin(true, 50);
                        adjustSpacing(true, 50);
                    }else {
                        setStubMargin(false, 0);
                        setChatViewMargin(false, 0);
                        adjustSpacing(false, 0);
                    }
                    sendLayout.setBackgroundResource(R.color.title);
                    contentEdit.setHint(context.getString(R.string.gift_et_input));
                }
                // Focus leaves the switch and goes back to the edit box 10 ms later, through the
                // UI handler.
                sendSwitch.clearFocus();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentEdit.requestFocus();
                    }
                }, 10);
            }
        });


        // Null when the user is not in the room's live map, which is then treated like isGuiZu
        // being false.
        UserLiveInRoom userLiveInRoom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(AppKernelManager.localUser.getAiUserId());


        // With the isGuizuDanmuAll switch on, only users whose isGuiZu is true may pick the
        // all-room option; with it off, everyone may.
        if(UtilSwitch.getInstance().isGuizuDanmuAll())
        {
            if(userLiveInRoom != null && userLiveInRoom.isGuiZu())
            {
                allRoomDanmuLayout.setEnabled(true);
                allRoomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_nor);
                allRoomCheck.setEnabled(true);
                allRoomTipCheck.setEnabled(true);
            }
            else
            {
                allRoomDanmuLayout.setEnabled(false);
                allRoomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_unsue);
                allRoomCheck.setEnabled(false);
                allRoomTipCheck.setEnabled(false);
            }
        }
        else
        {
            allRoomDanmuLayout.setEnabled(true);
            allRoomDanmuLayout.setBackgroundResource(R.mipmap.btn_danmu_nor);
            allRoomCheck.setEnabled(true);
            allRoomTipCheck.setEnabled(true);
        }

        // Labels come from danmuList by index: 0 kintom, 1 all-room, any later index the room row.
        // A price of 0 shows no tip; any other price shows formatMoney's result followed by the
        // umoney string. This runs after the enable step above, so a disabled all-room row shows a
        // fixed hint instead of a price. Lists of two or fewer entries leave the labels unchanged.
        if (danmuList.size() > 2) {
            for (int i = 0; i < danmuList.size(); i++) {
                String danmuText = danmuList.get(i).gift_name;
                String tip = Integer.valueOf(danmuList.get(i).price) == 0 ? "" : ZhiboCustomUtil.formatMoney(danmuList.get(i).price) + context.getString(R.string.umoney);
                if( i == 0){
                    kintomCheck.setText(danmuText);
                    kintomTipCheck.setText(tip);
                }else if( i == 1){
                    allRoomCheck.setText(danmuText);
                    if(allRoomTipCheck.isEnabled()) {
                        allRoomTipCheck.setText(tip);
                    }else{
                        allRoomTipCheck.setText(context.getString(R.string.danmu_all_room_tip));
                    }
                }else {
                    roomCheck.setText(danmuText);
                    roomTipCheck.setText(tip);
                }

            }
        }
    }


    /**
     * Uses INVISIBLE, so isPanelVisible turns false while the panel keeps its space. The list
     * margin returns to 5 dp, and the float views and toolbar come back.
     */
    public void hidePanel()
    {
        sendPanel.setVisibility(View.INVISIBLE);
        setChatViewMargin(false, 0);
        adjustSpacing(false, 0);
        showFloatViews();
        showPlayRoomButton();
    }

    class DanmuControlLinstener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectDanmuMode(v.getId());
        }
    }
    /**
     * Each handler first checks for the tv_back id, so attaching this listener to any other view
     * does nothing.
     */
    class ImageViewListener implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener{

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.tv_back)
            {
                deleteLastChar();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(view.getId() == R.id.tv_back)
            {
                // Starts deleteRunnable, which deletes a character and reposts itself every 100
                // ms.
                handler.post(deleteRunnable);
            }
            return false;
        }

        /**
         * Returns false so the view's own touch handling still detects clicks and long presses;
         * only ACTION_UP or ACTION_CANCEL stops the repeat.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(view.getId() == R.id.tv_back)
            {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    handler.removeCallbacks(deleteRunnable);
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                }
            }
            return false;
        }
    }
}
