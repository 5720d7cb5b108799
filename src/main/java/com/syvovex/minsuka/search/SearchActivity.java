/*
 * Keyword search screen showing results in a pull-to-refresh list. search() checks the text and
 * the network, then calls getNewItemPagerData(true); pulling down reloads page 1 and loading more
 * requests the next page. A successful response only closes the refresh and progress indicators. A
 * failed one fills search_list from GetLocalData and posts message 0, after which mHandler either
 * shows the list through processData or shows the no-data view. searchText, page and search_list
 * are shared by all these paths, and tapping a row opens InfoDetailActivity for that item.
 */
package com.syvovex.minsuka.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.syvovex.minsuka.information.InfoDetailActivity;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshBase;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshListView;
import com.syvovex.minsuka.search.model.SearchItem;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.refreshListView)
	private PullToRefreshListView refreshListView;
	@ViewInject(R.id.et_search_text)
	private EditText et_search_text;
	@ViewInject(R.id.iv_clear_key)
	private ImageView iv_clear_key;
	private SearchListAdapter adapter;
	/**
	 * Set only in search(), so pull refreshes and load-more requests reuse the last submitted
	 * keyword, not the text currently being edited.
	 */
	private String searchText;
	private ArrayList<SearchItem> search_list = new ArrayList<SearchItem>();
	/**
	 * One-based page counter: a refresh resets it to 1 and each load-more increments it before
	 * sending, so after a refresh and two load-mores it is 3.
	 */
	private int page = 1;
	@ViewInject(R.id.nodata_image)
	private ImageView nodata_image;
	@ViewInject(R.id.nodata_text)
	private TextView nodata_text;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	private int deptid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// With no "deptid" extra the value is 0, which onItemClick maps to the expert message
		// type.
		deptid = getIntent().getIntExtra("deptid", 0);
		initView();
	}

	private void initView() {
		// Must run before any @ViewInject field is used; until then those fields are null.
		ViewUtils.inject(this);
		tv_title.setText(R.string.search);
		et_search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown exactly while the field holds text.
				if (s.length() == 0) {
					iv_clear_key.setVisibility(View.GONE);
				} else {
					iv_clear_key.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtil.logzjp("ExpertPager onPullDownToRefresh");
						getNewItemPagerData(true);
						refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtil.logzjp("ExpertPager onPullUpToRefresh");
						getNewItemPagerData(false);
						refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
					}

				});
		refreshListView.getRefreshableView().setOnItemClickListener(this);
		adapter = new SearchListAdapter(this);
		refreshListView.getRefreshableView().setAdapter(adapter);
		// Starts with no more data; processData switches this on once results are shown.
		refreshListView.setHasMoreData(false);

		// Being offline only shows a toast; the screen is still built and search() checks the
		// network again.
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtil.show(this, R.string.no_network);
		}
	}

	@Override
	@OnClick({ R.id.iv_back, R.id.iv_search, R.id.iv_clear_key })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			search();
			break;
		case R.id.iv_clear_key:
			et_search_text.setText("");
			// v is the clear icon; the TextWatcher also hides it because setText("") empties the
			// field.
			v.setVisibility(View.GONE);
			break;
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void search() {
		LogUtil.logzjp("点击了搜索按钮");
		// Trimming makes whitespace-only input count as empty, which shows the input_search_key
		// toast and sends nothing.
		searchText = et_search_text.getText().toString().trim();
		if (TextUtils.isEmpty(searchText)) {
			ToastUtil.show(SearchActivity.this, R.string.input_search_key);
		} else {
			if (NetworkUtils.isNetworkConnected(SearchActivity.this)) {
				getNewItemPagerData(true);
			} else {
				ToastUtil.show(SearchActivity.this, R.string.no_network);
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage updates the views there;
	 * message 0 is the only one acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isHavaData()) {
					processData();
				} else {
					LogUtil.logzjp("ExpertPager 没有数据");
					// With no results the list is hidden and the no-data image and text take its
					// place.
					refreshListView.setVisibility(View.GONE);
					setNodata();
				}
				break;

			default:
				break;
			}
		};
	};

	private void processData() {
		refreshListView.setVisibility(View.VISIBLE);
		// The adapter keeps this same list object, so later addAll calls on search_list change
		// what it shows; a refresh replaces search_list, so the new object has to be passed again
		// here.
		adapter.setData(search_list);
		adapter.notifyDataSetChanged();
		refreshListView.setHasMoreData(true);
		closeRefreshView();
	}

	private boolean isHavaData() {
		if (search_list != null && search_list.size() > 0) {
			return true;
		}
		return false;
	}

	private void closeRefreshView() {
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
	}

	private void setNodata() {
		nodata_image.setBackgroundResource(R.drawable.no_data_icon);
		nodata_text.setText(R.string.no_data);
	}

	private void setNonet() {
		nodata_image.setBackgroundResource(R.drawable.net_error);
		nodata_text.setText(R.string.net_error);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.logzjp("点击了搜索item , position=" + position);
		// Indexes search_list directly, which matches the rows because the adapter was given this
		// same list.
		SearchItem temp = search_list.get(position);
		Intent i = new Intent(this, InfoDetailActivity.class);
		// Only deptid values 0, 1 and 2 set msg_type; any other value sends the intent without it.
		if (deptid == 0) {
			i.putExtra("msg_type", Contant.EXPERT_TYPE);
		} else if (deptid == 1) {
			i.putExtra("msg_type", Contant.MASTER_TYPE);
		} else if (deptid == 2) {
			i.putExtra("msg_type", Contant.BUSINESS_TYPE);
		}
		i.putExtra("msg_id", temp.id);
		startActivity(i);
	}

	/**
	 * refresh true reloads page 1; false requests the next page. Both send a "pdata" body field
	 * holding JSON with catid "1" and the key, and only load-more adds the page number.
	 */
	private void getNewItemPagerData(boolean refresh) {
		showProgress(1);
		if (refresh) {
			page = 1;
			RequestParams params = new RequestParams();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("catid", "1");
				jsonObject.put("key", searchText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addBodyParameter("pdata", jsonObject.toString());
			NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "http://api.homestay.example/houseapp/", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Success only stops the refresh and progress indicators; search_list
							// and the adapter are left as they were.
							closeRefreshView();
							hideProgress();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.show(MyApplication.getContext(),
									R.string.get_data_fail);
							LogUtil.logzjp("加载信息失败");
							closeRefreshView();
							hideProgress();
							// Clearing the old list also empties the adapter, which still holds
							// that object, until processData passes it the replacement.
							search_list.clear();
							search_list = GetLocalData.getSearchData1();
							mHandler.sendEmptyMessage(0);
						}

					});

		} else {
			// Incremented before the request, so moving from page 1 asks for page 2, and the
			// failure path passes that same 2 to getSearchDataMore.
			page++;
			RequestParams params = new RequestParams();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("catid", "1");
				jsonObject.put("key", searchText);
				jsonObject.put("page", page);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addBodyParameter("pdata", jsonObject.toString());
			NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "http://api.homestay.example/houseapp/", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							ToastUtil.show(MyApplication.getContext(),
									R.string.get_data_success);
							closeRefreshView();
							hideProgress();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.show(MyApplication.getContext(),
									R.string.get_data_fail);
							LogUtil.logzjp("加载信息失败");
							closeRefreshView();
							hideProgress();
							// Appending to the shared list makes the new rows appear once message
							// 0 reaches processData.
							search_list
									.addAll(GetLocalData
											.getSearchDataMore(page));
							mHandler.sendEmptyMessage(0);
						}

					});
		}
	}
}
