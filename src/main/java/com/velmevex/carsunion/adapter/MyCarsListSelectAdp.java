/*
 * Shows companies as groups and their cars as children so that one car can be picked. The
 * selection lives in the checked flags of the Company and Car objects, not in the adapter. The
 * adapter stores the caller's list as given and indexes straight into it for every group and child
 * position. Tapping a car's radio button clears every flag, marks that car and its company
 * checked, then rebinds the list, so the radio state and the blue company title move together.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.Company;

import java.util.List;

public class MyCarsListSelectAdp extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<Company> companys;

    public MyCarsListSelectAdp(Context context, List<Company> companys) {
        this.inflater = LayoutInflater.from(context);
        this.companys = companys;
    }

    @Override
    public int getGroupCount() {
        return companys == null ? 0 : companys.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return companys.get(i).getCars().size();
    }

    @Override
    public Object getGroup(int i) {
        return i;
    }

    @Override
    public Object getChild(int i, int i1) {
        return companys.get(i).getCars().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        GroupViewHolder holder;
        if (view == null) {
            holder = new GroupViewHolder();
            view = inflater.inflate(R.layout.exp_item_my_comany_single, null);

            holder.titleView = (TextView) view
                    .findViewById(R.id.groupName_tv);
            holder.checkBox = (CheckBox) view
                    .findViewById(R.id.checkBox);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        Company company = companys.get(groupPosition);
        // The title joins the company name with its car count, so a company with three cars shows
        // "Name(3)".
        holder.titleView.setText(company.getCompanyname() + "(" + company.getCars().size() + ")");

        // The group checkbox from the layout is hidden, so a company's selection shows only as a
        // blue title.
        holder.checkBox.setVisibility(View.GONE);

        // Both colours are set on every bind because a recycled view may still carry another
        // company's colour.
        if(company.isChecked()){
            holder.titleView.setTextColor(Color.BLUE);
        }else{
            holder.titleView.setTextColor(Color.BLACK);
        }

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        ChildViewHolder holder;
        if (view == null) {
            holder = new ChildViewHolder();
            view = inflater.inflate(R.layout.exp_item_my_car_singel, null);

            holder.titleView = (TextView) view
                    .findViewById(R.id.childName_tv);
            holder.car_info_tv = (TextView) view
                    .findViewById(R.id.car_info_tv);
            holder.carstatusTv = (TextView) view.findViewById(R.id.carstatusTv);
            holder.checkBox = (RadioButton) view.findViewById(R.id.checkBox);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        final Car car = companys.get(groupPosition).getCars().get(childPosition);
        holder.titleView.setText("车牌："+car.getBuslicplate()+"["+car.getBusownercode()+"]");
        holder.car_info_tv.setText("速度："+car.getSpeed()+"km/h;  时间:"+car.getFormtTime());

        // This is set from the model on every bind so that a recycled radio button shows this
        // car's state.
        holder.checkBox.setChecked(car.isChecked());

        // A new listener is set on each bind so that it captures this row's car and groupPosition,
        // not those the recycled view showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means the toggle below always ends at checked: a car that was
                // already chosen goes false here and back to true, so tapping it keeps it chosen.
                // At most one car and its company stay checked.
                setAllUnChecked();
                car.setChecked(!car.isChecked());
                companys.get(groupPosition).setChecked(true);
                // Rebinding redraws the radios and title colours that were cleared elsewhere in
                // the list.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    public void setAllUnChecked(){
        for(Company company:companys){
            company.setChecked(false);
            for(Car car:company.getCars()){
                car.setChecked(false);
            }
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    class GroupViewHolder {
        TextView titleView;
        CheckBox checkBox;
    }

    class ChildViewHolder {
        TextView titleView;
        RadioButton checkBox;
        TextView car_info_tv;
        TextView carstatusTv;
    }
}
