/*
 * Turns system notes from native callback 5669 into danmu events. The listener filters notes by
 * type, and dispatchNote decides whether each remaining note is shown. postNote then wraps the
 * note content in an InfoMsg and posts it on the default EventBus. Notes of type 4 or 6 also
 * depend on the global fish-message switch, which is read again for every note. unregister removes
 * the listener by the same id.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.Danmu;

import android.view.View;

import com.brirovio.sina.game.liveassistant.live.bean.EventDanmu;
import com.brirovio.sina.libcommon.crs.CrsSystemNoteBase;
import com.brirovio.sina.libcommon.crs.CrsSystemNoteNew;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.utils.UtilSwitch;

import org.greenrobot.eventbus.EventBus;

public class SystemDanmuPresenter {
    private View view;

    public SystemDanmuPresenter(View view) {
        this.view = view;
    }

    /**
     * Every note is posted with message type -2 and zero sender and receiver ids, so only the
     * content text tells notes apart.
     */
    private void postNote(CrsSystemNoteBase crsSystemNoteBase) {
        InfoMsg infoMsgDanmu =new InfoMsg((byte) -2, 0, 0, "", "", crsSystemNoteBase.getContent());
        EventBus.getDefault().post(new EventDanmu(infoMsgDanmu));
    }

    private void dispatchNote(CrsSystemNoteNew crsSystemNoteNew) {

        // The switch is read on each call, so toggling it affects later notes without registering
        // again. It only changes the outcome for types 4 and 6.
        boolean isShowFishNote = (UtilSwitch.getInstance().isFishMsgShow()
                && (crsSystemNoteNew.getType() == 4
                || crsSystemNoteNew.getType() == 6));
        // Types 0, 1, 2, 3 and 100 are posted whatever the switch says. For example, type 6 with
        // the switch off matches no branch and is dropped, while type 3 is always posted.
        if (crsSystemNoteNew.getType() == 0) {
            postNote((CrsSystemNoteBase) crsSystemNoteNew);
        } else if (crsSystemNoteNew.getType() == 1) {
            postNote((CrsSystemNoteBase) crsSystemNoteNew);
        } else if (crsSystemNoteNew.getType() == 2) {
            postNote((CrsSystemNoteBase) crsSystemNoteNew);
        } else if (crsSystemNoteNew.getType() == 3
                || crsSystemNoteNew.getType() == 100
                || isShowFishNote) {
            postNote((CrsSystemNoteBase) crsSystemNoteNew);
        }
    }

    public void register() {
        // 5669: system note
        LogicCenter.getInstance().getJniCallBackManager().putListener(5669, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean result, Object data) {
                CrsSystemNoteNew crsSystemNoteBase = (CrsSystemNoteNew) data;
                int type = crsSystemNoteBase.getType();
                // Only types 1, 2, 3, 4 and 6 pass this filter. Any other type, such as 5, is
                // ignored before dispatchNote runs.
                switch (type)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:{
                        dispatchNote(crsSystemNoteBase);
                        if (type == 3 && crsSystemNoteBase.getSubtype() == 100)
                        {
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * This must match the id used in register.
     */
    public void unregister() {
        LogicCenter.getInstance().getJniCallBackManager().removeListener(5669);
    }
}
