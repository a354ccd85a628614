package cn.valratia.aqsystem.live.logic.playing;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valratia.aqsystem.bean.AQMessage;
import cn.valratia.aqsystem.bean.AQQuestion;
import cn.valratia.aqsystem.bean.EventVibrate;
import cn.valratia.aqsystem.live.AQMainPresenter;
import cn.valratia.aqsystem.live.logic.ISubPresenter;
import cn.valratia.aqsystem.live.logic.playing.message.AQMessageTimeoutDialog;
import cn.valratia.aqsystem.protecal.AQMainLogic;
import cn.valratia.aqsystem.protecal.pack.AQAnswerRQ;
import cn.valratia.aqsystem.protecal.pack.AQAnswerRS;
import cn.valratia.aqsystem.protecal.pack.AQAnswerResultRS;
import cn.valratia.aqsystem.protecal.pack.AQQeustionResultRS;
import cn.valratia.aqsystem.protecal.pack.AQQuestionEndRS;
import cn.valratia.aqsystem.protecal.pack.AQQuestionRS;
import cn.valratia.aqsystem.protecal.pack.AQSenceUserEndRS;
import cn.valratia.aqsystem.services.PlayingMusicServices;
import cn.valratia.zhiboutil.ZhiboCustomUtil;

import com.pink.live.R;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;

/**
 * State 2 of the quiz screen: the show is running. Shows each question (6404) with its options and
 * a countdown, sends the chosen option (AQAnswerRQ, 1-based index), ends the question (6405),
 * shows the answer and how many chose each option (6407, explanation 6406), and the scene's
 * winners and money at the end (6408). A player who is "resting" (missed or failed a question, or
 * joined with an answer state other than 1) sees everything but cannot answer.
 */
public class AQStatePlaying implements ISubPresenter, View.OnClickListener {

    private static final String TAG = "answer";

    /** How long the answer of a question stays on screen. */
    private static final long RESULT_SHOW_MS = 5000L;

    private static final int COLOR_OPTION = Color.parseColor("#f2f2f2");
    private static final int COLOR_SELECTED = Color.parseColor("#ffd24d");
    private static final int COLOR_RIGHT = Color.parseColor("#4caf50");
    private static final int COLOR_WRONG = Color.parseColor("#e57373");

    private AQMainPresenter presenter;

    private View view;
    private TextView playingStateView;
    private View sceneResultPanel;
    private TextView sceneResultView;
    private TextView winnersView;

    private View questionView;
    private TextView titleView;
    private TextView timeView;
    private TextView subjectView;
    private LinearLayout optionsLayout;
    private TextView questionStateView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private AQQuestion question;
    private boolean resting;
    private boolean answered;
    private int leftSeconds;

