/*
 * Lists past orders. Each row shows the order number, the `traname` value under an amount label,
 * start and end times, and a one-based index. Rows are recycled through a `ViewHodle` stored in
 * the row tag.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.OrderHistory;

import java.util.List;

public class OrderHistoryAdp extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Must be non-null, since `getCount` calls `size` on it without a check.
	 */
	private List<OrderHistory> orderHistories;

	public OrderHistoryAdp(Context context, List<OrderHistory> orderHistories) {
		inflater = LayoutInflater.from(context);
		this.orderHistories = orderHistories;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodle hodle;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_orderhistory,
					null);
			hodle = new ViewHodle();
			hodle.ordernoTv = (TextView) convertView
					.findViewById(R.id.ordernoTv);
			hodle.tranameTv = (TextView) convertView
					.findViewById(R.id.tranameTv);
			hodle.starttimeTv = (TextView) convertView
					.findViewById(R.id.starttimeTv);
			hodle.endtimeTv = (TextView) convertView
					.findViewById(R.id.endtimeTv);
			hodle.index_tv = (TextView) convertView
					.findViewById(R.id.index_tv);
			convertView.setTag(hodle);
		} else {
			hodle = (ViewHodle) convertView.getTag();
		}
		// All fields are refilled on every bind, so recycled rows never show stale text.
		OrderHistory history = orderHistories.get(position);
		hodle.ordernoTv.setText("订单号:" + history.getOrderno());
		hodle.tranameTv.setText("金额:" + history.getTraname());
		hodle.starttimeTv.setText("开始时间:" + history.getStarttime());
		hodle.endtimeTv.setText("结束时间:" + history.getEndtime());
		// The index starts at one, so the first row shows "1" and the tenth shows "10".
		hodle.index_tv.setText((position+1)+"");

		return convertView;
	}

	@Override
	public int getCount() {
		return orderHistories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the `OrderHistory` entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHodle {
		TextView ordernoTv;
		TextView tranameTv;
		TextView starttimeTv;
		TextView endtimeTv;
		TextView index_tv;
	}

}
