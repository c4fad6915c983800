/*
 * Settings screen that sends each row tap to an action: feedback, update check, the offers wall,
 * rating in the market app, help, clearing the history or favorites tables, or buying membership
 * with points. A purchase takes two async steps, and both post numbered messages to one Handler.
 * The points query decides which dialog to show, and that dialog's positive button spends the
 * points, which sets the member flag in shared preferences. onCreate reads that flag to set the
 * membership row's label and whether it can be clicked.
 */
package net.telredor.wechat.texttool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import net.telredor.wechat.texttool.activity.DialogActivity;
import net.telredor.wechat.texttool.db.DatabaseImpl;

public class AboutActivity extends Activity implements View.OnClickListener,
		UpdatePointsNotifier {
	/**
	 * Rows of the layout; onCreate looks up each one and makes this activity its click listener.
	 */
	private View feeback, update, about, clearnHistory, clearnFavorite, back,
			pf, help, vip, getPoint;
	private ProgressDialog dialog;
	private DatabaseImpl mDb;
	private SharedPreferences mSharedPreferences;
	private TextView vipText;
	/**
	 * Balance from the last points query; the Handler reads it when it builds the dialog text.
	 */
	private int pointTotal = 0;
	/**
	 * Membership cost in points. It starts at 200 and onCreate replaces it with the remote "price"
	 * config value, which defaults to "200" when absent.
	 */
	private int vipPrice = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		mDb = new DatabaseImpl(this);
		mSharedPreferences = getSharedPreferences(
				"shared_preferences", MODE_PRIVATE);
		// The config value must be a decimal integer string; anything else makes parseInt throw
		// NumberFormatException during creation.
		vipPrice = Integer.parseInt(AppConnect.getInstance(this).getConfig("price", "200"));
		feeback = this.findViewById(R.id.about_feeback);
		feeback.setOnClickListener(this);

		update = this.findViewById(R.id.about_update);
		update.setOnClickListener(this);

		getPoint = this.findViewById(R.id.about_get_point);
		getPoint.setOnClickListener(this);
		about = this.findViewById(R.id.about_hz);
		about.setOnClickListener(this);

		clearnHistory = this.findViewById(R.id.about_clearn_history);
		clearnHistory.setOnClickListener(this);

		clearnFavorite = this.findViewById(R.id.about_clearn_favorite);
		clearnFavorite.setOnClickListener(this);

		back = this.findViewById(R.id.about_titlebutton);
		back.setOnClickListener(this);
		pf = this.findViewById(R.id.about_pf);
		pf.setOnClickListener(this);
		help = this.findViewById(R.id.about_help);
		help.setOnClickListener(this);

		vip = this.findViewById(R.id.about_vip);
		vip.setOnClickListener(this);
		vipText = (TextView) this.findViewById(R.id.about_vip_text);

		// Members get the upgraded label and a row that cannot be clicked, so the purchase flow
		// cannot start again.
		if (mSharedPreferences.getBoolean("vip", false)) {
			vipText.setText("高级会员");
			vip.setClickable(false);
		} else {
			vipText.setText("开通会员");
			vip.setClickable(true);
		}

		// One progress dialog is reused: the membership row shows it and the Handler dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在处理，请稍后！");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_titlebutton:
			this.finish();
			break;

		// Starts the purchase flow; the balance comes back through getPointsNotifier, not through
		// this activity's own notifier methods.
		case R.id.about_vip:
			dialog.show();
			AppConnect.getInstance(this).getPoints(getPointsNotifier);
			break;

		case R.id.about_get_point:
			AppConnect.getInstance(this).showOffers(this);
			break;

		case R.id.about_feeback:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;

		case R.id.about_update:
			update();
			break;

		case R.id.about_hz:
			Intent intent = new Intent(this, DialogActivity.class);
			this.startActivity(intent);
			break;

		case R.id.about_pf:
			Uri uri = Uri
					.parse("market://details?id=net.telredor.wechat.texttool");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;

		case R.id.about_help:
			Intent help = new Intent(this, SplashActivity.class);
			this.startActivity(help);
			break;

		case R.id.about_clearn_history:
			mDb.clearRecent();
			Toast.makeText(this, "成功清空历史记录！", Toast.LENGTH_SHORT).show();
			break;

		case R.id.about_clearn_favorite:
			mDb.clearFavorites();
			Toast.makeText(this, "成功清空收藏夹！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * flag is true when the balance covers vipPrice, and only then is there a positive button that
	 * spends the points. Because this activity is passed as the notifier, the result lands in
	 * getUpdatePoints or getUpdatePointsFailed. Cancel does nothing and the neutral button opens
	 * the offers wall.
	 */
	private void showAlert(String message, boolean flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder.setNeutralButton("获取彩贝",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppConnect.getInstance(AboutActivity.this).showOffers(
								AboutActivity.this);
					}
				});
		if (flag) {
			builder.setPositiveButton("开通会员",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppConnect.getInstance(AboutActivity.this)
									.spendPoints(vipPrice, AboutActivity.this);
						}
					});
		}
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Callback for spendPoints. The reported balance is ignored; success alone posts message 4,
	 * which grants membership.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		handler.sendEmptyMessage(4);
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		handler.sendEmptyMessage(5);
	}

	/**
	 * Callback for the balance query that the membership row starts. It stores the balance and
	 * picks message 1 or 2. With vipPrice 200, a total of 250 gives 1 (can buy), 200 also gives 1,
	 * and 150 gives 2 (must earn more).
	 */
	private UpdatePointsNotifier getPointsNotifier = new UpdatePointsNotifier() {
		@Override
		public void getUpdatePoints(String currencyName, int pointTotal) {
			AboutActivity.this.pointTotal = pointTotal;
			if (AboutActivity.this.pointTotal >= vipPrice) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}

		@Override
		public void getUpdatePointsFailed(String error) {
			handler.sendEmptyMessage(3);
		}
	};

	/**
	 * Created on the main thread, so dialogs and toasts run there whatever thread the SDK
	 * callbacks use. Codes: 1 and 2 show the points dialog, 3 reports a failed query, 4 grants
	 * membership, 5 reports a failed spend.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every code, including 4 and 5, which follow a spend during which this
			// dialog was not shown.
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				showAlert("你共有彩贝" + pointTotal + ",开通会员要消耗" + vipPrice
						+ "彩贝！会员可以免费下载所有表情！", true);
				break;

			case 2:
				showAlert("你共有彩贝" + pointTotal + ",开通会员需要" + vipPrice
						+ "彩贝,点击【获取彩贝】可免费获取彩贝!会员可以免费下载所有表情！", false);
				break;

			case 3:
				Toast.makeText(AboutActivity.this, "获取信息失败！请检查网络是否可用！",
						Toast.LENGTH_LONG).show();
				break;

			case 4:
				// commit writes synchronously, so the flag is stored before the toast and onCreate
				// will see it on later visits.
				mSharedPreferences.edit().putBoolean("vip", true).commit();
				Toast.makeText(AboutActivity.this, "恭喜！成功开通会员！",
						Toast.LENGTH_SHORT).show();
				vipText.setText("高级会员");
				vip.setClickable(false);
				break;

			case 5:
				Toast.makeText(AboutActivity.this, "开通会员失败！请检查网络是否可用！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Asks for an update check on any network, with the automatic popup turned off so the listener
	 * decides what to show. Status 0 opens the update dialog, 1 to 3 show toasts, and other codes
	 * do nothing.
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
					UmengUpdateAgent.showUpdateDialog(AboutActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(AboutActivity.this, "已经是最新版本不需要更新！",
							Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(AboutActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(AboutActivity.this, "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
	}

}
