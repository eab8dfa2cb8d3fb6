/*
 * Presents the total and single-vehicle transport statistics as two tabs of a TabActivity, each
 * tab running its own activity started from an Intent. A radio group in the layout selects the
 * tabs by their tags, and back finishes the activity.
 */
package com.velmevex.carsunion.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.velmevex.carsunion.R;

public class TransportationStatisticsTabActivity extends TabActivity {
    private TabHost tabHost;
    private  RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transportation_statistics_tab);
        tabHost = this.getTabHost();
        // The tags tab1 and tab2 are what setListner switches on; the indicator texts play no part
        // in the switching.
        tabHost.addTab(tabHost
                .newTabSpec("tab1")
                .setIndicator("1")
                .setContent(
                        new Intent(this, TransportationStatisticsTotalActivity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("tab2")
                .setIndicator("2")
                .setContent(
                        new Intent(this, TransportationStatisticsSingleActivity.class)));
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        setListner();
    }

    /**
     * Takes a View so it matches the signature a layout's android:onClick attribute needs; it only
     * finishes this activity.
     */
    public void back(View view) {
        this.finish();
    }

    private void setListner() {
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Checked ids other than the two buttons are ignored, leaving the current
                        // tab in place.
                        switch (checkedId) {
                            case R.id.total_rbtn:
                                tabHost.setCurrentTabByTag("tab1");
                                break;
                            case R.id.single_rbtn:
                                tabHost.setCurrentTabByTag("tab2");
                                break;
                        }
                    }

                });
    }
}
