/*
 * Shows a paged list of team trips in one of two modes: a keyword search of nearby trips, or the
 * user's own trips split into those they started and those they joined. Each load runs an HTTP
 * POST on a background thread with paging, location and sort parameters, then posts the raw
 * response text to mHandler. The handler parses it with Gson and either replaces the adapter
 * (first page) or appends to it. Scrolling to the bottom loads the next page while hasMore is true
 * and isLoading is false, and loadedRecCount serves as the shared skip offset. Quit and join
 * requests arrive as handler messages and post their outcome back the same way.
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.adapter.TeamTravelListAdapter;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.model.MyTeamHistory;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.TeamTravelPopWin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 组团圈子 **/
public class TeamTravelListFragment extends Fragment {
	/**
	 * The codes only need to be distinct within the handler's switch; the public ones can be
	 * posted by code outside this class that holds mHandler.
	 */
	private static final int MSG_WHAT_GET_P1_SUCC = 1000;// 获得第一页数据成功
	private static final int MSG_WHAT_GET_PN_SUCC = 1001;// 获得第N页数据成功
	private static final int MSG_WHAT_GET_DATA_FAIL = 1002;// 获得数据失败
	public static final int MSG_WHAT_QUIT_TM_TRAVEL = 1003;// 退出组团
	public static final int MSG_WHAT_QUIT_TM_TRAVEL_SUCC = 1004;// 退出组团成功
	public static final int MSG_WHAT_QUIT_TM_TRAVEL_FAIL = 1005;// 退出组团失败
	public static final int MSG_WHAT_JOIN_BEARBY_TRAVEL = 1006;// 申请行程
	public static final int MSG_WHAT_JOIN_BEARBY_TRAVEL_SUCC = 1007;// 申请成功
	public static final int MSG_WHAT_JOIN_BEARBY_TRAVEL_FAIL = 1009;// 申请失败
	private static final String ACTION_GET_MY_TRAVEL = "http://203.0.113.10:8030/wcarunionread/teamtravelcs/getMyCreateTeamList";// 获得我发布的组团活动
	private static final String ACTION_GET_JOIN_LIST = "http://203.0.113.10:8030/wcarunionread/teamtravelcs/getMyJoinTeamList";// 获得我参加到的组团活动
	private static final String ACTION_QUIT_MY_TEAM_TREAVL = "http://203.0.113.10:8030/wcarunion/teamtravelcs/updateTeamTravel";// 退出组团活动
	private static final String ACTION_GET_NEAR_BY = "http://203.0.113.10:8030/wcarunionread/teamtravelcs/getAroundTeamTravel";// 获得附近组团
	private static final String ACTION_REQ_JOIN_TEAM = "http://203.0.113.10:8030/wcarunion/teamtravelcs/joinTeamTravel";// 加入组团
	/**
	 * Sent as pagesize; a first page holding at least this many records is taken as a sign that
	 * more may exist.
	 */
	private static final int PAGESIZE = 8;
	private MyApplication application;
	private LoginResult loginResult;
	private TeamTravelListAdapter adp;
	private RelativeLayout footerRL;
	private TextView loadingTV;
	private ProgressBar loadingPB;
	private ListView teamTravelListView;
	private List<MyTeamHistory> teamList;
	private String userid;
	
	/**
	 * Sent as skipcount; a value of zero makes the next response count as a first page that
	 * replaces the list, so every fresh load resets it first.
	 */
	private int loadedRecCount = 0;// 已加载的记录条数
	/**
	 * Together with isLoading, this gates the scroll listener so that at most one next-page
	 * request is started at a time.
	 */
	private boolean hasMore = true;
	private boolean isLoading = false;
	
	private LinearLayout searchLL;
	private EditText searchET;
	private Button searchBtn;
	private LinearLayout menuLL;
	private TextView leftMenuTV;
	private TextView rightMenuTV;
	
	private int curMenuId = -1;
	/**
	 * Picks which bar onCreateView shows: 0 shows the search bar, anything else shows the two-tab
	 * menu.
	 */
	private int loadInfoType = 1;// 加载信息类型 0附近 1：我的
	
	private ProgressDialog dig = null;
	
	private Button orderBtn = null;
	
	/**
	 * Sent to the server as ordertype and handed to the adapter, which sorts locally on the same
	 * value.
	 */
	private int orderType = 1;// 排序 1：按时间排序 2：按距离排序
	
	TeamTravelPopWin ttpw = null;
	
