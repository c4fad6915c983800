/*
 * Shows a grid of sound emoticons; tapping a cell previews its image, plays a bundled audio asset
 * and records the selection's remote audio URL, thumbnail resource and title. The send button
 * wraps that selection in a WeChat music message with a scaled thumbnail. As in the text screen, a
 * marker extra on the launching intent picks between answering WeChat's request (then finishing
 * MainActivity) and sending a new request. The selection fields start at the first item, so
 * sending before any tap sends item one.
 */
package net.telredor.wechat.texttool.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;

import java.io.IOException;

import net.telredor.wechat.texttool.AboutActivity;
import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.Utils;

public class Item02View extends BaseView implements OnClickListener {

	private Context context;
	/**
	 * Drawable names by grid position; position i pairs with titles[i], asset (i+1).wav and remote
	 * file (i+1).wav, so both arrays must keep the same length and order.
	 */
	private String[] imageUrls = new String[] { "img1", "img2", "img3", "img4",
			"img5", "img6", "img7", "img8", "img9", "img10", "img11", "img12",
			"img13", "img14", "img15", "img16", "img17", "img18", "img19",
			"img20", "img21", "img22", "img23", "img24", "img25", "img26",
			"img27", "img28", "img29", "img30" };

	private String[] titles = new String[] { "不给力", "不靠谱", "吹牛", "吹哨", "打呼噜", "打雷了",
			"大笑", "嗯呢", "防空", "尴尬", "哈里路亚", "鼓掌", "喝彩", "紧张", "救命", "可爱", "坑爹", "可疑",
			"kiss", "恐惧", "哭泣", "呕吐", "前奏", "伤不起", "失败", "我勒个去", "雄起", "嘘声", "阴险笑",
			"这个可以有" };

	private View sendButton;
	private ImageView audioImage;
	private ImageButton titleButton;
	private View titleSetting;
	private Bundle bundle;
	private IWXAPI api;
	/**
	 * Holds at most one player; playEmo releases the old one before creating the next.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * musicUrl, thumbId and title hold the current selection, written by the grid listener and
	 * read by the send click.
	 */
	private String musicUrl;
	private int thumbId;

	private String title;

	public Item02View(Context context) {
		this.context = context;
	}

