package com.brirovio.sina.libcommon.zhiboentity;

import java.util.List;

/**
 * Stream diagnostics shown by the room's SuperUtil dialog (Gson); the first dataValue entry is shown.
 */
public class SuperUtilData {
    public List<DataResult> dataValue;

    /** One stream's ingest state: addresses, delay in ms, bandwidth, frame rates and resolution. */
    public static class DataResult {
        public String inaddress;
        public String deployaddress;
        public String delay;
        public String inbandwidth;
        public String lfr;
        public String ofr;
        public String resolution;
        public String streamname;
    }
}
