/*
 * Lists the mobile user accounts under the logged-in user and opens MobileUserAddActivity, either
 * to add a new account or to edit a tapped one. onCreate wires the RecyclerView and its adapter to
 * the mobileUsers list, then getMobileUserList posts a form request whose response replaces that
 * list's contents. The add launch and the edit launch both use request code 100. onActivityResult
 * reloads the list whenever that code comes back, so the screen refreshes after any visit to the
 * editor.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.MobileUserListAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.MobileUser;
import com.velmevex.carsunion.bean.ResultList;
import com.velmevex.carsunion.volley.ResultListRequest;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileUserListActivity extends BaseActivity {
    private final static String TAG="MobileUserListActivity";
    /**
     * Endpoint posted to by getMobileUserList; the parent ID and the filter fields are sent as
     * form parameters from getParams.
     */
    private static String getMobileUserList = "http://203.0.113.10:8030/netzetong/user/mobile/getMobileUserList";
    /**
     * Created once in onCreate and only changed in place afterwards, because the adapter is
     * constructed with this list and the item click handler indexes it by position.
     */
    private List<MobileUser> mobileUsers;
    private RecyclerView mobileUserListRecyclerView;
    private MobileUserListAdapter mobileUserListAdapter;
    /**
     * Kept so that a new load can cancel the one still in flight.
     */
    private ResultListRequest<MobileUser> mobileUserRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_user_list);
        setTitle("账号管理");
        setRightMenu("新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(MobileUserListActivity.this,MobileUserAddActivity.class);
                // The "type" extra 0 marks an add; the edit path below sends 1 together with the
                // selected MobileUser.
                intent.putExtra("type", 0);
                startActivityForResult(intent,100);
            }
        });
        mobileUserListRecyclerView = (RecyclerView) findViewById(R.id.mobileUserListRecyclerView);
        mobileUsers = new ArrayList<>();
        mobileUserListAdapter = new MobileUserListAdapter(this, mobileUsers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mobileUserListRecyclerView.setLayoutManager(linearLayoutManager);
        mobileUserListRecyclerView.setAdapter(mobileUserListAdapter);
        mobileUserListRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(MobileUserListActivity.this).build());
        mobileUserListAdapter.setOnItemClickListener(new MobileUserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int poistion) {
                Log.d(TAG, "onItemClick: "+poistion);
                // The tapped position indexes mobileUsers directly, and the chosen user goes to
                // the editor as the "mobileUser" extra.
                MobileUser mobileUser=mobileUsers.get(poistion);
                Intent intent=new Intent();
                intent.setClass(MobileUserListActivity.this,MobileUserAddActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("mobileUser",mobileUser);
                startActivityForResult(intent,100);
            }
        });
        getMobileUserList();
    }

    private void getMobileUserList(){
        showProgressDialog("正在获取账号信息...");
        // Cancelling the previous request stops an older response from arriving after a newer
        // reload and overwriting the list, as can happen when onActivityResult starts a reload
        // while one is pending.
        if (mobileUserRequest != null) {
            mobileUserRequest.cancel();
        }
        mobileUserRequest = new ResultListRequest<MobileUser>(getMobileUserList, MobileUser.class, new Response.Listener<ResultList<MobileUser>>() {
            @Override
            public void onResponse(ResultList<MobileUser> result) {
                Log.d(TAG, "onResponse: "+result);
                dialog.dismiss();
                // Clearing before addAll makes the list hold exactly the latest response instead
                // of piling up duplicates across reloads.
                mobileUsers.clear();
                mobileUsers.addAll(result.getData());
                mobileUserListAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: ");
                dialog.dismiss();
                showText("出错,稍后再试!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // parentID is the logged-in user's ID turned into a string by concatenation;
                // perBeLong and userName are sent as empty strings.
                map.put("parentID", "" + loginResult.getUserID());
                map.put("perBeLong", "");
                map.put("userName", "");
                Log.d(TAG, "getParams: "+map);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }
        };
        MyApplication.getinstance().getRequestQueue().add(mobileUserRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 100 triggers a reload, including a cancelled editor, so the
        // returned Intent is never read.
        switch (requestCode){
            case 100:
                getMobileUserList();
                break;
        }
    }
}
