/*
 * Lets the user pick cars from the logged-in account's car list and returns the choice to the
 * caller as an activity result. onCreate builds the row labels and pre-checks the rows that match
 * the ids passed in. The right menu button calls returnCars, which reads the ListView's checked
 * positions and packs the matching cars into the result intent. A row position is used directly as
 * an index into cars in both methods, so cars must not change between onCreate and returnCars.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velmevex.carsunion.bean.Car;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Car picker for MobileUserAddActivity, over the account's cars. Extra "type" 0: several cars,
 * "busIds" (String[]) in and out, plus "busStrings" (JSON [{busid, plateNum, UserID}]). Type 1:
 * one car, "busId" (int) in and out, plus "buslicplate" and "busownercode".
 */
public class SelectCarActivity extends BaseActivity {

    private ListView carListView;
    private List<Car> cars = new ArrayList<>();
    /**
     * 0 means multiple choice and anything else means single choice; it is read once in onCreate
     * and checked again in returnCars.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        setTitle("选择车辆");
        type = getIntent().getIntExtra("type", 0);
        // With no account info the list stays empty, so nothing can be picked and type 0 returns
        // empty arrays.
        if (accountInfo != null) {
            cars = accountInfo.getCars();
        }
        List<String> names = new ArrayList<>();
        for (Car car : cars) {
            names.add(car.getBuslicplate() + "[" + car.getBusownercode() + "]");
        }
        carListView = (ListView) findViewById(R.id.carListView);
        carListView.setChoiceMode(type == 0 ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        carListView.setAdapter(new ArrayAdapter<>(this, type == 0 ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));

        String[] busIds = getIntent().getStringArrayExtra("busIds");
        List<String> checkedIds = busIds == null ? new ArrayList<String>() : Arrays.asList(busIds);
        int busId = getIntent().getIntExtra("busId", 0);
        for (int i = 0; i < cars.size(); i++) {
            int id = cars.get(i).getBusid();
            // Type 0 checks a row when its id, turned into a string, is among busIds, e.g. busid
            // 12 matches "12". Type 1 checks only the car equal to busId, and never for id 0,
            // which is also the default when no busId was passed.
            carListView.setItemChecked(i, type == 0 ? checkedIds.contains(id + "") : id == busId && id != 0);
        }

        setRightMenu("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCars();
            }
        });
    }

    private void returnCars() {
        Intent data = new Intent();
        SparseBooleanArray checked = carListView.getCheckedItemPositions();
        if (type == 0) {
            // Every entry gets the same logged-in user id; without a login it is an empty string.
            String userId = loginResult == null ? "" : loginResult.getUserID() + "";
            List<String> ids = new ArrayList<>();
            List<Map<String, String>> busList = new ArrayList<>();
            for (int i = 0; i < cars.size(); i++) {
                // SparseBooleanArray.get returns false for positions it never recorded, so
                // unchecked rows are skipped.
                if (!checked.get(i)) {
                    continue;
                }
                Car car = cars.get(i);
                Map<String, String> busMap = new HashMap<>();
                busMap.put("busid", car.getBusid() + "");
                busMap.put("plateNum", car.getBuslicplate());
                busMap.put("UserID", userId);
                busList.add(busMap);
                ids.add(car.getBusid() + "");
            }
            data.putExtra("busIds", ids.toArray(new String[ids.size()]));
            data.putExtra("busStrings", new Gson().toJson(busList));
        } else {
            int position = carListView.getCheckedItemPosition();
            // Nothing picked: leave without a result, the caller keeps its car.
            if (position == ListView.INVALID_POSITION) {
                finish();
                return;
            }
            Car car = cars.get(position);
            data.putExtra("busId", car.getBusid());
            data.putExtra("buslicplate", car.getBuslicplate());
            data.putExtra("busownercode", car.getBusownercode());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
