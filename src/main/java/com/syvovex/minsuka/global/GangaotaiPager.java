/*
 * Page that shows up to eight hot cities as tappable labels, each opening the search screen for
 * that city. initView must run before initData, because the handler writes into the labels that
 * initView finds. initData loads the list on a worker thread and then posts message 0. The handler
 * checks that at least one city arrived, marks the page loaded and fills the labels. Tapping a
 * label reads back its city-name tag and passes it on as the city_name extra.
 */
package com.syvovex.minsuka.global;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.global.model.City;
import com.syvovex.minsuka.global.model.GlobalUtil;
import com.syvovex.minsuka.main.BasePager;
import com.syvovex.minsuka.util.LogUtil;

import java.util.ArrayList;

/**
 * 港澳台
 */
public class GangaotaiPager extends BasePager implements OnClickListener{

	private View mainView;
	/**
	 * Becomes true only after a non-empty list arrives, so a null or empty result lets a later
	 * initData call load again.
	 */
	private boolean isInitData=false;
	/**
	 * Replaced wholesale by the worker thread's result, which may be null; isHavaData checks for
	 * that before anything reads it.
	 */
	private ArrayList<City> hot_city_list=new ArrayList<City>();
	/**
	 * Eight fixed slots filled in order from hot_city_list indexes 0 to 7, as far as the list goes.
	 */
	private TextView 
	tv_city1,
	tv_city2,
	tv_city3,
	tv_city4,
	tv_city5,
	tv_city6,
	tv_city7,
	tv_city8
	;
	
	public GangaotaiPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		LogUtil.logzjp("MainlandPager initView");
		mainView=View.inflate(context, R.layout.global_gangaotai_page, null);
		tv_city1=(TextView) mainView.findViewById(R.id.tv_city1);
		tv_city2=(TextView) mainView.findViewById(R.id.tv_city2);
		tv_city3=(TextView) mainView.findViewById(R.id.tv_city3);
		tv_city4=(TextView) mainView.findViewById(R.id.tv_city4);
		tv_city5=(TextView) mainView.findViewById(R.id.tv_city5);
		tv_city6=(TextView) mainView.findViewById(R.id.tv_city6);
		tv_city7=(TextView) mainView.findViewById(R.id.tv_city7);
		tv_city8=(TextView) mainView.findViewById(R.id.tv_city8);
		return mainView;
	}
	
	@Override
	public void initData() {
		/** 未初始化时在子线程加载热门城市*/
		if(!isInitData){
			LogUtil.logzjp("MainlandPager 没有初始化,isInitData="+isInitData);
			new Thread(){
				@Override
				public void run() {
					// Written on the worker thread and read in the handler only after the message
					// below is delivered.
					hot_city_list=GlobalUtil.getHotCityList2();
					mHandler.sendEmptyMessage(0);
				}
			}.start();
		} else {
			LogUtil.logzjp("MainlandPager已经初始化,isInitData="+isInitData);
		}
	}
	
	/**
	 * Created during construction with no Looper argument, so handleMessage runs on the thread
	 * that built the pager, where the labels can be touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(isHavaData()){
					LogUtil.logzjp("mHandler Thread="+Thread.currentThread().getName());
					isInitData =true;
					processData();
				}else {
					LogUtil.logzjp("MainlandPager 没有数据");
				}
				break;
			}
		};
	};
	
	/**
	 * isHavaData guarantees one city; a list with fewer than eight fills the first slots and leaves
	 * the rest blank and without a listener.
	 */
	private void processData(){
		int size=hot_city_list.size();
		tv_city1.setText(hot_city_list.get(0).cityname);
		// The tag under R.id.city_name is what onClick reads back, so the text and the tag always
		// hold the same name.
		tv_city1.setTag(R.id.city_name, hot_city_list.get(0).cityname);
		if(size>1){
			tv_city2.setText(hot_city_list.get(1).cityname);
			tv_city2.setTag(R.id.city_name, hot_city_list.get(1).cityname);
		}
		if(size>2){
			tv_city3.setText(hot_city_list.get(2).cityname);
			tv_city3.setTag(R.id.city_name, hot_city_list.get(2).cityname);
		}
		if(size>3){
			tv_city4.setText(hot_city_list.get(3).cityname);
			tv_city4.setTag(R.id.city_name, hot_city_list.get(3).cityname);
		}
		if(size>4){
			tv_city5.setText(hot_city_list.get(4).cityname);
			tv_city5.setTag(R.id.city_name, hot_city_list.get(4).cityname);
		}
		if(size>5){
			tv_city6.setText(hot_city_list.get(5).cityname);
			tv_city6.setTag(R.id.city_name, hot_city_list.get(5).cityname);
		}
		if(size>6){
			tv_city7.setText(hot_city_list.get(6).cityname);
			tv_city7.setTag(R.id.city_name, hot_city_list.get(6).cityname);
		}
		if(size>7){
			tv_city8.setText(hot_city_list.get(7).cityname);
			tv_city8.setTag(R.id.city_name, hot_city_list.get(7).cityname);
		}
		
		tv_city1.setOnClickListener(this);
		if(size>1) tv_city2.setOnClickListener(this);
		if(size>2) tv_city3.setOnClickListener(this);
		if(size>3) tv_city4.setOnClickListener(this);
		if(size>4) tv_city5.setOnClickListener(this);
		if(size>5) tv_city6.setOnClickListener(this);
		if(size>6) tv_city7.setOnClickListener(this);
		if(size>7) tv_city8.setOnClickListener(this);
	}
	
	/** 是否有数据*/
	private boolean isHavaData(){
		LogUtil.logzjp("MainlandPager isHavaData");
		if(hot_city_list!=null && hot_city_list.size()>0)
			return true;
		else 
			return false;
	}

	@Override
	public void onClick(View v) {
		// For example, tapping the third label after a five-city load yields
		// hot_city_list.get(2).cityname; unfilled labels never reach here because they have no
		// listener.
		String city_name = (String) v.getTag(R.id.city_name);
		LogUtil.logzjp("onClick city_name="+city_name);
		Intent intent=new Intent(context, GlobalSearchActivity.class);
		intent.putExtra("city_name", city_name);
		context.startActivity(intent);
	}
	
	 
	
}
