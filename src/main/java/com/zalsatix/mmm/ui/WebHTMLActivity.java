/*
 * A screen with a title bar and a WebView. onCreate sets the layout, then init finds both views,
 * takes the title from the extras, wires the bar's left button to onClick and loads the page. Only
 * the left button is handled, and its click finishes the activity.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.widget.CustomTitleBar;

/**
 * 显示HTML内容（公告、商品详情、关于我们）。extra "url" 是服务器返回的HTML文本，"title" 是标题。
 */
public class WebHTMLActivity extends Activity implements OnClickListener{

	private CustomTitleBar titleBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_cargo_details);
		init();
	}

	private void init(){
		titleBar = (CustomTitleBar) findViewById(R.id.web_cargo_details_titlebar);
		webView = (WebView) findViewById(R.id.web_cargo_details_webview);

		titleBar.setTitleName(getIntent().getStringExtra("title"));
		titleBar.setLeftBtnOnClickListener(this);
		// HTML中的相对地址（如图片）以服务器地址为基准
		webView.loadDataWithBaseURL(MyApplication.SERVER_IP, getIntent().getStringExtra("url"), "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Other view ids fall through the switch and do nothing.
		case R.id.left_btn:	//返回
			finish();
			break;
		}
	}
}
