package cn.valratia.aqsystem.live.logic.loading;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valratia.aqsystem.bean.AQMessage;
import cn.valratia.aqsystem.live.AQMainPresenter;
import cn.valratia.aqsystem.live.logic.ISubPresenter;
import cn.valratia.aqsystem.protecal.pack.AQSenceStartRS;
import cn.valratia.aqsystem.protecal.pack.LoginRS;

import com.pink.live.R;

import java.util.Locale;

/**
 * State 1 of the quiz screen: logged in before the show starts. Counts down, once a second, to the
 * scene's start time that AQMainPresenter.setState(1) passes in; at zero it waits for the scene
 * start (6403), which AQMainPresenter turns into state 2.
 */
public class AQStateLoading implements ISubPresenter {

    private AQMainPresenter presenter;

    private View view;
    private TextView desView;
    private TextView countdownView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Scene start in epoch seconds; 0 when none is set. */
    private long startTime;

    /** The same moment on the SystemClock.elapsedRealtime() scale, so clock changes don't move it. */
    private long startElapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showLeftTime();
        }
    };

    public AQStateLoading(AQMainPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindView(View view) {
        this.view = view;
        if (view.findViewById(R.id.tv_aq_countdown) == null && view instanceof ViewGroup) {
            LayoutInflater.from(view.getContext()).inflate(R.layout.aq_state_loading, (ViewGroup) view, true);
        }
        desView = (TextView) view.findViewById(R.id.tv_aq_loading_des);
        countdownView = (TextView) view.findViewById(R.id.tv_aq_countdown);
    }

    /**
     * Starts the countdown to the given time (epoch seconds).
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        startElapsed = SystemClock.elapsedRealtime() + (startTime * 1000L - System.currentTimeMillis());
        handler.removeCallbacks(tick);
        showLeftTime();
    }

    private void showLeftTime() {
        if (countdownView == null || startTime <= 0) {
            return;
        }
        long left = (startElapsed - SystemClock.elapsedRealtime() + 999L) / 1000L;
        if (left > 0) {
            desView.setText("距离答题开始还有");
            countdownView.setText(formatLeft(left));
            handler.postDelayed(tick, 1000L);
        } else {
            desView.setText("答题即将开始，请稍候");
            countdownView.setText(formatLeft(0));
        }
    }

    /** 75 gives "01:15", 3725 gives "01:02:05". */
    private static String formatLeft(long seconds) {
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Stops the countdown when the scene starts; never ends the dispatch chain.
     */
    public boolean onMessage(AQMessage msg) {
        if (msg.getnType() == AQSenceStartRS.MSG) {
            stopCountdown();
        } else if (msg.getnType() == LoginRS.MSG) {
            LoginRS login = msg.parse();
            if (login != null && login.getRes() == 0 && login.isBegin()) {
                stopCountdown();
            }
        }
        return false;
    }

    private void stopCountdown() {
        handler.removeCallbacks(tick);
        startTime = 0;
    }

    @Override
    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        if (visibility != View.VISIBLE) {
            handler.removeCallbacks(tick);
        } else if (startTime > 0) {
            handler.removeCallbacks(tick);
            showLeftTime();
        }
    }

    @Override
    public void clear() {
        stopCountdown();
        if (countdownView != null) {
            countdownView.setText("");
            desView.setText("");
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
