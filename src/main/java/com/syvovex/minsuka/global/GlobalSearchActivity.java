/*
 * Lists lodging for one city, paged from a POST endpoint, in a pull-to-refresh list. onCreate runs
 * initView, which reads the city_name extra and wires the refresh listener, then initData, which
 * starts the first request. Each successful response replaces or extends data_list depending on
 * page and posts message 0 to mHandler, which shows the list through processData or shows the
 * no-data panel. The page counter is shared by pull-down, which resets it to 1, and by scroll
 * loading, which asks for whatever page comes next.
 */
package com.syvovex.minsuka.global;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.global.adapter.GlobalSearchListAdapter;
import com.syvovex.minsuka.global.model.GlobalItem;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshBase;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshListView;
import com.syvovex.minsuka.util.JsonUtil;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 点击城市后进入的页面：按城市名分页获取民宿列表 */
public class GlobalSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {



	@ViewInject(R.id.refreshListView)
	private PullToRefreshListView refreshListView;


	///// 网络失败、没数据 布局/////
	@ViewInject(R.id.ll_nodata)
	private View ll_nodata;

	@ViewInject(R.id.nodata_image)
	private ImageView nodata_image;

	@ViewInject(R.id.nodata_text)
	private TextView nodata_text;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;


	/**
	 * Starts empty, so the no-data panel is chosen until a non-empty page arrives; page 1 replaces
	 * it with the parsed list and later pages append to it.
	 */
	private ArrayList<GlobalItem> data_list = new ArrayList<GlobalItem>(); 

	private GlobalSearchListAdapter adapter;
	
	
	/**** 全球城市分页 ******/
	private int page = 1;
	/****
	 * 一级标志，如：是否下载了数据
	 *******/
	private boolean isInitData = false;
	
