/*
 * Shows SatePoint records as expandable rows: point name, first car and time, road, and date
 * range, plus a panel with one line per PTC entry giving its volume and strength. The expanded
 * state lives in each SatePoint's isExpend flag, not in the view. The more button carries its
 * SatePoint as a tag and fires the listener given to setShowMoreClickListener, so that listener
 * can tell which record was tapped. The two arrow drawables are loaded once in the constructor and
 * shared by every row.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.SatePoint;
import com.velmevex.carsunion.bean.SatePoint.PTC;

import java.util.List;

public class SatePointListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SatePoint> sateList;
    private Drawable moreUp;
    private Drawable moreDown;
    private OnClickListener clickListener;

    public SatePointListAdapter(Context context, List<SatePoint> sateList) {
        this.context = context;
        this.sateList = sateList;
        inflater = LayoutInflater.from(context);
        moreUp = context.getResources().getDrawable(R.drawable.list_more_up);
        moreDown = context.getResources().getDrawable(R.drawable.list_more_down);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow gets its
        // minimum size here once rather than on every bind.
        moreUp.setBounds(0, 0, moreUp.getMinimumWidth(), moreUp.getMinimumHeight());
        moreDown.setBounds(0, 0, moreDown.getMinimumWidth(), moreDown.getMinimumHeight());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SatePoint sate = sateList.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_sate_point_list, null);
            holder.pointname = (TextView) convertView.findViewById(R.id.pointname);
            holder.firstcar = (TextView) convertView.findViewById(R.id.firstcar);
            holder.firsttime = (TextView) convertView.findViewById(R.id.firsttime);
            holder.roadname = (TextView) convertView.findViewById(R.id.roadname);
            holder.startdate = (TextView) convertView.findViewById(R.id.startdate);
            holder.lastdate = (TextView) convertView.findViewById(R.id.lastdate);
            holder.moreInfoLayout = (LinearLayout) convertView.findViewById(R.id.moreInfoLayout);
            holder.moreBtn = (Button) convertView.findViewById(R.id.moreBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.pointname.setText(sate.getPointname());
        holder.firstcar.setText(sate.getFirstcar());
        holder.firsttime.setText(sate.getFirsttime());
        holder.startdate.setText("开始日期:" + sate.getStartdate());
        holder.lastdate.setText("有效日期:" + sate.getLastdate());
        holder.roadname.setText(sate.getRoadname());

        // The tag is rewritten on every bind because a recycled button may still carry the record
        // of the row it showed before.
        holder.moreBtn.setTag(sate);
        // clickListener is null until setShowMoreClickListener has run, and rows bound before then
        // keep that null until they are bound again.
        holder.moreBtn.setOnClickListener(clickListener);

        // 方量信息
        List<PTC> ptcount = sate.getPtcount();
        // The panel is cleared first because a recycled row still holds the PTC lines of its
        // previous record; without this, lines would pile up as the list scrolls. getPtcount must
        // not return null, since the for-each loop below dereferences it.
        holder.moreInfoLayout.removeAllViews();
        for (PTC ptc : ptcount) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // In the line's default horizontal LinearLayout, both TextViews have weight 1, so
            // volume and strength split the width equally. For example, on a 400px row each gets
            // 200px.
            tvParams.weight = 1;
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(layoutParams);
            TextView needfc = new TextView(context);
            needfc.setText("方量：" + ptc.getWeight() + "方");
            TextView sgrade = new TextView(context);
            sgrade.setText("强度：" + ptc.getSgrade());
            linearLayout.addView(needfc, tvParams);
            linearLayout.addView(sgrade, tvParams);
            holder.moreInfoLayout.addView(linearLayout);
        }
        // 展开
        if (sate.isExpend()) {
            holder.moreInfoLayout.setVisibility(View.VISIBLE);
            holder.moreBtn.setCompoundDrawables(null, null, moreUp, null);
        } else {// 收缩
            holder.moreInfoLayout.setVisibility(View.GONE);
            holder.moreBtn.setCompoundDrawables(null, null, moreDown, null);
        }

        return convertView;
    }

    public void setShowMoreClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public int getCount() {
        return sateList == null ? 0 : sateList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public TextView pointname;
        public TextView firstcar;
        public TextView firsttime;
        public TextView roadname;
        public TextView startdate;
        public TextView lastdate;
        public LinearLayout moreInfoLayout;// 方量及强度
        public Button moreBtn;// 更多信息

    }

}
