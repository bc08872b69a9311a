/*
 * Hosts the driver app's four tabs. On creation it registers for push notifications, starts the
 * location service and shows the home fragment in a single container. Each tab button swaps its
 * own fragment instance into that container, records the change on the back stack and calls
 * onTabClicked, which moves the highlight so one button in mButtonList stays selected. The back
 * key needs a second press within two seconds to finish the activity.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.ixmeria.tiaotiaotongdriver.service.LocationService;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends Activity {

    private HomeFragment mHomeFragment;
    private SearchFragment mSearchFragment;

    private BusinessFragment mTraceFragment;
    private MeFragment mMeFragment;

    /**
     * Positions 0 to 3 are home, search, trace and me, and the index each listener passes to
     * onTabClicked must match these positions.
     */
    private List<ImageButton> mButtonList;
    private int mSelectedIndex = 0;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows it.
     */
    private long mBackInterval = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        baiduPushInit();

        Intent it = new Intent(MainPageActivity.this, LocationService.class);
        startService(it);

        mHomeFragment = new HomeFragment();
        mSearchFragment = new SearchFragment();
        mTraceFragment = new BusinessFragment();
        mMeFragment = new MeFragment();
        mButtonList = new ArrayList<>();

        if (findViewById(R.id.fragment_content) != null) {
            // Home is added only on a fresh start, because after recreation the fragment manager
            // restores its own fragments and adding again would stack a second one.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(R.id.fragment_content, mHomeFragment).commit();
            }
        }

            ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);
            ImageButton btnSearch = (ImageButton) findViewById(R.id.btnSearch);
            ImageButton btnTrace = (ImageButton) findViewById(R.id.btnTrace);
            ImageButton btnMe = (ImageButton) findViewById(R.id.btnMe);

            // The order of these inserts fixes which index each click listener below reports.
            mButtonList.add(0, btnHome);
            mButtonList.add(1, btnSearch);
            mButtonList.add(2, btnTrace);
            mButtonList.add(3, btnMe);

            mSelectedIndex = 0;
            mButtonList.get(mSelectedIndex).setSelected(true);

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    // Replace rather than add, so only one tab fragment is in the container at a
                    // time.
                    transaction.replace(R.id.fragment_content, mHomeFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    onTabClicked(0);
                }
            });

            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    transaction.replace(R.id.fragment_content, mSearchFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    onTabClicked(1);
                }
            });

            btnTrace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    transaction.replace(R.id.fragment_content, mTraceFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    onTabClicked(2);
                }
            });

            btnMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    transaction.replace(R.id.fragment_content, mMeFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    onTabClicked(3);
                }
            });
        }

    private void baiduPushInit() {
        PushManager.startWork(getApplicationContext(), 0,
                "YOUR_BAIDU_PUSH_API_KEY");
        BasicPushNotificationBuilder cBuilder = new BasicPushNotificationBuilder();

        // Builds a resource URI for the bundled beep sound so that pushed notifications play it.
        String notificationSound = "android.resource://" + getPackageName() + "/" + R.raw.beep;
        cBuilder.setNotificationSound(notificationSound);

        // Registers the builder with the push service under id 1.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    private void onTabClicked(int nIndex) {
        // Re-clicking the selected tab changes nothing; otherwise the old button is cleared before
        // the new one is set.
        if (mSelectedIndex != nIndex) {
            mButtonList.get(mSelectedIndex).setSelected(false);
            mButtonList.get(nIndex).setSelected(true);

            mSelectedIndex = nIndex;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: with mBackInterval at 0, a press at 10000 ms gives 10000 > 2000, so the
            // hint shows and 10000 is stored. A press at 11500 gives 1500, not over 2000, so the
            // activity finishes, while a press at 13000 would show the hint again.
            if (System.currentTimeMillis() - mBackInterval > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mBackInterval = System.currentTimeMillis();
                return true;
            }
            else {
                // After finish, the event still reaches the default key handling below.
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
