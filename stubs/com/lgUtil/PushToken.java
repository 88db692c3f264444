/*
 * Stands in for the push service's registration token (Firebase Cloud Messaging cannot be had
 * here): a random token made once per install and kept in SharedPreferences.
 */
package com.lgUtil;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushToken {
    public static String get(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("lxPush", Context.MODE_PRIVATE);
        String t = sp.getString("token", null);
        if (t == null) {
            t = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", t).apply();
        }
        return t;
    }
}
