/*
 * ListView adapter over a list of Enterprise objects, kept as given. getView takes the item at the
 * position and either reuses a recycled row through the ViewHolder in its tag or inflates a new
 * one. It then fills the logo from a drawable resource id and sets the three text fields.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.Enterprise;

import java.util.List;

/**
 * Enterprise directory rows: logo, name, address and phone.
 */
public class EnterpriseAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Enterprise> enterprises;

    public EnterpriseAdapter(Context context, List<Enterprise> enterprises) {
        this.enterprises = enterprises;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return enterprises == null ? 0 : enterprises.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Enterprise; callers that need the item must index their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Enterprise enterprise = enterprises.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout parameters on the row's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_enterprise, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.addressTv = (TextView) convertView.findViewById(R.id.addressTv);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getImgRes is used as a resource id, so it must name a drawable present in the app.
        holder.imgView.setImageResource(enterprise.getImgRes());
        holder.nameTv.setText(enterprise.getName());
        holder.addressTv.setText(enterprise.getAddress());
        holder.phoneTv.setText(enterprise.getPhone());
        return convertView;
    }

    class ViewHolder {
        ImageView imgView;
        TextView nameTv;
        TextView addressTv;
        TextView phoneTv;
    }
}
