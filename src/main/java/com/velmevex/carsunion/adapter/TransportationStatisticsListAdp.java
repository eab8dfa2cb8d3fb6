/*
 * Shows one transport statistics row per TotalStatistics record, copying its nine getter values
 * straight into the TextViews of list_item_transportation_total. Rows are recycled through a
 * ViewHolder kept in the view's tag, and a null list yields no rows.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.TotalStatistics;

import java.util.List;

public class TransportationStatisticsListAdp extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TotalStatistics> totalStatistics;
	
	/**
	 * The list is kept by reference, not copied.
	 */
	public TransportationStatisticsListAdp(Context context,List<TotalStatistics> totalStatistics){
		this.totalStatistics = totalStatistics;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and then reused through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_transportation_total,
					null);
			holder.rdate = (TextView) convertView
					.findViewById(R.id.rdate);
			holder.sgrade = (TextView) convertView
					.findViewById(R.id.sgrade);
			holder.totalweight = (TextView) convertView
					.findViewById(R.id.totalweight);
			holder.totalnum = (TextView) convertView
					.findViewById(R.id.totalnum);
			holder.totalmile = (TextView) convertView
					.findViewById(R.id.totalmile);
			holder.pointname = (TextView) convertView
					.findViewById(R.id.pointname);
			holder.totaltime = (TextView) convertView
					.findViewById(R.id.totaltime);
			holder.avgmile = (TextView) convertView
					.findViewById(R.id.avgmile);
			holder.avgweight = (TextView) convertView
					.findViewById(R.id.avgweight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is overwritten on each bind, so a recycled row never keeps text from its
		// previous record.
		TotalStatistics statistics = totalStatistics.get(position);
		holder.rdate.setText(statistics.getRdate());
		holder.sgrade.setText(statistics.getSgrade());
		holder.totalweight.setText(statistics.getTotalweight());
		holder.totalnum.setText(statistics.getTotalnum());
		holder.totalmile.setText(statistics.getTotalmile());
		holder.totaltime.setText(statistics.getTotaltime());
		holder.pointname.setText(statistics.getPointname());
		holder.avgmile.setText(statistics.getAvgmile());
		holder.avgweight.setText(statistics.getAvgweight());
		return convertView;
	}
	
	@Override 
	public int getCount(){
		// A null list gives zero rows instead of failing.
		return totalStatistics == null?0:totalStatistics.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's nine TextViews so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public TextView rdate;
		public TextView sgrade;
		public TextView totalweight;
		public TextView totalnum;
		public TextView totalmile;
		public TextView pointname;
		public TextView totaltime;
		public TextView avgmile;
		public TextView avgweight;
	}

}
