/*
 * Shows a text-editing screen whose buttons rewrite the typed text with WXTextTool conversions,
 * clear it, or send it to WeChat. A text watcher copies every change of the input field into
 * inputText, which all buttons read, so conversions that write back into the field also update
 * that copy. The send button chooses a path from the launching intent: a marker extra means WeChat
 * asked for content, so sendText answers its request and finishes MainActivity; otherwise
 * sendText2 pushes a new message. init must run before any click, because it creates the views,
 * listeners and WeChat api.
 */
package net.telredor.wechat.texttool.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import net.telredor.wechat.texttool.AboutActivity;
import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.WXTextTool;

public class Item01View extends BaseView implements OnClickListener {
	private Context context;

	private TextView bt_ft, bt_hx, bt_yy, bt_clearn, bt_send;
	private EditText et_input;
	/**
	 * Null until the first edit, which TextUtils.isEmpty treats like an empty string, so every
	 * action shows the prompt toast until something is typed.
	 */
	private String inputText;
	private IWXAPI api;
	/**
	 * Extras of the launching intent, stored on each send click; sendText rebuilds the WeChat
	 * request from it to copy its transaction.
	 */
	private Bundle bundle;
	private View titleButton, titleSetting;

	public Item01View(Context context) {
		this.context = context;
	}

	public void init() {
		view = LayoutInflater.from(context).inflate(R.layout.text, null);
		initView(view);
		// The api is created and registered once here, and sendText and sendText2 both use it.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void initView(View view) {
		bt_ft = (TextView) view.findViewById(R.id.bt_ft);
		bt_ft.setOnClickListener(this);

		bt_hx = (TextView) view.findViewById(R.id.bt_hx);
		bt_hx.setOnClickListener(this);

		bt_yy = (TextView) view.findViewById(R.id.bt_yy);
		bt_yy.setOnClickListener(this);

		bt_clearn = (TextView) view.findViewById(R.id.bt_clearn);
		bt_clearn.setOnClickListener(this);

		bt_send = (TextView) view.findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);

		et_input = (EditText) view.findViewById(R.id.et_input);
		et_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Also fires for setText from the conversion and clear buttons, so after a clear
				// inputText is "" and conversions can be chained on the converted text.
				inputText = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		titleButton = view.findViewById(R.id.text_titlebutton);
		titleButton.setOnClickListener(this);

		titleSetting = view.findViewById(R.id.text_title_seting);
		titleSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_titlebutton:
			myMoveView.showHideLeftMenu();
			break;
		case R.id.text_title_seting:
			Intent in = new Intent(context, AboutActivity.class);
			context.startActivity(in);
			break;
		case R.id.bt_ft:

			// The converted text goes back into the field rather than being sent, so the watcher
			// makes it the new inputText for the next action.
			if (!TextUtils.isEmpty(inputText)) {
				String traditionalText = WXTextTool.traditionalized(inputText);
				et_input.setText(traditionalText);
			} else {
				Toast.makeText(context, "请先输入内容！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_hx:
			if (!TextUtils.isEmpty(inputText)) {

				String qqText = WXTextTool.qqlized(inputText);
				et_input.setText(qqText);
			} else {
				Toast.makeText(context, "请先输入内容！", Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.bt_yy:

			if (!TextUtils.isEmpty(inputText)) {

				String simplifiedText = WXTextTool.simplized(inputText);
				et_input.setText(simplifiedText);
			} else {
				Toast.makeText(context, "请先输入内容！", Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.bt_send:

			// 获取启动的Intent
			Intent intent = getIntent();
			bundle = intent.getExtras();
			// An extra "from_wx_key" equal to "from_wx_value" marks a launch where WeChat asks for
			// content; it selects the response path below.
			String from_wx_value = (String) intent
					.getCharSequenceExtra("from_wx_key");

			String action = getIntent().getAction();
			// A launch with ACTION_GET_CONTENT only shows a toast, and the break skips both send
			// paths.
			if (Intent.ACTION_GET_CONTENT.equals(action)) {
				Toast.makeText(context, "'文字转换'功能只能在微信上使用！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// 这里可以捕获到调用方传过来的数据
			if (from_wx_value != null
					&& from_wx_value.equals("from_wx_value")) {

				if (!TextUtils.isEmpty(inputText)) {
					sendText();
				} else {
					Toast.makeText(context, "请先输入内容！", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (!TextUtils.isEmpty(inputText)) {
					sendText2();
				} else {
					Toast.makeText(context, "请先输入内容！", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case R.id.bt_clearn:
			// Clearing fires the watcher, so inputText becomes empty and later actions show the
			// prompt toast until new text is entered.
			et_input.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Sends inputText as a new WeChat text message after checking that WeChat is installed; unlike
	 * sendText it leaves the activity open.
	 */
	private void sendText2() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(
					context,
					"你未安装微信，请先下载、安装微信！或按照使用说明所述在手机QQ上使用！",
					Toast.LENGTH_LONG).show();
		} else {
			// 初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = inputText;

			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(textObj);
			msg.description = inputText;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds, as a string, serves as the request's transaction
			// id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			// 调用api接口发送数据到微信
			api.sendReq(req);
		}
	}

	/**
	 * 发送文本消息
	 */

	private void sendText() {

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = inputText;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = inputText;

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		// The response reuses the transaction of the request parsed from the saved bundle, so
		// bundle must have been set by the send click first.
		resp.transaction = new GetMessageFromWX.Req(bundle).transaction;
		resp.message = msg;

		// After replying, the hosting activity is finished; the cast requires the context to be a
		// MainActivity.
		api.sendResp(resp);
		((MainActivity) context).finish();
	}

}
