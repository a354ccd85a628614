/*
 * Builds one chat line for a live room as a SpannableString. It holds a level badge, room badge
 * icons, a tappable sender name, a colored message body and, for like and gift lines, an icon at
 * the end. Badges and icons sit on placeholder spaces. Their offsets come from the same string
 * pieces that are joined into the full text, so changing a piece means changing both. Level badges
 * are cached as PNG files and in a small soft-reference map, and gift bitmaps in a separate
 * soft-reference map by gift id. setChatText then puts the result on a TextView so the name spans
 * react to taps.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextSpanBuild {
	/**
	 * Gift bitmaps by gift id, held as soft references so the VM may reclaim them under memory
	 * pressure; the shown code adds entries but never removes them.
	 */
	private static HashMap<Integer, SoftReference<Bitmap>> giftBitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
	/**
	 * Returns a level badge with text drawn over a resource image, or null on any failure. It
	 * looks first in the memory cache, then for a PNG under Settings.levelIconDir, then draws from
	 * resId. The cache key and file name both join height_type, type and text, so badges that
	 * differ in any of these never share an entry.
	 */
	public static Bitmap createLevelBitmap(Context context, int resId,
                                           String text, int width, int height, int textSize, int type, int height_type) {
		Bitmap bitmap = null;
		try {
			String bitmapKey = height_type + "_"+ type + "_" + text + Settings.iconSuffix;
			// On the very first call the map is created and the lookup is skipped, since the map
			// must be empty.
			if (levelBitmapCache == null) {
				levelBitmapCache = new HashMap<>(8);
			} else {
				if (levelBitmapCache.containsKey(bitmapKey)) {
					SoftReference<Bitmap> bitmapSoft = levelBitmapCache
							.get(bitmapKey);
					// A cleared soft reference is dropped so the file path below reloads the
					// bitmap.
					if (bitmapSoft.get() != null) {
						return bitmapSoft.get();
					} else {
						levelBitmapCache.remove(bitmapKey);
					}
				}
			}
			File iconFile = new File(Settings.levelIconDir, height_type + "_"+ type + "_" + text + Settings.iconSuffix);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			int level = 1;
			if (iconFile.exists()) {
				FileInputStream is = new FileInputStream(iconFile);
				bitmap = BitmapFactory.decodeFileDescriptor(
						is.getFD(), null, opts);
				is.close();
				if (bitmap != null) {
					// keep at most 8 cached level icons
					if (levelBitmapCache.size() == 8) {
						// The entry removed is whichever one the HashMap iterator yields first,
						// which need not be the oldest.
						Iterator<Map.Entry<String, SoftReference<Bitmap>>> it = levelBitmapCache
								.entrySet().iterator();
						Map.Entry<String, SoftReference<Bitmap>> e = it.next();
						String key = e.getKey();
						levelBitmapCache.remove(key);
					}
					levelBitmapCache.put(bitmapKey,
							new SoftReference<Bitmap>(bitmap));
				}
			} else {
				// text must parse as an integer here; otherwise the NumberFormatException lands in
				// the catch and null is returned.
				level = Integer.valueOf(text);
				Resources res = context.getResources();
				BitmapFactory.decodeResource(res, resId, opts);
				bitmap = BitmapFactory.decodeResource(res, resId, opts);

				// width and height are in dp and are converted to pixels, so a saved badge file
				// matches the screen density it was drawn on.
				bitmap = Bitmap.createScaledBitmap(bitmap,
						ZhiboUIUtils.dip2px(context, (float)width), ZhiboUIUtils.dip2px(
								context, (float)height), true);

				Bitmap.Config config = bitmap.getConfig();
				if (config == null) {
					config = Bitmap.Config.ARGB_8888;
				}
				// Decoded resources can be immutable, and copying to a mutable bitmap lets the
				// Canvas draw on it; a null config falls back to ARGB_8888.
				bitmap = bitmap.copy(config, true);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				if (type == Constant.SERVER_DUANWEI) {

					paint.setColor(Color.rgb(255, 234, 0));
				} else {
					paint.setColor(Color.rgb(255, 255, 255));
				}
				paint.setShadowLayer(45, 2, 2, Color.BLACK);
				paint.setTextSize(textSize);

				paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
				Rect re = new Rect();
				paint.getTextBounds(text, 0, text.length(), re);
				int stopX = bitmap.getWidth();
				int stopY = bitmap.getHeight();
				// The text starts 70% of the spare width from the left. For a 120 x 60 px badge
				// with text bounds 20 x 16, x = (120 - 20) * 7 / 10 = 70, or 75 for levels of 10
				// and up, and the baseline is (16 + 60) / 2 = 38.
				int textWidth=(stopX-re.width())*7/10;
				canvas.drawText(text, level >= 10 ? textWidth + 5 : textWidth, (re.height()+stopY)/2,
						paint);

				// The drawn badge goes to disk so later calls load it instead of drawing it again.
				// PNG is lossless, so the quality 100 has no effect. The file is made only now, so a
				// badge that failed to draw leaves no empty file behind.
				iconFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(iconFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
		} catch (Exception e) {
			// Any I/O, decode or parse failure yields null, and the caller gets no cause.
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Level badges keyed by the same string as their file name; created lazily by
	 * createLevelBitmap and shared by all callers.
	 */
	static Map<String, SoftReference<Bitmap>> levelBitmapCache;

	/**
	 * Assembles the chat line for one message. Each string piece is chosen by byChatType and
	 * joined in a fixed order into total. The prefixes notTo, beforeNameTo and cautch supply the
	 * span offsets, so those offsets stay right only while the prefixes use the same pieces in the
	 * same order as total.
	 */
	public static SpannableString buildChatSpan(final Context context, final InfoMsg infoMsg, final IUserNameClick listener) {
		Map<Integer, Drawable> drawerMap = new HashMap<Integer, Drawable>();

		Drawable sales = null;
		Drawable gui = null;
		Drawable liang = null;
		Drawable manage=null;
		// Room badge drawables are fetched only when the message carries room-user info; otherwise
		// all four stay null and add no placeholder.
		if (infoMsg.getUserLiveInRoom() != null) {
			long ai64From = infoMsg.getAi64From();
			sales = GuizuUtil.getInstance(context).getRoomSalesDrawable(ai64From);
			drawerMap.put(0, sales);

			gui = GuizuUtil.getInstance(context).getRoomGuiDrawable(ai64From);
			drawerMap.put(1, gui);

			liang = GuizuUtil.getInstance(context).getRoomLiangDrawable(ai64From);
			drawerMap.put(2, liang);

			manage = GuizuUtil.getInstance(context).getRoomManageDrawable(ai64From);
			drawerMap.put(3, manage);
	}
		String nickName = infoMsg.getStrNickName();
		String nickNameTo = infoMsg.getStrNickNameTo();
		final long ai64From = infoMsg.getAi64From();
		final long userId = infoMsg.getAi64To();
		final int levelresid = infoMsg.getnLevelRes();
		final int height_type = infoMsg.getLevelIconType();
		int level = infoMsg.getLevel();
		int type = infoMsg.getBaseLevel();
		String lvstr = "0";
		final byte byChatType = infoMsg.getByChatType();
		// Picks the level badge text: for types 0, 2 and -3, any non-negative level as a string,
		// otherwise "0". Types 1, -1 and -2 also clear the target name.
		switch (byChatType){
			case 1:
				nickNameTo = "";
				lvstr = "0";
				break;
			case 0:
			case 2:
			case -3:
				if(level>=0&&level<=9){
					lvstr = ""+level;
				}else if (level > 9) {
					lvstr = "" + level;
				}else{
					lvstr = "0";
				}
				break;
			case -1:
				nickNameTo = "";
				lvstr = "0";
				break;
			case -2:
				nickNameTo = "";
				lvstr = "0";
				break;
			case -4:
				break;
			default:
				break;
		}
		String content = infoMsg.getApszContent();
		final int giftId = infoMsg.getGiftId();

		int colorNickName = context.getResources().getColor(R.color.white);
		String salesBl = "";
		// Each badge that is present gets exactly one placeholder space for an image span to
		// cover; an absent badge adds no character, which shifts every later offset by one.
		if (sales != null) {
			salesBl = " " ;
		}
		String guiBl = "";
		if (gui != null) {
			guiBl = " ";
		}
		String liangBl = "";
		if (liang != null) {
			liangBl = " ";
		}
		String manageBl = "";
		if (manage != null) {
			manageBl = " ";
		}
		String space1 = "";
		String space2 = "";
		String system = "";
		String left = "";
		String to = "";
		// Sets the text pieces per type. Types 0 and 2 are plain chat with a name and colon, -4 is
		// a system line naming sender and target, and -3 is a like line. Types 1, -1 and -2 carry
		// no name, and unknown types keep only the placeholders.
		switch (byChatType) {
		case 0:
		case 2:
			left = " " + nickName + ":";
			colorNickName = context.getResources().getColor(R.color.white);
			// When the message targets the local user and starts with "@" plus the local nickname,
			// that prefix becomes R.string.toyou and the body gets the sendtome color. For
			// nickname "Ann" and content "@Ann hi", head has length 4 and content becomes the
			// toyou text plus " hi".
			if (userId == AppKernelManager.localUser.getAiUserId()) {
				String head = "@" + AppKernelManager.localUser.getApszNickName();
				int leg = head.length();
				if(content.indexOf(head)==0){
					content =context.getString(R.string.toyou)+ content.substring(leg, content.length());
					colorNickName = context.getResources().getColor(R.color.sendtome);
				}
			}
			space1 = "  ";
			space2 = "";
			system = "";
			to = "";
			nickNameTo = "";

			break;
		case -4:
			system = context.getString(R.string.msg_system);
			left = " " + nickName;

			to = context.getString(R.string.msg_to);

			colorNickName = context.getResources().getColor(R.color.talk_green_xitongxiaoxi);
			space1 = "";
			space2 = "  ";
			break;

		case -2:
		case -1:
			nickName = "";
			left = "";
			nickNameTo = "";
			to = "";

			colorNickName = context.getResources().getColor(R.color.talk_zise_xitongxiaoxi);

			break;
		case 1:
			nickName = "";
			left = "";
			nickNameTo = "";
			to = "";
			colorNickName = context.getResources().getColor(R.color.talk_zise_zhiboxiaoxi);

			break;
		case -3:
			left = " " + nickName + "：";
			to = "";
			nickNameTo = "";
			colorNickName = context.getResources().getColor(R.color.talk_pink_like);

			space1 = "  ";
			space2 = "  ";
			break;
		default:
			nickName = "";
			left = "";
			nickNameTo = "";
			to = "";
			content = "";

			colorNickName = context.getResources().getColor(R.color.white);
			break;
		}

		String allSpace = salesBl + guiBl + liangBl;

		// Worked layout for type 0 with a manage badge and only the gui room badge: space1 is "
		// ", manageBl is " " and allSpace is " ". The level badge covers index 0, index 1 stays a
		// gap, manage covers 2, gui covers 3, and left begins at 4.
		final String total = system + (space1 + manageBl+allSpace) + left + to + nickNameTo + content + space2;

		String notTo = system + (space1 + manageBl + allSpace);

		String beforeNameTo = system + (space1 + manageBl + allSpace) + left + to;

		String cautch = system + (space1 + manageBl+ allSpace) + left + to + nickNameTo;
		final String finalLeft = left;
		final String finalNickNameTo = nickNameTo;
		SpannableString msp = new SpannableString(total);
		// Only the body is colored: the span starts after the target name and runs for content's
		// length. SPAN_EXCLUSIVE_INCLUSIVE lets text appended at its end take the color too.
		msp.setSpan(new ForegroundColorSpan(colorNickName),
				cautch.length(), cautch.length()
						+ content.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// Only these types place images on the placeholders; for other types the badge spaces stay
		// plain spaces.
		if (byChatType == -3 || byChatType == 0 || byChatType == 2) {
			Bitmap bitmap = TextSpanBuild.createLevelBitmap(context,
					levelresid, lvstr, 40, 20,
					ZhiboUIUtils.dip2px(context, 12), type, height_type);
			Drawable drawable_level = new BitmapDrawable(bitmap);
			drawable_level.setBounds(0, 0,
					ZhiboUIUtils.dip2px(context, 40),
					ZhiboUIUtils.dip2px(context, 20));
			// The level badge covers index 0, the first space of space1, which these types always
			// set to two spaces.
			msp.setSpan(new VerticalImageSpan(drawable_level), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (manage != null) {
				manage.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
				msp.setSpan(new VerticalImageSpan(manage),
						space1.length(), space1.length() + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			String biaoqianTmp = space1 + manageBl;
			// allSpace holds one space per non-null room badge, so its length tells how many of
			// sales, gui and liang exist; gui is drawn at 25 dp and the others at 20 dp.
			int guizuCount = allSpace.length();
			if (guizuCount == 3) {
				sales.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
				msp.setSpan(new VerticalImageSpan(sales),
						biaoqianTmp.length(), biaoqianTmp.length() + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				gui.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 25), ZhiboUIUtils.dip2px(context, 25));
				msp.setSpan(new VerticalImageSpan(gui), (biaoqianTmp + salesBl).length(), (biaoqianTmp + salesBl).length() + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				liang.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
				msp.setSpan(new VerticalImageSpan(liang), (biaoqianTmp + salesBl + guiBl).length(), (biaoqianTmp + salesBl + guiBl).length() + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else if (guizuCount == 2) {
				// With exactly two present, one of these three null checks matches and places the
				// other two, using salesBl and guiBl, which are empty for the missing badge.
				if (sales == null) {
					gui.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 25), ZhiboUIUtils.dip2px(context, 25));
					msp.setSpan(new VerticalImageSpan(gui), (biaoqianTmp + salesBl).length(), (biaoqianTmp + salesBl).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					liang.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
					msp.setSpan(new VerticalImageSpan(liang), (biaoqianTmp + salesBl + guiBl).length(), (biaoqianTmp + salesBl + guiBl).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (gui == null) {
					sales.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
					msp.setSpan(new VerticalImageSpan(sales), biaoqianTmp.length(), biaoqianTmp.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					liang.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
					msp.setSpan(new VerticalImageSpan(liang), (biaoqianTmp + salesBl + guiBl).length(), (biaoqianTmp + salesBl + guiBl).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (liang == null) {
					sales.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
					msp.setSpan(new VerticalImageSpan(sales), biaoqianTmp.length(), biaoqianTmp.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					gui.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 25), ZhiboUIUtils.dip2px(context, 25));
					msp.setSpan(new VerticalImageSpan(gui), (biaoqianTmp + salesBl).length(), (biaoqianTmp + salesBl).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (guizuCount == 1) {
				if (sales != null) {
					sales.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
					msp.setSpan(new VerticalImageSpan(sales),
							biaoqianTmp.length(), biaoqianTmp.length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(gui!= null ){
					gui.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 25), ZhiboUIUtils.dip2px(context, 25));
					msp.setSpan(new VerticalImageSpan(gui),
							biaoqianTmp.length(), biaoqianTmp.length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(liang!=null){
					liang.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
					msp.setSpan(new VerticalImageSpan(liang),
							biaoqianTmp.length(), biaoqianTmp.length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		// The sender span covers left, the name with its leading space and colon; for types that
		// clear left it has zero length and cannot be tapped.
		msp.setSpan(new Clickable(context, new View.OnClickListener() {
			@Override
			public void onClick(View widget) {
				notifyUserNameClick(ai64From, listener, finalLeft, infoMsg.getSource());
			}
		}, byChatType), notTo.length(), notTo.length() + left.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Gift lines also make the target name tappable, reporting the target's id userId instead
		// of the sender's.
		if (byChatType == -4 ) {
			final String finalNickNameTo2 = nickNameTo;
			final long luidTo = userId;
			UtilLog.info("CHAT_GIFT", "finalNameTo="+ finalNickNameTo +"&luidTo="+ luidTo);
			msp.setSpan(new Clickable(context, new View.OnClickListener() {
				@Override
				public void onClick(View widget) {
					notifyUserNameClick(luidTo, listener, finalNickNameTo2, infoMsg.getSource());
				}
			}, byChatType), beforeNameTo.length(), beforeNameTo.length()
					+ finalNickNameTo.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Like and gift icons cover the last character, the second space of space2.
		if (byChatType == -3) {
			int likeIconIdx = UtilLike.randomLikeIcon();
			Drawable d = context.getResources().getDrawable(likeIconIdx);
			if (d != null) {
				d.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 16));
				msp.setSpan(new VerticalImageSpan(d), total.length() - 1, total.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (byChatType == -4) {
			Drawable giftDrawable = null;
			if(giftBitmapCache.get(giftId) != null && giftBitmapCache.get(giftId).get() != null){
				giftDrawable = new BitmapDrawable(
						giftBitmapCache.get(giftId).get());
			}else{
				// On a cache miss the gift bitmap is recompressed and decoded again, so the cached
				// copy is the recompressed one. The default drawable used on failure is never
				// cached, so the next message tries the load again.
				Bitmap giftBitmap = GifUtil.loadGiftBitmap(giftId);

				if(giftBitmap != null){
					byte[] giftBitmapbytes = ZhiboContext.compressImageGift(giftBitmap, 5).toByteArray();
					giftBitmap = BitmapFactory.decodeByteArray(giftBitmapbytes, 0, giftBitmapbytes.length);
				}
				if (giftBitmap != null){
					giftDrawable = new BitmapDrawable(
							giftBitmap);
					giftBitmapCache.put(giftId, new SoftReference<Bitmap>(giftBitmap));
				}else{
					giftDrawable = context.getResources().getDrawable(R.drawable.zhibo_default);
				}
			}


			if (giftDrawable != null) {
				giftDrawable.setBounds(0, 0, ZhiboUIUtils.dip2px(context, 20), ZhiboUIUtils.dip2px(context, 20));
				msp.setSpan(new VerticalImageSpan(giftDrawable), total.length() - 1, total.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return msp;
	}
	/**
	 * LinkMovementMethod routes taps to ClickableSpan, and without it the name spans do nothing.
	 * The transparent highlight hides the color shown while a span is pressed.
	 */
	public static void setChatText(Context context, TextView tv, SpannableString msp) {
		tv.setText(msp);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setHighlightColor(context.getResources().getColor(
				android.R.color.transparent));
	}
	/**
	 * Click span that forwards taps to a wrapped listener and colors its text by chat type.
	 */
	public static class Clickable extends ClickableSpan implements View.OnClickListener{

		private View.OnClickListener listener = null;
		private Context context;
		private byte byChatType;

		public Clickable(Context context, View.OnClickListener l, byte byChatType) {
			listener = l;
			this.context = context;
			this.byChatType = byChatType;
		}

		@Override
		public void onClick(View v) {
			listener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Type -3 falls through to default, so like lines and plain chat share the yellow name
			// color; underlines are always turned off.
			switch (byChatType) {
				case 84:
					ds.setColor(context.getResources().getColor(R.color.talk_wenda_username));
					break;
				case -2:
					ds.setColor(context.getResources().getColor(R.color.talk_zise_xitongxiaoxi));
					break;
				case 1:
					ds.setColor(context.getResources().getColor(R.color.talk_zise_zhiboxiaoxi));
					break;
				case -3:

				default:
					ds.setColor(context.getResources().getColor(R.color.talk_yellow_username));
					break;
			}
			ds.setUnderlineText(false);
		}

	};
	/**
	 * Does nothing when no listener is set. Source 1 always notifies; any other source notifies
	 * only if luidFrom is in the local user's current room live-user map.
	 */
	private static void notifyUserNameClick(long luidFrom, IUserNameClick click, String nickName, int source){
		if (click != null){
			if (source == 1){
				click.onUserNameClick(luidFrom, nickName, source);
			}else {
				if (AppKernelManager.localUser.getInfoRoom().getUserLiveMap().containsKey(luidFrom)) {
					click.onUserNameClick(luidFrom, nickName, source);
				}
			}

		}

	}

	public interface IUserNameClick {
		void onUserNameClick(long luid, String nickName, int source);
	}

}
