/*
 * Lets the signed-in user change their nickname: onCreate pre-fills the field from the inherited
 * loginResult, and updateUserInfo, called as a click handler from the layout, posts the user id
 * and the new nick through a GsonRequest on the application's request queue. Only a resultcode of
 * "1" counts as success. In that case the login result held by MyApplication is updated in place
 * and the activity closes. Any other reply, or a network error, shows a failure message and leaves
 * the cached data unchanged.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.volley.GsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 昵称修改
 */
public class UpdateNickActivity extends BaseActivity {

    private final static String UPDATEUSERINFOURL = "http://203.0.113.1:8030/wcarunion/usercs/updateUserInfo";
    private EditText nickEdt;
    GsonRequest<UpdateResult> gsonRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick);
        setTitle("修改昵称");
        nickEdt = (EditText) findViewById(R.id.nickEdt);
        if (loginResult != null) {
            nickEdt.setText("" + loginResult.getNick());
        }
    }

    public void updateUserInfo(View view) {
        // Clears any earlier error, so a corrected entry no longer shows the old message.
        nickEdt.setError(null);
        final String nick = nickEdt.getText().toString();
        // Only the empty string is refused; a nick made only of spaces still passes.
        if ("".equals(nick)) {
            nickEdt.setError("请输入昵称");
            return;
        }
        dialog.setMessage("正在提交...");
        dialog.show();
        // The anonymous subclass supplies the form body and dialog cleanup, and the listeners
        // capture nick, so the value cached on success is exactly the one that was sent.
        gsonRequest = new GsonRequest<UpdateResult>(UPDATEUSERINFOURL,
                UpdateResult.class, new Response.Listener<UpdateResult>() {
            @Override
            public void onResponse(UpdateResult result) {
                if (result != null && "1".equals(result.getResultcode())) {
                    // Writes into the shared login result that UserInfoActivity rereads in
                    // onRestart, so the new nick shows up when the user returns there.
                    MyApplication.getinstance().getLoginResult().setNick(nick);
                    showText("修改成功");
                    finish();
                } else {
                    showText("修改失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("修改失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Builds the body from loginResult, so loginResult must be non-null whenever a
                // request is sent.
                map.put("userid", loginResult.getUserid());
                map.put("nick", nick);
                return map;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        };
        MyApplication.getinstance().addToRequestQueue(gsonRequest);
    }
}