	public void init() {
		view = LayoutInflater.from(context).inflate(R.layout.audio, null);
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		audioImage = (ImageView) view.findViewById(R.id.auduio_image);
		sendButton = view.findViewById(R.id.auduio_send);
		sendButton.setOnClickListener(this);
		GridView gridview = (GridView) view.findViewById(R.id.auduio_gridview);
		gridview.setAdapter(new ImageAdapter());
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The drawable is resolved by name at run time; a name with no matching resource
				// gives id 0.
				int imgid = context.getResources().getIdentifier(
						imageUrls[position], "drawable", "net.telredor.wechat.texttool");

				// 预览图片
				audioImage.setImageResource(imgid);
				// Positions are zero-based and tracks one-based: tapping position 4 selects
				// "img5", titles[4], asset "5.wav" and remote URL ".../5.wav".
				int trackNumber = position + 1;
				musicUrl = "http://audio.example/wechat/audio/" + trackNumber
						+ ".wav";
				thumbId = imgid;
				title = titles[position];
				// The local asset plays as a preview, while only the remote URL goes into the
				// message.
				playEmo(trackNumber + ".wav");
			}
		});

		// Defaults match position 0, so a send before any tap still has a complete selection.
		musicUrl = "http://audio.example/wechat/audio/1.wav";
		thumbId = context.getResources().getIdentifier("img1", "drawable",
				"net.telredor.wechat.texttool");
		title = titles[0];

		titleButton = (ImageButton) view.findViewById(R.id.audio_titlebutton);
		titleButton.setOnClickListener(this);
		titleSetting = view.findViewById(R.id.audio_title_setting);
		titleSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_titlebutton:
			myMoveView.showHideLeftMenu();
			break;
		case R.id.audio_title_setting:
			Intent in = new Intent(context, AboutActivity.class);
			context.startActivity(in);
			break;
		case R.id.auduio_send:

			// 获取启动的Intent
			Intent intent = getIntent();
			// Stored for getTransaction, which sendAudio calls to answer WeChat's request.
			bundle = intent.getExtras();
			// The extra "from_wx_key" equal to "from_wx_value" selects the response path; any
			// other launch sends a new message.
			String from_wx_value = (String) intent
					.getCharSequenceExtra("from_wx_key");

			// 这里可以捕获到调用方传过来的数据
			if (from_wx_value != null
					&& from_wx_value.equals("from_wx_value")) {
				sendAudio(musicUrl, title, thumbId);
			} else {
				sendAudio2(musicUrl, title, thumbId);
			}
			break;

		}
	}

	/**
	 * Sends the selection as a new WeChat music message after checking that WeChat is installed;
	 * the activity stays open.
	 */
	private void sendAudio2(String musicUrl, String title, int thumbId) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(
					context,
					"你未安装微信，请先下载、安装微信！或按照使用说明所述在手机QQ上使用！",
					Toast.LENGTH_LONG).show();
		} else {
			// 初始化一个WXMusicObject对象
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = musicUrl;

			// 用WXMusicObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = title;
			msg.description = "幻字声音表情 (点击图片播放)";

			// 设置缩略图
			Bitmap thumb = BitmapFactory.decodeResource(
					context.getResources(), thumbId);

			byte[] picture = null;
			// The decoded bitmap is scaled by Utils.imageZoom with argument 15.0 and turned into
			// bytes; if scaling returns null, thumbData stays null and the message goes without a
			// thumbnail.
			Bitmap bmpx = Utils.imageZoom(thumb, 15.0);// 缩放
			if (bmpx != null) {
				picture = Utils.getByteByBitmap(bmpx);
			}
			msg.thumbData = picture;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds, as a string, identifies this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			// 调用api接口发送数据到微信
			api.sendReq(req);
		}

	}

	/**
	 * Stops and releases any current player first, so only one sound plays at a time; an empty
	 * name only stops playback.
	 */
	private void playEmo(String fileName) {
		AssetManager am = context.getAssets();// 获得该应用的AssetManager

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (!TextUtils.isEmpty(fileName)) {
			try {
				// An IOException here or from prepare, for example a missing asset, is only
				// logged, and nothing plays.
				AssetFileDescriptor afd = am.openFd(fileName);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();// 播放器已有自己的描述符
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the same music message as sendAudio2 but returns it as a response to WeChat's
	 * request, then finishes MainActivity.
	 */
	private void sendAudio(String musicUrl, String title, int thumbId) {
		// 初始化一个WXMusicObject对象
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicUrl;

		// 用WXMusicObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = "幻字声音表情 (点击图片播放)";

		// 设置缩略图
		Bitmap thumb = BitmapFactory
				.decodeResource(context.getResources(), thumbId);

		byte[] picture = null;
		Bitmap bmpx = Utils.imageZoom(thumb, 15.0);// 缩放
		if (bmpx != null) {
			picture = Utils.getByteByBitmap(bmpx);
		}
		msg.thumbData = picture;

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction();
		resp.message = msg;

		api.sendResp(resp);

		((MainActivity) context).finish();
	}

	/**
	 * Parses the request out of the bundle saved by the send click and returns its transaction, so
	 * the response carries the same id.
	 */
	private String getTransaction() {
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}

	/**
	 * One grid cell per imageUrls entry; getItem returns null and the item id equals the position.
	 */
	public class ImageAdapter extends BaseAdapter {

		public ImageAdapter() {
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled cells are reused, and only new ones are inflated through the Activity's
			// inflater, so the context must be an Activity.
			if (convertView == null) {
				// not recycled: inflate a new item view
				imageView = (ImageView) ((Activity) context)
						.getLayoutInflater().inflate(R.layout.item_grid_image,
								parent, false);
			} else {
				imageView = (ImageView) convertView;
			}

			// 预览图片：
			int imgid = context.getResources().getIdentifier(
					imageUrls[position], "drawable", "net.telredor.wechat.texttool");

			// The image is set on every call, because a recycled cell may still show another
			// position's picture.
			imageView.setImageResource(imgid);

			return imageView;
		}

	}
}
