package com.brirovio.sina.libcommon.crs;

import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_100;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_101;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_102;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 5669 新系统公告: notes of type 1-6 (dialog, 飘屏, system danmu), the hourly ranking (type 8 state,
 * 9 close, 10 refresh) and the 夺宝 draw (100 开奖, 101 进度, 102 票数).
 * <p>
 * json: {type, subtype, content} plus, by type, in the same object:
 * 8: rank, show_word; 100: duobaoid, msg (falls back to content), type2; 101: duobaoid, progress;
 * 102: duobaoid, authorid, num. The objects of the other types stay null.
 */
public class CrsSystemNoteNew extends CrsSystemNoteBase {
    public static final int CRS_MSG = 5669;

    private transient HourListEntity hourListEntity;
    private transient DuobaoInfo_100 mDuobaoInfo100;
    private transient DuobaoInfo_101 mDuobaoInfo101;
    private transient DuobaoInfo_102 mDuobaoInfo102;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    /**
     * 用于创建对象时进行json解析. Throws on a body that is not a JSON object.
     */
    public static CrsSystemNoteNew parse(String json) {
        CrsSystemNoteNew note = fromJson(json, CrsSystemNoteNew.class);
        if (note == null) {
            return null;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        switch (note.getType()) {
            case 8:
                note.hourListEntity = GSON.fromJson(json, HourListEntity.class);
                break;
            case 100: {
                DuobaoInfo_100 info = new DuobaoInfo_100();
                info.setDuobaoId100(obj.optInt("duobaoid"));
                info.setMsg(obj.optString("msg", note.getContent()));
                info.setType2(obj.optInt("type2"));
                note.mDuobaoInfo100 = info;
                break;
            }
            case 101: {
                DuobaoInfo_101 info = new DuobaoInfo_101();
                info.setDuobaoId101(obj.optInt("duobaoid"));
                info.setProgress(obj.optInt("progress"));
                note.mDuobaoInfo101 = info;
                break;
            }
            case 102: {
                DuobaoInfo_102 info = new DuobaoInfo_102();
                info.setDuobaoId102(obj.optInt("duobaoid"));
                info.setAuthorId(obj.optLong("authorid"));
                info.setNum(obj.optLong("num"));
                note.mDuobaoInfo102 = info;
                break;
            }
            default:
                break;
        }
        return note;
    }

    /** Type 8 only. */
    public HourListEntity getHourListEntity() {
        return hourListEntity;
    }

    /** Type 100 only. */
    public DuobaoInfo_100 getmDuobaoInfo100() {
        return mDuobaoInfo100;
    }

    /** Type 101 only. */
    public DuobaoInfo_101 getmDuobaoInfo101() {
        return mDuobaoInfo101;
    }

    /** Type 102 only. */
    public DuobaoInfo_102 getmDuobaoInfo102() {
        return mDuobaoInfo102;
    }
}
