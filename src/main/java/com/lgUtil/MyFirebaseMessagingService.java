package com.lgUtil;

import android.content.Context;
import android.util.Log;

import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.uuzuche.lib_zxing.activity.zxingLocal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers this install's push token and the app language with the cloud of every listed
 * camera, so the cloud can push that camera's messages. The token comes from PushToken.
 */
public class MyFirebaseMessagingService {
    private static final String TAG = "PushToken";

    /** From the UI thread (language change): uploads on a worker thread. */
    public static void uploadFCMPushToken(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFCMPushToken(ctx, null, null);
            }
        }, "PushToken").start();
    }

    /** Blocking; a non-null oldIMEI (a removed camera) is unregistered at oldServerAddr first. */
    public static void uploadFCMPushToken(Context ctx, String oldIMEI, String oldServerAddr) {
        String token = PushToken.get(ctx);
        String lang = zxingLocal.getLanguage(ctx);
        if (oldIMEI != null) post(oldIMEI, oldServerAddr, token, lang, "1");
        for (lxIpc ipc : new ArrayList<>(lxManager.IpcList)) {
            post(ipc.getIMEI(), ipc.getServerAddr(), token, lang, "0");
        }
    }

    private static void post(String imei, String server, String token, String lang, String remove) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("imei", imei);
        f.put("token", token);
        f.put("lang", lang);
        f.put("remove", remove);
        String body = HttpRequest.Request(lxIpc.Cloud.base(server) + "/api/pushToken", HttpRequest.Form(f), HttpRequest.TimeOutMs);
        Log.d(TAG, imei + (remove.equals("1") ? " unregister: " : " register: ") + body);
    }
}
