/*
 * Shows a picker of overseas cities: eight hot cities from a local string array and a full,
 * letter-indexed list fetched by POST. initView must run first, because it injects the views and
 * listeners that initData and the network callback later use. The download stores names in
 * allNames and posts message 0 to mHandler, which either builds the sorted SortModel list and
 * adapter or shows the no-data panel. A tap on a hot city or a list row stores city_name and opens
 * GlobalSearchActivity, and check lets the parent's search box narrow the list through filterData.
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
public class GlobalPager extends BasePager implements View.OnClickListener {

	
	
	/**
	 * Shown by getDatafromNet during the download and hidden once mHandler handles the result or
	 * the network is found missing.
	 */
	@ViewInject(R.id.loading)
	private View loading;
	/**
	 * Made visible by processData after a successful load; before that its visibility comes from
	 * the layout.
	 */
	@ViewInject(R.id.ll_content)
	private LinearLayout ll_content;
	
	/**
	 * The eight hot-city views are filled in index order by initHotCity, and each carries its name
	 * as a tag under R.id.city_name, which onClick reads back.
	 */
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
	
	@ViewInject(R.id.sortListView)
	private ListView sortListView;
	/**
	 * Jumps the list to the first row of the touched letter; it is hidden when there is no network
	 * or no data.
	 */
	@ViewInject(R.id.sideBar)
	private SideBar sideBar;
	
	
	/**** 网络失败、没数据 布局 ******/
	@ViewInject(R.id.ll_nodata)
	private LinearLayout ll_nodata;

	@ViewInject(R.id.nodata_image)
	private ImageView nodata_image;

	@ViewInject(R.id.nodata_text)
	private TextView nodata_text;


	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	/**
	 * Full sorted city list built by processData. filterData always filters from it, and while it
	 * is still null filterData does nothing.
	 */
	private List<SortModel> SourceDateList;

	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;

	/**
	 * Search box owned by the parent page; this class only writes to it, when a list row is
	 * tapped.
	 */
	private ClearEditText mClearEditText;

	private SortAdapter adapter;

	/**
	 * Read from R.array.global_hot; only the first eight entries are shown.
	 */
	private String[] hotNames;
	
	/**
	 * Full city names, set by the download or by message 2 from R.array.name; isHavaData chooses
	 * between the list and the no-data panel from it.
	 */
	private String[] allNames;
	
	/****
	 * 一级标志，如：是否下载了数据
	 *******/
	private boolean isInitData = false;
	

	private MyClickListener myClickListener;

	private View mainView;
	
	// 获取全部城市的url
	private String all_city_url = "http://api.lodging.example/houseapp/home/foreignSearch.html";


	/**
	 * Name of the chosen city, set just before enterCityDetail sends it as the city_name extra.
	 */
	private String city_name;



	/**
	 * The edit text is kept so a tapped row can copy its name into it.
	 */
	public GlobalPager(Context context,ClearEditText mClearEditText) {
		super(context);
		this.mClearEditText = mClearEditText;
	}



	@Override
	public View initView() {
		LogUtil.logzjp("MainlandPager initView");
		mainView = View.inflate(context, R.layout.global_mainland_page, null);
		ViewUtils.inject(this, mainView); // 只针对view的页面初始化

		myClickListener = new MyClickListener();

		// Tapping the no-data panel reruns initData, which retries the download while isInitData
		// is still false.
		ll_nodata.setOnClickListener(myClickListener);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no row for that letter, and the list then stays where it
				// is.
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
				// Copies the name into the parent's search box; filterData("") below then restores
				// the full list.
				mClearEditText.setText(temp);
				city_name = temp;
				enterCityDetail();
				filterData("");

			}
		});

		// Hot cities come from local resources, so they still show when the download later fails.
		initHotCity();

		return mainView;
	}


	@Override
	public void initData() {
		LogUtil.logzjp("GlobalPager initData");
		// isInitData only turns true in processData, so a failed or empty load leaves this branch
		// open for a retry from the no-data panel.
		if (!isInitData) { // 如果没有初始化过数据
			LogUtil.logzjp("GlobalPager 没有初始化,isInitData=" +isInitData);
			if (NetworkUtils.isNetworkConnected(context)) {
				getDatafromNet();
			} else {
				ToastUtil.show(context, R.string.no_network);
				sideBar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				setNonet();
			}
		} else {
			LogUtil.logzjp("GlobalPager已经初始化,isInitData=" +isInitData);
		}

	}
	
	/** 初始化 || 刷新 :热门城市 **/
	private void initHotCity(){
		// 从本地资源去取hotNames
		hotNames = context.getResources().getStringArray(R.array.global_hot);
		
		// Once the array is non-empty, indices 0 to 7 are read, so it must hold at least eight
		// names.
		if (hotNames!=null && hotNames.length>0) {
			
			LogUtil.logzjp("GlobalPager 刷新热门城市");
			
			tv_city1.setText(hotNames[0]);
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
	
	private void processData() {
		
		isInitData = true;
		
		loading.setVisibility(View.GONE);
		ll_content.setVisibility(View.VISIBLE);
		sideBar.setVisibility(View.VISIBLE);
		if (allNames != null&&allNames.length>0) {
			
			LogUtil.logzjp("GlobalPager 刷新全部城市");
			
			// Each name gets a sort letter, then the list is sorted in pinyin order and handed to
			// a new adapter that replaces any earlier one.
			SourceDateList = filledData(allNames);
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(context, SourceDateList);
			sortListView.setAdapter(adapter);
		}
	}

	private boolean isHavaData() {
		LogUtil.logzjp("GlobalPager isHavaData");
		if (allNames != null&&allNames.length>0) {
			return true;
		}
		return false;
	}

	/**
	 * 热门城市的点击事件
	 */
	@OnClick({R.id.tv_city1,R.id.tv_city2,R.id.tv_city3,R.id.tv_city4,R.id.tv_city5,R.id.tv_city6,R.id.tv_city7,R.id.tv_city8})
	@Override
	public void onClick(View v) {
		// The name comes from the tag set in initHotCity, not from the visible text.
		city_name = (String) v.getTag(R.id.city_name);
		LogUtil.logzjp("onClick city_name="+city_name);
		enterCityDetail();
	}

	/** 跳转到 该城市详情页面**/
	public void enterCityDetail(){
		// Without a connection only a toast is shown and no screen opens.
		if (NetworkUtils.isNetworkConnected(context)) {
			Intent intent = new Intent(context,GlobalSearchActivity.class);
			intent.putExtra("city_name", city_name);
			context.startActivity(intent);
		}else{
			ToastUtil.show(context, R.string.no_network);
		}
	}
	
	/**
	 * 从网络中去获取数据
	 */
	private void getDatafromNet() {
		loading.setVisibility(View.VISIBLE);
		getAllCityfromNet();
	}

	// 获取全部城市，并刷新
	private void getAllCityfromNet() {

		RequestParams params = new RequestParams();

		LogUtil.logzjp("GlobalPager下载全部城市url=" + all_city_url);

		// The request carries no parameters. Both callbacks end by posting message 0, so the UI is
		// refreshed from the handler whatever the outcome.
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, all_city_url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (!TextUtils.isEmpty(responseInfo.result)) {

					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						if (code == 0) { // 只有在code==0 的时候才去解析内容
							// Without "data" there is no areaMap, so allNames becomes null and the
							// handler shows the no-data state.
							JSONObject data = jsonObject.optJSONObject("data");
							JSONObject areaMap = data == null ? null : data.optJSONObject("areaMap");
							allNames = JsonUtil.getCityNameList(areaMap);
							
						} else {
							// A non-zero code leaves allNames unchanged; on a first load it is
							// still null, and the handler shows the no-data panel.
							ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
						}
					} catch (JSONException e) {
						// A malformed body is only logged; message 0 is still sent below.
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(MyApplication.getContext(), R.string.get_city_fail);
				}
				mHandler.sendEmptyMessage(0); // 开始刷新UI
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("下载全部城市失败,"+msg);
				ToastUtil.show(MyApplication.getContext(), R.string.get_city_fail);
				mHandler.sendEmptyMessage(0); // 开始刷新UI
			}
		});

	}

	/**** 提示没有数据时 调用 ****/
	private void setNodata() {
		// Switches the shared panel to the no-data icon and text; setNonet gives the same panel
		// the network-error look.
		nodata_image.setBackgroundResource(R.drawable.no_data_icon);
		nodata_text.setText(R.string.no_data);
	}

	private void setNonet() {
		nodata_image.setBackgroundResource(R.drawable.net_error);
		nodata_text.setText(R.string.net_error);
	}

	/**** ll_nodata的点击事件 ****/
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.ll_nodata:
				initData();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Message 0 chooses between the list and the no-data panel from allNames. Message 2 reads the
	 * local name array on a worker thread and then posts 0, so the view work returns to the
	 * handler's thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:

				if (isHavaData()) {
					processData(); // 处理数据
				} else {
					LogUtil.logzjp("GlobalPager 没有数据");
					setNodata();
					sideBar.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
				}
				break;
			case 2:
				new Thread() {

					@Override
					public void run() {
						// 从本地资源去取 allNames
						allNames = context.getResources().getStringArray(R.array.name);
						mHandler.sendEmptyMessage(0); // 开始刷新UI
					};
				}.start();
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 ** 为ListView填充数据
	 *
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// The sort letter is the upper-cased first pinyin character. A name whose pinyin is
			// "beijing" gets "B", and a digit or symbol falls to "#". The pinyin must be non-empty
			// for substring(0, 1).
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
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
		
		// Before the list has loaded there is nothing to filter, and the call returns without
		// change.
		if (SourceDateList!=null && SourceDateList.size()>0) {
			
			List<SortModel> filterDateList = new ArrayList<SortModel>();

			// An empty filter reuses SourceDateList itself, so the sort below runs on the master
			// list.
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (SortModel sortModel : SourceDateList) {
					String name = sortModel.getName();
					// A row matches when the typed text appears anywhere in the name or begins its
					// pinyin; with "bei", any name whose pinyin starts with "bei" is kept.
					if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
						filterDateList.add(sortModel);
					}
				}
				// When nothing matches, the full list is shown rather than an empty one.
				if (filterDateList == null|| filterDateList.size() == 0) {
					filterDateList = SourceDateList;
				}

			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
			
		}
		
	}

	// 父页面给该页面输入框的监听
	public void check(String str) {
		// Called by the parent with the current search box text.
		filterData(str);
	}


	

}
