/*
 * Shows a new order-grab message to the user in one of two ways. showDirectly opens a screen at
 * once, while show posts a status-bar notification that opens AppDialogActivity when tapped. Both
 * put the text under the "message" extra, so the receiving screen reads one key either way.
 */
package com.ixmeria.tiaotiaotongdriver.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixmeria.tiaotiaotongdriver.AppDialogActivity;
import com.ixmeria.tiaotiaotongdriver.LoginActivity;
import com.ixmeria.tiaotiaotongdriver.R;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

public class ApplyDialogHelper {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object; the
     * helper keeps no other state.
     */
    private static ApplyDialogHelper sInstance = new ApplyDialogHelper();

    public static ApplyDialogHelper getInstance() {
        return sInstance;
    }

    public void showDirectly(Context context, String szMessage) {
        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // An empty user id sends the message to LoginActivity instead of the dialog. getUserId
        // must not return null here, since isEmpty is called on it directly.
        if(ownerInfo.getUserId().isEmpty()){
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is required to start an activity from a context that may not be an
            // Activity, such as a service or receiver context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("message", szMessage);
            context.startActivity(intent);
        }else{
            Intent intent = new Intent(context, AppDialogActivity.class);   //创建Intent
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("message", szMessage);  //将要发送的信息传递给AppDialogActivity
            context.startActivity(intent);
        }
    }

    public void show(Context context, String szMessage) {
        int icon = R.drawable.icon_more;
        long when = System.currentTimeMillis();

        //设置设置通知的参数
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping the notification opens the dialog with the latest message.
        Intent notificationIntent = new Intent(context, AppDialogActivity.class);   //创建Intent
        notificationIntent.putExtra("message", szMessage);  //将要发送的信息传递给AppDialogActivity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); //注意（单一顶置启动）
        //创建点击通知时执行的PendingIntent
        PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //添加通知属性
        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker("新的抢单信息")
                .setWhen(when).setContentTitle(title).setContentText("新的抢单信息").setContentIntent(pi).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击自动清除
        notification.defaults |= Notification.DEFAULT_SOUND; //添加默认声音
        notification.defaults |= Notification.DEFAULT_VIBRATE;  //添加默认震动
        // Id 0 is fixed, so each call replaces the shown notification rather than adding another.
        notificationManager.notify(0, notification);    //启动通知
    }
}
