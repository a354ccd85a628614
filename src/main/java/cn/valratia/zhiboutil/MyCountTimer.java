/*
 * Runs a 60-second countdown with one-second ticks on a TextView. Each tick disables the view and
 * shows the seconds left. When the countdown ends, the view is re-enabled and shows a fixed string
 * resource. Callers start it with the inherited start().
 */
package cn.valratia.zhiboutil;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.pink.live.R;

public class MyCountTimer extends CountDownTimer {

	private TextView    textView;
	private int         idleTextRes,
			finishColor,
			tickColor;
	
	public MyCountTimer(TextView textView) {
		
		super(60000, 1000); 
		this.textView = textView;
		idleTextRes = R.string.txt_getMsgCode_validate;
	}
	
	/**
	 * A color of 0 leaves the text color unchanged; the one-argument constructor leaves both
	 * colors at 0.
	 */
	public MyCountTimer( TextView view, int nFinishColor, int nTickColor ) {
		this( view );
		finishColor = nFinishColor;
		tickColor = nTickColor;
	}

	@Override
	public void onFinish() {
		if ( finishColor != 0 ) {
			textView.setTextColor( finishColor );
		}
		
		textView.setText( idleTextRes );
		textView.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if ( tickColor != 0 ) {
			textView.setTextColor( tickColor );
		}
		
		textView.setEnabled(false);
		// Integer division rounds down: 59400 ms left shows "59s".
		textView.setText(millisUntilFinished / 1000 + "s");
	}
}
