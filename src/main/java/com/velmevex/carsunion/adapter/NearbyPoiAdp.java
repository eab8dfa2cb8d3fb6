/*
 * Renders nearby places from AMap POI search results. Each row shows a position-based marker icon,
 * the title, the snippet as the address, and a phone number with a dial button when one exists.
 * Rows are recycled through a tagged `ViewHolder`. `refreshListView` swaps in a new result list
 * and redraws.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.velmevex.carsunion.R;

import java.util.List;

/***
 * 周边车行行适配器
 *
 */
public class NearbyPoiAdp extends BaseAdapter{
	
	private Context context;
	/**
	 * Must be non-null, because `getCount` calls `size` on it directly.
	 */
	private List<PoiItem> showList;
	private LayoutInflater inflater;
	
	public NearbyPoiAdp(Context context, List<PoiItem> _showList){
		this.context = context;
		this.showList = _showList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.nearby_poi_item, null);
			holder.telBtn = (Button)convertView.findViewById(R.id.telBtn);
			holder.titleTV = (TextView)convertView.findViewById(R.id.titleTV);
			holder.addrTV = (TextView)convertView.findViewById(R.id.addrTV);
			holder.telTV = (TextView)convertView.findViewById(R.id.telTV);
			holder.logo = (ImageView)convertView.findViewById(R.id.logo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		//根据下标设置logo
		if(position == 0){
			holder.logo.setImageResource(R.drawable.icon_marka);
		}else if(position == 1){
			holder.logo.setImageResource(R.drawable.icon_markb);
		}else if(position == 2){
			holder.logo.setImageResource(R.drawable.icon_markc);
		}else if(position == 3){
			holder.logo.setImageResource(R.drawable.icon_markd);
		}else if(position == 4){
			holder.logo.setImageResource(R.drawable.icon_marke);
		}else if(position == 5){
			holder.logo.setImageResource(R.drawable.icon_markf);
		}else if(position == 6){
			holder.logo.setImageResource(R.drawable.icon_markg);
		}else if(position == 7){
			holder.logo.setImageResource(R.drawable.icon_markh);
		}else if(position == 8){
			holder.logo.setImageResource(R.drawable.icon_marki);
		}else{
			holder.logo.setImageResource(R.drawable.icon_markj);
		}
		
		holder.titleTV.setText(showList.get(position).getTitle());
		holder.addrTV.setText(showList.get(position).getSnippet());
		
		final String tel = showList.get(position).getTel();
		if(tel != null && !tel.equals("")){
			holder.telTV.setText(tel);
			holder.telBtn.setVisibility(View.VISIBLE);
			// The number is kept on the button tag and read at click time, so a recycled button
			// always dials the row it currently shows.
			holder.telBtn.setTag(tel);
			holder.telBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// `ACTION_DIAL` opens the dialer with the number filled in but does not place
					// the call.
					Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ v.getTag().toString()));
					//启动
					context.startActivity(phoneIntent);	
				}
			});
		}else{
			holder.telTV.setText("暂无商家电话");
			// Hidden when there is no number. The other branch makes it visible again, because
			// recycled rows may arrive hidden.
			holder.telBtn.setVisibility(View.GONE);
		}
		return convertView;
		
	}
	
	class ViewHolder{
		Button telBtn;
		TextView titleTV;
		TextView addrTV;
		TextView telTV;
		ImageView logo;
	}

	@Override
	public int getCount() {
		return showList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the `PoiItem`.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void refreshListView(List<PoiItem> _newPoiList){
		// A null or empty list is ignored, so the previous results stay on screen instead of being
		// cleared.
		if(_newPoiList == null || _newPoiList.size() == 0){
			return;
		}
		showList = _newPoiList;
		this.notifyDataSetChanged();
	}
}
