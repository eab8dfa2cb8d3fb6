/*
 * Shows per-day production statistics for the current user's projects as a list with a header
 * total, filtered by site, strength grade and day. onCreate sets up the data list, the progress
 * dialog and a date picker that covers the past year and defaults to today; onCreateView wires the
 * buttons and the two popup filter lists, then runs the first query. Each filter change (a popup
 * pick or a date pick) updates one of pointname, sgrade or stime and reruns
 * getComstatisticDayProject, whose getParams reads all three fields. The response replaces the
 * list contents in place and sums every row's W into the header total. Tapping a row opens
 * ProductionStListActivity for that row's task on the chosen day.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.PstatiscsDayListAdp;
import com.velmevex.carsunion.adapter.StatisticsParamAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.Pstatiscs;
import com.velmevex.carsunion.bean.StatisticsParam;
import com.velmevex.carsunion.timeselector.TimeSelector;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductionStDayFragment extends Fragment {

    /**
     * Taken from the app's account in onCreate and sent as cuserid by all three requests.
     */
    private String cuserid="";
    /**
     * Site and grade filters; they start empty, and getParams turns the "all" placeholder labels
     * back into empty strings before sending.
     */
    private String sgrade="";
    private String pointname="";
    /**
     * Selected day in yyyy-MM-dd form, initialised to today in onCreate.
     */
    private String stime="";
    /**
     * Sum of W over the current rows, rebuilt from zero on every successful response.
     */
    private double totalNum=0;

    private Calendar startCalendar;
    private Calendar calendarEnd;
    /**
     * dateFormat matches the strings the picker takes and returns (with time); dateFormat1 is the
     * day-only form sent to the server and shown on the button.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormat1;

    private ProgressDialog dialog;

    private TextView totalNumTV;

    private Button gongdiBtn;
    private Button dayBtn;
    private Button monthBtn;
    private Button qiangduBtn;
    private ListView pslistview;
    private PstatiscsDayListAdp psAdp;
    private ArrayList<Pstatiscs> pstatiscs;

    private static String GETCOMSTATISTICDAYPROJECT_URL = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticDayProject";
    /**
     * Only the most recent request is kept, so onDestroy can cancel only the latest one.
     */
    GsonArrayRequest<Pstatiscs> pstatiscsGsonArrayRequest;

    private TimeSelector timeSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs account info to be loaded before this fragment is created.
        cuserid = MyApplication.getinstance().getAccountInfo().getUserid();
        pstatiscs=new ArrayList<>();
        // The adapter holds this same list instance; responses change it with clear/addAll, so
        // replacing the reference would leave the adapter showing stale data.
        psAdp=new PstatiscsDayListAdp(getActivity(),pstatiscs);
        dialog = new ProgressDialog(getActivity());

        startCalendar = Calendar.getInstance();
        // The picker's earliest selectable time is exactly one year before now; the latest is now.
        startCalendar.add(Calendar.YEAR,-1);
        calendarEnd = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        stime =dateFormat1.format(calendarEnd.getTime());


        timeSelector =new TimeSelector(getActivity(), new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                try{
                    // The picker returns a "yyyy-MM-dd HH:mm" string; parsing and reformatting
                    // drops the time part. If parsing fails, stime, the button label and the list
                    // all stay as they were.
                    stime=dateFormat1.format(dateFormat.parse(time));
                    dayBtn.setText(stime);
                    getComstatisticDayProject();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, dateFormat.format(startCalendar.getTime()),dateFormat.format(calendarEnd.getTime()));
        // Wheels stop at their ends instead of wrapping around.
        timeSelector.setIsLoop(false);
        timeSelector.setMode(TimeSelector.MODE.YMD);//只显示 年月日
        timeSelector.setCurrentTime(dateFormat.format(calendarEnd.getTime()));
    }

    /**
     * Short toast used for all error and empty-result messages.
     */
    public void showText(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_production_day, container, false);
        // findView runs before the popups are built; its click listeners only use pop_gd and
        // pop_qd when clicked, by which point both exist.
        findView(v);
        initGongdiPopWindow();
        initQiangduPop();
        // First load uses today with empty site and grade filters.
        getComstatisticDayProject();

        pslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if(position==0)return;
                Intent intent=new Intent();
                // The header view occupies position 0, so list position N maps to data index N-1.
                intent.putExtra("taskid",pstatiscs.get(position-1).getTaskid());
                intent.putExtra("pointname",pstatiscs.get(position-1).getPointname());
                intent.putExtra("cuserid",cuserid);
                // The grade comes from the tapped row, not the current filter; concatenating with
                // "" turns a null grade into the text "null".
                intent.putExtra("sgrade",""+pstatiscs.get(position-1).getQ());
                intent.putExtra("type","1");//1：日
                intent.putExtra("stime",stime);
                intent.setClass(getActivity(),ProductionStListActivity.class);
                startActivity(intent);
            }
        });
        return v;
    }

    private void findView(View v){
        gongdiBtn=(Button)v.findViewById(R.id.gongdiBtn);
        dayBtn=(Button)v.findViewById(R.id.dayBtn);
        monthBtn=(Button)v.findViewById(R.id.monthBtn);
        qiangduBtn=(Button)v.findViewById(R.id.qiangduBtn);
        pslistview=(ListView)v.findViewById(R.id.pslistview);
        // Header holding the total text view; it scrolls with the list.
        View vHead = getActivity().getLayoutInflater().inflate(R.layout.list_item_production_head_view, null);
        totalNumTV=(TextView)vHead.findViewById(R.id.totalNumTV);
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        pslistview.addHeaderView(vHead);
        pslistview.setAdapter(psAdp);
        gongdiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens on the current list first; getSPointList then refreshes it in
                // place when the response arrives.
                pop_gd.showAsDropDown(view);
                pop_gd.update();
                getSPointList();
            }
        });
        dayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSelector.show();
            }
        });
        // Matches the initial stime so the label and the query agree.
        dayBtn.setText(dateFormat1.format(calendarEnd.getTime()));

        qiangduBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_qd.update();
                pop_qd.showAsDropDown(v);
                // Refetches the grade list on each open, like the site popup.
                getSGradeList();
            }
        });
    }
    //弹出窗口
    PopupWindow pop_gd = null;
    /**
     * Index 0 is always the "all sites" placeholder, both before and after each refresh.
     */
    private List<StatisticsParam> statisticsParams_gd = new ArrayList<StatisticsParam>();
    private StatisticsParamAdp statisticsParamAdp_gd;
    private GsonArrayRequest<StatisticsParam> gsonArrayRequestSp;
    private static final String GETSPOINTLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSPointList";
    private GsonArrayRequest<StatisticsParam> gsonArrayRequestSg;
    private static final String GETSGRADELIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSGradeList";
    //工地
    private void initGongdiPopWindow() {

        // This "所有工地" placeholder gives index 0 something to check until the first getSPointList
        // response replaces it.
        statisticsParams_gd.add(new StatisticsParam(null,"所有工地",null,null));

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_ps_gongdi, null);

        // Full-screen focusable popup; the background drawable is set so touches outside the
        // content and the back key dismiss it.
        pop_gd = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_gd.setOutsideTouchable(true);
        pop_gd.setFocusable(true);
        pop_gd.setBackgroundDrawable(new BitmapDrawable());
        final ListView dataList = (ListView) view.findViewById(R.id.dataList);
        statisticsParamAdp_gd =new StatisticsParamAdp(getActivity(),statisticsParams_gd);
        dataList.setAdapter(statisticsParamAdp_gd);
        dataList.setTextFilterEnabled(true);
        dataList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Preselects the placeholder row, matching the empty site filter.
        dataList.setItemChecked(0, true);
        dataList.setSelection(0);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop_gd.dismiss();
                gongdiBtn.setText(statisticsParams_gd.get(position).getPname());
                // Picking the placeholder stores its label here; getParams maps that label to an
                // empty string.
                pointname=statisticsParams_gd.get(position).getPname();
                getComstatisticDayProject();
            }
        });
    }
    //强度
    private List<StatisticsParam> statisticsParams_qd = new ArrayList<StatisticsParam>();
    private StatisticsParamAdp statisticsParamAdp_qd;
    PopupWindow pop_qd = null;
    private void initQiangduPop() {

        // Grade placeholder kept at index 0; its label is the value getParams checks for to clear
        // the grade filter.
        statisticsParams_qd.add(new StatisticsParam(null,null,null,"所有强度"));

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_ps_qiangdu, null);

        pop_qd = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_qd.setOutsideTouchable(true);
        pop_qd.setFocusable(true);
        pop_qd.setBackgroundDrawable(new BitmapDrawable());
        final ListView dataList = (ListView) view.findViewById(R.id.dataList);
        statisticsParamAdp_qd=new StatisticsParamAdp(getActivity(),statisticsParams_qd);
        dataList.setAdapter(statisticsParamAdp_qd);
        dataList.setTextFilterEnabled(true);
        dataList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dataList.setItemChecked(0, true);
        dataList.setSelection(0);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop_qd.dismiss();
                // The chosen grade becomes both the filter value and the button label.
                sgrade = statisticsParams_qd.get(position).getQ();
                qiangduBtn.setText(statisticsParams_qd.get(position).getQ());
                getComstatisticDayProject();
            }
        });

    }

    private void getSPointList() {
        // Each call builds a new request and overwrites the field, so onDestroy cancels only the
        // latest.
        gsonArrayRequestSp = new GsonArrayRequest<StatisticsParam>(GETSPOINTLIST_URL,
                StatisticsParam.class,
                new Response.Listener<List<StatisticsParam>>(){
                    @Override
                    public void onResponse(List<StatisticsParam> response) {
                        statisticsParams_gd.clear();
                        // The placeholder is re-added first so that index 0 stays "all" and server
                        // entries start at index 1.
                        statisticsParams_gd.add(new StatisticsParam(null,"所有工地",null,null));
                        statisticsParams_gd.addAll(response);
                        statisticsParamAdp_gd.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the popup keeps its previous entries.
                showText("获取工地出错，点击重试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("cuserid",cuserid);
                return map;
            }
        };
        MyApplication.getinstance().getRequestQueue().add(gsonArrayRequestSp);
    }
    private void getSGradeList() {
        gsonArrayRequestSg = new GsonArrayRequest<StatisticsParam>(GETSGRADELIST_URL,
                StatisticsParam.class,
                new Response.Listener<List<StatisticsParam>>(){
                    @Override
                    public void onResponse(List<StatisticsParam> response) {
                        statisticsParams_qd.clear();
                        // Same rebuild as the site list: placeholder first, server grades after
                        // it.
                        statisticsParams_qd.add(new StatisticsParam(null,null,null,"所有强度"));
                        statisticsParams_qd.addAll(response);
                        statisticsParamAdp_qd.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("获取强度出错，点击重试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("cuserid",cuserid);
                return map;
            }
        };
        MyApplication.getinstance().addToRequestQueue(gsonArrayRequestSg);
    }
    private void getComstatisticDayProject() {
        dialog.setMessage("获取数据中...");
        // Modal progress shown for every query; both listeners dismiss it.
        dialog.show();
        pstatiscsGsonArrayRequest = new GsonArrayRequest<Pstatiscs>(GETCOMSTATISTICDAYPROJECT_URL,
                Pstatiscs.class,
                new Response.Listener<List<Pstatiscs>>(){
                    @Override
                    public void onResponse(List<Pstatiscs> response) {
                        dialog.dismiss();
                        pstatiscs.clear();
                        pstatiscs.addAll(response);
                        psAdp.notifyDataSetChanged();
                        // An empty response shows a toast, and the loop below then leaves the
                        // total at 0.
                        if(pstatiscs.size()==0){
                            showText("暂无数据!");
                            totalNum = 0;
                        }

                        totalNum = 0;
                        if(pstatiscs!=null){
                            for(Pstatiscs ps:pstatiscs){
                                // Adds each row's W; for example, rows with 2.5 and 10 give 12.5.
                                totalNum+=Double.valueOf(ps.getW());
                            }
                        }
                        // Always gives at least one integer digit and exactly two decimals, so
                        // 12.5 shows as "12.50" and 0 as "0.00".
                        DecimalFormat df = new DecimalFormat("######0.00");
                        totalNumTV.setText(df.format(totalNum) + "方");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("获取数据出错，点击重试!");
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // the "all" entries mean no filter
                if("所有工地".equals(pointname)){
                    // This clears the field itself, so later queries also send an empty site
                    // filter while the button still shows the "all" label.
                    pointname = "";
                }
                if("所有强度".equals(sgrade)){
                    sgrade = "";
                }
                Map<String,String> map=new HashMap<>();
                map.put("cuserid",cuserid);
                map.put("sgrade",sgrade);
                map.put("pointname",pointname);
                map.put("stime",stime);
                return map;
            }
        };
        // Queued on the app-wide Volley queue; the listeners run on the main thread, which lets
        // them touch the views.
        MyApplication.getinstance().addToRequestQueue(pstatiscsGsonArrayRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so their listeners don't run after the fragment is gone.
        if(pstatiscsGsonArrayRequest!=null){
            pstatiscsGsonArrayRequest.cancel();
        }
        if(gsonArrayRequestSp!=null){
            gsonArrayRequestSp.cancel();
        }
        if(gsonArrayRequestSg!=null){
            gsonArrayRequestSg.cancel();
        }
    }
}
