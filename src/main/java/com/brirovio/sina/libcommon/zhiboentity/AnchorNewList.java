/*
 * Keeps one shared, growing list of live anchors that is fetched page by page, and lets callers
 * step to the anchor before or after the current one. initData builds a GET URL and sends it. The
 * URL is either a fixed list endpoint or the tab's own URL, and the tab URL carries an MD5
 * signature. The callback parses the response's "info" array, filters the new anchors, appends
 * them and reports to an optional Handler with SUCCESS or FAIL. getNext starts a next-page load
 * when the current index nears the end of the list, and isLoadingNext stops two such loads from
 * overlapping.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorNewList {

	/**
	 * Page number sent to the fixed endpoint, while page below goes into the tab URL and the
	 * signature; both advance together after each non-empty response.
	 */
	private int mCurrentPage = 1;
	private int page = 1;
	/**
	 * Wall-clock millis of the last refresh request, set when initData is called with
	 * ifRefreshOrNext true.
	 */
	long nLastUpdate = 0;
	private List<ZhuboInfo.AnchorInfo> myList = new ArrayList<ZhuboInfo.AnchorInfo>();
	private static AnchorNewList mAnchorlist = null;

	/**
	 * Index of the anchor now shown, set by setCurIndex; getNext and getPre read its neighbours.
	 */
	private int nCurIndex = 0;
	private String url;
	private boolean isUpdatedate = false;
	/**
	 * True while a next-page load started by getNext is pending; both callbacks clear it, but only
	 * for non-refresh loads.
	 */
	private boolean isLoadingNext = false;

	/**
	 * Values of Message.what sent to the Handler passed to initData.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = -1;

	private AnchorNewList(Context c) {
	}

	/**
	 * Builds the request signature by concatenating user id, device id, the seconds timestamp,
	 * token, a fixed key, the page and the MAC, in that order, then taking the lowercase MD5 hex.
	 * Any change to the order or content changes the digest.
	 */
	private String getGameSign(Context c, String time, int page) {
		String sign = "";
		StringBuilder build = new StringBuilder();
		StringBuilder strbTemp = build.append("").append(AppKernelManager.localUser.getAiUserId());
		strbTemp.append(AppUtils.getDeviceId(c));
		strbTemp.append(time);
		strbTemp.append(AppKernelManager.localUser.getToken());
		strbTemp.append("YOUR_SIGN_KEY").append(page);
		strbTemp.append(ZhiboContext.getMac());

		sign = MD5.getMD5String(strbTemp.toString().getBytes()).toLowerCase();
		return sign;
	}

	/**
	 * Created lazily on first call; the constructor ignores its Context, so the first caller's
	 * Context is not kept.
	 */
	public static AnchorNewList getInstance(Context c) {
		if (mAnchorlist == null)
			mAnchorlist = new AnchorNewList(c);
		return mAnchorlist;
	}

	/**
	 * Returns the field itself, so callers see every later append, clear and removal.
	 */
	public List<ZhuboInfo.AnchorInfo> getMyList() {

		return myList;
	}

	/**
	 * When no load is pending and fewer than 3 anchors sit at or after nCurIndex, this starts an
	 * asynchronous append, for example with size 10 and index 8. It then returns the anchor at
	 * nCurIndex + 1 from the list as it is now, without waiting for the load. It returns null when
	 * that slot does not exist yet, because the exception is caught.
	 */
	public ZhuboInfo.AnchorInfo getNext(Context c, boolean updateIfDate, PageTabEntityConfig config) {
		ZhuboInfo.AnchorInfo mAnchorInfo = null;

		try {
			if (!isLoadingNext && myList.size() - nCurIndex < 3) {
				isLoadingNext = true;
				// refresh下一批数据
				initData(c, false, null, updateIfDate, config);
			}

			mAnchorInfo = myList.get(nCurIndex + 1);
		} catch (Exception e) {
		}

		return mAnchorInfo;
	}

	/**
	 * Returns null at index 0, because get(-1) throws and the exception is caught.
	 */
	public ZhuboInfo.AnchorInfo getPre() {
		ZhuboInfo.AnchorInfo mAnchorInfo = null;

		try {
			mAnchorInfo = myList.get(nCurIndex - 1);
		} catch (Exception e) {
		}
		return mAnchorInfo;
	}

	public int getmCurrentPage() {
		return mCurrentPage;
	}

	public long getnLastUpdate() {
		return nLastUpdate;
	}

	/**
	 * With ifRefreshOrNext true this refreshes: it resets the counters to the first page and
	 * clears the list once data arrives. With false it appends the next page and skips anchors
	 * already held. h may be null, and then no result is reported.
	 */
	public void initData(final Context c, final boolean ifRefreshOrNext, final Handler h,final boolean updateIfDate, final PageTabEntityConfig entity) {
		if (ifRefreshOrNext) {
			// reset page 拉取的就是第一页
			page = 1;
            // In a refresh the fixed endpoint starts at page 1 when YYBControlUtil.isYybEnabled()
            // is true, otherwise at page 2; page still restarts at 1.
            if(YYBControlUtil.isYybEnabled()) {
                mCurrentPage = 1;
            } else {
                mCurrentPage = 2;
            }
			nLastUpdate = System.currentTimeMillis();
		}

		HttpUtils utils = new HttpUtils();

		String qid = UtilManager.getInstance().getPhone(c).getChannelId();

		// The same seconds value goes into the signature and the tab URL's time parameter.
		long curTime = System.currentTimeMillis() / 1000;
        String time = "" + curTime;
        String sign = getGameSign(c, time, this.page);

        // The fixed endpoint is used when updateIfDate is set or the config has no URL; it sends
        // mCurrentPage and a random number, so no two URLs are the same, and no signature.
        if(updateIfDate || entity == null || entity.getUrl() == null) {
            url = "http://external.live.example:2080/cgi-bin/" + "get_new_anchor_list.fcgi?"
                    + "&pid=" + Constant.PID + "&qid=" + qid + "&reg_mac=" + ZhiboContext.getMac() + "&user_id=" + AppKernelManager.localUser.getAiUserId() +
                    "&ver=" + UtilManager.getInstance().getPhone(c).getVersion() + "&page=" + mCurrentPage
                    + "&" + Math.random();
        } else {
            url = entity.getUrl()+"?page="+this.page+"&qid="+qid+"&reg_mac="+ ZhiboContext.getMac()+"&token="
                    +AppKernelManager.localUser.getToken()+"&user_id="+AppKernelManager.localUser.getAiUserId()
                    +"&time="+time+"&version="+ZhiboContext.getVersion(c)
                    +"&sign="+sign+"&pid=161";

        }

		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				UtilLog.info("MainNewFragment", msg);
				// Only getNext sets isLoadingNext, through a non-refresh call, so only those loads
				// clear it.
				if (!ifRefreshOrNext) {
					isLoadingNext = false;
				}
				// 数据获取失败
				if (h != null) {
					h.obtainMessage(FAIL).sendToTarget();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UtilLog.info("MainNewFragment", responseInfo.result);
				if (!ifRefreshOrNext) {
					isLoadingNext = false;
				}
				try {
					JSONObject objTemp = new JSONObject(responseInfo.result);
					JSONArray info = objTemp.getJSONArray("info");
					// An empty array sends FAIL and leaves both counters unchanged, so the next
					// call asks for the same page again.
					if (info.length() <= 0) {
						// 数据已经全部读取
						if (h != null) {
							h.obtainMessage(FAIL).sendToTarget();
						}
					} else {
						// The clear happens only after a non-empty reply, so a refresh that fails
						// or comes back empty keeps the old list.
						if (ifRefreshOrNext) {
							myList.clear();
						}
						List<ZhuboInfo.AnchorInfo> newList = new ArrayList<ZhuboInfo.AnchorInfo>(info.length());
						for (int i = 0; i < info.length(); i++) {
							ZhuboInfo.AnchorInfo anchor = AnchorListInfo.paresAnchor(info.getJSONObject(i));
							if (anchor == null) {
								continue;
							}
							if (ifRefreshOrNext) {
								newList.add(anchor);
							} else {
								// Relies on AnchorInfo's equals to drop anchors already in the
								// list during appends.
								if (!myList.contains(anchor)) {
									newList.add(anchor);
								}
							}
						}

						// Both filters act on newList before the merge, so removed anchors never
						// reach myList.
						AnchorListInfo.getInstance().removeForbbitToShow(newList);

						AnchorListInfo.getInstance().filterWhiteList(newList, c, true, h,updateIfDate);

						// before and after give the Handler the inserted range; 20 existing plus 5
						// new sends arg1 20 and arg2 25.
						int before = myList.size();
						myList.addAll(newList);
						int after = myList.size();

						// 数据获取成功
						if (h != null) {
							Message m = new Message();
							m.what = SUCCESS;
							m.arg1 = before;
							m.arg2 = after;
							h.sendMessage(m);
						}

						// The counters advance only here, after a non-empty array parses.
						mCurrentPage += 1;
						page += 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 数据获取错误
					if (h != null) {
						h.obtainMessage(FAIL).sendToTarget();
					}
				}
			}
		});
	}

	public boolean isEmpty() {
		return myList == null || myList.isEmpty();
	}

	/**
	 * Read-and-reset: returns true once after remove drops an anchor, then false until the next
	 * removal or setUpdatedate(true).
	 */
	public boolean isUpdatedate() {
		boolean ret = isUpdatedate;
		isUpdatedate = false;
		return ret;
	}

	/**
	 * Removes only the first anchor with this id; nCurIndex is left as it was.
	 */
	public void remove(long lUserId) {
		Iterator<ZhuboInfo.AnchorInfo> iter = myList.iterator();
		while (iter.hasNext()) {
			ZhuboInfo.AnchorInfo m = iter.next();
			if (m.id == lUserId) {
				isUpdatedate = true;
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Linear search by id; if no anchor matches, nCurIndex keeps its previous value.
	 */
	public void setCurIndex(long lAnchorUserId) {
		List<ZhuboInfo.AnchorInfo> bak = myList;
		int i = 0;
		try {
			for (i = 0; i < bak.size(); i++) {
				ZhuboInfo.AnchorInfo anchor = bak.get(i);
				if (anchor.id == lAnchorUserId) {
					nCurIndex = i;
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	public void setUpdatedate(boolean isUpdatedate) {
		this.isUpdatedate = isUpdatedate;
	}
}
