/*
 * Hosts five tab fragments in a ViewPager. The fragments are built once in initView and handed out
 * by PagerAdapter. Tab taps, swipes and a handler message from HomeFragment all go through
 * selectPage, which moves the button highlight, sets the title and changes the page. The pager
 * index order is home 0, service 1, cases 2, info 3, community 4. onCreate schedules an update
 * check at 1 s and auto-login at 2 s through mainHandler. The back key first returns to home, and
 * after that a second press within 2 s clears the web cache and ends the process.
 */
package com.syvovex.minsuka.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.cases.CasesFragment;
import com.syvovex.minsuka.community.CommunityFragment;
import com.syvovex.minsuka.global.GlobalActivity;
import com.syvovex.minsuka.home.HomeFragment;
import com.syvovex.minsuka.information.InfoDetailActivity;
import com.syvovex.minsuka.information.InfoFragment;
import com.syvovex.minsuka.personcenter.PersoncenterActivity;
import com.syvovex.minsuka.personcenter.util.PersonUtil;
import com.syvovex.minsuka.service.ServiceFragment;
import com.syvovex.minsuka.util.GloableParams;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.view.CustomViewPager;
import com.syvovex.minsuka.view.ViewPagerScroller;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	private FragmentManager fragmentManager;
	private ViewPagerScroller viewPagerScroller;
	private Button rb_home,rb_service,rb_infomation,rb_cases,rb_community;
	
	private CustomViewPager viewPager;
	private TextView tv_name;
	private ImageView iv_global_minsu;
	private ImageView iv_preson_center;
	private HomeFragment homeFragment;
	private ServiceFragment serviceFragment;
	private CasesFragment casesFragment;
	private InfoFragment infoFragment;
	private CommunityFragment communityFragment;
	
	/**
	 * Armed by the first back press in exit mode and cleared by a timer 2 s later. Being static,
	 * it is shared by every instance.
	 */
	private static Boolean isExit = false;
	/**
	 * False until the first back press. No code shown here sets it back to false.
	 */
	private boolean isDfShow;

	/**
	 * Message 0 opens the info tab, 1 checks for updates and 2 runs auto-login.
	 */
	private Handler mainHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.logzjp("点击查看更多");
				selectPage(rb_infomation, 3);
				break;
			case 1:
				checkUpdate();
				break;
			case 2:
				PersonUtil.autoLogin(MainActivity.this);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// The update check fires 1 s after creation.
		mainHandler.sendEmptyMessageDelayed(1, 1000);
		
		// Both values are read before the auto-login message scheduled at 2 s is handled.
		MyApplication.USERID = getString("userId", "");
		MyApplication.TOKENID = getString("tokenId", "");
		mainHandler.sendEmptyMessageDelayed(2, 2000);
	}
	
	private void initView(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		GloableParams.WIN_WIDTH = metrics.widthPixels;
		GloableParams.WIN_HEIGHT = metrics.heightPixels;
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_global_minsu = (ImageView) findViewById(R.id.iv_global_minsu);
		iv_preson_center = (ImageView) findViewById(R.id.iv_preson_center);
		rb_home = (Button) findViewById(R.id.rb_home);
		rb_service = (Button) findViewById(R.id.rb_service);
		rb_infomation = (Button) findViewById(R.id.rb_infomation);
		rb_cases = (Button) findViewById(R.id.rb_cases);
		rb_community = (Button) findViewById(R.id.rb_community);
		
		rb_home.setOnClickListener(tabClickListener);
		rb_service.setOnClickListener(tabClickListener);
		rb_infomation.setOnClickListener(tabClickListener);
		rb_cases.setOnClickListener(tabClickListener);
		rb_community.setOnClickListener(tabClickListener);
		iv_global_minsu.setOnClickListener(this);
		iv_preson_center.setOnClickListener(this);
		
		//初始化选中的按钮
		selectedBtn = rb_home;
		selectedBtn.setSelected(true);
		
		//创建fragment
		homeFragment = HomeFragment.newInstance(mainHandler);
		serviceFragment = ServiceFragment.newInstance();
		casesFragment = CasesFragment.newInstance();
		infoFragment = InfoFragment.newInstance();
		communityFragment = CommunityFragment.newInstance();
		
		//初始化viewpager的配置
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		viewPager.setPagingEnabled(true);
		
		viewPagerScroller = new ViewPagerScroller(this);
		// Page transitions take 300 ms.
		viewPagerScroller.setScrollDuration(300);
		viewPagerScroller.initViewPagerScroll(viewPager);
		fragmentManager = getSupportFragmentManager();
		viewPager.setAdapter(new PagerAdapter(fragmentManager));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogUtil.logzjp("ServiceFragment onPageSelected, position="+position);
				switch (position) {
				case 0:
					selectPage(rb_home, 0);
					break;
				case 1:
					selectPage(rb_service, 1);
					break;
				case 2:
					selectPage(rb_cases, 2);
					break;
				case 3:
					selectPage(rb_infomation, 3);
					break;
				case 4:
					selectPage(rb_community, 4);
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.rb_home){
				selectPage(v, 0);
			}else if(v.getId() == R.id.rb_service){
				selectPage(v, 1);
			}else if(v.getId() == R.id.rb_cases){
				selectPage(v, 2);
			}else if(v.getId() == R.id.rb_infomation){
				selectPage(v, 3);
			}else if(v.getId() == R.id.rb_community){
				selectPage(v, 4);
			}
		}
	};
	
	//选中page
	View selectedBtn = null;
	/**
	 * Clears the old highlight, highlights v, then sets the title and page. A page outside 0 to 4
	 * still moves the highlight but leaves the title and page unchanged.
	 */
	private void selectPage(View v, int page) {
		if (selectedBtn != null) {
			selectedBtn.setSelected(false);
		}
		selectedBtn = v;
		selectedBtn.setSelected(true);
		switch (page) {
		case 0:
			tv_name.setText(R.string.home); //标题
			viewPager.setCurrentItem(0);
			break;
		case 1:
			tv_name.setText(R.string.service);
			viewPager.setCurrentItem(1);
			break;
		case 2:
			tv_name.setText(R.string.cases);
			viewPager.setCurrentItem(2);
			break;
		case 3:
			tv_name.setText(R.string.infomation);
			viewPager.setCurrentItem(3);
			break;
		case 4:
			tv_name.setText(R.string.community);
			viewPager.setCurrentItem(4);
			break;
		}
	}
	
	private class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return "fragment["+position+"]";
		}
		@Override
		public int getCount() {
			// Must match the five cases in getItem; any other position returns null.
			return 5;
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Returns the instances built in initView rather than creating new fragments.
				fragment = homeFragment;
				break;
			case 1:
				fragment = serviceFragment;
				break;
			case 2:
				fragment = casesFragment;
				break;
			case 3:
				fragment = infoFragment;
				break;
			case 4:
				fragment = communityFragment;
				break;
			}
			return fragment;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_preson_center:
			Intent ip = new Intent(this, PersoncenterActivity.class);
			startActivity(ip);
			break;
		case R.id.iv_global_minsu:
			Intent ig = new Intent(this, GlobalActivity.class);
			startActivity(ig);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exitBy2Click();
		}
		// Returns false for every key, including back.
		return false;
	}
	
    /**
     * 连续点击两次退出应用程序
     */
    private void exitBy2Click() {
    	// Trace: the first back press sets isDfShow and shows home. The second arms isExit and
    	// shows a toast. A third within 2 s exits; otherwise the timer disarms it.
    	if(isDfShow){
    		if (!isExit) {
    			isExit = true; // 准备退出
    			ToastUtil.show(this, R.string.app_backagain_msg);
    			final Timer tExit = new Timer();
    			// Runs once after 2 s and cancels its own Timer, which ends the timer's thread.
    			tExit.schedule(new TimerTask() {
    				@Override
    				public void run() {
    					isExit = false; // 取消退出
    					tExit.cancel();
    				}
    			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
    		} else {
    			// Clears the web cache, then finishes the activity. System.exit then ends the
    			// whole process.
    			clearCache();
    			finish();
    			System.exit(0);
    		}
    	}else{
    		isDfShow = true;
    		selectPage(rb_home, 0);
    	}
	}
    
    private void checkUpdate(){
		LogUtil.logzjp("检查更新");
		new UpdateManager(this).checkUpdate(1);
    }
    
    private void clearCache(){
		LogUtil.logzjp("清理web缓存");
		// Web cache clearing is delegated to InfoDetailActivity.
		InfoDetailActivity.clearWebViewCache(this);
    }
}
