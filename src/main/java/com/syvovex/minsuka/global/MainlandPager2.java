/*
 * Provides the domestic city picker page: a grid of eight hot cities read from resources and an
 * alphabetically indexed list of all cities. initView must run first because it injects the views
 * and builds the parser, comparator and listeners that later calls use. initData then posts a
 * network request, and its callback sends message 0, or message 2 on failure, to mHandler. Message
 * 2 loads the local city array on a worker thread and then re-sends 0. Message 0 either builds the
 * sorted list through filledData and processData or shows the empty state. Picking any city stores
 * it in city_name and opens the search activity through enterCityDetail.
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
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 国内页面 */

@SuppressLint("NewApi")
public class MainlandPager2 extends BasePager implements View.OnClickListener {

	/**内容*/
	@ViewInject(R.id.ll_content)
	private LinearLayout ll_content;
	@ViewInject(R.id.nodata_image)
	private ImageView nodata_image;
	@ViewInject(R.id.nodata_text)
	private TextView nodata_text;
	@ViewInject(R.id.ll_nodata)
	private LinearLayout ll_nodata;
	/** 加载数据对话框 */
	@ViewInject(R.id.loading)
	private View loading;
	/** 本页面都的点击事件 */
	private MyClickListener myClickListener;

	/** 是否初始化数据*/
	private boolean isInitData = false;
	/** 城市名称*/
	private String city_name;

	/**主页面*/
	private View mainView;
	/** 热门城市 */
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

	
	@ViewInject(R.id.sideBar)
	private SideBar sideBar;
	@ViewInject(R.id.sortListView)
	private ListView sortListView;

	/**
	 * Full city names that feed the sorted list; isHavaData checks this array to decide between
	 * the list and the empty state.
	 */
	private String[] allNames;
	/**
	 * Hot city names from resources, shown in the eight tv_city views in array order.
	 */
	private String[] hotNames;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * Sorted source list that filterData falls back to whenever the keyword is empty or matches
	 * nothing.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * Created only in processData, so the sidebar listener, list clicks and filterData all need
	 * processData to have run first.
	 */
	private SortAdapter adapter;

	/** 全部城市的Url地址 */
	private String all_city_url = "http://api.lodging.example/houseapp/home/foreignSearch.html";

	/**
	 * Search box owned by the host; this page only writes the chosen city name into it.
	 */
	private ClearEditText mClearEditText;

	/**
	 * Keeps the host's search box so a list click can show the chosen name in it.
	 */
	public MainlandPager2(Context context, ClearEditText mClearEditText) {
		super(context);
		this.mClearEditText = mClearEditText;
	}

