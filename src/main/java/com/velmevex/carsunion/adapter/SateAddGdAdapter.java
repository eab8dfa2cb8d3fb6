/*
 * Lists the HntGd sites of a chosen company by point name in list_item_sate_add rows, the same row
 * layout that SateAddQyAdapter uses. No ViewHolder is kept, so each bind looks up the name
 * TextView again. The adapter reads straight from the caller's list.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.HntGd;

import java.util.List;

/**
 * 工地添加: 所选企业的工地列表
 */
public class SateAddGdAdapter extends BaseAdapter {

	private List<HntGd> hntGds;
	private LayoutInflater inflater;

	public SateAddGdAdapter(Context context, List<HntGd> hntGds) {
		this.hntGds = hntGds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
		return hntGds == null ? 0 : hntGds.size();
	}

	@Override
	public Object getItem(int position) {
		return hntGds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only inflated when none is offered; the text is
		// rewritten in both cases, so stale names never remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_sate_add, null);
		}
		((TextView) convertView.findViewById(R.id.nameTv)).setText(hntGds.get(position).getPointname());
		return convertView;
	}
}
