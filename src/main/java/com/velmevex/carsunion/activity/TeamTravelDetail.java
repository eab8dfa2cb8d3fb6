/*
 * Shows the details of one team trip and lets the logged-in user apply to join, quit, accept or
 * refuse an invitation, or invite friends. onCreate reads teamid, ishost and joinTeamState from
 * the launching intent and decides which buttons are shown. onResume reloads the details every
 * time the screen returns. Each network call runs on a new background thread and posts a message
 * code to mHandler. On the main thread, mHandler dismisses the shared progress dialog and updates
 * the views. A successful detail load fills mt and joinedList, then rebuilds the friend arrays
 * that the invite dialog reads.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.GridViewAdp;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.MyTeamHistory;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.sqlite.DBManager;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车队活动详情页面
 */
public class TeamTravelDetail extends BaseActivity {

	private static final String TAG = "TeamTravelDetail";
	private static final String ACTION_GET_TEAM_DETAIL = "http://203.0.113.10:8030/wcarunionread/teamtravelcs/getTeamTravelInfo";
	private static final String ACTION_REQ_JOIN_TEAM = "http://203.0.113.10:8030/wcarunion/teamtravelcs/joinTeamTravel";
	private static final String ACTION_QIUT_TEAM = "http://203.0.113.10:8030/wcarunion/teamtravelcs/upTeamTravelQuit";
	private static final String ACTION_AGREE_INVITION = "http://203.0.113.10:8030/wcarunion/teamtravelcs/agreeTeamTravelApply";
	private static final String ACTION_INVIATE_FRIENDS_JOIN_TM = "http://203.0.113.10:8030/wcarunion/teamtravelcs/keepInviteMemeber";
	
	/**
	 * Background threads report their outcome to mHandler with these codes, and the switch in
	 * handleMessage turns each code into a view change or a toast.
	 */
	private static final int MSG_WHAT_SUCC = 1000;
	private static final int MSG_WHAT_FAIL = 1001;
	
	/*请求加入车队后的返回值消息标示*/
	private static final int MSG_WAHT_JOIN_SUCC = 1002;
	private static final int MSG_WHAT_JOIN_FAIL = 1003;
	/**
	 * dealJoinAction picks between these two codes from its agreeOrNot argument once the server
	 * answers with resultcode 1 or 2.
	 */
	private static final int MSG_WHAT_AGREE_INVITION_SUCC = 1004;
	private static final int MSG_WHAT_DIS_AGREE_INVITION_SUCC = 1005;
	
	private static final int MSG_WHAT_AGREE_FAIL = 1006; //同意或者不同意邀请失败
	private static final int MSG_WHAT_INVITE_FRIENDS_SUCC = 1007; //邀请好友成功
	private static final int MSG_WHAT_INVITE_FRIENDS_FAIL = 1008; //邀请好友失败
	
	/**
	 * Filled from the "teamid" intent extra; while it is null, onResume never requests details.
	 */
	private String teamid = null;
	/**
	 * Recomputed by updateUiByBean from the end flag, the end time and whether the current user
	 * created the trip; when false, addBtn is hidden.
	 */
	private boolean canJoinTeam = true; //默认是可以加入车队的
	private ProgressDialog dialog;
	private MyApplication application;
	private LoginResult loginResult;
	private String userid;
	/**
	 * Overwritten in onCreate by the intent extra, and reset to "2" when the extra is absent.
	 */
	private String joinTeamState = "2"; //申请加入车队的状态,默认为2(0等待加入,1表已经加入,2表申请,3拒绝,4申请中),点击该车队详情后传递过来的参数
	private boolean ishost = false;//是否为队长
	/**
	 * The addBtn listener reads this at click time, so the value last set by updateUiByBean
	 * decides between the join URL and the quit URL.
	 */
	private boolean submitJoin = true; //true提交加入车队，false表示提交退出车队
	/**
	 * These stay 0 until updateUiByBean parses the destination; if parsing fails, they keep their
	 * previous values.
	 */
	private double toLatitude = 0;
	private double toLongitude = 0;
	private ImageView logo;
	private TextView creatorTV, themeTV, idTV, timeTV, addrTV, memoTV, stateTV;
	private Button addBtn;
	private LinearLayout sureLL;
	private Button refuseBtn, agreeBtn;
	
