/*
 * Hosts the three service tabs as pages of a swipeable pager, with a radio button row that mirrors
 * and drives the selected page. The constants STAR, DESIGNER and BUSINESS serve at once as page
 * positions, indexes into Pagers and the deptid each ExpertPager receives. Tapping a button moves
 * the pager, and the page listener then checks the matching button and calls initData on that
 * pager. The first tab is loaded instead by a delayed handler message.
 */
package com.syvovex.minsuka.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BasePager;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.view.CustomViewPager;
import com.syvovex.minsuka.view.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务
 */
public class ServiceFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Each value is a page position and an index into Pagers, so 0, 1, 2 must match the add order
     * in initView.
     */
    public static final int STAR = 0;
    public static final int DESIGNER = 1;
    public static final int BUSINESS = 2;

    private Context context;
    private View parentView;
    private MyPagerAdapter adapter;
    private CustomViewPager viewpager;
    private ViewPagerScroller viewPagerScroller;
    
    private RadioButton rb_minsu_star;
    private RadioButton rb_minsu_designer;
    private RadioButton rb_minsu_business;

    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logzjp("ServiceFragment onCreateView");
        // The activity is handed to each pager as its context, and ExpertPager casts it to
        // BaseActivity to show progress.
        context = this.getActivity();
        parentView = inflater.inflate(R.layout.fragment_service, container, false);
        initView();
        return parentView;
    }

    private void initView() {
        rb_minsu_star = (RadioButton) parentView.findViewById(R.id.rb_minsu_star);
        rb_minsu_designer = (RadioButton) parentView.findViewById(R.id.rb_minsu_designer);
        rb_minsu_business = (RadioButton) parentView.findViewById(R.id.rb_minsu_business);
        
        rb_minsu_star.setOnClickListener(this);
        rb_minsu_designer.setOnClickListener(this);
        rb_minsu_business.setOnClickListener(this);

        // Cleared first so a recreated view builds three new pagers instead of appending to the
        // old ones.
        Pagers.clear();
        Pagers.add(new ExpertPager(context, STAR));
        Pagers.add(new ExpertPager(context, DESIGNER));
        Pagers.add(new ExpertPager(context, BUSINESS));

        viewpager = (CustomViewPager) parentView.findViewById(R.id.viewpager);
        viewpager.setPagingEnabled(true);
        viewPagerScroller = new ViewPagerScroller(getActivity());
        viewPagerScroller.setScrollDuration(300);
        viewPagerScroller.initViewPagerScroll(viewpager);

        adapter = new MyPagerAdapter();
        viewpager.setAdapter(adapter);
        // Set before the page listener exists, so no onPageSelected arrives for the first tab; the
        // delayed message 1 loads it about one second later.
        viewpager.setCurrentItem(STAR);
        mHandler.sendEmptyMessageDelayed(1, 1000);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio row in step with swipes as well as with button taps.
                LogUtil.logzjp("ServiceFragment onPageSelected, position=" + position);
                switch (position) {
                    case STAR:
                        rb_minsu_star.setChecked(true);
                        break;
                    case DESIGNER:
                        rb_minsu_designer.setChecked(true);
                        break;
                    case BUSINESS:
                        rb_minsu_business.setChecked(true);
                        break;
                    default:
                        break;
                }
                // Loads or redraws the newly selected tab; ExpertPager calls the server only until
                // a list has been shown.
                Pagers.get(position).initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    
    @Override
    public void onDestroyView() {
        // The delayed first load belongs to this view; onCreateView sends it again for a new one.
        mHandler.removeMessages(1);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_minsu_star:
                // Moving the pager lets onPageSelected load the tab; the button is checked here as
                // well.
                viewpager.setCurrentItem(STAR);
                rb_minsu_star.setChecked(true);
                break;
            case R.id.rb_minsu_designer:
                viewpager.setCurrentItem(DESIGNER);
                rb_minsu_designer.setChecked(true);
                break;
            case R.id.rb_minsu_business:
                viewpager.setCurrentItem(BUSINESS);
                rb_minsu_business.setChecked(true);
                break;
            default:
                break;
        }
    }
    
    public int PAGER_INDEXS[] = new int[] { 0, 1, 2 };
    public int INDEX[] = new int[] { -1, -1, -1 };
    /**
     * One pager per tab, indexed by the tab constants; the adapter takes its page count and views
     * from this list.
     */
    private List<BasePager> Pagers = new ArrayList<BasePager>();
    
    /**
     * Each page's view is its pager's root view, which also serves as the key object, so
     * isViewFromObject compares by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((CustomViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((CustomViewPager) container).addView(Pagers.get(position).getRootView());
            return Pagers.get(position).getRootView();
        }

        @Override
        public int getCount() {
            return Pagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
    /**
     * Message 1, sent delayed from initView, runs initData on the STAR pager.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Pagers.get(STAR).initData();
                    break;
                default:
                    break;
            }
        }

    };
    
}
