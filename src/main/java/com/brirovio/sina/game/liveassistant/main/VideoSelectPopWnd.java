/*
 * Popup shown under an anchor view. It offers three fixed quality options and, once setGameList
 * runs, one row per game. A quality tap reports index 0, 1 or 2 with the option's text through
 * IVideoTypeSelect, a game tap reports the game through IGameSelect, and both close the popup. The
 * listeners are plain fields that the caller sets and may clear with null.
 */
package com.brirovio.sina.game.liveassistant.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.main.bean.GameBean;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 清晰度选择弹窗
 */
public class VideoSelectPopWnd implements View.OnClickListener {
	private View contentView;
	PopupWindow popupWindow;
	/**
	 * 清晰度回调接口
	 */
	public interface IVideoTypeSelect {
		public void onVideoTypeSelected(int index, String desc);
	}

	private IVideoTypeSelect listener;

	/**
	 * 游戏选择回调接口
	 */
	public interface IGameSelect {
		public void onGameSelected(GameBean.Game game);
	}

	private IGameSelect gameListener;
	/** Rows added by setGameList, one per game, below the quality options. */
	private final List<View> gameRows = new ArrayList<View>();

	public VideoSelectPopWnd(Context context) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_video_select, null);

		// The trailing true makes the popup focusable.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set alongside outside touchability so that a tap outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		contentView.findViewById(R.id.tv_480p).setOnClickListener(this);
		contentView.findViewById(R.id.tv_720p).setOnClickListener(this);
		contentView.findViewById(R.id.tv_1080p).setOnClickListener(this);
	}

	/**
	 * 在指定控件旁显示清晰度选择弹窗
	 * @param annexor 参考控件
	 */
	public void showAt(Context context, View annexor) {

		int[] location = new int[2];
		annexor.getLocationOnScreen(location);

		float offsetX = 15;
		float offsetY = 10;

		// Measuring with 0, 0 (unspecified) gives the content's natural size before it is shown.
		contentView.measure(0, 0);
		int width = contentView.getMeasuredWidth();
		int height = contentView.getMeasuredHeight();


		// The right edge sits offsetX dp in from the screen's right edge, and the top sits offsetY
		// dp above the anchor's bottom. For example, a 1080 px screen, a 300 px popup and 15 dp at
		// density 2 give x = 1080 - 300 - 30 = 750. The context must be an Activity.
		popupWindow
				.showAtLocation(annexor,
						Gravity.NO_GRAVITY,
						ZhiboUIUtils.getScreenWidth((Activity) context) - width
								- ZhiboUIUtils.dip2px(context, offsetX),
						location[1] + annexor.getHeight()
								- ZhiboUIUtils.dip2px(context, offsetY)

		);

	}

	public void setSelectListener(IVideoTypeSelect listener) {
		this.listener = listener;
	}

	/**
	 * Shows the games the server offers (MainPresenter.loadGameList) as rows under the quality
	 * options, replacing earlier rows; a tap reports the game and closes the popup. An empty or
	 * null list leaves only the quality options.
	 */
	public void setGameList(List<GameBean.Game> games, IGameSelect gameListener) {
		this.gameListener = gameListener;
		ViewGroup root = (ViewGroup) contentView;
		// Earlier game rows are removed first, so repeated calls replace the rows instead of
		// adding more.
		for (View row : gameRows) {
			root.removeView(row);
		}
		gameRows.clear();
		if (games == null) {
			return;
		}
		for (final GameBean.Game game : games) {
			// Null entries are skipped without a row.
			if (game == null) {
				continue;
			}
			TextView row = new TextView(contentView.getContext());
			String name;
			// If reading the name throws, the row shows the game id instead.
			try {
				name = game.getGameName();
			} catch (Exception e) {
				name = String.valueOf(game.getGameid());
			}
			row.setText(name);
			row.setTextSize(14);
			int pad = ZhiboUIUtils.dip2px(contentView.getContext(), 4);
			row.setPadding(pad, pad, pad, pad);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (VideoSelectPopWnd.this.gameListener != null) {
						VideoSelectPopWnd.this.gameListener.onGameSelected(game);
					}
					popupWindow.dismiss();
				}
			});
			// Rows are appended after the quality options. The inflated root must be a ViewGroup.
			root.addView(row);
			gameRows.add(row);
		}
	}

	@Override
	public void onClick(View v) {
		// Any exception, including one from a listener cleared to null, is only printed, and the
		// popup then stays open.
		try {
			String desc = ((TextView) v).getText().toString();
			int id = v.getId();
			if (id == R.id.tv_480p) {
				// Indices 0, 1 and 2 follow the option order, and MainActivity stores the index as
				// videoType.
				listener.onVideoTypeSelected(0, desc);
				popupWindow.dismiss();
			} else if (id == R.id.tv_720p) {
				listener.onVideoTypeSelected(1, desc);
				popupWindow.dismiss();
			} else if (id == R.id.tv_1080p) {
				listener.onVideoTypeSelected(2, desc);
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
