/*
 * Lists Car entries in a ListView with four text views per row, which are cached in a ViewHolder
 * on the row tag for recycling. Each bind writes the plate with the owner code, the company and a
 * speed-and-time line. It also writes a state label whose text and background colour come from
 * isMonitor and getSpeed. Every branch sets both the text and the background, so a recycled row
 * never keeps an earlier car's state.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.Car;

import java.util.List;

/**
 * Car GPS rows: plate[owner code], state (running, stopped, offline), company, speed and the time
 * of the last fix.
 */
public class MyCasGpsInfoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list, held by reference; the ListView sees changes after notifyDataSetChanged.
     */
    private List<Car> cars;

    public MyCasGpsInfoListAdapter(Context context, List<Car> cars) {
        this.cars = cars;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return cars == null ? 0 : cars.size();
    }

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Car car = cars.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_car_gps_info, null);
            holder.plateTv = (TextView) convertView.findViewById(R.id.plateTv);
            holder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
            holder.companyTv = (TextView) convertView.findViewById(R.id.companyTv);
            holder.infoTv = (TextView) convertView.findViewById(R.id.infoTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The owner code is bracketed after the plate; for example, plate P and code 7 give
        // "P[7]".
        holder.plateTv.setText(car.getBuslicplate() + "[" + car.getBusownercode() + "]");
        // Same states as the map markers: no fix in the last ten minutes is offline, speed 0 is
        // stopped.
        if (!car.isMonitor()) {
            holder.stateTv.setText("离线");
            // A colour resource used as the background, so the whole label is tinted.
            holder.stateTv.setBackgroundResource(R.color.car_state_offline);
        } else if (car.getSpeed() == 0) {
            holder.stateTv.setText("停车");
            holder.stateTv.setBackgroundResource(R.color.car_state_stop);
        } else {
            holder.stateTv.setText("行驶");
            holder.stateTv.setBackgroundResource(R.color.car_state_run);
        }
        holder.companyTv.setText(car.getCompanyname());
        // Speed and the formatted time share one line; for example, speed 35 shows "速度：35km/h"
        // followed by the time from getFormtTime.
        holder.infoTv.setText("速度：" + car.getSpeed() + "km/h  时间：" + car.getFormtTime());
        return convertView;
    }

    class ViewHolder {
        TextView plateTv;
        TextView stateTv;
        TextView companyTv;
        TextView infoTv;
    }
}
