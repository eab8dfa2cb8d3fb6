/*
 * Binds a list of OverSpeed records to numbered rows in list order, showing each record's licp,
 * mrate as a percentage and ts value. A null list shows as empty.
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

public class OverSpeedAdp extends BaseAdapter {

    private List<OverSpeed> overSpeeds = null;
    private LayoutInflater inflater;

    public OverSpeedAdp(Context context, List<OverSpeed> overSpeeds) {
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
        if(view==null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_overspeed_day,null);
            viewHolder.licp = (TextView) view.findViewById(R.id.licp);
            viewHolder.index = (TextView) view.findViewById(R.id.index);
            viewHolder.mrate = (TextView) view.findViewById(R.id.mrate);
            viewHolder.ts = (TextView) view.findViewById(R.id.ts);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // The row number is 1-based, so position 0 shows "1"; it follows the list position, not
        // any field of the record.
        viewHolder.index.setText((i+1)+"");
        // Appending to "" makes every argument a String, so the CharSequence overload of setText
        // is used whatever type the getter returns, and a null value shows as "null".
        viewHolder.licp.setText(overSpeed.getLicp()+"");
        // An mrate of 35 shows as "35%".
        viewHolder.mrate.setText(overSpeed.getMrate()+"%");
        viewHolder.ts.setText(overSpeed.getTs() + "");
        return view;
    }

    class ViewHolder{
        public TextView licp ;
        public TextView index;
        public TextView mrate ;
        public TextView ts ;
    }
}
