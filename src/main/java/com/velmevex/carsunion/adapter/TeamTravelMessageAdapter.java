/*
 * Shows team-trip messages, one row per TeamTravel: a type of 1 is an invitation and any other
 * type is a join request. While the team is still running (endflag "1" and an end time later than
 * now according to DateUtil.gtNow), a row offers agree and refuse; otherwise it offers only an
 * ignore button. Every click posts a Message to the owner's Handler with what 1008, 1009 or 1010,
 * arg1 set to the message type and obj set to a "teamid=…;userid=…" or "teamid=…;memberid=…"
 * string. freshUIByTeamid then drops a row by team id.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.TeamTravel;
import com.velmevex.carsunion.utils.DateUtil;

import java.util.List;

public class TeamTravelMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TeamTravel> teamTravels;
	private Context context;
	private Handler mHandler = null;
	/**
	 * Sent as the userid when the row is an invitation.
	 */
	private String curUserId = null;
	
	
	public TeamTravelMessageAdapter(Context context, List<TeamTravel> teamTravels,
			Handler _mHandler,String _curUserId) {
		this.context = context;
		this.teamTravels = teamTravels;
		inflater = LayoutInflater.from(context);
		mHandler = _mHandler;
		curUserId = _curUserId;
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final because the click listeners below capture it.
		final TeamTravel tt = teamTravels.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_team_travel_message,
					null);
			holder.agreenBtn = (Button) convertView.findViewById(R.id.agreenBtn);
			holder.refuseBtn = (Button) convertView.findViewById(R.id.refuseBtn);
			holder.typeIV = (ImageView) convertView.findViewById(R.id.typeIV);
			holder.typeTV = (TextView) convertView.findViewById(R.id.msgtypeTV);
			holder.usernameTV = (TextView) convertView.findViewById(R.id.usernameTV);
			holder.mainInfoTV = (TextView) convertView.findViewById(R.id.mainInfoTV);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.usernameTV.setText(tt.getName());
		
		String content = null;
		
		if (tt.getMsgType() == 1) {//邀请信息
			holder.typeTV.setText("组团邀请");
			holder.typeIV.setImageResource(R.drawable.ic_msg_green);
			content = "邀请您加入"+tt.getStarttime()+"的 "+tt.getTitle()+" 组团活动";
		}else{//申请信息
			holder.typeTV.setText("入队申请");
			holder.typeIV.setImageResource(R.drawable.ic_msg_red);
			content = "申请加入您创建的 "+tt.getStarttime()+"的 "+tt.getTitle()+"组团活动";
		}
		holder.mainInfoTV.setText(content);
		if(tt.getEndflag() != null && tt.getEndflag().equals("1")
				&& tt.getEndtime() != null && DateUtil.gtNow(tt.getEndtime()))
		{
			holder.refuseBtn.setVisibility(View.VISIBLE);
			// The label is set again here because the expired branch renames the same button on
			// recycled rows.
			holder.agreenBtn.setText("同意");
			holder.refuseBtn.setOnClickListener(new View.OnClickListener() {//拒绝邀请或者申请
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1008;
					msg.arg1 = tt.getMsgType();
					// For an invitation the current user's id is sent, otherwise the sender's
					// userid; e.g. team "t7", type 1, curUserId "u3" gives "teamid=t7;userid=u3".
					msg.obj = "teamid="+tt.getTeamid()+";userid="+ (msg.arg1 ==1 ? curUserId : tt.getUserid());
					mHandler.sendMessage(msg);
				}
			});
			
			holder.agreenBtn.setOnClickListener(new View.OnClickListener() {//同意申请或者加入
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1009;
					msg.arg1 = tt.getMsgType();
					msg.obj = "teamid="+tt.getTeamid()+";userid="+ (msg.arg1 == 1 ? curUserId : tt.getUserid());
					mHandler.sendMessage(msg);
				}
			});
		}
		else{
			// Expired or ended messages hide refuse, and the single button posts 1010 keyed by
			// memberid instead of userid.
			holder.refuseBtn.setVisibility(View.GONE);
			holder.agreenBtn.setText("到期忽略");
			holder.agreenBtn.setOnClickListener(new View.OnClickListener() {//删除消息
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1010;
					msg.arg1 = tt.getMsgType();
					msg.obj = "teamid="+tt.getTeamid()+";memberid="+tt.getMemberid();
					mHandler.sendMessage(msg);
				}
			});
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return teamTravels != null ? teamTravels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView usernameTV,typeTV,mainInfoTV;
		Button agreenBtn, refuseBtn;
		ImageView typeIV;
	}
	
	
	
	/**
	 * Removes only the first row whose team id matches, refreshes the list only when a row was
	 * removed, and returns whether that happened; a null or empty id changes nothing.
	 */
	public boolean freshUIByTeamid(String _teamid){
		boolean fresh = false;
		if (_teamid != null && !_teamid.equals("")) {
			TeamTravel tt = null;
			for (TeamTravel t : teamTravels) {
				if (t.getTeamid() != null && t.getTeamid().equals(_teamid)) {
					tt = t;
					break;
				}
			}
			if (tt != null) {
				teamTravels.remove(tt);
				notifyDataSetChanged();//刷新UI
				fresh = true;
			}
		}
		return fresh;
	}

}
