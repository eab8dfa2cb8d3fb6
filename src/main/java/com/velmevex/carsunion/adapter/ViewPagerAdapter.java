/*
 * Pages through a list of ready-built Views supplied by the caller. A page is added to the pager
 * when it is instantiated and removed when it is destroyed, and each View serves as its own page
 * key.
 */
package com.velmevex.carsunion.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 自定义的ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    /** 返回页面的个数 */
    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    /** 判断是否由对象生成界面 */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // An identity comparison is enough because instantiateItem returns the View itself as the
        // key object.
        return (arg0 == arg1);
    }

    /** 销毁position位置的界面 */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** 初始化position位置的界面 */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;// 数据变化时所有页面都重新创建
    }
}
