/*
 * Shows a searchable, letter-indexed list of mainland cities above eight hot-city shortcuts, and
 * opens GlobalSearchActivity with the name of whichever city is tapped. initView inflates and
 * injects the views and wires the side bar, list and hot-city clicks. initData posts one request
 * whose callback fills allNames and sends message 0 to mHandler, which either builds the sorted
 * list through processData or shows the no-data state. isInitData turns true only after
 * processData runs, so later initData calls do nothing, while tapping the no-data area retries.
 * The caller passes search text through check.
 */
package com.syvovex.minsuka.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sortlistview.CharacterParser;
import com.example.sortlistview.ClearEditText;
import com.example.sortlistview.PinyinComparator;
import com.example.sortlistview.SideBar;
import com.example.sortlistview.SortAdapter;
import com.example.sortlistview.SortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BasePager;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.util.JsonUtil;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainlandPager extends BasePager implements View.OnClickListener{

	@ViewInject(R.id.loading)
	private View loading;
	@ViewInject(R.id.ll_nodata)
	private LinearLayout ll_nodata;
	@ViewInject(R.id.nodata_text)
	private TextView nodata_text;
	@ViewInject(R.id.nodata_image)
	private ImageView nodata_image;
	@ViewInject(R.id.ll_content)
	private LinearLayout ll_content;
	private View mainView;
	private MyClickListener myClickListener;
	@ViewInject(R.id.sortListView)
	private ListView sortListView;
	@ViewInject(R.id.sideBar)
	private SideBar sideBar;
	/**
	 * Search box owned by the caller; choosing a list item writes the chosen name into it.
	 */
	private ClearEditText mClearEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private SortAdapter adapter;
	/**
	 * Set only in processData, so a failed or empty load leaves it false and initData may fetch
	 * again.
	 */
	private boolean isInitData = false;
	
	// 热门城市
	@ViewInject(R.id.tv_city1)
	private TextView tv_city1;
	@ViewInject(R.id.tv_city2)
	private TextView tv_city2;
	@ViewInject(R.id.tv_city3)
	private TextView tv_city3;
	@ViewInject(R.id.tv_city4)
	private TextView tv_city4;
	@ViewInject(R.id.tv_city5)
	private TextView tv_city5;
	@ViewInject(R.id.tv_city6)
	private TextView tv_city6;
	@ViewInject(R.id.tv_city7)
	private TextView tv_city7;
	@ViewInject(R.id.tv_city8)
	private TextView tv_city8;
	
	private String[] hotNames;
	/**
	 * Filled by the network callback or by the resource thread in message 2; null or empty means
	 * no data.
	 */
	private String[] allNames;
	/**
	 * Name of the last city chosen, read by enterCityDetail.
	 */
	private String city_name;
	
	/**
	 * Posted to with empty RequestParams.
	 */
	private String all_city_url = "http://api.lodging-service.example/houseapp/home/search.html";

	/**
	 * 消息0：刷新列表或显示无数据；消息2：在子线程中从本地资源读取全部城市
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With data the list is built and the break skips the no-data handling below.
				if (isHavaData()) {
					processData();
					break;
				}
				LogUtil.logzjp("MainlandPager 没有数据");
				setNodata();
				sideBar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				break;
			case 2:
				// Reads the bundled name array off the main thread, then sends message 0 so the
				// list is built on the handler's thread.
				new Thread() {
					@Override
					public void run() {
						allNames = context.getResources().getStringArray(R.array.name);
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
	 * Views are not ready until initView runs, so initData must come after it.
	 */
	public MainlandPager(Context context, ClearEditText mClearEditText) {
		super(context);
		this.mClearEditText = mClearEditText;
	}

	@Override
	public View initView() {
		LogUtil.logzjp("MainlandPager initView");
		mainView = View.inflate(context, R.layout.global_mainland_page, null);
		// 注入
		ViewUtils.inject(this, mainView);
		
		// 监听
		myClickListener = new MyClickListener();
		ll_nodata.setOnClickListener(myClickListener);
		
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no city has that letter, and the list then
				// stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				String temp = ((SortModel) adapter.getItem(position)).getName();
				mClearEditText.setText(temp);
				city_name = temp;
				enterCityDetail();
				// Passing an empty filter restores the full source list after a choice is made.
				filterData("");
			}
		});
		
		initHotCity();
		return mainView;
	}

	@Override
	public void initData() {
		LogUtil.logzjp("MainlandPager initData");
		if (!isInitData) {
			LogUtil.logzjp("MainlandPager 没有初始化,isInitData=" + isInitData);
			if (NetworkUtils.isNetworkConnected(context)) {
				getDatafromNet();
			}else {
				ToastUtil.show(context, R.string.no_network);
				sideBar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				setNonet();
			}
		}else {
			LogUtil.logzjp("MainlandPager已经初始化,isInitData=" + isInitData);
		}
		
	}

	
	/**
	 * 初始化热门城市
	 */
	private void initHotCity(){
		// Once the array is non-empty it must hold at least eight names, one per hot-city view, or
		// the indexing below throws.
		hotNames = context.getResources().getStringArray(R.array.main_hot);
		if (hotNames != null && hotNames.length>0) {
			LogUtil.logzjp("MainlandPager 刷新热门城市");
			tv_city1.setText(hotNames[0]);
			// The name is stored as a tag so onClick can read it back without depending on the
			// displayed text.
			tv_city1.setTag(R.id.city_name, hotNames[0]);
			tv_city2.setText(hotNames[1]);
			tv_city2.setTag(R.id.city_name, hotNames[1]);
			tv_city3.setText(hotNames[2]);
			tv_city3.setTag(R.id.city_name, hotNames[2]);
			tv_city4.setText(hotNames[3]);
			tv_city4.setTag(R.id.city_name, hotNames[3]);
			tv_city5.setText(hotNames[4]);
			tv_city5.setTag(R.id.city_name, hotNames[4]);
			tv_city6.setText(hotNames[5]);
			tv_city6.setTag(R.id.city_name, hotNames[5]);
			tv_city7.setText(hotNames[6]);
			tv_city7.setTag(R.id.city_name, hotNames[6]);
			tv_city8.setText(hotNames[7]);
			tv_city8.setTag(R.id.city_name, hotNames[7]);
		}
	}
	
	/**
	 * 刷新列表
	 */
	private void processData() {
		// Marks loading done before the views change, which stops repeat fetches from initData.
		isInitData = true;
		loading.setVisibility(View.GONE);
		ll_content.setVisibility(View.VISIBLE);
		sideBar.setVisibility(View.VISIBLE);
		if (allNames != null && allNames.length>0) {
			LogUtil.logzjp("MainlandPager 刷新全部城市");
			SourceDateList = filledData(allNames);

			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(context, SourceDateList);
			sortListView.setAdapter(adapter);
		}
	}
	
	/**
	 * 判断数据是否有效
	 */
	private boolean isHavaData(){
		LogUtil.logzjp("MainlandPager isHavaData");
		boolean isHava = false;
		if (allNames != null && allNames.length>0) {
			isHava = true;
		}
		return isHava;
	}
	

	@Override
	@OnClick({R.id.tv_city1 , R.id.tv_city2 , R.id.tv_city3 , R.id.tv_city4 , R.id.tv_city5 , R.id.tv_city6 , R.id.tv_city7 , R.id.tv_city8})
	public void onClick(View v) {
		// Tag set in initHotCity; all eight hot-city views share this handler through the
		// annotation.
		city_name = (String) v.getTag(R.id.city_name);
		LogUtil.logzjp("onClick city_name=" + city_name);
		enterCityDetail();
	}

	
	/**
	 * 跳转到城市详情
	 */
	public void enterCityDetail(){
		// Without a connection only a toast is shown and nothing opens.
		if (NetworkUtils.isNetworkConnected(context)) {
			Intent intent = new Intent(context,GlobalSearchActivity.class);
			intent.putExtra("city_name", city_name);
			context.startActivity(intent);
		}else {
			ToastUtil.show(context, R.string.no_network);
		}
	}
	
	
	/**
	 * 获取数据
	 */
	private void getDatafromNet() {
		loading.setVisibility(View.VISIBLE);
		getAllCityfromNet();
	}

	
	/**
	 * 获取全部城市
	 */
	private void getAllCityfromNet() {
		RequestParams params = new RequestParams();
		LogUtil.logzjp("MainlandPager下载全部城市url=" + all_city_url);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, all_city_url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Every path, including failures and parse errors, ends by sending message 0, so
				// the loading view is always hidden and either the list or the no-data state
				// appears.
				if (!TextUtils.isEmpty(response.result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response.result);
						// optInt gives 0 when "code" is absent, so a reply without a code counts
						// as success.
						int code = jsonObject.optInt("code");
						if (code == 0) {
							JSONObject data = jsonObject.optJSONObject("data");
							// Without "data" there is no areaMap, so allNames becomes null and the
							// handler shows the no-data state.
							JSONObject areaMap = data == null ? null : data.optJSONObject("areaMap");
							allNames = JsonUtil.getCityNameList(areaMap);
						} else {
							// On a nonzero code allNames keeps its old value, which is null on a
							// first load, so the handler shows no data.
							ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
						}

					} catch (JSONException e) {
						// A parse error likewise leaves allNames unchanged.
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(MyApplication.getContext(), R.string.get_city_fail);
				}
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				LogUtil.logzjp("下载全部城市失败," + message);
				ToastUtil.show(MyApplication.getContext(), R.string.get_city_fail);
				mHandler.sendEmptyMessage(0);
			}
		});

	}

	/**
	 * 点击事件监听器
	 */
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the no-data area is registered with this listener.
			switch (v.getId()) {
			case R.id.ll_nodata:		
				// Retries the whole load, which rechecks the network and fetches again because
				// isInitData is still false.
				initData();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 设置无数据状态
	 */
	private void setNodata(){
		// The no-data and no-network states share the same image and text views and differ only in
		// content.
		nodata_image.setBackgroundResource(R.drawable.no_data_icon);
		nodata_text.setText(R.string.no_data);
	}
	
	
	/**
	 * 设置无网状态
	 */
	private void setNonet(){
		nodata_image.setBackgroundResource(R.drawable.net_error);
		nodata_text.setText(R.string.net_error);
	}
	
	/**
	 * Builds one SortModel per name, keyed by the first letter of its pinyin for grouping and the
	 * side bar.
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// For example, a name whose pinyin is "beijing" yields sortString "B".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				// Names whose pinyin does not start with a Latin letter are grouped under "#".
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Does nothing before the list has loaded, since adapter is created only in processData.
		if (SourceDateList != null && SourceDateList.size()>0) {

			List<SortModel> filterDateList = new ArrayList<SortModel>();

			if (TextUtils.isEmpty(filterStr)) {
				// An empty filter uses the source list itself, so the sort below reorders
				// SourceDateList in place.
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (SortModel sortModel : SourceDateList) {
					String name = sortModel.getName();
					// Case-sensitive match: the Chinese name contains the text, or its pinyin
					// starts with it, so "bei" matches a name whose pinyin is "beijing".
					if (name.indexOf(filterStr) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr)) {
						filterDateList.add(sortModel);
					}
				}
				// When nothing matches, the full list is shown instead of an empty one.
				if (filterDateList == null || filterDateList.size() == 0) {
					filterDateList = SourceDateList;
				}
			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}

	}
	
	
	/**
	 * Public entry point for the search box; it forwards the text unchanged to filterData.
	 */
	public void check(String filterStr){
		filterData(filterStr);
	}
	
}
