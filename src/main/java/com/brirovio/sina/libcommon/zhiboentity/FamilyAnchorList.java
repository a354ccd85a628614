/*
 * Loads a family's anchors in pages of 50 and loads single anchor details, both through
 * ZhiboContext.request. Listeners are held by WeakReference and are checked before each callback,
 * so a listener that has been collected gets no callback. getMore adds every page to mLstFamily
 * and hands the whole list to the listener. It rolls the page counter back on failure, and on
 * success it posts the first anchor's family name on the EventBus. loadAnchor parses one anchor
 * object and returns it together with the caller's position.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import android.content.Context;

import com.brirovio.sina.libcommon.event.FamilyName;
import com.brirovio.sina.libcommon.utils.UtilLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyAnchorList {

	/**
	 * onSuc receives the whole accumulated family list, not only the newest page.
	 */
	public interface IOnAnchorListListener {

		public void onFailed();

		public void onSuc(List<ZhuboInfo.AnchorInfo> mlist);

	}

	public interface IOnAnchorListner {
		public void onFailed();

		/**
		 * position is passed back unchanged from loadAnchor so the caller can match the reply to
		 * its own item.
		 */
		public void onSuc(ZhuboInfo.AnchorInfo mInfo, int position);
	}

	private WeakReference<IOnAnchorListner> mListnerLoad;

	private List<ZhuboInfo.AnchorInfo> mLstFamily = new LinkedList<ZhuboInfo.AnchorInfo>();
	private WeakReference<IOnAnchorListListener> mLisner;
	/**
	 * Last page requested: 1 after a reset, then incremented before each further request.
	 */
	private int nLastPage = 1;

	public List<ZhuboInfo.AnchorInfo> getLstFamily() {
		return mLstFamily;
	}

	/**
	 * @param bInit
	 *            true重新提取
	 */
	public void getMore(final Context context, final int mFamilyID, boolean bInit, IOnAnchorListListener loader) {

		// Each call replaces the listener, and callbacks read the field when they fire, so a reply
		// to an earlier request reaches the newest listener.
		mLisner = new WeakReference<IOnAnchorListListener>(loader);

		if (bInit) {
			nLastPage = 1;
			mLstFamily.clear();
		} else {
			nLastPage += 1;
		}

		// Captures this request's page so the failure handler can tell whether a later call has
		// already moved nLastPage.
		final int nRequestPage = nLastPage;
		String url = "http://external.live.example:2080/cgi-bin/" + "get_anchor_list.fcgi?" + "limit=" + 50 + "&familyid=" + mFamilyID + "&page=" + nLastPage;
		UtilLog.info("familylist", url);
		ZhiboContext.request(context, url, null, false, new ZhiboContext.ISUrlLisnter() {

			@Override
			public void onFailed(String info) {
				UtilLog.info("familylist", info);
				// Steps back only if no newer request changed the counter and the page is past 1.
				// If page 3 fails, nLastPage becomes 2, so the next getMore asks for 3 again.
				if (nLastPage == nRequestPage && nRequestPage > 1) {
					nLastPage = nRequestPage - 1;
				}
				try {
					if (mLisner.get() != null) {
						mLisner.get().onFailed();
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onSuc(boolean bSuc, String info, String json) {
				List<ZhuboInfo.AnchorInfo> newList = AnchorListInfo.parseAnchorList(info);

				try {
					// The family name comes from the first parsed anchor; an empty or null list
					// throws here and no event is posted.
					FamilyName familyName = new FamilyName(newList.get(0).familyname);
					EventBus.getDefault().post(familyName);
				} catch (Exception e) {
				}

				UtilLog.info("familylist", "suc");
				AnchorListInfo.getInstance().removeForbbitToShow(newList);
				try {
					if (mLisner.get() != null) {
						if (mLstFamily != null) {
							// A null parse result adds nothing, yet onSuc still fires with the
							// list gathered so far.
							if (newList != null)
								mLstFamily.addAll(newList);

							mLisner.get().onSuc(mLstFamily);
						} else {
							mLisner.get().onFailed();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 按主播id加载主播详情
	 */
	public void loadAnchor(final Context c, long id, final IOnAnchorListner mListner, final int position) {


		String url = "http://external.live.example:2080/cgi-bin/" + "anchor_detail.fcgi?anchorid=" + id;
		// Replaced on each call, so only the most recent detail listener receives results.
		mListnerLoad = new WeakReference<IOnAnchorListner>(mListner);

		ZhiboContext.request(c, url, null, false, new ZhiboContext.ISUrlLisnter() {

			@Override
			public void onFailed(String info) {
				try {
				    if(mListnerLoad.get() != null)
					    mListnerLoad.get().onFailed();
				} catch (Exception e) {
				}
			}

			@Override
			public void onSuc(boolean bSuc, String info, String json) {
				try {
					try {
						// The whole reply is read as one anchor object; a null parse result is
						// reported as onFailed.
						JSONObject itemTemp = new JSONObject(info);
						ZhuboInfo.AnchorInfo mAnchorInfo = AnchorListInfo.paresAnchor(itemTemp);
					    if(mListnerLoad.get() != null){
					        if(mAnchorInfo != null){
					            mListnerLoad.get().onSuc(mAnchorInfo, position);
					        }else{
					            mListnerLoad.get().onFailed();
					        }
					    
					    }
					} catch (JSONException e) {
						UtilLog.error("FamilyAnchorList", e.toString());
					    if(mListnerLoad.get() != null)
						    mListnerLoad.get().onFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


	}

}