	/** 显示子页面的视图 */
	@Override
	public View initView() {

		LogUtil.logzjp("MainlandPager initView");
		mainView = View.inflate(context, R.layout.global_mainland_page, null);
		ViewUtils.inject(this, mainView);

		// 设置点击事件
		myClickListener = new MyClickListener();
		ll_nodata.setOnClickListener(myClickListener);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// Jumps the list to the first entry whose sort letter matches the touched sidebar letter.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no city has that letter, so the list stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});


		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				String temp = ((SortModel) adapter.getItem(position)).getName();
				// Shows the chosen name in the search box and stores it before opening the detail
				// screen, which reads city_name.
				mClearEditText.setText(temp);
				MainlandPager2.this.city_name = temp;
				enterCityDetail();
				// 清空过滤条件，恢复全部列表
				filterData("");
			}
		});

		initHotCity();
		
		sideBar.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		return mainView;

	}

	/**
	 *   初始化数据每个页面都初始化自己的
	 */
	@Override
	public void initData() {
		LogUtil.logzjp("MainlandPager initData");
		// isInitData becomes true only in processData, so tapping the empty-state view retries
		// this until a list has been built.
		if ( !isInitData ) {
			LogUtil.logzjp("MainlandPager 没有初始化,isInitData=" + isInitData);
			if ( NetworkUtils.isNetworkConnected(context) ) {
				getDatafromNet();
			}
			else {
				ToastUtil.show(context, R.string.no_network);
				sideBar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				// Shows the no-network image and text; ll_nodata is also the retry target handled
				// by MyClickListener.
				setNonet();
			}
		}
		else {
			LogUtil.logzjp("MainlandPager已经初始化,isInitData=" + isInitData);
			
		}
	}
	
	private void initHotCity() {
		hotNames = context.getResources().getStringArray(R.array.global_hot);
		// The eight views are filled from indexes 0 to 7, so the resource array needs at least
		// eight entries.
		if ( hotNames != null && hotNames.length > 0 ) {
			LogUtil.logzjp("MainlandPager 刷新热门城市");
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
		// Marks the page as loaded even if allNames is empty, which stops initData from fetching
		// again.
		isInitData = true;
		loading.setVisibility(View.GONE);
		ll_content.setVisibility(View.VISIBLE);
		if ( allNames != null && allNames.length > 0 ) {
			LogUtil.logzjp("MainlandPager 刷新全部城市");
			// 实例化并且赋值
			SourceDateList = filledData(allNames);

			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(context, SourceDateList);
			sortListView.setAdapter(adapter);

		}
	}
	
	/** 判断是否有全部城市数据 */
	private boolean isHavaData() {
		LogUtil.logzjp("MainlandPager isHavaData");
		return allNames != null && allNames.length > 0;
	}

	@OnClick({ R.id.tv_city1, R.id.tv_city2, R.id.tv_city3, R.id.tv_city4, R.id.tv_city5, R.id.tv_city6, R.id.tv_city7, R.id.tv_city8 })
	@Override
	public void onClick(View v) {
		// Reads the name that initHotCity stored under R.id.city_name, not the displayed text.
		city_name = (String) v.getTag(R.id.city_name);
		LogUtil.logzjp("onClick city_name=" + city_name);
		enterCityDetail();
	}

	public void enterCityDetail()
	{
		// Only opens the search screen when a network is available; otherwise it shows a toast and
		// the stored city_name stays set.
		if ( NetworkUtils.isNetworkConnected(context) ) {
			Intent intent = new Intent(context, GlobalSearchActivity.class);
			intent.putExtra("city_name", city_name);
			context.startActivity(intent);
		}
		else {
			ToastUtil.show(context, R.string.no_network);
		}
	}
	
	/**
	 * 从网络上获取数据
	 */
	private void getDatafromNet() {
		loading.setVisibility(View.VISIBLE);
		getAllCityfromNet();
	}

	/**
	 * 网络获取全部城市
	 */
	private void getAllCityfromNet() {
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The request body is a single form field, pdata, which holds a JSON string.
			jsonObject.put("verification_code", "");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		params.addBodyParameter("pdata", jsonObject.toString());
		LogUtil.logzjp("MainlandPager 提交数据=" + jsonObject.toString());

		// The callbacks do no UI work themselves apart from the toast; they hand off to mHandler
		// with message 0 or 2.
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, all_city_url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtil.logzjp("下载全部城市,返回数据=" + response.result);
				getAllCityFromJson(response.result);
				// Message 0 makes the handler check allNames and then either fill the list or show
				// the no-data state.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(HttpException error, String message) {
				LogUtil.logzjp("下载全部城市失败," + message);
				ToastUtil.show(MyApplication.getContext(), R.string.get_city_fail);
				// Message 2 switches the page to the local city list bundled in resources.
				mHandler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 解析热门城市（尚未解析，仅打印日志）
	 * 
	 * @param json
	 */
	private void getHotCityFromJson(String json) {
		LogUtil.logzjp("");
	}

	/**
	 * 解析全部城市（尚未解析，仅打印日志）
	 * 
	 * @param json
	 */
	private void getAllCityFromJson(String json) {
		LogUtil.logzjp("");
	}

	/**点击事件*/
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				//点击重试
				case R.id.ll_nodata:
					initData();
					break;
			}

		}

	}

	/**
	 * 设置没有数据的背景
	 */
	private void setNodata() {
		nodata_image.setBackgroundResource(R.drawable.no_data_icon);
		nodata_text.setText(R.string.no_data);
	}

	/**
	 * 设置没有网络的背景
	 */
	private void setNonet() {
		nodata_image.setBackgroundResource(R.drawable.net_error);
		nodata_text.setText(R.string.net_error);
	}

	/**
	 * Created with the no-argument constructor, so messages run on the thread that built this
	 * pager; the list and views are changed only here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 处理已获取的数据
				case 0:
					if ( isHavaData() ) {
						processData();
					}
					else {
						LogUtil.logzjp("MainlandPager 没有数据");
						setNodata();
						sideBar.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
					}
					break;
				// 网络获取失败，改用本地城市列表
				case 2:
					// Reads the resource array off the handler thread, then posts message 0 back
					// so processData touches the views on the handler's thread.
					new Thread() {
						public void run() {

							allNames = context.getResources().getStringArray(R.array.name);
							mHandler.sendEmptyMessage(0);
						};
					}.start();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * 把城市名称填充为带首字母的SortModel列表
	 * 
	 * @param date
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// Takes the first pinyin character and uppercases it; for example, a name whose pinyin
			// begins with "bei" gets "B".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if ( sortString.matches("[A-Z]") ) {
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			else {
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
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// With an empty keyword the source list itself is used, so the sort below reorders
		// SourceDateList in place.
		if ( TextUtils.isEmpty(filterStr) ) {
			filterDateList = SourceDateList;
		}
		else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A city matches if the keyword appears anywhere in its name or begins its pinyin;
				// for example, "sh" matches names whose pinyin starts with "sh".
				if ( name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr) ) {
					filterDateList.add(sortModel);
				}
			}
			// When nothing matches, the full list is shown instead of an empty one.
			if ( filterDateList == null || filterDateList.size() == 0 ) {
				filterDateList = SourceDateList;
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Entry point for the host's search box; it needs processData to have created the adapter
	 * first.
	 */
	public void check(String keyword) {
		filterData(keyword);
	}

}
