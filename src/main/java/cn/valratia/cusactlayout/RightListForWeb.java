/*
 * Fetches the right-side activity list over HTTP, keeps the usable entries and binds them to a
 * ListView through FatherAdapter. The constructor sends a GET when the ad switch is on; the
 * response JSON is parsed with Gson and handed to handler, whose handleMessage builds the adapter
 * and sets loaded. hidden decides whether the list is shown once data arrives, and release stops
 * handler and the adapter.
 */
package cn.valratia.cusactlayout;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.valratia.cusactlayout.interf.FatherAdapter;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pink.live.R;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.widget.AnimationDrawablePlay;
import com.brirovio.sina.libcommon.zhiboentity.RightListInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.List;

public class RightListForWeb  {
  
	private List<RightListInfo.DataResult> dataList;
	private ListView listView;
	private FatherAdapter adapter;
	private Context context;
	/**
	 * Read only when a response is bound; setting it later does not change visibility by itself.
	 */
	public boolean hidden;
	/**
	 * True only after a successful response with at least one entry has been bound.
	 */
	public boolean loaded;
	
	public RightListForWeb(Context context,ListView listView) {
		this.context=context;
		this.listView=listView;
		this.loaded=false;
		if(UtilSwitch.getInstance().isAdVisible())//检测右侧是否显示，不显示就不请求
		{
			requestList();
		}
	}

	/**
	 * Makes no request and sets neither context nor listView, so the list never loads through this
	 * object.
	 */
	public RightListForWeb() {

	}

	private void requestList() {

		// The URL template is filled with the local user's id, token and device MAC, in that
		// order.
		String requestUrl = String.format(ZhiboContext.URL_FOR_RIGHTLIST_NEW,  AppKernelManager.localUser.getAiUserId(), AppKernelManager.localUser.getToken(),ZhiboContext.getMac());
		UtilLog.info("rightList",ZhiboContext.URL_FOR_RIGHTLIST_NEW);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				// A failed request is not retried; loaded stays false.
				loaded=false;
				UtilLog.info("rightList",msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				try{
					//把json串转成对应的类
					UtilLog.info("rightList",stringResponseInfo.result);
					Gson gson = new Gson();
					RightListInfo rightInfo = gson.fromJson(stringResponseInfo.result,RightListInfo.class);
					Message message = new Message();
					message.what = 0;
					Bundle b = new Bundle();
					b.putSerializable("info",rightInfo);
					message.setData(b);
					// The parsed result is passed to handler so the ListView is updated on the
					// thread that created handler. If release has already set handler to null,
					// this call throws inside the try and the result is dropped.
					handler.sendMessage(message);
				}catch (Exception ex)
				{

				}

				
			}
		});
	}

	//获取绑锁的adapter
	public FatherAdapter getAdapter(){
		return adapter;
	}

	/**
	 * The loaded entries, null until a list arrives.
	 */
	public List<RightListInfo.DataResult> getData() {
		return dataList;
	}

	/**
	 * The adapter showing the entries now, null until a list arrives.
	 */
	public FatherAdapter getCurrent() {
		return adapter;
	}
	public void setHidden(boolean hide)
	{
		hidden=hide;
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					RightListInfo rightInfo = (RightListInfo)msg.getData().get("info");
					// Only a response whose code is "2" is used; any other code leaves the list as
					// it was.
					if(rightInfo!=null&&"2".equals(rightInfo.code))
					{
						dataList= rightInfo.info;
						if(dataList!=null&&dataList.size()>0)
						{
							for(int i=0;i<dataList.size();i++)
							{
								// Entries whose client_type is "1" or that have no child data are
								// removed in place. Removing shifts later entries left, so i--
								// rechecks the same index: for [a("1"), b], a is removed at i=0, i
								// goes to -1 then back to 0, and b is checked.
								if("1".equals(dataList.get(i).client_type) || dataList.get(i).data==null || dataList.get(i).data.size()==0)
								{
									dataList.remove(i);
									i--;
								}
							}
							// A new adapter is built on every successful response; it wraps the
							// filtered list itself, not a copy.
							adapter = new FatherAdapter(context, dataList,listView);
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							loaded=true;
							if(hidden)
								listView.setVisibility(View.GONE);
							else
								listView.setVisibility(View.VISIBLE);
							// Schedules message 0 on the adapter's own handler 60000 ms (one
							// minute) later.
							adapter.getHandler().sendEmptyMessageDelayed(0, 60000);
						}

					}
					break;
			}
		}
	};

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Only the row views attached right now are animated; rows scrolled into view later are not,
	 * and each row must contain iv_cusact_anim.
	 */
	public void playAnimations(){//让右侧活动列表图标动起来
		int childCount = listView.getChildCount();
		for(int i = 0;i<childCount;i++){
			ImageView imageView = (ImageView)listView.getChildAt(i).findViewById(R.id.iv_cusact_anim);
			AnimationDrawablePlay.create().bindImageView(imageView).start(R.drawable.cusact_ani);
		}
	}
	public void release(){
		if (handler != null) {
			// Clears pending messages so a queued response is not bound after release; setting
			// handler to null also makes any later response drop.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(adapter!=null){
			adapter.release();
		}
	}
}
