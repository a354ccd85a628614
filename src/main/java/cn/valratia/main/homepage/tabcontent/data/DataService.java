/*
 * Android service that answers anchor-list requests arriving over EventBus with EventBus posts.
 * onAnchorDataReq runs on the main thread and keeps one OkGsonSurport per tab order id. It then
 * starts a refresh or a next-page load, or replies with the cached list. onCreate starts a
 * HandlerThread and registers with EventBus; onDestroy quits that looper and unregisters. The
 * service cannot be bound, and its thread's handler returns false for every message.
 */
package cn.valratia.main.homepage.tabcontent.data;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.PageTabEntityConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataService extends Service {
    private Handler handler;
    private Looper looper;

    /**
     * Keyed by tab order id. Nothing here removes entries, so each tab's loader and its cached
     * list live as long as the service.
     */
    Map<Integer, OkGsonSurport<AbsInfo>> surports = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("DataServer");
        thread.start();

        this.looper = thread.getLooper();
        handler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return handleServiceMessage(msg);
            }
        });

        EventBus.getDefault().register(this);
    }

    private boolean handleServiceMessage(Message msg) {

        return  false;
    }

    @Override
    public void onDestroy() {
        looper.quit();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers it with EventBus again.
        return START_STICKY;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnchorDataReq(final DataWrap.DataLoad load) {

        // 页面配置用这个
        PageTabEntityConfig config = (PageTabEntityConfig) load.getData();

        OkGsonSurport<AbsInfo> surport;

        // The response listener is created once per order id and captures the load of the first
        // request, so every later fetched result for this tab is posted with that first DataLoad.
        if (surports.containsKey(config.getOrder_id())) {
            surport = surports.get(config.getOrder_id());
        } else {
            surport = new OkGsonSurport<AbsInfo>(new AnchorSrc(config));
            surport.setDataResponse(new IDataSurport.IDataResponse() {
                @Override
                public void onResponse(List data, int opType, boolean isLastPageParam) {
                    // Fetched results carry 0 as the third argument. opType is 0 for a refresh, 1
                    // for load more, and 2 for a failure with null data.
                    DataWrap.DataReturn dr = new DataWrap.DataReturn(load, data, 0, opType, isLastPageParam);
                    EventBus.getDefault().post(dr);
                }
            });
            surports.put(config.getOrder_id(), surport);
        }

        // 0: 刷新, 1: 加载更多, 2: 返回已缓存的数据
        switch (load.type) {
            case 0:
                surport.refresh();
                break;

            case 1:
                surport.loadMore();
                break;
            case 2:
                // Cached replies pass the loader's current page, opType 0 and isLastPage false.
                // Any other load.type only creates the loader.
                DataWrap.DataReturn dr = new DataWrap.DataReturn(load, surport.getAnchors(), surport.page, 0, false);
                EventBus.getDefault().post(dr);
                break;
        }

    }
}
