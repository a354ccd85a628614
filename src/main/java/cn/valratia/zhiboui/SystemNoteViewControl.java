/*
 * Shows incoming system notes in three ways. Type 0 notes scroll one at a time in a marquee
 * banner, and type 1 notes open one at a time in a modal dialog. Types 2, 3 and 100, plus 4 and 6
 * while UtilSwitch.isFishMsgShow() is true, are passed on as super danmu broadcasts. addNote sorts
 * each note into its queue, and it starts a queue's handler only when that queue's idle flag is
 * set. Each handler loops: GET_NOTE shows the head note, then CHECK_SHOW_COMPLETE either schedules
 * the next note 1000 ms later or marks the queue idle again.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.widget.MarqueeTextSurfaceView;
import cn.valratia.zhiboactivity.LookRoomActivity;

import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsSuperDanmuBroadcast;
import com.brirovio.sina.libcommon.crs.CrsSystemNote;
import com.brirovio.sina.libcommon.crs.CrsSystemNoteBase;
import com.brirovio.sina.libcommon.crs.CrsSystemNoteNew;
import com.brirovio.sina.libcommon.utils.UtilSwitch;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class SystemNoteViewControl{
    /**
     * FIFO of marquee notes; addNote appends at the tail and normalNoteHandler takes from the
     * head.
     */
    private LinkedList<CrsSystemNote> normalNotes;
    /**
     * FIFO of dialog notes, filled and drained the same way by dialogNoteHandler.
     */
    private LinkedList<CrsSystemNoteNew> dialogNotes;
    /**
     * Held weakly so this controller does not keep the activity alive; every use calls get()
     * again, which returns null once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;


    /**
     * True when no marquee message is pending or showing; addNote uses it to start the handler
     * chain only once, and CHECK_SHOW_COMPLETE sets it back when the queue runs empty.
     */
    private boolean normalIdle = true;
    private boolean dialogIdle = true;

    private RelativeLayout noteLayout;
    private MarqueeTextSurfaceView marqueeView;
    /**
     * Dialog for the current type 1 note; a new one is built for each note, and the button
     * listener reads this field to dismiss it.
     */
    private SystemUBB_Dialog dialog;
    private View rootView;

    /**
     * A ViewStub can be inflated only once, so each stub serves one controller. The handlers are
     * field initialisers, so they bind to the looper of the thread running this constructor.
     */
    public SystemNoteViewControl(ViewStub root, WeakReference ref){
        normalNotes = new LinkedList<>();
        dialogNotes = new LinkedList<>();
        this.rootView=root.inflate();
        marqueeView=(MarqueeTextSurfaceView)rootView.findViewById(R.id.tv_system_note);
        noteLayout=(RelativeLayout)rootView.findViewById(R.id.rela_noty_dong);
        setContainerVisible(View.GONE);
        this.activityRef=ref;
    }

    /**
     * Applies one visibility to the root, the marquee and its layout together. It also starts or
     * stops the layout's background frame animation so that it runs only while shown. The
     * background must be an AnimationDrawable or null, or the cast fails.
     */
    private void setContainerVisible(int status){
        rootView.setVisibility(status);
        marqueeView.setVisibility(status);
        noteLayout.setVisibility(status);
        AnimationDrawable drawable=(AnimationDrawable) noteLayout.getBackground();
        if(status==View.VISIBLE){
            if(drawable!=null && !drawable.isRunning()){
                drawable.start();
            }
        }else{
            if(drawable!=null && drawable.isRunning()){
                drawable.stop();
            }
        }
    }

    /**
     * The idle flags are cleared when a GET_NOTE message is posted and when a handler takes a
     * note. A GET_NOTE message is posted only while the matching queue is idle.
     */
    public synchronized void addNote(CrsSystemNoteBase note) {
        // Set only when the switch is on and the type is 4 or 6, which sends such notes into the
        // super danmu branch; any type matched by no branch below is dropped.
        boolean flymsgType_4=false;
        if(UtilSwitch.getInstance().isFishMsgShow()){
            if(note.getType()==4||note.getType()==6)
                flymsgType_4=true;
        }

        if (note.getType() == 0) {//小喇叭
            // The cast assumes a type 0 note is a CrsSystemNote. A new chain starts only from
            // idle; otherwise the running chain reaches this note on its own.
            normalNotes.add((CrsSystemNote) note);
            if (normalIdle) {
                normalIdle = false;
                Message msg = new Message();
                msg.what = MSG_NORMAL_NOTE_GET_NOTE;
               normalNoteHandler.sendMessage(msg);
            }
        } else if (note.getType() == 1) {//系统消息弹窗
            dialogNotes.add((CrsSystemNoteNew) note);
            if (dialogIdle) {
                dialogIdle = false;
                Message msg = new Message();
                msg.what = MSG_DIALOG_NOTE_GET_NOTE;
                dialogNoteHandler.sendMessage(msg);
            }
        } else if (note.getType() == 2) {//超级弹幕
            // Wraps the note as a broadcast. In the live-room activity it goes straight to that
            // room's danmu content. Anywhere else, including a collected activity where get() is
            // null and instanceof fails, it is posted on the default EventBus.
            CrsSuperDanmuBroadcast broadcast=new CrsSuperDanmuBroadcast();
            broadcast.setCrsSystemNote(note);
            if(activityRef.get() instanceof LookRoomActivity){//看直播界面,交给超级弹幕处理
                ((LookRoomActivity) activityRef.get()).getLookFloat().getDanmuContent().addDanmu(broadcast);
            }else{
                EventBus.getDefault().post(broadcast);
            }
        }else if(note.getType()==3
                ||note.getType()==100
                ||flymsgType_4){//粉钻超级弹幕,专属系统通知还有鱼丸
            CrsSuperDanmuBroadcast broadcast=new CrsSuperDanmuBroadcast();
            broadcast.setCrsSystemNote(note);
            if(activityRef.get() instanceof LookRoomActivity){//看直播界面,交给超级弹幕处理
                ((LookRoomActivity) activityRef.get()).getLookFloat().getDanmuContent().addDanmu(broadcast);
            }else{
                EventBus.getDefault().post(broadcast);
            }
        }
    }

    /**
     * Runs the marquee queue. A note whose single pass takes 12000 ms exceeds
     * NormalNoteshowTimeOnce (10000), so it waits for the marquee-complete callback. A note that
     * fits, or whose pass takes 8000 ms, is hidden by a CHECK message sent 10000 ms later.
     */
    private Handler normalNoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NORMAL_NOTE_GET_NOTE:
                    normalIdle = false;
                    CrsSystemNote note = normalNotes.removeFirst();
                    if (note.getType() == 0) {
                        setContainerVisible(View.VISIBLE);
                        marqueeView.setForever(false);
                        marqueeView.setMyShadowLayer(Color.parseColor("#FFFFCB"), 2, 1, 1, Color.parseColor("#FF000000"));// 设置边框和字体的颜色
                        marqueeView.setText(note.getContent());
                        if (marqueeView.needsScroll()) {
                            // Long scrolling notes end only when the marquee reports completion,
                            // so the whole text passes once; every other note gets the fixed 10000
                            // ms.
                            if (marqueeView.getShowingTimeOnce()>NormalNoteshowTimeOnce){
                                marqueeView.setOnMarqueeCompleteListener(new MarqueeTextSurfaceView.OnMarqueeCompleteListener() {
                                    @Override
                                    public void onMarqueeComplete() {
                                        // Left set by a long note, it ignores the end of a later
                                        // short note, which hides on its own timer.
                                        if (marqueeView.getShowingTimeOnce() <= NormalNoteshowTimeOnce) return;
                                        Message msg = normalNoteHandler.obtainMessage();
                                        msg.what = MSG_NORMAL_NOTE_CHECK_SHOW_COMPLETE;
                                        // Even with delay 0 the message is queued, so CHECK runs
                                        // after this callback returns rather than inside it.
                                        normalNoteHandler.sendMessageDelayed(msg, 0);
                                    }
                                });
                            } else {
                                Message checkShowComplete = normalNoteHandler.obtainMessage();
                                checkShowComplete.what = MSG_NORMAL_NOTE_CHECK_SHOW_COMPLETE;
                                normalNoteHandler.sendMessageDelayed(checkShowComplete, NormalNoteshowTimeOnce);
                            }
                        }else {
                            Message checkShowComplete = normalNoteHandler.obtainMessage();
                            checkShowComplete.what = MSG_NORMAL_NOTE_CHECK_SHOW_COMPLETE;
                            normalNoteHandler.sendMessageDelayed(checkShowComplete, NormalNoteshowTimeOnce);
                        }
                    }
                    break;
                case MSG_NORMAL_NOTE_CHECK_SHOW_COMPLETE:
                    // The banner is hidden first. With notes still queued the flag stays false and
                    // the next GET_NOTE is sent 1000 ms later, leaving a one-second gap between
                    // banners.
                    setContainerVisible(View.GONE);
                    if (normalNotes.size() > 0) {//告诉消息显示完成
                        normalIdle = false;
                        if (normalNotes.size() > 0) {//判断队列中是否还有其他需要显示的消息
                            Message msgGetNewNote = normalNoteHandler.obtainMessage();
                            msgGetNewNote.what = MSG_NORMAL_NOTE_GET_NOTE;
                            normalNoteHandler.sendMessageDelayed(msgGetNewNote, 1000);
                        }
                    } else {//所有的消息都显示完毕之后闲置下来
                        // Only from here can addNote start a new chain again.
                        normalIdle = true;
                    }
                    break;
            }
        }
    };
    /**
     * Runs the dialog queue, one non-cancellable dialog at a time; the next note is taken only
     * after the current dialog is dismissed.
     */
    private Handler dialogNoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DIALOG_NOTE_GET_NOTE:
                    dialogIdle = false;
                    CrsSystemNoteNew note = dialogNotes.removeFirst();
                    if (note.getType() == 1) {
                        // activityRef.get() is read here without a null check; the later show() is
                        // skipped when the activity is gone or finishing.
                        dialog = new SystemUBB_Dialog(activityRef.get(), R.style.TransDialog);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        // Dismissal is the only path that sends this queue's CHECK_SHOW_COMPLETE.
                        // Back and outside touches are disabled above, so the next dialog waits
                        // for the button.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                Message msg = dialogNoteHandler.obtainMessage();
                                msg.what = MSG_DIALOG_NOTE_CHECK_SHOW_COMPLETE;
                                dialogNoteHandler.sendMessageDelayed(msg, 0);
                            }
                        });
                        TextView tv=(TextView)dialog.getContentView().findViewById(R.id.xitong);
                        // The note content is URL-decoded and then rendered as HTML, so markup in
                        // it shows formatted.
                        tv.setText(Html.fromHtml(URLDecoder.decode(note.getContent())));
                        dialog.getContentView().findViewById(R.id.btn_ubb).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        if (null != activityRef.get() && !activityRef.get().isFinishing() && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                    break;
                case MSG_DIALOG_NOTE_CHECK_SHOW_COMPLETE:
                    // Same pattern as the marquee queue: the next dialog comes 1000 ms after
                    // dismissal, otherwise the queue goes back to idle.
                    if (dialogNotes.size() > 0) {
                        dialogIdle = false;
                        if (dialogNotes.size() > 0) {
                            Message msgGetNewNote = dialogNoteHandler.obtainMessage();
                            msgGetNewNote.what = MSG_DIALOG_NOTE_GET_NOTE;
                            dialogNoteHandler.sendMessageDelayed(msgGetNewNote, 1000);
                        }
                    } else {
                        dialogIdle = true;
                    }
                    break;
            }
        }
    };
    /**
     * These are compile-time constants, so the switch labels above may use them. Values need only
     * differ within one handler, because each handler receives only its own messages.
     */
    private final int MSG_DIALOG_NOTE_CHECK_SHOW_COMPLETE = 0x2;
    private final int MSG_DIALOG_NOTE_GET_NOTE = 0x0;
    private final int MSG_NORMAL_NOTE_CHECK_SHOW_COMPLETE = 0x2;
    private final int MSG_NORMAL_NOTE_GET_NOTE = 0x0;
    /**
     * Display time in milliseconds for notes that do not scroll or that scroll within it, and also
     * the threshold above which a scroll waits for completion instead.
     */
    private int NormalNoteshowTimeOnce = 10000;

}
