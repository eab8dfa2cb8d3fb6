/*
 * Settings screen: it shows the installed version, asks the server for a newer one, lets the user
 * pick a location-sharing level and posts it, stores the message-accept toggle in the "config"
 * preferences, and opens the password change screen. Network calls run on plain background threads
 * and report back by sending message codes 100–105 to the handler, which shows dialogs and toasts
 * on the main thread. The worker thread writes downloadUrl and updateContent, and the handler and
 * the download button read them later. initDialog must run before any version check, because the
 * handler and updateVersionUrl use both dialogs it creates.
 */
package com.velmevex.carsunion.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.bean.Version;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SystemSetActivity extends BaseActivity {
	// 检查版本更新
	private static String VERSION_UPDATE_URL = "http://203.0.113.10:8030/wcarunionread/clientversioncs/getLastestClientVersion";
	// 设置隐私
	private static String UPDATELOCATIONSHAREURL = "http://203.0.113.10:8030/wcarunion/ulocationcs/updateLocationShare";
	private AlertDialog alertDialog_update;
	private String downloadUrl = null;
	private String updateContent;
	private ProgressDialog dialog;
	private TextView current_version_tv;
	private TextView share_location_tv;
	private MyApplication application;
	/**
	 * Filled in findView from PackageInfo; stays 0 if the package lookup fails, and the version
	 * check compares against it.
	 */
	private int currentVersonCode;
	/**
	 * The position in this array is the locationshare value: 0, 1 or 2 is sent to the server and
	 * stored in LoginResult.
	 */
	private String[] shareLocationItems = new String[] { "完全保密", "好友可见", "公开" };
	/**
	 * 当前选中的内容角标,默认的是完全保密
	 */
	private int currenShareIndex = 0;
	private ToggleButton messageAcceptBtn; //是否接收新消息
	/**
	 * Created on the UI thread, so handleMessage runs there. Codes 100–102 end a version check and
	 * dismiss the progress dialog; 103–105 report a share-location submission.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 有新的版本更新
			case 100:
				dialog.dismiss();
				// Skips showing the update dialog when the activity is going away, since its
				// window may no longer be usable.
				if (isFinishing()) {
					break;
				}
				// updateContent was assigned by the worker thread before it sent 100.
				alertDialog_update.setMessage(updateContent);
				alertDialog_update.show();
				break;
			case 101:
				dialog.dismiss();
				showText("已经是最新版本");
				break;
			case 102:
				dialog.dismiss();
				showText("检测失败,稍后再试!");
				break;
			case 103:
				showText("你还没有登录!");
				break;
			case 104:
				showText("设置成功!");
				break;
			case 105:
				showText("设置失败!");
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);
		application = (MyApplication) getApplication();
		findView();
		// Views and dialogs must exist before the login result is applied to share_location_tv
		// below.
		initDialog();
		LoginResult loginResult = application.getLoginResult();
		if (loginResult != null) {
			// The stored string is used directly as an array index: for example "1" selects the
			// second item.
			this.currenShareIndex = Integer.valueOf(loginResult.getLocationshare());
			share_location_tv.setText(shareLocationItems[currenShareIndex]);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		// A missing key defaults to "1", so new messages count as accepted until the user turns
		// them off.
		String messageAcceptState = sharedPreferences.getString("message_accept", "1");
		if ("1".equals(messageAcceptState)) {
			messageAcceptBtn.setChecked(true);
		}else {
			messageAcceptBtn.setChecked(false);	
		}
	}

	private void findView() {
		current_version_tv = (TextView) findViewById(R.id.current_version_tv);
		PackageManager manager = this.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = manager.getPackageInfo(this.getPackageName(), 0);
			String version = packInfo.versionName;
			current_version_tv.setText("示例应用v_" + version);
			this.currentVersonCode = packInfo.versionCode;
			System.out.println("currentVersonCode:" + this.currentVersonCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		share_location_tv = (TextView) findViewById(R.id.share_location_tv);
		messageAcceptBtn = (ToggleButton) findViewById(R.id.messageAcceptBtn);
	}

	private void initDialog() {
		alertDialog_update = new AlertDialog.Builder(this)
				.setTitle("发现新版本")
				.setMessage("1;更新了车辆监控;\n" + "2:优化了查询车辆的效率")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// downloadUrl stays null until a check returns one; an empty string is
						// handled the same way.
						if (downloadUrl != null && !"".equals(downloadUrl)) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(downloadUrl);
							intent.setData(content_url);
							startActivity(intent);
						} else {
							showText("下载链接有误!");
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dialog = new ProgressDialog(this);
		dialog.setMessage("检测新版本...");
		dialog.setIndeterminate(true);
		// The user may cancel the spinner, but the worker keeps running and its message still
		// reaches the handler.
		dialog.setCancelable(true);
	}

	/**
	 * 版本更新
	 * 
	 * @param view
	 */
	public void updateVersion(View view) {
		updateVersionUrl();
	}

	private void updateVersionUrl() {
		dialog.show();
		Thread t = new Thread(new Runnable() {
			// -1 marks "no usable answer": it stays -1 when the request throws, the body is empty,
			// the JSON fails to parse, or versioncode is missing.
			int versionCode = -1;

			@Override
			public void run() {
				String result = null;
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				try {
					result = HttpUtil.postRequest(VERSION_UPDATE_URL, params);
					Log.i("updateVersionUrl", ":" + result);
					if (result != null && !"".equals(result)) {
						Gson gson = new Gson();
						Version version = gson.fromJson(result, Version.class);
						if (version != null && version.getVersioncode() != null && !"".equals(version.getVersioncode())) {
							this.versionCode = Integer.valueOf(version.getVersioncode());
						}
						if (version != null) {
							// Set before the finally block sends its message, so the handler and
							// download button see the new values.
							downloadUrl = version.getDownloadurl();
							updateContent = version.getUpdatecontent();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Equal → 101 (up to date); server higher → 100 (offer update); still -1 → 102
					// (failed); server lower → 101. Example: installed 5, server "7" gives 100;
					// server "3" gives 101.
					if (this.versionCode == currentVersonCode) {
						handler.sendEmptyMessage(101);
					} else if (this.versionCode > currentVersonCode) {
						handler.sendEmptyMessage(100);
					} else if (versionCode == -1) {
						handler.sendEmptyMessage(102);
					} else {
						handler.sendEmptyMessage(101);
					}
				}

			}
		});
		t.start();
	}

	/**
	 * 设置是否公开
	 * 
	 * @param view
	 */
	public void setShareLocation(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("我的位置");
		// Not cancelable, so only picking an item or pressing Cancel closes it.
		builder.setCancelable(false);
		builder.setSingleChoiceItems(shareLocationItems, currenShareIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The index and label change right away, before the server answers; a later 105
				// does not undo them.
				currenShareIndex = whichButton;
				share_location_tv.setText(shareLocationItems[whichButton]);
				dialog.dismiss();
				submitSetShareLocation(whichButton);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 提交设置公开装态
	 */
	private void submitSetShareLocation(final int index) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String userid = null;
				try {
					if (application.getLoginResult() != null) {
						userid = application.getLoginResult().getUserid();
					}
					// Returning inside try still runs finally, which then reports 103.
					if (userid == null) {
						return;
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair pair_1 = new BasicNameValuePair("userid", userid);
					BasicNameValuePair pair_2 = new BasicNameValuePair("locationshare", String.valueOf(index));
					params.add(pair_1);
					params.add(pair_2);
					Log.i("submitSetShareLocation", "result:" + params);
					result = HttpUtil.postRequest(UPDATELOCATIONSHAREURL, params);
					Log.i("submitSetShareLocation", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Checked in order: no logged-in user → 103; no response because the request
					// failed or returned null → 105; otherwise the body is parsed.
					if (userid == null) {
						handler.sendEmptyMessage(103);
					} else if (result == null) {
						handler.sendEmptyMessage(105);
					} else {
						Gson gson = new Gson();
						UpdateResult updateResult = null;
						try {
							updateResult = gson.fromJson(result, UpdateResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// Only resultcode "1" counts as success. The in-memory login result is
						// then updated, so onCreate selects this index the next time the screen
						// opens.
						if (updateResult != null && "1".equals(updateResult.getResultcode())) {
							handler.sendEmptyMessage(104);
							application.getLoginResult().setLocationshare(String.valueOf(index));
						} else {
							handler.sendEmptyMessage(105);
						}
					}
				}
			}
		});
		t.start();
	}

	public void updatePwd(View view) {
		// Passes an empty account when nobody is logged in.
		String account = "";
		if (application.getLoginResult() != null) {
			account = application.getLoginResult().getAccount();
		}
		Intent intent = new Intent();
		intent.putExtra("account", account);
		intent.setClass(this, UpdatePwdGetCodeActivity.class);
		startActivity(intent);
	}

	
	/**
	 * 设置是否接收新的消息
	 * @param view
	 */
	public void updateMessageAccept(View view){
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		String messageAcceptState="1";
		// The toggle's state has already flipped by the time its click handler runs. "1" or "0" is
		// written here and read back in onCreate.
		if(!messageAcceptBtn.isChecked()){
			messageAcceptState="0";
		}
		edit.putString("message_accept", messageAcceptState);
		// commit writes the preference synchronously on the calling (UI) thread.
		edit.commit();

	}
	

}
