/*
 * Shows incoming gift notifications in three effect slots drawn on one surface and groups repeated
 * gifts into combos. initEffects builds the slots and a GiftCountMgr once. tryShowGift records
 * each gift with the count manager, then gives it to a playing slot that already shows the same
 * sender, gift and recipient name, or else to an idle slot. setPaused and release reset and
 * disable the slots, and release also destroys the count manager.
 */
package cn.valratia.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.valratia.widget.ownerdraw.MainSurfaceView;
import cn.valratia.widget.ownerdraw.ui.GiftEffect;
import cn.valratia.zhiboutil.GiftCountMgr;

import com.brirovio.sina.libcommon.info.InfoGiftNotify;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

public class GiftEffectView extends MainSurfaceView implements IGiftEffect {

	/**
	 * Holds exactly three slots once initEffects has run; every index used in this class is 0 to
	 * 2.
	 */
	private GiftEffect[] effects = null;
	private boolean paused;
	private boolean initialized = false;
	private GiftCountMgr countMgr;

	@Override
	public void pause() {
		setPaused(true);
	}

	public GiftEffectView(Context context) {
		super(context);
		initEffects(context);

	}

	public GiftEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEffects(context);
	}

	public GiftEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initEffects(context);
	}

	public GiftEffectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initEffects(context);
	}

	/**
	 * The initialized flag turns later calls into no-ops, so each view builds its slots and count
	 * manager once. The three slots differ only in their second offset: 0, 65 and 130 dp.
	 */
	public void initEffects(Context context) {
		if (!initialized) {
			initialized = true;
			effects = new GiftEffect[3];
			// three stacked effect slots, 65dp apart
			GiftEffect effect1 = new GiftEffect(context, ZhiboUIUtils.dip2px(context, 5), ZhiboUIUtils.dip2px(context, 0), ZhiboUIUtils.dip2px(context, 190), ZhiboUIUtils.dip2px(context, 50), ZhiboUIUtils.dip2px(context, 4));
			GiftEffect effect2 = new GiftEffect(context, ZhiboUIUtils.dip2px(context, 5), ZhiboUIUtils.dip2px(context, 65), ZhiboUIUtils.dip2px(context, 190), ZhiboUIUtils.dip2px(context, 50), ZhiboUIUtils.dip2px(context, 4));
			GiftEffect effect3 = new GiftEffect(context, ZhiboUIUtils.dip2px(context, 5), ZhiboUIUtils.dip2px(context, 130), ZhiboUIUtils.dip2px(context, 190), ZhiboUIUtils.dip2px(context, 50), ZhiboUIUtils.dip2px(context, 4));
			effect1.attachSurface(this);
			effect2.attachSurface(this);
			effect3.attachSurface(this);
			effects[0] = effect1;
			effects[1] = effect2;
			effects[2] = effect3;
			countMgr = new GiftCountMgr();

		}

	}


	/**
	 * i must be 0 to 2. lCount is the total returned by GiftCountMgr.recordGift, not the raw use
	 * count of this one notification.
	 */
	public void showEffect(Context context, int i, long ai64UserFrom, long ai64UserTo, int aiGiftID, String aszFromName, String aszDestName, String apszGiftName, long lCount) {
		effects[i].addGift(context, ai64UserFrom, ai64UserTo, aiGiftID, aszFromName, aszDestName, lCount);
	}

	@Override
	public void setGiftType(boolean isLand) {

	}

	@Override
	public void setPaused(boolean paused) {
		// Pausing first resets every slot and keeps the combo counts, then disables all slots;
		// unpausing only re-enables them.
		this.paused = paused;
		if (paused) {
			clearEffects(false);
		}
		for (GiftEffect effect : effects) {
			effect.setDisabled(this.paused);
		}
	}

	@Override
	public boolean onGiftNotify(Context context, InfoGiftNotify infoGiftNotify) {
		return tryShowGift(context, infoGiftNotify.getAi64UserFrom(), infoGiftNotify.getAi64UserTo(),
						infoGiftNotify.getAszFromName(), infoGiftNotify.getAszDestName(),
						infoGiftNotify.getAiGiftID(), infoGiftNotify.getApszGiftName(),infoGiftNotify.getAiUseCount());

	}

	/**
	 * Returns true when the gift could not be placed in any slot.
	 */
	public boolean tryShowGift(Context context, long src, long dst, String fromNick, String toNick, int giftId, String giftName, int useCount) {
		boolean ret = false;

		// The gift is recorded even while paused, so combo totals keep growing when nothing is
		// shown.
		int count = countMgr.recordGift(giftId, src, dst, useCount, true);
		boolean found = false;

		if (!paused) {
			// Scans from index 2, the slot at the 130 dp offset, down to 0 and stops at the first
			// playing slot with the same sender, gift id and recipient name, so that slot extends
			// its combo.
			for (int i = 2; i > -1; i--) {
				if (effects[i].isPlaying() && effects[i].matchesGift(src, giftId, toNick)) {
					showEffect(context, i, src, dst, giftId, fromNick, toNick, giftName, count);
					found = true;
					break;
				}
			}
			if (found == false) {
				ret = true;
			}
			if (!found) {
				// With no combo match, the first idle slot from index 2 down takes the gift and
				// the result becomes false; if no slot is idle it stays true. While paused neither
				// loop runs and the method returns false.
				for (int i = 2; i >= 0; i--) {
					if (effects[i].isIdle()) {
						showEffect(context, i, src, dst, giftId, fromNick, toNick, giftName, count);
						ret = false;
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void release() {
		clearEffects(true);
		setPaused(true);
	}

	/**
	 * Exceptions from reset or destroy are swallowed, so release always goes on to setPaused.
	 * recycle true also destroys the count manager, while false keeps the combo counts.
	 */
	public void clearEffects(boolean recycle) {
		try {
			for (int i = 0; i <= 2; i++) {
				effects[i].reset();
			}
			if (recycle&&countMgr!=null) {
				countMgr.destroy();
			}
		} catch (Exception e) {

		}
	}
}
