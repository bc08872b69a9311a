package com.ixmeria.tiaotiaotongdriver.payments;

import android.app.Activity;

/**
 * A payment channel. pay returns at once and reports to result later.
 */
public abstract class BasePay {
	public abstract void pay(Activity activity, String szSubject, String szBody, String szAmount,
			SySdkApiResult result);
}
