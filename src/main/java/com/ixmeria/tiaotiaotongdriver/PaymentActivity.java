/*
 * Binds the payment layout, caches nine of its TextViews for the waybill, cargo, place and fee
 * fields, and makes the back button close the screen.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PaymentActivity extends Activity {
    private TextView mTvWallbillNo;
    private TextView mTvName;
    private TextView mTvWeight;
    private TextView mTvVolume;
    private TextView mTvLoadPlace;
    private TextView mTvDumpPlace;
    private TextView mTvFee;
    private TextView mTvBalance;
    private TextView mTvTotalFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        init();
    }

    /**
     * Must run after setContentView, since every lookup searches the current layout; an id missing
     * from that layout would leave its field null.
     */
    private void init() {
        mTvWallbillNo = (TextView) findViewById(R.id.tvWallbillNo);
        mTvName = (TextView) findViewById(R.id.tvName);
        mTvWeight = (TextView) findViewById(R.id.tvWeight);
        mTvVolume = (TextView) findViewById(R.id.tvVolume);
        mTvLoadPlace = (TextView) findViewById(R.id.tvLoadPlace);
        mTvDumpPlace = (TextView) findViewById(R.id.tvDumpPlace);
        mTvFee = (TextView) findViewById(R.id.tvFee);
        mTvBalance = (TextView) findViewById(R.id.tvBalance);
        mTvTotalFee = (TextView) findViewById(R.id.tvTotalFee);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with no result set returns RESULT_CANCELED to a caller that started
                // this screen for a result.
                PaymentActivity.this.finish();
            }
        });
    }
}
