/*
 * Lists StatisticsFeed records in list_item_st_feed rows, one per record. Each field is shown as
 * text, and the total weight is followed by a unit label. Rows are recycled through a ViewHolder
 * stored in the view tag, and a null list is shown as an empty list.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.StatisticsFeed;

import java.util.List;

public class StatisticsFeedAdp extends BaseAdapter {

	private List<StatisticsFeed> statisticsFeeds = null;
	private LayoutInflater inflater;

	public StatisticsFeedAdp(Context context, List<StatisticsFeed> statisticsFeeds) {
		this.statisticsFeeds = statisticsFeeds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list means getView, which does not check the list, is never
		// called for it.
		return statisticsFeeds == null?0:statisticsFeeds.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		StatisticsFeed bean = statisticsFeeds.get(position);
		// Only a freshly inflated row needs its six text views looked up; a reused row reads them
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_st_feed, null);
			
			holder.rdate = (TextView) convertView.findViewById(R.id.rdate);
			holder.sgrade = (TextView) convertView.findViewById(R.id.sgrade);
			holder.totalweight = (TextView) convertView.findViewById(R.id.totalweight);
			holder.totalnum = (TextView) convertView.findViewById(R.id.totalnum);
			holder.pointname = (TextView) convertView.findViewById(R.id.pointname);
			holder.comname = (TextView) convertView.findViewById(R.id.comname);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value passes through StringBuilder.append, which turns any type into text and
		// prints a null field as the word null instead of throwing, so non-string getters can be
		// shown directly.
		holder.rdate.setText(new StringBuilder()
		.append(bean.getRdate()).toString());
		holder.sgrade.setText(new StringBuilder()
		.append(bean.getSgrade()).toString());
		holder.totalweight.setText(new StringBuilder()
		.append(bean.getTotalweight()).append("方").toString());
		holder.totalnum.setText(new StringBuilder()
		.append(bean.getTotalnum()).toString());
		holder.pointname.setText(new StringBuilder()
		.append(bean.getPointname()).toString());
		holder.comname.setText(new StringBuilder()
		.append(bean.getComname()).toString());
		

		
		return convertView;
	}

	/**
	 * Holds the six text views of one row, found once when the row is inflated.
	 */
	class ViewHolder {
		public TextView rdate;
		public TextView sgrade;
		public TextView totalweight;
		public TextView totalnum;
		public TextView pointname;
		public TextView comname;
		
	}

}
