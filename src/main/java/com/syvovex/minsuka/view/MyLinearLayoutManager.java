/*
 * A LinearLayoutManager built from a context alone, so it uses the default vertical, non-reversed
 * layout.
 */
package com.syvovex.minsuka.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {
	
	public MyLinearLayoutManager(Context context) {
		super(context);
	}
}
