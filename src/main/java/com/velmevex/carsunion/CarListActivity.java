/*
 * Shows the logged-in account's companies and their cars in an expandable list, with a right-hand
 * button that ends the screen with result code 0.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.velmevex.carsunion.adapter.MyCompanyCarsExplistAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.Company;

import java.util.List;

public class CarListActivity extends BaseActivity {


    ExpandableListView carExpListView;

    List<Company> companies = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);

        setTitle("我的车辆");
        setRightMenu("确定",  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 equals Activity.RESULT_CANCELED, which is what the calling screen receives.
                setResult(0);
                finish();
            }
        });

        carExpListView = (ExpandableListView) findViewById(R.id.carExpListView);
        // Read straight from MyApplication rather than from the inherited accountInfo, and
        // requires account info to be stored before this screen opens.
        companies = MyApplication.getinstance().getAccountInfo().getCompanys();
        MyCompanyCarsExplistAdp myCompanyCarsExplistAdp = new MyCompanyCarsExplistAdp(this, companies);
        carExpListView.setAdapter(myCompanyCarsExplistAdp);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
