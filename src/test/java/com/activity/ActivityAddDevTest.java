package com.activity;

import static com.lgProLib.DevLayerTest.waitFor;
import static org.junit.Assert.*;

import com.elveNia.lgInputView;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.standin.CloudStandIn;
import com.suntekcam.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A cloud camera added with its password keeps the server address it was checked at. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddDevTest {
    @After public void tearDown() {
        CloudStandIn.stop();
        lxManager.IpcList.clear();
    }

    @Test public void addedDeviceKeepsItsServer() throws Exception {
        String server = CloudStandIn.start();
        CloudStandIn.addDevice("861230000000031", "CAMA-000031", "4321", "cardv");
        ActivityAddDev.imei = "861230000000031";
        ActivityAddDev.devid = "CAMA-000031";
        ActivityAddDev.serverAddr = server;
        ActivityAddDev act = Robolectric.buildActivity(ActivityAddDev.class).setup().get();
        ((lgInputView) act.findViewById(R.id.ActAddDevPwdIpt)).setText("4321");
        act.OnActAddDevSubmitBtnClick(act.findViewById(R.id.ActAddDevSubmitBtn));
        assertTrue(waitFor(() -> lxManager.getInstance().getItem("CAMA-000031") != null, 15000));
        lxIpc ipc = lxManager.getInstance().getItem("CAMA-000031");
        assertEquals(server, ipc.getServerAddr());
        assertEquals("CAMA-000031", lxManager.getInstance().lgGetLastOperateDID(act));
        ipc.mlgDb.Close();
    }
}
