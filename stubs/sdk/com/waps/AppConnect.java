// Stand-in for the Waps points SDK: a local points balance (starts at 0, so nothing is paid)
// and an offer wall opened by the action "com.waps.OFFERS".
package com.waps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppConnect {
	private static final String CURRENCY = "彩贝";
	private static final AppConnect INSTANCE = new AppConnect();

	private int balance;

	public static AppConnect getInstance(Context context) {
		return INSTANCE;
	}

	public String getConfig(String key, String defaultValue) {
		return defaultValue;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (balance >= amount) {
			balance -= amount;
			notifier.getUpdatePoints(CURRENCY, balance);
		} else {
			notifier.getUpdatePointsFailed("彩贝不足");
		}
	}

	public void showOffers(Context context) {
		Intent intent = new Intent("com.waps.OFFERS");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// For tests only: sets the balance. Nothing in the app calls it.
	public void setPoints(int points) {
		balance = points;
	}
}
