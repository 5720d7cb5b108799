/*
 * Shows the user agreement screen: onCreate sets its layout, fills the annotated field through
 * xUtils and sets the title, and the back icon, routed to onClick by the OnClick annotation,
 * closes it.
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
 * 用户协议
 */
public class ProtocalActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocal);
		// Must follow setContentView, because injection looks tv_title up in the layout just set;
		// before this the field is still null.
		ViewUtils.inject(this);
		tv_title.setText(R.string.protocol);
	}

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
