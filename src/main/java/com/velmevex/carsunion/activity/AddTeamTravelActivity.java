/*
 * Runs a form that creates a group trip or, when started with a MyTeamHistory extra, edits an
 * existing one. onCreate loads the logged-in user's friends from the local database into parallel
 * arrays that back a multi-choice invite dialog, then binds the views and, in edit mode, fills the
 * fields and hides the member area. The destination and both times come back from other activities
 * through onActivityResult. addTeamTravel checks the fields and posts them on a background thread
 * to the add or the update endpoint, chosen by whether mt is set. mHandler then parses the JSON
 * reply on the main thread and closes the screen when the result code is "1".
 */
package com.velmevex.carsunion.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.MyTeamHistory;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.sqlite.DBManager;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AddTeamTravelActivity extends BaseActivity {

	private static final String ADDTEAMTRAVEL_URL = "http://203.0.113.10:8030/wcarunion/teamtravelcs/addTeamTravel";
	private static final String MODIFY_TM_URL = "http://203.0.113.10:8030/wcarunion/teamtravelcs/updateTeamTravel";

	private EditText subtitleEdt, destinationTv,titleEdt;
	private EditText startTimeEdt, endTimeEdt;
	private Button addMembersBtn;

	/**
	 * items and mulchoice run parallel to users and friendList, so index i in each refers to the
	 * same friend; init builds them, and they stay null when there is no login result.
	 */
	private String[] items;
	private boolean[] mulchoice;

	private MyApplication application;
	private LoginResult loginResult;

	/**
	 * These request codes are how onActivityResult tells the location result apart from the two
	 * time results.
	 */
	private static final int REQ_CODE_GET_TO_PLACE = 2003;
	private static final int REQ_CODE_GET_BEGIN_TIME = 2001;
	private static final int REQ_CODE_GET_END_TIME = 2002;

	final static int DATE_DIALOG_ID = 1;
	final static int DATE_DIALOG_END_ID = 2;

	private int mYear;
	private int mMonth;
	private int mDay;

	private List<MyUser> users;
	private ArrayList<MyUser> friendList=new ArrayList<MyUser>();
	/**
	 * Destination coordinates; they stay null until a place is picked or parsed from mt, and a
	 * null value is sent as an empty string.
	 */
	private Double lat, lng;

	/**
	 * A non-null value means edit mode: it picks the update endpoint and the success text, and it
	 * adds teamid instead of userid, staarea and invitememberids.
	 */
	private MyTeamHistory mt=null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_team_travel);
		application = (MyApplication) this.getApplication();
		loginResult = application.getLoginResult();
		// The order matters: init needs loginResult, and both findView calls must run before
		// initUIbyMTH, which writes into the EditTexts and hides memberParentLL.
		init();
		findView();
		findView2();
	
		dialog = new ProgressDialog(AddTeamTravelActivity.this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("正在提交...");
		
		// With no such extra this is null, and the screen stays in create mode.
		mt=(MyTeamHistory) getIntent().getSerializableExtra("MyTeamHistory");
		
		if(mt!=null){
			initUIbyMTH(mt);
		}
		ail=new AsyncImageLoader(this);
	}
	
	private void initUIbyMTH(MyTeamHistory _mth){
		titleEdt.setText(_mth.getTitle());
		destinationTv.setText(_mth.getDestination());
		startTimeEdt.setText(_mth.getStarttime());
		endTimeEdt.setText(_mth.getEndtime());
		subtitleEdt.setText(_mth.getIntroduction());
        // The member picker is hidden when editing, since the update request never sends
        // invitememberids.
        memberParentLL.setVisibility(View.GONE);
        
        // If a stored coordinate is null or not a number, Double.valueOf throws and the trace is
        // printed; for example, a good latitude with a bad longitude leaves lat set and lng null.
        try {
			lat = Double.valueOf(_mth.getDeslat());
			lng = Double.valueOf(_mth.getDeslon());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats today's date as year-month-day with a fixed 09:30 time; Calendar months start at
	 * zero, so MONTH 2 becomes "03" and day 5 becomes "05".
	 */
	private void initStartTime(String time) {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		startTimeEdt.setText(new StringBuilder().append(mYear).append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + (mDay) : (mDay)).append(" ").append("09:30"));
	}

	private void findView() {
		startTimeEdt = (EditText) this.findViewById(R.id.startTimeEdt);
		endTimeEdt = (EditText) this.findViewById(R.id.endTimeEdt);
		addMembersBtn = (Button) this.findViewById(R.id.addMembersBtn);
		destinationTv = (EditText) this.findViewById(R.id.destinationTv);
		subtitleEdt = (EditText) this.findViewById(R.id.subtitleEdt);
		titleEdt = (EditText) this.findViewById(R.id.titleEdt);
		
		addMembersBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked states come from mulchoice, and every toggle writes straight back
				// into it. Choices therefore persist between openings, even when the dialog is
				// cancelled, and addTeamTravel reads them later.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddTeamTravelActivity.this);
				builder.setTitle("邀请好友");
				builder.setCancelable(true);
				builder.setMultiChoiceItems(items, mulchoice,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								mulchoice[which] = isChecked;
								Log.i("MyTest", "-->which=" + which);
							}
						});
				builder.setPositiveButton("完成",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String s = "";
								ArrayList<MyUser> sureList=new ArrayList<MyUser>();
								// This collects the checked friends in list order; friendList
								// index i matches items index i because init fills both in the
								// same loop.
								for (int i = 0; i < items.length; i++) {
									if (mulchoice[i]) {
										s += items[i] + ",";
										sureList.add(friendList.get(i));
									}
								}
								
								if(sureList!=null&&sureList.size()>0){
								    //显示好友
								    refreshMemberUI(sureList);
								}
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();// 显示对话框
			}
		});

		startTimeEdt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SelectLVActivity returns the chosen text in the "item" extra, which
				// onActivityResult copies into the matching field.
				Intent intent = new Intent();
				intent.setClass(AddTeamTravelActivity.this,
						SelectLVActivity.class);
				startActivityForResult(intent, REQ_CODE_GET_BEGIN_TIME);
			}
		});
		endTimeEdt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddTeamTravelActivity.this,
						SelectLVActivity.class);
				// The end picker receives the current start text as "beginTime".
				intent.putExtra("beginTime", startTimeEdt.getText().toString());
				startActivityForResult(intent, REQ_CODE_GET_END_TIME);
			}
		});
	}
	
	/**
	 * Up to 4 friends use only the first row, and 5 or more show the second row too. For example,
	 * 6 friends show both rows, fill slots 0 to 5 and leave slots 6 and 7 invisible.
	 */
	private void refreshMemberUI(ArrayList<MyUser> sureList){
		int size=sureList.size();
		
		if(size<=4){
			memberLL0.setVisibility(View.VISIBLE);
			memberLL1.setVisibility(View.GONE);
		}else if(size<=8){
			memberLL0.setVisibility(View.VISIBLE);
			memberLL1.setVisibility(View.VISIBLE);
		}else{
			memberLL0.setVisibility(View.VISIBLE);
			memberLL1.setVisibility(View.VISIBLE);
		}
		
		setIconAndTxtByMembers(sureList,new RelativeLayout[]{in0,in1,in2,in3,in4,in5,in6,in7} );
	}
	
