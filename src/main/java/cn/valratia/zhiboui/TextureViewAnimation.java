/*
 * Plays a numbered sequence of bitmap frames on a transparent TextureView, drawing a clipped,
 * possibly scrolling text line and a row of digit images over each frame. start2 launches a loader
 * thread with its own looper, which decodes the first preloadCount frames into bitmapCache and
 * then starts a drawing thread. The drawing thread shows frame N about every frameDelay ms and
 * sends N to the loader, which drops N from the cache and decodes frame N plus preloadCount,
 * wrapping around in looping mode. The two threads share bitmapCache under its own lock, and
 * playback ends through stop(), reached via the stopPlayback message or when the surface is
 * destroyed.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import cn.valratia.activity.custom.MyApplication;

import com.pink.live.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class TextureViewAnimation extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Chooses how decodeBitmap reads paths: true after setAssetPath, as asset names; false, as
     * file system paths.
     */
    private boolean fromAssets = false;
    private int viewWidth;
    /**
     * 1 plays the frames once and 2 loops by wrapping indexes modulo frameCount; with any other
     * value no frame beyond the preloaded ones is ever loaded.
     */
    private int playMode = 1;
    private AssetManager assetManager;
    /**
     * Maps frame index to decoded bitmap and holds only frames not yet shown or being shown; every
     * access from either thread locks on the map itself.
     */
    private SparseArray<Bitmap> bitmapCache;
    private static final String TAG = TextureViewAnimation.class.getSimpleName();
    /**
     * Handler on the loader thread's looper; it is null until the thread started by
     * startFrameThread creates it.
     */
    private Handler frameHandler;
    private Thread animThread;
    /**
     * Loop flag of the drawing thread, cleared by stop() and at the end of one-shot playback;
     * start2 checks it to ignore repeated starts.
     */
    public boolean running = false;
    /**
     * Target milliseconds per frame, counting the drawing time.
     */
    private int frameDelay = 100;
    /**
     * How many frames are decoded ahead of the one being shown.
     */
    private int preloadCount = 5;
    /**
     * Both are negative, so they never clash with frame indexes, which start at 0. preloadFrames
     * starts preloading and stopPlayback ends playback.
     */
    private final int preloadFrames = -1;
    private final int stopPlayback = -2;
    private AnimationStateListener stateListener;
    private int frameCount;
    private int currentFrame = 0;
    private List<String> pathList;
    private Bitmap currentBitmap;
    private Surface surface;
    private Canvas canvas;
    private Rect clipRect = new Rect();
    private final int textSize = MyApplication.application.getResources().getDimensionPixelSize(R.dimen.anim_500_text_size);
    private Paint textPaint;
    /**
     * Digit cells in unscaled units that drawFrame multiplies by scale: each digit is digitWidth
     * wide, and the trailing image is digitHeight square.
     */
    private final int digitWidth=15;
    private final int digitHeight=18;
    /**
     * Top-left corner of the text area in unscaled units. The area is textAreaWidth wide and
     * labelPadding tall, and the digit row starts textSpacing pixels below it.
     */
    private final int numberX=148;
    private final int numberY=182;
    private final int labelPadding=20;
    private Rect digitRect;
    private final int textAreaWidth=40;
    private final int textSpacing=5;
    private String text="";
    /**
     * View width divided by 350, refreshed on every global layout; it stays 0 until the first
     * layout pass.
     */
    private float scale;
    /**
     * Indexes 0 to 9 map digit values to images; the final entry is drawn once after the digits.
     */
    private int[] digitResIds={R.mipmap.number_times_0,R.mipmap.number_times_1,R.mipmap.number_times_2,R.mipmap.number_times_3,
            R.mipmap.number_times_4,R.mipmap.number_times_5,R.mipmap.number_times_6,R.mipmap.number_times_7,
            R.mipmap.number_times_8,R.mipmap.number_times_9,R.mipmap.number_times,};
    private String numberText="";
    public TextureViewAnimation(Context context) {
        super(context);
        init(context);
    }

    public TextureViewAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextureViewAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 获取图片资源
     * @param name 图片名称
     */
    private Bitmap decodeBitmap(String name) {
        // Returns null when decoding fails. For assets an IOException also sends stopPlayback,
        // which this loader thread handles after the current message.
        Bitmap bitmap = null;
        if (fromAssets) {
            InputStream is;
            try {
                is = assetManager.open(name);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException, animation stop");
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
                frameHandler.sendEmptyMessage(stopPlayback);
            }
        } else {
            bitmap = BitmapFactory.decodeFile(name);
        }

        return bitmap;
    }

    /**
     * Runs on the loader thread. Example with preloadCount 5 and frameCount 20 in mode 1: message
     * 3 removes frame 3 and decodes frame 8, and message 15 is ignored because frame 20 does not
     * exist. In mode 2, message 17 removes frame 17 and decodes frame (5+17)%20 = 2.
     */
    private void onFrameMessage(int what) {
        if (what == preloadFrames) {
            //初始加载bitmap，进入动画线程。bitmapCache中的bitmap为即将要显示的bitmap。
            for (int i = 0; i < preloadCount; i++) {
                if (pathList.size() <= i) {
                    break;
                }

                Bitmap bitmap = decodeBitmap(pathList.get(i));
                synchronized (bitmapCache) {
                    bitmapCache.put(i, bitmap);
                }
            }

            // The drawing thread starts only after the preload, so its first frames are already
            // cached.
            startAnimationThread();
        }else if(what==stopPlayback){
            // stop() also quits this looper, so nothing queued after it is handled.
            stop();
        }else if (playMode==1){
            if (preloadCount + what > frameCount - 1) {//超出动画设定参数
                return;
            } else {
                Bitmap bitmap = decodeBitmap(pathList.get(preloadCount + what));
                synchronized (bitmapCache) {
                    bitmapCache.remove(what);
                    bitmapCache.put(preloadCount + what, bitmap);//加载动画需要展示的图片,移除已经展示过的图片
                }
            }
        }else if(playMode==2){
            if (preloadCount + what > frameCount - 1) {
                Bitmap bitmap = decodeBitmap(pathList.get((preloadCount + what) % frameCount));
                synchronized (bitmapCache) {
                    bitmapCache.remove(what);
                    bitmapCache.put((preloadCount + what) % frameCount, bitmap);
                }
            } else {
                Bitmap bitmap = decodeBitmap(pathList.get(preloadCount + what));
                synchronized (bitmapCache) {
                    bitmapCache.remove(what);
                    bitmapCache.put(preloadCount + what, bitmap);//加载动画需要展示的图片
                }
            }
        }
    }

    /**
     * 启动图片加载线程
     */
    private void startFrameThread() {
        // Looper.prepare must run before the Handler is built on this thread. Frame messages sent
        // by the drawing thread during the preload simply queue until loop() starts.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();

                frameHandler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == stopPlayback) {
                            onFrameMessage(stopPlayback);
                            // Quitting ends loop(), and with it this thread.
                            getLooper().quit();
                            return;
                        }
                        onFrameMessage(msg.what);//加载后续需要展示的图片
                    }
                };

                onFrameMessage(preloadFrames);
                Looper.loop();
            }
        }.start();
    }

    /**
     * 启动动画线程
     */
    private void startAnimationThread() {
        // Called on the loader thread, so onAnimationStart runs there and not on the UI thread.
        if (stateListener != null) {
            stateListener.onAnimationStart();
        }
        running = true;
        currentFrame = 0;
        animThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (running) {//是否在运行中
                    try {
                        long ct = System.currentTimeMillis();//控制每帧动画之间的间距
                        drawFrame();//解析动画指定的图片并展示
                        // Sleeps whatever is left of frameDelay: a draw taking 30 ms sleeps 70 ms,
                        // and one taking 120 ms does not sleep.
                        sleep(frameDelay-(System.currentTimeMillis()-ct)>0?frameDelay-(System.currentTimeMillis()-ct):0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure may leave the canvas locked, so it is posted back before
                        // waiting a full frame. currentFrame advances only as the last step of
                        // drawFrame, so the same frame is retried.
                        try {
                            surface.unlockCanvasAndPost(canvas);
                        } catch (Exception ignored) {
                        }
                        try {
                            sleep(frameDelay);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                // Clears once the loop exits, so a finished animation leaves the view transparent.
                clearCanvas();//清理画布
            }
        };
        animThread.start();
    }

    /**
     * 绘制动画帧,根据需要进行解析动画并展示在指定控件上面
     */
    private void drawFrame() {
        // In looping mode the end branch below is never reached; frame 20 of 20 becomes frame 0.
        if (playMode==2 && currentFrame >= frameCount) {//循环播放时回到开头
            currentFrame = currentFrame%frameCount;
        }
        if(currentFrame>=frameCount){
            running=false;
            frameHandler.sendEmptyMessage(stopPlayback);
            clearCanvas();
        }else{
            Bitmap cached;
            synchronized (bitmapCache) {
                cached = bitmapCache.get(currentFrame, null);
            }
            // Frame not decoded yet: the canvas is cleared and the same index is tried on the next
            // tick, since currentFrame is not advanced.
            if(cached==null){
                clearCanvas();
            }else{
                currentBitmap = cached;
                // Tells the loader this frame is taken, so it drops it and decodes the frame
                // preloadCount ahead.
                frameHandler.sendEmptyMessage(currentFrame);
                canvas = surface.lockCanvas(clipRect);
                if (canvas != null) {//画布
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);//清空画布
                    canvas.drawBitmap(currentBitmap, null, clipRect, null);//底部的动画布局,铺满整张画布

                    Point point=getFontSize();

                    //文本宽度超出显示区域时，需要滚动显示
                    boolean needAnim=false;
                    if(point.x>(textAreaWidth*scale)){
                        needAnim=true;
                    }

                    //100%的遮罩坐标，遮罩之后就是我们看到的文本
                    int textMaskStartX=(int)(numberX*scale);
                    int textMaskStartY=(int)(numberY*scale);
                    float textMaskEndX=(numberX+textAreaWidth)*scale;
                    float textMaskEndY=(labelPadding)*scale+textMaskStartY;

                    RectF textMaskRectF=new RectF(textMaskStartX,textMaskStartY,textMaskEndX,textMaskEndY);
                    canvas.save();
                    canvas.clipRect(textMaskRectF);
                    Paint.FontMetricsInt fontMetrics=textPaint.getFontMetricsInt();

                    //文本居中显示，计算基线位置
                    float baselineY=textMaskStartY+(point.y-fontMetrics.top-fontMetrics.bottom)/2;

                    // Negative when the text is narrower than the area, so subtracting it shifts
                    // the text right. Text 40 px wide in an 80 px area (scale 2) gives -20 and
                    // starts 20 px in.
                    int centerOffset=(int)((point.x-textAreaWidth*scale)/2);

                    int animOffset=0;

                    if(needAnim) {
                        // Moves the text left in step with the frame: with text 120 px wide and
                        // frameCount 20, frame 10 shifts it 10*(120-40)/20 = 40 px.
                        animOffset=currentFrame*(point.x-textAreaWidth)/frameCount;
                    }else{
                        animOffset=centerOffset;
                    }
                    canvas.drawText(text,textMaskStartX-animOffset,baselineY, textPaint);
                    canvas.restore();


                    // Each character must be a decimal digit, because its numeric value indexes
                    // digitResIds.
                    char[] digits=numberText.toCharArray();

                    int allDigitWidth=digits.length*digitWidth;

                    // Adds one square cell for the trailing image.
                    allDigitWidth+=digitHeight;

                    // Centres the row on the frame bitmap's width in unscaled units. For "12" the
                    // row is 2*15+18 = 48, and a 350-wide bitmap gives a start of (350-48)/2 =
                    // 151, times scale.
                    int startPointX=(int)(((currentBitmap.getWidth()-allDigitWidth)/2)*scale);


                    // Runs one step past the digits to draw the final image; each image is decoded
                    // from resources on every frame.
                    for(int i=0;i<=digits.length;i++){
                        Bitmap bitmap;
                        int startX=(int)(startPointX+(digitWidth*i*scale));
                        int startY=(int)(textMaskRectF.bottom+textSpacing);
                        if(i==digits.length){
                             int res=digitResIds[digitResIds.length-1];
                            bitmap=BitmapFactory.decodeResource(getResources(),res);

                            digitRect=new Rect(startX,startY,(int)(startX+digitHeight*scale),(int)(startY+digitHeight*scale));
                        }else {
                            int number =  Character.getNumericValue(digits[i]);
                            int res=digitResIds[number];
                            bitmap = BitmapFactory.decodeResource(getResources(),res);

                            digitRect=new Rect(startX,startY,(int)(startX+digitWidth*scale),(int)(startY+digitHeight*scale));
                        }
                        Rect tempRect=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                        canvas.drawBitmap(bitmap,tempRect, digitRect, null);
                    }
                    surface.unlockCanvasAndPost(canvas);
                    // Each decoded frame is shown once, so its bitmap is recycled right after
                    // posting; in looping mode the loader decodes a fresh copy for the next pass.
                    currentBitmap.recycle();
                    currentFrame++;
                }
            }
        }
    }

    /**
     * Measures the tight pixel bounds of text with textPaint: x is the width and y the height.
     */
    private Point getFontSize(){
        Point point=new Point();
        Rect bounds=new Rect();
        char[] chars=text.toCharArray();
        textPaint.getTextBounds(chars,0,text.length(),bounds);
        point.x=bounds.width();
        point.y=bounds.height();
        return point;
    }

    /**
     * 开始动画
     */
    public void start2() {
        // Ignored while playing; otherwise it needs a non-empty pathList and, for file paths, an
        // existing first file.
        if (running) {
            return;
        }

        if (pathList == null) {
            throw new NullPointerException("pathList can not be null.");
        }

        if (pathList.size() == 0) {
            return;
        }

        if (!fromAssets && !new File(pathList.get(0)).exists()) {
            return;
        }

        // frameCount is fixed here from the list, so a later change to pathList takes effect only
        // on a new start.
        frameCount = pathList.size();//获取动画需要展示的图片数量
        startFrameThread();//启动图片加载线程
    }

    public void init(Context context){
        //1.创建bitmap缓存
        bitmapCache = new SparseArray<>();//初始bitmap数组
        //2.设置背景为透明
        setOpaque(false);
        //3.设置Surface生命周期回调
        setSurfaceTextureListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                viewWidth=TextureViewAnimation.this.getMeasuredWidth();
                // Layout constants are multiplied by this, so a 700 px wide view gives scale 2.
                scale=viewWidth/350f;
            }
        });

        textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
    }


    /**
     * 设置assets中的动画图片目录
     * @param context
     */
    public void setAssetPath(Context context, String dirPath) {
        // On an empty directory or an IOException, pathList and fromAssets keep their previous
        // values.
        assetManager = context.getAssets();

        try {
            String[] list = assetManager.list(dirPath);
            if (list.length == 0) {
                Log.e(TAG, "no file in this asset directory");
            }else {
                for (int i = 0; i < list.length; i++) {
                    list[i] = dirPath + File.separator + list[i];//拼接图片完整路径
                }

                // Frames play in the order the listing returns them.
                pathList = Arrays.asList(list);//获取每张图片的位置
                fromAssets = true;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Both strings are read by the drawing thread on each frame, so a change shows from the next
     * frame.
     */
    public void setText(String txt,String numberText){
        this.text=txt;
        this.numberText=numberText;
    }

    /**
     * 停止动画
     */
    public void stop() {
        // Runs on the loader thread for stopPlayback, or from onSurfaceTextureDestroyed;
        // onAnimationStop runs on whichever thread called it.
        running = false;
        currentFrame = 0;
        synchronized (bitmapCache) {
            bitmapCache.clear();
        }

        if (frameHandler != null) {
            // Quitting the loader's looper drops its pending frame messages and ends that thread.
            frameHandler.getLooper().quit();
        }

        if (animThread != null) {
            // Interrupts the drawing thread's sleep; its loop exits once it next checks running.
            animThread.interrupt();
        }

        if (stateListener != null) {
            stateListener.onAnimationStop();
        }
    }

    /**
     * 清理画布
     */
    public void clearCanvas() {
        // Any failure, such as having no surface yet, is printed and ignored.
        try {
            canvas = surface.lockCanvas(clipRect);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // drawFrame and clearCanvas draw through this Surface, so frames reach the screen only
        // after this callback.
        this.surface = new Surface(surface);
        clipRect.set(0,0,width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stop();
        this.surface.release();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // clipRect bounds every lock and draw; it is set when the surface comes and when its size changes.
        clipRect.set(0,0,width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Both callbacks run on the thread that starts or stops playback, which need not be the UI
     * thread.
     */
    public interface AnimationStateListener {
        public void onAnimationStart();
        public void onAnimationStop();
    }

    /**
     * 动画开始结束，设置动画监听回调
     */
    public void setAnimationStateListener(AnimationStateListener listener) {
        this.stateListener = listener;
    }
}
