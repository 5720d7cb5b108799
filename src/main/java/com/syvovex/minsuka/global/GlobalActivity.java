/*
 * Screen with two swipeable pages, a mainland page and a global page, switched by swiping or by
 * two radio buttons kept in step with the pager. Both pages share one clearable search box. Each
 * text change is trimmed and sent to the check method of whichever page the mainland button marks
 * as current. The search icon opens GlobalSearchActivity with the typed name. The first page's
 * initData runs at startup, and each page's initData runs again whenever that page is selected.
 */
package com.syvovex.minsuka.global;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.sortlistview.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.BasePager;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.view.CustomViewPager;
import com.syvovex.minsuka.view.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 去渡假
 */
public class GlobalActivity extends BaseActivity implements OnClickListener{
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.rb_mainland)
	private RadioButton rb_mainland;
	@ViewInject(R.id.rb_gangaotai)
	private RadioButton rb_gangaotai;
	@ViewInject(R.id.viewpager)
	private CustomViewPager viewpager;
	@ViewInject(R.id.filter_edit)
	private ClearEditText mClearEditText;
	private ViewPagerScroller viewPagerScroller;
	/**
	 * Index order fixes pager positions, 0 mainland and 1 global; the radio-button cases and the
	 * adapter rely on it.
	 */
	private List<BasePager> Pagers=new ArrayList<BasePager>();
	private MyPagerAdapter adapter;
	
	private String  city_name;
	private MainlandPager mainlandPager;
	private GlobalPager globalPager;
	
	/**
	 * Message 0 reruns the first page's initData on this activity's thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Pagers.get(0).initData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global);
		// Must precede initData, because injection fills viewpager and mClearEditText, which
		// initData uses at once.
		initView();
		initData();
	}
	
	private void initView(){
		ViewUtils.inject(this);
		tv_title.setText(R.string.global_minsu);
	}
	
	private void initData(){
		viewpager.setPagingEnabled(true);
		
		//设置ViewPager的滚动时间
		viewPagerScroller=new ViewPagerScroller(this);
		viewPagerScroller.setScrollDuration(300);
		viewPagerScroller.initViewPagerScroll(viewpager);
		
		// Cleared so the list holds exactly the two pagers, in position order.
		Pagers.clear();
		// Both pagers receive the same edit box, so both read and react to the one search field.
		mainlandPager = new MainlandPager(this,mClearEditText);
		globalPager = new GlobalPager(this,mClearEditText);
		Pagers.add(mainlandPager);
		Pagers.add(globalPager);
		
		adapter=new MyPagerAdapter();
		viewpager.setAdapter(adapter);
		// The page-change listener is registered only afterwards, so selecting page 0 fires
		// nothing; the explicit initData call below covers the first page.
		viewpager.setCurrentItem(0);
		//初始化首页数据
		Pagers.get(0).initData();
		
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogUtil.logzjp("onPageSelected, position="+position);
				switch (position) {
				case 0:
					rb_mainland.setChecked(true);
					rb_gangaotai.setChecked(false);
					break;
				case 1:
					rb_mainland.setChecked(false);
					rb_gangaotai.setChecked(true);
					break;
				}
				// Runs on every selection, not only the first, so the pager's own initData decides
				// whether to reload.
				Pagers.get(position).initData();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The mainland button's state, not the pager index, picks the target; both paths
				// that change pages set the buttons together, so they match. For example, input "
				// Paris " reaches check as "Paris".
				if(rb_mainland.isChecked()){
					mainlandPager.check(s.toString().trim());			
				}else{
					globalPager.check(s.toString().trim());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	
	@OnClick({R.id.iv_back, R.id.rb_mainland, R.id.rb_gangaotai,R.id.iv_search})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rb_mainland:
			// Setting the buttons here as well keeps them right even when the chosen page was
			// already current and no selection event fires.
			viewpager.setCurrentItem(0);
			rb_mainland.setChecked(true);
			rb_gangaotai.setChecked(false);
			break;
		case R.id.rb_gangaotai:
			viewpager.setCurrentItem(1);
			rb_mainland.setChecked(false);
			rb_gangaotai.setChecked(true);
			break;
		case R.id.iv_search:
			searchCity();
			break;
		}
	}
	
	/**
	 * 搜索城市
	 */
	private void searchCity(){
		// Trimming makes whitespace-only input count as empty, so "   " becomes "" and shows the
		// prompt toast instead of searching.
		city_name = mClearEditText.getText().toString().trim();
		if(TextUtils.isEmpty(city_name)){
			ToastUtil.show(GlobalActivity.this, R.string.input_search_city);
			return;
		}
		// Connectivity is checked only here, before leaving this screen; with no network the toast
		// is shown and no activity starts.
		if(NetworkUtils.isNetworkConnected(this)){
			Intent intent=new Intent(GlobalActivity.this, GlobalSearchActivity.class);
			intent.putExtra("city_name", city_name);
			startActivity(intent);
		} else {
			ToastUtil.show(GlobalActivity.this, R.string.no_network);
		}
	}

	private class MyPagerAdapter extends PagerAdapter{
		
		/**
		 * The removed view is the pager's own root view, so instantiateItem can re-add that same
		 * view later and page state survives.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((CustomViewPager)container).removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((CustomViewPager)container).addView(Pagers.get(position).getRootView());
			// Returning the very view just added lets isViewFromObject match it by identity.
			return Pagers.get(position).getRootView();
		}

		@Override
		public int getCount() {
			return Pagers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
	}
	

}
