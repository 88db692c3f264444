package com.activity.setAct;

import static com.lgProLib.DevLayerTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.suntekcam.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A setting screen's command changes the stand-in camera, and the camera's answer closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class DevSettingScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private lxIpc ipc;

    private lxIpc connect(String did) throws InterruptedException {
        lxIpc i = new lxIpc(ctx, did, "86" + did.hashCode(), "", "cam", null, null, false);
        i.Connect(0, -1);
        assertTrue(waitFor(() -> i.CntState() == 3 && i.mLogin.result == 0, 15000));
        return i;
    }

    @After public void tearDown() {
        if (ipc != null) { ipc.DisConnect(); ipc.mlgDb.Close(); }
        lxManager.getInstance().mIpc = null;
    }

    @Test public void alarmLevelChosenInTheDialogIsSetOnTheCamera() throws Exception {
        ipc = connect("CAMT-000010");
        lxManager.getInstance().mIpc = ipc;
        assertEquals("middle", ipc.mAlarm.gsensor.getCurKey());
        ActAlarm act = Robolectric.buildActivity(ActAlarm.class).setup().get();
        act.findViewById(R.id.ActAlarmGsensor).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.lxDialogList);
        String high = lxIpc.Alarm.getLeveStr(act, "high");
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (high.equals(lv.getAdapter().getItem(i))) pos = i;
        assertTrue(pos >= 0);
        shadowOf(lv).performItemClick(pos);
        assertTrue(waitFor(act::isFinishing, 15000));
        assertEquals("high", ipc.mAlarm.gsensor.getCurKey());

        ipc.DisConnect();                                   // read back from the camera itself
        lxIpc again = connect("CAMT-000010");
        assertEquals("high", again.mAlarm.gsensor.getCurKey());
        again.DisConnect(); again.mlgDb.Close();
    }

    @Test public void sdCardAudioSwitchAndFormat() throws Exception {
        ipc = connect("CAMU-000011");
        lxManager.getInstance().mIpc = ipc;
        assertEquals(1, ipc.mTFCar.bARec);
        ActSdCar act = Robolectric.buildActivity(ActSdCar.class).setup().get();
        act.findViewById(R.id.ActSdCarAudioRec).performClick();
        assertTrue(waitFor(act::isFinishing, 15000));
        assertEquals(0, ipc.mTFCar.bARec);

        long used = ipc.mTFCar.getUsedSp();
        assertTrue(used > 0);
        assertTrue(ipc.SdFormat() > 0);
        assertTrue(waitFor(() -> ipc.mTFCar.getUsedSp() == 0, 15000));
    }

    @Test public void wifiScanFillsTheList() throws Exception {
        ipc = connect("CAMW-000012");
        lxManager.getInstance().mIpc = ipc;
        ActWiFi act = Robolectric.buildActivity(ActWiFi.class).setup().get();
        ListView lv = act.findViewById(R.id.WiFiListView);
        assertEquals(0, lv.getAdapter().getCount());
        act.findViewById(R.id.WiFiScanBtn).performClick();
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 4, 15000));
        assertEquals(ipc.mWiFiList.get(0).Ssid, ((lxIpc.lxWiFiItem) lv.getAdapter().getItem(0)).Ssid);
    }
}
