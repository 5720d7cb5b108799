/*
 * Contract for a pull-to-refresh loading view: its owner sets and reads the State, reports pull
 * progress through onPull, and asks for the content height.
 */
package com.syvovex.minsuka.pullrefreshview;

public interface ILoadingLayout {

	enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
		LOADING, NO_MORE_DATA// 加载完成,也不会来刷新数据了,
	}

	public void setState(State state);

	public State getState();

	public void onPull(float scale);

	/**
	 * 返回headerView的显示内容的高度
	 */
	public int getContentSize();

}
