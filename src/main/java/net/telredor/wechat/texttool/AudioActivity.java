/*
 * Sound-sticker picker answering a WeChat request. It shows a grid of 30 drawables, each tied by
 * index to a title and a numbered audio URL. Tapping a cell updates the preview and the three
 * selection fields. The send button packs the current selection into a music message, replies to
 * the request with it, then closes. The request's extras are kept in bundle so the reply can carry
 * its transaction.
 */
package net.telredor.wechat.texttool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.umeng.analytics.MobclickAgent;

public class AudioActivity extends Activity implements View.OnClickListener {

	private IWXAPI api;
	private ImageView img;
	private View send;
	private Bundle bundle;
	/**
	 * titles and imageUrls are parallel arrays indexed by grid position, 30 entries each. The grid
	 * size comes from imageUrls, so titles must be at least as long or a tap throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] titles = { "不给力", "不靠谱", "吹牛", "吹哨", "打呼噜", "打雷了", "大笑",
			"嗯呢", "防空", "尴尬", "哈里路亚", "鼓掌", "喝彩", "紧张", "救命", "可爱", "坑爹", "可疑",
			"kiss", "恐惧", "哭泣", "呕吐", "前奏", "伤不起", "失败", "我勒个去", "雄起", "嘘声",
			"阴险笑", "这个可以有" };
	/**
	 * Drawable resource names, resolved at runtime with getIdentifier against the app package.
	 */
	private String[] imageUrls = { "img1", "img2", "img3", "img4", "img5",
			"img6", "img7", "img8", "img9", "img10", "img11", "img12",
			"img13", "img14", "img15", "img16", "img17", "img18", "img19",
			"img20", "img21", "img22", "img23", "img24", "img25", "img26",
			"img27", "img28", "img29", "img30" };
	private String musicUrl;
	private String title;
	private int thumbId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		bundle = getIntent().getExtras();
		img = (ImageView) findViewById(R.id.auduio_image);
		send = findViewById(R.id.auduio_send);
		send.setOnClickListener(this);
		GridView gridview = (GridView) findViewById(R.id.auduio_gridview);
		gridview.setAdapter(new ImageAdapter());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Positions start at 0 but names and file numbers start at 1. Tapping position 4
				// selects drawable img5, file 5.wav and the fifth title.
				int imgid = getResources().getIdentifier(
						imageUrls[position], "drawable",
						"net.telredor.wechat.texttool");
				img.setImageResource(imgid);
				int t = position + 1;
				musicUrl = "http://media.example/wechat/audio/" + t + ".wav";
				thumbId = imgid;
				title = titles[position];
			}
		});
		// Sets the first entry as the selection so a send works before any cell is tapped.
		this.init();
	}

	private void init() {
		musicUrl = "http://media.example/wechat/audio/1.wav";
		thumbId = getResources().getIdentifier(imageUrls[0], "drawable",
				"net.telredor.wechat.texttool");
		title = titles[0];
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
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored extras so a later send answers the newest request rather than the
		// one that first launched the activity.
		bundle = intent.getExtras();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auduio_send:
			sendAudio(musicUrl, title, thumbId);
			break;

		default:
			break;
		}
	}

	private void sendAudio(String musicUrl, String title, int thumbId) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = "幻字声音表情";

		// The thumbnail comes from the selected drawable and is passed through Utils.imageZoom
		// with 15. Bytes are attached only when that returns a bitmap; otherwise thumbData stays
		// null.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), thumbId);

		byte[] picture = null;

		thumb = Utils.imageZoom(thumb, 15);
		if (thumb != null) {
			picture = Utils.getByteByBitmap(thumb);
		}

		msg.thumbData = picture;

		// A Resp to GetMessageFromWX, not a new outgoing message: it returns content for the
		// request, matched by transaction.
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = getTransaction();
		resp.message = msg;
		api.sendResp(resp);

		this.finish();
	}

	private String getTransaction() {
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}

	/**
	 * Grid adapter over imageUrls. getItem returns null because each view is built from its
	 * position alone, and recycled ImageViews come back through convertView.
	 */
	public class ImageAdapter extends BaseAdapter {
		public int getCount() {
			return imageUrls.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}
			int imgid = getResources().getIdentifier(imageUrls[position],
					"drawable", "net.telredor.wechat.texttool");
			imageView.setImageResource(imgid);
			return imageView;
		}
	}
}
