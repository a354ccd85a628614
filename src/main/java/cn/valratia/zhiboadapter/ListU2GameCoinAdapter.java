/*
 * Lists exchanges from U点 to game coins, one row per map in the list. A row's U点 amount is the
 * entry at the same index in ZhiboChongGameFragment.uPointAmounts. That amount is also the key
 * read from the row's map to get the game-coin figure, so the list and the array must line up by
 * position.
 */
package cn.valratia.zhiboadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valratia.zhibofragment.ZhiboChongGameFragment;

import com.pink.live.R;

import java.util.List;
import java.util.Map;

public class ListU2GameCoinAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items;

	

	public ListU2GameCoinAdapter(Context context,List<Map<String, Object>> items) {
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
					R.layout.zhibo_list_item_game_money, null);		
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
		// The array needs an entry at every position, and each map must contain that amount as a
		// key; a missing key yields null, and toString then throws.
		String topText=items.get(position).get(ZhiboChongGameFragment.uPointAmounts[position]).toString();
		holder.topText.setText(topText+"  游戏币");
		holder.bottomText.setText(ZhiboChongGameFragment.uPointAmounts[position]+" U点");
		// The divider is reset to visible because rows are recycled. Only the last row hides it;
		// for example, with 5 items, position 4 has no divider.
		holder.divider.setVisibility(View.VISIBLE);
		if(position==items.size()-1){
			holder.divider.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView topText;
		TextView bottomText;
		View divider;
	}


}
