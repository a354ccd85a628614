/*
 * Fetches a reply over HTTP GET and keeps one character of it as the best-IP setting. Update
 * starts the asynchronous request with three retries. On success the body goes to parseXml, which
 * writes Constant.BestIp and passes the same value to SNetworkInfo's refresh interval. A failed
 * request changes neither.
 */
package com.brirovio.sina.libcommon.bin;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.utils.SNetworkInfo;

public class AvsBestIpBin {

    private static final String TAG = AvsBestIpBin.class.getSimpleName();
    private int nCount = 0;

    public static final int MSG_AVS_BEST_IP_NET = 800;

    public void AvsBestIpData(){
    }
    public void Update(){
        nCount = 0;
        final String url = String.format("http://external.live-host.example:2080/cgi-bin/query_isp.fcgi");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestRetryCount(3);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String str = responseInfo.result;
                parseXml(str);
            }

            @Override
            public void onFailure(HttpException httpException,
                                  String message) {
            }
        });
    }

    private void parseXml(String result) {
        if (null != result)
        {
            try
            {
                // Keeps the text from the last "isp_nu=" onward. If the marker is absent,
                // lastIndexOf gives -1 and substring throws, and the empty catch leaves the stored
                // value as it was.
                String sBestIp_front = result.substring(result.lastIndexOf("isp_nu="));
                // Takes the single character right after the seven-character marker:
                // "...isp_nu=3&x" yields "3". A reply ending right after the marker throws and is
                // ignored.
                String sBestIp = sBestIp_front.substring(7,8);
                if (sBestIp_front !=null)
                {
                    Constant.BestIp = sBestIp;
                    SNetworkInfo.getInstance().setRefreshInterval(sBestIp);
                }

            }
            catch(Exception ex)
            {

            }
        }
    }
}
