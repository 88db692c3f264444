package com.lgProLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mivoDex.lgDbUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device list, the message store and the camera link, through lxManager / lgDbUtils / lxIpc. */
@RunWith(RobolectricTestRunner.class)
public class DevLayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<lxIpc> opened = new ArrayList<>();

    @After public void tearDown() {
        for (lxIpc i : opened) { i.DisConnect(); i.mlgDb.Close(); }
        lxManager.IpcList.clear();
        lxManager.getInstance().mIpc = null;
    }

    public static boolean waitFor(BooleanSupplier c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return c.getAsBoolean();
    }

    /** A device connected to the stand-in camera and logged in. */
    lxIpc connected(String did) throws InterruptedException {
        lxIpc ipc = new lxIpc(ctx, did, "86" + did.hashCode(), "", "cam", "127.0.0.1:1", null, false);
        opened.add(ipc);
        assertEquals(1, ipc.Connect(0, -1));
        assertTrue(waitFor(() -> ipc.CntState() == 3 && ipc.mLogin.result == 0, 15000));
        return ipc;
    }

    @Test public void deviceListAndLastDidSurviveRestart() {
        lxManager m = lxManager.getInstance();
        m.AddDev(ctx, new lxIpc(ctx, "CAMA-000001", "861111", "md5a", "Front", "127.0.0.1:8080", null, false));
        m.AddDev(ctx, new lxIpc(ctx, "CAMB-000002", "862222", "", "Rear", null, "hunt", false));
        m.lgSetLastOperateDID(ctx, "CAMB-000002");
        m.getItem("CAMA-000001").Name = "Renamed";
        m.getItem("CAMA-000001").setPwd("md5new");          // saves the list itself

        lxManager.IpcList.clear();                            // a new start
        m.lgLoadDevList(ctx);
        assertEquals(2, lxManager.IpcList.size());
        lxIpc a = m.getItem("CAMA-000001");
        assertEquals("Renamed", a.getName());
        assertEquals("md5new", a.getPwd());
        assertEquals("127.0.0.1:8080", a.getServerAddr());
        assertEquals("cardv", a.getDevtype());
        assertEquals("hunt", m.getItem("CAMB-000002").getDevtype());
        assertEquals("CAMB-000002", m.lgGetLastOperateDID(ctx));
        assertEquals(1, m.lgCheckDevExsit("862222"));
        assertEquals(0, m.lgCheckDevExsit("CAMB-000002"));

        m.DelDev(ctx, "CAMB-000002");
        lxManager.IpcList.clear();
        m.lgLoadDevList(ctx);
        assertEquals(1, lxManager.IpcList.size());
        assertNull(m.getItem(m.lgGetLastOperateDID(ctx)));
        m.lgDestroyLsit(ctx);
    }

    @Test public void messageBatchStoredWithoutDuplicates() {
        lxIpc ipc = new lxIpc(ctx, "CAMM-000003", "863333", "", "m", null, null, false);
        lgDbUtils db = ipc.mlgDb;
        List<lxIpc.Cloud.MsgItem> batch = new ArrayList<>();
        for (String id : new String[]{"101", "102", "102", "103"}) {
            lxIpc.Cloud.MsgItem it = new lxIpc.Cloud.MsgItem();
            it.MsgId = id; it.Did = ipc.getDid(); it.name = "alarm " + id;
            it.Ctime = "2026-12-16 10:00:00"; it.Utime = "2026-12-16 10:00:01"; it.lat = "22.5"; it.lon = "113.9";
            batch.add(it);
        }
        db.Insert(batch);
        db.Insert(batch.subList(2, 4));                       // the next answer overlaps
        List<lxIpc.Cloud.MsgItem> all = db.QueryAll();
        assertEquals(3, all.size());
        List<String> ids = new ArrayList<>();
        for (lxIpc.Cloud.MsgItem it : all) ids.add(it.MsgId);
        assertTrue(ids.containsAll(Arrays.asList("101", "102", "103")));
        db.Close();
    }

    @Test public void sdListPagesAndDownloadThroughTheCamera() throws Exception {
        lxIpc ipc = connected("CAMD-000004");
        final int[] listed = {0};
        final int[] dlEnd = {0};
        ipc.Interface = new Recorder() {
            @Override public void onlxCmdCbk(lxIpc i, int code, lxIpc.Cmd.Cid cid) { if (cid == lxIpc.Cmd.Cid.FileList && code == 0) listed[0]++; }
            @Override public void onlxDlStateCbk(lxIpc i, int st, lxIpc.lxDlState d) { if (d.PkgType == 1) dlEnd[0]++; }
        };
        lxIpc.lxFList videos = ipc.getlxFList(1);
        assertTrue(ipc.GetSdDir(videos.getType(), 1, 50) > 0);
        assertTrue(waitFor(() -> listed[0] == 1, 15000));
        assertEquals(50, videos.size());
        assertEquals(1, videos.curPage);
        assertEquals(3, videos.totPage);
        assertTrue(ipc.GetSdDir(videos.getType(), 2, 50) > 0);
        assertTrue(waitFor(() -> listed[0] == 2, 15000));
        assertEquals(100, videos.size());

        lxIpc.lxFItem item = videos.mList.get(0);
        assertEquals(lxIpc.lxFItem.DlSt.Null, item.getDlSate());
        assertTrue(ipc.SdDlStart(item, item.getSavePath()) > 0);
        item.setDlSate(lxIpc.lxFItem.DlSt.Ing);
        assertEquals(1, ipc.SdDlState());
        assertTrue(waitFor(() -> dlEnd[0] == 1, 20000));
        assertEquals(lxIpc.lxFItem.DlSt.Ed, item.getDlSate());
        assertEquals(0, ipc.SdDlState());
        File f = new File(item.getSavePath());
        assertEquals(item.fSize, f.length());
        assertEquals(item.fSize, item.RecvLen);
        File gps = new File(f.getPath() + ".gps");
        assertTrue(lxIpc.getVideoGPSInFo(f.getPath(), gps.getPath(), 1) > 0);
        lxIpc.lxGpsInFo g = new lxIpc.lxGpsInFo();
        assertEquals(60, g.loadGpsInFo(gps.getPath()));
        assertTrue(g.getGpsJsStr(true).startsWith("[{lng:"));
    }

    @Test public void settingChangesTheCameraAndReadsBack() throws Exception {
        lxIpc ipc = connected("CAMS-000005");
        final lxIpc.Cmd.Cid[] got = {null};
        ipc.Interface = new Recorder() {
            @Override public void onlxCmdCbk(lxIpc i, int code, lxIpc.Cmd.Cid cid) { if (code == 0) got[0] = cid; }
        };
        int high = ipc.mAlarm.motion.mMap.get("high");
        assertTrue(ipc.setMotion(high) > 0);
        assertTrue(waitFor(() -> got[0] == lxIpc.Cmd.Cid.SetAlarm, 15000));
        assertEquals("high", ipc.mAlarm.motion.getCurKey());
        ipc.DisConnect();
        lxIpc again = connected("CAMS-000005");
        assertEquals(high, again.mAlarm.motion.curVl);
    }

    @Test public void liveFramesSnapshotAndRecording() throws Exception {
        lxIpc ipc = connected("CAMV-000006");
        final int[] frames = {0};
        ipc.Interface = new Recorder() {
            @Override public void onlxStreamCbk(lxIpc i, lxIpc.lxFrameInFo f) { if (f.FrameType == 1 && f.FrameBuf.length > 0) frames[0]++; }
        };
        assertTrue(ipc.VStPlay(0) > 0);
        assertTrue(waitFor(() -> frames[0] >= 3, 15000));
        assertEquals(1, ipc.VStState());
        assertTrue(ipc.mFrameInFo.RecTimes > 0);
        File pic = new File(lxIpc.LcPicPath + "20261216/120000000.jpg");
        assertEquals(0, ipc.Capture(0, 0, pic.getPath()));
        assertTrue(pic.length() > 0);
        File mov = new File(lxIpc.LcRecPath + "20261216/120000000.mov");
        assertEquals(0, ipc.RecStart(false, mov.getPath()));
        int seen = frames[0];
        assertTrue(waitFor(() -> frames[0] >= seen + 3, 15000));
        assertTrue(ipc.RecTimes() > 0);
        assertEquals(0, ipc.RecStop());
        assertTrue(mov.length() > 0);
        ipc.VStStop();
        assertEquals(0, ipc.VStState());
    }

    static class Recorder implements lxIpc.Callback {
        @Override public void onlxCntStateCbk(lxIpc ipc, int state) { }
        @Override public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo frame) { }
        @Override public void onlxCmdCbk(lxIpc ipc, int code, lxIpc.Cmd.Cid cid) { }
        @Override public void onlxDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState dl) { }
        @Override public void onJsonCmdCallback(lxIpc ipc, JSONObject json) { }
    }
}
