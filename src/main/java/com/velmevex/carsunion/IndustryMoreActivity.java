/*
 * Shows the full industry news list with pull-to-refresh and load-more paging, each item opening a
 * detail screen. skipcount counts pages already loaded, and the request turns it into an item
 * offset when it builds its parameters. A refresh resets it to 0 so the next response replaces the
 * list, while load-more keeps it so the response is appended.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velmevex.carsunion.adapter.IndustryAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.Industry;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryMoreActivity extends BaseActivity {
    private static final String TAG = "IndustryMoreActivity";
    public static final String url = "http://203.0.113.10:8030/wcarunionschedule/contentcs/getContentList";
    private ListView industryListView;
    List<Industry> industries;
    GsonArrayRequest<Industry> gsonArrayRequest;
    IndustryAdapter industryAdapter;
    RefreshLayout refreshLayout;
    /**
     * Items per page; the request offset is skipcount times this value.
     */
    private int pagesize = 15;
    /**
     * Count of pages loaded so far, not an item offset; it advances only when a response arrives.
     */
    private int skipcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_more);
        setTitle("行业资讯");
        industryListView = (ListView) findViewById(R.id.industryListView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 0 makes the next response clear the list and request from offset 0.
                skipcount = 0;
                getContentList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Reuses the current skipcount, so the request asks for the page after those
                // already shown.
                getContentList();
            }
        });
        initIndustryData();
    }

    private void initIndustryData() {
        industries = new ArrayList<>();
        industryAdapter = new IndustryAdapter(this, industries);
        industryListView.setAdapter(industryAdapter);
        industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Industry industry = industries.get(position);
                Intent intent = new Intent(IndustryMoreActivity.this, IndustryInfoActivity.class);
                intent.putExtra("industry", industry);
                startActivity(intent);
            }
        });
        getContentList();
    }

    private void getContentList() {
        gsonArrayRequest = new GsonArrayRequest<Industry>(url, Industry.class, new Response.Listener<List<Industry>>() {
            @Override
            public void onResponse(List<Industry> response) {
                // When skipcount is 0 the response replaces the list; otherwise it is appended as
                // the next page.
                if (skipcount == 0) industries.clear();
                if (response != null) {
                    industries.addAll(response);
                    // A null response does not advance the page. A non-null one advances it even
                    // if empty, so the next load asks for the following offset.
                    skipcount++;
                }
                industryAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Read when the request is sent, e.g. after two loaded pages skipcount is 2 and
                // the offset sent is 2 * 15 = 30.
                params.put("skipcount", skipcount * pagesize + "");
                params.put("pagesize", pagesize + "");
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Stops whichever refresh or load-more indicator is active, so the layout stops
                // showing progress for this request.
                if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
                if (refreshLayout.isLoading()) refreshLayout.finishLoadmore();
            }
        };
        MyApplication.getinstance().addToRequestQueue(gsonArrayRequest);
    }
}
