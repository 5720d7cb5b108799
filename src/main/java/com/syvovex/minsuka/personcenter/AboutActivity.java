/*
 * A static about screen that sets its title and closes when the back icon is tapped.
 */
package com.syvovex.minsuka.personcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BaseActivity;

/**
 * 关于民宿咖
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		// tv_title is only filled in by ViewUtils.inject, so this has to come after it.
		tv_title.setText(R.string.about_minsu);
	}

	/**
	 * xUtils routes taps on iv_back to this method. Any other id does nothing.
	 */
	@Override
	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
