/*
 * Shows one day of overspeed statistics for the current account in a list with a fixed header row.
 * The selected day is held in stime as "yyyy-MM-dd". The date picker, the previous-day button and
 * the next-day button all update stime, keep the picker and day button in step, then call
 * getOvSpeedDSList to reload. The picker reaches back one year and stops at the moment the
 * fragment was created, and the next-day button stops there too. Tapping a row opens
 * OverSpeedInfoActivity with that row, the day and type "1".
 */
package com.velmevex.carsunion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.OverSpeedAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.OverSpeed;
import com.velmevex.carsunion.timeselector.TimeSelector;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *超速数据按日统计
 */
public class OverSpeedDayFragment extends Fragment implements View.OnClickListener {
    private static String getOvSpeedDSList = "http://203.0.113.10:8030/wcarunionschedule/ovlinespeedcs/getOvSpeedDSList";
    private ListView listView;
    private List<OverSpeed> overSpeeds;
    private OverSpeedAdp overSpeedAdp;
    private Button dayBtn;
    private Button lastDayBtn;
    private Button nextDayBtn;
    private TimeSelector timeSelector;
    /**
     * Starts as an empty string so the request always carries a non-null cuserid, even when the
     * application has no account info.
     */
    private String cuserid="";
    /**
     * Currently selected day in dateFormat1's "yyyy-MM-dd" form; the buttons, the picker and the
     * request all read it.
     */
    private String stime;
    /**
     * dateFormat matches the picker's "yyyy-MM-dd HH:mm" strings, and dateFormat1 the day-only
     * form stored in stime.
     */
    private SimpleDateFormat dateFormat, dateFormat1;
    private ProgressDialog dialog;
    private MyApplication application;
    /**
     * Fixed in onCreate: startCalendar is one year earlier, and calendarEnd is the creation moment
     * including its time of day, which bounds both the picker and the next-day check.
     */
    private Calendar startCalendar,calendarEnd;
    GsonArrayRequest<OverSpeed> speedGsonArrayRequest;

    public OverSpeedDayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getActivity().getApplication();
        if (application.getAccountInfo()!=null){
            cuserid=application.getAccountInfo().getUserid();
        }
        overSpeeds = new ArrayList<>();
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Cancelable lets the user dismiss the progress dialog with back; that does not cancel the
        // request, whose listeners still run.
        dialog.setCancelable(true);
        startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.YEAR, -1);
        calendarEnd = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        stime=dateFormat1.format(calendarEnd.getTime());
        timeSelector = new TimeSelector(getActivity(), new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                try {
                    // The picker returns a date-time string; parsing it with dateFormat and
                    // reformatting it with dateFormat1 drops the time, so stime stays day-only.
                    Date date = dateFormat.parse(time);
                    stime = dateFormat1.format(date);
                    dayBtn.setText(stime);
                    getOvSpeedDSList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, dateFormat.format(startCalendar.getTime()), dateFormat.format(calendarEnd.getTime()));
        timeSelector.setIsLoop(false);
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setCurrentTime(dateFormat.format(calendarEnd.getTime()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_over_speed_day, container, false);
        listView=(ListView)view.findViewById(R.id.listView);
        View HeadView=inflater.inflate(R.layout.list_item_overspeed_title,null);
        listView.addHeaderView(HeadView);
        dayBtn=(Button)view.findViewById(R.id.dayBtn);
        lastDayBtn=(Button)view.findViewById(R.id.lastDayBtn);
        nextDayBtn=(Button)view.findViewById(R.id.nextDayBtn);
        dayBtn.setText(stime);
        dayBtn.setOnClickListener(this);
        lastDayBtn.setOnClickListener(this);
        nextDayBtn.setOnClickListener(this);
        // The request is only enqueued here; its listener uses overSpeedAdp, which
        // onActivityCreated assigns.
        getOvSpeedDSList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view added above, so data rows are offset by one:
                // position 3 maps to overSpeeds.get(2).
                if (position==0){
                    return;
                }
                OverSpeed overSpeed=overSpeeds.get(position-1);
                Intent intent=new Intent();
                intent.putExtra("overSpeed",overSpeed);
                intent.putExtra("stime",stime);
                intent.putExtra("type","1");
                intent.setClass(getActivity(),OverSpeedInfoActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * 短时间显示Toast
     * @param info
     */
    private void showText(String info) {
        Toast.makeText(getActivity(),info,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dayBtn:
                timeSelector.show();
                break;
            case R.id.lastDayBtn:
                Calendar calendar=Calendar.getInstance();
                try {
                    // Working from stime rather than a stored Calendar keeps the buttons and the
                    // picker on the same day value.
                    calendar.setTime(dateFormat1.parse(stime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.add rolls across month and year boundaries, so the day before the 1st
                // of a month becomes the last day of the previous month.
                calendar.add(Calendar.DAY_OF_MONTH,-1);
                stime=dateFormat1.format(calendar.getTime());
                timeSelector.setCurrentTime(dateFormat.format(calendar.getTime()));
                dayBtn.setText(stime);
                getOvSpeedDSList();
                break;
            case R.id.nextDayBtn:
                Calendar nextDay=Calendar.getInstance();
                try {
                    nextDay.setTime(dateFormat1.parse(stime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                nextDay.add(Calendar.DAY_OF_MONTH,1);
                // stime parses to midnight, so this compares the next midnight with the creation
                // moment. From today the next day is tomorrow's midnight, which is later than
                // calendarEnd, so it is refused. From yesterday it is today's midnight, which is
                // earlier than calendarEnd, so it is allowed.
                if(nextDay.after(calendarEnd)) {
                    showText("只能查询到今天的数据");
                    break;
                }
                stime=dateFormat1.format(nextDay.getTime());
                // Moving the picker's current time makes it open on the day now shown.
                timeSelector.setCurrentTime(dateFormat.format(nextDay.getTime()));
                dayBtn.setText(stime);
                getOvSpeedDSList();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView has assigned listView; the adapter is given overSpeeds,
        // which the response listener refills in place.
        overSpeedAdp=new OverSpeedAdp(getActivity(),overSpeeds);
        listView.setAdapter(overSpeedAdp);
    }

    private void getOvSpeedDSList(){
        dialog.setMessage("正在查询超速数据....");
        dialog.show();
        speedGsonArrayRequest=new GsonArrayRequest<OverSpeed>(getOvSpeedDSList, OverSpeed.class, new Response.Listener<List<OverSpeed>>() {
            @Override
            public void onResponse(List<OverSpeed> response) {
                overSpeeds.clear();
                // Old rows are dropped before the new day's rows are added, so switching days
                // never mixes results; an empty reply leaves the list blank and shows a toast.
                overSpeeds.addAll(response);
                overSpeedAdp.notifyDataSetChanged();
                if (overSpeeds.size()==0){
                    showText("暂无超速数据");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("查询出错,稍后再试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the account and the selected day are sent.
                params.put("cuserid", cuserid);
                params.put("stime", stime);
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Neither listener closes the dialog, so onFinish is where it is dismissed.
                dialog.dismiss();
            }
        };
        MyApplication.getinstance().addToRequestQueue(speedGsonArrayRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops Volley from delivering a late response to listeners that use
        // this fragment's adapter and views.
        if (speedGsonArrayRequest != null) {
            speedGsonArrayRequest.cancel();
        }
    }
}
