/*
 * Fragment that inflates the fragment_home layout and finds its CustomViewPager. newInstance logs
 * and then creates the fragment. onCreateView inflates the layout first, because initView and
 * initViewPager both rely on parentView, and then returns that view.
 */
package com.syvovex.minsuka.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.view.CustomViewPager;

public class demoFragment extends Fragment implements View.OnClickListener {

	private View parentView;
	private CustomViewPager mPager;

	public static demoFragment newInstance() {
		LogUtil.logzjp("ServiceFragment newInstance()");
		return new demoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logzjp("ServiceFragment onCreateView");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; attaching it here as well would give the view two parents.
		parentView = inflater.inflate(R.layout.fragment_home, container, false);
		initView();
		initViewPager();
		return parentView;
	}

	private void initViewPager() {
		// The search runs on parentView, so it only works after inflation. The cast throws if the
		// viewpager id in the layout is not a CustomViewPager.
		mPager = (CustomViewPager) parentView.findViewById(R.id.viewpager);
	}


	private void initView() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;

		}
	}

}