    private AQMessageTimeoutDialog timeoutDialog;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (leftSeconds > 0) {
                leftSeconds--;
            }
            showLeftTime();
            if (leftSeconds > 0) {
                handler.postDelayed(tick, 1000L);
            } else {
                setOptionsEnabled(false);
            }
        }
    };

    private final Runnable hideQuestion = new Runnable() {
        @Override
        public void run() {
            if (questionView != null) {
                questionView.setVisibility(View.GONE);
            }
        }
    };

    public AQStatePlaying(AQMainPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindView(View view) {
        this.view = view;
        if (view.findViewById(R.id.tv_aq_playing_state) == null && view instanceof ViewGroup) {
            LayoutInflater.from(view.getContext()).inflate(R.layout.aq_state_playing, (ViewGroup) view, true);
        }
        playingStateView = (TextView) view.findViewById(R.id.tv_aq_playing_state);
        sceneResultPanel = view.findViewById(R.id.ll_aq_scene_result);
        sceneResultView = (TextView) view.findViewById(R.id.tv_aq_scene_result);
        winnersView = (TextView) view.findViewById(R.id.tv_aq_scene_winners);
        showPlayingState();
    }

    public void bindQuestionView(View questionView) {
        this.questionView = questionView;
        if (questionView.findViewById(R.id.ll_aq_options) == null && questionView instanceof ViewGroup) {
            LayoutInflater.from(questionView.getContext()).inflate(R.layout.aq_question, (ViewGroup) questionView, true);
        }
        titleView = (TextView) questionView.findViewById(R.id.tv_aq_question_title);
        timeView = (TextView) questionView.findViewById(R.id.tv_aq_question_time);
        subjectView = (TextView) questionView.findViewById(R.id.tv_aq_question_subject);
        optionsLayout = (LinearLayout) questionView.findViewById(R.id.ll_aq_options);
        questionStateView = (TextView) questionView.findViewById(R.id.tv_aq_question_state);
        questionView.setVisibility(View.GONE);
    }

    /**
     * true: the player only watches (no answers are sent).
     */
    public void setResting(boolean resting) {
        this.resting = resting;
        showPlayingState();
        if (resting) {
            setOptionsEnabled(false);
        }
    }

    public boolean onMessage(AQMessage msg) {
        switch (msg.getnType()) {
            case AQQuestionRS.MSG:
                onQuestion(msg.getJson());
                return true;
            case AQQuestionEndRS.MSG:
                AQQuestionEndRS end = msg.parse();
                if (end != null) {
                    onQuestionEnd(end.getTitle_id());
                }
                return true;
            case AQQeustionResultRS.MSG:
                onQuestionResult(msg.getJson());
                return true;
            case AQAnswerResultRS.MSG:
                onAnswerResult(msg.getJson());
                return true;
            case AQSenceUserEndRS.MSG:
                AQSenceUserEndRS sceneEnd = msg.parse();
                if (sceneEnd != null) {
                    onSceneUserEnd(sceneEnd);
                }
                return true;
            case AQAnswerRS.MSG:
                AQAnswerRS answer = msg.parse();
                if (answer != null) {
                    onAnswerAck(answer);
                }
                return true;
            default:
                return false;
        }
    }

    private Context getContext() {
        return view.getContext();
    }

    private void onQuestion(String json) {
        AQQuestion q = AQQuestion.parse(json);
        if (q == null || questionView == null) {
            UtilLog.error(TAG, "bad question " + json);
            return;
        }
        handler.removeCallbacks(tick);
        handler.removeCallbacks(hideQuestion);
        question = q;
        answered = false;
        sceneResultPanel.setVisibility(View.GONE);

        titleView.setText("第" + (q.getSerial_title_id() > 0 ? q.getSerial_title_id() : 1) + "题");
        subjectView.setText(q.getSubject());
        optionsLayout.removeAllViews();
        for (int i = 0; i < q.size(); i++) {
            TextView option = new TextView(getContext());
            option.setTag(i);
            option.setTextSize(15);
            option.setTextColor(Color.BLACK);
            int pad = ZhiboUIUtils.dip2px(getContext(), 10);
            option.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ZhiboUIUtils.dip2px(getContext(), 6);
            option.setLayoutParams(lp);
            option.setOnClickListener(this);
            optionsLayout.addView(option);
        }
        showOptions(false);
        setOptionsEnabled(!resting);
        questionStateView.setText(resting ? "您已无法答题，继续观看吧" : "请选择答案");
        questionView.setVisibility(View.VISIBLE);

        leftSeconds = q.getTimeOut() > 0 ? q.getTimeOut() : 10;
        showLeftTime();
        handler.postDelayed(tick, 1000L);

        if (!resting) {
            EventBus.getDefault().post(new EventVibrate(200));
        }
    }

    private void showLeftTime() {
        timeView.setText(leftSeconds + "s");
    }

    /** Option texts: "A. content", with the counts once the result is known. */
    private void showOptions(boolean withCounts) {
        for (int i = 0; i < optionsLayout.getChildCount() && i < question.size(); i++) {
            TextView option = (TextView) optionsLayout.getChildAt(i);
            AQQuestion.AQAnswer answer = question.get(i);
            String text = (char) ('A' + i) + ". " + answer.getContent();
            if (withCounts) {
                text += "    " + answer.getCount() + "人";
            }
            option.setText(text);
            int color = COLOR_OPTION;
            if (withCounts && answer.getState() == AQQuestion.STATE_SUC) {
                color = COLOR_RIGHT;
            } else if (withCounts && answer.isSelect()) {
                color = COLOR_WRONG;
            } else if (answer.isSelect()) {
                color = COLOR_SELECTED;
            }
            option.setBackgroundColor(color);
        }
    }

    private void setOptionsEnabled(boolean enabled) {
        if (optionsLayout == null) {
            return;
        }
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            optionsLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof Integer) || question == null) {
            return;
        }
        if (resting) {
            ZhiboUIUtils.showShortToast(getContext(), "您已无法答题，继续观看吧");
            return;
        }
        if (answered || leftSeconds <= 0) {
            return;
        }
        int index = (Integer) v.getTag();
        answered = true;
        question.setSelect(index);
        question.get(index).setSelect(true);
        showOptions(false);
        setOptionsEnabled(false);
        questionStateView.setText("已提交答案，等待公布结果");
        AQMainLogic.getInstance().send(new AQAnswerRQ(AppKernelManager.localUser.getAiUserId(),
                presenter.getSceneId(), question.getTitle_id(), index + 1));
    }

    private void onAnswerAck(AQAnswerRS rs) {
        if (rs.getRes() != 0) {
            String content = rs.getContent() != null ? rs.getContent() : "答案提交失败";
            ZhiboUIUtils.showShortToast(getContext(), content);
            if (questionStateView != null) {
                questionStateView.setText(content);
            }
        }
    }

    private void onQuestionEnd(int titleId) {
        if (question == null || question.getTitle_id() != titleId) {
            return;
        }
        handler.removeCallbacks(tick);
        leftSeconds = 0;
        showLeftTime();
        setOptionsEnabled(false);
        questionStateView.setText("答题时间到，等待公布答案");
        if (!answered && !resting) {
            setResting(true);
            PlayingMusicServices.playMusic(getContext(), R.raw.aq_timeout);
            EventBus.getDefault().post(new EventVibrate(500));
            showTimeoutDialog();
        }
    }

    private void showTimeoutDialog() {
        if (timeoutDialog == null) {
            timeoutDialog = new AQMessageTimeoutDialog(getContext());
        }
        if (!timeoutDialog.isShowing()) {
            timeoutDialog.show();
        }
    }

    /**
     * 6406 for the current question: "answer_info" is the explanation of the answer.
     */
    private void onQuestionResult(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (question == null || object.optInt("title_id") != question.getTitle_id()) {
                return;
            }
            Object info = object.opt("answer_info");
            if (info instanceof String && ((String) info).length() > 0) {
                questionStateView.setText((String) info);
            }
        } catch (Exception e) {
            UtilLog.error(TAG, "bad question result " + json);
        }
    }

    /**
     * 6407: the right answer (title_answer, 1-based) and how many chose each option.
     */
    private void onAnswerResult(String json) {
        if (question == null) {
            return;
        }
        boolean parsed;
        try {
            parsed = question.parseAnswerCount(json);
        } catch (RuntimeException e) {
            // title_answer missing or out of range
            parsed = false;
        }
        if (!parsed) {
            UtilLog.error(TAG, "answer result not for this question " + json);
            return;
        }
        handler.removeCallbacks(tick);
        handler.removeCallbacks(hideQuestion);
        leftSeconds = 0;
        showLeftTime();
        setOptionsEnabled(false);
        showOptions(true);
        questionView.setVisibility(View.VISIBLE);

        int right = question.getAnswerIndex();
        String rightText = "正确答案：" + (char) ('A' + right) + "，共" + question.getTotalCount() + "人作答";
        if (resting) {
            questionStateView.setText(rightText);
        } else if (answered && question.getSelect() == right) {
            questionStateView.setText("回答正确！" + rightText);
            EventBus.getDefault().post(new EventVibrate(200));
        } else {
            questionStateView.setText((answered ? "回答错误，" : "未作答，") + rightText);
            setResting(true);
            EventBus.getDefault().post(new EventVibrate(500));
        }
        handler.postDelayed(hideQuestion, RESULT_SHOW_MS);
    }

    /**
     * 6408: the end of the scene for this player: how many answered everything right, the money
     * and the winners.
     */
    private void onSceneUserEnd(AQSenceUserEndRS rs) {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(hideQuestion);
        question = null;
        if (questionView != null) {
            questionView.setVisibility(View.GONE);
        }
        long myUid = AppKernelManager.localUser != null ? AppKernelManager.localUser.getAiUserId() : 0;
        boolean won = false;
        StringBuilder names = new StringBuilder();
        List<AQSenceUserEndRS.Winner> winners = rs.getWinner_list();
        if (winners != null) {
            for (AQSenceUserEndRS.Winner w : winners) {
                if (w == null) {
                    continue;
                }
                if (w.getUid() == myUid) {
                    won = true;
                }
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(w.getName() != null ? w.getName() : String.valueOf(w.getUid()));
            }
        }
        String money = ZhiboCustomUtil.formatMoney("" + rs.getMoney());
        String result = "本场答题结束，" + rs.getAnswer_ok_num() + "人全部答对，每人获得奖金" + money;
        if (won) {
            result = "恭喜你全部答对，获得奖金" + money + "！\n" + result;
        }
        sceneResultView.setText(result);
        winnersView.setText(names.length() > 0 ? "获奖名单：" + names : "");
        sceneResultPanel.setVisibility(View.VISIBLE);
        playingStateView.setText("本场已结束");
        if (won) {
            EventBus.getDefault().post(new EventVibrate(500));
        }
    }

    private void showPlayingState() {
        if (playingStateView != null) {
            playingStateView.setText(resting ? "观战中，本场已无法答题" : "答题进行中，请等待出题");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        if (visibility != View.VISIBLE && questionView != null) {
            questionView.setVisibility(View.GONE);
        }
    }

    /**
     * Back to an empty panel: no question, not resting.
     */
    @Override
    public void clear() {
        handler.removeCallbacksAndMessages(null);
        question = null;
        answered = false;
        leftSeconds = 0;
        resting = false;
        if (questionView != null) {
            questionView.setVisibility(View.GONE);
            optionsLayout.removeAllViews();
        }
        if (sceneResultPanel != null) {
            sceneResultPanel.setVisibility(View.GONE);
        }
        showPlayingState();
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }
        timeoutDialog = null;
    }
}
