/*
 * Reads the phone's contacts, asks the server which of the numbers belong to registered users, and
 * lists them so each row can send an SMS invitation or open AddFriendActivity. The work runs in a
 * fixed chain. getPhoneContacts builds contactMembers_temp and the phones string on a worker
 * thread and always posts message 1000. The handler then starts getMailFriends, which merges the
 * server's ContactInfo list into those members and always posts 1001. On 1001 the handler copies
 * the members into the adapter's list, refreshes it and dismisses the progress dialog that has
 * been up since the read began.
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.chat.adapter.FriendsListMailListAdapter;
import com.velmevex.carsunion.model.ContactInfo;
import com.velmevex.carsunion.model.ContactMember;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.http.message.BasicNameValuePair;

public class AddNewFriendsByMailListActivity extends BaseActivity {
	
	private static final String GETUSERADDRESSBOOK_URL = "http://203.0.113.10:8030/wcarunionread/addressbookcs/getUserAddressBook" ;
	/**
	 * The adapter holds this list; it is filled only on the UI thread at message 1001, while
	 * contactMembers_temp is built by the worker threads.
	 */
	private List<ContactMember> contactMembers ;
	private List<ContactMember> contactMembers_temp ;
	private List<ContactInfo> contactInfos ;
	
	private ListView listView ;
	private FriendsListMailListAdapter listAdapter ;
	private MyApplication application ;
	private ProgressDialog dialog ;
	private String tag = "AddNewFriendsByMailListActivity.class" ;
	
	
	/**
	 * Each normalized number is followed by a comma, for example "123,456,", and the whole string
	 * is sent as phonenums.
	 */
	private String phones = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_friends_by_mail_list);
		
		application = (MyApplication)getApplication();
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		contactMembers = new ArrayList<ContactMember>() ;
		// Reading starts before the adapter exists, but the list stays empty until message 1001
		// fills contactMembers.
		getPhoneContacts();
		listView = (ListView) findViewById(R.id.mail_list) ;
		listAdapter = new FriendsListMailListAdapter(this, contactMembers, listView) ;
		listAdapter.setAddFriendOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked view's tag must be an Integer position into contactMembers.
				int position = (Integer)v.getTag();
				System.out.println("position:"+position);
				ContactMember contactMember = contactMembers.get(position) ;
				// Flag "0" opens an SMS invitation to the number, and flag "2" opens the
				// add-friend screen. Any other flag value, including members the server did not
				// match, does nothing here.
				if("0".equals(contactMember.getFlag()))
				{
					Uri smsToUri = Uri.parse("smsto:"+contactMember.getNumber());  
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri); 
                    sendIntent.putExtra("sms_body","我发现个很好用的软件：<示例应用>;下载地址：http://zhushou.360.cn/detail/index/soft_id/2990293"); 
                    startActivity(sendIntent);
				}else if("2".equals(contactMember.getFlag()))
				{
					// Builds the MyUser that AddFriendActivity needs (id, name, image, account)
					// from the fields merged in from the server.
					MyUser user = new MyUser() ;
					user.setId(contactMember.getUserid()) ;
					user.setName(contactMember.getName());
					user.setUserheadimage(contactMember.getImage()) ;
					user.setAccount(contactMember.getAccount()) ;
					user.setRelation(contactMember.getFlag()) ;
					Intent intent = new Intent() ;
					intent.setClass(AddNewFriendsByMailListActivity.this, AddFriendActivity.class) ;
					intent.putExtra("user", user) ;
					startActivity(intent) ;
				}
				
			}
		}) ;
		listView.setAdapter(listAdapter);
		
	}
	
	private void getPhoneContacts() {
		dialog.setMessage("正在读取联系人...");
		dialog.show();
		// Resetting both accumulators lets each read start from empty.
		contactMembers_temp = new ArrayList<ContactMember>() ;
		phones = "" ;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ContentResolver resolver = getContentResolver();
				String[] PHONES_PROJECTION = new String[] {
						"display_name", "sort_key", "contact_id",
						"data1" };

				try {
					// Sorting by sort_key keeps contacts with the same initial next to each other,
					// which the first-of-group flag below depends on.
					Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							PHONES_PROJECTION, null, null, "sort_key");

					if (phoneCursor != null) {
						String currentIndex = "";
						while (phoneCursor.moveToNext()) {
							//得到手机号码
							ContactMember contactMember = new ContactMember() ;
							String phoneNumber = phoneCursor
									.getString(phoneCursor
											.getColumnIndex("data1"));
							//得到联系人名称
							String contactName = phoneCursor.getString(0);
							
							// Empty names get "#". A Chinese first character takes the first
							// letter of its first pinyin reading, for example a reading "zhang"
							// gives "Z". Other characters, for which pinyin4j returns null, use
							// themselves, so "alice" gives "A".
							String sortKey = "#";
							if (contactName != null && contactName.length() > 0) {
								String[] sortkeys = PinyinHelper
										.toHanyuPinyinStringArray(contactName
												.charAt(0));
								if (sortkeys != null) {
									sortKey = sortkeys[0].substring(0, 1);
								} else {
									sortKey = String.valueOf(contactName
											.charAt(0));
								}
							}
							phoneCursor.getInt(phoneCursor
									.getColumnIndex("contact_id"));
							sortKey = sortKey.toUpperCase();
							
							// Numbers are normalized so they can equal the server's account
							// strings in the match below, for example "+86 138 0000 0000" becomes
							// "13800000000".
							if(phoneNumber.startsWith("+86"))
							{
								phoneNumber = phoneNumber.replace("+86", "") ;
							}
							
							phoneNumber = phoneNumber.replace(" ", "") ;
							
							contactMember.setDisplay_name(contactName);
							contactMember.setNumber(phoneNumber);
							contactMember.setSort_key(sortKey) ;
							phones += phoneNumber+"," ;
							// Marks the first member of each run of equal keys, so keys A, A, B
							// give true, false, true.
							if (currentIndex.equals(sortKey)) {
								contactMember.setFirst(false);
							} else {
								contactMember.setFirst(true);
								currentIndex = sortKey;
							}

							contactMembers_temp.add(contactMember) ;
						}
						Log.i(tag, "phones:"+phones) ;
						phoneCursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Because this is in finally, message 1000 is sent even if the query throws,
					// so the chain continues and the dialog is eventually dismissed.
					mHandler.sendEmptyMessage(1000) ;
				}

			}
		}) ;
		t.start() ;	
	}
	
	private void getMailFriends()
	{
		Thread t = new Thread(new Runnable() {
			String result = null ;
			@Override
			public void run() {
				try
				{
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>() ;
					params.add(new BasicNameValuePair("userid", application.getLoginResult().getUserid()));
					params.add(new BasicNameValuePair("phonenums", phones));
					
					Log.i("getMailFriends", "params:"+params);
					result = HttpUtil.postRequest(GETUSERADDRESSBOOK_URL, params) ;
					Log.i("getMailFriends", "result:"+result);
					
					// The reply is expected to be a JSON array of ContactInfo.
					contactInfos = new Gson().fromJson(result, new TypeToken<List<ContactInfo>>(){}.getType()) ;
					
					//处理temp数据
					if(contactInfos!=null)
					{
						// A member is matched to the first ContactInfo whose account equals its
						// number; unmatched members keep only their phone data.
						for(ContactMember contactMember:contactMembers_temp)
						{
							for(ContactInfo contactInfo : contactInfos)
							{
								if(contactMember.getNumber().equals(contactInfo.getAccount()))
								{
									contactMember.setName(contactInfo.getName());
									contactMember.setAccount(contactInfo.getAccount()) ;
									contactMember.setFlag(contactInfo.getFlag());
									contactMember.setImage(contactInfo.getImage());
									contactMember.setUserid(contactInfo.getUserid());
									break ;
								}
							}
						}
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally
				{
					
					// A failed request still posts 1001 so the collected contacts are shown, and
					// case 1001 does not read msg.obj.
					if(result==null)
					{
						result = "" ;
					}
					Message msg = new Message() ;
					msg.what = 1001 ;
					msg.obj = result ;
					mHandler.sendMessage(msg) ;
				}
				
				
			}
		}) ;
		t.start();
	}
	
	/**
	 * This Handler is created with the activity, so its messages run on the UI thread, where the
	 * list and dialog can be touched.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 1000:
					getMailFriends();
					
					break ;
				case 1001:
					dialog.dismiss();
					contactMembers.addAll(contactMembers_temp);
					listAdapter.notifyDataSetChanged();
					break ;
				case 1002:
					dialog.dismiss();
					String result = "[ ]" ;
					if(msg.obj!=null)
					{
						result = msg.obj.toString() ;
					}
					if(result!=null)
					{
						UpdateResult updateResult = new Gson().fromJson(result, UpdateResult.class) ;
						// Result code "1" shows the success text, any other parsed result shows
						// its own msg, and a null parse shows a generic retry message.
						if(updateResult!=null && "1".equals(updateResult.getResultcode()))
						{
							showText("申请发送成功") ;
						}else if(updateResult!=null)
						{
							showText(updateResult.getMsg()+"") ;
						}else
						{
							showText("申请出错,稍后再试~") ;
						}
						
					}
					break ;
			}
		}
	} ;

}
