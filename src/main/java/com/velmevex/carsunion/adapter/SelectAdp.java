/*
 * Adapter for a single-choice list of CitySpinnerBean items that tints the row at selectPos and
 * can also show each item's code in a second text view. One constructor sets the list level lvType
 * and the other sets the pickTel flag, so an instance uses either a level or the code column, not
 * both. Row text comes from each bean's toString(), and queryNewData swaps in a new list and
 * refreshes.
 */
package com.velmevex.carsunion.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.CitySpinnerBean;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SelectAdp extends BaseAdapter {
	private List<CitySpinnerBean> list;
	private Context mCnt;
	private LayoutInflater inflater;
	private int selectPos = -1;// 选中项的位置，用于变色；-1 表示不选中
	private int lvType = -1;// 列表层级
	private boolean pickTel = false; // 标记是否用此adapter显示手机号码

	/**
	 * Level constructor: pickTel stays false, so telTV is never looked up or shown.
	 */
	public SelectAdp(Context cnt, List<CitySpinnerBean> list, int lvtag) {
		this.mCnt = cnt;
		this.list = list;
		this.inflater = LayoutInflater.from(cnt);
		this.lvType = lvtag;
	}
	
	/**
	 * Code constructor: lvType stays -1, which falls into the final branch of the coloring in
	 * getView.
	 */
	public SelectAdp(Context cnt, List<CitySpinnerBean> list, boolean pickTel) {
		this.mCnt = cnt;
		this.list = list;
		this.inflater = LayoutInflater.from(cnt);
		this.pickTel = pickTel;
	}

	/** 替换数据并刷新 */
	public boolean queryNewData(List<CitySpinnerBean> _list) {
		this.list = _list;
		this.notifyDataSetChanged();
		return true;
	}

	/** 设置选择项的值，然后再notifyDataSetChanged一次 */
	public void setSelectedPos(int curPos) {
		// An index that matches no row, such as the default -1, leaves every row gray_light.
		this.selectPos = curPos;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_list_item, null);
			holder = new ViewHolder();

			holder.itemLL = (LinearLayout) convertView
					.findViewById(R.id.itemLL);
			holder.itemTV = (TextView) convertView.findViewById(R.id.TextView);
			
			// telTV is looked up only when pickTel is set. The flag cannot change after
			// construction, so the later setText under the same flag always finds the view.
			if (pickTel) {
				holder.telTV = (TextView) convertView.findViewById(R.id.telTV);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemTV.setText(list.get(position).toString());
		
		if (pickTel) {
			holder.telTV.setText(list.get(position).getCode());
			holder.telTV.setVisibility(View.VISIBLE);
		}
		
		// 标记选中的项的背景色
		if (lvType == 1) {

			// Whatever lvType holds, the selected row gets lightblue and every other row
			// gray_light. Setting a color on every bind keeps a recycled row from carrying the
			// highlight of its former position.
			if (position == selectPos) {
				holder.itemLL.setBackgroundColor(mCnt.getResources().getColor(
						R.color.lightblue));
			} else {
				holder.itemLL.setBackgroundColor(mCnt.getResources().getColor(
						R.color.gray_light));
			}

		} else if (lvType == 2) {

			if (position == selectPos) {
				holder.itemLL.setBackgroundColor(mCnt.getResources().getColor(
						R.color.lightblue));
			} else {
				holder.itemLL.setBackgroundColor(mCnt.getResources().getColor(
						R.color.gray_light));
			}

		} else {

			if (position == selectPos) {
				holder.itemLL.setBackgroundColor(mCnt.getResources().getColor(
						R.color.lightblue));
			} else {
				holder.itemLL.setBackgroundColor(mCnt.getResources().getColor(
						R.color.gray_light));
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout itemLL;
		TextView itemTV;
		TextView telTV; // 只在显示手机号码时使用
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the bean itself, so getItemAtPosition on the list yields
		// a CitySpinnerBean.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
