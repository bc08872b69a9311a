package com.ixmeria.tiaotiaotongdriver.payments.alipay;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.ixmeria.tiaotiaotongdriver.payments.BasePay;
import com.ixmeria.tiaotiaotongdriver.payments.SySdkApiResult;

/**
 * Pays through the payment SDK. The order is sent unsigned, as the app holds no merchant key.
 */
public class Alipay extends BasePay {

	@Override
	public void pay(final Activity activity, String szSubject, String szBody, String szAmount,
			final SySdkApiResult result) {
		final String szOrderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\""
				+ "&subject=\"" + szSubject + "\""
				+ "&body=\"" + szBody + "\""
				+ "&total_fee=\"" + szAmount + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";

		// PayTask.pay blocks until the user is done, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				final String szStatus = getResultStatus(payTask.pay(szOrderInfo, true));

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (szStatus.equals("9000")) {
							result.onSuccess(new Bundle());
						} else if (szStatus.equals("8000")) {
							result.onFailure(65);	// still being confirmed
						} else {
							result.onFailure(66);	// failed or cancelled
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the status out of "resultStatus={9000};memo={...};result={...}", or "" if it has none.
	 */
	private static String getResultStatus(String szResult) {
		String szKey = "resultStatus={";
		int nStart = szResult.indexOf(szKey);
		if (nStart < 0) {
			return "";
		}
		nStart += szKey.length();
		int nEnd = szResult.indexOf('}', nStart);
		return nEnd < 0 ? "" : szResult.substring(nStart, nEnd);
	}
}
