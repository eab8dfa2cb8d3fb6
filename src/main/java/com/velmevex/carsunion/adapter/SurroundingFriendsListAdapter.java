/*
 * Shows nearby users from a NearFriend list with account, name, distance in meters, an action
 * button and an avatar fetched through AsyncImageLoader. The button's label and enabled state come
 * from the flag string. Its tag carries the row position, so the single listener given to
 * setOnclickListener can tell rows apart. Each avatar ImageView is tied to its full URL through
 * its tag, and when a download finishes the callback searches the ListView for a view with that
 * tag, so an image only lands in a row that still shows that URL.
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
import com.velmevex.carsunion.model.NearFriend;
import com.velmevex.carsunion.utils.AsyncImageLoader;

import java.util.List;

public class SurroundingFriendsListAdapter extends BaseAdapter {

	private List<NearFriend> list;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;// 异步图片加载类
	/**
	 * Shared by every row's button. It must be set through setOnclickListener before rows are
	 * built, because getView attaches whatever value this field holds at that moment.
	 */
	private View.OnClickListener clickListener;// 操作按钮事件
	private Context context;
	/**
	 * Searched in the image callback to find the row whose ImageView still has the finished URL as
	 * its tag.
	 */
	private ListView listView;

	public SurroundingFriendsListAdapter(Context context,
			List<NearFriend> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.asyncImageLoader = new AsyncImageLoader(context);
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		NearFriend bean = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.list_item_surrounding_friends, null);
			viewHolder.user_head_icon_img = (ImageView) convertView
					.findViewById(R.id.user_head_icon_img);
			viewHolder.distance_tv = (TextView) convertView
					.findViewById(R.id.distance_tv);
			viewHolder.user_name_tv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			viewHolder.actionBtn = (Button) convertView
					.findViewById(R.id.actionBtn);
			viewHolder.user_account_tv = (TextView) convertView
					.findViewById(R.id.user_account_tv);
			viewHolder.actionBtn.setOnClickListener(clickListener);
			viewHolder.actionBtn.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.user_account_tv.setText(bean.getAccount());
		viewHolder.user_name_tv.setText(bean.getName());
		viewHolder.distance_tv.setText("距离:"+bean.getDistance() + "米");
		// Listener and position are reapplied on every bind, because a recycled row's button still
		// holds the position of the record it showed before.
		viewHolder.actionBtn.setOnClickListener(clickListener);
		viewHolder.actionBtn.setTag(position);
		// 1 发消息; 0 等待验证; 其他 显示<加好友>
		if ("1".equals(bean.getFlag())) {
			viewHolder.actionBtn.setText("发消息");
			viewHolder.actionBtn.setEnabled(true);
		} else if ("0".equals(bean.getFlag())) {
			viewHolder.actionBtn.setText("等待验证");
			viewHolder.actionBtn.setEnabled(false);
		} else {
			viewHolder.actionBtn.setText("加好友");
			viewHolder.actionBtn.setEnabled(true);
		}

		// 下载头像
		String imgUrl = bean.getUserheadimage();
		// A null or empty path shows the default avatar without starting a load.
		if (imgUrl != null && !"".equals(imgUrl)) {
			// The tag must equal the URL passed to loadDrawable, since the callback finds the view
			// by that exact string. A recycled row gets a new tag, so a late image for its old
			// user finds no match.
			viewHolder.user_head_icon_img.setTag("http://203.0.113.10:8030"
					+ imgUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					"http://203.0.113.10:8030" + imgUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							// A null view means no visible row still has this URL as its tag; a
							// null drawable leaves the default avatar in place.
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null return is treated as already available and shown at once; otherwise the
			// default avatar stays until the callback swaps in the loaded image.
			if (cachedImage != null) {
				viewHolder.user_head_icon_img.setImageDrawable(cachedImage);
			} else {
				viewHolder.user_head_icon_img
						.setImageResource(R.drawable.user_default);
			}
		} else {
			viewHolder.user_head_icon_img
					.setImageResource(R.drawable.user_default);
		}

		return convertView;
	}

	/** 设置adapter操作按钮事件 */
	public void setOnclickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never reached with it.
		return list != null ? list.size() : 0;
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
		public ImageView user_head_icon_img;// 头像
		public TextView distance_tv;// 距离
		public TextView user_name_tv;// 名称
		public TextView user_account_tv;// 账号
		public Button actionBtn;// 发消息/等待验证/加好友
	}

}
