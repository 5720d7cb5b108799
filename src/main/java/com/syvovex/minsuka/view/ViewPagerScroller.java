package com.syvovex.minsuka.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/** A Scroller that lets a ViewPager's page changes take a set time. */
public class ViewPagerScroller extends Scroller {

	private int mScrollDuration = 250;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setScrollDuration(int duration) {
		this.mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the pager asks for is ignored. Every scroll takes mScrollDuration, which is
		// 250 ms unless set.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	/** Puts this scroller in place of the pager's own. */
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			// Replaces the private field mScroller through reflection. If that fails, the error is
			// printed and the pager keeps its own scroller.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