	/**
	 * Filled from the "teamuserlist" array of the detail response.
	 */
	private List<MyUser> joinedList = null;
	private GridView joinUserGridView = null;
	private GridViewAdp gvAdp = null;
	private Button inviateBtn = null;//邀请加入按钮
	
	//以下内容用来实现多选好友，邀请加入车队并显示好友列表
	private String[] items = new String[0];
	/**
	 * items, mulchoice and friendList share length and index order: mulchoice[i] tells whether
	 * items[i], which is friendList.get(i), is checked. initLoginUserFriend replaces all three on
	 * each detail load.
	 */
	private boolean[] mulchoice = new boolean[0];
	private ArrayList<MyUser> friendList = new ArrayList<MyUser>();

	/**
	 * Stays null until a detail response parses; updateTm passes it on to the edit screen.
	 */
	private MyTeamHistory mt = null;
	/**
	 * Made visible only for the host while the trip is still in progress.
	 */
	Button editItem = null; //编辑车队信息的按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_travel_detail);
		
		// userid stays null when no login result exists, and then the creator check in
		// updateUiByBean is skipped.
		application = (MyApplication)getApplication();
		loginResult = application.getLoginResult();
		if(loginResult!=null){
			userid = loginResult.getUserid();
		}
		
		// 显示等待对话框
		dialog = new ProgressDialog(this);
		// One progress dialog is shared by every request; each caller sets its message before
		// showing it, and mHandler dismisses it on any reply.
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// The view fields must be bound before setLis and setInviateFriendLis attach listeners to
		// them.
		findView();
		findView2();
		teamid = getIntent().getStringExtra("teamid");
		ishost = this.getIntent().getBooleanExtra("ishost", false);
		joinTeamState = this.getIntent().getStringExtra("joinTeamState");
		if( joinTeamState == null){
			joinTeamState = "2";
		}
		
