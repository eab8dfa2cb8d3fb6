/*
 * Lets a manager create a mobile account or, when started with the extra "type" set to 1, edit an
 * existing one. It collects a phone number, a name and up to three role groups (systemID 1, 2 and
 * 4) and posts them as form parameters through the app's Volley request queue. The checkboxes and
 * radio groups only toggle which configuration panels are visible. The site and car data for the
 * roles comes back from SelectSiteActivity and SelectCarActivity through onActivityResult and is
 * kept in selectedSites, busIds/busStrings and selectedCar. In edit mode, setMobibleUserInfo
 * replays the fetched user's roles onto those same widgets and fields, so submitAddMobileUser
 * reads one shared state in both modes.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.AccountInfo;
import com.velmevex.carsunion.bean.Car;
import com.velmevex.carsunion.bean.MobileUser;
import com.velmevex.carsunion.bean.Result;
import com.velmevex.carsunion.bean.SitePoint;
import com.velmevex.carsunion.utils.Validation;
import com.velmevex.carsunion.volley.ResultRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增账号页
 */

public class MobileUserAddActivity extends BaseActivity {

    private static final String TAG = "MobileUserAddActivity" ;
    private LayoutInflater mInflater;

    private EditText accountEdt;//手机号码
    private EditText nameEdt;//姓名
    private CheckBox siteCheckBox;//工地操作员
    private CheckBox driverCheckBox;//司机
    private LinearLayout siteInfoLayout;//工地配置选项
    private LinearLayout driverInfoLayout;//司机配置选项
    private LinearLayout siteListLayout;//工地列表布局

    /**
     * Ids of the cars chosen for the roleID 12 (radio4) role. It starts as an empty array so the
     * length check in submitAddMobileUser works before any selection. It is passed to
     * SelectCarActivity and replaced as a whole by each result.
     */
    private String[] busIds = new String[]{};
    /**
     * JSON array of car maps, sent unchanged as "cars" for roleID 12. It stays null until a
     * multi-select result or setMobibleUserInfo fills it, and it must stay in step with busIds.
     */
    private String busStrings =null ;

    private LinearLayout driverAdminLayout;//车队管理员配置选项
    private LinearLayout driverCarLayout;//司机配置选项
    private LinearLayout driverCaptainLayout;//队长配置选项

    private RadioGroup driverRoleRgp;//选择角色
    private TextView checkedCarsNumTv;//已选择车辆个数
    private TextView driverCarTv;//已选车辆
    /**
     * The single car for the radio5 role. A busid of 0 means no car has been chosen, and
     * submitAddMobileUser rejects that.
     */
    private Car selectedCar;

    /**
     * Maps a pointid, as a string, to its inflated row so a row's delete button can find and
     * remove it. Entries are added or overwritten, never removed.
     */
    private HashMap<String, View> siteViewMap;

    private CheckBox concreteCheckBox; //一体化；
    private LinearLayout concreteInfoLayout ;
    private RadioGroup concreteRoleGroup;

    private RadioGroup siteRoleGroup;//选择角色

    public static final int REQUEST_BUS_SELECT_CODE = 300 ;
    public static final int REQUEST_BUS_SINGLE_SELECT_CODE= 301 ;
    public static final int REQUEST_SITE_SELECT_CODE = 302 ;

    private ArrayList<SitePoint> selectedSites;

    /**
     * Both requests are kept in fields so that a repeated call can cancel the one still in flight
     * before a new one is created.
     */
    private ResultRequest<String> mobileUserAddRequest;
    private ResultRequest<MobileUser> mobileUserInfoRequest;

