/*
 * Builds a three-column picker for a date, hour and minute and shows the combined choice in
 * infoTV. The columns offer the next 30 days, hours 7 to 21, and minutes in 10-minute steps. Each
 * column's click listener rebuilds the text from its own pick plus the positions remembered for
 * the other columns. submit returns the text as the "item" result. When a "beginTime" extra was
 * given, submit first checks the choice against it with DateUtil.d2gtd1.
 */
package com.velmevex.carsunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.SelectAdp;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.CitySpinnerBean;
import com.velmevex.carsunion.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectLVActivity extends BaseActivity {
	private TextView infoTV;
	private List<CitySpinnerBean> leftList;
	private List<CitySpinnerBean> rightList;
	private SelectAdp leftAdp, midAdp, rightAdp;
	private ListView leftLV, midLV, rightLV;
	/**
	 * Last clicked positions, kept so one column can rebuild the text from the others' choices;
	 * position 0 in the hour and minute lists is the placeholder with code "00".
	 */
	private long leftLastPosId = 0;
	private long midLastPosId = 0;
	private long rigLastPosId = 0;
	Button  searchBtn, saveBtn,backBtn;
	
	private String beginTime = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list);
		leftLV = (ListView) this.findViewById(R.id.leftLV);
		rightLV = (ListView) this.findViewById(R.id.rightLV);
		midLV = (ListView) this.findViewById(R.id.midLV);
		infoTV = (TextView) findViewById(R.id.infoTV);
		setDateTimePickLV();
		
		beginTime = getIntent().getStringExtra("beginTime");
	}
	
	private void setDateTimePickLV() {
		rightLV.setVisibility(View.VISIBLE);
		midLV.setVisibility(View.VISIBLE);
		// 日期显示
		leftList = new ArrayList<CitySpinnerBean>();
		// Thirty entries; entry i takes its code and label from DateUtil for today plus i days.
		for (int i = 0; i < 30; i++) {
			leftList.add(new CitySpinnerBean(DateUtil.addDays_date(new Date(),
					i), DateUtil.addDays_MMdd(new Date(), i)));
		}
		leftAdp = new SelectAdp(SelectLVActivity.this, leftList, 1);
		leftLV.setAdapter(leftAdp);
		// 时显示
		List<CitySpinnerBean> midList = new ArrayList<CitySpinnerBean>();
		midList.add(new CitySpinnerBean("00", "选择——时"));
		
		// Hours 7 through 21; the code is zero-padded and the label is not, so 7 becomes code "07"
		// with label "7".
		for (int i = 7; i < 22; i++) {// 早7晚9点
			midList.add(new CitySpinnerBean(i < 10 ? ("0" + i) : ("" + i),
					"" + i));
		}
		midAdp = new SelectAdp(SelectLVActivity.this, midList, 2);
		midLV.setAdapter(midAdp);
		// 分显示
		rightList = new ArrayList<CitySpinnerBean>();
		rightList.add(new CitySpinnerBean("00", "选择——分"));
		// i from 0 to 5 gives 00, 10, …, 50; for example, i = 3 gives "30" as both code and label.
		for (int i = 0; i < 6; i++) {// 10分钟
			rightList.add(new CitySpinnerBean(
					(i == 0 ? "00" : ("" + i * 10)), (i == 0 ? "00"
							: ("" + i * 10))));
		}
		rightAdp = new SelectAdp(SelectLVActivity.this, rightList, 3);
		rightLV.setAdapter(rightAdp);

		leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				leftAdp.setSelectedPos(pos);
				leftAdp.notifyDataSetInvalidated();
				// Choosing a date shows only the date code and resets the stored hour and minute
				// positions to 0, the placeholders.
				infoTV.setText(((CitySpinnerBean) leftAdp.getItem(pos)).getCode());
				leftLastPosId = pos;
				midLastPosId = 0;
				rigLastPosId = 0;
			}

		});
		midLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				midAdp.setSelectedPos(pos);
				midAdp.notifyDataSetInvalidated();
				// With date code D, hour position 3 ("09") and minute position 0 ("00"), the text
				// becomes "D 09:00".
				infoTV.setText(((CitySpinnerBean) leftAdp.getItem((int) leftLastPosId)).getCode() + " "
						+ ((CitySpinnerBean) midAdp.getItem(pos)).getCode() + ":"
						+ ((CitySpinnerBean) rightAdp.getItem((int)rigLastPosId)).getCode());
				midLastPosId = pos;
			}

		});
		rightLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				rightAdp.setSelectedPos(pos);
				rightAdp.notifyDataSetInvalidated();
				// Same composition, using the clicked minute and the stored date and hour
				// positions.
				infoTV.setText(((CitySpinnerBean) leftAdp.getItem((int)leftLastPosId)).getCode() + " "
						+ ((CitySpinnerBean) midAdp.getItem((int)midLastPosId)).getCode() + ":"
						+ ((CitySpinnerBean) rightAdp.getItem(pos)).getCode());
				rigLastPosId = pos;
			}

		});
	}
	
	public void submit(View view) {
		// With nothing picked, no result is set, so finish() returns RESULT_CANCELED to the
		// caller.
		if (!infoTV.getText().toString().equals("")) {
			if (beginTime != null) {
				// When d2gtd1 rejects the pair, a toast is shown and the screen stays open without
				// a result.
				if (!DateUtil.d2gtd1(beginTime, infoTV.getText().toString())) {
					Toast.makeText(SelectLVActivity.this, "活动结束时间不能早于开始时间",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("item", infoTV.getText().toString());
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
