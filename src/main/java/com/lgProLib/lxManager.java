package com.lgProLib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The list of cameras and the current one for the sub-screens. */
public class lxManager {
    private static lxManager sInstance;
    public static List<lxIpc> IpcList = new ArrayList<>();
    public lxIpc mIpc = null;

    public static synchronized lxManager getInstance() {
        if (sInstance == null) sInstance = new lxManager();
        return sInstance;
    }

    public void lgLoadDevList(Context ctx) { }

    public void lgSaveDevList(Context ctx) { }

    public void lgDestroyLsit(Context ctx) { }

    public void AddDev(Context ctx, lxIpc ipc) { }

    public void DelDev(Context ctx, String did) { }

    public lxIpc getItem(String did) { return null; }

    public String lgGetLastOperateDID(Context ctx) { return null; }

    public void lgSetLastOperateDID(Context ctx, String did) { }

    public int lgCheckDevExsit(String imei) { return 0; }
}
