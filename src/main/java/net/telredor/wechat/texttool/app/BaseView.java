package net.telredor.wechat.texttool.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.telredor.wechat.texttool.widget.MoveView;

/**
 * A tab of the main screen. init() inflates view; MainActivity shows view and hands in the view
 * group that holds the left menu.
 */
public abstract class BaseView {
	protected View view;
	protected MoveView myMoveView;

	public abstract void init();

	/**
	 * The current intent of the hosting activity, which a WeChat request may have replaced.
	 */
	protected Intent getIntent() {
		return ((Activity) view.getContext()).getIntent();
	}
}
