/*
 * Stand-in for the sortlistview library (com.example.sortlistview), which no package registry
 * serves: only the members this app calls. Rows come from the app's item layout.
 */
package com.example.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvovex.minsuka.R;

import java.util.List;

/** The sorted names, with the letter header shown above the first name of each letter. */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** Shows another list, such as the filtered one. */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
		}
		TextView tvLetter = (TextView) convertView.findViewById(R.id.catalog);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
		SortModel model = list.get(position);
		String letter = model.getSortLetters();
		if (position == getPositionForSection(letter.charAt(0))) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(letter);
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		tvTitle.setText(model.getName());
		return convertView;
	}

	/** The position of the first name filed under the letter, or -1 when there is none. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
