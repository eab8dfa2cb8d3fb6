/*
 * Adapts a list of Pstatiscs records into rows of the list_item_pstatiscs_day_and_month layout.
 * The list passed to the constructor is held by reference, so the row count follows its current
 * size. getView reuses recycled rows through a ViewHolder kept as the row's tag, then writes the
 * record's text and counts into it.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.Pstatiscs;

import java.util.List;

public class PstatiscsDayListAdp extends BaseAdapter {
    private List<Pstatiscs> pstatiscs;
    private LayoutInflater inflater;

    public View getView(int position, View convertView, ViewGroup parent) {
        Pstatiscs mPsc = pstatiscs.get(position);
        ViewHolder holder = null;

        // Only a freshly inflated row looks up its TextViews. A recycled row already carries them
        // in the tag set below; without setTag the else branch would read null.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_pstatiscs_day_and_month, null);
            holder.q = (TextView) convertView.findViewById(R.id.q);
            holder.w = (TextView) convertView.findViewById(R.id.w);
            holder.pointname = (TextView) convertView.findViewById(R.id.pointname);
            holder.cabit = (TextView) convertView.findViewById(R.id.cabit);
            holder.unload = (TextView) convertView.findViewById(R.id.unload);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.q.setText(mPsc.getQ());
        holder.w.setText(mPsc.getW());
        holder.pointname.setText(mPsc.getPointname());
        // The underline flag is OR-ed onto the existing paint flags, so other flags stay set and
        // applying it again to a recycled row changes nothing.
        holder.w.setPaintFlags(holder.w.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Concatenating with an empty string makes setText always receive text. If an int were
        // passed directly, setText would treat it as a string resource id.
        holder.cabit.setText(mPsc.getCabit() + "");
        holder.unload.setText(mPsc.getUnload() + "");
        return convertView;
    }

    public int getCount() {
        return pstatiscs == null ? 0 : pstatiscs.size();
    }

    public PstatiscsDayListAdp(Context context, List<Pstatiscs> objects) {
        this.pstatiscs = objects;
        inflater = LayoutInflater.from(context);
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public TextView rq;
        public TextView q;
        public TextView w;
        public TextView pointname;
        public TextView cabit;
        public TextView unload;

    }

}
