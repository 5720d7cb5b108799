/*
 * Binds GlobalItem records to rows of the city homestay list, one global_search_list_item layout
 * per record showing name, address, phone and image. setData replaces the list, and getCount reads
 * its size. getView reuses a recycled row when it carries a ViewHolder, fills it from the record
 * at that position, and tags the row with the record's id under R.id.item_id.
 */
package com.syvovex.minsuka.global.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.global.model.GlobalItem;
import com.syvovex.minsuka.util.Utils;

import java.util.ArrayList;

/** 城市民宿列表 */
public class GlobalSearchListAdapter extends BaseAdapter {

	Context context = null;
	/**
	 * Starts empty, so getCount returns 0 until setData runs. setData keeps the caller's reference
	 * rather than copying it, and a null list would make getCount fail.
	 */
	public ArrayList<GlobalItem> list = new ArrayList<GlobalItem>();

	public GlobalSearchListAdapter(Context _context) {
		this.context = _context;
	}

	public void setData(ArrayList<GlobalItem> _list) {
		list = _list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GlobalItem temp = list.get(position);

		ViewHolder holder = null;
		// Reuses a row only when its plain tag holds a holder. The keyed id tag set further down
		// does not count, because it lives in a separate slot.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.global_search_list_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(temp.name);
		holder.tv_address.setText(temp.address);
		holder.tv_phone.setText(temp.phone);
		Utils.setUrlImage(holder.iv_image, temp.imageurl);
		// Kept under its own key so the ViewHolder in the plain tag stays intact.
		convertView.setTag(R.id.item_id, temp.id);

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_address;
		TextView tv_phone;
	}

}
