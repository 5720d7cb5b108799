/*
 * Shows one paged, searchable list of people for one service tab, chosen by deptid, in a
 * pull-to-refresh list with one header row. initData either sends the first network request or,
 * once a list has been shown, redraws from memory or from this tab's SPUtil cache.
 * getNewItemPagerData posts page, optional nickname and type, merges the parsed page into
 * minsu_expert_list, caches the raw data object and posts message 0 to mHandler. That message
 * either fills the adapter or shows the empty panel. The fields page, nickname and isInitData are
 * shared by the refresh callbacks, the search box and the handler, so each request depends on what
 * earlier ones left in them.
 */
package com.syvovex.minsuka.service;

import android.content.Context;
import android.content.Intent;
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
import com.syvovex.minsuka.home.model.MinsuExpert;
import com.syvovex.minsuka.information.InfoDetailActivity;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.BasePager;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.personcenter.LoginActivity;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshBase;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshListView;
import com.syvovex.minsuka.service.adapter.ServiceListAdapter;
import com.syvovex.minsuka.util.JsonUtil;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.SPUtil;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;
import com.syvovex.minsuka.view.StateImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertPager extends BasePager implements AdapterView.OnItemClickListener, View.OnClickListener {
    
    /**
     * Backing list for the adapter; page 1 replaces its contents, later pages append, and the
     * handler's worker thread may replace the reference outright.
     */
    private ArrayList<MinsuExpert> minsu_expert_list = new ArrayList<MinsuExpert>();
    private ServiceListAdapter adapter;
    private View service_page;
    private View headerView;
    @ViewInject(R.id.refreshListView)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.et_search_text)
    private EditText et_search_text;
    @ViewInject(R.id.iv_clear_key)
    private ImageView iv_clear_key;
    @ViewInject(R.id.ll_nodata)
    private View ll_nodata;
    @ViewInject(R.id.nodata_image)
    private ImageView nodata_image;
    @ViewInject(R.id.nodata_text)
    private TextView nodata_text;
    @ViewInject(R.id.iv_apply)
    private StateImageView iv_apply;
    /**
     * Search term sent with requests; the text watcher rewrites it on every edit, and pull-down
     * resets it to empty.
     */
    private String nickname = "";
    /**
     * Next page to request, starting at 1; it grows only after a page returns items, so an empty
     * or failed page is asked for again next time.
     */
    private int page = 1;
    /**
     * Set by processData once a non-empty list has been shown; after that initData stops calling
     * the server and only redraws.
     */
    private boolean isInitData = false;

    public ExpertPager(Context context, int deptid) {
        super(context, deptid);
    }

    @Override
    public View initView() {
        service_page = View.inflate(context, R.layout.service_expert_page, null);
        headerView = View.inflate(context, R.layout.service_list_header_view, null);
        
        // Both layouts are passed to the injector so the annotated fields and click targets can be
        // found in the page and in the header.
        ViewUtils.inject(this, service_page);
        ViewUtils.inject(this, headerView);
        
        // deptid picks the apply banner; a value other than the three tab constants leaves the
        // image from the layout.
        if (deptid == ServiceFragment.STAR) {
            iv_apply.setImageResource(R.drawable.service_apply_expert);
        } else if (deptid == ServiceFragment.DESIGNER) {
            iv_apply.setImageResource(R.drawable.service_apply_designer);
        } else if (deptid == ServiceFragment.BUSINESS) {
            iv_apply.setImageResource(R.drawable.service_apply_business);
        }
        
        // More items load on scrolling to the end rather than by pulling up.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.logzjp("ExpertPager onPullDownToRefresh");
                // Pull-down restarts from page 1 with no filter, so onSuccess replaces the list;
                // the text in the search box is not cleared.
                page = 1;
                nickname = "";
                getNewItemPagerData(nickname);

                // 更新标签上次刷新的时间
                refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.logzjp("ExpertPager onPullUpToRefresh");
                // Asks for the page after the last one that returned items, filtered by whatever
                // nickname holds at this moment.
                getNewItemPagerData(nickname);

                // 更新标签上次刷新的时间
                refreshListView.setLastUpdatedLabel(Utils.getStringDate("HH:mm:ss"));
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(this);

        // Adds the header only once; onItemClick relies on exactly one header shifting positions
        // by one.
        if (refreshListView.getRefreshableView().getHeaderViewsCount() < 1) {
            refreshListView.getRefreshableView().addHeaderView(headerView);
        }
        
        adapter = new ServiceListAdapter(context);
        refreshListView.getRefreshableView().setAdapter(adapter);
        // No loading more until a list has been shown; processData turns it on.
        refreshListView.setHasMoreData(false);
        
        et_search_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box has text.
                if (s.length() == 0) {
                    iv_clear_key.setVisibility(View.GONE);
                } else {
                    iv_clear_key.setVisibility(View.VISIBLE);
                }

                // Only stores the term; a request goes out from the search button, or from a later
                // scroll-load that picks it up.
                nickname = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return service_page;
    }

    @Override
    public void initData() {
        // First visit: fetch unfiltered, or show the clickable network-error panel whose tap calls
        // initData again.
        if (!isInitData) {
            LogUtil.logzjp("ExpertPager initData没有初始化，deptid==" + deptid);
            // 获取最新的服务列表数据
            if (NetworkUtils.isNetworkConnected(context)) {
                ll_nodata.setVisibility(View.GONE);

                getNewItemPagerData("");
            } else {
                ToastUtil.show(context, R.string.no_network);

                setNonet();
            }
        } else {
            LogUtil.logzjp("ExpertPager初始化了数据，deptid==" + deptid);
            
            try {
                // The memory list is empty, so rebuild it from the last data object cached for
                // this tab; a cached string that is not valid JSON throws and skips the redraw
                // below.
                if (minsu_expert_list == null || minsu_expert_list.isEmpty()) {
                    LogUtil.logzjp("minsu_expert_list==null" + "deptid==" + deptid);
                    JSONObject data = null;
                    if (deptid == ServiceFragment.STAR) {
                        data = new JSONObject(SPUtil.getCacheExpert(context));
                    } else if (deptid == ServiceFragment.DESIGNER) {
                        data = new JSONObject(SPUtil.getCacheDesigner(context));
                    } else if (deptid == ServiceFragment.BUSINESS) {
                        data = new JSONObject(SPUtil.getCacheBusiness(context));
                    }
                    
                    // The parser gets the same type number the request sends, deptid plus one,
                    // e.g. DESIGNER (1) gives 2.
                    minsu_expert_list = JsonUtil.getExpertlist(deptid + 1, data);
                }
                // Every later visit redraws from memory with no network call.
                mHandler.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter shadows the field, so the callback's search checks see the term this request
     * was sent with even if the box changes meanwhile.
     */
    private void getNewItemPagerData(String nickname) {
        // The progress dialog appears only for a search, and showLoading further limits it to page
        // 1.
        if (!TextUtils.isEmpty(nickname)) {
            showLoading();
        }

        // 网络访问
        RequestParams params = new RequestParams();
        // Body fields: send time, page as text, nickname only when searching, and type as deptid
        // plus one, e.g. STAR (0) is sent as "1".
        params.addBodyParameter("currentTime", Utils.getStringDate("yyyy-MM-dd HH:mm:ss"));
        params.addBodyParameter("page", page + "");
        if (!TextUtils.isEmpty(nickname)) {
            params.addBodyParameter("nickname", nickname);
        }
        params.addBodyParameter("type", (deptid + 1) + "");

        String url = "http://api.lodging-host.example/houseapp/personalInfo/list.html";
        LogUtil.logzjp("获取专家列表url=" + url);

        NetworkUtils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (!TextUtils.isEmpty(response.result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        int code = jsonObject.optInt("code");
                        // Any code other than 0 counts as no data and leaves the list and page as
                        // they were.
                        if (code == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            ArrayList<MinsuExpert> templist = JsonUtil.getExpertlist(deptid + 1, data);
                            if (templist != null && templist.size() > 0) {
                                LogUtil.logzjp("得到专家列表templist.size()=" + templist.size() + ",page=" + page + ",type=" + (deptid + 1));

                                // Page 1 replaces the list, as after a new search or a pull-down;
                                // later pages append to it.
                                if (page == 1) {
                                    minsu_expert_list.clear();
                                    minsu_expert_list.addAll(templist);
                                } else {
                                    minsu_expert_list.addAll(templist);
                                }

                                // Caches only the latest successful page's raw data object per
                                // tab, which initData parses when the memory list is empty; after
                                // page 3 loads, the cache holds page 3 alone.
                                if (deptid == ServiceFragment.STAR) {
                                    SPUtil.putCacheExpert(context, data.toString());
                                } else if (deptid == ServiceFragment.DESIGNER) {
                                    SPUtil.putCacheDesigner(context, data.toString());
                                } else if (deptid == ServiceFragment.BUSINESS) {
                                    SPUtil.putCacheBusiness(context, data.toString());
                                }
                                // When searching, a toast gives the number of items in this page.
                                if (!TextUtils.isEmpty(nickname)) {
                                    ToastUtil.show(MyApplication.getContext(), "搜索到" + templist.size() + "条数据");
                                }
                                // Advanced only after items arrive, so the next scroll-load asks
                                // for the following page.
                                page++;
                            } else {
                                LogUtil.logzjp("得到专家列表templist=空,page=" + page);
                                // An empty page 1 clears stale items at once; the empty panel then
                                // comes from message 0 below.
                                if (page == 1) {
                                    minsu_expert_list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                if (!TextUtils.isEmpty(nickname)) {
                                    ToastUtil.show(MyApplication.getContext(), "搜索到0条数据");
                                } else {
                                    // Without a search term the toast tells an empty first page
                                    // apart from the end of the list.
                                    if (page == 1) {
                                        ToastUtil.show(MyApplication.getContext(), R.string.get_no_data);
                                    } else {
                                        ToastUtil.show(MyApplication.getContext(), R.string.get_no_more_data);
                                    }
                                }
                            }
                        } else {
                            ToastUtil.show(MyApplication.getContext(), R.string.get_no_data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs for every success, also with an empty body or unparsable JSON, so the view
                // then shows either the list or the empty panel.
                mHandler.sendEmptyMessage(0);
                closeRefreshView();
                hideLoading();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.show(MyApplication.getContext(), R.string.get_data_fail);
                closeRefreshView();
                hideLoading();
            }
        });
    }
    
    /**
     * context must be a BaseActivity, here and in hideLoading; the dialog opens only for the first
     * page.
     */
    private void showLoading() {
        if (page == 1) {
            ((BaseActivity)context).showProgress(2);
        }
    }
    
    /**
     * Called after every response, whether or not showLoading opened anything.
     */
    private void hideLoading() {
        ((BaseActivity)context).hideProgress();
    }

    /**
     * Created with the pager, so its messages run on the thread that built the pager; message 0
     * redraws from minsu_expert_list.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A non-empty list is drawn; otherwise the non-clickable empty panel appears,
                    // so tapping it does not retry.
                    if (isHavaData()) {
                        ll_nodata.setVisibility(View.GONE);

                        processData();
                    } else {
                        ToastUtil.show(context, "暂无数据");

                        setNodata();
                    }
                    break;
                // Fills the list from GetLocalData for this tab on a worker thread, then posts
                // message 0 so drawing happens on the handler's thread.
                case 1:
                    
                    // 启动线程读取数据
                    new Thread() {
                        public void run() {

                            // 获取当地数据
                            if (deptid == ServiceFragment.STAR) {
                                minsu_expert_list = GetLocalData.getMinsuExpert();
                            } else if (deptid == ServiceFragment.DESIGNER) {
                                minsu_expert_list = GetLocalData.getDesigner();
                            } else if (deptid == ServiceFragment.BUSINESS) {
                                minsu_expert_list = GetLocalData.getBusiness();
                            }
                            
                            mHandler.sendEmptyMessage(0);
                        };

                    }.start();
                    
                    break;
                default:
                    break;
            }
        };

    };

    private void processData() {
        // Marks the tab as loaded so later initData calls only redraw.
        isInitData = true;

        refreshListView.setVisibility(View.VISIBLE);
        adapter.setData(minsu_expert_list);
        adapter.notifyDataSetChanged();
        // Enables scroll-loading now that a first page is present.
        refreshListView.setHasMoreData(true);

        // Ends any pull or scroll-load indicator that led to this redraw.
        closeRefreshView();
    }

    @Override
    @OnClick({ R.id.iv_search, R.id.iv_clear_key, R.id.ll_nodata, R.id.iv_apply })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                search();
                break;
            case R.id.iv_clear_key:
                // Clearing the box also empties nickname through the text watcher, but the list
                // keeps the last results until the next request.
                et_search_text.setText("");
                v.setVisibility(View.GONE);
                break;
            case R.id.ll_nodata:
                LogUtil.logzjp("网络出错，重新加载数据");
                // Reachable only from the network-error panel, since setNodata makes the panel
                // non-clickable.
                initData();
                break;
            case R.id.iv_apply:
                apply();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a network and a logged-in user; without a user id it opens LoginActivity instead of
     * the form.
     */
    private void apply() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtil.show(context, R.string.no_network);
            return;
        }
        
        if (TextUtils.isEmpty(MyApplication.USERID)) {
            ToastUtil.show(MyApplication.getContext(), "请先登录");
            
            Intent i = new Intent(context, LoginActivity.class);
            context.startActivity(i);
            return;
        }
        
        // 跳到申请页面
        Intent i = null;
        // STAR and DESIGNER share the expert form and any other deptid goes to the business form;
        // deptid is passed on so the form knows its tab.
        if (deptid == ServiceFragment.STAR || deptid == ServiceFragment.DESIGNER) {
            i = new Intent(context, ApplyExpertActivity.class);
        } else {
            i = new Intent(context, ApplyBusinessActivity.class);
        }
        
        i.putExtra("deptid", deptid);
        context.startActivity(i);
    }

    /**
     * A search restarts at page 1 so its results replace the list.
     */
    private void search() {
        // 获取搜索的内容
        nickname = et_search_text.getText().toString().trim();

        // 取数据
        if (!TextUtils.isEmpty(nickname)) {
            page = 1;
            getNewItemPagerData(nickname);
        } else {
            ToastUtil.show(context, R.string.input_search_key);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.logzjp("点击了专家 position=" + position);

        // 列表带一个头部，头部和底部不对应任何数据
        if (position < 1 || position > minsu_expert_list.size()) {
            return;
        }

        MinsuExpert temp = minsu_expert_list.get((position - 1));
        
        Intent i = new Intent(context, InfoDetailActivity.class);
        // msg_type follows the tab; for a deptid outside the three constants no type is sent.
        if (deptid == ServiceFragment.STAR) {
            i.putExtra("msg_type", Contant.EXPERT_TYPE);
        } else if (deptid == ServiceFragment.DESIGNER) {
            i.putExtra("msg_type", Contant.MASTER_TYPE);
        } else if (deptid == ServiceFragment.BUSINESS) {
            i.putExtra("msg_type", Contant.BUSINESS_TYPE);
        }
        i.putExtra("msg_id", temp.id);
        context.startActivity(i);
    }
    
    private boolean isHavaData() {
        if (minsu_expert_list != null && minsu_expert_list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Completes both directions since either a pull-down or a scroll-load may have started the
     * request.
     */
    private void closeRefreshView() {
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
    }
    
    /**
     * Empty result: shown but not clickable, unlike setNonet, whose panel retries through initData
     * when tapped.
     */
    private void setNodata() {
        nodata_image.setBackgroundResource(R.drawable.no_data_icon);
        nodata_text.setText(R.string.no_data);
        
        ll_nodata.setVisibility(View.VISIBLE);
        ll_nodata.setClickable(false);
    }

    private void setNonet() {
        nodata_image.setBackgroundResource(R.drawable.net_error);
        nodata_text.setText(R.string.net_error);
        
        ll_nodata.setVisibility(View.VISIBLE);
        ll_nodata.setClickable(true);
    }
    
}
