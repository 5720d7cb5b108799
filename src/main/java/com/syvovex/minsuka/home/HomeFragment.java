/*
 * Builds the home screen's four sections (a top banner carousel, a horizontal expert list, success
 * cases and newest information) and opens the detail screen when an entry is tapped. Loading runs
 * through mHandler. Message 1 calls initData, which either fires four network requests or reads
 * cached JSON. Message 0 checks whether any list has entries, then renders them or shows the empty
 * view. Each request callback stores its list, saves the raw JSON array for later cache reads, and
 * reports to closeProgeress, which posts message 0 once all four have answered. The list fields
 * are shared state: the loaders write them, the init methods render them, and the click handlers
 * look entries up in them by position.
 */
package com.syvovex.minsuka.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.syvovex.minsuka.home.adapter.ExpertRecyclerViewAdapter;
import com.syvovex.minsuka.home.model.Banner;
import com.syvovex.minsuka.home.model.GetLocalData;
import com.syvovex.minsuka.home.model.Information;
import com.syvovex.minsuka.home.model.MinsuExpert;
import com.syvovex.minsuka.home.model.SuccessCase;
import com.syvovex.minsuka.home.view.RollViewPager;
import com.syvovex.minsuka.information.InfoDetailActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.util.JsonUtil;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.SPUtil;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;
import com.syvovex.minsuka.util.dp2pxUtil;
import com.syvovex.minsuka.view.MyRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的fragment
 */
public class HomeFragment extends Fragment implements View.OnClickListener, RollViewPager.OnPageClick {

    /**
     * Set from getActivity in onCreateView; the toasts, inflates, preference reads and Intents
     * below use it, so it is only usable once the view has been created.
     */
    private Context context;
    private View parentView;

    /**
     * Stores the caller's handler on the new instance; onClick posts message 0 to it when the
     * more-info link is tapped.
     */
    public static HomeFragment newInstance(Handler mainHandler) {
        HomeFragment fragment = new HomeFragment();
        fragment.mainHandler = mainHandler;
        return fragment;
    }

    private Handler mainHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        parentView = inflater.inflate(R.layout.fragment_home, container, false);
        // initView has to run before either branch below, since both branches touch injected views
        // such as sv_home and loading.
        initView();

        if (NetworkUtils.isNetworkConnected(context)) {
            // The first load is deferred by 300 ms through message 1, so initData runs from
            // mHandler rather than inside onCreateView.
            mHandler.sendEmptyMessageDelayed(1, 300);
        } else {
            // When offline at start, the scroll view and the progress view are hidden and the
            // empty view switches to its network-error image and text; tapping ll_nodata retries
            // through initData.
            ToastUtil.show(context, R.string.no_network);
            sv_home.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            setNonet();
        }
        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Fills the @ViewInject fields and binds the @OnClick method from the inflated layout; the
        // code below dereferences expert_recyclerview, so injection must happen first.
        ViewUtils.inject(this, parentView);

        myItemClickListenter = new MyItemClickListenter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        expert_recyclerview.setLayoutManager(linearLayoutManager);//设置水平方向

