/*
 * An image view that drops its drawable while its window is hidden and reloads it from a stored
 * resource id when the window becomes visible again, so a large image holds no memory in the
 * background. The id comes from the custom srcn attribute and is loaded right away during
 * inflation.
 */
package com.brirovio.sina.libcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.utils.UtilLog;

public class BigImageView extends AppCompatImageView {
    private int resId;

    /**
     * When built from code no attributes are read, so resId stays 0.
     */
    public BigImageView(Context context) {
        super(context);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public BigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void releaseImage() {
        UtilLog.error("answer", "release image");
        setImageDrawable(null);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray= context.obtainStyledAttributes(attrs, R.styleable.bigimageview);
        resId = typedArray.getResourceId( R.styleable.bigimageview_srcn,0);
        if (resId!=0) {
            setImageResource(resId);
        }
        // The TypedArray is returned to the shared pool once the id has been read.
        typedArray.recycle();
    }

    private void reloadImage() {
        UtilLog.error("answer","reload image");
        setImageResource(resId);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both release the image; only VISIBLE reloads it.
        if(visibility==VISIBLE){
            reloadImage();
        }else if(visibility==INVISIBLE){
            releaseImage();
        }else if(visibility==GONE){
            releaseImage();
        }
    }
}
