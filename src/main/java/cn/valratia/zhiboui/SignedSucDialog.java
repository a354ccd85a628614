/*
 * Full-screen dialog that announces a successful sign-in from the parsed signedInfo. On first
 * show, initViews builds the headline from the gift type, amount and times, picks a bundled coin
 * picture or a downloaded gift picture, and stretches the window over the whole display. Its
 * single OK button is passed back to the caller's SignedClickListener, which decides what to do,
 * including whether to dismiss.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.zhiboentity.signedInfo;

/**
 * 签到Dialog
 * 
 */
public class SignedSucDialog extends Dialog implements View.OnClickListener {
	Context context;
	private TextView titleText;
	private TextView subtitleText;
	private ImageView photoImage;
	private ImageView moneyImage;
	private FrameLayout okButton;
	private FrameLayout photoLayout;
	private SignedClickListener clickListener;
	signedInfo info;


	/**
	 * context must be an Activity, because initViews casts it to read the display size.
	 * clickListener must not be null, because onClick calls it directly.
	 */
	public SignedSucDialog(Context context, signedInfo info, int theme, SignedClickListener clickListener) {
		super(context, theme);
		this.context = context;
		this.clickListener = clickListener;
		this.info = info;
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_signed1);
		subtitleText = (TextView) findViewById(R.id.tv_signed2);
		photoImage = (ImageView) findViewById(R.id.iv_signed_photo);
		okButton = (FrameLayout) findViewById(R.id.fl_ok);
		photoLayout = (FrameLayout) findViewById(R.id.fl_sign_photo);
		moneyImage = (ImageView) findViewById(R.id.iv_sign_money);

		String giftName = null;

		// Gift types 1 and 2 have fixed names and 3 takes the server's name; any other type leaves
		// giftName null, which String.format prints as "null".
		switch (info.gift_type) {
		case 1:
			giftName = "U点";
			break;

		case 2:
			giftName = "金币";
			break;
		case 3:
			giftName = info.gift_name;
			break;
		}

		// times 1 shows one line; 2 adds a second template with the same name and amount; any
		// other value hides both lines.
		if (1 == info.times) {
			String text = String.format(context.getString(R.string.sign_suc),
					giftName, "" + info.gift_num);
			titleText.setText(text);
			subtitleText.setVisibility(View.GONE);
		} else if (2 == info.times) {
			String text = String.format(context.getString(R.string.sign_suc),
					giftName, "" + info.gift_num);
			titleText.setText(text);
			String text1 = String.format(context.getString(R.string.sign_suc1),
					giftName, "" + info.gift_num);
			subtitleText.setText(text1);
			subtitleText.setVisibility(View.VISIBLE);
		} else {
			titleText.setVisibility(View.GONE);
			subtitleText.setVisibility(View.GONE);
		}

		// Types 1 and 2 use the coin frame. Type 3 shows the loaded picture and makes the frame
		// invisible, but it still takes up space.
		if (1 == info.gift_type) {
			photoImage.setVisibility(View.GONE);
			photoLayout.setVisibility(View.VISIBLE);
			moneyImage.setImageResource(R.drawable.zhibo_money_s);
		} else if (2 == info.gift_type) {
			photoImage.setVisibility(View.GONE);
			photoLayout.setVisibility(View.VISIBLE);
			moneyImage.setImageResource(R.drawable.sign_game_money);
		} else if (3 == info.gift_type) {
			photoImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://img.example/"+info.gift_pic,photoImage);
			photoLayout.setVisibility(View.INVISIBLE);
			
			
		}
		okButton.setOnClickListener(this);

		Window window = this.getWindow();
		window.setGravity(Gravity.FILL);
		// Takes the display's pixel size so the window covers the whole screen.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置窗口宽度为充满全屏
		wl.width = display.getWidth();
		wl.height = display.getHeight();
		window.setAttributes(wl);

	}

	@Override
	public void onClick(View v) {
		// Every click goes to the caller's listener; okButton is the only view registered here.
		clickListener.handleClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.activity_everyday_signed);
		initViews();
	}

	public interface SignedClickListener {
		public void handleClick(View v);
	}
}