        // The adapter gets the list as it stands now, which is null on the first creation;
        // initExpert later hands it the loaded list through setData.
        expertAdapter = new ExpertRecyclerViewAdapter(context, minsu_expert_list);
        expert_recyclerview.setAdapter(expertAdapter);
        // The scroll-position callback only logs the position.
        expert_recyclerview.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onChange(View view, int position) {
                LogUtil.logzjp("HomeFragment setOnItemScrollChangeListener position=" + position);
            }
        });

        // Tapping an expert needs a network connection, and the item is looked up by adapter
        // position in minsu_expert_list.
        expertAdapter.setOnItemClickLitener(new ExpertRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    MinsuExpert temp = minsu_expert_list.get(position);
                    LogUtil.logzjp("HomeFragment点击了专家，" + temp);
                    Intent i = new Intent(context, InfoDetailActivity.class);
                    // Maps the expert's type field to the detail screen's msg_type: 1 to
                    // EXPERT_TYPE, 2 to MASTER_TYPE, 3 to BUSINESS_TYPE; any other value adds no
                    // msg_type extra, but msg_id is still sent.
                    if (temp.type == 1) {
                        i.putExtra("msg_type", Contant.EXPERT_TYPE);
                    } else if (temp.type == 2) {
                        i.putExtra("msg_type", Contant.MASTER_TYPE);
                    } else if (temp.type == 3) {
                        i.putExtra("msg_type", Contant.BUSINESS_TYPE);
                    }
                    i.putExtra("msg_id", temp.id);
                    startActivity(i);
                    LogUtil.logzjp("HomeFragment 点击了专家 position=" + position);
                } else {
                    ToastUtil.show(context, R.string.no_network);
                }

            }
        });
    }

    /**
     * Orders the loading steps on one handler. Message 0 renders the loaded lists or shows the
     * empty view. Message 1 starts initData. Message 2 fills the lists from GetLocalData on a
     * worker thread and then posts 0 back.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // One non-empty list is enough to render; each init method hides its own
                    // section when its list is empty.
                    if (isHavaData()) {
                        processData();
                    } else {
                        LogUtil.logzjp("HomeFragment 没有数据");
                        ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
                        sv_home.setVisibility(View.GONE);
                        setNodata();
                    }
                    break;
                case 1:
                    initData();
                    break;
                case 2:
                    // The worker assigns all five list fields, including top_info_list, which only
                    // initTop reads, and then posts message 0 so rendering happens on mHandler's
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {
                            top_info_list = GetLocalData.getTopInfo();
                            top_banner_list = GetLocalData.getTopBanner();
                            minsu_expert_list = GetLocalData.getMinsuExpert();
                            success_case_list = GetLocalData.getSuccessCase();
                            newest_info_list = GetLocalData.getNewestInfo();

                            mHandler.sendEmptyMessage(0);
                        }
                    }.start();
                    break;
            }
        }
    };

    /**
     * Set by processData on the first render; once true, initData reads the cached JSON instead of
     * the network.
     */
    private boolean isInitData = false;
    /**
     * Counts how many of the four home requests have reported back, success or failure;
     * closeProgeress resets it to 0 after the fourth.
     */
    private volatile int closeCount = 0;

    /**
     * Entry point for both message 1 and the retry click. Before the first render it needs the
     * network and otherwise shows the network-error view. After the first render it sends no
     * request: it refills empty lists from the cache and re-renders.
     */
    public void initData() {
        if (!isInitData) {
            LogUtil.logzjp("HomeFragment 没有 初始化了数据，");
            if (NetworkUtils.isNetworkConnected(context)) {
                getDatafromNet();
            } else {
                ToastUtil.show(context, R.string.no_network);
                sv_home.setVisibility(View.GONE);
                setNonet();
            }


        } else {
            LogUtil.logzjp("HomeFragment 初始化了数据，");
            getCacheData();
        }
    }

    /**
     * Replaces only lists that are null or empty, so data already in memory wins over the cache;
     * each key holds the raw data array saved by the matching request. A JSONException from any
     * key skips the remaining lists and the final message 0, leaving the screen as it was.
     */
    private void getCacheData() {
        try {
            if (top_banner_list == null || top_banner_list.isEmpty()) {
                // The text saved by getTopData has to parse as a JSON array, otherwise the catch
                // below is taken.
                JSONArray data = new JSONArray(SPUtil.getHomeTop(context));
                top_banner_list = JsonUtil.getHomeToplist(data);
                if (top_banner_list != null && top_banner_list.size() > 0) {
                    LogUtil.logtest("使用缓存top_banner_list=" + top_banner_list.toString());
                }
            }
            if (minsu_expert_list == null || minsu_expert_list.isEmpty()) {
                JSONArray data = new JSONArray(SPUtil.getHomeExpert(context));
                minsu_expert_list = JsonUtil.getHomeExpertlist(data);
                if (minsu_expert_list != null && minsu_expert_list.size() > 0) {
                    LogUtil.logtest("使用缓存minsu_expert_list=" + minsu_expert_list.toString());
                }
            }
            if (newest_info_list == null || newest_info_list.isEmpty()) {
                JSONArray data = new JSONArray(SPUtil.getHomeInfo(context));
                newest_info_list = JsonUtil.getHomeInfolist(data);
                if (newest_info_list != null && newest_info_list.size() > 0) {
                    LogUtil.logtest("使用缓存newest_info_list=" + newest_info_list.toString());
                }
            }
            if (success_case_list == null || success_case_list.isEmpty()) {
                JSONArray data = new JSONArray(SPUtil.getHomeCase(context));
                success_case_list = JsonUtil.getHomeCaselist(data);
                if (success_case_list != null && success_case_list.size() > 0) {
                    LogUtil.logtest("使用缓存success_case_list=" + success_case_list.toString());
                }
            }

            // Rendering goes through message 0, which rechecks isHavaData before touching the
            // sections.
            mHandler.sendEmptyMessage(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the fragment as initialised before building the sections, so a later initData reads
     * the cache; each init method rebuilds its section from scratch.
     */
    private void processData() {
        LogUtil.logzjp("HomeFragment processData");
        isInitData = true;
        loading.setVisibility(View.GONE);
        sv_home.setVisibility(View.VISIBLE);

        initTopBanner();
        initExpert();
        initCases();
        initInfos();
    }

    /**
     * The four requests run independently with no ordering. Each callback path ends in
     * closeProgeress, so the progress view stays up until all four have answered.
     */
    private void getDatafromNet() {
        loading.setVisibility(View.VISIBLE);

        getTopData();
        getExpertData();
        getCaseData();
        getInfoData();
    }

    /**
     * Copies titles and image URLs into parallel lists in banner order, so carousel position n
     * stays matched to banner n.
     */
    private void initTopBanner() {
        if (top_banner_list != null && top_banner_list.size() > 0) {
            LogUtil.logzjp("top_banner_list=" + top_banner_list.size());
            ll_title.setVisibility(View.VISIBLE);

            // Both lists are reused across renders; without clearing, a re-render would append
            // duplicate titles and URLs.
            toptitleList.clear();
            topImageUrl.clear();
            for (int i = 0; i < top_banner_list.size(); i++) {
                Banner temp = top_banner_list.get(i);
                toptitleList.add(temp.title);
                topImageUrl.add(temp.imageurl);
            }

            // Dots are built before the pager because the pager receives dotList when it is
            // constructed.
            initDots(toptitleList.size());
            // A new pager is made on every render, with this fragment as its page-click listener.
            rollViewPager = new RollViewPager(context, dotList, this);
            LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            rollViewPager.setTitleList(toptitleList, top_news_title);
            rollViewPager.setImageUrlList(topImageUrl);
            rollViewPager.startAutoScroll();

            // removeAllViews drops the pager from a previous render so the container holds only
            // one carousel.
            top_news_viewpager.removeAllViews();
            top_news_viewpager.addView(rollViewPager, hParams);
        } else {
            LogUtil.logzjp("top_banner_list == 空");
            ll_title.setVisibility(View.GONE);
        }
        // top_container is shown in both branches; only the title row depends on having banners.
        top_container.setVisibility(View.VISIBLE);
    }

    /**
     * Carousel source: written by a non-empty network result, by the cache when empty, or by
     * message 2.
     */
    private ArrayList<Banner> top_banner_list;

    /**
     * Same as initTopBanner, but built from top_info_list. Only message 2 fills that list, and
     * processData does not call this method.
     */
    private void initTop() {
        if (top_info_list != null && top_info_list.size() > 0) {
            ll_title.setVisibility(View.VISIBLE);

            toptitleList.clear();
            topImageUrl.clear();
            for (int i = 0; i < top_info_list.size(); i++) {
                Information temp = top_info_list.get(i);
                toptitleList.add(temp.title);
                topImageUrl.add(temp.imageurl);
            }

            initDots(toptitleList.size());
            rollViewPager = new RollViewPager(context, dotList, this);
            LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            rollViewPager.setTitleList(toptitleList, top_news_title);
            rollViewPager.setImageUrlList(topImageUrl);
            rollViewPager.startAutoScroll();

            top_news_viewpager.removeAllViews();
            top_news_viewpager.addView(rollViewPager, hParams);
        } else {
            LogUtil.logzjp("top_info_list == 空");
            ll_title.setVisibility(View.GONE);
        }
        top_container.setVisibility(View.VISIBLE);
    }

    /**
     * setData plus notifyDataSetChanged refreshes the adapter created in initView instead of
     * building a new one.
     */
    private void initExpert() {
        if (minsu_expert_list != null && minsu_expert_list.size() > 0) {
            LogUtil.logzjp("minsu_expert_list=" + minsu_expert_list.size());

            expertAdapter.setData(minsu_expert_list);
            expertAdapter.notifyDataSetChanged();

            ll_expert_title.setVisibility(View.VISIBLE);
            ll_expert_content.setVisibility(View.VISIBLE);
        } else {
            ll_expert_title.setVisibility(View.GONE);
            ll_expert_content.setVisibility(View.GONE);
        }
    }

    /**
     * One listener shared by all case and info images; it tells them apart by the tags set in
     * initCases and initInfos.
     */
    private MyItemClickListenter myItemClickListenter;

    /**
     * Together with top_banner_list, these lists are what isHavaData checks and what the sections
     * and click handlers index.
     */
    private ArrayList<MinsuExpert> minsu_expert_list;
    private ArrayList<SuccessCase> success_case_list;
    private ArrayList<Information> newest_info_list;

    @Override
    @OnClick({ R.id.ll_nodata, R.id.tv_more_info })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_nodata:
                LogUtil.logzjp("网络出错，重新加载数据");
                initData();
                break;
            case R.id.tv_more_info:
                mainHandler.sendEmptyMessage(0);
                break;
        }
    }

    /**
     * 初始化底部小点
     */
    private void initDots(int size) {
        // 加入底部小圆点
        ll_dots.removeAllViews();
        // dotList is cleared together with ll_dots so its entries are the dots on screen; the
        // pager receives this same list.
        dotList.clear();
        for (int i = 0; i < size; i++) {
            View view = new View(context);
            // Each dot is 6 dp square, while setMargins takes pixels, so the side gaps are 5 raw
            // pixels. For size 3 this gives three dots, and only the first uses msinfo_dot_focus.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    dp2pxUtil.dip2px(context, 6), dp2pxUtil.dip2px(context, 6));
            layoutParams.setMargins(5, 0, 5, 0);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.msinfo_dot_focus);
            } else {
                view.setBackgroundResource(R.drawable.msinfo_dot_normal);
            }
            ll_dots.addView(view, layoutParams);
            dotList.add(view);
        }
    }

    /**
     * Rebuilds the case rows from scratch on every render. Each image carries CASE_TYPE and its
     * index i as tags, so MyItemClickListenter can fetch success_case_list.get(i); a three-item
     * list gives rows tagged 0, 1 and 2.
     */
    private void initCases() {
        if (success_case_list != null && success_case_list.size() > 0) {
            LogUtil.logzjp("success_case_list=" + success_case_list.size());

            ll_cases_content.removeAllViews();
            for (int i = 0; i < success_case_list.size(); i++) {
                SuccessCase temp = success_case_list.get(i);
                // Inflated with a null parent, so the row root's own layout params are dropped;
                // the MATCH_PARENT/WRAP_CONTENT params with a 20 px bottom gap are supplied at
                // addView instead.
                View view = LayoutInflater.from(context).inflate(R.layout.home_cases_item, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(temp.title);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                iv_image.setTag(R.id.msg_type, Contant.CASE_TYPE);
                iv_image.setTag(R.id.msg_index, i);
                iv_image.setOnClickListener(myItemClickListenter);
                Utils.setHomeUrlImage(iv_image, temp.imageurl);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 20);
                ll_cases_content.addView(view, layoutParams);
            }

            ll_cases_title.setVisibility(View.VISIBLE);
            ll_cases_content.setVisibility(View.VISIBLE);
        } else {
            ll_cases_title.setVisibility(View.GONE);
            ll_cases_content.setVisibility(View.GONE);
        }
    }

    /**
     * Same build as initCases over newest_info_list, with NEWS_TYPE as the type tag.
     */
    private void initInfos() {
        if (newest_info_list != null && newest_info_list.size() > 0) {
            LogUtil.logzjp("newest_info_list=" + newest_info_list.size());

            ll_info_content.removeAllViews();
            for (int i = 0; i < newest_info_list.size(); i++) {
                Information temp = newest_info_list.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.home_info_item, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(temp.title);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                iv_image.setTag(R.id.msg_type, Contant.NEWS_TYPE);
                iv_image.setTag(R.id.msg_index, i);
                iv_image.setOnClickListener(myItemClickListenter);
                Utils.setHomeUrlImage(iv_image, temp.imageurl);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 20);
                ll_info_content.addView(view, layoutParams);
            }

            ll_info_title.setVisibility(View.VISIBLE);
            ll_info_content.setVisibility(View.VISIBLE);
        } else {
            ll_info_title.setVisibility(View.GONE);
            ll_info_content.setVisibility(View.GONE);
        }
    }

    /**
     * The pager is recreated by each initTopBanner or initTop call, while dotList, toptitleList
     * and topImageUrl are reused and cleared before each rebuild.
     */
    private RollViewPager rollViewPager;
    private ArrayList<View> dotList = new ArrayList<View>();
    private ArrayList<String> toptitleList = new ArrayList<String>();
    private ArrayList<String> topImageUrl = new ArrayList<String>();

    @ViewInject(R.id.ll_title)
    private LinearLayout ll_title;
    @ViewInject(R.id.top_container)
    private View top_container;
    @ViewInject(R.id.top_news_viewpager)
    private LinearLayout top_news_viewpager;
    @ViewInject(R.id.top_news_title)
    private TextView top_news_title;
    @ViewInject(R.id.ll_dots)
    private LinearLayout ll_dots;
    /**
     * nodata_image and nodata_text form the empty view that setNodata and setNonet restyle.
     */
    @ViewInject(R.id.nodata_image)
    private ImageView nodata_image;
    @ViewInject(R.id.nodata_text)
    private TextView nodata_text;
    /**
     * Holds all content sections; it is hidden whenever the empty view should show instead.
     */
    @ViewInject(R.id.sv_home)
    private ScrollView sv_home;
    /**
     * Progress view: shown by getDatafromNet, hidden by processData, closeProgeress or the offline
     * path in onCreateView.
     */
    @ViewInject(R.id.loading)
    private View loading;

    @ViewInject(R.id.ll_expert_title)
    private LinearLayout ll_expert_title;
    @ViewInject(R.id.ll_expert_content)
    private LinearLayout ll_expert_content;
    @ViewInject(R.id.expert_recyclerview)
    private MyRecyclerView expert_recyclerview;

    private ExpertRecyclerViewAdapter expertAdapter;

    @ViewInject(R.id.ll_cases_title)
    private LinearLayout ll_cases_title;
    @ViewInject(R.id.ll_cases_content)
    private LinearLayout ll_cases_content;

    @ViewInject(R.id.ll_info_title)
    private LinearLayout ll_info_title;
    @ViewInject(R.id.ll_info_content)
    private LinearLayout ll_info_content;

    /**
     * @return true, 就是 有数据
     */
    private boolean isHavaData() {
        boolean isHavaData = false;
        // top_banner_list is what processData shows on top; the network, cache and local paths
        // all fill it.
        if ((top_banner_list != null && top_banner_list.size() > 0)
                || (minsu_expert_list != null && minsu_expert_list.size() > 0)
                || (success_case_list != null && success_case_list.size() > 0)
                || (newest_info_list != null && newest_info_list.size() > 0)) {
            isHavaData = true;
        }
        return isHavaData;
    }

    /**
     * Filled only by message 2 and read only by initTop; isHavaData does not look at it.
     */
    private ArrayList<Information> top_info_list;

    /**
     * 获取首页顶部banner
     */
    private void getTopData() {
        // Sent with empty params. On a non-empty reply whose code is 0, the data array becomes
        // top_banner_list and is saved raw. An empty or unparsable reply, another code or an empty
        // list leaves the old list and cache unchanged.
        RequestParams params = new RequestParams();
        LogUtil.logtest("获取首页顶部banner，url=http://api.homestay.example/houseapp/home/bannerList.html");
        NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "http://api.homestay.example/houseapp/home/bannerList.html", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // optInt gives 0 when code is missing or not a number, so a reply without
                        // code is treated as success.
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            ArrayList<Banner> templist = JsonUtil.getHomeToplist(data);
                            if (templist != null && templist.size() > 0) {
                                LogUtil.logtest("得到顶部数据列表templist.size()=" + templist.size());
                                top_banner_list = templist;

                                // Only the data array is saved, in the form getCacheData parses
                                // back with new JSONArray.
                                SPUtil.putHomeTop(context, data.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Placed outside the try so it runs after success, a non-zero code, an empty body
                // or a JSON error alike; otherwise closeCount could stop short of 4 and the
                // progress view would stay up.
                closeProgeress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.logzjp("顶部数据下载失败" + msg);
                closeProgeress();
            }
        });
    }

    /**
     * Same flow as getTopData for the expert list, cached through putHomeExpert.
     */
    private void getExpertData() {
        RequestParams params = new RequestParams();
        LogUtil.logtest("获取首页民宿之星url=http://api.homestay.example/houseapp/home/userList.html");
        NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "http://api.homestay.example/houseapp/home/userList.html", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            ArrayList<MinsuExpert> templist = JsonUtil.getHomeExpertlist(data);
                            if (templist != null && templist.size() > 0) {
                                LogUtil.logtest("得到首页专家列表templist.size()=" + templist.size());
                                minsu_expert_list = templist;

                                SPUtil.putHomeExpert(context, data.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                closeProgeress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.logzjp("专家下载失败" + msg);
                closeProgeress();
            }
        });
    }

    /**
     * Same flow as getTopData for the case list, cached through putHomeCase.
     */
    private void getCaseData() {
        RequestParams params = new RequestParams();
        LogUtil.logtest("获取首页案例url=http://api.homestay.example/houseapp/home/caseList.html");
        NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "http://api.homestay.example/houseapp/home/caseList.html", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            ArrayList<SuccessCase> templist = JsonUtil.getHomeCaselist(data);
                            if (templist != null && templist.size() > 0) {
                                LogUtil.logtest("得到首页案例列表templist.size()=" + templist.size());
                                success_case_list = templist;

                                SPUtil.putHomeCase(context, data.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                closeProgeress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.logzjp("案例下载失败" + msg);
                closeProgeress();
            }
        });
    }

    /**
     * Same flow as getTopData for the information list, cached through putHomeInfo.
     */
    private void getInfoData() {
        RequestParams params = new RequestParams();
        LogUtil.logtest("获取首页资讯url=http://api.homestay.example/houseapp/home/infoList.html");
        NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "http://api.homestay.example/houseapp/home/infoList.html", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            ArrayList<Information> templist = JsonUtil.getHomeInfolist(data);
                            if (templist != null && templist.size() > 0) {
                                LogUtil.logtest("得到首页资讯列表templist.size()=" + templist.size());
                                newest_info_list = templist;

                                SPUtil.putHomeInfo(context, data.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                closeProgeress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.logzjp("资讯下载失败" + msg);
                closeProgeress();
            }
        });
    }

    /**
     * Called once per finished request. Four requests finishing in any order push closeCount to 1,
     * 2, 3 and then 4. At 4 the progress view is hidden, message 0 renders whatever lists were
     * filled, and the count returns to 0 for the next load.
     */
    private void closeProgeress() {
        closeCount++;
        if (closeCount >= 4) {
            LogUtil.logzjp("关闭进度框,n=" + closeCount);
            loading.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(0);
            closeCount = 0;
        }
    }

    /**
     * Restyles the shared empty view for a load that produced no data; visibility is left to the
     * caller.
     */
    private void setNodata() {
        nodata_image.setBackgroundResource(R.drawable.no_data_icon);
        nodata_text.setText(R.string.no_data);
    }

    /**
     * Restyles the shared empty view for a missing connection; visibility is left to the caller.
     */
    private void setNonet() {
        nodata_image.setBackgroundResource(R.drawable.net_error);
        nodata_text.setText(R.string.net_error);
    }

    /**
     * 轮播图点击事件
     */
    @Override
    public void onPageClick(int position) {
        // The position indexes top_banner_list, and it stays valid because initTopBanner built the
        // carousel from that same list.
        LogUtil.logzjp("点击轮播图，position=" + position);

        Banner banner = top_banner_list.get(position);

        // A banner without linkUrl opens nothing and only shows a toast.
        if (TextUtils.isEmpty(banner.linkUrl)) {
            ToastUtil.show(context, R.string.get_no_data);
        } else {
            if (NetworkUtils.isNetworkConnected(context)) {
                Intent i = new Intent(context, InfoDetailActivity.class);
                // The banner detail gets HOME_BANNER_TYPE together with the banner's id and
                // linkUrl.
                i.putExtra("msg_type", Contant.HOME_BANNER_TYPE);
                i.putExtra("msg_id", banner.id);
                i.putExtra("linkUrl", banner.linkUrl);
                startActivity(i);
            } else {
                ToastUtil.show(context, R.string.no_network);
            }
        }
    }

    /**
     * Resolves a tapped case or info image back to its list entry through the msg_type and
     * msg_index tags. CASE_TYPE reads success_case_list and NEWS_TYPE reads newest_info_list; any
     * other type starts the detail screen with msg_type only. Unlike the expert and banner taps,
     * it does not check the network first.
     */
    private class MyItemClickListenter implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer msg_type = (Integer) v.getTag(R.id.msg_type);
            Integer msg_index = (Integer) v.getTag(R.id.msg_index);

            Intent i = new Intent(context, InfoDetailActivity.class);
            i.putExtra("msg_type", msg_type);
            if (msg_type == Contant.CASE_TYPE) {
                i.putExtra("msg_id", success_case_list.get(msg_index).id);
            } else if (msg_type == Contant.NEWS_TYPE) {
                i.putExtra("msg_id", newest_info_list.get(msg_index).id);
            }
            startActivity(i);
        }
    }
}
