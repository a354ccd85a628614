/*
 * Lists recharge options, one row per map in the list. The bottom text is the price at the row's
 * index in ZhiboChongFragment.chargeAmounts, and that same price is the key used to read the top
 * text from the row's map.
 */
package cn.valratia.zhiboadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valratia.zhibofragment.ZhiboChongFragment;

import com.pink.live.R;

import java.util.List;
import java.util.Map;

public class ListMoneyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items;

	public ListMoneyAdapter(Context context,List<Map<String, Object>> items) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zhibo_list_item3, null);		
			holder = new ViewHolder();
			holder.topText = (TextView) convertView
					.findViewById(R.id.tv_zhibo_zhi1);
			holder.bottomText = (TextView) convertView
					.findViewById(R.id.tv_zhibo_zhi2);
			holder.divider=convertView.findViewById(R.id.zhibo_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The array needs an entry at every position, and each map must contain that price as a
		// key; a missing key yields null, and toString then throws.
		String topText=items.get(position).get(ZhiboChongFragment.chargeAmounts[position]).toString();
		holder.topText.setText(topText);
		// The price is prefixed with the ￥ sign; for example, an entry of 30 reads "￥30".
		holder.bottomText.setText("￥"+ZhiboChongFragment.chargeAmounts[position]);
		// Every row, including the last one, keeps its divider.
		holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	public class ViewHolder {
		TextView topText;
		TextView bottomText;
		View divider;
	}

}