	private void showText(String msg){
		Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Type 0 starts in search mode (menu -1); any other type starts on the started-trips tab (menu
	 * 0).
	 */
	public static TeamTravelListFragment getIntance(int _loadInfoType){
		TeamTravelListFragment tt = new TeamTravelListFragment();
		tt.loadInfoType = _loadInfoType;
		if(tt.loadInfoType == 0){
			tt.curMenuId = -1;
		} else {
			tt.curMenuId = 0;
		}
		return tt;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getActivity().getApplication();
		loginResult = application.getLoginResult();
		if (null != loginResult) {
			// If no login result exists, userid stays null and is sent that way in every request.
			userid = loginResult.getUserid();
		}
		teamList = new ArrayList<MyTeamHistory>();
		
		// A single dialog is shared by all requests, and the handler dismisses it on every message
		// it receives.
		dig = new ProgressDialog(getActivity());
		dig.setIndeterminate(true);
		dig.setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_team_travel_list, container, false);
		teamTravelListView = (ListView) view.findViewById(R.id.teamTravelListView);
		searchLL = (LinearLayout) view.findViewById(R.id.searchLL);
		searchET = (EditText) view.findViewById(R.id.searchET);
		searchBtn = (Button) view.findViewById(R.id.searchBtn);
		menuLL = (LinearLayout) view.findViewById(R.id.menuLL);
		leftMenuTV = (TextView) view.findViewById(R.id.leftMenuTV);
		rightMenuTV = (TextView) view.findViewById(R.id.rightMenuTV);
		orderBtn = (Button) view.findViewById(R.id.orderBtn);
		
		if(loadInfoType == 0){
			searchLL.setVisibility(View.VISIBLE);
			menuLL.setVisibility(View.GONE);
		} else {
			searchLL.setVisibility(View.GONE);
			menuLL.setVisibility(View.VISIBLE);
		}
		
		setLis();
		initFooter();
		
		return view;
	}
	
	
	/** 初始化 footerview **/
	private void initFooter() {
		// The footer is only created here; the first-page handler attaches it when a full page
		// arrives.
		footerRL = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lv_footer, null);
		loadingTV = (TextView) footerRL.findViewById(R.id.loadingTV);
		loadingPB = (ProgressBar) footerRL.findViewById(R.id.loadingPB);
	}
	
	
	public void setLis(){
		leftMenuTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting the offset to 0 makes the tab's result replace the current list
				// instead of being appended.
				menuLL.setBackgroundResource(R.drawable.bg_team_travel_left);
				curMenuId = 0;
				loadedRecCount = 0;
				getMyCreateTeamList(curMenuId, orderType);
				leftMenuTV.setTextColor(getActivity().getResources().getColor(R.color.white));
				rightMenuTV.setTextColor(getActivity().getResources().getColor(R.color.black));
			}
		});
		rightMenuTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuLL.setBackgroundResource(R.drawable.bg_team_travel_right);
				curMenuId = 1;
				loadedRecCount = 0;
				getMyCreateTeamList(curMenuId, orderType);
				leftMenuTV.setTextColor(getActivity().getResources().getColor(R.color.black));
				rightMenuTV.setTextColor(getActivity().getResources().getColor(R.color.white));
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or whitespace-only query is rejected before any request is made.
				if(searchET.getText().toString().trim().equals("")){
					showText("查询条件不能为空");
					searchET.requestFocus();
				} else {
					loadedRecCount = 0;
					// The old footer is removed before a new search; the first-page handler adds
					// it back only if the new page is full.
					if(teamTravelListView.getFooterViewsCount() > 0){
						teamTravelListView.removeFooterView(footerRL);
					}
					getMyCreateTeamList(-1, orderType);
				}
			}
		});
		
		orderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is created once, on first use, and then reused.
				if (null == ttpw) {
					ttpw = new TeamTravelPopWin(getActivity());
				}
				ttpw.showAsDropDown(v);
				 
				// The popup's option views are static, so their listeners are set again on each
				// open; choosing an option re-sorts the loaded items locally without a reload, and
				// does nothing further if no adapter exists yet.
				TeamTravelPopWin.condition0TV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						orderType = 1;
						ttpw.dismiss();
						if(null == adp){
							return;
						}
						
						adp.setOrderType(orderType);
						adp.sortByCreatetime();
						adp.notifyDataSetChanged();
					}
				});
				
				TeamTravelPopWin.condition1TV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						orderType = 2;
						ttpw.dismiss();

						if(null == adp){
							return;
						}
						
						adp.setOrderType(orderType);
						adp.sortByDistance();
						adp.notifyDataSetChanged();
					}
				});
			}
		});
	}

	
	
	
	/** 解散组团 **/
	private void qiutTeamTravel(final String _teamid) {
		// Posts the teamid with flag "0"; only a resultcode of "1" counts as success, and the
		// teamid travels in the message so the handler can mark the matching item.
		dig.setMessage("结束提交中...");
		dig.show();
		
		new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("teamid", _teamid));
					params.add(new BasicNameValuePair("flag", "0"));

					result = HttpUtil.postRequest(ACTION_QUIT_MY_TEAM_TREAVL, params);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This runs in finally, so a thrown request still reaches here with a null
					// result and is reported as a failure.
					if (null != result) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.optString("resultcode").equals("1")) {
								Message msg = new Message();
								msg.what = MSG_WHAT_QUIT_TM_TRAVEL_SUCC;
								msg.obj = _teamid;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(MSG_WHAT_QUIT_TM_TRAVEL_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						mHandler.sendEmptyMessage(MSG_WHAT_QUIT_TM_TRAVEL_FAIL);
					}
				}
			}
		}).start();
	}
	
	
	
	/** 获得组团行程列表（附近搜索 / 我发起的 / 我参加的） **/
	private void getMyCreateTeamList(final int menuId, final int orderType) {
		// Only search mode shows the dialog; tab loads and next-page loads rely on the footer
		// instead.
		if(menuId == -1){
			dig.setMessage("组团活动加载中...");
			dig.show();
		}
		new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					// Without a current location, latitude and longitude are sent as empty
					// strings.
					params.add(new BasicNameValuePair("userlat",application.getCurrentLatLng() == null ? "" :application.getCurrentLatLng().latitude+""));
					params.add(new BasicNameValuePair("userlon", application.getCurrentLatLng() == null ? "" :application.getCurrentLatLng().longitude +""));
					params.add(new BasicNameValuePair("pagesize", PAGESIZE + ""));
					// loadedRecCount is read when the thread runs, so it must be reset before this
					// method is called for a fresh load.
					params.add(new BasicNameValuePair("skipcount", loadedRecCount + ""));
					params.add(new BasicNameValuePair("ordertype", orderType+""));
					
					// Only the nearby search sends the search text as the title filter.
					if(menuId == -1){
						params.add(new BasicNameValuePair("title", searchET.getText().toString().trim()));
					}
					if(menuId == -1){
						result = HttpUtil.postRequest(ACTION_GET_NEAR_BY, params);
					} else {
						// Menu 0 asks for the trips the user started; any other value asks for the
						// trips they joined.
						result = HttpUtil.postRequest(menuId == 0? ACTION_GET_MY_TRAVEL : ACTION_GET_JOIN_LIST, params);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Only a response that begins with "[" counts as list data; anything else,
					// such as an error object, becomes a failure. Example: with loadedRecCount 0
					// the result goes out as a first page, and with 8 it goes out as a next page.
					if(null != result && result.startsWith("[")){
						if(loadedRecCount == 0){
							Message msg = new Message();
							msg.what = MSG_WHAT_GET_P1_SUCC;
							msg.obj = result;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_WHAT_GET_PN_SUCC;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
						
					} else {
						mHandler.sendEmptyMessage(MSG_WHAT_GET_DATA_FAIL);
					}
				}
			}
		}).start();
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume reloads the first page of the current mode, so edits made on other screens
		// show up on return.
		if(loadInfoType == 0){
			loadedRecCount = 0;
			getMyCreateTeamList(-1, orderType);
		} else {
			loadedRecCount = 0;
			getMyCreateTeamList(curMenuId, orderType);
		}
	}



	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment. Because it dismisses the dialog on every message, the quit and join trigger
	 * messages close it, and the methods they call then show it again.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(null != dig){
				dig.dismiss();
			}
			
			switch (msg.what) {
			case MSG_WHAT_GET_P1_SUCC:
				try {
					String result = null;
					if(null != msg.obj){
						result = msg.obj.toString();
					}
					if (null != result) {
						// The parsed list replaces teamList. Example: 8 records give
						// loadedRecCount 8, hasMore true and an attached footer; 5 records give
						// hasMore false.
						teamList = new Gson().fromJson(result, new TypeToken<List<MyTeamHistory>>() {}.getType());
						if (teamList != null && teamList.size() > 0) {
							loadedRecCount = teamList.size();
							if(loadedRecCount >= PAGESIZE){
								// 第一页已满，可能还有更多数据
								hasMore = true;
								if(teamTravelListView.getFooterViewsCount() == 0){
									teamTravelListView.addFooterView(footerRL);
								}
							} else {
								hasMore = false;
							}
							// Inside the handler, this is mHandler itself, so the adapter receives
							// the handler rather than the fragment.
							adp = new TeamTravelListAdapter(getActivity(), teamList, teamTravelListView, loadInfoType, userid, this, orderType);
							teamTravelListView.setAdapter(adp);
							teamTravelListView.setOnScrollListener(new MyOnScrollListener());
						} else {
							// An empty first page clears the list; the hint is shown only on the
							// started-trips tab.
							if(loadInfoType == 1 && curMenuId == 0){
								showText("您还没发起任何组团活动，发一个吧！");
							}
							teamTravelListView.setAdapter(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_WHAT_GET_PN_SUCC:
				// Clearing isLoading lets the next bottom scroll request another page.
				loadingPB.setVisibility(View.GONE);
				isLoading = false;
				try {
					if (null != msg.obj) {
						List<MyTeamHistory> moreList = new Gson().fromJson(msg.obj.toString(), new TypeToken<List<MyTeamHistory>>() {}.getType());
						if (null != moreList && moreList.size() > 0) {
							// Example: 8 already loaded plus 8 more gives a skipcount of 16 for
							// the following request.
							loadedRecCount += moreList.size();
							adp.addItems(moreList);
							// Only distance order is reapplied after appending; the time order is
							// left as the adapter holds it.
							if(orderType == 2){
								adp.sortByDistance();
							}
							adp.notifyDataSetChanged();
						} else {
							// An empty page ends paging and changes the footer text.
							loadingTV.setText("没有更多");
							hasMore = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A page that fails to parse also stops further paging.
					hasMore = false;
				}
				break;
			// A failure clears isLoading but leaves hasMore as it was, so scrolling to the bottom
			// again retries the same offset.
			case MSG_WHAT_GET_DATA_FAIL:
				loadingPB.setVisibility(View.GONE);
				isLoading = false;
				showText("数据加载失败");
				break;
			case MSG_WHAT_QUIT_TM_TRAVEL://结束组团
				if(null != msg.obj){
					qiutTeamTravel(msg.obj.toString());
				}
				break;
			case MSG_WHAT_QUIT_TM_TRAVEL_SUCC:
				showText("结束活动成功");
				if(null != msg.obj){
					String teamid = msg.obj.toString();
					// Marks the first item with a matching teamid as ended locally instead of
					// reloading the list.
					for(MyTeamHistory mt : teamList){
						if(mt.getTeamid().equals(teamid)){
							mt.setEndflag("0");
							break;
						}
					}
					
					adp.notifyDataSetChanged();
				}
				break;
			case MSG_WHAT_QUIT_TM_TRAVEL_FAIL:
				showText("结束活动失败");
				break;
			case MSG_WHAT_JOIN_BEARBY_TRAVEL:
				joinTeam(msg.obj.toString());
				break;
			case MSG_WHAT_JOIN_BEARBY_TRAVEL_SUCC:
				showText("申请提交成功");
				if (null != msg.obj) {
					// The adapter updates the matching team's row by its teamid.
					adp.freshUIByTeamId(msg.obj.toString());
				}
				break;
			case MSG_WHAT_JOIN_BEARBY_TRAVEL_FAIL:
				showText("申请提交失败");
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisItem, int visItemCount, int totalItemCount) {
			// Reached when the last visible row is the last row, footer included, so the bottom
			// has been reached.
			if (firstVisItem + visItemCount == totalItemCount) {
				if (hasMore && !isLoading) {
					// The flag is set before the request starts because onScroll fires many times
					// during one scroll.
					isLoading = true;
					loadingPB.setVisibility(View.VISIBLE);
					loadingTV.setText("加载中...");
					getMyCreateTeamList(curMenuId, orderType);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the references to the popup and the dialog when the fragment is destroyed.
		if(null != ttpw){
			ttpw = null;
		}
		if(null != dig){
			dig = null;
		}
	}
	
	
	/** 申请加入组团活动 **/
	private void joinTeam(final String _teamid) {
		// Posts the teamid and userid; a null result or a bare "{}" counts as failure, and only a
		// resultcode of "1" counts as success.
		dig.setMessage("申请提交中...");
		dig.show();
		
		new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("teamid", _teamid));
					params.add(new BasicNameValuePair("userid", userid));

					result = HttpUtil.postRequest(ACTION_REQ_JOIN_TEAM, params);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != result && !result.equals("{}")) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.optString("resultcode").equals("1")) {
								Message msg = new Message();
								msg.what = MSG_WHAT_JOIN_BEARBY_TRAVEL_SUCC;
								msg.obj = _teamid;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(MSG_WHAT_JOIN_BEARBY_TRAVEL_FAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						mHandler.sendEmptyMessage(MSG_WHAT_JOIN_BEARBY_TRAVEL_FAIL);
					}
				}
			}
		}).start();
	}
}