private void setIconAndTxtByMembers(ArrayList<MyUser> sureList,RelativeLayout[] views){
		
		// Every slot is hidden first, so a smaller selection does not leave earlier names showing.
		for(RelativeLayout rl:views){
			rl.setVisibility(View.INVISIBLE);
		}
		int size=sureList.size();
		
		if(size<=8){
			for(int i=0;i<size;i++){
				views[i].setVisibility(View.VISIBLE);
				ImageView icon=(ImageView)views[i].findViewById(R.id.icon);
				TextView nameTextView=(TextView)views[i].findViewById(R.id.name);
				nameTextView.setText(sureList.get(i).getName());
				
				String logoUrl=sureList.get(i).getUserheadimage();
				if(logoUrl==null||"".equals(logoUrl)){
					icon.setImageResource(R.drawable.user_default);
				}else{
					// The full image URL is set as the tag so the async callback can find this
					// ImageView again with findViewWithTag. A cached drawable returned at once is
					// shown straight away; otherwise the default icon stays until the callback
					// delivers the image.
					icon.setTag("http://203.0.113.10:8030"+logoUrl);
				    Drawable cachedImage = ail.loadDrawable("http://203.0.113.10:8030"+logoUrl,new AsyncImageLoader.ImageCallback(){
					   @Override
					   public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						   ImageView imageViewByTag = (ImageView)memberParentLL.findViewWithTag(  imageUrl );
						   if (imageDrawable!= null) {
							   imageViewByTag.setImageDrawable(imageDrawable);
						   }
				       }
				   });
				if (cachedImage == null) {
					icon.setImageResource(R.drawable.user_default);
			      } else {
					icon.setImageDrawable(cachedImage);
				  }
				}
			}
		}else{
			// With more than 8 friends chosen, only the first 8 get a slot.
			for(int i=0;i<8;i++){
				views[i].setVisibility(View.VISIBLE);
				ImageView icon=(ImageView)views[i].findViewById(R.id.icon);
				TextView nameTextView=(TextView)views[i].findViewById(R.id.name);
				nameTextView.setText(sureList.get(i).getName());
				
				String logoUrl=sureList.get(i).getUserheadimage();
				if(logoUrl==null||"".equals(logoUrl)){
					icon.setImageResource(R.drawable.user_default);
				}else{
					icon.setTag("http://203.0.113.10:8030"+logoUrl);
				    Drawable cachedImage = ail.loadDrawable("http://203.0.113.10:8030"+logoUrl,new AsyncImageLoader.ImageCallback(){
					   @Override
					   public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						   // the icons of members 5-8 sit in memberLL1, so search the common parent
						   ImageView imageViewByTag = (ImageView)memberParentLL.findViewWithTag(  imageUrl );
						   if (imageDrawable != null) {
							   imageViewByTag.setImageDrawable(imageDrawable);
						   }
				       }
				   });
				if (cachedImage == null) {
					icon.setImageResource(R.drawable.user_default);
			      } else {
					icon.setImageDrawable(cachedImage);
				  }
				}
			}
		}
		
		
	}
	
	private LinearLayout memberParentLL,memberLL0,memberLL1;
	private RelativeLayout in0,in1,in2,in3,in4,in5,in6,in7;
	private AsyncImageLoader ail;

	private void findView2(){
		memberParentLL=(LinearLayout)findViewById(R.id.memberParentLL);
		
		memberLL0=(LinearLayout)findViewById(R.id.memberLL0);
		memberLL1=(LinearLayout)findViewById(R.id.memberLL1);
		
		in0=(RelativeLayout)findViewById(R.id.in0);
		in1=(RelativeLayout)findViewById(R.id.in1);
		in2=(RelativeLayout)findViewById(R.id.in2);
		in3=(RelativeLayout)findViewById(R.id.in3);
		in4=(RelativeLayout)findViewById(R.id.in4);
		in5=(RelativeLayout)findViewById(R.id.in5);
		in6=(RelativeLayout)findViewById(R.id.in6);
		in7=(RelativeLayout)findViewById(R.id.in7);
	}

	/**
	 * Loads the friends of the logged-in user, drops the first entry whose id equals that user's
	 * id, and labels each remaining friend as name followed by the account in parentheses.
	 */
	private void init() {
		if (loginResult != null) {
			DBManager dbManager = new DBManager(AddTeamTravelActivity.this);
			users = dbManager.getMyFriends(loginResult.getUserid());
			
			String userId=loginResult.getUserid();
			for(int i=0;i<users.size();i++){
				if(userId.equals(users.get(i).getId())){
					users.remove(i);
					break;
				}
			}
			
			int length = users.size();
			items = new String[length];
			mulchoice = new boolean[length];
			for (int i = 0; i < length; i++) {
				MyUser user = users.get(i);
				items[i] = user.getName()+"("+user.getAccount()+")";
				mulchoice[i] = false;
				friendList.add(user);
			}
		}
	}

	/**
	 * Takes a View so it can act as a click handler. In edit mode it passes the saved coordinates
	 * as showLat and showLng; if parsing fails, the map opens without them.
	 */
	public void selectLocation(View view) {
		Intent intent = new Intent();
		intent.setClass(AddTeamTravelActivity.this,
				SelectLocationMapActivity.class);
		if(mt!=null){
			try {
				intent.putExtra("showLat", Double.valueOf(mt.getDeslat()));
				intent.putExtra("showLng", Double.valueOf(mt.getDeslon()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		startActivityForResult(intent, REQ_CODE_GET_TO_PLACE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null data intent is required, not resultCode, so a picker that returns no
		// intent leaves the fields as they were.
		if (requestCode == REQ_CODE_GET_TO_PLACE) {
			if (data != null) {
				String addressName = data.getExtras().getString("addressName");
				// The map screen returns the coordinates as boxed doubles, so they are cast
				// straight into the Double fields.
				lat = (Double) data.getExtras().get("lat");
				lng = (Double) data.getExtras().get("lng");
				destinationTv.setText(new StringBuilder()
						.append(addressName));
				Log.i("onActivityResult:101:", new StringBuilder().append(addressName).append("\n").append(lat).append(";").append(lng).toString());
			}

		} else if (requestCode == REQ_CODE_GET_BEGIN_TIME) {
			if (data != null) {
				startTimeEdt.setText(data.getStringExtra("item"));
			}
		} else if (requestCode == REQ_CODE_GET_END_TIME) {
			if (data != null) {
				endTimeEdt.setText(data.getStringExtra("item"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The checks run in order, and the first empty field shows its prompt and stops. Only the
	 * description is trimmed before its check, and the start time is not checked.
	 */
	public void addTeamTravel(View view) {
		String title=titleEdt.getText().toString();
		if("".equals(title)){
			showText("请输入活动标题!");
			return;
		}
		String subtitle=subtitleEdt.getText().toString().trim();
		if("".equals(subtitle)){
			showText("请输入活动描述!");
			return;
		}
		String mdd=destinationTv.getText().toString();
		if("".equals(mdd)){
			showText("请输入活动目的地!");
			return;
		}
		String endTime=endTimeEdt.getText().toString();
		if(endTime.equals("")){
			showText("请输入活动结束时间");
			return;
		}
		
		// Builds the ids of the checked friends, each followed by a comma, then ends with the
		// current user's id. For example, checked ids 7 and 9 with user 3 give "7,9,3".
		invitememberids="";
	    for(int i=0;i<mulchoice.length;i++){
	    	if(mulchoice[i]){
	    		invitememberids+=users.get(i).getId()+",";
	    	}
	    }
	    invitememberids+=loginResult.getUserid();
	    
		dialog.show();

		// The worker reads the EditText contents and the shared fields directly and returns its
		// outcome only through mHandler.
		Thread t = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

					BasicNameValuePair userid_pair = new BasicNameValuePair(
							"userid", application.getLoginResult().getUserid());
					BasicNameValuePair title_pair = new BasicNameValuePair(
							"title", titleEdt.getText().toString());
					BasicNameValuePair introduction_pair = new BasicNameValuePair(
							"introduction", subtitleEdt.getText().toString());
					BasicNameValuePair destination_pair = new BasicNameValuePair(
							"destination", destinationTv.getText().toString());
					BasicNameValuePair invitememberids_pair = new BasicNameValuePair(
							"invitememberids",invitememberids);
					BasicNameValuePair des_lat_pair = new BasicNameValuePair(
							"deslat", (lat==null)?"":lat+"");
					BasicNameValuePair des_lon_pair = new BasicNameValuePair(
							"deslon", (lng==null)?"":lng+"");
					BasicNameValuePair from_place = new BasicNameValuePair(
							"staarea", "");
					BasicNameValuePair from_lat = new BasicNameValuePair(
							"stalat", (application.getCurrentLatLng()==null)?"":application.getCurrentLatLng().latitude+"");
					BasicNameValuePair from_lng = new BasicNameValuePair(
							"stalon", (application.getCurrentLatLng()==null)?"":application.getCurrentLatLng().longitude+"");
					BasicNameValuePair start_time = new BasicNameValuePair(
							"starttime", startTimeEdt.getText().toString());
					BasicNameValuePair end_time = new BasicNameValuePair(
							"endtime", endTimeEdt.getText().toString());
					
					params.add(title_pair);
					params.add(introduction_pair);
					params.add(destination_pair);
					params.add(start_time);
					params.add(des_lat_pair);
					params.add(des_lon_pair);
					params.add(from_lat);
					params.add(from_lng);
					params.add(end_time);
					
					// A create request adds the owner id, an empty start-area name and the invite
					// list; an update request adds only the trip's teamid.
					if(mt==null){
						params.add(userid_pair);
					    params.add(from_place);
					    params.add(invitememberids_pair);
						Log.i("addTeamTravel", new StringBuilder().append("params:")
								.append(params).toString());
						result = HttpUtil.postRequest(ADDTEAMTRAVEL_URL, params);
						Log.i("addTeamTravel", new StringBuilder().append("result:")
								.append(result).toString());
					}else{
						BasicNameValuePair teamid_pair = new BasicNameValuePair(
								"teamid", mt.getTeamid());
						params.add(teamid_pair);
						Log.i("addTeamTravel", new StringBuilder().append("params:")
								.append(params).toString());
						result = HttpUtil.postRequest(MODIFY_TM_URL, params);
						Log.i("addTeamTravel", new StringBuilder().append("result:")
								.append(result).toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so message 1000 always arrives and the progress dialog is
					// dismissed. result stays null when the request threw.
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}

			}
		});
		t.start();
	}

	private ProgressDialog dialog;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch views and dialogs.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1000:
				dialog.dismiss();
				// A null result only dismisses the dialog and shows no message.
				if (msg.obj != null) {
					String result = msg.obj.toString();
					UpdateResult updateResult = new Gson().fromJson(result,
							UpdateResult.class);
					if (updateResult != null) {
						if ("1".equals(updateResult.getResultcode())) {
							if(mt==null){
								showText("创建活动成功!");
							}else{
								showText("修改活动成功!");
							}
							// The application flag is set before finishing, so other screens can
							// see that a trip was added or changed.
							application.setAddNewTreamTravel(true);
							finish();
						} else {
							if(mt==null) showText("创建活动失败!");
							else  showText("修改活动失败!");
							
						}
					} else {
						if(mt==null) showText("创建活动失败!");
						else  showText("修改活动失败!");
					}
				}

				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Written on the UI thread just before the worker starts, then read by that worker when it
	 * builds the request.
	 */
	String invitememberids="";
}
