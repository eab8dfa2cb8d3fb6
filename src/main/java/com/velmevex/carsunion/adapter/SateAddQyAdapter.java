/*
 * Lists HntQy companies by cusername in list_item_sate_add rows, shared with SateAddGdAdapter.
 * Rows are recycled when offered and inflated otherwise. The name TextView is found again on every
 * bind because no holder is cached. The list is the caller's own reference.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.HntQy;

import java.util.List;

/**
 * 工地添加: 搜索到的企业列表
 */
public class SateAddQyAdapter extends BaseAdapter {

	private List<HntQy> hntQies;
	private LayoutInflater inflater;

	public SateAddQyAdapter(Context context, List<HntQy> hntQies) {
		this.hntQies = hntQies;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
		return hntQies == null ? 0 : hntQies.size();
	}

	@Override
	public Object getItem(int position) {
		return hntQies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when there is nothing to recycle; the name is then always overwritten
		// below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_sate_add, null);
		}
		((TextView) convertView.findViewById(R.id.nameTv)).setText(hntQies.get(position).getCusername());
		return convertView;
	}
}
