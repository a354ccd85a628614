/*
 * Floats like icons up from the bottom centre of the layout. Each addLikeIcon call adds an
 * ImageView, fades and scales it in, moves it along a BezierEvaluator path to a random point on
 * the top edge while it fades out, and removes it when the animation ends. The measured size
 * cached in onMeasure feeds the random path points. During init a background thread fetches the
 * current time and posts it through dateHandler. If that time lies in the logged-in user's zan
 * date range, icons cached on disk replace the five bundled ones.
 */
package cn.valratia.zhiboui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.ZanImageUpdate;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.Settings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {
    /**
     * Four shared interpolators built in init; createAnimator picks one of them at random for each
     * icon.
     */
    private Interpolator[] interpolators;
    /**
     * Measured height and width cached by onMeasure; both stay 0 until the first measure pass.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * Pool of icons picked from at random. It starts as the five bundled icons and may be swapped
     * for the disk-cached set by loadZanImages.
     */
    private Drawable[] drawables;
    /**
     * Half the intrinsic size of the first bundled icon (see init), used for the shared
     * layoutParams and for the start point of the path.
     */
    private int iconHeight;
    private int iconWidth;
    /**
     * One LayoutParams instance shared by every emitted ImageView, aligned to the bottom and
     * centred horizontally.
     */
    private LayoutParams layoutParams;
    /**
     * Set true in init and not changed elsewhere in this class; addLikeIcon does nothing while it
     * is false.
     */
    private boolean emitEnabled;
    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private Random random = new Random();
    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * view. Message 0 carries the server time in milliseconds as a Long for loadZanImages. The
     * field is set to null once the zan images are applied, or at once when there is no zan info.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PeriscopeLayout.this.loadZanImages(((Long) msg.obj).longValue());

                    return;
                default:
                    return;
            }
        }
    };
    private Context context;

    /**
     * Time in milliseconds of the last emitted icon, shared by the 50 ms throttle in addLikeIcon
     * and isEmitReady.
     */
    long lastEmitTime = 0;

    /**
     * Parses a yyyy-MM-dd string to milliseconds at midnight in the device's default time zone. It
     * returns 0 when parsing fails, so callers treat 0 as no date.
     */
    private long parseDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateset = null;
        try {
            dateset = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateset == null) {
            return 0;
        }
        return dateset.getTime();
    }

    /**
     * Removes the icon view from the layout when its whole animation set ends, so emitted views do
     * not pile up in the layout.
     */
    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;

        public AnimEndListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            PeriscopeLayout.this.removeView(this.target);
        }
    }

    /**
     * Moves the view to each evaluated PointF and fades alpha from 1 to 0 across the path; at
     * fraction 0.25, for example, alpha is 0.75.
     */
    private class BezierListenr implements ValueAnimator.AnimatorUpdateListener {
        private View target;

        public BezierListenr(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            this.target.setX(pointF.x);
            this.target.setY(pointF.y);
            this.target.setAlpha(1.0f - animation.getAnimatedFraction());
        }
    }

    /**
     * Chains the 500 ms fade-and-scale-in with the 3000 ms path animation, about 3.5 s per icon,
     * and gives the set one of the four interpolators at random.
     */
    private Animator createAnimator(View target) {
        Animator alphaScale = createAlphaScaleSet(target);
        Animator bezier = createBezierAnimator(target);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(new Animator[]{alphaScale});
        set.playSequentially(new Animator[]{alphaScale, bezier});
        set.setInterpolator(this.interpolators[this.random.nextInt(this.interpolators.length)]);
        set.setTarget(target);
        return set;
    }

    /**
     * Returns a random point inside the view with margins. x falls in [0, viewWidth - 10) and y in
     * [0, viewHeight - 100), with y divided by divisor using integer division. For a 500 x 800
     * view and divisor 2, x is below 490 and y below 350. Before measuring, the bounds fall back
     * to 10 and 100, so nextInt always gets a positive bound.
     */
    private PointF randomPoint(int divisor) {
        int width = this.viewWidth - 10;

        if (width <= 0)
            width = 10;

        PointF pointF = new PointF();
        pointF.x = this.random.nextInt(width);
        width = this.viewHeight - 100;

        if (width <= 0)
            width = 100;

        pointF.y = this.random.nextInt(width) / divisor;
        return pointF;
    }

    /**
     * Fades and scales the view from 0.2 to full size over 500 ms with a linear interpolator.
     */
    private AnimatorSet createAlphaScaleSet(View target) {
        Animator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, new float[]{0.2f, 1.0f});
        Animator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, new float[]{0.2f, 1.0f});
        Animator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, new float[]{0.2f, 1.0f});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(new Animator[]{alpha, scaleX, scaleY});
        set.setTarget(target);
        return set;
    }

    /**
     * Swaps in the disk-cached zan icons when the server time falls between the parsed dt_start
     * and dt_end, both ends included. Both ends parse to midnight, so a time later on the day of
     * dt_end is already past end and the bundled icons stay. Only the size of imgUrl is used here:
     * for each position j, file j under the gift cache directory is decoded.
     */
    private void loadZanImages(long dates) {
        Drawable[] zanimage = null;
        if (AppKernelManager.localUser.getZanInfo() != null && AppKernelManager.localUser.getZanInfo().imgUrl != null && AppKernelManager.localUser.getZanInfo().imgUrl.size() > 0) {
            int imgSize = AppKernelManager.localUser.getZanInfo().imgUrl.size();
            if (imgSize > 0) {
                long start = 0, end = 0;
                if (AppKernelManager.localUser.getZanInfo() != null) {
                    start = parseDate(AppKernelManager.localUser.getZanInfo().dt_start);
                    end = parseDate(AppKernelManager.localUser.getZanInfo().dt_end);
                }

                // Both dates must parse to non-zero values before the range is checked.
                if (start != 0 && end != 0 && start <= dates && dates <= end) {
                    zanimage = new Drawable[imgSize];
                    List<ZanImageUpdate.ImageInfo> imagelist = AppKernelManager.localUser.getZanInfo().imgUrl;
                    for (int j = 0; j < imagelist.size(); j++) {
                        Bitmap bitmap = BitmapFactory.decodeFile(Settings.giftCacheDir + "/" + "res/imageZanFormWeb" + j);
                        zanimage[j] = new BitmapDrawable(bitmap);
                    }
                }
            }
            // The pool is replaced only when images were actually built, and the handler is
            // dropped after that.
            if (zanimage != null && zanimage.length > 0) {
                drawables = zanimage;
                dateHandler = null;
            }
        }

    }

    /**
     * Builds the 3000 ms flight path. It starts at the bottom centre, ((viewWidth - iconWidth) /
     * 2, viewHeight - iconHeight), and ends at a random x on the top edge, y = 0. The two extra
     * points come from randomPoint, the first with its y range halved. For viewWidth 500 and
     * iconWidth 44, the start x is 228.
     */
    private ValueAnimator createBezierAnimator(View target) {
        BezierEvaluator evaluator = new BezierEvaluator(randomPoint(2), randomPoint(1));
        // The end x uses the live width rather than viewWidth, with 10 as a fallback so nextInt
        // gets a positive bound.
        int width = getWidth();

        if (width <= 0)
            width = 10;

        ValueAnimator animator = ValueAnimator.ofObject(evaluator, new Object[]{new PointF((float) ((this.viewWidth - this.iconWidth) / 2), (float) (this.viewHeight - this.iconHeight)), new PointF((float) this.random.nextInt(width), 0.0f)});
        animator.addUpdateListener(new BezierListenr(target));
        animator.setTarget(target);
        animator.setDuration(3000);
        return animator;
    }

    public PeriscopeLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @TargetApi(21)
    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Loads the five bundled icons, sizes every emitted view at half the first icon's intrinsic
     * size, prepares the interpolator pool and starts the server time lookup.
     */
    private void init() {
        this.emitEnabled = true;
        Drawable like1 = getResources().getDrawable(R.mipmap.icon_like1);
        Drawable like2 = getResources().getDrawable(R.mipmap.icon_like2);
        Drawable like3 = getResources().getDrawable(R.mipmap.icon_like3);
        Drawable like4 = getResources().getDrawable(R.mipmap.icon_like4);
        Drawable like5 = getResources().getDrawable(R.mipmap.icon_like5);
        this.drawables = new Drawable[5];
        this.drawables[0] = like1;
        this.drawables[1] = like2;
        this.drawables[2] = like3;
        this.drawables[3] = like4;
        this.drawables[4] = like5;
        // Integer division rounds down before doubling: an intrinsic height of 90 gives 22 * 2 =
        // 44.
        this.iconHeight = (like1.getIntrinsicHeight() / 4) * 2;
        this.iconWidth = (like1.getIntrinsicWidth() / 4) * 2;
        this.layoutParams = new LayoutParams(this.iconWidth, this.iconHeight);
        this.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.interpolators = new Interpolator[4];
        this.interpolators[0] = this.linearInterpolator;
        this.interpolators[1] = this.accelerateInterpolator;
        this.interpolators[2] = this.decelerateInterpolator;
        this.interpolators[3] = this.accelerateDecelerateInterpolator;
        getDateFromWords();
    }

    /**
     * Emits one icon unless the last one went out less than 50 ms ago, which limits rapid calls to
     * at most 20 icons per second. The else branch reloads the bundled icons when the pool is null
     * or empty, then emits the same way. Any exception while emitting is caught and that icon is
     * simply dropped.
     */
    public void addLikeIcon() {
        if (emitEnabled) {
            long curTime = System.currentTimeMillis();
            if (curTime - this.lastEmitTime >= 50) {
                this.lastEmitTime = curTime;
                try {
                    ImageView imageView = new ImageView(getContext());
                    if (this.drawables != null && this.drawables.length > 0) {
                        imageView.setImageDrawable(this.drawables[this.random.nextInt(this.drawables.length)]);
                        imageView.setLayoutParams(this.layoutParams);
                        addView(imageView);
                        Animator animator = createAnimator(imageView);
                        animator.addListener(new AnimEndListener(imageView));
                        animator.start();
                    } else {
                        Drawable like1 = getResources().getDrawable(R.mipmap.icon_like1);
                        Drawable like2 = getResources().getDrawable(R.mipmap.icon_like2);
                        Drawable like3 = getResources().getDrawable(R.mipmap.icon_like3);
                        Drawable like4 = getResources().getDrawable(R.mipmap.icon_like4);
                        Drawable like5 = getResources().getDrawable(R.mipmap.icon_like5);
                        this.drawables = new Drawable[5];
                        this.drawables[0] = like1;
                        this.drawables[1] = like2;
                        this.drawables[2] = like3;
                        this.drawables[3] = like4;
                        this.drawables[4] = like5;
                        imageView.setImageDrawable(this.drawables[this.random.nextInt(this.drawables.length)]);
                        imageView.setLayoutParams(this.layoutParams);
                        addView(imageView);
                        Animator animator = createAnimator(imageView);
                        animator.addListener(new AnimEndListener(imageView));
                        animator.start();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reports ready only after strictly more than 50 ms since the last emit, while addLikeIcon
     * already emits at exactly 50 ms.
     */
    public boolean isEmitReady() {
        return System.currentTimeMillis() - this.lastEmitTime > 50;
    }

    /**
     * Starts the server time lookup only when there is a logged-in user with zan info; otherwise
     * the handler is dropped at once. The result reaches loadZanImages on the handler's thread,
     * and any failure is printed while the bundled icons stay in place.
     */
    public void getDateFromWords() {
        if (AppKernelManager.localUser != null && AppKernelManager.localUser.getZanInfo() != null) {
            // Reads the current date from a server response header
            new Thread(new Runnable() {
                @Override
                public void run() {
                    URLConnection con = null;
                    try {
                        URL url = new URL("http://www.baidu.com");
                        con = url.openConnection();
                        con.connect();
                        // getDate gives the Date header in milliseconds, or 0 when the response
                        // has none.
                        long time = con.getDate();
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = time;
                        dateHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Only an HTTP connection has a disconnect call.
                        if (con instanceof HttpURLConnection) {
                            ((HttpURLConnection) con).disconnect();
                        }
                    }
                }
            }).start();
        } else {
            dateHandler = null;
        }
    }

    /**
     * Caches the measured size on each pass for the random points and the path start used by later
     * emits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }
}
