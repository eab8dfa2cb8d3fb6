/*
 * Shows a dispatch board that refreshes itself: updateQueue fetches the queue list and fills
 * per-queue TextViews, then chains getComdispatcherList, which sorts cars by status into five
 * grids and updates their count labels. A refresh runs on creation, every 30 seconds through the
 * handler, and from the toolbar refresh button. The lists are fields reused across refreshes: they
 * are cleared and refilled in place, so the adapters built once in onCreate stay bound to them.
 * onDestroy stops the timer and cancels the latest pair of requests.
 */
package com.velmevex.carsunion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmevex.carsunion.adapter.CarQueueAdapter;
import com.velmevex.carsunion.adapter.MyGridLayoutManager;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.CarQueue;
import com.velmevex.carsunion.volley.GsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarQueueActivity extends BaseActivity {

    /**
     * Both endpoints receive the same single cuserid parameter from getParams.
     */
    private String getComqueueList = "http://203.0.113.10:8030/wcarunionschedule/busqueuingcs/getComqueueList";
    private String getComdispatcherList = "http://203.0.113.10:8030/wcarunionschedule/busqueuingcs/getComdispatcherList";


    private RecyclerView recyclerViewQueue0,recyclerViewQueue1,recyclerViewQueue2,recyclerViewQueue3,recyclerViewQueue4;

    private ImageButton rightImgBtn;
    private TextView cusernameTv;
    private TextView zhuangliao1Tv,zhuangliao2Tv,zhuangliao3Tv, zhuibei1Tv,zhuibei2Tv,zhuibei3Tv, paduiTv;
    private TextView quchengNumTv,huichengNumTv,tingyunNumTv,zaichengNumTv,gongdiNumTv;

    /**
     * Hold the queue list split by its pl value, rebuilt from scratch on each queue response.
     */
    private List<CarQueue> carQueues1, carQueues2, carQueues3;

    /**
     * Handed to the five adapters in onCreate and refilled in place on each dispatcher response,
     * so they must be cleared and added to, not reassigned.
     */
    private List<CarQueue> cars0, cars1, cars2, cars3, cars4;
    private CarQueueAdapter carQueueAdapter0, carQueueAdapter1, carQueueAdapter2, carQueueAdapter3,carQueueAdapter4;

    /**
     * Stays null when no account info was stored, in which case both requests put a null cuserid
     * into their parameters.
     */
    private String cuserid;


    /**
     * Message 100 drives the periodic refresh: each delivery refreshes and posts the next one
     * 30,000 ms later, so a single chain keeps running until onDestroy removes it.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == 100){
                updateQueue();
                handler.sendEmptyMessageDelayed(100, 30*1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_queue);
        setTitle("智能排队");
        findView();

        if(accountInfo != null){
            cuserid = accountInfo.getUserid();
            cusernameTv.setText("排班信息");
        }

        carQueues1 = new ArrayList<>();
        carQueues2 = new ArrayList<>();
        carQueues3 = new ArrayList<>();

        cars1 = new ArrayList<>();
        cars2 = new ArrayList<>();
        cars3 = new ArrayList<>();
        cars0 = new ArrayList<>();
        cars4 = new ArrayList<>();
        // Every grid uses six columns; the third constructor argument is 0 for three grids, 1 for
        // cars2 and 2 for cars3.
        carQueueAdapter0 = new CarQueueAdapter(this, cars0, 0);
        recyclerViewQueue0.setAdapter(carQueueAdapter0);
        recyclerViewQueue0.setLayoutManager(new MyGridLayoutManager(this, 6));

        carQueueAdapter1 = new CarQueueAdapter(this, cars1, 0);
        recyclerViewQueue1.setAdapter(carQueueAdapter1);
        recyclerViewQueue1.setLayoutManager(new MyGridLayoutManager(this, 6));


        carQueueAdapter2 = new CarQueueAdapter(this, cars2, 1);
        recyclerViewQueue2.setAdapter(carQueueAdapter2);
        recyclerViewQueue2.setLayoutManager(new MyGridLayoutManager(this, 6));

        carQueueAdapter3 = new CarQueueAdapter(this, cars3, 2);
        recyclerViewQueue3.setAdapter(carQueueAdapter3);
        recyclerViewQueue3.setLayoutManager(new MyGridLayoutManager(this, 6));

        carQueueAdapter4 = new CarQueueAdapter(this, cars4, 0);
        recyclerViewQueue4.setAdapter(carQueueAdapter4);
        recyclerViewQueue4.setLayoutManager(new MyGridLayoutManager(this, 6));

        setRightImgMenu(R.drawable.menu_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh runs alongside the timer without resetting it, so the next
                // automatic refresh may follow soon after.
                updateQueue();
            }
        });

        updateQueue();
        // The first automatic refresh comes 30 seconds after the immediate one above.
        handler.sendEmptyMessageDelayed(100, 30*1000);

    }

    private void findView(){
        rightImgBtn = (ImageButton) findViewById(R.id.rightImgBtn);

        recyclerViewQueue0 = (RecyclerView) findViewById(R.id.recyclerViewQueue0);
        recyclerViewQueue1 = (RecyclerView) findViewById(R.id.recyclerViewQueue1);
        recyclerViewQueue2 = (RecyclerView) findViewById(R.id.recyclerViewQueue2);
        recyclerViewQueue3 = (RecyclerView) findViewById(R.id.recyclerViewQueue3);
        recyclerViewQueue4 = (RecyclerView) findViewById(R.id.recyclerViewQueue4);

        cusernameTv = (TextView) findViewById(R.id.cusernameTv);

        zhuangliao1Tv = (TextView) findViewById(R.id.zhuangliao1Tv);
        zhuangliao2Tv = (TextView) findViewById(R.id.zhuangliao2Tv);
        zhuangliao3Tv = (TextView) findViewById(R.id.zhuangliao3Tv);
        zhuibei1Tv = (TextView) findViewById(R.id.zhuibei1Tv);
        zhuibei2Tv = (TextView) findViewById(R.id.zhuibei2Tv);
        zhuibei3Tv = (TextView) findViewById(R.id.zhuibei3Tv);
        paduiTv = (TextView) findViewById(R.id.paduiTv);

        quchengNumTv = (TextView) findViewById(R.id.quchengNumTv);
        huichengNumTv = (TextView) findViewById(R.id.huichengNumTv);
        tingyunNumTv = (TextView) findViewById(R.id.tingyunNumTv);
        zaichengNumTv = (TextView) findViewById(R.id.zaichengNumTv);
        gongdiNumTv = (TextView) findViewById(R.id.gongdiNumTv);
    }


    GsonArrayRequest<CarQueue> carQueueGsonArrayRequest;
    GsonArrayRequest<CarQueue> carQueueGsonArrayRequest2;

    /**
     * The dialog is dismissed once this first request finishes, so it is not on screen while the
     * chained dispatcher request runs.
     */
    private void updateQueue(){
        dialog.setMessage("正在刷新排班信息...");
        dialog.show();
        carQueueGsonArrayRequest = new GsonArrayRequest<CarQueue>(getComqueueList,
                CarQueue.class,
                new Response.Listener<List<CarQueue>>() {
                    @Override
                    public void onResponse(List<CarQueue> response) {

                        // Clearing first makes each response replace the previous grouping;
                        // entries whose pl is not 1, 2, 3 or -1 are dropped, and -1 entries join
                        // queue 1 in response order.
                        carQueues1.clear();
                        carQueues2.clear();
                        carQueues3.clear();

                        for(CarQueue carQueue : response){
                            if("1".equals(carQueue.getPl())){
                                carQueues1.add(carQueue);
                            }else if("2".equals(carQueue.getPl())){
                                carQueues2.add(carQueue);
                            }else if("3".equals(carQueue.getPl())){
                                carQueues3.add(carQueue);
                            }else if("-1".equals(carQueue.getPl())){
                                carQueues1.add(carQueue);
                            }
                        }

                        // paduiTv is cleared only here, so it collects the overflow of all three
                        // queues: for queue 1 bown values 5, 8, 12, 20, zhuangliao1Tv shows 5,
                        // zhuibei1Tv shows 8 and paduiTv becomes "12,20,", then queues 2 and 3
                        // append their third and later values.
                        paduiTv.setText("");
                        zhuangliao1Tv.setText("");
                        zhuibei1Tv.setText("");
                        for(int i=0; i<carQueues1.size(); i++){
                            if(i == 0){
                                zhuangliao1Tv.setText(carQueues1.get(i).getBown() + "");
                            }else if(i == 1){
                                zhuibei1Tv.setText(carQueues1.get(i).getBown() + "");
                            }else{
                                paduiTv.setText(paduiTv.getText() + carQueues1.get(i).getBown() + ",");
                            }

                        }

                        // Both fields are reset before the loop, so an empty queue leaves them
                        // blank.
                        zhuangliao2Tv.setText("");
                        zhuibei2Tv.setText("");
                        for(int i=0; i<carQueues2.size(); i++){
                            if(i == 0){
                                zhuangliao2Tv.setText(carQueues2.get(i).getBown() + "");
                            }else if(i == 1){
                                zhuibei2Tv.setText(carQueues2.get(i).getBown() + "");
                            }else{
                                paduiTv.setText(paduiTv.getText() + carQueues2.get(i).getBown() + ",");
                            }

                        }

                        zhuangliao3Tv.setText("");
                        zhuibei3Tv.setText("");
                        for(int i=0; i<carQueues3.size(); i++){
                            if(i == 0){
                                zhuangliao3Tv.setText(carQueues3.get(i).getBown() + "");
                            }else if(i == 1){
                                zhuibei3Tv.setText(carQueues3.get(i).getBown() + "");
                            }else{
                                paduiTv.setText(paduiTv.getText() + carQueues3.get(i).getBown() + ",");
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cuserid", cuserid);
                return params;
            }

            // Chaining the dispatcher request from this hook makes the two requests run one after
            // the other rather than in parallel.
            @Override
            protected void onFinish() {
                super.onFinish();
                dialog.dismiss();
                getComdispatcherList();
            }
        };


        MyApplication.getinstance().addToRequestQueue(carQueueGsonArrayRequest);
    }

    private void getComdispatcherList(){
        carQueueGsonArrayRequest2 = new GsonArrayRequest<CarQueue>(getComdispatcherList,
                CarQueue.class,
                new Response.Listener<List<CarQueue>>() {
                    @Override
                    public void onResponse(List<CarQueue> response) {
                       cars0.clear();
                        cars1.clear();
                        cars2.clear();
                        cars3.clear();
                        cars4.clear();

                        // Sorted by dstatus: 4 to cars0, 1 to cars1, 3 to cars2, 5 to cars3 and 2
                        // to cars4; any other status appears in no grid and no count.
                        for(CarQueue carQueue : response){
                            switch (carQueue.getDstatus()){
                                case 4:
                                    cars0.add(carQueue);
                                    break;
                                case 1:
                                    cars1.add(carQueue);
                                    break;
                                case 3:
                                    cars2.add(carQueue);
                                    break;
                                case 5:
                                    cars3.add(carQueue);
                                    break;
                                case 2:
                                    cars4.add(carQueue);
                                    break;
                            }
                        }

                        // Each label shows its list's size in parentheses, so three cars with
                        // dstatus 1 make quchengNumTv end in "(3)".
                        quchengNumTv.setText("去程(" + cars1.size() + ")");
                        huichengNumTv.setText("回程(" + cars2.size() + ")");
                        tingyunNumTv.setText("停运(" + cars3.size() + ")");
                        zaichengNumTv.setText("在厂(" + cars0.size() + ")");
                        gongdiNumTv.setText("工地(" + cars4.size() + ")");

                        // The lists were refilled in place rather than replaced, so telling each
                        // adapter its data changed is what redraws every grid.
                        carQueueAdapter0.notifyDataSetChanged();
                        carQueueAdapter1.notifyDataSetChanged();
                        carQueueAdapter2.notifyDataSetChanged();
                        carQueueAdapter3.notifyDataSetChanged();
                        carQueueAdapter4.notifyDataSetChanged();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cuserid", cuserid);
                return params;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Only dismisses the dialog; nothing further is scheduled here, as the next
                // refresh comes from the handler or the button.
                dialog.dismiss();
            }
        };

        MyApplication.getinstance().addToRequestQueue(carQueueGsonArrayRequest2);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every message stops the 30-second chain; the two request fields reference only
        // the latest requests, and each is cancelled if it was ever created.
        handler.removeCallbacksAndMessages(null);
        if(carQueueGsonArrayRequest != null){
            carQueueGsonArrayRequest.cancel();
        }
        if(carQueueGsonArrayRequest2 != null){
            carQueueGsonArrayRequest2.cancel();
        }
    }


}
