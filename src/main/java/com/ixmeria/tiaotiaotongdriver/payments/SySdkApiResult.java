package com.ixmeria.tiaotiaotongdriver.payments;

import android.os.Bundle;

/**
 * Result of a payment, called on the main thread. onFailure gets 65 while the payment is still
 * being confirmed and 66 when it failed or was cancelled.
 */
public interface SySdkApiResult {
	void onSuccess(Bundle bundle);
	void onFailure(int nCode);
}
