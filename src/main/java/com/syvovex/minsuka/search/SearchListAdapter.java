/*
 * Adapter that turns a list of SearchItem into search_list_item rows, reusing row views through a
 * ViewHolder stored as the view tag. setData keeps the caller's list reference, so changes the
 * caller makes to that list show up after notifyDataSetChanged. getItem returns null and getItemId
 * returns 0, so callers look items up in their own list by position. Each row shows name and
 * introduce, downloads its image when imageurl is non-empty, and carries the item id under the
 * R.id.item_id tag.
 */
package com.syvovex.minsuka.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.search.model.SearchItem;
import com.syvovex.minsuka.util.DownloadImageTask;
import com.syvovex.minsuka.util.LogUtil;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {
	Context context = null;
	public ArrayList<SearchItem> list = new ArrayList<>();
	String catid = "";

	public SearchListAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<SearchItem> list) {
		this.list = list;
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
		SearchItem temp = list.get(position);
		ViewHolder holder;
		LogUtil.logzjp("ServiceListAdapter getView,position=" + position);
		// A recycled view without a holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
			ImageView iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tv_summary = (TextView) convertView
					.findViewById(R.id.tv_summary);
			holder = new ViewHolder();
			holder.iv_image = iv_image;
			holder.tv_title = tv_title;
			holder.tv_summary = tv_summary;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_title.setText(temp.name);
		holder.tv_summary.setText(temp.introduce);
		// Visibility is reset first because a recycled row may have been hidden for an earlier
		// item with no image.
		holder.iv_image.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(temp.imageurl)) {
			// Clearing the bitmap keeps a reused row from holding a previous item's picture.
			holder.iv_image.setImageBitmap(null);
			holder.iv_image.setVisibility(View.GONE);
		} else {
			new DownloadImageTask(holder.iv_image).execute(temp.imageurl);
		}

		// Stored under a key, so it does not replace the untagged holder read back at the top of
		// getView.
		convertView.setTag(R.id.item_id, temp.id);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_title;
		TextView tv_summary;
	}

}
