/*
 * Shows companies and their cars with checkboxes at both levels so that any number of cars can be
 * picked. The choice is stored in the checked flags of the Company and Car objects. Ticking a
 * company sets all of its cars to the company's new state. Ticking a car recomputes the company
 * flag as true only when every car in it is checked. Each click ends by rebinding the list so both
 * levels redraw from the flags.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.Company;

import java.util.List;

public class MyCompanyCarsExplistAdp extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<Company> companys;

    public MyCompanyCarsExplistAdp(Context context, List<Company> companys) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        GroupViewHolder holder;
        if (view == null) {
            holder = new GroupViewHolder();
            view = inflater.inflate(R.layout.exp_item_my_comany, null);

            holder.titleView = (TextView) view
                    .findViewById(R.id.groupName_tv);
            holder.checkBox = (CheckBox) view
                    .findViewById(R.id.checkBox);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        final Company company = companys.get(groupPosition);
        holder.titleView.setText(company.getCompanyname() + "(" + company.getCars().size() + ")");

        // This is set from the model on every bind, before the listener, so a recycled checkbox
        // shows this company's state.
        holder.checkBox.setChecked(company.isChecked());

        // The listener is registered again on each bind so that it captures this row's company,
        // not the one the view showed earlier.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The company flips first and its cars then copy the new value. A company with 1
                // of 3 cars ticked becomes checked with all 3 ticked, and tapping again clears all
                // 3.
                company.setChecked(!company.isChecked());
                for (Car car : company.getCars()) {
                    car.setChecked(company.isChecked());
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        ChildViewHolder holder;
        if (view == null) {
            holder = new ChildViewHolder();
            view = inflater.inflate(R.layout.exp_item_my_car, null);

            holder.titleView = (TextView) view
                    .findViewById(R.id.childName_tv);
            holder.car_info_tv = (TextView) view
                    .findViewById(R.id.car_info_tv);
            holder.carstatusTv = (TextView) view.findViewById(R.id.carstatusTv);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        final Car car = companys.get(groupPosition).getCars().get(childPosition);
        holder.titleView.setText("车牌：" + car.getBuslicplate() + "[" + car.getBusownercode() + "]");
        // The second line shows the car's speed in km/h and its formatted time.
        holder.car_info_tv.setText("速度：" + car.getSpeed() + "km/h;  时间:" + car.getFormtTime());

        holder.checkBox.setChecked(car.isChecked());

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                car.setChecked(!car.isChecked());
                boolean isChecked = true;
                // This loop variable shadows the captured car and walks every car of the group.
                // The AND leaves isChecked true only if all cars are checked: with 2 of 3 ticked,
                // ticking the third checks the company, and unticking any one clears it.
                for (Car car : companys.get(groupPosition).getCars()) {
                    isChecked &= car.isChecked();
                }
                // The group checkbox follows its cars here without toggling them, unlike the group
                // listener.
                companys.get(groupPosition).setChecked(isChecked);
                notifyDataSetChanged();
            }
        });

        return view;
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
        CheckBox checkBox;
        TextView car_info_tv;
        TextView carstatusTv;
    }
}
