/*
 * Fills one page GridView with a slice of the gift list, mapping each cell position to a list
 * index through pageOffset. Selection lives on the ZhiboGift objects themselves (checked flag,
 * count step and count number), and getView draws every cell from that state. A tap runs
 * checkOnlyPosition to clear the other gifts, sets or advances the tapped gift's count, and writes
 * the number, name and send-button views. It then uses the static lastSelectedIndex with
 * resetItemView to clear the previous cell, which may sit in another page's grid. setNumberView
 * and setNameView need to be called before cells are bound or tapped, since selectFirstGift and
 * the click handler write to those views.
 */
package cn.valratia.zhiboadapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.ZhiboGift;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.GifUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 礼物
 */
public class ZhiboGiftGridAdapter extends BaseAdapter {

    /**
     * Overwritten in the constructor with 6 or 8; every page and cell split here (pageOffset,
     * cellCount, resetItemView) depends on all pages using the same value.
     */
    public int giftsPerPage = 8;  //每页礼物数
    /**
     * Reused by buildCountLayoutParams: once non-null it is resized and re-ruled in place rather
     * than recreated, and getView replaces it with the params of whichever count view it bound
     * last.
     */
    RelativeLayout.LayoutParams countLayoutParams;
    private TextView sendButton;
    private TextView numberView, nameView;
    private List<ZhiboGift> gifts;
    private Context context;
    private int pageOffset;
    private int cellCount;
    private int pageIndex;
    /**
     * When true, the first binding of list index 0 selects the first gift; getView then clears it
     * so later rebinds of that cell do not select it again.
     */
    private boolean autoSelectFirst = true;
    /**
     * Static, so one value is shared by every instance and so by every page; it holds the list
     * index of the gift last selected, starting at 0 to match selectFirstGift.
     */
    private static int lastSelectedIndex = 0;
    /**
     * Page grids in page order: resetItemView indexes it by page number, and getView reads the
     * first grid's parent to size cells.
     */
    List<GridView> gridViews;

    /**
     * pageOffset turns a cell position on this page into an index in the full list. Example:
     * giftsPerPage 8, pageIndex 2 gives offset 16. When pageIndex equals lastPageIndex,
     * this page is the last one and holds only the remainder: 20 gifts give 20 - 16 = 4 cells.
     * Every other page holds giftsPerPage cells. cellCount stores this page's cell count.
     */
    @SuppressWarnings("deprecation")
    public ZhiboGiftGridAdapter(Context context,List gifts, int pageIndex, int lastPageIndex, List<GridView> mGiftViews) {
        // Non-wide layouts get 6 gifts per page and wide layouts 8; the same isWideLayout test
        // picks the cell height in getView and the badge side in buildCountLayoutParams.
        this.giftsPerPage = !AppUtils.isWideLayout(context) ? 6:8;
        this.gridViews = mGiftViews;
        this.context = context;
        this.pageIndex = pageIndex;
        this.gifts = gifts;
        pageOffset = this.pageIndex * giftsPerPage;
        if (pageIndex == lastPageIndex) {
            this.cellCount = gifts.size() - this.pageIndex * giftsPerPage;
        } else {
            this.cellCount = giftsPerPage  ;
        }
        int end = pageOffset + giftsPerPage ;
    }

