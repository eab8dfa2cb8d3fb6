/*
 * Binds a list of MyMenu entries to list_item_left_menu rows, each with an icon and a name. A new
 * row is inflated and its two views are cached in a ViewHolder on the tag. A reused row gets its
 * holder back from the tag. Either way, the menu at the position then rebinds both views.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevex.carsunion.R;
import com.velmevex.carsunion.model.MyMenu;

import java.util.List;

/**
 * 侧边栏菜单: 每行一个图标和菜单名
 */
public class LeftMenuAdapter extends BaseAdapter {

	private List<MyMenu> menuList;
	private LayoutInflater inflater;

	public LeftMenuAdapter(Context context, List<MyMenu> menuList) {
		this.menuList = menuList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null menu list reads as zero rows.
		return menuList == null ? 0 : menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_left_menu, null);
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
			holder.menuName = (TextView) convertView.findViewById(R.id.menuName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyMenu menu = menuList.get(position);
		// menuIcon is a drawable resource id, so it goes through setImageResource rather than a
		// Bitmap.
		holder.menuIcon.setImageResource(menu.menuIcon);
		holder.menuName.setText(menu.menuName);
		return convertView;
	}

	class ViewHolder {
		ImageView menuIcon;
		TextView menuName;
	}
}
