package com.elveNia;

import static com.lgProLib.DevLayerTest.waitFor;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.activity.setAct.Act4GWiFi;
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

import java.util.Collections;

/** The input dialog of the 4G/WiFi screen hands the typed SSID to the screen and closes first. */
@RunWith(RobolectricTestRunner.class)
public class lxDialogTest
{
  private lxIpc ipc;

  @After
  public void tearDown()
  {
    lxDialog.getInstance().close();
    if (ipc != null) { ipc.DisConnect(); ipc.mlgDb.Close(); }
    lxManager.getInstance().mIpc = null;
  }

  @Test
  public void typedTextReachesTheCallerAndTheDialogCloses() throws Exception
  {
    Context ctx = RuntimeEnvironment.getApplication();
    ipc = new lxIpc(ctx, "CAMD-000020", "860000000020", "", "cam", null, null, false);
    ipc.Connect(0, -1);
    assertTrue(waitFor(() -> ipc.CntState() == 3 && ipc.mLogin.result == 0, 5000));
    lxManager.getInstance().mIpc = ipc;
    String old = ipc.mWiFi.ApSsid;

    Act4GWiFi act = Robolectric.buildActivity(Act4GWiFi.class).setup().get();
    act.findViewById(R.id.ActWiFiSsid).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    ViewGroup ipts = d.findViewById(R.id.lxDialogIpts);
    assertEquals(1, ipts.getChildCount());
    lgInputView iv = (lgInputView) ipts.getChildAt(0);
    assertEquals(old, iv.getText());                       // pre-filled with the current value

    iv.setText("RoadCam-5G");
    d.findViewById(R.id.lxDialogOk).performClick();
    assertFalse(d.isShowing());
    assertEquals(Collections.singletonList("RoadCam-5G"), lxDialog.getInstance().getIptStrs());
    // The screen opened its "setting" spinner from the callback, so that one is showing now.
    assertNotSame(d, ShadowDialog.getLatestDialog());
    assertTrue(waitFor(act::isFinishing, 5000));
    assertEquals("RoadCam-5G", ipc.mWiFi.ApSsid);
    assertFalse(lxDialog.getInstance().isShowing());
  }
}
