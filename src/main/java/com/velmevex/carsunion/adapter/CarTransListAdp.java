/*
 * ListView adapter that shows one of two row kinds in the same layout, chosen by the constructor
 * used. The first constructor stores CarTrans items with type 0; the second stores ProductionInfo
 * items with the type given. getView casts each item according to type, so the list and the type
 * must agree. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.CarTrans;
import com.velmevex.carsunion.bean.ProductionInfo;

import java.util.List;

/**
 * Trip rows. type 0 holds CarTrans (transport detail: site, left plant, arrived); type 1 holds
 * ProductionInfo (a task's loads: left plant only).
 */
public class CarTransListAdp extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Wildcard list because it holds either item kind; getView casts by type.
     */
    private List<?> items;
    private int type;

    public CarTransListAdp(Context context, List<CarTrans> carTrans) {
        init(context, carTrans, 0);
    }

    /**
     * Only type 1 reads the items as ProductionInfo; any other type makes getView cast them to
     * CarTrans.
     */
    public CarTransListAdp(Context context, List<ProductionInfo> productionInfos, int type) {
        init(context, productionInfos, type);
    }

    private void init(Context context, List<?> items, int type) {
        this.items = items;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_car_trans, null);
            holder.licpTv = (TextView) convertView.findViewById(R.id.licpTv);
            holder.pointnameTv = (TextView) convertView.findViewById(R.id.pointnameTv);
            holder.weightTv = (TextView) convertView.findViewById(R.id.weightTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (type == 1) {
            ProductionInfo info = (ProductionInfo) items.get(position);
            holder.licpTv.setText(info.getLicp() + "[" + info.getBown() + "]");
            // Type is fixed per adapter, so views with the site line hidden are never recycled
            // into type 0 rows.
            holder.pointnameTv.setVisibility(View.GONE);
            // Grade and weight are joined by two spaces, e.g. sgrade "X" and weight 8 read "X
            // 8方".
            holder.weightTv.setText(info.getSgrade() + "  " + info.getWeight() + "方");
            holder.timeTv.setText("出厂:" + info.getOuttime());
        } else {
            CarTrans carTrans = (CarTrans) items.get(position);
            // Each row starts with licp and then bown in brackets, e.g. licp "P1" and bown 3 give
            // "P1[3]".
            holder.licpTv.setText(carTrans.getLicp() + "[" + carTrans.getBown() + "]");
            holder.pointnameTv.setText(carTrans.getPointname());
            holder.weightTv.setText(carTrans.getSgrade() + "  " + carTrans.getWeight() + "方");
            holder.timeTv.setText("出厂:" + carTrans.getOuttime() + "  到达:" + carTrans.getArrtime());
        }
        return convertView;
    }

    class ViewHolder {
        TextView licpTv;
        TextView pointnameTv;
        TextView weightTv;
        TextView timeTv;
    }
}
