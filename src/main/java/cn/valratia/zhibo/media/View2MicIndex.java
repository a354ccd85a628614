/*
 * Maps mic numbers 1 and 2 onto two container views through viewIdex, and switchView swaps that
 * mapping so the mics trade views. Each view is either a RelativeLayout whose child 0 is the
 * background image and child 1 the overlay, or a single ImageView serving as both. Bitmaps are
 * kept per mic so a swap can redraw them in each mic's new view.
 */
package cn.valratia.zhibo.media;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class View2MicIndex {
    private View[] mViews;
    /**
     * Entry m-1 is the mViews slot for mic m, and slot 0 is the big view; callers must pass mic 1
     * or 2.
     */
    private int[] viewIdex = new int[2];
    private Bitmap[] mBitmaps = new Bitmap[2];
    private static final int DEFAULT_SPEAKMIC_MIC = 1;
    public View2MicIndex(View view1, View view2) {
        viewIdex[0] = 0;
        viewIdex[1] = 1;
        mViews = new View[2];
        mViews[0] = view1;
        mViews[1] = view2;
    }

    private ImageView getSubImageView(View view, int index) {
        ImageView imageView = null;
        if (view instanceof RelativeLayout){
            // Throws ClassCastException if that child is not an ImageView; a missing child gives
            // null.
            imageView = (ImageView)((RelativeLayout)view).getChildAt(index);
        } else if (view instanceof ImageView) {
            imageView = (ImageView)view;
        } else {
            imageView = null;
        }
        return imageView;
    }

    public void clear() {
        if (getShowView(1) != null)
            getShowView(1).setImageDrawable(null);
        if (getShowView(2) != null)
            getShowView(2).setImageDrawable(null);
    }

    public ImageView getBgView(int micIndex) {
        return getSubImageView(mViews[viewIdex[micIndex - 1]], 0);
    }

    public ImageView getDefaultView() {
        return getShowView(DEFAULT_SPEAKMIC_MIC);
    }

    public int getMainViewMic(){
        // viewIdex is always a permutation of 0 and 1, so this gives the mic in slot 0: [0,1]
        // gives 1, [1,0] gives 2.
        return 1 + viewIdex[0];
    }

    public ImageView getShowView(int micIndex) {
        return getSubImageView(mViews[viewIdex[micIndex - 1]], 1);

    }

    public boolean isBigView(int micIndex) {
        return viewIdex[micIndex - 1] == 0;
    }

    public boolean isRoomType() {
        return mViews[0] != null && mViews[1] != null;
    }

    public void setMicBackGround(int micIndex, Bitmap bitmap) {
        // The overlay is cleared first; a null bitmap hides the whole container rather than
        // clearing the background.
        getShowView(micIndex).setImageDrawable(null);
        if (bitmap == null) {
                 setVisibility(micIndex, View.INVISIBLE);
        } else {
            getBgView(micIndex).setImageBitmap(bitmap);
             setVisibility(micIndex, View.VISIBLE);
        }
        // Stored by mic number, not by view slot.
        mBitmaps[micIndex - 1] = bitmap;
    }

    public void setVisibility(int micIndex, int state) {
        // Mic numbers of zero or below are ignored.
        if (!(micIndex == 0 || micIndex < 0)) {
            mViews[viewIdex[micIndex - 1]].setVisibility(state);
        }
    }

    public void switchView() {
        int temp = viewIdex[0];
        viewIdex[0] = viewIdex[1];
        viewIdex[1] = temp;

        //播放新的主麦克风的大头像。
        for(int i = 1;i<=2;i++){
            // After the swap each mic's stored bitmap is redrawn into its new view; a mic with no
            // bitmap leaves that view's background unchanged.
            getShowView(i).setImageDrawable(null);
            if (mBitmaps[i - 1] != null) {
                getBgView(i).setImageBitmap(mBitmaps[i-1]);
            }
        }
    }

}