	/** 传递过来的城市名字**/
	private String city_name;




	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_search);

		initView();

		initData();

	}

	private void initView() {
		ViewUtils.inject(this); // 注入view和事件

		// The title and every request use this extra, which GlobalPager.enterCityDetail sets.
		city_name = getIntent().getStringExtra("city_name");
		
		tv_title.setText(city_name);
		
		// Further pages load when the list is scrolled to its end, not by pulling up.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.logzjp("GlobalSearchActivity onPullDownToRefresh");
				// Resetting to 1 makes the next response replace data_list instead of appending to
				// it.
				page = 1;
				getNewItemPagerData();
				refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.logzjp("GlobalSearchActivity onPullUpToRefresh");
				// Uses the current page, which was already moved past the last page that returned
				// rows.
				getNewItemPagerData();
				refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
			}
		});
		
		adapter = new GlobalSearchListAdapter(this);
		refreshListView.getRefreshableView().setAdapter(adapter);
		refreshListView.setHasMoreData(false); // 一开始 没有更多的数据

	}
	
    

	private void initData() {
		if (!isInitData) { // 如果没有初始化过数据
			LogUtil.logzjp("GlobalSearchActivity 没有 初始化了数据，");
			if (NetworkUtils.isNetworkConnected(this)) {
				showProgress(2);
				getNewItemPagerData();
			} else {
				ToastUtil.show(this, R.string.no_network);
				// The list is hidden and the clickable network-error panel is shown; tapping it
				// calls initData again.
				refreshListView.setVisibility(View.GONE);
				setNonet();
			}
		} else {
			LogUtil.logzjp("GlobalSearchActivity初始化了数据，");
			// Redraws from the data already held, without a new request.
			mHandler.sendEmptyMessage(0); // 开始刷新UI
		}
		
	}

	/**
	 * 返回键、重新加载
	 */
	@OnClick({R.id.iv_back,R.id.ll_nodata})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_nodata: 
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only logs the position; no screen opens.
		LogUtil.logzjp("点击了item , position="+position);
	}


	private void processData() {
		LogUtil.logzjp("ExpertPager processData");
		
		refreshListView.setVisibility(View.VISIBLE);
		adapter.setData(data_list);
		adapter.notifyDataSetChanged();
		
		// Turns scroll loading back on after every redraw; an empty later page is reported only by
		// toast.
		refreshListView.setHasMoreData(true);
		
		closeRefreshView();
		
	}


	/**
	 * 刷新最新一页的数据
	 */
	private void getNewItemPagerData() {

		RequestParams params = new RequestParams();
		// The page and city fields select which slice of this city's list the server returns.
		params.addBodyParameter("currentTime", Utils.getStringDate("yyyy-MM-dd HH:mm:ss"));
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("city", city_name);
		String url = "http://api.lodging.example/houseapp/home/searchList.html";
		LogUtil.logzjp("获取城市民宿列表url="+url);

		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (!TextUtils.isEmpty(responseInfo.result)) {

					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						if (code == 0) { // 只有在code==0 的时候才去解析内容
							// Without "data" there is no list, which counts as an empty page.
							JSONObject data = jsonObject.optJSONObject("data");
							JSONArray list = data == null ? null : data.optJSONArray("list");
							
							ArrayList<GlobalItem> templist = JsonUtil.getCityMinsulist(list);
							
							if (templist != null && templist.size()>0) {
								
								LogUtil.logzjp("得到城市民宿列表templist.size()="+templist.size()+",page="+page);
								// Page 1 replaces the list, so a pull-down after scrolling drops
								// the earlier pages; any later page is appended.
								if (page == 1) {
									data_list = templist;
									ToastUtil.show(MyApplication.getContext(), R.string.refresh_success);
								} else {
									data_list.addAll(templist);
									ToastUtil.show(MyApplication.getContext(), R.string.get_more_data);
								}
								
								// Advanced only after a non-empty page, so an empty reply leaves
								// the same page to be asked for again. For example, page 1 returns
								// rows, page becomes 2, and the next scroll load asks for page 2.
								page++;
								
								
							} else { // 列表为空
								
								LogUtil.logzjp("得到城市民宿列表templist为空=,page="+page);
								if (page == 1) {
									ToastUtil.show(MyApplication.getContext(), R.string.get_no_data);
								} else {
									ToastUtil.show(MyApplication.getContext(), R.string.get_no_more_data);
								}
							}
							
						} else {
							ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
					}
				} 
				// Sent even when the body is empty or failed to parse, so the view falls back to
				// whatever data_list already holds.
				mHandler.sendEmptyMessage(0); // 开始刷新UI
				closeRefreshView();
				hideProgress();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure sends no message 0, so the list stays as it was last drawn.
				ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
				closeRefreshView();
				hideProgress();
			}
		});
	}
	
	
	/**
	 * 是否有数据
	 * @return
	 */
	private boolean isHavaData() {
		LogUtil.logzjp(" isHavaData");
		if (data_list != null && data_list.size() >0) {
			return true;
		} 
		return false;
	}


	private void closeRefreshView() { // 关闭刷新视图
		// Both states are ended because the same request serves both pull-down and scroll loading.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}


	/**** 提示没有数据时 调用 ****/
	private void setNodata() {
		nodata_image.setBackgroundResource(R.drawable.no_data_icon);
		nodata_text.setText(R.string.no_data);
		// The no-data panel is not clickable, so only the network-error panel triggers a retry.
		ll_nodata.setClickable(false);
	}

	/**** 提示网络出问题时 调用 ****/
	private void setNonet() {
		nodata_image.setBackgroundResource(R.drawable.net_error);
		nodata_text.setText(R.string.net_error);
		ll_nodata.setClickable(true);
	}




	/**
	 * Message 0 redraws from data_list; message 1 reruns initData.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
            case 0:
				
				if (isHavaData()) {
					processData(); // 处理数据
				} else {
					LogUtil.logzjp("GlobalSearchActivity 没有数据");
					// processData() shows the list again once data arrives.
					refreshListView.setVisibility(View.GONE);
					setNodata();
				}
				break;
				
				case 1:
					
					initData();
					
					break;

			default:
				break;

			}

		}

	};

}
