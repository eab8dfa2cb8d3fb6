/*
 * Lets the user pick construction sites, starting from the sites the caller already chose and
 * adding the company's other sites fetched from the server. The adapter shows the sitePoints field
 * itself. onCreate marks the passed-in sites checked, and the network callback appends new sites
 * to that same list and refreshes the adapter. The right menu collects whatever is checked when it
 * is pressed, so pressing before the fetch returns gives only the passed-in sites.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.SiteListAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.SitePoint;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Site picker for MobileUserAddActivity: the sites handed in as "selectedSites" (checked) and the
 * company's other sites from the site list, each with a checkbox; "确定" returns the checked ones
 * as "selectedSites".
 */
public class SelectSiteActivity extends BaseActivity {

    private static final String GETCOMPLATFORMPOINTLIST_URL = "http://203.0.113.10:8030/wcarunionschedule/complatformcs/getComPlatformPointList";
    private ArrayList<SitePoint> sitePoints;
    private SiteListAdapter siteListAdapter;
    /**
     * Kept so onDestroy can cancel a request that is still in flight.
     */
    private GsonArrayRequest<SitePoint> sitePointRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_site);
        setTitle("选择工地");
        sitePoints = getIntent().getParcelableArrayListExtra("selectedSites");
        if (sitePoints == null) {
            sitePoints = new ArrayList<>();
        }
        // Every site handed in counts as already chosen, whatever flag it carried.
        for (SitePoint sitePoint : sitePoints) {
            sitePoint.setChecked(true);
        }
        siteListAdapter = new SiteListAdapter(this, sitePoints);
        ((ListView) findViewById(R.id.siteListView)).setAdapter(siteListAdapter);
        setRightMenu("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SitePoint> checked = new ArrayList<>();
                for (SitePoint sitePoint : sitePoints) {
                    if (sitePoint.isChecked()) {
                        checked.add(sitePoint);
                    }
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedSites", checked);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        getSiteList();
    }

    /** Adds the company's sites that are not listed yet, unchecked. */
    private void getSiteList() {
        // Without account info no request is made and only the passed-in sites are listed.
        if (accountInfo == null) {
            return;
        }
        showProgressDialog("正在获取工地...");
        sitePointRequest = new GsonArrayRequest<SitePoint>(GETCOMPLATFORMPOINTLIST_URL, SitePoint.class, new Response.Listener<List<SitePoint>>() {
            @Override
            public void onResponse(List<SitePoint> response) {
                if (response == null) {
                    return;
                }
                for (SitePoint site : response) {
                    boolean listed = false;
                    // Sites are matched by pointid, so a site already in the list keeps its
                    // checked state and is not added twice. For example, with passed-in site 5 and
                    // a response of 5 and 7, only 7 is appended, unchecked.
                    for (SitePoint sitePoint : sitePoints) {
                        if (sitePoint.getPointid() == site.getPointid()) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed) {
                        site.setChecked(false);
                        sitePoints.add(site);
                    }
                }
                siteListAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("获取工地失败!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the first page of up to 100 sites is requested; any sites beyond it are
                // never listed.
                params.put("skipcount", "0");
                params.put("pagesize", "100");
                params.put("cuserid", accountInfo.getUserid());
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Closes the progress dialog opened at the start of getSiteList.
                dialog.dismiss();
            }
        };
        MyApplication.getinstance().addToRequestQueue(sitePointRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling when the screen goes away stops Volley from delivering the response, so the
        // callback no longer touches the list or adapter.
        if (sitePointRequest != null) {
            sitePointRequest.cancel();
        }
    }
}
