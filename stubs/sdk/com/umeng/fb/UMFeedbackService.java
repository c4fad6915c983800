// Stand-in for the Umeng feedback SDK: opens the feedback screen by the action "com.umeng.fb.FEEDBACK".
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d("UMFeedbackService", "enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Intent intent = new Intent("com.umeng.fb.FEEDBACK");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