    /**
     * Sizes and places the count badge: isOne gives a fixed 25 x 20 dp box, otherwise the width
     * wraps the text at 20 dp high. On wide layouts realPosition % 4 == 3 pins the badge top-left
     * and any other value pins it top-right, each with -5 dp margins; non-wide layouts always use
     * top-right. With 8 per page the list index gives the same remainder as the cell index, e.g.
     * index 11 and cell 3 both give 3.
     */
    private RelativeLayout.LayoutParams buildCountLayoutParams(boolean isOne, int realPosition) {
        UtilLog.info("rainbowshow", "realPosition=" + realPosition);
        if (isOne) {
            if (countLayoutParams == null) {
                countLayoutParams = new RelativeLayout.LayoutParams(ZhiboUIUtils.dip2px(context, 25), ZhiboUIUtils.dip2px(context, 20));
            }
            countLayoutParams.width = ZhiboUIUtils.dip2px(context, 25);
            countLayoutParams.height = ZhiboUIUtils.dip2px(context, 20);
        } else {
            if (countLayoutParams == null) {
                countLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ZhiboUIUtils.dip2px(context, 20));
            }
            countLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            countLayoutParams.height = ZhiboUIUtils.dip2px(context, 20);
        }
        if(AppUtils.isWideLayout(context)){
            if ((realPosition) % 4 == 3) {
                // Passing 0 removes the opposite alignment rule, which the reused params object
                // may still carry from an earlier call; without it both the left and right rules
                // would apply.
                countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                countLayoutParams.setMargins(ZhiboUIUtils.dip2px(context, -5), ZhiboUIUtils.dip2px(context, -5), 0, 0);
            } else {
                countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                countLayoutParams.setMargins(0, ZhiboUIUtils.dip2px(context, -5), ZhiboUIUtils.dip2px(context, -5), 0);
            }
        }else{
            countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            countLayoutParams.setMargins(0, ZhiboUIUtils.dip2px(context, -5), ZhiboUIUtils.dip2px(context, -5), 0);
        }


