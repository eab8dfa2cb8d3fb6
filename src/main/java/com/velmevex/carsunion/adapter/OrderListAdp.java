/*
 * Binds a list of OrderSche records to rows, one per record in list order, showing creation time,
 * order number, point name, use time, weight, grade and remark. A status image appears only for
 * records whose status is 0. The adapter stores the caller's list as given and only reads it; a
 * null list shows as empty.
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
import com.velmevex.carsunion.bean.OrderSche;

import java.util.List;

public class OrderListAdp extends BaseAdapter{

    private List<OrderSche> orderSches = null;
    private LayoutInflater inflater;

    public OrderListAdp(Context context, List<OrderSche> orderSches) {
        this.orderSches = orderSches;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderSches ==null?0:orderSches.size();
    }

    @Override
    public Object getItem(int i) {
        // This returns the position itself, not the record, so a caller of getItem receives an
        // Integer.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        OrderSche orderSche = orderSches.get(i);
        ViewHolder viewHolder;
        // New rows inflate the layout and cache their eight subviews in a holder kept in the tag.
        // Recycled rows take the holder back, so findViewById runs only once per view.
        if(view==null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_oder_sche_list,null);
            viewHolder.createtimeTv = (TextView) view.findViewById(R.id.createtimeTv);
            viewHolder.schedordernoTv = (TextView) view.findViewById(R.id.schedordernoTv);
            viewHolder. pointNameTv= (TextView) view.findViewById(R.id.pointNameTv);
            viewHolder. usetimeTv= (TextView) view.findViewById(R.id.usetimeTv);
            viewHolder.weightTv = (TextView) view.findViewById(R.id.weightTv);
            viewHolder.sgradeTv = (TextView) view.findViewById(R.id.sgradeTv);
            viewHolder.remarkTv = (TextView) view.findViewById(R.id.remarkTv);
            viewHolder.statusImg = (ImageView) view.findViewById(R.id.statusImg);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.createtimeTv.setText(orderSche.getCreatetime());
        viewHolder.schedordernoTv.setText(orderSche.getSchedorderno());
        viewHolder.pointNameTv.setText(orderSche.getPointname());
        viewHolder.usetimeTv.setText(orderSche.getUsetime());
        // The weight gets a 方 suffix, so a weight of 12 shows as "12方".
        viewHolder.weightTv.setText(orderSche.getWeight()+"方");
        viewHolder.sgradeTv.setText(orderSche.getSgrade());
        viewHolder.remarkTv.setText(orderSche.getRemark());
        // Both branches set visibility because a recycled row may still show the image from an
        // earlier record; a status of 1, for example, hides it.
        if(orderSche.getStatus() == 0){
            viewHolder.statusImg.setVisibility(View.VISIBLE);
        }else{
            viewHolder.statusImg.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder{
        public TextView createtimeTv ;
        public TextView schedordernoTv;
        public TextView pointNameTv ;
        public TextView usetimeTv ;
        public TextView weightTv;
        public TextView sgradeTv ;
        public TextView remarkTv ;
        public ImageView statusImg;
    }
}
