/*
 * Lets the user type an amount and top up the account through a payment object, then reports how
 * it went. The OK button passes the typed text to BasePay.pay, with this activity as the
 * SySdkApiResult callback, so the outcome comes back through onSuccess or onFailure.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.payments.BasePay;
import com.ixmeria.tiaotiaotongdriver.payments.SySdkApiResult;
import com.ixmeria.tiaotiaotongdriver.payments.alipay.Alipay;

public class ChargeActivity extends Activity implements SySdkApiResult{
	
	private EditText mEditAmount;
	private BasePay mPayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		
		mPayment = new Alipay();
		
		mEditAmount = (EditText) findViewById(R.id.edtAmount);
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String szAmount = mEditAmount.getText().toString();
				
				// The amount text goes to the payment as typed and is not parsed here; this
				// activity receives the result.
				mPayment.pay(ChargeActivity.this, "充值", "账户充值", szAmount, ChargeActivity.this);
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onSuccess(Bundle bundle) {
		
		Toast.makeText(this, "充值成功！", Toast.LENGTH_SHORT).show();
		
		setResult(RESULT_OK);
		// On success the caller gets RESULT_OK and the screen closes. The failure cases below
		// leave it open.
		finish();
	}

	@Override
	public void onFailure(int nCode) {
		// Code 65 shows the pending toast and 66 the failure toast; any other code shows nothing.
		switch (nCode) {
		case 65:
			Toast.makeText(this, "交易确认中... ...", Toast.LENGTH_SHORT).show();
			break;
		case 66:
			Toast.makeText(this, "充值失败！", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