        return countLayoutParams;
    }

    /**
     * selectedIndex is an index into the full list. It is split into a page and a cell: with
     * giftsPerPage 8, index 13 becomes page 1, cell 5. This relies on that page's grid currently
     * holding the cell as its child at that position.
     */
    private void resetItemView(List<GridView> gridViews, int selectedIndex) {
        int pageIndex = selectedIndex / giftsPerPage;
        int position = selectedIndex % giftsPerPage;
        View cellView = gridViews.get(pageIndex).getChildAt(position);
        View countView = cellView.findViewById(R.id.tv_gift);
        countView.setVisibility(View.GONE);
        cellView.findViewById(R.id.rela_giftcontent).setBackgroundResource(R.drawable.zhibo_shape_gift_default);
        cellView.findViewById(R.id.tv_beibao_num).setSelected(false);
        GifImageView rb_gift = ((GifImageView) cellView.findViewById(R.id.rb_gift));
        // Stops playback of the deselected cell's GIF, then reloads its image by gift id and image
        // through GifUtil.
        if (rb_gift.getDrawable() instanceof GifDrawable) ((GifDrawable) rb_gift.getDrawable()).stop();
        GifUtil.showGifImage(rb_gift, gifts.get(selectedIndex).getGift_id(), gifts.get(selectedIndex).getGift_image());
    }

    /**
     * position is a cell on this page; e.g. page 1 with 8 per page and cell 2 returns list index
     * 10.
     */
    public ZhiboGift getGift(int position) {
        return gifts.get(pageOffset + position);
    }

    /**
     * Works on list index 0 whatever page this adapter shows. It sets that gift checked with count
     * ONE and number 1 and resets lastSelectedIndex to 0; other gifts are not unchecked here, and
     * an empty list changes nothing.
     */
    public void selectFirstGift() {
        if (gifts.size() > 0) {
            gifts.get(0).setChecked(true);
            gifts.get(0).setGiftCountEnum(ZhiboGift.GiftCount.ONE);
            gifts.get(0).setGiftNum(1);
            numberView.setText(gifts.get(0).getGiftNum()+"");
            nameView.setText(gifts.get(0).getGift_name()+"");
            lastSelectedIndex = 0;
        }
    }

    public void setSendButton(TextView sendButton) {
        this.sendButton = sendButton;
    }

    public void setAutoSelectFirst(boolean isFirst) {
        this.autoSelectFirst = isFirst;
    }

    /**
     * position is a list index, not a cell index. Every other gift is unchecked and reset to NONE
     * and 0, while the chosen gift keeps its current count so the click handler can advance it
     * from there; a position outside the list clears every gift.
     */
    public void checkOnlyPosition(int position) {
        for (int index = 0; index < gifts.size(); index++) {
            if(index!=position){
                gifts.get(index).setChecked(false);
                gifts.get(index).setGiftNum(0);
                gifts.get(index).setGiftCountEnum(ZhiboGift.GiftCount.NONE);
            } else{
                gifts.get(index).setChecked(true);
            }
        }
    }


    public void setNumberView(TextView numberView) {
        this.numberView = numberView;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }

    /**
     * Fixed at construction, so later changes to the list size do not change this page's cell
     * count.
     */
    @Override
    public int getCount() {
        return cellCount;
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a cell's child views; it is stored as the view tag so recycled cells skip
     * findViewById.
     */
    static class ViewHolder {
        RelativeLayout giftContent;
        TextView countText;
        GifImageView giftImage;
        TextView giftName;
        TextView giftPrice;

        TextView ownedCountText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UtilLog.info("giftadapter", "getview");
        // Every list access adds pageOffset to the cell position, e.g. cell 3 on page 2 with 6 per
        // page is index 15.
        final ZhiboGift gift = gifts.get(position + pageOffset);
        final ViewHolder boundHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.zhibo_item_gift, null);
            // On non-wide layouts each cell is a third of the ViewPager height, found as the
            // parent of the first grid; e.g. a 600 px pager gives 200 px cells. If there are no
            // grids, the parent is not a ViewPager, or the pager has no height yet, parentHeight
            // stays 0 and the cell falls back to WRAP_CONTENT. On wide layouts WRAP_CONTENT is
            // negative, so the same test picks it.
            int parentHeight = 0;
            if(!AppUtils.isWideLayout(context)){
                if (gridViews != null && gridViews.size() > 0) {
                    ViewParent viewPager = gridViews.get(0).getParent();
                    if (viewPager instanceof ViewPager) {
                        parentHeight = ((ViewPager) viewPager).getHeight() / 3;
                    }
                }
            }else{
                parentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT :  parentHeight);
            convertView.setLayoutParams(lp);
            ViewHolder holder = new ViewHolder();
            holder.giftContent = (RelativeLayout) convertView.findViewById(R.id.rela_giftcontent);
            holder.giftImage = (GifImageView) convertView.findViewById(R.id.rb_gift);
            holder.giftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.giftPrice = (TextView) convertView.findViewById(R.id.tv_gift_money);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_gift);
            holder.ownedCountText = (TextView) convertView.findViewById(R.id.tv_beibao_num);
            convertView.setTag(holder);
            boundHolder = holder;
        } else {
            boundHolder = (ViewHolder) convertView.getTag();
        }
        UtilLog.info("giftlog", "礼物position=" + (position + pageOffset));
        // Only the cell at list index 0 can trigger this, so only the first page's adapter ever
        // auto-selects.
        if (position + pageOffset == 0 && autoSelectFirst) {
            boundHolder.countText.setLayoutParams(buildCountLayoutParams(true, 0));
            selectFirstGift();
            autoSelectFirst = false;
        }
        // Re-points the shared field at this cell's badge params, so the next
        // buildCountLayoutParams call edits that object in place.
        countLayoutParams = (RelativeLayout.LayoutParams) boundHolder.countText.getLayoutParams();
        // The listener captures this bind's position and gift; a recycled view gets a new listener
        // on its next bind.
        boundHolder.giftContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every other gift first but leaves this gift's count untouched, so the
                // branches below see the count from its previous tap.
                checkOnlyPosition(position + pageOffset);
                gift.setChecked(true);
                // These gifts, and any gift with property 61, never cycle: each tap sets count ONE
                // and number 1. The enter animation plays only when the number was not already 1,
                // e.g. a first tap from 0 animates and a second tap on the same gift does not.
                if (gift.isBigGift() || gift.isNO1Gift() || gift.isFaceGift() || gift.getGift_property() == 61) {
                    if (gift.getGiftNum() == 1) {
                    } else {
                        AnimationSet as = new AnimationSet(false);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.zhibo_userlevel_enter2);
                        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                        as.addAnimation(animation);
                        as.addAnimation(alpha);
                        boundHolder.giftContent.setAnimation(as);
                        as.start();
                    }
                    gift.setGiftCountEnum(ZhiboGift.GiftCount.ONE);
                    gift.setGiftNum(1);
                    boundHolder.countText.setLayoutParams(buildCountLayoutParams(true, position + pageOffset));
                    boundHolder.countText.setBackgroundResource(R.drawable.gift_count_bg);
                    boundHolder.countText.setText("x" + gift.getGiftNum());
                    if (sendButton != null) {
                        if (gift.getIsChecked()) {
                            sendButton.setEnabled(true);
                        } else {
                            sendButton.setEnabled(false);
                        }
                    }
                    if(gift.getGift_property() == 61){
                        boundHolder.giftPrice.setVisibility(View.INVISIBLE);
                    }
                    numberView.setText(gift.getGiftNum()+"");
                    nameView.setText(gift.getGift_name()+"");
                } else {
                    // Other gifts step through the counts on each tap: NONE to 1, then 11, 66,
                    // 188, 520, 1314, 9999, then back to 1, and only the 1 step uses the
                    // fixed-width badge. A gift left at 66 becomes 188 on its next tap, but
                    // tapping another gift resets it to NONE, so returning to it starts again at
                    // 1.
                    boundHolder.countText.setVisibility(View.VISIBLE);
                    switch (gift.getGiftCountEnum()) {
                        case NONE:
                            gift.setGiftCountEnum(ZhiboGift.GiftCount.ONE);
                            gift.setGiftNum(1);
                            boundHolder.countText.setLayoutParams(buildCountLayoutParams(true, position + pageOffset));
                            break;
                        case ONE:
                            gift.setGiftCountEnum(ZhiboGift.GiftCount.ELEVEN);
                            gift.setGiftNum(11);
                            boundHolder.countText.setLayoutParams(buildCountLayoutParams(false, position + pageOffset));
                            break;
                        case ELEVEN:
                            gift.setGiftCountEnum(ZhiboGift.GiftCount.SIXTY_SIX);
                            gift.setGiftNum(66);
                            boundHolder.countText.setLayoutParams(buildCountLayoutParams(false, position + pageOffset));
                            break;
                        case SIXTY_SIX:
                            gift.setGiftCountEnum(ZhiboGift.GiftCount.YIBAI_BASHIBA);
                            gift.setGiftNum(188);
                            boundHolder.countText.setLayoutParams(buildCountLayoutParams(false, position + pageOffset));
                            break;
                        case YIBAI_BASHIBA:
                            gift.setGiftCountEnum(ZhiboGift.GiftCount.WUBAIERSHI);
                            gift.setGiftNum(520);
                            boundHolder.countText.setLayoutParams(buildCountLayoutParams(false, position + pageOffset));
                            break;
                        case WUBAIERSHI:
                            gift.setGiftCountEnum(ZhiboGift.GiftCount.YISANYISI);
                            gift.setGiftNum(1314);
                            boundHolder.countText.setLayoutParams(buildCountLayoutParams(false, position + pageOffset));
                            break;
                        case YISANYISI:
                            gift.setGiftCountEnum(ZhiboGift.GiftCount.JIUQIAN_JIUBAIJIUSHIJIU);
                            gift.setGiftNum(9999);
                            boundHolder.countText.setLayoutParams(buildCountLayoutParams(false, position + pageOffset));
                            break;
                        case JIUQIAN_JIUBAIJIUSHIJIU:
                            gift.setGiftCountEnum(ZhiboGift.GiftCount.ONE);
                            gift.setGiftNum(1);
                            boundHolder.countText.setLayoutParams(buildCountLayoutParams(true, position + pageOffset));
                            break;

                    }
                    boundHolder.countText.setBackgroundResource(R.drawable.gift_count_bg);
                    boundHolder.countText.setText("x" + gift.getGiftNum());
                    if (sendButton != null) {
                        if (gift.getIsChecked()) {
                            sendButton.setEnabled(true);
                        } else {
                            sendButton.setEnabled(false);
                        }
                    }
                    numberView.setText(gift.getGiftNum()+"");
                    nameView.setText(gift.getGift_name()+"");
                    // Unlike the branch above, the animation plays on every tap here.
                    AnimationSet as = new AnimationSet(false);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.zhibo_userlevel_enter2);
                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    as.addAnimation(animation);
                    as.addAnimation(alpha);
                    boundHolder.giftContent.setAnimation(as);
                    as.start();
                }
                // If the tap moved the selection, the old cell is cleared through resetItemView
                // and the new list index is stored. E.g. with last index 3 and 8 per page, tapping
                // cell 2 on page 1 gives 10, so page 0 child 3 is reset and 10 is recorded.
                if (gift.getIsChecked()) {
                    if ((position + pageOffset) != lastSelectedIndex) {
                        if (gridViews.size() > 0) {
                            resetItemView(gridViews, lastSelectedIndex);
                        }
                        lastSelectedIndex = position + pageOffset;
                    }
                    if (gift.getIsChecked()) {
                        boundHolder.countText.setBackgroundResource(R.drawable.gift_count_bg);
                        boundHolder.countText.setText("x" + gift.getGiftNum());
                        boundHolder.countText.setVisibility(View.VISIBLE);
                        // Restarts the GIF, which the binding code stops on unchecked cells.
                        if (boundHolder.giftImage.getDrawable() instanceof GifDrawable) ((GifDrawable) boundHolder.giftImage.getDrawable()).start();
                    } else {
                        boundHolder.countText.setVisibility(View.GONE);
                    }
                    boundHolder.giftContent.setBackgroundResource(gift.getIsChecked() ? R.drawable.zhibo_shape_gift_selected : R.drawable.zhibo_shape_gift_default);

                    GifUtil.showGifImage(boundHolder.giftImage, gift.getGift_id(), gift.getGift_image());
                    boundHolder.giftName.setText(gift.getGift_name());
                    boundHolder.giftPrice.setText(gift.getGift_price() + " " + context.getString(R.string.roomgift_txt_value));
                    boundHolder.ownedCountText.setSelected(gift.getIsChecked());
                }
            }
        });
        // From here the cell is drawn only from the gift's state, so rebinding after a data change
        // shows the current selection: unchecked cells hide the badge and stop their GIF.
        GifUtil.showGifImage(boundHolder.giftImage, gift.getGift_id(), gift.getGift_image());
        if (gift.getIsChecked()) {
            boundHolder.countText.setBackgroundResource(R.drawable.gift_count_bg);
            boundHolder.countText.setText("x" + gift.getGiftNum());
            boundHolder.countText.setVisibility(View.VISIBLE);
        } else {
            boundHolder.countText.setVisibility(View.GONE);
            if (boundHolder.giftImage.getDrawable() instanceof GifDrawable) ((GifDrawable) boundHolder.giftImage.getDrawable()).stop();
        }
        boundHolder.giftContent.setBackgroundResource(gift.getIsChecked() ? R.drawable.zhibo_shape_gift_selected : R.drawable.zhibo_shape_gift_default);
        boundHolder.ownedCountText.setSelected(gift.getIsChecked());
        boundHolder.giftName.setText(gift.getGift_name());
        boundHolder.giftPrice.setText(gift.getGift_price() + " " + context.getString(R.string.roomgift_txt_value));
        // Property 61 gifts show no price; the else branch restores visibility because a recycled
        // view may still carry INVISIBLE from an earlier gift.
        if (gift.getGift_property() == 61) {
            boundHolder.giftPrice.setVisibility(View.INVISIBLE);
        } else {
            boundHolder.giftPrice.setVisibility(View.VISIBLE);
        }
        // ownedCountText shows getBeibaoNum when it is above 0 and is hidden otherwise; this is
        // set on every bind for the same recycling reason.
        if (gift.getBeibaoNum() > 0) {
            boundHolder.ownedCountText.setVisibility(View.VISIBLE);
            boundHolder.ownedCountText.setText(gift.getBeibaoNum() + "");
        } else {
            boundHolder.ownedCountText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
