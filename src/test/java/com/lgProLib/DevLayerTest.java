package com.lgProLib;

import static org.junit.Assert.*;

import android.content.Context;

import com.mivoDex.lgDbUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device list and the message store, through lxManager and lgDbUtils. */
@RunWith(RobolectricTestRunner.class)
public class DevLayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    @After public void tearDown() {
        lxManager.IpcList.clear();
        lxManager.getInstance().mIpc = null;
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
}
