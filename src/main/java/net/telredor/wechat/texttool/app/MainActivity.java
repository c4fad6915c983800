package net.telredor.wechat.texttool.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;

import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.activity.EmotionListActivity;
import net.telredor.wechat.texttool.adapter.SmallCategoryAdapter;
import net.telredor.wechat.texttool.api.SmallCategory;
import net.telredor.wechat.texttool.db.DatabaseImpl;
import net.telredor.wechat.texttool.widget.MoveView;

/**
 * The app's own screen: the text tab and the sound tab beside a left menu that switches between
 * them, opens the emotion store and shows the installed packs on the main panel.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private MoveView myMoveView;
	private FrameLayout content;
	private Item01View item01View;
	private Item02View item02View;
	private SmallCategoryAdapter mAdapter;
	private DatabaseImpl mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		myMoveView = (MoveView) findViewById(R.id.main_move);
		content = (FrameLayout) findViewById(R.id.main_content);

		item01View = new Item01View(this);
		item01View.init();
		item01View.myMoveView = myMoveView;
		item02View = new Item02View(this);
		item02View.init();
		item02View.myMoveView = myMoveView;

		findViewById(R.id.menu_text).setOnClickListener(this);
		findViewById(R.id.menu_audio).setOnClickListener(this);
		findViewById(R.id.menu_store).setOnClickListener(this);

		mDb = new DatabaseImpl(this);
		mAdapter = new SmallCategoryAdapter(this);
		mAdapter.setList(mDb.getAvailableCategory());
		GridView panel = (GridView) findViewById(R.id.main_panel);
		panel.setAdapter(mAdapter);
		// A long press toggles delete mode, in which packs above id 5 can be taken off.
		panel.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapter.deleteCategory(!mAdapter.isShow());
				return true;
			}
		});

		showTab(item01View);
	}

	private void showTab(BaseView tab) {
		content.removeAllViews();
		content.addView(tab.view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_text:
			showTab(item01View);
			myMoveView.showHideLeftMenu();
			break;
		case R.id.menu_audio:
			showTab(item02View);
			myMoveView.showHideLeftMenu();
			break;
		case R.id.menu_store:
			EmotionListActivity.launch(this);
			break;
		}
	}

	/**
	 * Called by the emotion store: puts the pack on the main panel, or takes it off.
	 */
	public void update(String id, boolean add) {
		ArrayList<SmallCategory> list = mAdapter.getList();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getId().equals(id)) {
				list.remove(i);
			}
		}
		if (add) {
			SmallCategory category = mDb.getSmallCategory(id);
			if (category != null) {
				list.add(category);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The tabs read getIntent(), so a WeChat request that brings this screen forward is the
		// one answered.
		setIntent(intent);
	}
}
