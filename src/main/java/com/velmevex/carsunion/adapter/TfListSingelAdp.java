/*
 * Binds TfSingle trip summaries to list_item_tf_single rows, with the three text views cached in a
 * ViewHolder on each row's tag. A bind writes the plate, with the owner code when one exists, then
 * the trip count with its suffix, then the average. A null bown leaves the plate alone, which lets
 * the same row layout serve summaries with and without owner codes.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.TfSingle;

import java.util.List;

/**
 * Trips per car: plate (with owner code when sent), number of trips and average trip time.
 */
public class TfListSingelAdp extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TfSingle> tfSingles;

    public TfListSingelAdp(Context context, List<TfSingle> tfSingles) {
        this.tfSingles = tfSingles;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Zero rows for a null list.
        return tfSingles == null ? 0 : tfSingles.size();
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
        TfSingle tfSingle = tfSingles.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_tf_single, null);
            holder.licpTv = (TextView) convertView.findViewById(R.id.licpTv);
            holder.tsTv = (TextView) convertView.findViewById(R.id.tsTv);
            holder.tavgTv = (TextView) convertView.findViewById(R.id.tavgTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With bown null only the plate is shown; otherwise it is appended in brackets, so licp
        // "A1" and bown "3" give "A1[3]".
        holder.licpTv.setText(tfSingle.getBown() == null ? tfSingle.getLicp() : tfSingle.getLicp() + "[" + tfSingle.getBown() + "]");
        // The count gets the 趟 suffix, so 5 shows as "5趟".
        holder.tsTv.setText(tfSingle.getTs() + "趟");
        // tavg is shown after the 平均: prefix exactly as received, with no unit conversion.
        holder.tavgTv.setText("平均:" + tfSingle.getTavg());
        return convertView;
    }

    class ViewHolder {
        TextView licpTv;
        TextView tsTv;
        TextView tavgTv;
    }
}
