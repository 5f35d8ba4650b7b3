package com.nduoa.check;

import android.app.Activity;

/**
 * Stand-in for the app store's purchase check, which no registry serves.
 * It always answers unpaid and closes the activity it is handed; only a test's own call
 * to setPaid changes that.
 */
public class MarketChecker {
	private static boolean paid = false;

	public static void setPaid(boolean aPaid) {
		paid = aPaid;
	}

	public static void check(Activity activity) {
		if (!paid) activity.finish();
	}
}
