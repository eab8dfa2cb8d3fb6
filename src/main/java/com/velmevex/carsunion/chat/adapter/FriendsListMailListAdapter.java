/*
 * Binds a list of ContactMember entries to rows of a ListView. Each row shows a contact's name,
 * number and alphabetical index header, plus an add button whose label and enabled state follow
 * the contact's flag. Rows are recycled through a ViewHolder stored in the row's tag. Avatars come
 * from AsyncImageLoader and are matched back to their row by the URL kept in the ImageView's tag.
 * A single click listener for the add buttons is set separately, and each button carries its row
 * position as a tag so that listener can tell which contact was pressed.
 */
package com.velmevex.carsunion.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.ContactMember;
import com.velmevex.carsunion.utils.AsyncImageLoader;

import java.util.List;

public class FriendsListMailListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;
	
	private List<ContactMember> users;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	private View.OnClickListener addFriendOnClickListener;
		
	/**
	 * The list is kept by reference, not copied, and the ListView is needed so image callbacks can
	 * look rows up by tag.
	 */
	public FriendsListMailListAdapter(Context context,List<ContactMember> users,ListView listView) {
		this.context = context;
		this.users = users;

		this.inflater = LayoutInflater.from(context); 
		asyncImageLoader = new AsyncImageLoader(this.context);
		this.listView = listView;
	}


	@Override
    //得到每一个item视图
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ContactMember user = users.get(position);
		// Inflating only when no recycled view is given means findViewById runs once per row view;
		// recycled rows reuse the holder kept in their tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_friends_mail_list, null);
			holder.user_head_icon_img = (ImageView) convertView.findViewById(R.id.user_head_icon_img);
			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.user_account_tv = (TextView) convertView.findViewById(R.id.user_account_tv);
			holder.addFriendBtn = (Button) convertView.findViewById(R.id.addFriendBtn);
			holder.index_tv = (TextView) convertView.findViewById(R.id.index_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.user_account_tv.setText(user.getNumber());
		holder.user_name_tv.setText(user.getDisplay_name());
		// The listener is reassigned on every bind, so it should be set before rows are shown;
		// rows bound earlier keep the old listener until they are bound again.
		holder.addFriendBtn.setOnClickListener(addFriendOnClickListener);
		holder.addFriendBtn.setTag(position);
		holder.index_tv.setText(user.getSort_key());
		
		// Flag "0" shows an enabled 邀请 and "1" shows a disabled 已添加; any other value, including
		// null, shows an enabled 添加.
		if("0".equals(user.getFlag()))
		{
			holder.addFriendBtn.setText("邀请");
			holder.addFriendBtn.setEnabled(true);
		}else if("1".equals(user.getFlag()))
		{
			holder.addFriendBtn.setText("已添加");
			holder.addFriendBtn.setEnabled(false);
		}else{
			holder.addFriendBtn.setText("添加");
			holder.addFriendBtn.setEnabled(true);
		}
		
		// Only a contact marked first shows the index header; the else branch is needed because a
		// recycled row may have shown it before.
		if(user.isFirst())
		{
			holder.index_tv.setVisibility(View.VISIBLE);
		}else{
			holder.index_tv.setVisibility(View.GONE);
		}
		
		String imgUrl = user.getImage();		
		
				final String fileImgUrl = "http://203.0.113.10:8030" + imgUrl;
				if(imgUrl !=null && !"".equals(imgUrl)){
					// If this row is recycled for another contact before the load finishes, its
					// tag changes and findViewWithTag no longer matches, so the late image is
					// dropped instead of landing on the wrong row.
					holder.user_head_icon_img.setTag(fileImgUrl);
					Drawable cachedImage = asyncImageLoader.loadDrawable(fileImgUrl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
					// 如果内存图片缓存SoftReference<Drawable>集合取回图片是不为空的
					if (cachedImage != null) {
						// A cached drawable shows at once; otherwise the placeholder stays until
						// the callback delivers the image.
						holder.user_head_icon_img.setImageDrawable(cachedImage);
					} else {	
						holder.user_head_icon_img.setImageResource(R.drawable.user_default);
					}
				}else{
					// Clearing the tag stops a pending load for a previous contact from matching
					// this recycled row.
					holder.user_head_icon_img.setTag(null);
					holder.user_head_icon_img.setImageResource(R.drawable.user_default);
				}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return users==null?0:users.size();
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
		public ImageView user_head_icon_img;
		public TextView user_name_tv;
		public TextView user_account_tv;
		public Button addFriendBtn;
		public TextView index_tv;
	}
	
	public void setAddFriendOnClickListener(View.OnClickListener addFriendOnClickListener)
	{
		this.addFriendOnClickListener = addFriendOnClickListener;
	}

}
