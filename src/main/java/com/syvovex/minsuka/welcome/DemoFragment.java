/*
 * Shows a pull-to-refresh list of cases fetched page by page over HTTP POST, with an empty-state
 * panel for no data or no network. onCreateView injects the views and builds the adapter, then 300
 * ms later posts message 1, whose handler runs initData. A successful response updates data_list
 * and posts message 0, which either pushes the list into the adapter or shows the no-data panel.
 * The page counter, data_list and isInitData are shared by the refresh callbacks, the network
 * callback and the handler.
 */
package com.syvovex.minsuka.welcome;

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
import com.syvovex.minsuka.contant.Contant;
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

public class DemoFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.refreshListView)
	private PullToRefreshListView refreshListView;
	@ViewInject(R.id.nodata_image)
	private ImageView nodata_image;
	@ViewInject(R.id.nodata_text)
	private TextView nodata_text;
	@ViewInject(R.id.ll_nodata)
	private View ll_nodata;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	private View parentView;
	private Context context;
	private CasesListAdapter adapter;
	/**
	 * The list shown by the adapter. It is replaced on a first-page load or a cache read, and
	 * extended when later pages arrive.
	 */
	private ArrayList<SuccessCase> data_list = new ArrayList<SuccessCase>();
	/**
	 * The next page to request. It starts at 1, is reset to 1 by pull-down, and advances only
	 * after a page returns at least one item.
	 */
	private int page = 1;
	/**
	 * Message 0 renders data_list or the empty panel, and message 1 runs initData. Message 2 reads
	 * locally stored cases on a worker thread, then posts 0 so rendering happens back in
	 * handleMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isHavaData()) {
					processData();
				} else {
					LogUtil.logzjp("CasesFragment 没有数据");
					refreshListView.setVisibility(View.GONE);
					setNodata();
				}
				break;
			case 1:
				initData();
				break;
			case 2:
				new Thread() {
					@Override
					public void run() {
						data_list = GetLocalData.getSuccessCase();
						mHandler.sendEmptyMessage(0);
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Becomes true once a non-empty list has been shown. After that, initData reuses the list or
	 * the cache instead of fetching from the network.
	 */
	private boolean isInitData = false;

	/**
	 * Marks that more data may follow, even when the last page came back empty, and stops both
	 * refresh indicators.
	 */
	private void processData() {
		isInitData = true;
		refreshListView.setVisibility(View.VISIBLE);
		adapter.setData(data_list);
		adapter.notifyDataSetChanged();
		refreshListView.setHasMoreData(true);
		closeRefreshView();
	}

	public static DemoFragment newInstance() {
		return new DemoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logzjp("CasesFragment onCreateView");
		context = getActivity();
		parentView = inflater.inflate(R.layout.fragment_cases, container, false);
		initView();
		mHandler.sendEmptyMessageDelayed(1, 300);
		return parentView;
	}

	private void initView() {
		ViewUtils.inject(this, parentView);
		// Pull-up loading is off, so later pages load by scrolling to the end, which calls
		// onPullUpToRefresh without resetting page.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtil.logzjp("CasesFragment onPullDownToRefresh");
						// Restarting at page 1 makes the response replace the list instead of
						// appending to it.
						page = 1;
						getNewItemPagerData();
						refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtil.logzjp("CasesFragment onPullUpToRefresh");
						// Sends the page advanced by the last successful load; for example, after
						// page 1 succeeds, page is 2 here.
						getNewItemPagerData();
						refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
					}
				});
		refreshListView.getRefreshableView().setOnItemClickListener(this);
		adapter = new CasesListAdapter(context);
		refreshListView.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * With no list shown yet, this fetches from the network if connected, or otherwise shows the
	 * retryable no-network panel. With a list shown, it reuses data_list, falling back to the
	 * cached first-page JSON when the list is empty. A JSONException from the cache is only
	 * printed, so nothing is rendered in that case.
	 */
	public void initData() {
		if (!isInitData) {
			LogUtil.logzjp("CasesFragment 没有 初始化了数据，");
			if (NetworkUtils.isNetworkConnected(context)) {
				getNewItemPagerData();
			} else {
				ToastUtil.show(context, R.string.no_network);
				refreshListView.setVisibility(View.GONE);
				setNonet();
			}
		} else {
			LogUtil.logzjp("CasesFragment初始化了数据，");
			try {
				if (data_list == null || data_list.isEmpty()) {
					LogUtil.logzjp("案例data_list为空,得到本地缓存");
					JSONObject data = new JSONObject(
							SPUtil.getCacheCase(context));
					data_list = JsonUtil.getCaselist(data);
				}
				mHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@OnClick({ R.id.ll_nodata })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_nodata:
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取成功案例列表
	 */
	private void getNewItemPagerData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentTime",
				Utils.getStringDate("yyyy-MM-dd HH:mm:ss"));
		// page is read when the request is built, so it must already hold the wanted page.
		params.addBodyParameter("page", page + "");
		LogUtil.logzjp("获取案例列表url=http://api.example/houseapp/case/list.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "http://api.example/houseapp/case/list.html",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// An empty body skips parsing but still posts message 0 below, which
						// renders the current data_list or shows the no-data panel.
						if (!TextUtils.isEmpty(response.result)) {
							try {
								JSONObject jsonObject = new JSONObject(
										response.result);
								int code = jsonObject.optInt("code");
								// Any code other than 0 shows a failure toast and leaves data_list
								// and page unchanged.
								if (code == 0) {
									JSONObject data = jsonObject
											.optJSONObject("data");
									ArrayList<SuccessCase> templist = JsonUtil
											.getCaselist(data);
									if (templist != null && templist.size() > 0) {
										LogUtil.logzjp("得到案例列表templist.size()="
												+ templist.size() + ",page="
												+ page);
										// Example: page 1 with 10 items replaces data_list, caches
										// the data object for initData, and sets page to 2. The
										// next load sends page 2, appends its items and leaves
										// page at 3.
										if (page == 1) {
											data_list = templist;
											ToastUtil.show(
													MyApplication.getContext(),
													R.string.refresh_success);
											SPUtil.putCacheCase(context,
													data.toString());
										} else {
											data_list.addAll(templist);
											ToastUtil.show(
													MyApplication.getContext(),
													R.string.get_more_data);
										}
										page++;
									} else {
										LogUtil.logzjp("得到案例列表templist=空,page="
												+ page);
										// An empty page does not advance page, so the next scroll
										// load asks for the same page again.
										if (page == 1) {
											ToastUtil.show(
													MyApplication.getContext(),
													R.string.get_no_data);
										} else {
											ToastUtil
													.show(MyApplication
															.getContext(),
															R.string.get_no_more_data);
										}
									}
								} else {
									ToastUtil.show(MyApplication.getContext(),
											R.string.get_data_fail);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mHandler.sendEmptyMessage(0);
						closeRefreshView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.show(MyApplication.getContext(),
								R.string.get_data_fail);
						closeRefreshView();
					}
				});
	}

	private boolean isHavaData() {
		return data_list != null && data_list.size() > 0;
	}

	private void closeRefreshView() {
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.logzjp("点击了item , position=" + position);
		// The click position indexes data_list directly, so the adapter's rows must stay in the
		// same order as data_list.
		SuccessCase item = data_list.get(position);
		Intent i = new Intent(context, InfoDetailActivity.class);
		i.putExtra("msg_type", Contant.CASE_TYPE);
		i.putExtra("msg_id", item.id);
		startActivity(i);
	}

	private void setNodata() {
		nodata_image.setBackgroundResource(R.drawable.no_data_icon);
		nodata_text.setText(R.string.no_data);
		// The no-data panel is not clickable, so tapping it does not retry.
		ll_nodata.setClickable(false);
	}

	private void setNonet() {
		nodata_image.setBackgroundResource(R.drawable.net_error);
		nodata_text.setText(R.string.net_error);
		ll_nodata.setClickable(true);
	}
}
