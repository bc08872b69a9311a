/*
 * Shows a screen with three tabs that swap fragments in one container. init sets an authenticated
 * or not-authenticated background from the shared OwnerInfo certificate flag and shows the stored
 * phone number. onCreate then creates one instance of each tab fragment and adds the basic-info
 * one on a fresh launch. Each tab click replaces the container's fragment with that tab's instance
 * and makes only that tab's indicator visible. The instances are kept in fields, so switching back
 * to a tab reuses the same fragment object.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

public class MyInfoActivity extends Activity {
    private ImageView mImgIndicator1;
    private ImageView mImgIndicator2;
    private ImageView mImgIndicator3;

    /**
     * Created once in onCreate and reused on every tab switch; replace removes whichever fragment
     * the container is showing.
     */
    private BasicInfoFragment mBasicInfoFragment;
    private RouteFragment mRouteFragment ;
    private PhotoFragment mPhotoFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        // Runs before the fragments exist; it reads only OwnerInfo and views from the layout.
        init();

        mBasicInfoFragment = new BasicInfoFragment();
        mRouteFragment = new RouteFragment();
        mPhotoFragment = new PhotoFragment();

        mImgIndicator1 = (ImageView) findViewById(R.id.imgIndicator1);
        mImgIndicator2 = (ImageView) findViewById(R.id.imgIndicator2);
        mImgIndicator3 = (ImageView) findViewById(R.id.imgIndicator3);

        // Check that the activity is using the layout version with
        // the fragment_content container
        if (findViewById(R.id.fragment_content) != null) {
            // However, if we're being restored from a previous state,
            // the fragment is already there and adding it again would
            // end up with overlapping fragments.
            if (savedInstanceState == null) {
                // Add the fragment to the 'fragment_content' container
                getFragmentManager().beginTransaction().add(R.id.fragment_content, mBasicInfoFragment).commit();
            }
        }

        // The listeners use the indicator fields, which are assigned above.
        handleInformationSwitch();
    }

    private void handleInformationSwitch() {
        findViewById(R.id.lyBasicInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click commits a new transaction, even when that tab is already showing.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_content, mBasicInfoFragment);
                transaction.commit();
                mImgIndicator1.setVisibility(View.VISIBLE);
                mImgIndicator2.setVisibility(View.INVISIBLE);
                mImgIndicator3.setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.lyRouteInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_content, mRouteFragment);
                transaction.commit();
                mImgIndicator1.setVisibility(View.INVISIBLE);
                mImgIndicator2.setVisibility(View.VISIBLE);
                mImgIndicator3.setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.lyPhotoInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_content, mPhotoFragment);
                transaction.commit();

                mImgIndicator1.setVisibility(View.INVISIBLE);
                mImgIndicator2.setVisibility(View.INVISIBLE);
                mImgIndicator3.setVisibility(View.VISIBLE);
            }
        });
    }

    private void init() {
        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // The background follows the certificate flag only at creation, because init runs only
        // from onCreate.
        if (ownerInfo.isCertificatePassed()) {
            ((ImageView)findViewById(R.id.imgBackground)).setImageResource(R.drawable.img_authenticated);
        }
        else {
            ((ImageView)findViewById(R.id.imgBackground)).setImageResource(R.drawable.img_not_authenticated);
        }

        TextView tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
        tvPhoneNo.setText(ownerInfo.getPhoneNo());
        
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyInfoActivity.this.finish();
            }
        });
    }
}
