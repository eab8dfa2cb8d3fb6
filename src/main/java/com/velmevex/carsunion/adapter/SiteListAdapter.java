/*
 * Binds SitePoint records into checkbox rows, one per point, each showing the point's name. The
 * checked state lives in each SitePoint rather than in the view. A row recycled for another
 * position is reset from that record, and taps write back to it, so the caller's list holds which
 * points are selected.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.SitePoint;

import java.util.List;

public class SiteListAdapter extends BaseAdapter {
    private Context context;// 上下文环境
    private LayoutInflater inflater;// 布局填充
    private List<SitePoint> sitePoints;

    public SiteListAdapter(Context context, List<SitePoint> sitePoints) {
        this.context = context;
        this.sitePoints = sitePoints;
        inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final SitePoint sate = sitePoints.get(position);// 特定位置的数据

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_site_list, null);
            holder.pointname = (TextView) convertView.findViewById(R.id.pointname);
            holder.myCheckBox = (CheckBox) convertView.findViewById(R.id.myCheckBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.pointname.setText(sate.getPointname()); 
        holder.myCheckBox.setChecked(sate.isChecked()); 
        // A new listener is attached on every bind so that it closes over this row's record; a
        // listener kept from the row's earlier use would flip the previous record's flag. The
        // toggle inverts the stored flag instead of reading the box.
        holder.myCheckBox.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {
                sate.setChecked(!sate.isChecked());
            }
        });
        return convertView;
    }

    public int getCount() {
        return sitePoints == null ? 0 : sitePoints.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public TextView pointname;
        public CheckBox myCheckBox;

    }

}
