/*
 * Binds a list of MyTeamHistory team-trip records to list rows and keeps that list sorted, nearest
 * first when orderType is 2 and by creation time otherwise. getView fills each row's text,
 * distance and avatar, then initDataToView picks the state icon and bottom button, and the flag
 * block after it can override the button visibility. Actions that need server work are not done
 * here: they are posted as Message objects to the Handler given by the owner, with the team id as
 * obj. The list passed in is kept by reference and sorted in place, so the caller's list is
 * reordered as well.
 */
package com.velmevex.carsunion.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.activity.TeamTravelDetail;
import com.velmevex.carsunion.activity.TeamTravelListFragment;
import com.velmevex.carsunion.activity.TeamTravelMapActivity;
import com.velmevex.carsunion.model.MyTeamHistory;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamTravelListAdapter extends BaseAdapter {


	private LayoutInflater inflater;
	private List<MyTeamHistory> teamTravels = null;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	private Context mCnt;
	private int loadInfoType = 0;//0:正常显示； 1：我建立的组团信息
	/**
	 * Current user's id, compared with each record's userid to decide whether the user hosts that
	 * team.
	 */
	private String userid = null;
	/**
	 * Receives the end-activity and join-request messages built in initDataToView.
	 */
	private Handler mHandler = null;
	/**
	 * Only read in the constructor and in addItems, so a value set through setOrderType takes
	 * effect at the next addItems call.
	 */
	private int orderType = 1;
	
	
	/**
	 * Sorts the given list in place straight away, so position 0 is already the first record in
	 * the chosen order before the first getView.
	 */
	public TeamTravelListAdapter(final Context mContext,
			List<MyTeamHistory> teamTravels, ListView listView,
			int _loadInfoType,String _userid,Handler _mHandler,
			int _orderType) {
		inflater = LayoutInflater.from(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		this.listView = listView;
		this.teamTravels = teamTravels;
		mCnt = mContext;
		loadInfoType = _loadInfoType;
		userid = _userid;
		mHandler = _mHandler;
		orderType = _orderType;
		if (orderType == 2) {//按距离排序
			sortByDistance();
		}else{
			sortByCreatetime();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final because the click listeners created below capture this record.
		final MyTeamHistory teamHistory = teamTravels.get(position);
		ViewHolder holder;
		// A new row inflates the layout and caches its views in a ViewHolder; a recycled row
		// reuses the holder from its tag, so every field below must be set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_team_travel,
					null);
			holder.mainLL = (LinearLayout) convertView.findViewById(R.id.mainLL);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.mem_num_tv = (TextView) convertView
					.findViewById(R.id.mem_num_tv);
			holder.des_tv = (TextView) convertView
					.findViewById(R.id.des_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.user_head_icon_img = (ImageView) convertView
					.findViewById(R.id.user_head_icon_img);
			holder.dealRL = (LinearLayout) convertView.findViewById(R.id.dealRL);
			holder.endBtn = (Button) convertView.findViewById(R.id.endBtn);
			holder.teamTravelMapBtn = (Button) convertView.findViewById(R.id.teamTravelMapBtn);
			holder.stateIV = (ImageView) convertView.findViewById(R.id.stateIV);
			holder.disTV = (TextView) convertView.findViewById(R.id.disTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title_tv.setText(teamHistory.getTitle());
		holder.mem_num_tv.setText(teamHistory.getCount() + "人");
		holder.des_tv.setText(teamHistory.getDestination());
		String disString;
		// Distances under 1000 are shown in metres, e.g. 850 gives "850m"; larger ones are divided
		// by 1000 with two decimals, e.g. 1500 gives "1.50km".
		if (teamHistory.getDistance() < 1000) {
			disString = teamHistory.getDistance() + "m";
		}else{
			disString = String.format("%2.2f", (teamHistory.getDistance()/1000.0f))+"km";
		}
		holder.disTV.setText(disString);
		holder.nameTv.setText("" + teamHistory.getName());
		// The listener is replaced on every bind so a recycled row opens the map for its current
		// team.
		holder.teamTravelMapBtn.setOnClickListener(new View.OnClickListener() {
			
			/****
			 * 跳转至组团逍遥详细地图界面
			 */
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mCnt, TeamTravelMapActivity.class);
				intent.putExtra("teamid", teamHistory.getTeamid());
				mCnt.startActivity(intent);
			}
		});
		holder.teamTravelMapBtn.setTag(position);
		
		if (teamHistory.getStarttime() != null) {
			holder.time_tv.setText(teamHistory.getStarttime());
		} else {
			holder.time_tv.setText("" + teamHistory.getStarttime());
		}

		String imgUrl = teamHistory.getUserheadimage();
		// The full image URL is set as the view's tag before loading, so the async callback can
		// find the ImageView through listView.findViewWithTag; if the row has since been reused
		// for another record, its tag differs and the late image is not placed on it.
		if(null != imgUrl && !"".equals(imgUrl)){
			holder.user_head_icon_img
					.setTag("http://203.0.113.10:8030" + imgUrl);
			Drawable cachedImage = asyncImageLoader
					.loadDrawable("http://203.0.113.10:8030"
							+ imgUrl, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null
									&& imageDrawable != null) {
								imageViewByTag
										.setImageDrawable(imageDrawable);
							}
						}
					});
			// A drawable already in the loader's cache is shown at once; otherwise the default
			// head image stays until the callback delivers the image.
			if (cachedImage != null) {
				holder.user_head_icon_img.setImageDrawable(cachedImage);
			} else {
				holder.user_head_icon_img
						.setImageResource(R.drawable.user_default);
			}
			
		}else{
			holder.user_head_icon_img
			.setImageResource(R.drawable.user_default);
		}
		
		// The host mark is recomputed on every bind and written back to the record, and is later
		// sent to the detail screen and used by the flag block below.
		if(null != teamHistory.getUserid() && teamHistory.getUserid().equals(userid)){
			teamHistory.setIshost(true);
		}else{
			teamHistory.setIshost(false);
		}
		
		holder.mainLL.setOnClickListener(new View.OnClickListener() {//进入组团逍遥详情页面
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("teamid", teamHistory.getTeamid());
				i.putExtra("joincount", teamHistory.getCount());
				i.putExtra("joinTeamState", teamHistory.getFlag());
				i.putExtra("ishost", teamHistory.isIshost());
				i.setClass(mCnt, TeamTravelDetail.class);
				mCnt.startActivity(i);
			}
		});
		// Runs before the flag block, so when loadInfoType is 0 the block below has the final say
		// over dealRL and the two buttons.
		initDataToView(teamHistory,holder);
		
		//处理底部按钮信息
		if (loadInfoType == 0 && null != teamHistory.getFlag()) {

			// For a host the stored flag is overwritten with "1" on the record itself, so the row
			// shows the map button and hides the end button; initDataToView has already run with
			// the previous flag.
			if (teamHistory.isIshost()) {
				teamHistory.setFlag("1");//主动加入
			}
			
			// Flag "4" and "0" hide the button bar, "1" shows only the map button, and any other
			// value (e.g. "2" or "3") shows only endBtn.
			if (teamHistory.getFlag().equals("4")) {//用户已结束的组团逍遥信息
				holder.dealRL.setVisibility(View.GONE);
			}else if (teamHistory.getFlag().equals("1")) {
				holder.dealRL.setVisibility(View.VISIBLE);
				holder.teamTravelMapBtn.setVisibility(View.VISIBLE);
				holder.endBtn.setVisibility(View.GONE);
			}else if(teamHistory.getFlag().equals("0")){
				holder.dealRL.setVisibility(View.GONE);
			}else{
				holder.dealRL.setVisibility(View.VISIBLE);
				holder.teamTravelMapBtn.setVisibility(View.GONE);
				holder.endBtn.setVisibility(View.VISIBLE);
			}
		}
		
		
		return convertView;
	}
	
	
	/**
	 * Decides the state icon and endBtn's text, visibility and action for one record, using the
	 * adapter's loadInfoType and userid.
	 */
	private void initDataToView(final MyTeamHistory _tm,ViewHolder _viewHolder){

		Log.i("TeamTravelListAdapter", "endFlag="+_tm.getEndflag()+";Endtime="+_tm.getEndtime());
		
		boolean teamTravelIng = false;//组团活动进行中
		// The activity counts as running only when endflag is "1" and TimeUtil.greatThenNow says
		// the end time is still ahead.
		if (_tm.getEndflag() != null && _tm.getEndflag().equals("1") && TimeUtil.greatThenNow(_tm.getEndtime())) {
			teamTravelIng = true;
			_viewHolder.stateIV.setImageResource(R.drawable.ic_team_travel_ing);
		}else{
			_viewHolder.stateIV.setImageResource(R.drawable.ic_team_travel_end);
		}
		
		
		String joinFlag = _tm.getFlag();//申请入队标记
		// A missing or empty flag is treated as "2", which allows a join request.
		if (joinFlag == null || joinFlag.equals("")) {
			joinFlag = "2";
		}
		boolean canJoin = false;//可以加入组团
		// Joining is offered only for a team created by another user that is still running and
		// whose flag is "2" or "3".
		if (_tm.getUserid() != null && !_tm.getUserid().equals(userid) && 
				teamTravelIng && (joinFlag.equals("2")||joinFlag.equals("3"))) {
			canJoin = true;
		}
		
		// For the user's own teams the button ends a running activity; a confirm dialog comes
		// first, and only "确定" posts MSG_WHAT_QUIT_TM_TRAVEL with the team id.
		if (loadInfoType == 1) {//自己创建的组团活动 （显示按钮：结束活动）
			if (_tm.getUserid() != null && _tm.getUserid().equals(userid) && teamTravelIng) {
				_viewHolder.endBtn.setText("结束活动");
				_viewHolder.endBtn.setVisibility(View.VISIBLE);
				_viewHolder.endBtn.setOnClickListener(new View.OnClickListener() {//“结束”组团活动
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder bd = new AlertDialog.Builder(mCnt);
						bd.setTitle("结束组团活动").setMessage("您确定要结束？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Message msgMessage = new Message();
										msgMessage.obj = _tm.getTeamid();
										msgMessage.what = TeamTravelListFragment.MSG_WHAT_QUIT_TM_TRAVEL;
										mHandler.sendMessage(msgMessage);

									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).create();
						bd.show();
						
					}
				});
			}else{
				_viewHolder.endBtn.setVisibility(View.GONE);
			}
					
		}else{//用户参与的组团活动：可加入的显示申请加入，其余按加入状态显示图标
			
			

			// The join action posts MSG_WHAT_JOIN_BEARBY_TRAVEL with the team id.
			if (canJoin) {//申请加入
				_viewHolder.dealRL.setVisibility(View.VISIBLE);
				_viewHolder.stateIV.setImageResource(R.drawable.ic_tm_join1);
				_viewHolder.endBtn.setText("申请加入");
				_viewHolder.endBtn.setVisibility(View.VISIBLE);
				_viewHolder.endBtn.setOnClickListener(new View.OnClickListener() {//申请加入的请求
					
					@Override
					public void onClick(View v) {
						Message msgMessage = new Message();
						msgMessage.what = TeamTravelListFragment.MSG_WHAT_JOIN_BEARBY_TRAVEL;
						msgMessage.obj = _tm.getTeamid();
						mHandler.sendMessage(msgMessage);
					}
				});
			}
			else{
				_viewHolder.endBtn.setVisibility(View.GONE);
				// For a running team, flag "0" or "4" shows ic_tm_join2 and flag "1" shows
				// ic_tm_join3; every other case, including ended teams, falls back to ic_tm_join1.
				if (teamTravelIng && (joinFlag.equals("0")||joinFlag.equals("4"))) {//已经加入(通过，自己加入)
					_viewHolder.stateIV.setImageResource(R.drawable.ic_tm_join2);
	
				}else{
					if (teamTravelIng && joinFlag.equals("1")) {//邀请加入
						_viewHolder.stateIV.setImageResource(R.drawable.ic_tm_join3);		
					} else {
						_viewHolder.stateIV.setImageResource(R.drawable.ic_tm_join1);
					}
				}
			}
		}
		
		
		
	}

	@Override
	public int getCount() {
		// The list is not null-checked here, so the adapter needs a non-null list.
		return teamTravels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView title_tv, time_tv, mdd_tv, teamnoTv;
		public TextView mem_num_tv, nameTv,disTV;
		public TextView des_tv;
		public ImageView user_head_icon_img,stateIV;
		public TextView introductionTv;
		public LinearLayout mainLL,dealRL;
		public Button endBtn,teamTravelMapBtn;
	}
	
	
	/**
	 * A null or empty batch is ignored; otherwise it is appended and the whole list is re-sorted
	 * with the current orderType. No notifyDataSetChanged is called here, so the caller refreshes
	 * the view.
	 */
	public void addItems(List<MyTeamHistory> _moreList){
		if (_moreList != null && _moreList.size() > 0) {
			teamTravels.addAll(_moreList);
			if (orderType == 2) {
				sortByDistance();
			}else{
				sortByCreatetime();
			}
		}
	}
	
	/**
	 * Marks the first record with this team id as flag "4", which hides its button bar on the next
	 * bind when loadInfoType is 0; the list is refreshed even when no record matches.
	 */
	public void freshUIByTeamId(String _teamid){
		if (_teamid != null && !_teamid.equals("")) {
			for (MyTeamHistory tm : teamTravels) {
				
				if (tm.getTeamid().equals(_teamid)) {//用户结束该团队
					tm.setFlag("4");
					break;
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sorts in place, nearest first, and returns false without sorting for a null or empty list.
	 */
	public boolean sortByDistance(){
		boolean result = false;
		if (teamTravels != null && teamTravels.size() > 0) {
			Collections.sort(teamTravels, new Comparator<MyTeamHistory>() {

				@Override
				public int compare(MyTeamHistory lhs, MyTeamHistory rhs) {
					// E.g. 300 against 1200 gives -900, so the 300 m team comes first.
					return lhs.getDistance()-rhs.getDistance();
				}
			});
			result = true;
		}
		return result;
	}
	
	/**
	 * Sorts in place by compareTo of the createtime values with the operands reversed, so larger
	 * values come first; a comparison that throws, such as with a missing createtime, is logged
	 * and counted as equal.
	 */
	public boolean sortByCreatetime(){boolean result = false;
	if (teamTravels != null && teamTravels.size() > 0) {
		Collections.sort(teamTravels, new Comparator<MyTeamHistory>() {

			@Override
			public int compare(MyTeamHistory lhs, MyTeamHistory rhs) {
				int rt = 0;
				try {
					 rt = (rhs.getCreatetime().compareTo(lhs.getCreatetime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return rt;
			}
		});
		result = true;
	}
	return result;
}
	
	public void setOrderType(int _newOrderType){
		orderType = _newOrderType;
	}
	
}
