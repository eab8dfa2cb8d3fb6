/*
 * Shows the user passed in the "user" intent extra (account, name, head image) and lets the
 * logged-in user send that person a friend request with a typed message. Pressing the button shows
 * a progress dialog and starts a worker thread. That thread posts the logged-in user's id, the
 * target's id and the message to the server. Only when the JSON reply has result code "1" is the
 * contact also requested through EMContactManager. Either outcome returns to the UI thread to
 * dismiss the dialog and show a toast, and success also closes the screen.
 */
package com.velmevex.carsunion.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AddFriendActivity extends BaseActivity {
	
	private final static String APPLYFORFRIEND_URL = "http://203.0.113.10:8030/wcarunion/userfriendcs/applyForFriend";
	

	private RoundImageView friendHeadImg ;
	private TextView friendAccountTv ;
	private TextView friendNameTv ;
	private Button applyFriendBtn ;
	private EditText apply_info_edt ;
	
	private AsyncImageLoader asyncImageLoader ;
	private MyUser user ;
	
	private MyApplication application ;
	
	private ProgressDialog dialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		application = (MyApplication)getApplication();
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("正在发送申请...");
		// Callers must put a MyUser under "user", because its account, name and image are read
		// right below without a null check.
		user = (MyUser) getIntent().getSerializableExtra("user");
		asyncImageLoader = new AsyncImageLoader(this);
		application = (MyApplication)getApplication();
		findView();
		friendAccountTv.setText(user.getAccount());
		friendNameTv.setText(user.getName());
		showUserHeadImg(user.getUserheadimage());
		
		applyFriendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applyForFriend(user) ;
			}
		});
		
	}
	
	private void findView()
	{
		friendHeadImg = (RoundImageView) findViewById(R.id.friendHeadImg) ;
		friendAccountTv = (TextView) findViewById(R.id.friendAccountTv) ;
		friendNameTv = (TextView) findViewById(R.id.friendNameTv) ;
		applyFriendBtn = (Button) findViewById(R.id.applyFriendBtn) ;
		apply_info_edt = (EditText) findViewById(R.id.apply_info_edt) ;
	}
	
	private void applyForFriend(final MyUser user)
	{
		// The dialog is shown before the thread starts and is dismissed on both the success and
		// the failure path; it is cancelable, so the user can also close it early.
		dialog.show();
		Thread applyFriendThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>() ;
					// This needs a login result in MyApplication; if there is none, the exception
					// is caught below and reported as a failed request.
					BasicNameValuePair userid_pair = new BasicNameValuePair("userid", application.getLoginResult().getUserid()) ;
					BasicNameValuePair friendid_pair = new BasicNameValuePair("friendid", user.getId()) ;
					
					params.add(userid_pair)	;
					params.add(friendid_pair);
					params.add(new BasicNameValuePair("msgtext", apply_info_edt.getText().toString())) ;
					Log.i("applyForFriend", "params:"+params);
					String result = HttpUtil.postRequest(APPLYFORFRIEND_URL, params) ;
					Log.i("applyForFriend", "result:"+result);
					UpdateResult updateResult = new Gson().fromJson(result, UpdateResult.class) ;
					// A reply that parses to null and any result code other than "1" both go to
					// the failure branch.
					if(updateResult!=null && "1".equals(updateResult.getResultcode()))
					{
						String msg = apply_info_edt.getText().toString() ;
						// The chat-side contact request is sent only after the server has accepted
						// the application, and it carries the same message text.
						EMContactManager.getInstance().addContact(user.getAccount(), msg);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								//发送完成
								String s1 = getResources().getString(R.string.send_successful);
								Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
								// Closing the screen on success sends the user back to the list
								// they came from.
								finish();
							}
						});
					}else
					{
						// Throwing here sends server rejections into the same catch as network and
						// parse errors, so there is a single failure toast. With a null reply the
						// message is empty, so the toast shows only the base text.
						throw new Exception(updateResult==null?"":updateResult.getMsg());
					}
				}catch(final Exception e)
				{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dialog.dismiss();
							String s2 = getResources().getString(R.string.Request_add_buddy_failure);
							// The base failure text is followed by the exception message, which is
							// the server's msg for a rejection.
							Toast.makeText(getApplicationContext(), s2+e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}) ;
		applyFriendThread.start();
		
	}
	
	private void showUserHeadImg(String imgUrl)
	{
		// A null or empty path skips loading, so the view keeps whatever image the layout gives
		// it.
		if(imgUrl!=null && !"".equals(imgUrl))
		{	Drawable cacheDrawable = asyncImageLoader.loadDrawable("http://203.0.113.10:8030"+imgUrl, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// This callback runs after an uncached load finishes; a null result falls back to
				// the default avatar.
				if(imageDrawable!=null)
				{
					friendHeadImg.setImageDrawable(imageDrawable);
				}else
				{
					friendHeadImg.setImageResource(R.drawable.user_default) ;
				}
			}
			
			});
		// A non-null return is an image that is ready at once; otherwise the default avatar shows
		// until the callback replaces it.
		if(cacheDrawable!=null)
		{
			friendHeadImg.setImageDrawable(cacheDrawable);
		}else
		{
			friendHeadImg.setImageResource(R.drawable.user_default) ;	
			}
		}
	}

}
