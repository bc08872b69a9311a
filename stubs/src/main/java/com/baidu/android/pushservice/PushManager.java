// Stand-in for the push SDK's entry point: not to be had; plain stand-in of the push service.
// startWork binds at once: the app's receivers get a bind result with a generated channel id.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PushManager {
    private static String sChannelId;   // one per process, like one install
    private static String sUserId;
    private static int sRequestCount = 0;
    private static final Map<Integer, BasicPushNotificationBuilder> sBuilders =
            new HashMap<Integer, BasicPushNotificationBuilder>();

    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        if (sChannelId == null) {
            sChannelId = randomDigits(19);
            sUserId = randomDigits(18);
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID,
                String.valueOf(Math.abs(String.valueOf(apiKey).hashCode())));
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, sUserId);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, sChannelId);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(++sRequestCount));
        sendToApp(context, intent);
    }

    public static synchronized void setNotificationBuilder(Context context, int id,
            BasicPushNotificationBuilder builder) {
        sBuilders.put(id, builder);
    }

    /** Explicit broadcast to each of the app's receivers for the action (manifest receivers too). */
    private static void sendToApp(Context context, Intent intent) {
        String pkg = context.getPackageName();
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            if (info.activityInfo != null && pkg.equals(info.activityInfo.packageName)) {
                Intent explicit = new Intent(intent);
                explicit.setClassName(pkg, info.activityInfo.name);
                context.sendBroadcast(explicit);
            }
        }
    }

    private static String randomDigits(int count) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        sb.append((char) ('1' + random.nextInt(9)));
        while (sb.length() < count) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }
}
