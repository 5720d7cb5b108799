/*
 * Shows success cases in the fragment_cases layout, with pull-down refresh and load-more on
 * scrolling, requested by POST one page at a time. onCreateView injects the views and posts
 * CODE_INIT_DATA 300 ms later. The handler calls initData, which starts a request or, after a
 * first display, parses the SPUtil cache. Each successful reply updates data_list and page and
 * posts CODE_NET_SUCCESS. The handler then shows the rows through processData or shows the no-data
 * placeholder. data_list, page and isInitData are shared by the handler, the request callback and
 * the refresh listener.
 */
package com.syvovex.minsuka.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syvovex.minsuka.cases.adapter.CasesListAdapter;
import com.syvovex.minsuka.home.model.GetLocalData;
import com.syvovex.minsuka.home.model.SuccessCase;
import com.syvovex.minsuka.information.InfoDetailActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshBase;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshListView;
import com.syvovex.minsuka.util.JsonUtil;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.SPUtil;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragment2 extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	//Handler 消息类型
	private static final int CODE_NET_SUCCESS = 0;
	private static final int CODE_INIT_DATA = 1;
	private static final int CODE_LOCAL_SUCCESS = 2;
	//详情页 消息类型：案例
	private static final int WHAT_TYPE_CASE = 1;
	private static final String SUCCESSCASE_LIST = "http://api.caseapp.example/houseapp/case/list.html";

	private Context context;
	private View parentView;
	
	@ViewInject(R.id.refreshListView) private PullToRefreshListView refreshListView;
	@ViewInject(R.id.ll_nodata) private View ll_nodata;
	@ViewInject(R.id.nodata_image) private ImageView nodata_image;
	@ViewInject(R.id.nodata_text) private TextView nodata_text;
	@ViewInject(R.id.tv_title) private TextView tv_title;
	
	private  CasesListAdapter adapter;
	/**
	 * Backs the adapter. A first-page reply or the cache replaces it, later pages are appended,
	 * and onItemClick reads it by position.
	 */
	private  ArrayList<SuccessCase> data_list=new ArrayList<SuccessCase>();
	/**
	 * Page number for the next request. Pull-down resets it to 1 and each non-empty reply raises
	 * it by one, so after two successful loads it is 3.
	 */
	private int page=1;
	
	public static CommunityFragment2 newInstance(){
		return new CommunityFragment2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logzjp("CasesFragment onCreateView");
		context = getActivity();
		parentView = inflater.inflate(R.layout.fragment_cases, container, false);
		initView();
		// Loading starts from the handler, after the inflated view has been returned to the host.
		mHandler.sendEmptyMessageDelayed(CODE_INIT_DATA, 300);
		return parentView;
	}
	//初始化UI 初始化 控件
	private void initView() {
		// Binds the annotated view fields and the @OnClick handler; refreshListView and the
		// placeholder views are unusable until this has run.
		ViewUtils.inject(this, parentView);
		refreshListView.setPullLoadEnabled(false);
		// Loading more is tied to scrolling to the end of the list; the pull-up gesture is
		// switched off.
		refreshListView.setScrollLoadEnabled(true);
		//设置刷新 加载更多
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.logzjp("CasesFragment onPullDownToRefresh");
				// With page back at 1, the reply replaces the list and rewrites the cache rather
				// than adding to it.
				page = 1;
				getNewItemPagerData();
				refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.logzjp("CasesFragment onPullUpToRefresh");
				// Sends the page value left by the last non-empty reply, which is already the next
				// unseen page.
				getNewItemPagerData();
				refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
			}
		});
		refreshListView.getRefreshableView().setOnItemClickListener(this);
		adapter= new CasesListAdapter(context);
		refreshListView.getRefreshableView().setAdapter(adapter);
	}
	/**
	 * Every view change of the load cycle happens here; the request callback and the worker thread
	 * just post codes.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_INIT_DATA:
				initData();
				break;
			case CODE_NET_SUCCESS:
				// Reached after any successful HTTP reply, even an empty or unparseable one; an
				// empty data_list switches to the no-data placeholder.
				if(isHavaData()){
					processData();
				}else{
					LogUtil.logzjp("CasesFragment 没有数据");
					refreshListView.setVisibility(View.GONE);
					setNodata();
				}
				break;
			case CODE_LOCAL_SUCCESS:
				// Fetches local sample cases away from the handler thread, then posts
				// CODE_NET_SUCCESS so they are shown like fetched rows.
				new Thread(){
					public void run() {
						data_list=GetLocalData.getSuccessCase();
						mHandler.sendEmptyMessage(CODE_NET_SUCCESS);
					};
				}.start();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Set only by processData after a non-empty display; from then on initData reads the cache
	 * instead of calling the network.
	 */
	private boolean isInitData=false;
	/**
	 * 显示数据 ，并标记为已初始化
	 */
	private void processData() {
		isInitData=true;
		refreshListView.setVisibility(View.VISIBLE);
		adapter.setData(data_list);
		adapter.notifyDataSetChanged();
		// Stays true after every display, so each scroll to the end fires another request; an
		// empty page just shows a toast.
		refreshListView.setHasMoreData(true);
		// Stops the refresh indicator even when the rows came from the cache.
		closeRefreshView();
	}
	
	/**
	 * 未初始化时从网络获取数据，已初始化但无数据时读取本地缓存
	 */
	public void initData() {
		if(!isInitData){
			LogUtil.logzjp("CasesFragment 没有 初始化了数据，");
			if(NetworkUtils.isNetworkConnected(context)){
				//有网络 获取数据
				getNewItemPagerData();
			}else{
				//无网络 
				ToastUtil.show(context, R.string.no_network);
				refreshListView.setVisibility(View.GONE);
				setNonet();
			}
		}else{
			LogUtil.logzjp("CasesFragment初始化了数据，");
			try {
				if(data_list==null || data_list.isEmpty()){
					LogUtil.logzjp("案例data_list为空,得到本地缓存");
					// An empty or invalid cache string throws JSONException; the catch below only
					// prints it and posts nothing, so the view does not change.
					JSONObject data=new JSONObject(SPUtil.getCacheCase(context));
					// page is not changed here, so the next scroll-load asks for whatever page the
					// last successful reply set.
					data_list=JsonUtil.getCaselist(data);
				}
				mHandler.sendEmptyMessage(CODE_NET_SUCCESS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	@OnClick({R.id.ll_nodata})
	public void onClick(View view) {
		// Only the placeholder is bound; it is clickable just in the no-network state, where a tap
		// runs initData again.
		switch (view.getId()) {
		case R.id.ll_nodata:
			initData();
			break;
		}
	}
	
	/*********************处理网络数据*************************/
	/**
	 * 获取 当前页 数据
	 */
	private void getNewItemPagerData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentTime", Utils.getStringDate("yyyy-MM-dd HH:mm:ss"));//得到当前设备的时间
		// Example: after a pull-down page is 1, so the body sends page=1, and a reply with rows
		// moves page to 2.
		params.addBodyParameter("page", page+"");
		LogUtil.logzjp("获取案例列表url="+SUCCESSCASE_LIST);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, SUCCESSCASE_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!TextUtils.isEmpty(responseInfo.result)){
					//解析 数据 ，得到的数据 填入底层数据的 list 中
					try {
						JSONObject jsonObject=new JSONObject(responseInfo.result);
						// A reply with no "code" field reads as 0 through optInt and is taken as
						// success.
						int code=jsonObject.optInt("code");
						if(code==0){
							JSONObject data=jsonObject.optJSONObject("data");
							ArrayList<SuccessCase> templist = JsonUtil.getCaselist(data);
							if(templist!=null && templist.size()>0){
								LogUtil.logzjp("得到案例列表templist.size()="+templist.size()+",page="+page);
								//第一页 替换数据 并缓存
								if(page==1){
									data_list=templist;
									ToastUtil.show(MyApplication.getContext(), R.string.refresh_success);
									// Only the first page's data object is kept, and it is what
									// initData later parses back.
									SPUtil.putCacheCase(context, data.toString());
								}else{
									data_list.addAll(templist);
									ToastUtil.show(MyApplication.getContext(), R.string.get_more_data);
								}
								// Incremented only when rows came back, so an empty page is
								// requested again on the next scroll.
								page++;
							}else{
								LogUtil.logzjp("得到案例列表templist=空,page="+page);
								if(page==1){
									ToastUtil.show(MyApplication.getContext(), R.string.get_no_data);
								}else{
									ToastUtil.show(MyApplication.getContext(), R.string.get_no_more_data);
								}
							}
						}else{
							ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted whether or not parsing produced rows; the handler picks between list and
				// placeholder.
				mHandler.sendEmptyMessage(CODE_NET_SUCCESS);
				closeRefreshView();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Nothing is posted on failure, so the earlier list or placeholder remains.
				ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
				closeRefreshView();
			}
		});
	}
	
	/**
	 * 判断list 集合中是否有数据
	 */
	private boolean isHavaData() {
		return (data_list!=null && data_list.size()>0);
	}
	private void closeRefreshView(){
		refreshListView.onPullDownRefreshComplete();
		// Both completions run because the same listener handles pull-down and scroll-load and
		// does not track which one is active.
		refreshListView.onPullUpRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.logzjp("点击了item , position="+position);
		// The clicked position indexes data_list directly.
		SuccessCase item = data_list.get(position);
		Intent i=new Intent(context, InfoDetailActivity.class);
		// Type 1 marks the detail request as a case, with the case id sent as msg_id.
		i.putExtra("msg_type", WHAT_TYPE_CASE);
		i.putExtra("msg_id", item.id);
		startActivity(i);
	}
	
	/**
	 * 设置为无数据状态
	 */
	private void setNodata(){
		nodata_image.setBackgroundResource(R.drawable.no_data_icon);
		nodata_text.setText(R.string.no_data);
		// Made non-clickable, so the empty-data placeholder ignores taps.
		ll_nodata.setClickable(false);
	}
	/**
	 * 设置为无网络状态
	 */
	private void setNonet(){
		nodata_image.setBackgroundResource(R.drawable.net_error);
		nodata_text.setText(R.string.net_error);
		// Clickable, so a tap on the network-error placeholder retries through onClick.
		ll_nodata.setClickable(true);
	}
}
