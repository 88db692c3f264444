package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.activity.setAct.Act4GWiFi;
import com.activity.setAct.ActAlarm;
import com.activity.setAct.ActDevInFo;
import com.activity.setAct.ActOther;
import com.activity.setAct.ActSdCar;
import com.activity.setAct.ActTime;
import com.activity.setAct.ActWiFi;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The four screens, each entered the way its caller enters it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private final java.util.List<lxIpc> made = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        lxManager.getInstance().mIpc = null;
        lxManager.IpcList.clear();
        for (lxIpc ipc : made) {
            ipc.DisConnect();
            if (ipc.mlgDb != null) ipc.mlgDb.Close();
        }
    }

    private lxIpc newIpc(String did, String imei) {
        lxIpc ipc = new lxIpc(ctx, did, imei, "", "cam " + did, null, null, false);
        made.add(ipc);
        return ipc;
    }

    /** Runs posted work until the condition holds, for up to five seconds (worker threads post back). */
    private static boolean waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }


    @Test
    public void settingWithoutExtrasDropsTheLinkOnClose() {
        lxManager.getInstance().mIpc = newIpc("SET002", "860000000000002");
        Robolectric.buildActivity(ActivitySetting.class).setup().pause().stop().destroy();
        assertNull(lxManager.getInstance().mIpc);
    }

    @Test
    public void settingTellsTheLiveViewWhenTheLinkDrops() {
        lxIpc ipc = newIpc("SET003", "860000000000003");
        lxManager.getInstance().mIpc = ipc;
        ActivitySetting act = Robolectric.buildActivity(ActivitySetting.class,
                new Intent(ctx, ActivitySetting.class).putExtra("eIsDisCntIpcKey", false)).setup().get();
        act.onlxCntStateCbk(ipc, -1);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(ActivitySetting.LuIntentDisconnectByUpdateFirmware, sent.getAction());
        assertTrue(act.isFinishing());
    }

    private ActivityInptDid typeImei(String imei) {
        ActivityInptDid act = Robolectric.buildActivity(ActivityInptDid.class).setup().get();
        ((lgInputView) act.findViewById(R.id.ActInptDidIpt)).setText(imei);
        act.findViewById(R.id.ActInptDidSubmitBtn).performClick();
        return act;
    }

    @Test
    public void inptDidRefusesEmptyAndAddedNumbers() throws Exception {
        lxManager.IpcList.add(newIpc("INP001", "861111111111111"));
        ActivityAddDev.imei = null;
        Activity a1 = typeImei("861111111111111");
        Activity a2 = typeImei("  ");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a1).getNextStartedActivity());
        assertNull(shadowOf(a2).getNextStartedActivity());
        assertNull(ActivityAddDev.imei);
    }

    @Test
    public void inptDidOpensAddDevForANewNumber() throws Exception {
        String server = CloudStandIn.start();
        try {
            CloudStandIn.addDevice("863333333333333", "CAM-333", "", "cardv");
            ActivityAddDev.lanRealPwd = "stale";
            // The phone is not on the camera's Wi-Fi here, so the add button leads to the number screen.
            ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            while (shadowOf(home).getNextStartedActivity() != null) { }   // what it opened at start
            home.addDeviceAction();
            Intent toInpt = shadowOf(home).getNextStartedActivity();
            assertEquals(ActivityInptDid.class.getName(), toInpt.getComponent().getClassName());
            final ActivityInptDid act = Robolectric.buildActivity(ActivityInptDid.class, toInpt).setup().get();
            ((lgInputView) act.findViewById(R.id.ActInptDidIpt)).setText("863333333333333");
            act.findViewById(R.id.ActInptDidSubmitBtn).performClick();
            assertTrue(waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
            assertEquals(ActivityAddDev.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
            assertEquals("863333333333333", ActivityAddDev.imei);
            assertEquals("the cloud names its DID", "CAM-333", ActivityAddDev.devid);
            assertEquals(server, ActivityAddDev.serverAddr);
            assertFalse("the camera has no password yet", ActivityAddDev.hasPwd);
            assertNull(ActivityAddDev.lanRealPwd);

            // A number the cloud does not know stays on this screen.
            final ActivityInptDid act2 = typeImei("869999999999999");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(act2).getNextStartedActivity());
        } finally {
            CloudStandIn.stop();
        }
    }

    @Test
    public void carPathFileOpensOnItsTrack() throws Exception {
        File f = new File(ctx.getCacheDir(), "20260101/path1.gps");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write("#lxgps\n0,22.787405,114.057487\n1,22.787406,114.057457\n2,22.787381,114.057380\n".getBytes("UTF-8"));
        }
        // As FrgmAlbumPic starts it for a file of the local album.
        lxManager.getInstance().mIpc = null;
        Intent it = new Intent(ctx, ActivityCarPath.class).putExtra("eDlPathKey", "").putExtra("eDlFidKey", 0)
                .putExtra("eDlOfsetKey", 0L).putExtra("eSavePathKey", f.getPath());
        ActivityCarPath act = Robolectric.buildActivity(ActivityCarPath.class, it).setup().get();
        final WebView web = act.findViewById(R.id.ActCarPathWebView);
        assertEquals("file:///android_asset/baiduMap.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/baiduMap.html");
        assertTrue(waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:initGPSLine(")));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("lng:") && url.endsWith(", '#5298ff', 1)"));
    }

    @Test
    public void carPathFromTheCameraIsFetchedFirst() throws Exception {
        final lxIpc ipc = newIpc("CARPATH01", "864444444444444");
        ipc.Connect(0, -1);
        assertTrue(waitFor(() -> ipc.CntState() == 3));
        final lxIpc.lxFList fl = ipc.getlxFList(3);
        assertTrue(ipc.GetSdDir(fl.getType(), 1, 50) > 0);
        assertTrue(waitFor(() -> fl.size() > 0));
        lxIpc.lxFItem item = fl.mList.get(0);
        new File(item.getSavePath()).delete();
        // As FrgmDl starts it for a path file on the camera.
        lxManager.getInstance().mIpc = ipc;
        Intent it = new Intent(ctx, ActivityCarPath.class).putExtra("eDlPathKey", item.getDlPath())
                .putExtra("eDlFidKey", item.getSdCarDlFid()).putExtra("eDlOfsetKey", item.getOfset())
                .putExtra("eSavePathKey", item.getSavePath());
        ActivityCarPath act = Robolectric.buildActivity(ActivityCarPath.class, it).setup().get();
        final WebView web = act.findViewById(R.id.ActCarPathWebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/baiduMap.html");
        assertTrue(waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:initGPSLine(")));
        assertEquals(item.fSize, new File(item.getSavePath()).length());
    }


    @Test
    public void messagePicturesAreFetchedAndOpen() throws Exception {
        CloudStandIn.start();
        try {
            CloudStandIn.addDevice("865555555555555", "MSG002", "", "hunt");
            android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
            bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg);
            CloudStandIn.addFile("865555555555555", "IMG_0001.JPG", jpg.toByteArray());
            CloudStandIn.addMessage("865555555555555", "PIR alarm", "", "", "IMG_0001.JPG");
            lxIpc ipc = newIpc("MSG002", "865555555555555");
            lxIpc.Cloud.MsgItem m = new lxIpc.Cloud.MsgItem();
            m.MsgId = "99";
            m.name = "PIR alarm";
            m.initFlist(CloudStandIn.device("865555555555555").msgs.get(0).flist.toString());
            ipc.mlgDb.Insert(m);
            lxManager.getInstance().mIpc = ipc;
            File folder = new File(ctx.getCacheDir(), "msgdl");
            Intent it = new Intent(ctx, ActMsg.class).putExtra("eSaveFolderKey", folder.getPath()).putExtra("eMsgIdKey", 99L);
            final ActMsg act = Robolectric.buildActivity(ActMsg.class, it).setup().get();
            final android.widget.LinearLayout pics = act.findViewById(R.id.ActMsgPicView);
            assertEquals(1, pics.getChildCount());
            final android.widget.ImageView iv = (android.widget.ImageView) pics.getChildAt(0);
            assertTrue(waitFor(() -> iv.getDrawable() != null));
            assertTrue(new File(folder, "IMG_0001.JPG").isFile());
            iv.performClick();
            Intent next = shadowOf(act).getNextStartedActivity();
            assertEquals(com.torsavik.ActPhoto.class.getName(), next.getComponent().getClassName());
            assertEquals(new File(folder, "IMG_0001.JPG").getPath(), next.getStringArrayExtra("ePathListKey")[0]);
        } finally {
            CloudStandIn.stop();
        }
    }
}
