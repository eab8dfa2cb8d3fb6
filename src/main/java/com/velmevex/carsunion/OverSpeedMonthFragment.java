/*
 * Lists monthly over-speed summaries for one chosen month, held as a yyyy-MM string in month.
 * Setup runs in order: onCreate builds the shared list and the dialog, onCreateView finds the
 * views and fills the twelve-month picker, which also sets month, and onActivityCreated attaches
 * the adapter and sends the first query. The previous and next buttons step month by one within
 * range, and the popup list picks a month directly. Every change updates the button text and sends
 * the query again. Tapping a row opens OverSpeedInfoActivity with that record, the month and type
 * "2".
 */
package com.velmevex.carsunion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.OverSpeedAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.OverSpeed;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverSpeedMonthFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    private OverSpeedAdp overSpeedAdp;
    private List<OverSpeed> overSpeeds;
    private Button lastMonthBtn, nextMonthBtn, monthBtn;
    /**
     * Parsing a yyyy-MM string gives midnight on the first day of that month, which the range
     * checks in onClick rely on.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
    private MyApplication application;
    private String cuserid = "";
    private ProgressDialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getActivity().getApplication();
        if (application.getAccountInfo() != null) {
            cuserid = application.getAccountInfo().getUserid();
        }
        overSpeeds = new ArrayList<>();
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage("正在获取数据...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_over_speed_month, container, false);
        findView(view);
        View title = inflater.inflate(R.layout.list_item_overspeed_title, null);
        // The header is added here, before onActivityCreated sets the adapter, and it takes list
        // position 0.
        listView.addHeaderView(title);
        // Must run after findView because it writes monthBtn, and it sets month before the first
        // query in onActivityCreated.
        initMonth();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header row, so data row n sits at overSpeeds index n-1; for
                // example, position 3 opens overSpeeds.get(2).
                if (position == 0) return;
                OverSpeed item = overSpeeds.get(position - 1);
                Intent intent = new Intent();
                intent.putExtra("overSpeed", item);
                intent.putExtra("stime", month);
                intent.putExtra("type", "2");
                intent.setClass(getActivity(), OverSpeedInfoActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        overSpeedAdp = new OverSpeedAdp(getActivity(), overSpeeds);
        listView.setAdapter(overSpeedAdp);
        getOvSpeedYSList();
    }

    private void findView(View view) {
        lastMonthBtn = (Button) view.findViewById(R.id.lastMonthBtn);
        monthBtn = (Button) view.findViewById(R.id.monthBtn);
        nextMonthBtn = (Button) view.findViewById(R.id.nextMonthBtn);
        listView = (ListView) view.findViewById(R.id.listView);
        lastMonthBtn.setOnClickListener(this);
        monthBtn.setOnClickListener(this);
        nextMonthBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lastMonthBtn:
                Calendar calendarLast = Calendar.getInstance();
                try {
                    // If parsing fails, the calendar keeps the current time and the step is taken
                    // from now.
                    calendarLast.setTime(dateFormat.parse(month));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendarLast.add(Calendar.MONTH, -1);
                Calendar calendarNew = Calendar.getInstance();
                // The limit is now minus 12 months. Stepping back from the oldest listed month, 11
                // months ago, gives the first of the month 12 months ago, which is earlier than
                // that limit, so the step is refused.
                calendarNew.add(Calendar.MONTH, -12);
                if (calendarLast.before(calendarNew)) {
                    Toast.makeText(getActivity(), "超出月份范围", Toast.LENGTH_SHORT).show();
                    return;
                }
                month = dateFormat.format(calendarLast.getTime());
                monthBtn.setText(month);
                // Keeps the popup's checked row in step with month; if no entry matches, the
                // selection is left unchanged.
                for (int i = 0; i < mStrings.length; i++) {
                    if (mStrings[i].equals(month)) {
                        listViewMonth.setSelection(i);
                        listViewMonth.setItemChecked(i, true);
                        break;
                    }
                }
                //重新查询
                getOvSpeedYSList();
                break;
            case R.id.monthBtn:
                pop_month.showAsDropDown(view);
                break;
            case R.id.nextMonthBtn:
                Calendar calendarNext = Calendar.getInstance();
                Calendar calendarCurrent = Calendar.getInstance();
                try {
                    calendarNext.setTime(dateFormat.parse(month));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendarNext.add(Calendar.MONTH, 1);
                // From the current month, the first of next month lies after now and is refused.
                // From last month, the first of this month is not after now, so the step is
                // allowed.
                if (calendarNext.after(calendarCurrent)) {
                    Toast.makeText(getActivity(), "超出月份范围", Toast.LENGTH_SHORT).show();
                    return;
                }
                month = dateFormat.format(calendarNext.getTime());
                monthBtn.setText(month);
                for (int i = 0; i < mStrings.length; i++) {
                    if (mStrings[i].equals(month)) {
                        listViewMonth.setSelection(i);
                        listViewMonth.setItemChecked(i, true);
                        break;
                    }
                }
                //重新查询
                getOvSpeedYSList();
                break;
        }
    }

    private void showText(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private String month;

    GsonArrayRequest<OverSpeed> speedGsonArrayRequest;
    private static String getOvSpeedYSList = "http://203.0.113.10:8030/wcarunionschedule/ovlinespeedcs/getOvSpeedYSList";

    private void getOvSpeedYSList() {
        dialog.setMessage("正在查询超速数据....");
        dialog.show();
        // Cancelling the request still in flight stops a late response for the old month from
        // overwriting the rows for the new one.
        if (speedGsonArrayRequest != null) {
            speedGsonArrayRequest.cancel();
        }
        speedGsonArrayRequest = new GsonArrayRequest<OverSpeed>(getOvSpeedYSList, OverSpeed.class, new Response.Listener<List<OverSpeed>>() {
            @Override
            public void onResponse(List<OverSpeed> overSpeedList) {
                overSpeeds.clear();
                overSpeeds.addAll(overSpeedList);
                overSpeedAdp.notifyDataSetChanged();
                if (overSpeeds.size() == 0) {
                    showText("暂无超速数据");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showText("查询出错,稍后再试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("cuserid", cuserid);
                // stime is the yyyy-MM month shown on monthBtn.
                map.put("stime", month);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        };
        MyApplication.getinstance().addToRequestQueue(speedGsonArrayRequest);
    }


    PopupWindow pop_month;
    ListView listViewMonth;

    private void initMonth() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_ps_qiangdu, null);
        // A full-screen, focusable popup; setting a background drawable lets touches outside the
        // popup dismiss it.
        pop_month = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_month.setOutsideTouchable(true);
        pop_month.setFocusable(true);
        pop_month.setBackgroundDrawable(new BitmapDrawable());
        listViewMonth = (ListView) view.findViewById(R.id.dataList);

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        // Index 0 holds the current month, and the loop below moves back one month per entry. With
        // 12 entries, index 11 is 11 months ago, which is the oldest month the previous button can
        // reach.
        mStrings[0] = sdf.format(calendar.getTime());

        month = sdf.format(calendar.getTime());
        monthBtn.setText(month);

        for (int i = 1; i < mStrings.length; i++) {
            calendar.add(Calendar.MONTH, -1);
            mStrings[i] = sdf.format(calendar.getTime());
        }

        listViewMonth.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_activate, mStrings));
        listViewMonth.setTextFilterEnabled(true);
        listViewMonth.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks row 0 so that the popup matches the initial month.
        listViewMonth.setItemChecked(0, true);
        listViewMonth.setSelection(0);
        listViewMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                pop_month.dismiss();
                // The popup list has no header, so the clicked index maps straight to mStrings[i].
                monthBtn.setText(mStrings[i]);
                month = mStrings[i];
                getOvSpeedYSList();
            }
        });
    }

    /**
     * The length of 12 sets both the picker's range and the loop bound in initMonth.
     */
    private String[] mStrings = new String[12];


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest query so that its callbacks do not reach this fragment after it has
        // been destroyed.
        speedGsonArrayRequest.cancel();
    }
}
