/*
 * Shows a three-page introduction in a ViewPager whose pages are inflated once in onCreate and
 * kept in pageViews. The inner adapter adds and removes those same view instances as the pager
 * asks for them. startMain opens MainActivity, and key presses other than Back are swallowed.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity {
    private  ViewPager myViewPager;
    /**
     * Owned by the activity and read by the adapter by index; its size is the page count.
     */
    private  ArrayList<View> pageViews;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        myViewPager = (ViewPager) findViewById(R.id.myViewPager);
        pageViews = new ArrayList<View>();
        LayoutInflater layoutInflater = getLayoutInflater();
        pageViews.add(layoutInflater.inflate(R.layout.guide_layout1, null));
        pageViews.add(layoutInflater.inflate(R.layout.guide_layout2, null));
        pageViews.add(layoutInflater.inflate(R.layout.guide_layout3, null));
        GuidePageAdapter adapter = new GuidePageAdapter();
        myViewPager.setAdapter(adapter);
    }


    /**
     * Serves the prebuilt pages by position; instantiateItem returns the page view itself as the
     * key object, which is why isViewFromObject can compare by identity.
     */
    class GuidePageAdapter extends PagerAdapter {
        // 页卡数量
        @Override
        public int getCount() {
            return pageViews.size();
        }

        // UI 相似性比较，这里使用系统的就可以了
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        // 是否重新加载Item，这里使用系统的就可以了
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // 销毁页卡
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        // 完成当前页
        @Override
        public void finishUpdate(View container) {

        }

        // 初始化页卡
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // Returning the view rather than another key is what makes the identity check in
            // isViewFromObject match.
            return pageViews.get(position);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState below has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        // 重新恢复当前页
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as unhandled by returning false, while every other key returns true and
        // is consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        // 其余按键直接消费，不再传递
        return true;
    }
    public void startMain(View view) {
        // The guide is not finished, so it stays on the back stack beneath MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
