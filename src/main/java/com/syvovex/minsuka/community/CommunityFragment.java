/*
 * Holds the community tab: onCreateView inflates fragment_community, runs initView, and 300 ms
 * later posts CODE_INIT_DATA, which the handler sends on to initData.
 */
package com.syvovex.minsuka.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.util.LogUtil;

public class CommunityFragment extends Fragment implements
		View.OnClickListener {

	//Handler 消息类型
	private static final int CODE_INIT_DATA = 1;
	private static final int CODE_LOCAL_SUCCESS = 2;

	private Context context;
	private View parentView;
	private int page=1;
	
	/**
	 * Built without an arguments bundle, so the fragment reads no settings from its creator.
	 */
	public static CommunityFragment newInstance(){
		return new CommunityFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logzjp("CommunityFragment onCreateView");
		context = getActivity();
		parentView = inflater.inflate(R.layout.fragment_community, container, false);
		initView();
		// The delay hands the view back to the host before initData runs from the handler.
		mHandler.sendEmptyMessageDelayed(CODE_INIT_DATA, 300);
		return parentView;
	}
	
	private void initView() {
		
	}

	/**
	 * Sorts messages by what; codes other than the two constants fall through to the default
	 * branch.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_INIT_DATA:
				initData();
				break;
			case CODE_LOCAL_SUCCESS:
				new Thread(){
					public void run() {
					};
				}.start();
				break;
			default:
				break;
			}
		};
	};
	private boolean isInitData=false;
	private void processData() {
	}

	public void initData() {
	}
	@Override
	public void onClick(View view) {
	}
}
