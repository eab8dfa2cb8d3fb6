/*
 * Shows per-vehicle traffic statistics for one chosen day. The day button opens a TimeSelector and
 * the car button opens a popup list of vehicles. Each choice updates stime or licp and reruns
 * getComstatisticDayCarList, which fills tfSingles and writes the summed ts into the list header.
 * Tapping a row opens CarTransListActivity with that row's vehicle, the user id and the current
 * day. onCreateView has to run iniDate before the first query so that stime is already set when
 * the request parameters are built.
 */
package com.velmevex.carsunion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.StatisticsParamAdp;
import com.velmevex.carsunion.adapter.TfListSingelAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.StatisticsParam;
import com.velmevex.carsunion.bean.TfSingle;
import com.velmevex.carsunion.timeselector.TimeSelector;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 总流量 单点 日期查询
 */
public class TfSingleDayFragment extends Fragment implements View.OnClickListener{
    private final static String GETCOMSTATISTICDAYPOINTLISTURL = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticDayCarList";
    private final static String GETSCARLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSCarList";
    private final static String TAG = "TfSingleMonthFragment";
    private Button dayBtn;
    private Button carBtn;

    private ListView tfListView;

    GsonArrayRequest<TfSingle> tfSingleGsonArrayRequest;
    private List<TfSingle> tfSingles = new ArrayList<>();
    private TfListSingelAdp tfListSingleAdp;
    /**
     * Stays empty when no account is logged in, and getComstatisticDayCarList then returns at
     * once. That early return also keeps it away from dialog, which onCreate only creates when an
     * account exists.
     */
    private String cuserid = "";

    /**
     * Empty until a vehicle is picked, so the first query goes out with an empty licp, the same
     * value the all-vehicles entry is mapped to in getParams.
     */
    private String licp = "";
    /**
     * Day in yyyy-MM-dd form, sent as the query's stime and passed on to CarTransListActivity.
     */
    private String stime = "";
    private PopupWindow pop_month = null;
    private PopupWindow pop_cars = null;

    GsonArrayRequest<StatisticsParam> gsonArrayRequest;
    /**
     * Backs the vehicle popup, and index 0 always holds the all-vehicles placeholder, both after
     * initCarsPopWindow and after every getSCarList response.
     */
    private List<StatisticsParam> statisticsParams_cars = new ArrayList<>();
    private StatisticsParamAdp statisticsParamAdp_cars;

    private TextView totalCountTv;

