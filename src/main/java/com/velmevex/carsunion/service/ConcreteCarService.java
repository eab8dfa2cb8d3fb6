/*
 * Polls the server for the logged-in user's tasks on a repeating timer and rebroadcasts each raw
 * response inside the app. onCreate schedules timeRunnable after one second. Each tick reloads
 * userid and caruserid from the application's login result and starts a worker thread that posts
 * the request and broadcasts the result with both ids. The worker reschedules the next tick from
 * its finally block, so a new poll starts only after the previous one has ended. onDestroy removes
 * pending ticks and sets isDestory so that a late reschedule does nothing.
 */
package com.velmevex.carsunion.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 用于轮询获取所有的订单信息
 * 
 */

public class ConcreteCarService extends Service {

	private static String tag = "ConcreteCarService.class";
	/*
	 * 获取出自己所有的任务
	 */
	private static String GETMYTASK_URL = "http://203.0.113.10:8030/wcarunionschedule/busqueuingcs/getMyTask";

	/*
	 * 获取自己任务详情
	 */

	private static String GETMYTASKINFO_URL = "http://203.0.113.10:8030/wcarunionschedule/busqueuingcs/getMyTaskInfo";

	private MyApplication myApplication;

	private String userid;

	private String caruserid;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the service; timeRunnable runs there, while network calls run on their own threads.
	 */
	private Handler handler = new Handler();

	/**
	 * Needed alongside removeCallbacks because a worker thread still in flight can post
	 * timeRunnable again after onDestroy has run.
	 */
	private boolean isDestory = false;

	/**
	 * Gap between the end of one getMytask request and the next tick: 10 * 1000 = 10000 ms.
	 */
	private long delayMillis = 10 * 1000l;

	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service cannot be bound and is only driven through start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(tag, "onCreate()");
		// Only the first tick is scheduled here; every later one is posted by the worker threads.
		handler.postDelayed(timeRunnable, 1000);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i(tag, "onStartCommand()");
		myApplication = (MyApplication) getApplication();
		LoginResult loginResult = myApplication.getLoginResult();
		// Without a login result the ids keep their previous values, which are null before any
		// login.
		if (loginResult != null) {
			this.userid = loginResult.getUserid();
			this.caruserid = loginResult.getCaruserid();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 轮询获取自己所有的任务
	 * */
	private void getMytask() {
		// A new thread per poll keeps the blocking HTTP call off the handler's thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String result;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("caruserid", caruserid));

					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getMyTask:", "params:" + params);

					result = HttpUtil.postRequest(GETMYTASK_URL, params);
					Intent intent = new Intent("com.velmevex.carsunion.mytask");
					// Limiting the intent to this package means only this app's receivers get the
					// task data.
					intent.setPackage(getPackageName());
					intent.putExtra("result", result);
					intent.putExtra("userid", userid);
					intent.putExtra("caruserid", caruserid);
					sendBroadcast(intent);
					Log.i("getMyTask:", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					// Placed in finally so a failed request still schedules the next tick;
					// otherwise one exception would end the polling chain.
					handler.postDelayed(timeRunnable, delayMillis);

				}

			}
		});
		t.start();

	}

	/**
	 * 轮询获取自己任务的详情
	 * */
	private void getMytaskInfo() {
		// Same steps as getMytask against the task-info URL and the same broadcast action, but the
		// next tick follows after 5000 ms instead of delayMillis.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String result;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("caruserid", caruserid));

					params.add(new BasicNameValuePair("userid", userid));
					Log.i("getMytaskInfo:", "params:" + params);

					result = HttpUtil.postRequest(GETMYTASKINFO_URL, params);
					Intent intent = new Intent("com.velmevex.carsunion.mytask");
					intent.setPackage(getPackageName());
					intent.putExtra("result", result);
					intent.putExtra("userid", userid);
					intent.putExtra("caruserid", caruserid);
					sendBroadcast(intent);
					Log.i("getMytaskInfo:", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 5秒之后再去轮训
					handler.postDelayed(timeRunnable, 5000);
				}

			}
		});
		t.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onStartCommand()");
		// Only drops ticks that are already queued; a running worker thread is not stopped.
		handler.removeCallbacks(timeRunnable);
		isDestory = true;
	}

	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			// 每10秒运行这个方法
			if (!isDestory) {
				// Covers a tick that runs before onStartCommand has assigned myApplication.
				if (myApplication == null) {
					myApplication = (MyApplication) getApplication();
				}
				LoginResult loginResult = myApplication.getLoginResult();
				if (loginResult != null) {
					userid = loginResult.getUserid();
					caruserid = loginResult.getCaruserid();
				}
				getMytask();
			}

		}
	};

}
