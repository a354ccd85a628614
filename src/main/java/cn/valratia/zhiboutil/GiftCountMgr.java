/*
 * Tracks a running combo count of gifts per sender, keyed by user id. recordGift extends a
 * sender's combo when the gift and recipient match and the last send was within 30 seconds.
 * Otherwise it starts a new record, and every insertion also purges entries older than 30 seconds.
 */
package cn.valratia.zhiboutil;

import cn.valratia.info.InfoGiftCount;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class GiftCountMgr {
	private final int expireMillis = 30 * 1000;
	private Map<Long, InfoGiftCount> giftCounts;
	private Timer timer;

	public GiftCountMgr() {
		giftCounts = new HashMap< Long, InfoGiftCount >();
		timer = null;
	}

	private void removeExpired() {	// 去掉失效的连送信息
		Iterator<Map.Entry<Long, InfoGiftCount> > iterator = giftCounts.entrySet().iterator();
		long moTime = System.currentTimeMillis();
		try {
			while (iterator.hasNext()) {
				// Any exception ends the purge silently, leaving the remaining entries in place.
				long time = moTime - iterator.next().getValue().getGiftTime();
				if (time > expireMillis)
					iterator.remove();
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Example: user 5 sends gift 3 to user 9 with count 1, then 10 s later with count 2 and
	 * bContinuous true, which returns 3. With bContinuous false, the stored count and time stay
	 * the same and the current count is returned. A new recipient or gift, or a gap over 30000 ms,
	 * replaces the record and returns giftCount.
	 */
	public int recordGift( int giftId, long userId, long destId, int giftCount, boolean bContinuous ) {
		long tick = System.currentTimeMillis();

		InfoGiftCount info = giftCounts.get( userId );

		if ( null != info ) {	// 用户换了主播或礼物则删掉先前的连送信息
			if ( info.getlDestUserID() != destId || info.getiGiftID() != giftId ) {
				giftCounts.remove( userId );
			}
			else if ( tick - info.getGiftTime() > expireMillis ) {
				giftCounts.remove( userId );
			}
			else {
				if ( bContinuous ) {
					info.setGiftCout( info.getiGiftCount() + giftCount );
					info.setGiftTime( tick );
				}

				return info.getiGiftCount();
			}
		}

		giftCounts.put(userId, new InfoGiftCount(giftId, userId, destId, tick, giftCount));
		removeExpired();
		return giftCount;
	}
	
	public void destroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Clearing all records makes later recordGift calls start new combos.
		giftCounts.clear();
	}

}