    private Calendar startCalendar;
    private Calendar calendarEnd;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormat1;
    private TimeSelector timeSelector;
    /**
     * Reset and summed again on every successful response, so it never carries totals over from an
     * earlier query.
     */
    private int totalCount = 0;
    private ProgressDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(MyApplication.getinstance().getAccountInfo() != null) {
            cuserid = MyApplication.getinstance().getAccountInfo().getUserid();
            tfListSingleAdp = new TfListSingelAdp(getActivity(), tfSingles);
            dialog = new ProgressDialog(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tf_single_day, container, false);
        dayBtn = (Button)rootView.findViewById(R.id.dayBtn);
        dayBtn.setOnClickListener(this);
        carBtn = (Button)rootView.findViewById(R.id.carBtn);
        carBtn.setOnClickListener(this);
        tfListView = (ListView)rootView.findViewById(R.id.tfListView);
        View head_view = getActivity().getLayoutInflater().inflate(R.layout.list_item_tf_head_view, null);
        totalCountTv = (TextView)head_view.findViewById(R.id.totalCountTv);
        // The header takes list position 0, which shifts each row's position by one relative to
        // its index in tfSingles.
        tfListView.addHeaderView(head_view);
        tfListView.setAdapter(tfListSingleAdp);

        // Both setup calls come before the listener and the first query: iniDate sets stime and
        // the day button text, and initCarsPopWindow creates pop_cars for onClick.
        initCarsPopWindow();
        iniDate();
        tfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the total header, so it is ignored; for example, position 2 opens
                // tfSingles.get(1).
                if(position==0)return;
                Intent intent=new Intent();
                intent.putExtra("busid", tfSingles.get(position - 1).getBusid());
                intent.putExtra("licp", tfSingles.get(position - 1).getLicp());
                intent.putExtra("cuserid", cuserid);
                // "1" marks a day query, while the month fragment sends "2" together with a
                // yyyy-MM value in stime.
                intent.putExtra("type", "1");
                intent.putExtra("stime", stime);
                intent.putExtra("bown", ""+tfSingles.get(position - 1).getBown());
                intent.setClass(getActivity(), CarTransListActivity.class);
                startActivity(intent);
            }
        });
        // Initial load for today with no vehicle filter. It runs only when cuserid is not empty.
        getComstatisticDayCarList();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.carBtn:
                // The popup opens at once with the current list, and getSCarList replaces its
                // contents when the response arrives.
                pop_cars.showAsDropDown(v);
                getSCarList();
                break;
            case R.id.dayBtn:
                timeSelector.show();
                break;
        }
    }

    /**
     * The selectable range runs from one year before now up to now, and today is both the starting
     * stime and the selector's current value.
     */
    private void iniDate() {
        startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.YEAR, -1);
        calendarEnd = Calendar.getInstance();

        // dateFormat matches the strings exchanged with TimeSelector, which include hours and
        // minutes, and dateFormat1 keeps only the day that is sent to the server.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        stime = dateFormat1.format(calendarEnd.getTime());
        dayBtn.setText(stime);
        timeSelector = new TimeSelector(getActivity(), new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                try {
                    // The selected time is parsed and its hours and minutes are dropped. If
                    // parsing fails, the stack trace is printed and stime, the button and the list
                    // all stay as they were.
                    Date date = dateFormat.parse(time);
                    stime = dateFormat1.format(date);
                    dayBtn.setText(stime);
                    getComstatisticDayCarList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, dateFormat.format(startCalendar.getTime()), dateFormat.format(calendarEnd.getTime()));
        timeSelector.setIsLoop(false);
        // Only year, month and day can be picked, and setIsLoop(false) stops the wheels from
        // wrapping past the range ends.
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setCurrentTime(dateFormat.format(calendarEnd.getTime()));
    }

    /**
     * 车辆选择弹窗
     */
    private void initCarsPopWindow() {
        // The placeholder is added before the adapter is built, so index 0 exists for the
        // setItemChecked call that preselects it.
        statisticsParams_cars.add(new StatisticsParam(null, null, "所有车辆",null));
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popwindow_ps_gongdi, null);
        pop_cars = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_cars.setOutsideTouchable(true);
        pop_cars.setFocusable(true);
        // Used together with the outside-touchable and focusable flags so that a touch outside the
        // popup dismisses it.
        pop_cars.setBackgroundDrawable(new BitmapDrawable());
        ListView dataList = (ListView) contentView.findViewById(R.id.dataList);

        statisticsParamAdp_cars = new StatisticsParamAdp(getActivity(),statisticsParams_cars);
        dataList.setAdapter(statisticsParamAdp_cars);
        dataList.setTextFilterEnabled(true);
        dataList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dataList.setItemChecked(0, true);
        dataList.setSelection(0);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop_cars.dismiss();
                // The button shows the chosen entry's licp, and the same value becomes the query
                // filter before the list is reloaded.
                carBtn.setText(statisticsParams_cars.get(position).getLicp());
                licp = statisticsParams_cars.get(position).getLicp();
                getComstatisticDayCarList();
            }
        });
    }

    /**
     * 按日查询车辆统计数据
     */
    private void getComstatisticDayCarList(){
        if("".equals(cuserid)){
            return;
        }
        // The dialog stays up until one of the two listeners dismisses it.
        dialog.setMessage("正在查询数据...");
        dialog.show();
        tfSingleGsonArrayRequest = new GsonArrayRequest<TfSingle>(GETCOMSTATISTICDAYPOINTLISTURL,TfSingle.class,
                new Response.Listener<List<TfSingle>>() {
                    @Override
                    public void onResponse(List<TfSingle> response) {
                        dialog.dismiss();
                        // The list is replaced, not added to, so rows from an earlier day or
                        // vehicle never remain.
                        tfSingles.clear();
                        tfSingles.addAll(response);
                        tfListSingleAdp.notifyDataSetChanged();
                        totalCount = 0;
                        if(tfSingles!=null){
                            for(TfSingle t:tfSingles){
                                // Each record's ts is added to the total; for example, rows with
                                // ts 3 and 5 show 8 in the header.
                                totalCount+=Integer.valueOf(t.getTs());
                            }
                        }
                        if(tfSingles.size() == 0){
                            Toast.makeText(getActivity(),"暂无数据!!",Toast.LENGTH_SHORT).show();
                        }
                        totalCountTv.setText(""+totalCount);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // On error, tfSingles and the header total keep the values from the last
                // successful query.
                Toast.makeText(getActivity(),"获取数据出错!",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cuserid", cuserid);
                // The all-vehicles label is turned into an empty licp. The field itself is
                // rewritten, while carBtn keeps showing the label.
                if("所有车辆".equals(licp)){
                    licp = "";
                }
                params.put("licp",licp);
                params.put("stime",stime);
                Log.d(TAG, "getParams: "+params);
                return params;
            }
        };
        MyApplication.getinstance().addToRequestQueue(tfSingleGsonArrayRequest);
    }

    /**
     * 获取所有车辆
     */
    private void getSCarList() {
        gsonArrayRequest = new GsonArrayRequest<StatisticsParam>(GETSCARLIST_URL,
                StatisticsParam.class,
                new Response.Listener<List<StatisticsParam>>() {
                    @Override
                    public void onResponse(List<StatisticsParam> response) {
                        statisticsParams_cars.clear();
                        // The placeholder is put back at the front after clear(), so the same
                        // index 0 still means all vehicles.
                        statisticsParams_cars.add(new StatisticsParam(null, null, "所有车辆",null));
                        statisticsParams_cars.addAll(response);
                        statisticsParamAdp_cars.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            // A failed vehicle request is ignored, and the popup keeps whatever list it already
            // had.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cuserid", cuserid);
                return params;
            }
        };
        MyApplication.getinstance().addToRequestQueue(gsonArrayRequest);
    }

    @Override
    public void onDestroy() {
        // Cancelling the requests this fragment holds stops Volley from delivering their responses
        // to views that have been torn down.
        super.onDestroy();
        if(tfSingleGsonArrayRequest!=null){
            tfSingleGsonArrayRequest.cancel();
        }
        if(gsonArrayRequest!=null){
            gsonArrayRequest.cancel();
        }
    }
}
