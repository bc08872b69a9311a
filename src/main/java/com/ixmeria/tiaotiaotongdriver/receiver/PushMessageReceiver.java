package com.ixmeria.tiaotiaotongdriver.receiver;

import android.content.Context;

import com.ixmeria.tiaotiaotongdriver.http.PushIdUploadRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;
import com.ixmeria.tiaotiaotongdriver.utils.ApplyDialogHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the push service's callbacks: uploads the channel id after binding and shows the cargo
 * message (the JSON AppDialogActivity reads) when one arrives or its notification is tapped.
 */
public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
                       String channelId, String requestId) {
        if (errorCode != 0) {
            return;
        }
        // 上传推送通道id，结果不处理
        Map<String, String> params = new HashMap<>();
        params.put("userId", OwnerInfo.getInstance().getUserId());
        params.put("channelId", channelId);
        PushIdUploadRequest request = new PushIdUploadRequest();
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(String szMessage) {
            }
        });
    }

    /**
     * Pass-through message: the cargo JSON goes to a notification.
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        ApplyDialogHelper.getInstance().show(context, message);
    }

    /**
     * Tapped notification: the cargo JSON rides in the custom content.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        ApplyDialogHelper.getInstance().showDirectly(context, customContentString);
    }
}
