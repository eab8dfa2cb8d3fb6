/*
 * Lists companies with their cars, showing each car's camera state and up to four named video
 * channels. Group rows show the company name and car count. Child rows show the car's plate and
 * owner code, an online or offline icon, and a channel strip whose visibility follows the car's
 * expend flag. Each visible channel view carries its ChannelidsBean as its tag, so code that reads
 * a channel view's tag gets that channel's data. The adapter keeps no selection state of its own
 * and only reads the data it shows.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.bean.Camera;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.Company;

import java.util.List;

public class MyCompanyCameraExplistAdp extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<Company> companys;

    public MyCompanyCameraExplistAdp(Context context, List<Company> companys) {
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
            view = inflater.inflate(R.layout.exp_item_my_comany_camera, null);
            holder.titleView = (TextView) view
                    .findViewById(R.id.groupName_tv);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        Company company = companys.get(groupPosition);
        // The title is the company name with its car count, so three cars give "Name(3)".
        holder.titleView.setText(company.getCompanyname() + "(" + company.getCars().size() + ")");

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        ChildViewHolder holder;
        if (view == null) {
            holder = new ChildViewHolder();
            view = inflater.inflate(R.layout.exp_item_my_car_camera, null);

            holder.titleView = (TextView) view
                    .findViewById(R.id.childName_tv);
            holder.channelLayout = (LinearLayout) view
                    .findViewById(R.id.channelLayout);
            holder.videoDevinceImg = (ImageView) view.findViewById(R.id.videoDevinceImg);
            holder.channel01 = (TextView) view.findViewById(R.id.channel01);
            holder.channel02 = (TextView) view.findViewById(R.id.channel02);
            holder.channel03 = (TextView) view.findViewById(R.id.channel03);
            holder.channel04 = (TextView) view.findViewById(R.id.channel04);

            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        final Car car = companys.get(groupPosition).getCars().get(childPosition);
        // The title is the plate followed by the owner code in square brackets.
        holder.titleView.setText(car.getBuslicplate() + "[" + car.getBusownercode() + "]");

        // Expansion is read from the car on every bind and both states are set, so a recycled view
        // never keeps the strip of a previous car.
        if (car.isExpend()) {
            holder.channelLayout.setVisibility(View.VISIBLE);
        } else {
            holder.channelLayout.setVisibility(View.GONE);
        }


        // Everything is reset to the offline icon and hidden channels first, because a recycled
        // view may still show another car's camera and channels. The branches below only turn
        // things on.
        holder.videoDevinceImg.setImageResource(R.drawable.video_offline);
        holder.channel01.setVisibility(View.GONE);
        holder.channel02.setVisibility(View.GONE);
        holder.channel03.setVisibility(View.GONE);
        holder.channel04.setVisibility(View.GONE);

        // A car with no camera keeps the offline icon and shows no channels.
        if(car.getCamera() != null){
            // Only an online status of exactly 1 switches the icon; any other value leaves it
            // offline.
            if(car.getCamera().getOnlinestatus() == 1){
                holder.videoDevinceImg.setImageResource(R.drawable.video_online);

            }

            List<Camera.ChannelidsBean> channelidses = car.getCamera().getChannelids();

            // Position i in the channel list maps to channel view i+1. With two channels,
            // channel01 and channel02 become visible and the other two stay hidden; channels past
            // the fourth match no branch and are not shown.
            for(int i = 0; i < channelidses.size(); i++){

                Camera.ChannelidsBean channelidsBean = channelidses.get(i);
                if(i==0){
                    // Concatenating with "" always passes a String to setText, so a null name
                    // shows as the text "null".
                    holder.channel01.setText(""+channelidsBean.getChannelname());
                    // The tag is replaced on every bind, so it always matches the label shown.
                    holder.channel01.setTag(channelidsBean);
                    holder.channel01.setVisibility(View.VISIBLE);
                }
                if(i==1){
                    holder.channel02.setText(""+channelidsBean.getChannelname());
                    holder.channel02.setTag(channelidsBean);
                    holder.channel02.setVisibility(View.VISIBLE);
                }
                if(i==2){
                    holder.channel03.setText(""+channelidsBean.getChannelname());
                    holder.channel03.setTag(channelidsBean);
                    holder.channel03.setVisibility(View.VISIBLE);
                }
                if(i==3){
                    holder.channel04.setText(""+channelidsBean.getChannelname());
                    holder.channel04.setTag(channelidsBean);
                    holder.channel04.setVisibility(View.VISIBLE);
                }
            }


        }


        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    class GroupViewHolder {
        TextView titleView;
    }

    class ChildViewHolder {
        TextView titleView;
        LinearLayout channelLayout;
        ImageView videoDevinceImg;
        TextView channel01;
        TextView channel02;
        TextView channel03;
        TextView channel04;
    }
}
