/*
 * Lists the points for the logged-in user page by page and opens the map screen on the tapped
 * point. A pull to refresh resets the page index to 0 and reloads. A load-more pull requests the
 * next page. The response handler either replaces the shared satePoints list that the adapter
 * shows or appends to it. The user id is read once at creation and sent with every request, and
 * autoRefresh at the end of onCreate triggers the first load.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velmevex.carsunion.adapter.SatePointListAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.SatePoint;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SateManageQiyeActivity extends BaseActivity{

    private static final String TAG = "SateManageQiyeActivity";
    private static final String GETCOMPLATFORMPOINTLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getComPlatformPointList";

    private ListView sateListView;
    /**
     * While this is empty, getComPlatformPointList returns without sending a request.
     */
    private String cuserid = "";
    RefreshLayout refreshLayout;
    /**
     * Index of the next page to request, not a row count; getParams multiplies it by pagesize to
     * get the offset.
     */
    private int skipcount = 0;
    private int pagesize = 50;

    private ArrayList<SatePoint> satePoints;
    private GsonArrayRequest<SatePoint> satePointGsonArrayRequest;
    private SatePointListAdapter pointListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sate_manage_qiye);
        setTitle("送料工地");

        cuserid = MyApplication.getinstance().getAccountInfo().getUserid();

        refreshLayout = findViewById(R.id.refreshLayout);
        sateListView =  findViewById(R.id.sateListView);

        satePoints = new ArrayList<>();
        // Adding a header view shifts list positions by one relative to satePoints.
        View headView = getLayoutInflater().inflate(R.layout.sate_gd_head_view, null);
        sateListView.addHeaderView(headView);

        pointListAdapter = new SatePointListAdapter(this,satePoints);

        sateListView.setAdapter(pointListAdapter);

        pointListAdapter.setShowMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the adapter tagging the clicked view with its SatePoint; the flag is
                // flipped and the whole list is redrawn.
                SatePoint satePoint = (SatePoint) v.getTag();
                satePoint.setExpend(!satePoint.isExpend());
                pointListAdapter.notifyDataSetChanged();
            }
        });
        sateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                //传点位id
                Intent intent = new Intent();
                // The whole loaded list is passed, so the map shows every point. The tapped one,
                // at position-1 because of the header, is selected by its id.
                intent.putExtra("satePoints", satePoints);
                intent.putExtra("sateId", satePoints.get(position-1).getPointid());
                intent.setClass(SateManageQiyeActivity.this, SateManageMapActivity.class);
                startActivity(intent);
            }
        });


        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                skipcount = 0;
                getComPlatformPointList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getComPlatformPointList();
            }
        });
        // Fires the refresh listener, which resets skipcount and performs the first load.
        refreshLayout.autoRefresh();
    }

    private void getComPlatformPointList() {
        if ("".equals(cuserid))return;
        satePointGsonArrayRequest = new GsonArrayRequest<SatePoint>(GETCOMPLATFORMPOINTLIST_URL, SatePoint.class, new Response.Listener<List<SatePoint>>() {
            @Override
            public void onResponse(List<SatePoint> response) {

                // A skipcount of 0 means this answers a refresh, so earlier rows are dropped. The
                // index advances only for a non-empty page. With pagesize 50, two non-empty pages
                // move it to 2, and the next load asks for offset 100; an empty page leaves it
                // unchanged, so the same offset is asked for again.
                if (skipcount == 0){
                    satePoints.clear();
                }
                if (response.size() > 0){
                    skipcount++;
                }
                satePoints.addAll(response);
                pointListAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("请求出错,稍后再试！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("skipcount", skipcount*pagesize+"");
                params.put("pagesize", pagesize+"");
                params.put("cuserid", cuserid);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Ends whichever indicator, refresh or load-more, started this request.
                if(refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                if(refreshLayout.isLoading()){
                    refreshLayout.finishLoadmore();
                }
            }
        };
        MyApplication.getinstance().addToRequestQueue(satePointGsonArrayRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest request is kept, so only that one is cancelled, and Volley then delivers
        // none of its callbacks to the closed screen.
        if (satePointGsonArrayRequest != null){
            satePointGsonArrayRequest.cancel();
        }
    }

}
