/*
 * Renders user search results as list rows, each with an avatar, name, account and add-friend
 * button. Rows are recycled through a `ViewHolder` kept in the row tag. Every button shares one
 * externally supplied listener and carries its row position as a tag. Avatars load through
 * `AsyncImageLoader`; the callback finds its `ImageView` by URL tag inside the `ListView`, so a
 * late image lands only on a row still showing that URL.
 */
package com.velmevex.carsunion.adapter;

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
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.utils.AsyncImageLoader;

import java.util.List;

/**
 * 添加好友列表适配器
 */
public class FriendsListSearchAdapter extends BaseAdapter {
	private List<MyUser> users;
	private LayoutInflater inflater;
	private Context context;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * One listener for every add button. It stays null until `setAddFriendOnClickListener` is
	 * called, and rows bound before that keep whatever listener they were given.
	 */
	private View.OnClickListener addFriendOnClickListener;
	public FriendsListSearchAdapter(Context context, List<MyUser> users, ListView listView) {
		this.context = context;
		this.users = users;
		this.inflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader(this.context);
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the user, so callers look the user up in their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		MyUser user = users.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.list_item_friends_search, null);
			viewHolder.user_head_icon_img = (ImageView) convertView
					.findViewById(R.id.user_head_icon_img);
			viewHolder.user_name_tv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			viewHolder.user_account_tv = (TextView) convertView
					.findViewById(R.id.user_account_tv);
			viewHolder.addFriendBtn = (Button) convertView
					.findViewById(R.id.addFriendBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 数据赋值
		viewHolder.user_account_tv.setText(user.getAccount());
		viewHolder.user_name_tv.setText(user.getName());
		viewHolder.addFriendBtn.setOnClickListener(this.addFriendOnClickListener);
		// Reset on every bind because recycled buttons would otherwise carry another row's
		// position.
		viewHolder.addFriendBtn.setTag(position);
		// Flag "0" shows a pending request and "1" an existing friend, both with the button
		// disabled. Any other value, including null, enables adding. The `else` branch must
		// re-enable the button, since recycled rows may arrive disabled.
		if("0".equals(user.getFlag())){
			viewHolder.addFriendBtn.setText("已申请");
			viewHolder.addFriendBtn.setEnabled(false);
		}else if("1".equals(user.getFlag())){
			viewHolder.addFriendBtn.setText("已是好友");
			viewHolder.addFriendBtn.setEnabled(false);
		}else{
			viewHolder.addFriendBtn.setText("添加");
			viewHolder.addFriendBtn.setEnabled(true);
		}
		

		// 加载图片
		final String imgUrl = user.getUserheadimage();
		if (imgUrl == null || "".equals(imgUrl)) {
			viewHolder.user_head_icon_img.setImageResource(R.drawable.user_default);
		} else {
			// The full URL is built by prefixing the server base to the relative path. It is
			// stored as the tag before loading so the callback's tag lookup can match it.
			viewHolder.user_head_icon_img.setTag("http://203.0.113.10:8030" + imgUrl);
			// 加载图片
			Drawable cacheImage = asyncImageLoader.loadDrawable("http://203.0.113.10:8030" + imgUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null return is shown immediately; otherwise the default avatar stays until the
			// callback replaces it.
			if (cacheImage != null) {
				viewHolder.user_head_icon_img.setImageDrawable(cacheImage);
			} else {
				viewHolder.user_head_icon_img.setImageResource(R.drawable.user_default);
			}
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView user_head_icon_img;
		public TextView user_name_tv;
		public TextView user_account_tv;
		public Button addFriendBtn;
	}
	
	/**
	 * Must be called before rows are bound for every button to receive the listener.
	 */
	public void setAddFriendOnClickListener(View.OnClickListener addFriendOnClickListener) {
		this.addFriendOnClickListener = addFriendOnClickListener;
	}
}
