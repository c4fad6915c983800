/*
 * Shows a title-less screen whose web view loads the bundled about.html asset; tapping the title
 * button closes it.
 */
package net.telredor.wechat.texttool.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import net.telredor.wechat.texttool.R;

public class DialogActivity extends Activity{
	
	private WebView mWebView;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can only be requested before any
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.layout_desc);
		
		mWebView = (WebView) findViewById(R.id.wv_about);
		
		mWebView.loadUrl("file:///android_asset/about.html");
		
		view = findViewById(R.id.desc_titlebutton);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
