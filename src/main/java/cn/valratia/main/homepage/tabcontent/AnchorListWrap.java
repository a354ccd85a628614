/*
 * Process-wide singleton that remembers the position of a selected anchor within the current list
 * of a data source, so callers can step to neighbouring anchors. The source is held weakly; once
 * it is collected, or if it was never set, lookups throw inside the try blocks and the methods
 * return null or leave the position unchanged.
 */
package cn.valratia.main.homepage.tabcontent;

import cn.valratia.main.homepage.tabcontent.data.OkGsonSurport;

import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class AnchorListWrap {
    static AnchorListWrap instance;
    private int index;
    private WeakReference<OkGsonSurport<AbsInfo>> surport;

    private AnchorListWrap() {
    }

    public static AnchorListWrap getInstance() {
        if (instance == null) {
            instance = new AnchorListWrap();
        }
        return instance;
    }

    private List<AbsInfo> getList() {
        return surport.get().getAnchors();
    }

    /**
     * Stores the position of the first anchor with this id; an unknown id keeps the previous
     * position.
     */
    public void selectAnchor(long id) {
        try {
            for (int i = 0; i < getList().size(); i++) {
                ZhuboInfo.AnchorInfo anchorInfo = (ZhuboInfo.AnchorInfo) getList().get(i);
                if (anchorInfo.id == id) {
                    index = i;
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public void setDataSource(OkGsonSurport<AbsInfo> dataSurport) {
        this.surport = new WeakReference<>(dataSurport);
    }

    /**
     * Reads the item at index + 1, so the last anchor yields null. When fewer than three items
     * remain from the position, for example size 10 and index 8, it asks the source to load more.
     */
    public ZhuboInfo.AnchorInfo next() {
        ZhuboInfo.AnchorInfo anchorInfo = null;
        try {
            anchorInfo = (ZhuboInfo.AnchorInfo) getList().get(index + 1);
            //这里提前加载数据
            if (getList().size() - index < 3)
                surport.get().loadMore();
        } catch (Exception e) {

        }
        return anchorInfo;
    }

    /**
     * At index 0 the lookup at -1 throws and null is returned.
     */
    public ZhuboInfo.AnchorInfo previous() {
        ZhuboInfo.AnchorInfo anchorInfo = null;
        try {
            anchorInfo = (ZhuboInfo.AnchorInfo) getList().get(index - 1);
        } catch (Exception e) {

        }
        return anchorInfo;
    }

}
