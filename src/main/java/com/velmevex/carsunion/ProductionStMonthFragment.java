/*
 * Shows monthly production totals per project for the signed-in user, filtered by construction
 * site, grade and month. Three popup lists each let the user pick one filter, store it in a field
 * and re-run getComstatisticMonthProject. That request reads the pointname, sgrade and month
 * fields when Volley builds its parameters, fills the shared pstatiscs list, and writes the
 * rounded sum of W into the list header. Tapping a row opens ProductionStListActivity for that
 * task. onCreateView must call findView before initMonth, because initMonth writes to monthBtn and
 * sets month before the first query runs.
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
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductionStMonthFragment extends Fragment {

    private String cuserid = "";
    private String sgrade = "";
    private String pointname = "";
    /**
     * Selected month as a "yyyy-MM" string; it is sent as stime and passed on to the detail
     * screen.
     */
    private String month = "";
    private ProgressDialog dialog;
    private ListView pslistview;

    /**
     * The single list behind psAdp; responses clear and refill it in place so the adapter keeps
     * pointing at the same data.
     */
    private ArrayList<Pstatiscs> pstatiscs;
    private PstatiscsDayListAdp psAdp;
    private Button gongdiBtn;
    private Button monthBtn;
    private Button qiangduBtn;

    private TextView totalNumTV;
    /**
     * Sum of every row's W from the last response, rounded to two decimals for the header.
     */
    private double totalNum =0;

    /**
     * Dropdowns for the site, month and grade filters; each is built once in onCreateView and
     * shown again on every button tap.
     */
    PopupWindow pop_gd = null, pop_month, pop_qd;
    private StatisticsParamAdp statisticsParamAdp_gd, statisticsParamAdp_qd;
    /**
     * Backing lists for the site and grade popups; index 0 always holds the "all" placeholder, so
     * a popup position maps straight to a list index.
     */
    private List<StatisticsParam> statisticsParams_gd = new ArrayList<>();
    private List<StatisticsParam> statisticsParams_qd = new ArrayList<>();

    /**
     * Kept only so onDestroy can cancel them.
     */
    private GsonArrayRequest<StatisticsParam> gsonArrayRequestSp;
    private GsonArrayRequest<StatisticsParam> gsonArrayRequestSg;

    private static final String GETSPOINTLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSPointList";
    private static final String GETSGRADELIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSGradeList";
    private static String GETCOMSTATISTICMONTHPROJECT_URL = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticMonthProject";

    /**
     * Runs before onCreateView, so the adapter and progress dialog already exist when findView
     * attaches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cuserid = MyApplication.getinstance().getAccountInfo().getUserid();
        pstatiscs = new ArrayList<>();
        psAdp = new PstatiscsDayListAdp(getActivity(), pstatiscs);
        dialog = new ProgressDialog(getActivity());
    }

    public void showText(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates the layout, builds the three filter popups and starts the first query with empty
     * site and grade filters and the current month.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_production_month, container, false);
        findView(view);
        initGongdiPopWindow();
        initQiangduPop();
        initMonth();
        getComstatisticMonthProject();
        pslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position 0 is the header row
                if(position == 0) {
                    return;
                }

                Intent intent =new Intent();
                // The header row shifts every data row down by one, so tapping position 3 reads
                // pstatiscs.get(2).
                intent.putExtra("taskid", pstatiscs.get(position-1).getTaskid());
                intent.putExtra("pointname", pstatiscs.get(position-1).getPointname());
                intent.putExtra("cuserid", cuserid);
                // getQ of the row is sent as the grade; it is concatenated with "" so a non-string
                // value becomes text.
                intent.putExtra("sgrade", ""+ pstatiscs.get(position-1).getQ());
                // The detail screen receives type "2" for this month view.
                intent.putExtra("type", "2");
                intent.putExtra("stime", month);
                intent.setClass(getActivity(), ProductionStListActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    private void findView(View view) {
        gongdiBtn = (Button) view.findViewById(R.id.gongdiBtn);
        monthBtn = (Button) view.findViewById(R.id.monthBtn);
        qiangduBtn = (Button) view.findViewById(R.id.qiangduBtn);
        pslistview = (ListView) view.findViewById(R.id.pslistview);

        // The header carries totalNumTV, so the total is updated through this view rather than
        // through the adapter.
        View row=getActivity().getLayoutInflater().inflate(R.layout.list_item_production_head_view, null);
        totalNumTV = (TextView) row.findViewById(R.id.totalNumTV);

        // The header is added before setAdapter, which older Android versions require.
        pslistview.addHeaderView(row);
        pslistview.setAdapter(psAdp);

        gongdiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens on the placeholder list first, and getSPointList then refreshes
                // it in the background.
                pop_gd.showAsDropDown(view);
                pop_gd.update();
                getSPointList();
            }
        });
        monthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_month.showAsDropDown(view);
            }
        });
        qiangduBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_qd.update();
                pop_qd.showAsDropDown(view);
                getSGradeList();
            }
        });
    }

    /**
     * Builds the site popup; choosing an entry stores its pname in pointname and runs the query
     * again.
     */
    private void initGongdiPopWindow() {
        // "所有工地" placeholder so the list has a row 0 to check before the first getSPointList
        // response replaces it.
        statisticsParams_gd.add(new StatisticsParam(null, "所有工地", null, null));
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_ps_gongdi, null);
        // A focusable popup with a background drawable set, so a touch outside it dismisses it.
        pop_gd = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_gd.setOutsideTouchable(true);
        pop_gd.setFocusable(true);
        pop_gd.setBackgroundDrawable(new BitmapDrawable());
        // 加载数据
        ListView gdListView = (ListView) contentView.findViewById(R.id.dataList);
        statisticsParamAdp_gd = new StatisticsParamAdp(getActivity(), statisticsParams_gd);
        gdListView.setAdapter(statisticsParamAdp_gd);

        // 选择项目之后关闭popUpWindow,并将项目名称显示到界面上

        gdListView.setTextFilterEnabled(true);
        gdListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Position 0 is the "all" placeholder, so it starts checked to match the unfiltered first
        // query.
        gdListView.setItemChecked(0, true);
        gdListView.setSelection(0);

        gdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop_gd.dismiss();
                gongdiBtn.setText(statisticsParams_gd.get(position).getPname());
                // Choosing the placeholder stores its text, and getParams later turns it into an
                // empty filter.
                pointname = statisticsParams_gd.get(position).getPname();
                getComstatisticMonthProject();
            }
        });
    }

    /**
     * Builds the grade popup in the same way as the site popup, but reads getQ and stores it in
     * sgrade.
     */
    private void initQiangduPop() {
        statisticsParams_qd.add(new StatisticsParam(null, null, null, "所有强度"));
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_ps_qiangdu, null);
        pop_qd = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_qd.setOutsideTouchable(true);
        pop_qd.setFocusable(true);
        pop_qd.setBackgroundDrawable(new BitmapDrawable());

        // 加载数据
        ListView qiangduListView = (ListView) contentView.findViewById(R.id.dataList);
        statisticsParamAdp_qd = new StatisticsParamAdp(getActivity(), statisticsParams_qd);
        qiangduListView.setAdapter(statisticsParamAdp_qd);

        // 选择项目之后关闭popUpWindow,并将项目名称显示到界面上

        qiangduListView.setTextFilterEnabled(true);
        qiangduListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        qiangduListView.setItemChecked(0, true);
        qiangduListView.setSelection(0);

        qiangduListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop_qd.dismiss();
                sgrade = statisticsParams_qd.get(position).getQ();
                qiangduBtn.setText(statisticsParams_qd.get(position).getQ());
                getComstatisticMonthProject();
            }
        });
    }

    /**
     * Fetches the sites for this user and rebuilds the site list on every tap of the site button;
     * a failed fetch only shows a toast and leaves the old list in place.
     */
    private void getSPointList() {
        gsonArrayRequestSp = new GsonArrayRequest<>(GETSPOINTLIST_URL, StatisticsParam.class, new Response.Listener<List<StatisticsParam>>() {
            @Override
            public void onResponse(List<StatisticsParam> spoints) {
                statisticsParams_gd.clear();
                // The placeholder is re-added ahead of the server rows so position 0 still means
                // all sites.
                statisticsParams_gd.add(new StatisticsParam(null, "所有工地", null, null));
                statisticsParams_gd.addAll(spoints);
                statisticsParamAdp_gd.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showText("获取工地出错，点击重试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cuserid", cuserid);
                return params;
            }
        };
        MyApplication.getinstance().getRequestQueue().add(gsonArrayRequestSp);
    }

    /**
     * Same pattern as getSPointList, for the grade list and its "all" placeholder.
     */
    private void getSGradeList() {
        gsonArrayRequestSg = new GsonArrayRequest<>(GETSGRADELIST_URL, StatisticsParam.class, new Response.Listener<List<StatisticsParam>>() {
            @Override
            public void onResponse(List<StatisticsParam> statisticsParams) {
                statisticsParams_qd.clear();
                statisticsParams_qd.add(new StatisticsParam(null, null, null, "所有强度"));
                statisticsParams_qd.addAll(statisticsParams);
                statisticsParamAdp_qd.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showText("获取强度出错，点击重试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cuserid", cuserid);
                return params;
            }
        };
        MyApplication.getinstance().addToRequestQueue(gsonArrayRequestSg);
    }

    /**
     * Builds the month popup from a fixed list of the current month and the eleven before it,
     * newest first.
     */
    private void initMonth() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_ps_qiangdu, null);
        pop_month = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_month.setOutsideTouchable(true);
        pop_month.setFocusable(true);
        pop_month.setBackgroundDrawable(new BitmapDrawable());

        // 加载数据
        ListView monthList = (ListView) contentView.findViewById(R.id.dataList);

        // current month followed by the previous eleven months
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        final String[] mStrings = new String[12];
        mStrings[0] = format.format(calendar.getTime());
        // Seeds month with the current month so the first query in onCreateView has a value.
        month = format.format(calendar.getTime());
        for(int i = 1; i < 12; i++) {
            // Calendar.add rolls the year, so stepping back from a January yields December of the
            // previous year.
            calendar.add(Calendar.MONTH, -1);
            mStrings[i] = format.format(calendar.getTime());
        }
        // monthBtn comes from findView, which onCreateView calls before this method.
        monthBtn.setText(mStrings[0]);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_activate, mStrings);
        // 选择项目之后关闭popUpWindow,并将项目名称显示到界面上
        monthList.setAdapter(adapter);
        monthList.setTextFilterEnabled(true);
        monthList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        monthList.setItemChecked(0, true);
        monthList.setSelection(0);
        monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop_month.dismiss();
                monthBtn.setText(mStrings[position]);
                month = mStrings[position];
                getComstatisticMonthProject();
            }
        });
    }

    /**
     * Shows the progress dialog, posts the current filters and replaces the table with the
     * response. The error path dismisses the dialog and keeps the old rows.
     */
    private void getComstatisticMonthProject() {
        dialog.setMessage("获取数据中...");
        dialog.show();
        pstatiscsGsonArrayRequest = new GsonArrayRequest<>(GETCOMSTATISTICMONTHPROJECT_URL, Pstatiscs.class,
                new Response.Listener<List<Pstatiscs>>(){
                    @Override
                    public void onResponse(List<Pstatiscs> pdsts) {
                        dialog.dismiss();
                        // The adapter is notified right after the refill, before the header total
                        // is recomputed.
                        pstatiscs.clear();
                        pstatiscs.addAll(pdsts);
                        psAdp.notifyDataSetChanged();
                        if(pstatiscs.size() == 0) {
                            showText("暂无数据!");
                            totalNum = 0;
                        }

                        totalNum = 0;
                        if(pstatiscs != null) {
                            for(Pstatiscs pst: pstatiscs) {
                                // W is parsed as a double, so a value that is not a number throws
                                // NumberFormatException out of this listener.
                                totalNum +=Double.valueOf(pst.getW());
                            }
                        }
                        BigDecimal b = new BigDecimal(totalNum);
                        // For example, W values "1.234" and "2.5" sum to 3.734, which rounds
                        // half-up to 3.73 and shows as "3.73方".
                        totalNum = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        totalNumTV.setText(totalNum + "方");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showText("获取数据出错，点击重试!");
                dialog.dismiss();
            }
        }) {
            // Volley calls this when it builds the request body, so it sees the filter fields as
            // they are at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // the "all" entries are sent as empty filters
                if("所有工地".equals(pointname)) {
                    // The field itself is overwritten, so later requests keep sending an empty
                    // site until another site is picked.
                    pointname = "";
                }

                if("所有强度".equals(sgrade)) {
                    sgrade ="";
                }

                Map<String, String> map = new HashMap<>();
                map.put("cuserid", cuserid );
                map.put("sgrade", sgrade );
                map.put("pointname", pointname );
                map.put("stime", month );
                return map;
            }
        };

        // Each call replaces the stored reference, so onDestroy can cancel only the most recent
        // query.
        MyApplication.getinstance().addToRequestQueue(pstatiscsGsonArrayRequest);
    }

    GsonArrayRequest<Pstatiscs> pstatiscsGsonArrayRequest;
    /**
     * Cancels any pending requests so their listeners are not delivered after the fragment is
     * destroyed, when they would touch the dialog and views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(pstatiscsGsonArrayRequest != null) {
            pstatiscsGsonArrayRequest.cancel();
        }


        if(gsonArrayRequestSg != null) {
            gsonArrayRequestSg.cancel();
        }

        if(gsonArrayRequestSp != null) {
            gsonArrayRequestSp.cancel();
        }
    }
}
