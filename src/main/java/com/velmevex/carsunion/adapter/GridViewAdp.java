/*
 * Feeds a grid of members, each cell showing a name and an avatar. It recycles cells through a
 * tagged `ViewHolder` and loads avatars the same way as the search list, matching the async
 * callback to its cell by the URL set as the `ImageView` tag.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.MyUser;
import com.velmevex.carsunion.utils.AsyncImageLoader;

import java.util.List;

public class GridViewAdp extends BaseAdapter{
	/**
	 * Must be non-null, since `getCount` and `getView` use it without a check.
	 */
	private List<MyUser> joinList;
	private LayoutInflater inflater;
	private AsyncImageLoader ail;
	private GridView gridView;
	public GridViewAdp(List<MyUser> _joinList,Context _mCnt,GridView _gridView){
		joinList = _joinList;
		inflater = LayoutInflater.from(_mCnt);
		ail = new AsyncImageLoader(_mCnt);
		gridView = _gridView;
	}
	@Override
	public int getCount() {
		return joinList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters here, returns the actual user.
		return joinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.member_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		String logoUrl = joinList.get(position).getUserheadimage();
		// An empty or null path shows the default avatar and makes no request.
		if (logoUrl == null || "".equals(logoUrl)) {
			holder.icon.setImageResource(R.drawable.user_default);
		} else {
			holder.icon.setTag("http://203.0.113.10:8030" + logoUrl);
			// 加载图片

			Drawable cacheImage = ail.loadDrawable("http://203.0.113.10:8030" + logoUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Looked up in the grid rather than captured from the holder. A
							// recycled cell now showing a different URL is therefore skipped.
							ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// Uses the returned drawable when available, otherwise the default until the callback
			// fills it in.
			if (cacheImage != null) {
				holder.icon.setImageDrawable(cacheImage);
			} else {
				holder.icon.setImageResource(R.drawable.user_default);
			}
		}
		
		
		
		
		holder.name.setText(joinList.get(position).getName());
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		ImageView icon;
	}

}
