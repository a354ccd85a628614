/*
 * Shows an empty-state layout in each list row instead of item data, so the row count equals the
 * size of the supplied list. A view given through setCachedView is returned for new rows in place
 * of inflating the layout.
 */
package cn.valratia.zhiboadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pink.live.R;

import java.util.List;

public class EmptyAdapter extends BaseAdapter {
	private Context context;
	private List items;
	/**
	 * When non-null, getView returns this same instance for every row that arrives without a
	 * convertView, instead of inflating the layout.
	 */
	private View cachedView;
	public View getCachedView() {
		return cachedView;
	}

	public void setCachedView(View cacheView) {
		this.cachedView = cacheView;
	}
	public EmptyAdapter(Context context,List items) {
		this.context=context;
		this.items=items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		View view=null;
		// A recycled row is returned unchanged. Only a new row gets a holder, and the holder's
		// icon and text are looked up only on the inflate path.
		if(convertView==null){
			holder=new ViewHolder();
			if(cachedView!=null){
				view=cachedView;
			}else {
				view=View.inflate(context, R.layout.empty_guanzhu_view, null);
				holder.noFollowIcon=(ImageView) view.findViewById(R.id.iv_nofollow);
				holder.emptyText=(TextView) view.findViewById(R.id.textview_empty);
			}
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder) view.getTag(); 
		}	
		return view;
	}
	
	static class ViewHolder{
		ImageView noFollowIcon;
		TextView emptyText;
	}
	public static class EmptyMpdel{
		int type;
		public EmptyMpdel(int type){
			this.type=type;
		}
	}

}