		//通过车队信息页面进入车队信息详情如果joinTeamState等于0 显示同意或者拒绝加入车队按钮
		if(joinTeamState.equals("0")){
			// State "0" means an invitation is pending, so the agree/refuse row replaces the join
			// button.
			sureLL.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.GONE);
			//绑定按钮点击事件
			setLis(joinTeamState);
		}
		
		//显示邀请好友加入车队按钮,以及对应的点击事件
		
		if(joinTeamState.equals("1")){ //当前以及加入车队，显示邀请按钮
			// Only members (state "1") may invite. The friend arrays stay empty until the first
			// detail load, so opening the dialog earlier lists nobody.
			inviateBtn.setVisibility(View.VISIBLE);
			setInviateFriendLis();  //设置点击事件
		}else{
			inviateBtn.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from AddTeamTravelActivity, so edits
		// made there are reloaded.
		if (teamid != null) {
			getTeamDetail(); //获取该车队的详细信息
		}
	}

	private void findView() {
		logo = (ImageView)findViewById(R.id.logo);
		creatorTV = (TextView)findViewById(R.id.creatorTV);
		themeTV = (TextView)findViewById(R.id.themeTV);
		idTV = (TextView)findViewById(R.id.idTV);
		timeTV = (TextView)findViewById(R.id.timeTV);
		addrTV = (TextView)findViewById(R.id.addrTV);
		memoTV = (TextView)findViewById(R.id.memoTV);
		stateTV = (TextView)findViewById(R.id.stateTV);
		addBtn = (Button)findViewById(R.id.addBtn);
		sureLL = (LinearLayout)findViewById(R.id.sureLL);
		refuseBtn = (Button)findViewById(R.id.refuseBtn);
		agreeBtn = (Button)findViewById(R.id.agreeBtn);
		
		//编辑车队信息按钮
		editItem = (Button)findViewById(R.id.editItem);
	}
	
	/***
	 * 车队成员列表及邀请按钮
	 */
	private void findView2(){
		joinUserGridView = (GridView)this.findViewById(R.id.gridview);
		inviateBtn = (Button)this.findViewById(R.id.addMembersBtn);
	}
	
	/**
	 * Opens the map screen with a single point at the destination; until details load, that point
	 * is 0,0.
	 */
	public void showToPlace(View v) {
		Intent intent = new Intent(this, SelectLocationMapActivity.class);
		intent.putExtra("isShowOnePoint", true);
		intent.putExtra("showLat", toLatitude);
		intent.putExtra("showLng", toLongitude);
		startActivity(intent);
	}

	/***
	 * 显示车队信息			
	 * @param mt 车队信息实体
	 */
	private void updateUiByBean(MyTeamHistory mt) {
		if (mt != null) {
			if (mt.getUserheadimage() != null && !mt.getUserheadimage().equals("")) {
				// The head image path from the server is relative, so it is prefixed with the
				// server base before loading.
				String logoUrl = "http://203.0.113.10:8030" + mt.getUserheadimage();
				AsyncImageLoader ail = new AsyncImageLoader(this);
				// A non-null drawable returned by loadDrawable is used at once; otherwise the
				// image is set later when the callback delivers it.
				logo.setTag(logoUrl);
				Drawable drawable = ail.loadDrawable(logoUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null)
									logo.setImageDrawable(imageDrawable);
							}
						});
				if (drawable != null)
					logo.setImageDrawable(drawable);
			}
			creatorTV.setText("发起人：" + ((mt.getName()==null)?"":mt.getName()));
			themeTV.setText(mt.getTitle());
			idTV.setText(mt.getTeamno());
			timeTV.setText(mt.getStarttime() +" 开始\n" + mt.getEndtime()+" 结束");
			addrTV.setText(mt.getDestination());
			memoTV.setText(mt.getIntroduction());
			// End flag "0" means ended. Otherwise a future end time means in progress. Anything
			// else, including a null end time, counts as ended. Example: flag "1" with an end time
			// tomorrow gives "进行中" and canJoinTeam true.
			if(mt.getEndflag()!=null && mt.getEndflag().equals("0")){
				stateTV.setText("已结束");
				canJoinTeam = false;
			}else if(mt.getEndtime()!=null && TimeUtil.greatThenNow(mt.getEndtime())){
				canJoinTeam = true;
				stateTV.setText("进行中");
				if(ishost){
					editItem.setVisibility(View.VISIBLE);
				}
			}else{
				canJoinTeam = false;
				stateTV.setText("已结束");
			}
			//如果自己是队长，不能退出队伍
			
			if(userid!=null && mt.getUserid()!=null && userid.equals(mt.getUserid())){
				// The trip's creator never gets the join/quit button, whatever joinTeamState says.
				canJoinTeam = false;
			}
			// 判断按钮的显示状态是“申请加入车队”还是“退队”
			if(!canJoinTeam){ //不能加入或退出该活动
				addBtn.setVisibility(View.GONE);
			}else{
				// States "2" and "3" offer to apply, and "4" hides the button. Any other state,
				// such as "1", becomes quit: state "1" sets submitJoin false, so a click posts to
				// the quit URL.
				if(joinTeamState.equals("2") || joinTeamState.equals("3")){
					submitJoin = true;
					addBtn.setText("申请加入");
				}else if(joinTeamState.equals("4")){
					addBtn.setText("申请中，不需操作");
					addBtn.setVisibility(View.GONE);
				}else{
					submitJoin = false;
					addBtn.setText("退出活动");
					addBtn.setBackgroundResource(R.drawable.btn_team_end);
				}
				// The listener is registered again on every reload and reads submitJoin only when
				// clicked.
				addBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						joinTeam(submitJoin);
					}
				});
			}
			
			try{
				// A null or non-numeric coordinate throws here and is caught, leaving both fields
				// unchanged.
				toLatitude = Double.parseDouble(mt.getDeslat());
				toLongitude = Double.parseDouble(mt.getDeslon());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The refuse button sends flag 2 and the agree button sends flag 1 to dealJoinAction.
	 */
	private void setLis(String _joinState){
		if(_joinState.equals("0")){
			refuseBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dealJoinAction(2, teamid, userid);
				}
			});
			
			agreeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dealJoinAction(1, teamid, userid);
				}
			});
		}
	}

	/***
	 * 邀请好友加入车队
	 */
	private void setInviateFriendLis(){
		inviateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The dialog is built on each click from the current items and mulchoice, so
				// checks made earlier persist until a detail reload resets the arrays.
				AlertDialog.Builder builder=new AlertDialog.Builder(TeamTravelDetail.this);
			      builder.setTitle("邀请好友");
			      builder.setCancelable(true);
			      builder.setMultiChoiceItems(items, mulchoice, new DialogInterface.OnMultiChoiceClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// Writes straight into the shared array that the positive button
								// reads.
								mulchoice[which]=isChecked;
							    Log.i("MyTest","-->which="+which);
							}
					 });
				 
				 
			      builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s="";
					      ArrayList<MyUser> sureList = new ArrayList<MyUser>();
					      // Collects the checked friends by index, which relies on friendList
					      // being aligned with items.
					      for(int i= 0;i< items.length;i++){
					        if(mulchoice[i]){
					          s+=items[i] +",";
					         sureList.add(friendList.get(i));
					        }
					      }
					      // With nothing checked, the dialog closes without sending a request.
					      if(sureList == null || sureList.size() <= 0){
					    	  return ;
					      }
					      String sureUserid = "";
					      for(MyUser user:sureList){
					    	  sureUserid +=user.getId()+",";
					      }
					      // Drops the trailing comma, e.g. ids 12 and 15 give "12,15," and then
					      // "12,15".
					      sureUserid = sureUserid.substring(0, sureUserid.length()-1);
					      
					      inviateFriendJoinTeam(teamid, sureUserid);
					} 
				});
				 
			      builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					}
			      });
			      AlertDialog dialog=builder.create();
			      dialog.show();
			}
		});
	}
	/**
	 * 当前用户邀请好友加入活动
	 * @param _teamid
	 * @param _invitememberids
	 */
	private void inviateFriendJoinTeam(final String _teamid, final String _invitememberids){
		// Posts the team id, the inviting user and the comma-separated invitee ids, and reports
		// success or failure through mHandler.
		dialog.setMessage("邀请发送中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("teamid", _teamid));
					params.add(new BasicNameValuePair("userid", userid));  //发起邀请的用户
					params.add(new BasicNameValuePair("invitememberids", _invitememberids));  //邀请加入的用户列表
					result = HttpUtil.postRequest(ACTION_INVIATE_FRIENDS_JOIN_TM, params);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Success requires resultcode "1"; a missing key, any other value or a null
					// response sends the failure code.
					if (result != null) {
						try {
						   JSONObject jObject = new JSONObject(result);
						   if(jObject.has("resultcode")){
							   String res = jObject.getString("resultcode");
							   if(res.equals("1")){
								   mHandler.sendEmptyMessage(MSG_WHAT_INVITE_FRIENDS_SUCC);
						        }else{
								   mHandler.sendEmptyMessage(MSG_WHAT_INVITE_FRIENDS_FAIL);
							   }
					        }else{
								   mHandler.sendEmptyMessage(MSG_WHAT_INVITE_FRIENDS_FAIL);
						      }
						 }catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						mHandler.sendEmptyMessage(MSG_WHAT_INVITE_FRIENDS_FAIL);
					}
				}
			}
		}).start();
	}
	
	
	/***
	 * 发起网络请求查询当前车队的详细信息
	 */
	private void getTeamDetail(){
		// Fetches the trip by teamid; the raw response is handed to mHandler, which parses it on
		// the main thread.
		dialog.setMessage("详情加载中...");
		dialog.show(); 
		// 请求数据的线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("teamid", teamid));
					result = HttpUtil.postRequest(ACTION_GET_TEAM_DETAIL, params);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// An empty array "[]" counts as failure, just like a null response.
					if (result != null && !result.equals("[]")) {
						Message msg = new Message();
						msg.what = MSG_WHAT_SUCC;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(MSG_WHAT_FAIL);
					}
				}
			}
		}).start();
	}

	/***
	 * 提交加入或退出车队请求
	 */
	private void joinTeam(final boolean _submitJoin){
		// The same method serves both join and quit, and only the dialog text differs here.
		if(_submitJoin){
			dialog.setMessage("申请提交中...");
			dialog.show();
		}else{
			dialog.setMessage("退出提交中...");
			dialog.show();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("teamid", teamid));
					params.add(new BasicNameValuePair("userid", userid));
					// Both actions send the same parameters; only the target URL changes.
					String url = ACTION_REQ_JOIN_TEAM;
					if(!_submitJoin){
						url = ACTION_QIUT_TEAM;
					}
					result = HttpUtil.postRequest(url, params);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// "{}" counts as failure; resultcode "1" means success for both join and quit.
					if (result != null && !result.equals("{}")) {
						try {
							JSONObject jo = new JSONObject(result);
							if(jo.optString("resultcode").equals("1")){  //1申请或退出成功
								mHandler.sendEmptyMessage(MSG_WAHT_JOIN_SUCC);
							}else{
								mHandler.sendEmptyMessage(MSG_WHAT_JOIN_FAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						mHandler.sendEmptyMessage(MSG_WHAT_JOIN_FAIL);
					}
				}
			}
		}).start();
	}
	
	/***
	 * 编辑车队信息
	 * @param view
	 */
	public void updateTm(View view){
		// Hands the loaded mt, with teamid copied into it, to the edit screen, so it assumes the
		// details have already loaded.
		Intent intent = new Intent();
		mt.setTeamid(teamid);
		intent.putExtra("MyTeamHistory",  mt);
		intent.setClass(TeamTravelDetail.this, AddTeamTravelActivity.class);
		startActivity(intent);
	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed first, whatever the message code.
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case MSG_WHAT_SUCC:
				if (msg.obj != null) {
					String result = msg.obj.toString();
					// A single object wrapped in an array is unwrapped, e.g. "[{...}]" becomes
					// "{...}", so Gson can read it as one MyTeamHistory.
					if(result.startsWith("[")){
						result = result.trim().substring(1, result.trim().length()-1);
					}
					try {
						// If parsing fails, mt keeps its previous value; updateUiByBean does
						// nothing when mt is null.
						mt = new Gson().fromJson(result, MyTeamHistory.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//显示车队基本信息，包括发起人，活动名称，集合点，结束等
					updateUiByBean(mt);
					
					// When the member list is absent, joinedList and the friend arrays keep their
					// earlier contents.
					if(result.contains("teamuserlist")){
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							joinedList = new Gson().fromJson(jo.getJSONArray("teamuserlist").toString(),
									new TypeToken<List<MyUser>>() {}.getType());
							
							//初始化可以邀请的好友列表
							initLoginUserFriend(joinedList);
							
							// The grid is rebuilt only when at least one member came back.
							if(joinedList!=null && joinedList.size()>0){
								
								gvAdp = new GridViewAdp(
										joinedList, TeamTravelDetail.this, joinUserGridView);
								joinUserGridView.setAdapter(gvAdp);
								joinUserGridView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int potition,
													long arg3) {}
										});
							}
	
						} catch (JSONException e) {
							// After a JSON error, the friend list is still rebuilt from whatever
							// joinedList already held.
							e.printStackTrace();
							/**
							 * 初始化可以邀请的好友列表
							 */
							initLoginUserFriend(joinedList);
						}
					}
				}
				break;
			case MSG_WHAT_FAIL:
				showText("详情加载失败");
				break;
			case MSG_WAHT_JOIN_SUCC:
				// After success the button is hidden; the new state only shows after the next
				// reload.
				canJoinTeam = false;
				addBtn.setVisibility(View.GONE);
				showText("操作成功");
				break;
			case MSG_WHAT_JOIN_FAIL:
				showText("操作失败");
				break;
			case MSG_WHAT_AGREE_FAIL:
				showText("操作失败");
				break;
			case MSG_WHAT_DIS_AGREE_INVITION_SUCC:
				// Refusing just hides the agree/refuse row, with no toast.
				sureLL.setVisibility(View.GONE);
				break;
			case MSG_WHAT_AGREE_INVITION_SUCC:
				showText("同意入队成功");
				sureLL.setVisibility(View.GONE);
				break;
			case MSG_WHAT_INVITE_FRIENDS_SUCC:
				showText("邀请发送成功");
				break;
			case MSG_WHAT_INVITE_FRIENDS_FAIL:
				showText("邀请好友失败");
				break;
			}
		}
	};
	
	/***
	 * 同意 或 拒绝 加入车队
	 * @param agreeOrNot 同意 或 拒绝:1表示同意2表示拒绝
	 * @param teamId 车队id
	 * @param _userid 当前登录用户id
	 */
	private void dealJoinAction(final int agreeOrNot, final String teamId, final String _userid){
		dialog.setMessage("操作提交中...");
		dialog.show();
		// result is a field of the runnable, so the finally block sees whatever the request
		// managed to assign.
		Thread t = new Thread(new Runnable() {
			String result = null;
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", _userid));
					params.add(new BasicNameValuePair("teamid", teamId));
					params.add(new BasicNameValuePair("flag", agreeOrNot+""));
					result = HttpUtil.postRequest(ACTION_AGREE_INVITION, params);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// resultcode 1 and 2 both count as success, and agreeOrNot then decides which
					// success code is sent.
					if (result != null && !result.equals("")) {
							JSONObject jo;
							try {
								jo = new JSONObject(result);
								if(jo.optString("resultcode").equals("1") || 
										jo.optString("resultcode").equals("2")){
									mHandler.sendEmptyMessage((agreeOrNot==1)?MSG_WHAT_AGREE_INVITION_SUCC:MSG_WHAT_DIS_AGREE_INVITION_SUCC);
								}else{
									mHandler.sendEmptyMessage(MSG_WHAT_AGREE_FAIL);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(MSG_WHAT_AGREE_FAIL);
							}
					}
				}
			}
		});
		t.start();
	}
	
	/**
	 * 向多选好友对话框提供可邀请的好友列表，去除已经在活动中的好友，去除自己
	 * @param _joinedList 已加入车队成员列表
	 */
	private void initLoginUserFriend(List<MyUser> _joinedList){
		// Nothing is rebuilt without a login result, so the friend arrays keep their old contents.
		if(loginResult!=null){
			DBManager dbManager = new DBManager(this);
			List<MyUser> users = dbManager.getMyFriends(loginResult.getUserid());
			String userId = loginResult.getUserid();
			// Removes the logged-in user from the friend list by id, stopping at the first match.
			for(int i=0;i<users.size();i++){ //去除登录用户自己
				if(userId.equals(users.get(i).getId())){
					users.remove(i);
					break;
				}
			}
			if(_joinedList!=null && _joinedList.size()>0){
				for(MyUser joinedUser:_joinedList){ //去除已经在队伍里的队员
					
					for(int i=0;i<users.size();i++){
						// A member's getUserid is matched against a friend's getId, and at most
						// one friend is removed per member.
						if(joinedUser.getUserid()!=null && joinedUser.getUserid().equals(users.get(i).getId())){
							users.remove(i);
							break;
						}
					}
				}
			}
			int len = users.size();
			// Fresh arrays start unchecked, so earlier selections are discarded on every reload.
			items=new String[len];
			mulchoice=new boolean[len];
			// friendList 与 items 按下标一一对应
			friendList.clear();
			for(int i=0;i<len;i++){
				MyUser user = users.get(i);
				// Each entry is shown as name followed by the account in parentheses.
				items[i]=user.getName()+"("+user.getAccount()+")";
				mulchoice[i]=false;
				
				friendList.add(user);
			}
		}
	}
}
