/*
 * Shows one industry news item passed in the launching intent. Its title, creation time and
 * content fill three text views. The image view is made visible and filled by Glide only when the
 * item carries a non-empty image path, which is appended to the server base address.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmevex.carsunion.bean.Industry;

/**
 * One industry news item, given as the "industry" extra: title, time, content, and its image
 * when it has one.
 */
public class IndustryInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_info);
        setTitle("行业资讯");
        Industry industry = (Industry) getIntent().getSerializableExtra("industry");
        // Without the extra, the layout stays as inflated and only the title is set.
        if (industry == null) {
            return;
        }
        ((TextView) findViewById(R.id.industryTitleTv)).setText(industry.getTitle());
        ((TextView) findViewById(R.id.timeTv)).setText(industry.getCreatetime());
        ((TextView) findViewById(R.id.contentTv)).setText(industry.getContent());
        ImageView imgView = (ImageView) findViewById(R.id.imgView);
        if (industry.getImgurl() != null && !"".equals(industry.getImgurl())) {
            imgView.setVisibility(View.VISIBLE);
            Glide.with(this).load("http://203.0.113.10:8030" + industry.getImgurl()).into(imgView);
        }
    }
}
