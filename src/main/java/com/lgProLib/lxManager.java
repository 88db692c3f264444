package com.lgProLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The list of cameras (kept in SharedPreferences) and the current one for the sub-screens. */
public class lxManager {
    private static final String TAG = "lxManager";
    private static final String Prefs = "lxDevList", KeyList = "list", KeyLast = "lastDid";
    private static lxManager sInstance;
    public static List<lxIpc> IpcList = new ArrayList<>();
    /** The device the sub-screens (downloads, settings, messages) work on; may be null. */
    public lxIpc mIpc = null;

    public static synchronized lxManager getInstance() {
        if (sInstance == null) sInstance = new lxManager();
        return sInstance;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(Prefs, Context.MODE_PRIVATE);
    }

    /** Replaces IpcList with the stored devices. */
    public void lgLoadDevList(Context ctx) {
        lxIpc.initPaths(ctx);
        List<lxIpc> l = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(prefs(ctx).getString(KeyList, "[]"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                l.add(new lxIpc(ctx, str(o, "did"), str(o, "imei"), str(o, "pwd"), str(o, "name"), str(o, "server"),
                        str(o, "devtype"), o.optBoolean("pinned")));
            }
        } catch (Exception e) {
            Log.e(TAG, "lgLoadDevList: " + e);
        }
        for (lxIpc old : IpcList) {
            close(old);
        }
        IpcList.clear();
        IpcList.addAll(l);
    }

    private static String str(JSONObject o, String k) { return o.isNull(k) ? null : o.optString(k); }

    /** Stores the whole list (after an add, a delete, a rename or a password change). */
    public void lgSaveDevList(Context ctx) {
        JSONArray a = new JSONArray();
        try {
            for (lxIpc ipc : IpcList)
                a.put(new JSONObject().put("did", ipc.getDid()).put("imei", ipc.getIMEI()).put("pwd", ipc.getPwd())
                        .put("name", ipc.Name).put("server", ipc.getServerAddr()).put("devtype", ipc.getDevtype())
                        .put("pinned", ipc.isPinned()));
        } catch (Exception e) {
            Log.e(TAG, "lgSaveDevList: " + e);
            return;
        }
        prefs(ctx).edit().putString(KeyList, a.toString()).apply();
    }

    /** Disconnects every device and closes its message store. */
    public void lgDestroyLsit(Context ctx) {
        for (lxIpc ipc : IpcList) {
            close(ipc);
        }
    }

    private static void close(lxIpc ipc) {
        ipc.Interface = null;
        ipc.DisConnect();
        if (ipc.mlgDb != null) ipc.mlgDb.Close();
    }

    /** Adds the device, replacing one with the same DID (or, without a DID, the same IMEI), and stores the list. */
    public void AddDev(Context ctx, lxIpc ipc) {
        if (ipc == null) return;
        boolean byDid = ipc.getDid() != null && !ipc.getDid().isEmpty();
        for (int i = 0; i < IpcList.size(); i++)
            if (byDid ? same(IpcList.get(i).getDid(), ipc.getDid()) : same(IpcList.get(i).getIMEI(), ipc.getIMEI())) {
                lxIpc old = IpcList.set(i, ipc);
                if (old != ipc) close(old);
                lgSaveDevList(ctx);
                return;
            }
        IpcList.add(ipc);
        lgSaveDevList(ctx);
    }

    public void DelDev(Context ctx, String did) {
        for (Iterator<lxIpc> it = IpcList.iterator(); it.hasNext(); ) {
            lxIpc ipc = it.next();
            if (!same(ipc.getDid(), did)) continue;
            it.remove();
            close(ipc);
            if (mIpc == ipc) mIpc = null;
            break;
        }
        lgSaveDevList(ctx);
    }

    private static boolean same(String a, String b) { return a == null ? b == null : a.equals(b); }

    /** The device with this DID, or null. */
    public lxIpc getItem(String did) {
        if (did == null) return null;
        for (lxIpc ipc : IpcList) {
            if (did.equals(ipc.getDid())) return ipc;
        }
        return null;
    }

    public String lgGetLastOperateDID(Context ctx) { return prefs(ctx).getString(KeyLast, null); }

    public void lgSetLastOperateDID(Context ctx, String did) { prefs(ctx).edit().putString(KeyLast, did).apply(); }

    /** 1 when a device with this IMEI is listed, else 0. */
    public int lgCheckDevExsit(String imei) {
        if (imei == null) return 0;
        for (lxIpc ipc : IpcList) {
            if (imei.equals(ipc.getIMEI())) return 1;
        }
        return 0;
    }
}
