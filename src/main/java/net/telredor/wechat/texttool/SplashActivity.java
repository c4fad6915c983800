package net.telredor.wechat.texttool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher and the help page: the usage guide, and a button that opens the main screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		findViewById(R.id.splash_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(SplashActivity.this,
								net.telredor.wechat.texttool.app.MainActivity.class));
						finish();
					}
				});
	}
}
