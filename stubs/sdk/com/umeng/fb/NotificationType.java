// Stand-in for the Umeng feedback SDK: how new feedback replies are announced.
package com.umeng.fb;

public enum NotificationType {
	NotificationBar
}