    private int type = 0;//0为新增，1为修改
    private MobileUser mobileUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_user_add);

        setTitle("新增账号");

        findView();

        mInflater = LayoutInflater.from(this);

        // Placeholder car with busid 0 and empty strings, so the busid checks and getters never
        // run on a null car before the user picks one.
        selectedCar = new Car() ;
        selectedCar.setBusid(0);
        selectedCar.setBuslicplate("");
        selectedCar.setBusownercode("");

        siteViewMap = new HashMap<>();

        selectedSites = new ArrayList<>() ;

        // init must run after findView, because the listeners it registers use those fields. It
        // must also run before the edit-mode load, so that the checks made by setMobibleUserInfo
        // fire the listeners and reveal the matching panels.
        init();

        type = getIntent().getIntExtra("type",0);

        if (type == 1) {
            // In edit mode the account is fixed and its field is disabled. The parcel's UserID is
            // used both for the fetch here and later as "UserID" in the update request.
            mobileUser = getIntent().getParcelableExtra("mobileUser");
            accountEdt.setText(mobileUser.getAccount());
            accountEdt.setEnabled(false);
            setTitle("修改账号信息");
            getMobileUserInfo(mobileUser.getUserID());
        }

    }


    private void findView() {

        accountEdt = findViewById(R.id.accountEdt);
        nameEdt = findViewById(R.id.nameEdt);
        siteCheckBox = findViewById(R.id.siteCheckBox);
        driverCheckBox = findViewById(R.id.driverCheckBox);
        siteInfoLayout = findViewById(R.id.siteInfoLayout);
        driverInfoLayout = findViewById(R.id.driverInfoLayout);

        siteListLayout = findViewById(R.id.siteListLayout);

        driverRoleRgp = findViewById(R.id.driverRoleRgp);
        driverCarLayout = findViewById(R.id.driverCarLayout);
        driverCaptainLayout = findViewById(R.id.driverCaptainLayout);
        driverAdminLayout = findViewById(R.id.driverAdminLayout);

        checkedCarsNumTv = findViewById(R.id.checkedCarsNumTv);

        driverCarTv = findViewById(R.id.driverCarTv);
        siteRoleGroup = findViewById(R.id.siteRoleGroup);

        concreteCheckBox = findViewById(R.id.concreteCheckBox);
        concreteRoleGroup = findViewById(R.id.concreteRoleGroup);
        concreteInfoLayout = findViewById(R.id.concreteInfoLayout);



    }

    /**
     * Wires each role checkbox to show or hide its own configuration panel, and wires the driver
     * radio group to switch between three sub-panels.
     */
    private void init() {

        siteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    siteInfoLayout.setVisibility(View.VISIBLE);
                }else{
                    siteInfoLayout.setVisibility(View.GONE);
                }
            }
        });

        driverCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    driverInfoLayout.setVisibility(View.VISIBLE);
                }else{
                    driverInfoLayout.setVisibility(View.GONE);
                }
            }
        });

        concreteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    concreteInfoLayout.setVisibility(View.VISIBLE);
                }else{
                    concreteInfoLayout.setVisibility(View.GONE);
                }
            }
        });


        // Exactly one of the admin, captain and car panels is left visible. Any checked id other
        // than radio3 to radio5, including -1 from a cleared group, leaves the visibility
        // unchanged.
        driverRoleRgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){

                    case R.id.radio3:
                        driverAdminLayout.setVisibility(View.VISIBLE);
                        driverCarLayout.setVisibility(View.GONE);
                        driverCaptainLayout.setVisibility(View.GONE);
                        break ;
                    case R.id.radio4:
                        driverCaptainLayout.setVisibility(View.VISIBLE);
                        driverCarLayout.setVisibility(View.GONE);
                        driverAdminLayout.setVisibility(View.GONE);
                        break ;
                    case R.id.radio5:
                        driverCarLayout.setVisibility(View.VISIBLE);
                        driverCaptainLayout.setVisibility(View.GONE);
                        driverAdminLayout.setVisibility(View.GONE);
                        break ;

                }

            }
        });

    }

    /**
     * Opens SelectCarActivity in multi-select mode (type 0) with the current busIds so earlier
     * choices can be preselected. The result arrives as REQUEST_BUS_SELECT_CODE.
     */
    public void selectCars(View v){
        Intent intent = new Intent();
        intent.putExtra("type",0);
        intent.putExtra("busIds",busIds);
        intent.setClass(this,SelectCarActivity.class);
        startActivityForResult(intent,REQUEST_BUS_SELECT_CODE);
    }

    /**
     * Opens SelectCarActivity in single-select mode (type 1) with the current busid, which is 0
     * when nothing has been chosen yet. The result arrives as REQUEST_BUS_SINGLE_SELECT_CODE.
     */
    public void selectCar(View v){
        Intent intent = new Intent();
        intent.putExtra("type",1);
        intent.putExtra("busId",selectedCar.getBusid());
        intent.setClass(this,SelectCarActivity.class);
        startActivityForResult(intent,REQUEST_BUS_SINGLE_SELECT_CODE);
    }

    /**
     * Passes the current selectedSites so the picker starts from them. The returned list replaces
     * them completely in onActivityResult.
     */
    public void selectSite(View v){
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedSites",selectedSites);
        intent.setClass(this,SelectSiteActivity.class);
        startActivityForResult(intent,REQUEST_SITE_SELECT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the presence of data is checked, not resultCode, so any returned intent is applied
        // and a return without an intent changes nothing.
        if (data == null) {
            return;
        }

        int busId ;
        String busLicPlate ;
        String busOwnerCode ;

        switch (requestCode){
            case REQUEST_BUS_SELECT_CODE:
                // The ids and the JSON both come from the same result, which keeps busIds and
                // busStrings consistent. For example, three returned ids show the count as 3
                // followed by the unit text.
                busIds = data.getStringArrayExtra("busIds");
                checkedCarsNumTv.setText(busIds.length +"辆");

                busStrings = data.getStringExtra("busStrings") ;

                break;
            case REQUEST_BUS_SINGLE_SELECT_CODE:

                 // A missing busId defaults to 0, which submitAddMobileUser treats as no car
                 // chosen.
                 busId = data.getIntExtra("busId",0);
                 busLicPlate = data.getStringExtra("buslicplate");
                 busOwnerCode = data.getStringExtra("busownercode");

                selectedCar.setBusid(busId);
                selectedCar.setBusownercode(busOwnerCode);
                selectedCar.setBuslicplate(busLicPlate);

                // The label is the plate followed by the owner code in brackets. For example,
                // plate A1 with owner code B shows as A1[B].
                driverCarTv.setText(selectedCar.getBuslicplate()+"["+selectedCar.getBusownercode()+"]");
                break;

            case REQUEST_SITE_SELECT_CODE:
                ArrayList<SitePoint> list = data.getParcelableArrayListExtra("selectedSites");
                selectedSites = list ;
                // Clears the old rows before rebuilding so they are not doubled. siteViewMap is
                // not cleared, but addSiteView overwrites any entry that has the same pointid.
                siteListLayout.removeAllViews();
                for (SitePoint sitePoint: list){
                    addSiteView(sitePoint);
                }

                break;
        }

    }

    /**
     * Inflates one row for a site and tags its delete button with the pointid. The map key
     * pointid+"" and tag.toString() yield the same string, which is how the click finds the row
     * again.
     */
    private void addSiteView(SitePoint sitePoint) {

        View view = View.inflate(this,R.layout.layout_site_add,null);
        TextView siteNameTv = view.findViewById(R.id.siteName);
        siteNameTv.setText(sitePoint.getPointname());

        ImageButton delImgBtn = view.findViewById(R.id.delImgBtn);
        delImgBtn.setTag(sitePoint.getPointid());
        delImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tag = v.getTag().toString() ;
                Log.d(TAG, "onClick: ");
               View siteView= siteViewMap.get(tag) ;
               siteListLayout.removeView(siteView);
               // Removes the first site whose pointid matches and stops at once. Continuing the
               // for-each loop after a remove would throw ConcurrentModificationException.
               for (SitePoint sitePoint:selectedSites){
                   if (tag.equals(sitePoint.getPointid()+"")){
                       selectedSites.remove(sitePoint);
                       break;
                   }
               }
            }
        });

        siteViewMap.put(sitePoint.getPointid()+"",view);

        siteListLayout.addView(view);

    }


    /**
     * Validates the form in a fixed order; the first failed check shows a message and returns
     * without sending anything. It then builds a "roles" JSON list, with one map per checked
     * group, plus the "cars" and "pointids" strings in a single parameter map, and posts it to
     * either the insert or the update endpoint.
     */
    public void submitAddMobileUser(View view) {

        String account = accountEdt.getText().toString() ;
        String name = nameEdt.getText().toString();

        final Map<String, String> paramsMap = new HashMap<String, String>();

        if(!Validation.isMobileNO(account)){
            showText("请填写正确的手机号");
            return;
        }

        if("".equals(name)){
            showText("请填写姓名");
            return;
        }

        if (!siteCheckBox.isChecked() && !driverCheckBox.isChecked() && !concreteCheckBox.isChecked()){
            showText("请选择要开通的角色");
            return;
        }

        if (siteCheckBox.isChecked() && selectedSites.size()==0){
            showText("请添加工地");
            return;
        }

        if (driverCheckBox.isChecked()){
            // radio4 needs at least one car from the multi-select. radio3 has no check because it
            // later sends every car of the logged-in account.
            if(driverRoleRgp.getCheckedRadioButtonId()== R.id.radio4 && busIds.length==0){
                showText("请添加车队长管理的车辆");
                return;
            }
            else if(driverRoleRgp.getCheckedRadioButtonId()== R.id.radio5 && selectedCar==null){
                showText("请添加司机驾驶的车辆");
                return;
            }
            else if(driverRoleRgp.getCheckedRadioButtonId()== R.id.radio5 && selectedCar.getBusid()==0){
                showText("请添加司机驾驶的车辆");
                return;
            }
        }

        // Each entry holds a systemID and, when a role radio is checked, a roleID, all as strings.
        List<Map<String,String>> roles = new ArrayList<>();

        //一体化
        if (concreteCheckBox.isChecked()){
            Map<String, String> concreteMap = new HashMap<>();
            concreteMap.put("systemID","1");
            // If none of radio10 to radio12 is checked, the map carries only systemID 1.
            if (concreteRoleGroup.getCheckedRadioButtonId() == R.id.radio10){
                concreteMap.put("roleID","3");
            }

            if (concreteRoleGroup.getCheckedRadioButtonId() == R.id.radio11){
                concreteMap.put("roleID","4");
            }
            if (concreteRoleGroup.getCheckedRadioButtonId() == R.id.radio12){
                concreteMap.put("roleID","5");
            }
            roles.add(concreteMap);
        }

        if (siteCheckBox.isChecked()){

            Map<String, String> siteMap = new HashMap<>();
            siteMap.put("systemID","2");

            List<Map<String, String>> sites = new ArrayList<>();

            for (SitePoint sitePoint : selectedSites){
                Map<String, String> siteSubMap = new HashMap<>();
                // Numeric fields are turned into strings, so a pointid of 7 is sent as "7".
                siteSubMap.put("pointid",sitePoint.getPointid()+"");
                siteSubMap.put("startpid",sitePoint.getStartpid()+"");
                siteSubMap.put("pointname",sitePoint.getPointname());
                siteSubMap.put("pdimx",sitePoint.getPdimx()+"");
                siteSubMap.put("pdimy",sitePoint.getPdimy()+"");
                siteSubMap.put("conunit",sitePoint.getConunit());

                sites.add(siteSubMap);

            }


            // pointids is only put when radio1 or radio2 is checked. Otherwise the site map is
            // still added, but without a roleID, and no pointids are sent.
            if (siteRoleGroup.getCheckedRadioButtonId() == R.id.radio1){
                siteMap.put("roleID","6");
                paramsMap.put("pointids",new Gson().toJson(sites));
            }

            if (siteRoleGroup.getCheckedRadioButtonId() == R.id.radio2){
                siteMap.put("roleID","10");
                paramsMap.put("pointids",new Gson().toJson(sites));
            }

            roles.add(siteMap);

        }

        if (driverCheckBox.isChecked()){

            Map<String, String> driverMap = new HashMap<>();
            driverMap.put("systemID","4");

            //车队管理员
            if (driverRoleRgp.getCheckedRadioButtonId()==R.id.radio3){
                driverMap.put("roleID","11");

                // radio3 sends all cars of the logged-in account, each tagged with the logged-in
                // user's id as UserID.
                AccountInfo accountInfo = MyApplication.getinstance().getAccountInfo();

                List<Map<String, String>> params = new ArrayList<>();
                List<Car> carList = accountInfo.getCars();

                for (Car car : carList){
                    Map<String, String> param = new HashMap<>();
                    param.put("busid",car.getBusid()+"");
                    param.put("plateNum",car.getBuslicplate());
                    param.put("UserID",loginResult.getUserID()+"");
                    params.add(param);
                }

                paramsMap.put("cars",new Gson().toJson(params));
            }

            if (driverRoleRgp.getCheckedRadioButtonId()==R.id.radio4){
                driverMap.put("roleID","12");
                // The JSON from the car picker, or the JSON rebuilt in edit mode, is sent as-is.
                paramsMap.put("cars",busStrings);
            }

            if (driverRoleRgp.getCheckedRadioButtonId()==R.id.radio5){
                driverMap.put("roleID","13");

                // The single car is still wrapped in a one-element array, so "cars" has the same
                // JSON shape for roles 11, 12 and 13.
                List<Map<String, String>> params = new ArrayList<>();
                Map<String, String> param = new HashMap<>();
                param.put("busid",selectedCar.getBusid()+"");
                param.put("plateNum",selectedCar.getBuslicplate());
                param.put("UserID",loginResult.getUserID()+"");
                params.add(param);

                paramsMap.put("cars",new Gson().toJson(params));

            }

            roles.add(driverMap);
        }

        paramsMap.put("systemID","1");
        paramsMap.put("account",account);
        paramsMap.put("password","123456");
        paramsMap.put("Name",name);
        paramsMap.put("roles",new Gson().toJson(roles));

        // The company and parent fields are only added when a login result is present.
        if (loginResult!=null){
            paramsMap.put("CUserID",loginResult.getCUserID()+"");
            paramsMap.put("companyID",loginResult.getCompanyID()+"");
            paramsMap.put("parentID",loginResult.getUserID()+"");
        }

        // Cancelling the earlier submit ensures that only the latest request's response dismisses
        // the dialog and finishes the screen.
        if (mobileUserAddRequest != null && !mobileUserAddRequest.isCanceled()) {
            mobileUserAddRequest.cancel();
        }

        //添加
        String url = "http://203.0.113.10:8030/netzetong/user/mobile/insertMobileUser";

        // Edit mode switches to the update endpoint and adds the UserID of the account being
        // edited.
        if(type == 1){
            //编辑
            url = "http://203.0.113.10:8030/netzetong/user/mobile/updateMobileUserByManager";
            paramsMap.put("UserID",mobileUser.getUserID()+"");
        }

        mobileUserAddRequest = new ResultRequest<String>(url, String.class, new Response.Listener<Result<String>>() {
            @Override
            public void onResponse(Result<String> response) {
                // The progress dialog opened before enqueueing is dismissed in both the success
                // and error listeners. A code of 1 sets RESULT_OK and finishes; any other code
                // shows the server's message and keeps the form open.
                dialog.dismiss();
                if (response.getCode()==1) {

                    if (type == 0) {
                        showText("新增成功");
                    }
                    if (type == 1){
                        showText("修改成功");
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showText(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(),error);
                dialog.dismiss();
                showText("出错,稍后再试!");;
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Log.d(TAG, "getParams: "+String.valueOf(paramsMap));
                return paramsMap;
            }
        } ;

        // The dialog is shown before the request is added, so a quick response always has a dialog
        // to dismiss.
        showProgressDialog("提交中...");

        RequestQueue requestQueue = MyApplication.getinstance().getRequestQueue();
        requestQueue.add(mobileUserAddRequest);

    }

    //修改模式的请求
    private void getMobileUserInfo(int UserID) {

        // Fetches the account being edited by posting its UserID. A code of 1 passes the data to
        // setMobibleUserInfo; any failure shows a message and leaves the form empty apart from the
        // account.
        if (mobileUserInfoRequest != null && !mobileUserInfoRequest.isCanceled()) {
            mobileUserInfoRequest.cancel();
        }

        String url = "http://203.0.113.10:8030/netzetong/user/mobile/getMobileUserInfo";

        mobileUserInfoRequest = new ResultRequest<MobileUser>(url, MobileUser.class, new Response.Listener<Result<MobileUser>>() {
            @Override
            public void onResponse(Result<MobileUser> response) {

                Log.d(TAG, "onResponse: "+response);
                dialog.dismiss();
                if (response.getCode()==1) {

                   setMobibleUserInfo(response.getData());

                } else {
                    showText(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                showText("出错,稍后再试");;
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("UserID",UserID+"");

                Log.d(TAG, "getParams: "+map);
                return map;
            }
        } ;

        showProgressDialog("加载账号数据...");

        RequestQueue requestQueue = MyApplication.getinstance().getRequestQueue();
        requestQueue.add(mobileUserInfoRequest);

    }

    /**
     * Reverses the mapping used by submitAddMobileUser. Each systemID checks its checkbox, and
     * each roleID checks the radio button that submit maps back to that same roleID, so an
     * unchanged form resubmits the same roles.
     */
    private void setMobibleUserInfo(MobileUser mobileUser) {

        nameEdt.setText(mobileUser.getName());

        List<MobileUser.RolesBean> roles = mobileUser.getRoles();
        List<MobileUser.CarsBean> cars = mobileUser.getCars();

        // The rebuilt car maps use the logged-in user's id as UserID, the same value submit puts
        // into its car maps.
        String userId = loginResult.getUserID()+"";

        for(MobileUser.RolesBean rolesBean: roles){
            if(rolesBean.getSystemID() == 1){
                concreteCheckBox.setChecked(true);
                if(rolesBean.getRoleID() == 3){
                    concreteRoleGroup.check(R.id.radio10);
                }
                if(rolesBean.getRoleID() == 4){
                    concreteRoleGroup.check(R.id.radio11);
                }
                if(rolesBean.getRoleID() == 5){
                    concreteRoleGroup.check(R.id.radio12);
                }
            }


            if(rolesBean.getSystemID() == 2){
                siteCheckBox.setChecked(true);
                if(rolesBean.getRoleID() == 6){
                    siteRoleGroup.check(R.id.radio1);
                }
                if(rolesBean.getRoleID() == 10){
                    siteRoleGroup.check(R.id.radio2);
                }

                // The user's pointids are appended to selectedSites, and a row is added for every
                // entry in the list.
                selectedSites.addAll(mobileUser.getPointids());

                for (SitePoint sitePoint: selectedSites){
                    addSiteView(sitePoint);
                }

            }

            if(rolesBean.getSystemID() == 4){
                driverCheckBox.setChecked(true);

                if(rolesBean.getRoleID() == 11){
                    driverRoleRgp.check(R.id.radio3);
                }

                if(rolesBean.getRoleID() == 12){
                    driverRoleRgp.check(R.id.radio4);
                   // Rebuilds busIds and busStrings in the shape that a multi-select result would
                   // give. For example, two cars produce a busIds array of length 2, a count of 2,
                   // and a two-map JSON array.
                   busIds = new String[cars.size()];
                   int i = 0 ;
                    List<Map<String,String>> busList = new ArrayList<>() ;
                    for(MobileUser.CarsBean car :cars){
                        Map<String,String> busMap = new HashMap<>() ;
                        busMap.put("busid",car.getBusid()+"") ;
                        busMap.put("plateNum",car.getPlateNum()) ;
                        busMap.put("UserID",userId) ;
                        busList.add(busMap) ;
                        busIds[i] = car.getBusid() +"" ;
                        i++;
                    }
                    busStrings = new Gson().toJson(busList) ;
                    checkedCarsNumTv.setText(cars.size()+"辆");
                }

                if(rolesBean.getRoleID() == 13){
                    driverRoleRgp.check(R.id.radio5);

                    // The single car is only filled in when exactly one car comes back. Otherwise
                    // selectedCar keeps busid 0, and submit asks for a car. The label here shows
                    // the plate without the owner code.
                    if (cars.size()==1){
                        MobileUser.CarsBean car = cars.get(0);
                        selectedCar.setBusid(Integer.valueOf(car.getBusid()));
                        selectedCar.setBuslicplate(car.getPlateNum());

                        driverCarTv.setText(selectedCar.getBuslicplate());
                    }

                }
            }
        }

    }
}
