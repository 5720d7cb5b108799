/*
 * Feeds a horizontal RecyclerView with MinsuExpert entries, one home_expert_item per entry showing
 * the expert's name and image. Clicks on an item go to an optional OnItemClickLitener. The
 * listener is read when the click happens, so one set after binding still receives clicks. setData
 * only swaps the list reference, so the caller must notify the RecyclerView before it redraws.
 */
package com.syvovex.minsuka.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.home.model.MinsuExpert;
import com.syvovex.minsuka.util.Utils;

import java.util.ArrayList;

/**
 * 首页横向的民宿达人列表
 */
public class ExpertRecyclerViewAdapter extends RecyclerView.Adapter<ExpertRecyclerViewAdapter.ViewHolder> {

	private Context context;
	private ArrayList<MinsuExpert> list;
	private OnItemClickLitener mOnItemClickLitener;

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public ExpertRecyclerViewAdapter(Context context, ArrayList<MinsuExpert> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(ArrayList<MinsuExpert> list) {
		this.list = list;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero items, so binding never runs on it.
		return list == null ? 0 : list.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with attachToRoot false lets the item's layout params resolve against the
		// RecyclerView, which attaches the view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.home_expert_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		MinsuExpert temp = list.get(position);
		holder.tv_name.setText(temp.name);
		Utils.setExpertUrlImage(holder.iv_image, temp.imageurl);

		// The listener is re-set on every bind. getAdapterPosition is read at click time, so after
		// inserts or removals it gives the current index rather than the index at bind. It can be
		// RecyclerView.NO_POSITION while an update is pending.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickLitener != null) {
					mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
				}
			}
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_image;
		TextView tv_name;

		ViewHolder(View view) {
			super(view);
			iv_image = (ImageView) view.findViewById(R.id.iv_image);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
		}
	}
}
