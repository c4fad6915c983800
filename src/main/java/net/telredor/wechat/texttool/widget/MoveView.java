package net.telredor.wechat.texttool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the left menu, its first child, beside the content.
 */
public class MoveView extends LinearLayout {

    public MoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the menu when it is hidden, else hides it.
     */
    public void showHideLeftMenu() {
        View menu = getChildAt(0);
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE
                : View.VISIBLE);
    }
}
