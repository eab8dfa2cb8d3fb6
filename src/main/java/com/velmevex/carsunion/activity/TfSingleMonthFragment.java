/*
 * Shows a per-vehicle monthly transport statistics list, filtered by a month and a vehicle picked
 * from two drop-down popups. onCreateView builds both popups, with initMonth setting stime to the
 * current month, then runs the first query. Each query or car-list fetch posts its parameters on a
 * new worker thread. The parsed Gson list comes back through mHandler as message 100 (statistics)
 * or 101 (cars), where the shared lists are refilled and their adapters notified. The fields
 * cuserid, licp and stime hold the current filter and are read by every query.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.StatisticsParamAdp;
import com.velmevex.carsunion.adapter.TfListSingelAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.StatisticsParam;
import com.velmevex.carsunion.bean.TfSingle;
import com.velmevex.carsunion.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 运输单车统计——月统计
 */
public class TfSingleMonthFragment extends Fragment implements View.OnClickListener {
    //获取月份车辆
    private final static String GETCOMSTATISTICMONTHPOINTLISTURL = "http://203.0.113.10:8030/wcarunionschedule/comstatistics/getComstatisticMonthCarList";
    //获取车辆列表
    private final static String GETSCARLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getSCarList";
    private MyApplication application;
    private ListView tfListViewMonth;
    private Button carBtn, monthBtn;
    private TfListSingelAdp tfListSingleAdp;
    ProgressDialog dialog = null;
    /**
     * Owned by tfListSingleAdp from onCreate on; the handler refills this same instance with clear
     * and addAll rather than replacing it, so the adapter keeps seeing the data.
     */
    private List<TfSingle> tfSingles = new ArrayList<>();
    private String cuserid = "";
    /**
     * Selected plate; empty until a car is picked, and the placeholder row's label is turned back
     * into empty before sending.
     */
    private String licp = "";
    /**
     * Month sent as stime in yyyy-MM form; initMonth sets it to the current month, so it has to
     * run before the first query.
     */
    private String stime = "";
    private PopupWindow pop_month = null, pop_cars = null;
    /**
     * Backing list of the car popup; the placeholder row standing for all vehicles is put first
     * both here at setup and whenever the handler refills the list.
     */
    private List<StatisticsParam> statisticsParams_cars = new ArrayList<StatisticsParam>();
    private StatisticsParamAdp statisticsParamAdp_cars;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; cuserid is sent with both requests.
        application = (MyApplication) getActivity().getApplication();
        cuserid = application.getAccountInfo().getUserid();
        tfListSingleAdp = new TfListSingelAdp(getActivity(), tfSingles);
        dialog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tf_single_month, container, false);
        monthBtn = (Button) v.findViewById(R.id.monthBtn);
        monthBtn.setOnClickListener(this);
        carBtn = (Button) v.findViewById(R.id.carBtn);
        carBtn.setOnClickListener(this);
        tfListViewMonth = (ListView) v.findViewById(R.id.tfListView);
        tfListViewMonth.setAdapter(tfListSingleAdp);
        // Order matters: initMonth fills stime and initCarsPopWindow creates
        // statisticsParamAdp_cars before the query reads stime or any car message uses the
        // adapter.
        initMonth();
        initCarsPopWindow();
        getComstatisticMonthCarList();
        return v;
    }

    /**
     * 月
     */
    @SuppressLint("SimpleDateFormat")
    private void initMonth() {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.popwindow_ps_qiangdu, null);
        // Full-screen focusable popup; a background drawable is set so that touches outside it can
        // dismiss it.
        pop_month = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_month.setOutsideTouchable(true);
        pop_month.setFocusable(true);
        pop_month.setBackgroundDrawable(new BitmapDrawable());
        final ListView listView = (ListView) view.findViewById(R.id.dataList);
        /**
         * 获取当前月及之前的共12个月
         */
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        // Twelve labels, newest first: entry 0 is the current month and each loop step moves
        // Calendar back one month, so entry 11 is eleven months earlier, with year changes handled
        // by Calendar.add.
        final String[] mStrings = new String[12];
        mStrings[0] = dateFormat.format(calendar.getTime());
        stime = dateFormat.format(calendar.getTime());
        for (int i = 1; i < mStrings.length; i++) {
            calendar.add(Calendar.MONTH, -1);
            mStrings[i] = dateFormat.format(calendar.getTime());
        }
        listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.list_item_activate, mStrings));
        listView.setTextFilterEnabled(true);//启动过滤器
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Pre-checks entry 0 to match the current month already stored in stime.
        listView.setItemChecked(0, true);
        listView.setSelection(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a month updates the button label and stime, then reruns the query with
                // the unchanged licp.
                pop_month.dismiss();
                monthBtn.setText(mStrings[position]);
                stime = mStrings[position];
                getComstatisticMonthCarList();
            }
        });
    }

    private void initCarsPopWindow() {
        // The placeholder goes first so position 0 means no plate filter; real cars are only
        // appended after getSCarList returns.
        statisticsParams_cars.add(new StatisticsParam(null, null, "所有车辆", null));
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.popwindow_ps_gongdi, null);
        pop_cars = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);// 创建一个PopuWidow对象
        pop_cars.setOutsideTouchable(true);
        pop_cars.setFocusable(true);
        pop_cars.setBackgroundDrawable(new BitmapDrawable());
        pop_cars.setAnimationStyle(R.style.AnimationFade);
        ListView listView = (ListView) view.findViewById(R.id.dataList);
        statisticsParamAdp_cars = new StatisticsParamAdp(getActivity(), statisticsParams_cars);
        listView.setAdapter(statisticsParamAdp_cars);
        listView.setTextFilterEnabled(true);//启动过滤器
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(0, true);
        listView.setSelection(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                pop_cars.dismiss();
                // The row's plate becomes both the button text and licp; for the placeholder this
                // is its label, which the query maps to an empty licp.
                carBtn.setText(statisticsParams_cars.get(position).getLicp());
                licp = statisticsParams_cars.get(position).getLicp();
                getComstatisticMonthCarList();
            }
        });
    }

    /**
     * 运输单车统计——月统计：获取月份车辆
     */
    private void getComstatisticMonthCarList() {
        // The dialog stays up until the handler receives message 100, which the finally block
        // posts even when the request or parsing fails.
        dialog.setMessage("正在查询数据...");
        dialog.show();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Local list shadows the field; it stays null on any exception, which the handler
                // reports as a fetch error.
                List<TfSingle> tfSingles = null;
                try {
                    // Turns the placeholder label into an empty plate parameter; the field itself
                    // is overwritten, so later queries keep sending empty until another car is
                    // picked.
                    if ("所有车辆".equals(licp)) {
                        licp = "";
                    }
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("cuserid", cuserid));
                    params.add(new BasicNameValuePair("licp", licp));
                    params.add(new BasicNameValuePair("stime", stime));
                    Log.i("getComstatisticMonthCarList", "params:" + params);
                    String result = HttpUtil.postRequest(GETCOMSTATISTICMONTHPOINTLISTURL, params);
                    Log.i("getComstatisticMonthCarList", "result:" + result);
                    // Gson parses the response body as a JSON array of TfSingle.
                    tfSingles = new Gson().fromJson(result, new TypeToken<List<TfSingle>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = tfSingles;
                    mHandler.sendMessage(msg);
                }
            }
        });
        t.start();
    }

    /**
     * 获取车辆列表
     */
    private void getSCarList() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts empty rather than null, so a failed request still posts an empty list and
                // the handler only shows its error toast when Gson itself returns null.
                List<StatisticsParam> statisticsParams = new ArrayList<StatisticsParam>();
                try {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("cuserid", cuserid));
                    Log.i("getSCarList", "params:" + params);
                    String result = HttpUtil.postRequest(GETSCARLIST_URL, params);
                    Log.i("getSCarList", "result:" + result);
                    statisticsParams = new Gson().fromJson(result, new TypeToken<List<StatisticsParam>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = statisticsParams;
                    mHandler.sendMessage(msg);
                }
            }
        });
        t.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monthBtn:
                pop_month.showAsDropDown(v);
                break;
            case R.id.carBtn:
                // The popup opens with the current list at once; the fresh car list fetched here
                // arrives later as message 101 and refreshes it in place.
                pop_cars.showAsDropDown(v);
                getSCarList();
                break;
        }
    }

    //handler处理
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A worker may finish after the fragment is gone.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    // Dismissed before the null check so the dialog closes on success and failure
                    // alike.
                    dialog.dismiss();
                    if (msg.obj != null) {
                        List<TfSingle> tfSingles_temp = (List<TfSingle>) msg.obj;
                        tfSingles.clear();
                        tfSingles.addAll(tfSingles_temp);
                        tfListSingleAdp.notifyDataSetChanged();
                        // A successful but empty response is told apart from a failure: the list
                        // is cleared and the no-data toast is shown instead of the error toast.
                        if (tfSingles.size() == 0) {
                            Toast.makeText(getActivity(), "暂无数据!!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据出错!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 101:
                    if (msg.obj != null) {
                        List<StatisticsParam> statisticsParams = (List<StatisticsParam>) msg.obj;
                        statisticsParams_cars.clear();
                        // Re-adds the placeholder first so position 0 keeps meaning all vehicles
                        // after the refresh.
                        statisticsParams_cars.add(new StatisticsParam(null, null, "所有车辆", null));
                        statisticsParams_cars.addAll(statisticsParams);
                        statisticsParamAdp_cars.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "获取车辆数据出错!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if a query is in flight when the fragment is destroyed.
        dialog.dismiss();
    }
}
