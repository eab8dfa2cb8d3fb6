/*
 * Shows SateWork records in rows of list_item_sate_work_list, one record per row, with a
 * ViewHolder in each row's tag so recycled rows skip view lookups. getView writes the creation
 * time, task id, grade and the actual and planned totals, and adds a unit label to both totals.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.SateWork;

import java.util.List;

public class SateWorkListAdp extends BaseAdapter {

	private List<SateWork> sateList;
	private LayoutInflater inflater;

	public SateWorkListAdp(Context context,List<SateWork> sateList) {
		this.sateList = sateList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and getView is never asked for a
		// position.
		return sateList == null?0:sateList.size();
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
		SateWork sateWork = sateList.get(position);
		// Views are inflated and looked up only for a new row; a recycled row brings its holder in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_sate_work_list, null);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.timeTv);
			holder.danhaoTv  = (TextView) convertView
					.findViewById(R.id.danhaoTv);
			holder.sgradeTv = (TextView) convertView
					.findViewById(R.id.sgradeTv);
			holder.totalweightTv = (TextView) convertView
					.findViewById(R.id.totalweightTv);
			holder.totalplanweightTv = (TextView) convertView
					.findViewById(R.id.totalplanweightTv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each call, since a recycled row would otherwise keep the previous
		// record's text. The totals go through string concatenation, so their getters need not
		// return strings.
		holder.timeTv.setText(sateWork.getCreatetime());
		holder.sgradeTv.setText(sateWork.getSgrade());
		holder.totalweightTv.setText(sateWork.getTotalweight()+"(方)");
		holder.totalplanweightTv.setText(sateWork.getTotalplanweight()+"(方)");
		holder.danhaoTv.setText(sateWork.getTaskid());

		
		return convertView;
	}

	class ViewHolder {
		public TextView timeTv;
		public TextView danhaoTv;
		public TextView sgradeTv;
		public TextView totalweightTv;
		public TextView totalplanweightTv;


		
	}

}
