/*
 * Lists downloadable emotion packs and lets the user move an installed pack on or off the main
 * panel, or download a new one. Downloads go straight ahead for VIP users and zero-price packs.
 * For other packs the points balance is queried, the callback turns it into a message code for
 * handler, and the handler shows a matching dialog or a failure toast. ParseEmotionTask does the
 * download, reports it, tells MainActivity and spends the pack price in points. The shared emo and
 * price fields carry the tapped item from the click to the handler, the dialogs and the task.
 */
package net.telredor.wechat.texttool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.adapter.RemoteEmotionAdapter;
import net.telredor.wechat.texttool.api.RemoteEmotion;
import net.telredor.wechat.texttool.apiImpl.PPApi;
import net.telredor.wechat.texttool.app.MainActivity;
import net.telredor.wechat.texttool.db.DatabaseImpl;
import net.telredor.wechat.texttool.dialog.RemoteEmotionDialog;
import net.telredor.wechat.texttool.utils.Caller;
import net.telredor.wechat.texttool.utils.Util;
import net.telredor.wechat.texttool.utils.WSError;

import org.json.JSONException;

public class EmotionListActivity extends Activity
		implements UpdatePointsNotifier, android.widget.AbsListView.OnScrollListener {

	private ListView mListView;
	private ArrayList<RemoteEmotion> mList;
	private RemoteEmotionAdapter mRemoteEmotionAdapter;
	/**
	 * Read but never assigned in this class; loadMoreData requests page PrePage + 1.
	 */
	public static int PrePage;
	/**
	 * Total number of emotions; onScroll removes the footer once the row count equals this plus
	 * one footer row.
	 */
	public static int MaxDataNum;
	private View moreView;// 加載更多页面
	private ProgressBar pg;
	private Button bt;
	private Handler loadHandler;
	private int lastVisibleIndex;// 當前可見的項的最後的一項的下標
	/**
	 * Static so that the static launch method can hand its caller to the new instance; the
	 * instance uses it to tell the main screen when a pack is added, removed or installed.
	 */
	private static MainActivity mMainActivity;
	private SharedPreferences mSharedPreferences;
	private ProgressDialog dialog;
	/**
	 * The last tapped item, read after the click returns by the points handler, both dialogs and
	 * ParseEmotionTask.onPostExecute.
	 */
	private RemoteEmotion emo;
	private int price = 0;// 表情的價格
	private int pointTotal = 0;// 彩贝总数
	private int vipPrice = 200;// 开通会员需要彩贝的数量，默认为200

	/**
	 * Stores the caller, then runs a RemoteEmotionDialog with argument 1 and the prepared intent;
	 * onCreate expects a serialized "list" extra on the intent that starts this activity.
	 */
	public static void launch(MainActivity c) {
		mMainActivity = c;
		Intent intent = new Intent(c, EmotionListActivity.class);
		new RemoteEmotionDialog(c, R.string.loading_emo_list, R.string.loading_emo_list_fail, intent)
				.execute(1);
	}

	/**
	 * Branches on the pack's install status in the database: 100 removes it from the panel, 200
	 * adds it, and any other value goes to the download path.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			emo = mList.get(position);
			int status = mDb.categoryStatus(emo.getId());
			// 100: 已在主面板，可删除；200: 已安装，可添加到主面板
			if (DatabaseImpl.CATEGORY_INSTALL == status) {
				EmotionListActivity.this.mDb.deleteFromTap(emo.getId());
				EmotionListActivity.this.mRemoteEmotionAdapter.notifyDataSetChanged();
				Toast.makeText(EmotionListActivity.this, "【" + emo.getName() + "】 从主面板删除！", Toast.LENGTH_SHORT)
						.show();
				mMainActivity.update(emo.getId(), false);
			} else if (DatabaseImpl.CATEGORY_UNINSTALL == status) {
				EmotionListActivity.this.mDb.addToTap(emo.getId());
				mRemoteEmotionAdapter.notifyDataSetChanged();
				Toast.makeText(EmotionListActivity.this, "【" + emo.getName() + "】 成功添加到主面板！", Toast.LENGTH_SHORT)
						.show();
				mMainActivity.update(emo.getId(), true);
			} else {
				// The download path: VIP users and packs priced 0 or less skip the points check.
				boolean vip = mSharedPreferences.getBoolean("vip", false);
				if (vip) {
					new ParseEmotionTask(EmotionListActivity.this).execute(emo);
				} else {
					// Integer.parseInt throws NumberFormatException if the price string is not a
					// whole number.
					price = Integer.parseInt(emo.getPrice());
					if (price <= 0) {
						new ParseEmotionTask(EmotionListActivity.this).execute(emo);
					} else {
						AppConnect.getInstance(EmotionListActivity.this)
								.getPoints(EmotionListActivity.this.getPointsNotifier);
						// The spinner stays up until handler dismisses it, whichever result the
						// points query returns.
						dialog.show();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_emotion_list);
		mListView = (ListView) findViewById(R.id.emotion_list);
		mListView.setOnItemClickListener(listener);
		// Created before any tap can reach the listener, which reads and changes install status
		// through it.
		mDb = new DatabaseImpl(this);
		// Asks AppConnect for the "price" config, passing "200" as the default; the result must
		// parse as an int.
		vipPrice = Integer.parseInt(AppConnect.getInstance(this).getConfig("price", "200"));
		mSharedPreferences = getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
		
		// 返回
		back = findViewById(R.id.emotion_list_titlebutton);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		moreView.setClickable(false);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setClickable(false);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		loadHandler = new Handler();

		// Added before handleIntent sets the adapter, since older ListView versions accept footers
		// only before setAdapter.
		mListView.addFooterView(moreView);

		mListView.setOnScrollListener(this);
		handleIntent();
		// 更多加载的
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏按钮，显示加载提示
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);

				// 在后台访问网络
				loadMoreData(new Runnable() {
					@Override
					public void run() {
						// 数据填充完成后就显示按钮,隐藏加载信息
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						mRemoteEmotionAdapter.notifyDataSetChanged();
					}
				});

			}

		});
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在处理，请稍后！");
		
	}
	
	/**
	 * Reads the serialized "list" extra into mList, which the click listener indexes by position
	 * and loadMoreData appends to.
	 */
	private void handleIntent(){
		mList = (ArrayList<RemoteEmotion>) getIntent().getSerializableExtra("list");
		mRemoteEmotionAdapter = new RemoteEmotionAdapter(this);
		mRemoteEmotionAdapter.setList(mList);
		mListView.setAdapter(mRemoteEmotionAdapter);
	}
	
	// 弹出会员确认窗口(下載或者再犹豫)
		private void showAlert(String message){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					
					}
				});
			builder.setNeutralButton("开通会员", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					mSharedPreferences.edit().putBoolean("vip", true).commit();
					Toast.makeText(EmotionListActivity.this, "恭喜！成功开通会员！", Toast.LENGTH_SHORT).show();
					AppConnect.getInstance(EmotionListActivity.this).spendPoints(vipPrice, EmotionListActivity.this);
				}
			});
			builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ParseEmotionTask task = new ParseEmotionTask(EmotionListActivity.this);
					task.execute(emo);
					
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}
		
		// 弹出游戏广告确认窗口(下載或者获得彩贝)
		private void showAlert(String message,boolean flag){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					
					}
				});
			builder.setNeutralButton("获取彩贝", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					AppConnect.getInstance(EmotionListActivity.this).showOffers(EmotionListActivity.this);
				}
			});
			if(flag)
				builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ParseEmotionTask task = new ParseEmotionTask(EmotionListActivity.this);
					task.execute(emo);
					
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}

		// 后台对下载事件进行记录
		private void count(RemoteEmotion emo) {
			String url = "http://emotions.example/wechat/emotion/file/dowloadcount.php?emotion_id=" + emo.getId();
			try {
				Caller.doGet(url);
			} catch (WSError e) {
				e.printStackTrace();
			}
		}

		// 表情解析
		private class ParseEmotionTask extends AsyncTask<RemoteEmotion, Integer, Boolean> {
			private ProgressDialog dialog;
			private Context context;

			@Override
			protected void onCancelled() {
				super.onCancelled();
				dialog.dismiss();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				// On success only: shows a toast, tells MainActivity the pack is installed, and
				// spends the parsed price with this activity as notifier; a price of "0" spends
				// zero points.
				if (result) {
					Toast.makeText(EmotionListActivity.this, "恭喜！新表情安装完成！", Toast.LENGTH_SHORT).show();
					mMainActivity.update(emo.getId(), true);
					AppConnect.getInstance(EmotionListActivity.this).spendPoints(Integer.parseInt(emo.getPrice()),
							EmotionListActivity.this);
				}
				// Dismissed whatever the result, and the adapter is refreshed so the row can show
				// its new status.
				dialog.dismiss();
				if (mRemoteEmotionAdapter != null) {
					mRemoteEmotionAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			public ParseEmotionTask(Context context) {
				this.context = context;
				dialog = new ProgressDialog(this.context);
				dialog.setMessage("正在处理，请稍后！");
			}

			/**
			 * 注意管理好异常处理以免造成崩溃
			 */
			@Override
			protected Boolean doInBackground(RemoteEmotion... params) {
				boolean flag = false;
				try {
					RemoteEmotion emo = params[0];
					Util.parseEmotion(EmotionListActivity.this, emo);
					count(emo);
					flag = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return flag;
			}
		}

		// 下面是来着UpdatePointsNotifier的2个方法
		@Override
		public void getUpdatePoints(String currencyName, int pointTotal) {

		}

		@Override
		public void getUpdatePointsFailed(String error) {
		}

		/**
		 * Picks a code: 4 if the balance is at least vipPrice, else 1 if it is at least price,
		 * else 2; a failure sends 3. With vipPrice 200 and price 30, a balance of 250 gives 4, 50
		 * gives 1 and 10 gives 2. The VIP test comes first, so any balance covering VIP gets the
		 * VIP dialog.
		 */
		private UpdatePointsNotifier getPointsNotifier = new UpdatePointsNotifier() {

			public void getUpdatePoints(String currencyName, int pointTotal) {
				EmotionListActivity.this.pointTotal = pointTotal;
				if (EmotionListActivity.this.pointTotal >= vipPrice)
					handler.sendEmptyMessage(4);
				else if (EmotionListActivity.this.pointTotal >= price)
					handler.sendEmptyMessage(1);
				else
					handler.sendEmptyMessage(2);
			}

			public void getUpdatePointsFailed(String error) {
				handler.sendEmptyMessage(3);
			}

		};

		// 根据彩贝查询结果弹出提示
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				dialog.dismiss();
				switch (msg.what) {
				case 1: {
					String s = "你共有彩贝" + pointTotal + "," + "下载【" + emo.getName() + "】将消耗彩贝" + price + "!开通会员需要" + vipPrice
							+ "彩贝！会员可以免费下载所有表情！设置->开通会员！";
					showAlert(s, true);
					break;
				}
				case 2: {
					String s = "你共有彩贝" + pointTotal + "," + "下载【" + emo.getName() + "】需要彩贝" + price + ",点击【获取彩贝】可免费获取彩贝!"
							+ "会员可以免费下载所有表情！设置->开通会员！";
					showAlert(s, false);
					break;
				}
				case 3: {
					Toast.makeText(EmotionListActivity.this, "获取信息失败！请检查网络是否可用！", Toast.LENGTH_LONG).show();
					break;
				}
				case 4: {
					String s = "你共有彩贝" + pointTotal + "," + "下载【" + emo.getName() + "】将消耗彩贝" + price + "!开通会员将消耗" + vipPrice
							+ "彩贝！会员可以免费下载所有表情！";
					showAlert(s);
					break;
				}
				}
			}

		};

	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// 计算最后可见条目是当前屏幕的第几条
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			// 所有的条目等于数据的条目 +1（FootView也是listView的条目）
			if (totalItemCount == MaxDataNum + 1) {
				// 加载完所有条目，从listView中去除FooView
				mListView.removeFooterView(moreView);

			}

		}

		/**
		 * Title button that closes the screen; wired up in onCreate.
		 */
		private View back;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// The footer sits right after the data rows, so when getCount() equals the number of
			// data rows, this index equals it only while the footer is the last visible row. For
			// example, with 20 rows the footer is at index 20.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == mRemoteEmotionAdapter.getCount()) {
				// 隐藏按钮，显示加载提示
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);

				// 在后台访问网络
				loadMoreData(new Runnable() {
					@Override
					public void run() {
						// 数据填充完成后就显示按钮,隐藏加载信息
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						mRemoteEmotionAdapter.notifyDataSetChanged();
					}
				});
			}

		}

		// 在后台加載更多的數據，再回到主线程加入列表并运行done
		private void loadMoreData(final Runnable done) {
			// The network call runs on a plain thread. The result is posted through loadHandler,
			// which was created on the main thread, so mList and the views are only touched there.
			final PPApi service = new PPApi();
			new Thread() {
				@Override
				public void run() {
					List<RemoteEmotion> list = null;
					try {
						// On JSONException or WSError, list stays null, so the failure toast
						// shows; done runs either way and restores the button.
						list = service.getRemoteEmotions(PrePage + 1);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (WSError e) {
						e.printStackTrace();
					}
					final List<RemoteEmotion> more = list;
					loadHandler.post(new Runnable() {
						@Override
						public void run() {
							if (more != null)
								mList.addAll(more);
							else
								Toast.makeText(EmotionListActivity.this, R.string.loading_emo_list_fail,
										Toast.LENGTH_SHORT).show();
							done.run();
						}
					});
				}
			}.start();
		}

		/**
		 * Opened in onCreate; the click listener reads and updates pack status through it.
		 */
		private DatabaseImpl mDb;
}
