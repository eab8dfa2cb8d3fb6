/*
 * Feeds a ListView with one row per Industry, showing its title and its creation time. getView
 * inflates list_item_industry only when the ListView offers no recycled row. It keeps that row's
 * two TextViews in a ViewHolder stored as the row's tag, so reused rows skip the lookups. The
 * constructor keeps the caller's list reference, so later changes to that list appear after
 * notifyDataSetChanged.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.Industry;

import java.util.List;

/**
 * Industry news rows: title and time.
 */
public class IndustryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Industry> industries;

    public IndustryAdapter(Context context, List<Industry> industries) {
        this.industries = industries;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn; only this method checks for null.
        return industries == null ? 0 : industries.size();
    }

    @Override
    public Object getItem(int position) {
        return industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Industry industry = industries.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_industry, null);
            holder.industryTitleTv = (TextView) convertView.findViewById(R.id.industryTitleTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            // The holder is stored as the tag so the else branch can read it back when this row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.industryTitleTv.setText(industry.getTitle());
        // The creation time is shown exactly as the server string holds it; no formatting is done
        // here.
        holder.timeTv.setText(industry.getCreatetime());
        return convertView;
    }

    class ViewHolder {
        TextView industryTitleTv;
        TextView timeTv;
    }
}
