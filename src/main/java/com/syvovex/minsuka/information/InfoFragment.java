/*
 * Shows a paged news list whose first item is pinned as a headline header above the other rows.
 * onCreateView wires the views and posts message 1 after 300 ms, which calls initData. The first
 * load POSTs a page request; on success, page 1 replaces the list and caches its JSON, while later
 * pages are appended. The callback then posts message 0, which renders through processData or
 * shows the empty state. data_list, page, headInfo and isInitData are shared between the handler,
 * the network callback and the click handlers. After the first render, initData re-renders the
 * held list or rebuilds it from the cached page-1 JSON.
 */
package com.syvovex.minsuka.information;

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
import com.syvovex.minsuka.contant.Contant;
import com.syvovex.minsuka.home.model.GetLocalData;
import com.syvovex.minsuka.home.model.Information;
import com.syvovex.minsuka.information.adapter.InfoListAdapter;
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

public class InfoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private View parentView;
	
	/**
	 * Rows shown below the headline. A page-1 result replaces the list and later pages are
	 * appended. processData removes the first item whenever headInfo is null.
	 */
	private ArrayList<Information> data_list = new ArrayList<Information>();
	/**
	 * Next page to request. It is reset to 1 on pull-down and raised only after a non-empty
	 * result. It is set to 2 after a cache reload, because the cache holds page 1.
	 */
	private int page = 1;
	@ViewInject(R.id.refreshListView)
	private PullToRefreshListView refreshListView;
	@ViewInject(R.id.ll_nodata)
	private View ll_nodata;
	@ViewInject(R.id.nodata_image)
	private ImageView nodata_image;
	@ViewInject(R.id.nodata_text)
	private TextView nodata_text;
	
	private View headView;
	private ImageView iv_head_image;
	private TextView tv_head_title;
	private TextView tv_head_time;
	private TextView tv_head_from;
	/**
	 * Item bound to the header view. While it is null, the next processData takes the first list
	 * item, and a page-1 success sets it back to null so the new first item becomes the headline.
	 */
	private Information headInfo;

	private InfoListAdapter adapter;
	
	/**
	 * Message 0 renders the list or the empty state, 1 runs initData, and 2 reloads from
	 * GetLocalData and then posts 0.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(isHavaData()){
					processData();
				}else{
					LogUtil.logzjp("InfoFragment 没有数据");
					refreshListView.setVisibility(View.GONE);
					setNodata();
				}
				break;

			case 1:
				initData();
				break;
			case 2:
				// 获取刷新数据
				new Thread() {
					public void run() {
						// 得到最新的数据
						data_list = GetLocalData.getNewestInfo2();
						mHandler.sendEmptyMessage(0);
					};
				}.start();
				break;
			}
		};
	};
	
	
	
	/**
	 * Setting isInitData sends later initData calls to the branch that reuses data. For example,
	 * 10 fetched items with headInfo null give 1 headline and 9 adapter rows.
	 */
	private void processData() {
		this.isInitData = true;
		//设置头条数据
		if(headInfo==null){
			headInfo = data_list.get(0);
			data_list.remove(0);
		}
		Utils.setUrlImage(iv_head_image, headInfo.imageurl);
		tv_head_title.setText(headInfo.title);
		tv_head_time.setText(headInfo.time);
		tv_head_from.setText(headInfo.from);
		// Guards against stacking a second header on every re-render.
		if(refreshListView.getRefreshableView().getHeaderViewsCount()<1){
			refreshListView.getRefreshableView().addHeaderView(headView);
		}
		refreshListView.setVisibility(View.VISIBLE);
		adapter.setData(data_list);
		adapter.notifyDataSetChanged();
		// Re-enables scroll loading after each render, since an earlier load may have turned it
		// off.
		refreshListView.setHasMoreData(true);
		closeRefreshView();
	}

	public static InfoFragment newInstance(){
		return new InfoFragment();
 	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logzjp("InfoFragment onCreateView");
		context = getActivity();
		parentView = inflater.inflate(R.layout.fragment_info, container, false);
		initView();
		// initData runs through the handler once the views from initView exist.
		mHandler.sendEmptyMessageDelayed(1, 300);
		return parentView;
	}
	
	private void initView() {
		// Fills the @ViewInject fields from parentView, so it must run before any of them is used.
		ViewUtils.inject(this, parentView);
		
		//初始化头条view
		headView = View.inflate(context, R.layout.info_list_head_item, null);
		iv_head_image = (ImageView) headView.findViewById(R.id.iv_head_image);
		tv_head_title = (TextView) headView.findViewById(R.id.tv_head_title);
		tv_head_time = (TextView) headView.findViewById(R.id.tv_head_time);
		tv_head_from = (TextView) headView.findViewById(R.id.tv_head_from);
		
		// More rows load when the list is scrolled to its end, not when it is pulled up.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.logzjp("InfoFragment onPullDownToRefresh");
				// Resetting to 1 makes the success branch replace the list and the headline.
				page=1;
				getNewItemPagerData();
				refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.logzjp("InfoFragment onPullUpToRefresh");
				// Uses the current page value, which already points past the last page loaded.
				getNewItemPagerData();
				refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
			}
		});
		refreshListView.getRefreshableView().setOnItemClickListener(this);
		adapter = new InfoListAdapter(context);
		refreshListView.getRefreshableView().setAdapter(adapter);
	}
	
	private boolean isInitData;
	public void initData() {
		
		// Nothing has been rendered yet, so the data comes from the network, or the retry-able
		// no-network state is shown.
		if(!isInitData){
			//没有初始化数据，加载网络
			LogUtil.logzjp("InfoFragment 没有 初始化数据，");
			if(NetworkUtils.isNetworkConnected(context)){
				getNewItemPagerData(); //请求网络
			}else{
				ToastUtil.show(context, R.string.no_network);
				refreshListView.setVisibility(View.GONE);
				setNonet();
			}
		}else{
			//初始化了数据，data_list重新赋值
			LogUtil.logzjp("InfoFragment初始化了数据，");
			try {
				// If the view was rebuilt while data_list still holds rows, those rows are just
				// re-rendered. If it is empty, the cached page-1 JSON is parsed instead.
				if(data_list==null || data_list.isEmpty()){
					LogUtil.logzjp("资讯data_list为空,得到本地缓存");
					JSONObject data = new JSONObject(SPUtil.getCacheInfo(context));
					data_list = JsonUtil.getInfolist(data);
					page=2;
				}
				// If the cached JSON fails to parse, the exception is caught and no message is
				// sent.
				mHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	@OnClick(R.id.ll_nodata)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nodata:
			initData();
			break;
		}
	}
	
	
	private void getNewItemPagerData(){
		RequestParams params = new RequestParams();
		// Sends the current time and the page number as POST body fields.
		params.addBodyParameter("currentTime", Utils.getStringDate("yyyy-MM-dd HH:mm:ss"));
		params.addBodyParameter("page", page + "");

		final String url = "http://api.lodging.example/houseapp/information/list.html";
		LogUtil.logzjp("获取资讯列表url="+url);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST , url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!TextUtils.isEmpty(responseInfo.result)){
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						// Only code 0 is treated as success; any other code shows a failure toast.
						if(code==0){
							JSONObject data = jsonObject.optJSONObject("data");
							ArrayList<Information> templist = JsonUtil.getInfolist(data);
							if(templist!=null && templist.size()>0){
								LogUtil.logzjp("得到资讯列表templist.size()="+templist.size()+",page="+page);
								//更多操作
								if (page == 1) {
									data_list = templist;
									headInfo = null;
									ToastUtil.show(MyApplication.getContext(), R.string.refresh_success);
									//缓存数据
									SPUtil.putCacheInfo(context, data.toString());
								} else{
									data_list.addAll(templist);
									ToastUtil.show(MyApplication.getContext(), R.string.get_more_data);
								}
								// An empty result leaves page unchanged, so the same page is
								// requested again next time.
								page++;
							}else{
								LogUtil.logzjp("得到资讯列表templist=空,page="+page);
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
				// Sent on every success callback, even an empty, bad-code or unparsable response,
				// so the current list is re-rendered or the empty state is shown.
				mHandler.sendEmptyMessage(0);
				closeRefreshView();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
				closeRefreshView();
			}
		});
	}
	
	private boolean isHavaData(){
		return data_list != null && data_list.size() > 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.logzjp("点击了item , position="+position);
		if (NetworkUtils.isNetworkConnected(context)) {
			Information item;
			// Position 0 is the header view added in processData, so rows are offset by one. For
			// example, position 3 maps to data_list.get(2).
			if(position==0){
				//点击 头条
				item = headInfo;
			}else{
				item = data_list.get(position-1);
			}
			Intent i = new Intent(context, InfoDetailActivity.class);
			i.putExtra("msg_type", Contant.NEWS_TYPE);
			i.putExtra("msg_id", item.id);
			startActivity(i);
		} else {
			ToastUtil.show(context, R.string.no_network);
		}
	}
	
	/**
	 * Both completion calls are made because either gesture may be in progress.
	 */
	private void closeRefreshView(){
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}

	/**
	 * The empty-data state is not clickable, unlike the network-error state in setNonet.
	 */
	private void setNodata(){
		nodata_image.setBackgroundResource(R.drawable.no_data_icon);
		nodata_text.setText(R.string.no_data);
		ll_nodata.setClickable(false);
	}
	
	private void setNonet(){
		nodata_image.setBackgroundResource(R.drawable.net_error);
		nodata_text.setText(R.string.net_error);
		ll_nodata.setClickable(true);
	}
}
