/*
 * Binds a list of MinsuExpert records to rows inflated from service_expert_list_item, and reuses
 * rows through a ViewHolder kept in each view's default tag. Callers swap in a list with setData,
 * and getCount reads its size. Each row shows the name, a summary chosen by the expert's type and
 * an image loaded through Utils. The row also carries the expert id under the item_id tag key.
 */
package com.syvovex.minsuka.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.home.model.MinsuExpert;
import com.syvovex.minsuka.util.Utils;

import java.util.ArrayList;

public class ServiceListAdapter extends BaseAdapter {

	Context context = null;
	String catid = "";
	/**
	 * setData stores the caller's list object itself, so later changes the caller makes to that
	 * list show up here.
	 */
	public ArrayList<MinsuExpert> list = new ArrayList<MinsuExpert>();

	public ServiceListAdapter(Context _context) {
		this.context = _context;
	}

	public void setData(ArrayList<MinsuExpert> _list) {
		list = _list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed and the id is always 0. The row's expert id is kept instead as
		// the view's item_id tag, set in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MinsuExpert temp = list.get(position);

		ViewHolder holder = null;
		// A recycled view without a holder tag is treated like a missing view and inflated again,
		// because the holder is read back from the default tag.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater aInflater = LayoutInflater.from(context);
			convertView = aInflater.inflate(R.layout.service_expert_list_item,
					null);
			
			 ImageView iv_image = (ImageView) convertView
			 .findViewById(R.id.iv_image);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);

			holder = new ViewHolder();
			holder.iv_image = iv_image;
			holder.tv_title = tv_title;
			holder.tv_summary = tv_summary;
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		holder.tv_title.setText(temp.name);
		// Type 3 shows the source in brackets. Any other type shows years and school: workTime "5"
		// with finishSchool "X" becomes "从业5年，X".
		if(temp.type==3){
			String description="【"+temp.source+"】";
			 holder.tv_summary.setText(description);
		}else{
			String description="从业"+temp.workTime+"年，"+temp.finishSchool;
			 holder.tv_summary.setText(description);
		}
		
		Utils.setExpertUrlImage(holder.iv_image, temp.imageurl);
		// The id goes under the item_id key so that it does not overwrite the holder stored in the
		// default tag.
		convertView.setTag(R.id.item_id, temp.id);

		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_title;
		TextView tv_summary;

	}

}
