/*
 * Checks that the message store behind an lxIpc keeps one row per MsgId. The test inserts a batch
 * of four items in which 102 appears twice. It then inserts the batch's last two items again.
 * Exactly the ids 101, 102 and 103 must remain.
 */
package com.lgProLib;

import static org.junit.Assert.*;

import android.content.Context;

import com.mivoDex.lgDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message store, through lgDbUtils. */
@RunWith(RobolectricTestRunner.class)
public class DevLayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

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
        // subList(2, 4) holds the items for 102 and 103, both of which are already stored from the
        // first insert.
        db.Insert(batch.subList(2, 4));                       // the next answer overlaps
        List<lxIpc.Cloud.MsgItem> all = db.QueryAll();
        // Six items were inserted in all, with 102 three times and 103 twice, and they must come
        // down to three rows.
        assertEquals(3, all.size());
        List<String> ids = new ArrayList<>();
        for (lxIpc.Cloud.MsgItem it : all) ids.add(it.MsgId);
        assertTrue(ids.containsAll(Arrays.asList("101", "102", "103")));
        db.Close();
    }
}
