/*
 * Text screen answering a WeChat request. The user types text, transforms it in place with the
 * WXTextTool buttons, and sends it back as a text reply. A text watcher keeps str equal to the
 * box's content, and every button reads str rather than the view. The options menu leads to
 * feedback, an update check and the about screen, and analytics are paused and resumed along with
 * the activity.
 */
package net.telredor.wechat.texttool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainActivity extends Activity implements View.OnClickListener {

	private IWXAPI api;
	private TextView bt_ft, bt_hx, bt_yy, bt_send, bt_clearn;
	private EditText et_input;
	/**
	 * Copy of et_input's text kept by the watcher; it is null until the first edit, which
	 * TextUtils.isEmpty treats as empty.
	 */
	private String str;
	/**
	 * Extras of the request that opened or last re-delivered this activity; sendText reads the
	 * transaction from them.
	 */
	private Bundle bundle;
	/**
	 * Menu ids sit just above Menu.FIRST; the display order comes from the third argument of
	 * menu.add, not from these values.
	 */
	public static final int MENU_SYNC_RATE = Menu.FIRST + 1;
	public static final int MENU_UPDATE = Menu.FIRST + 2;
	public static final int MENU_FEEDBACK = Menu.FIRST + 3;
	public static final int MENU_ABOUT = Menu.FIRST + 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		bundle = getIntent().getExtras();
		Log.i("WeChatTextTool", String.valueOf(bundle));

		this.initView();

		MobclickAgent.setDebugMode(false);
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.NotificationBar);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_FEEDBACK, 2, "反馈问题");
		menu.add(0, MENU_UPDATE, 3, "检查更新");
		menu.add(0, MENU_ABOUT, 4, "关于");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_UPDATE:
			this.update();
			break;

		case MENU_FEEDBACK:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;

		case MENU_ABOUT:
			Intent intent = new Intent(this, AboutActivity.class);
			this.startActivity(intent);
			break;
		}
		return false;
	}

	/**
	 * Same check as the about screen: any network, no automatic popup. Status 0 opens the update
	 * dialog, 1 to 3 show toasts, and other codes do nothing.
	 */
	private void update() {
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(MainActivity.this, "已经是最新版本不需要更新！",
							Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(MainActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(MainActivity.this, "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest request's extras so a send answers that request.
		bundle = intent.getExtras();
		Log.i("WeChatTextTool", String.valueOf(bundle));

	}

	private void initView() {
		bt_ft = (TextView) findViewById(R.id.bt_ft);
		bt_ft.setOnClickListener(this);
		bt_hx = (TextView) findViewById(R.id.bt_hx);
		bt_hx.setOnClickListener(this);
		bt_yy = (TextView) findViewById(R.id.bt_yy);
		bt_yy.setOnClickListener(this);
		bt_clearn = (TextView) findViewById(R.id.bt_clearn);
		bt_clearn.setOnClickListener(this);
		bt_send = (TextView) findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This also runs for programmatic setText. After a conversion str holds the
				// converted text, and after clearing it holds "", so send refuses until new input.
				str = s.toString();
			}
		});
	}

	@Override
	public void onClick(View v) {
		String result;
		switch (v.getId()) {
		// The conversion result is written back into the box, and the watcher then stores it in
		// str, so conversions can be chained.
		case R.id.bt_ft:
			if (!TextUtils.isEmpty(str)) {
				result = WXTextTool.traditionalized(str);
				et_input.setText(result);
			} else {
				Toast.makeText(this, "请先输入内容！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_hx:
			if (!TextUtils.isEmpty(str)) {
				result = WXTextTool.qqlized(str);
				et_input.setText(result);
			} else {
				Toast.makeText(this, "请先输入内容！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_yy:
			if (!TextUtils.isEmpty(str)) {
				result = WXTextTool.simplized(str);
				et_input.setText(result);
			} else {
				Toast.makeText(this, "请先输入内容！", Toast.LENGTH_SHORT).show();
			}
			break;
		// Empty or never-edited input only shows a toast; nothing is sent.
		case R.id.bt_send:
			if (!TextUtils.isEmpty(str)) {
				this.sendText();
			} else {
				Toast.makeText(this, "请先输入内容！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_clearn:
			et_input.setText("");
			break;
		}
	}

	/**
	 * Wraps str as both the text and the description of a text message and answers the pending
	 * request with it, using the transaction read from bundle; the activity then finishes.
	 */
	private void sendText() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = str;

		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = str;

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = new GetMessageFromWX.Req(bundle).transaction;
		resp.message = msg;
		api.sendResp(resp);

		this.finish();
	}
}
