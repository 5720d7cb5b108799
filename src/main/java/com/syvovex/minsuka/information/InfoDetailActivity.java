/*
 * Shows one detail page in a WebView. onCreate reads msg_type and msg_id from the launching
 * Intent. getUrl maps the type to a base address and appends id=msg_id, or for a banner returns
 * the intent's linkUrl. The page loads only when a URL comes back. clearWebViewCache is a static
 * helper that does not depend on this screen.
 */
package com.syvovex.minsuka.information;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.contant.Contant;
import com.syvovex.minsuka.contant.ContentValue;
import com.syvovex.minsuka.main.BaseActivity;

/**
 * 详情页：按 msg_type 打开达人、案例、资讯、设计师、商家的详情网页，或轮播图的链接
 */
public class InfoDetailActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomation_detail);
		ViewUtils.inject(this);

		// A missing extra reads as -1, which reaches the default branch and leaves the WebView
		// blank.
		int msg_type = getIntent().getIntExtra("msg_type", -1);
		String msg_id = getIntent().getStringExtra("msg_id");
		String url = getUrl(msg_type, msg_id);

		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that are followed inside this WebView instead of
		// passing them to an outside browser.
		webview.setWebViewClient(new WebViewClient());
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	/**
	 * 详情地址：以"?"结尾的地址后面接 id=msg_id，轮播图用它自己的链接
	 */
	private String getUrl(int msg_type, String msg_id) {
		switch (msg_type) {
		// Both types share the expert detail address. A null msg_id is appended as the text
		// "null".
		case Contant.EXPERT_TYPE:
		case Contant.MASTER_TYPE:
			return ContentValue.service_expert_detail + "id=" + msg_id;
		case Contant.CASE_TYPE:
			return ContentValue.case_detail + "id=" + msg_id;
		case Contant.NEWS_TYPE:
			return ContentValue.info_detail + "id=" + msg_id;
		case Contant.BUSINESS_TYPE:
			return ContentValue.service_business_detail + "id=" + msg_id;
		case Contant.HOME_BANNER_TYPE:
			return getIntent().getStringExtra("linkUrl");
		default:
			return null;
		}
	}

	@OnClick(R.id.iv_back)
	public void onBack(View v) {
		finish();
	}

	/**
	 * 清除 WebView 的缓存，退出应用时调用
	 */
	public static void clearWebViewCache(Context context) {
		// clearCache is an instance method, so a temporary WebView is created to call it. Passing
		// true also removes cached files on disk, and destroy releases the temporary view.
		WebView webView = new WebView(context);
		webView.clearCache(true);
		webView.destroy();
	}
}
