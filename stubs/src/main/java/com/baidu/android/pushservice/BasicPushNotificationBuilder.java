// Stand-in for the push SDK's notification builder: not to be had; plain stand-in that only
// keeps what the app sets (the stand-in push service shows no notifications itself).
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {
    private String mSound;

    public void setNotificationSound(String soundUri) {
        mSound = soundUri;
    }
}
