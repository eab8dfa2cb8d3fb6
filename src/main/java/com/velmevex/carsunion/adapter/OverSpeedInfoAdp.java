/*
 * Binds a list of OverSpeed records to detail rows, one per record, showing licp, start and end
 * time, slimit and mspeed in km/h, mrate as a percentage, last with a 秒 (seconds) suffix, and area
 * and road. It holds the caller's list as given, treats null as empty and only reads the records.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.OverSpeed;

import java.util.List;

public class OverSpeedInfoAdp extends BaseAdapter {

    private List<OverSpeed> overSpeeds = null;
    private LayoutInflater inflater;

    public OverSpeedInfoAdp(Context context, List<OverSpeed> overSpeeds) {
        this.overSpeeds = overSpeeds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return overSpeeds ==null?0:overSpeeds.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        OverSpeed overSpeed = overSpeeds.get(i);
        ViewHolder viewHolder;
        // Only new rows inflate the layout and look up the nine subviews; the holder stored in the
        // tag lets recycled rows skip findViewById.
        if(view==null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_overspeed_info_title,null);
            viewHolder. licp= (TextView) view.findViewById(R.id.licp);
            viewHolder. starttime = (TextView) view.findViewById(R.id.starttime);
            viewHolder. endtime = (TextView) view.findViewById(R.id.endtime);
            viewHolder. slimit = (TextView) view.findViewById(R.id.slimit);
            viewHolder. mspeed = (TextView) view.findViewById(R.id.mspeed);
            viewHolder. mrate= (TextView) view.findViewById(R.id.mrate);
            viewHolder. last = (TextView) view.findViewById(R.id.last);
            viewHolder. area= (TextView) view.findViewById(R.id.area);
            viewHolder. road= (TextView) view.findViewById(R.id.road);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        // Each value is joined to "" or to a unit string, which turns numbers into text for
        // setText's CharSequence overload and shows null as "null".
        viewHolder. licp.setText(overSpeed.getLicp()+"");
        viewHolder. starttime.setText(overSpeed.getStarttime()+"");
        viewHolder. endtime .setText(overSpeed.getEndtime()+"");
        // Units are fixed suffixes: slimit 60 and mspeed 75 show as "60km/h" and "75km/h", mrate
        // 25 as "25%", and last 12 as "12秒".
        viewHolder. slimit.setText(overSpeed.getSlimit()+"km/h");
        viewHolder. mspeed.setText(overSpeed.getMspeed()+"km/h");
        viewHolder. mrate .setText(overSpeed.getMrate()+"%");
        viewHolder. last .setText(overSpeed.getLast()+"秒");
        viewHolder. area .setText(overSpeed.getArea()+"");
        viewHolder. road .setText(overSpeed.getRoad()+"");
        return view;
    }

    class ViewHolder{
        public TextView licp ;
        public TextView starttime ;
        public TextView endtime ;
        public TextView slimit ;
        public TextView mspeed ;
        public TextView mrate ;
        public TextView last ;
        public TextView area;
        public TextView road ;
    }
}
