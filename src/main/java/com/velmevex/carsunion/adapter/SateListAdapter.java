/*
 * Binds a list of Sate records to rows of the list_item_sate_list layout, reusing inflated rows
 * through a ViewHolder kept in each row's tag. getView copies the name, point and date fields into
 * text views and stores the Sate itself as the tag of all four buttons, so a click handler can
 * read the record back with getTag(). The status value chooses the icon and which of the status
 * buttons is visible.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.Sate;

import java.util.List;

public class SateListAdapter extends BaseAdapter {

	/**
	 * The adapter keeps the caller's list itself, not a copy, so changes made to that list appear
	 * after notifyDataSetChanged.
	 */
	private List<Sate> sateList;
	private LayoutInflater inflater;

	public SateListAdapter(Context context, List<Sate> sateList) {
		this.sateList = sateList;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return sateList.size();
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
		Sate sate = sateList.get(position);
		// A null convertView means no row is free for reuse, so one is inflated, its views are
		// looked up once and parked in the tag; recycled rows skip the findViewById calls and take
		// the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_sate_list, null);
			holder.cusernameTv = (TextView) convertView
					.findViewById(R.id.cusernameTv);
			holder.pointnameTv = (TextView) convertView
					.findViewById(R.id.pointnameTv);
			holder.startdateTv = (TextView) convertView
					.findViewById(R.id.startdateTv);
			holder.enddateTv = (TextView) convertView
					.findViewById(R.id.enddateTv);
			holder.statusImg = (ImageView) convertView
					.findViewById(R.id.statusImg);
			holder.sate_kaitong_btn = (Button) convertView
					.findViewById(R.id.sate_kaitong_btn);
			holder.sate_xufei_btn = (Button) convertView
					.findViewById(R.id.sate_xufei_btn);
			holder.sate_zhifu_btn = (Button) convertView
					.findViewById(R.id.sate_zhifu_btn);
			holder.sate_xiangqin_btn = (Button) convertView
					.findViewById(R.id.sate_xiangqin_btn);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call, recycled rows included, because a reused row still
		// shows the previous record's values.
		holder.cusernameTv.setText(sate.getCusername());
		holder.pointnameTv.setText(sate.getPointname());
		holder.startdateTv.setText("生效时间:" + sate.getStartdate());
		holder.enddateTv.setText("有效时间:" + sate.getEnddate());

		// Each button gets the current Sate, overwriting what a recycled row held, so a listener
		// reading getTag() receives this row's record.
		holder.sate_kaitong_btn.setTag(sate);
		holder.sate_xufei_btn.setTag(sate);
		holder.sate_zhifu_btn.setTag(sate);
		holder.sate_xiangqin_btn.setTag(sate);

		// Status picks the icon and shows at most one of sate_kaitong_btn, sate_zhifu_btn and
		// sate_xufei_btn; for example, status 4 shows only sate_xufei_btn. sate_xiangqin_btn is
		// never changed here, so it keeps the layout's visibility. A status outside 0 to 4 matches
		// no case, so a recycled row keeps the icon and button visibility of the record it showed
		// before.
		switch (sate.getStatus()) {
		case 0:
			// 待开通
			holder.statusImg.setImageResource(R.drawable.sate_list_state_dkt);
			holder.sate_kaitong_btn.setVisibility(View.VISIBLE);
			holder.sate_xufei_btn.setVisibility(View.GONE);
			holder.sate_zhifu_btn.setVisibility(View.GONE);
			break;
		case 1:
			// 待支付
			holder.statusImg.setImageResource(R.drawable.sate_list_state_dzf);
			holder.sate_kaitong_btn.setVisibility(View.GONE);
			holder.sate_xufei_btn.setVisibility(View.GONE);
			holder.sate_zhifu_btn.setVisibility(View.VISIBLE);
			break;
		case 2:
			// 开通中
			holder.statusImg.setImageResource(R.drawable.sate_list_state_ktz);
			holder.sate_kaitong_btn.setVisibility(View.GONE);
			holder.sate_xufei_btn.setVisibility(View.GONE);
			holder.sate_zhifu_btn.setVisibility(View.GONE);
			break;
		case 3:
			// 已开通
			holder.statusImg.setImageResource(R.drawable.sate_list_state_ykt);
			holder.sate_kaitong_btn.setVisibility(View.GONE);
			holder.sate_xufei_btn.setVisibility(View.GONE);
			holder.sate_zhifu_btn.setVisibility(View.GONE);
			break;
		case 4:
			// 已过期
			holder.statusImg.setImageResource(R.drawable.sate_list_state_ygq);
			holder.sate_kaitong_btn.setVisibility(View.GONE);
			holder.sate_xufei_btn.setVisibility(View.VISIBLE);
			holder.sate_zhifu_btn.setVisibility(View.GONE);
			break;
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views so they are looked up only once per inflated row.
	 */
	class ViewHolder {
		public TextView cusernameTv;
		public TextView pointnameTv;
		public TextView startdateTv;
		public TextView enddateTv;
		public ImageView statusImg;
		public Button sate_kaitong_btn;
		public Button sate_xufei_btn;
		public Button sate_zhifu_btn;
		public Button sate_xiangqin_btn;
	}

}
