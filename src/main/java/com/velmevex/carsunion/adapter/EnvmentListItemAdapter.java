/*
 * ListView adapter that turns each Envment into two text lines: name with device number, then one
 * line of readings. Rows are recycled through a ViewHolder kept in the view tag. The list is held
 * as passed in, so changes by the caller show after notifyDataSetChanged.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.Envment;

import java.util.List;

/**
 * Monitoring point rows: name and device number, then the readings.
 */
public class EnvmentListItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Envment> envments;

    public EnvmentListItemAdapter(Context context, List<Envment> envments) {
        this.envments = envments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return envments == null ? 0 : envments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Envment.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Envment envment = envments.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_envment, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.valuesTv = (TextView) convertView.findViewById(R.id.valuesTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, name "A" and device number 2 give "A (2)".
        holder.nameTv.setText(envment.getName() + " (" + envment.getDeviceNum() + ")");
        // Readings are joined with their labels and two spaces between. Wind direction and wind
        // speed are written together, with no space and no label.
        holder.valuesTv.setText("PM2.5:" + envment.getPm25() + "  噪音:" + envment.getNoise()
                + "  " + envment.getWindDirection() + envment.getWindSpeed()
                + "  温度:" + envment.getTemperature() + "  湿度:" + envment.getHumidity());
        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
        TextView valuesTv;
    }
}
