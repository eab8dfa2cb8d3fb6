/*
 * Lists StatisticsParam records as single-line rows, using the text1 TextView inside
 * list_item_statistics_activate. Each record shows one name chosen from several optional fields.
 * Recycled rows keep their TextView in a ViewHolder tag, and the text is set on every bind so no
 * stale name survives.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.StatisticsParam;

import java.util.List;

public class StatisticsParamAdp extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;// 数据填充器
    private List<StatisticsParam> statisticsParams;

    public StatisticsParamAdp(Context context, List<StatisticsParam> statisticsParams) {
        this.context = context;
        this.statisticsParams = statisticsParams;
        inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StatisticsParam sp = statisticsParams.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_statistics_activate, null);
            // android.R.id.text1 is the platform's id, so the custom layout must give its TextView
            // that id. Otherwise menuName would be null and setText below would throw.
            holder.menuName = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first non-null field wins, in the order cname, licp, pname, q, pointname. An empty
        // but non-null string still wins and shows blank, as does a row with none of them.
        if (null!=sp.getCname()) {
            holder.menuName.setText(sp.getCname());
        }else if (null!=sp.getLicp()) {
            holder.menuName.setText(sp.getLicp());
        }else if (null!=sp.getPname()) {
            holder.menuName.setText(sp.getPname());
        }else if (null!=sp.getQ()) {
            holder.menuName.setText(sp.getQ());
        }else if (null!=sp.getPointname()) {
            holder.menuName.setText(sp.getPointname());
        }else {
            // Clearing with null matters for recycled rows; otherwise a record with no name would
            // keep the name of the row previously shown there.
            holder.menuName.setText(null);
        }
        return convertView;
    }

    public int getCount() {
        return statisticsParams == null ? 0 : statisticsParams.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public TextView menuName;
    }

}
