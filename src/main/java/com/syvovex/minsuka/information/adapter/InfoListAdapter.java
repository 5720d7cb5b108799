/*
 * Binds Information records to rows of a list, one info_list_item layout per record showing title,
 * source, time and image. setData replaces the list, and getCount reads its size. getView reuses a
 * recycled row when it holds a ViewHolder, fills it, and tags the row with the record's id under
 * R.id.item_id.
 */
package com.syvovex.minsuka.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.home.model.Information;
import com.syvovex.minsuka.util.Utils;

import java.util.ArrayList;

public class InfoListAdapter extends BaseAdapter {

	Context context = null;
	/**
	 * Starts empty, so getCount is 0 before setData runs. setData stores the caller's reference as
	 * is, and a null list would make getCount throw.
	 */
	public ArrayList<Information> list = new ArrayList<Information>();

	public InfoListAdapter(Context _context) {
		this.context = _context;
	}

	public void setData(ArrayList<Information> _list) {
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
		Information temp = list.get(position);
		ViewHolder holder;
		// A row is reused only when its plain tag holds a holder. The keyed id tag set below sits
		// in its own slot and is not returned by getTag().
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.info_list_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(temp.title);
		holder.tv_from.setText(temp.from);
		holder.tv_time.setText(temp.time);
		Utils.setUrlImage(holder.iv_image, temp.imageurl);
		// Stored under a separate key so the ViewHolder in the plain tag is kept.
		convertView.setTag(R.id.item_id, temp.id);
		return convertView;
	}

	/**
	 * Caches the child views once per inflated row, so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		ImageView iv_image;
		TextView tv_title;
		TextView tv_from;
		TextView tv_time;
	}

}
