package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.view.RoundImageView;


/**
 * Shows the "mine" page. When a LoginResult exists on MyApplication it shows the account and
 * nickname; otherwise it shows a login prompt and the default avatar. init runs on view creation
 * and again on every resume, so the page reflects logins made in other screens. Clicks recheck the
 * session at click time and send logged-out users to LoginActivity.
 */
public class MineFragment extends Fragment implements View.OnClickListener{
    private LinearLayout userInfoLayout;//用户头像信息
    private RoundImageView userHeadImg;//用户头像
    private TextView accountTv;//用户人像下面账号显示
    private TextView nickTv;//用户昵称显示
    private LinearLayout loginInfoLayout;//登录之后的布局
    private TextView loginTv;//点击登录布局

    private Button companyAccountBtn;
    private Button accountMagBtn;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, for example
     * after a configuration change.
     */
    public MineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_mine,container,false);

        userInfoLayout = (LinearLayout) view.findViewById(R.id.userInfoLayout);
        userInfoLayout.setOnClickListener(this);
        userHeadImg = (RoundImageView) view.findViewById(R.id.userHeadImg);
        accountTv = (TextView) view.findViewById(R.id.accountTv);
        nickTv = (TextView) view.findViewById(R.id.nickTv);
        loginInfoLayout = (LinearLayout) view.findViewById(R.id.loginInfoLayout);
        loginTv = (TextView) view.findViewById(R.id.loginTv);

        companyAccountBtn = (Button) view.findViewById(R.id.companyAccountBtn);
        accountMagBtn = (Button) view.findViewById(R.id.accountMagBtn);
        companyAccountBtn.setOnClickListener(this);
        accountMagBtn.setOnClickListener(this);

        init();

        return view;
    }

    /**
     * Hides the account-management button first and shows it again only when roleID is 1. Because
     * of that reset, a session that changes role or ends between resumes does not leave the button
     * visible.
     */
    private void init() {
        accountMagBtn.setVisibility(View.GONE);

        LoginResult loginResult = MyApplication.getinstance().getLoginResult();
        if (loginResult!=null){
            loginTv.setVisibility(View.GONE);
            loginInfoLayout.setVisibility(View.VISIBLE);

            if (loginResult.getRoleID()==1){
                accountMagBtn.setVisibility(View.VISIBLE);
            }

            // Concatenating with an empty string turns any value into text, for example a numeric
            // account 42 becomes "42".
            accountTv.setText(""+loginResult.getAccount());
            nickTv.setText(""+loginResult.getNick());
        }else{
            loginTv.setVisibility(View.VISIBLE);
            loginInfoLayout.setVisibility(View.GONE);

            // The avatar is reset only in the logged-out branch; the logged-in branch leaves the
            // image as it is.
            userHeadImg.setImageResource(R.drawable.mine_user_default);
        }
    }

    public void showText(String text){
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches by view id. Each branch reads the session from MyApplication at click time rather
     * than relying on what init saw, since a login or logout may have happened since then.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.userInfoLayout:
                if (MyApplication.getinstance().getLoginResult()==null){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }else{
                    startActivity(new Intent(getActivity(),UserInfoActivity.class));
                }
                break;
            case R.id.companyAccountBtn:
                if (MyApplication.getinstance().getLoginResult()==null){
                    showText("请先登录手机账号");
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }else{
                    startActivity(new Intent(getActivity(),LoginCompanyActivity.class));
                }

                break;
            case R.id.accountMagBtn:
                // Account management needs both the LoginResult and the AccountInfo, which
                // MainActivity stores only after the car list request succeeds. A user who is
                // logged in but has no AccountInfo is still sent to LoginActivity.
                if (MyApplication.getinstance().getLoginResult()==null || MyApplication.getinstance().getAccountInfo()==null){
                    showText("请先登录手机账号");
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }else{
                    getActivity().startActivity(new Intent(getActivity(),MobileUserListActivity.class));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the logged-in or logged-out layout after returning from screens such as
        // LoginActivity.
        init();
    }
}
