/*
 * Drives the number-entry, path-map and message screens, each started with the intent extras its
 * caller passes. Cameras built through newIpc are recorded so that tearDown can disconnect them
 * and close their databases. tearDown also clears the manager's current camera and its camera
 * list, which would otherwise carry over into the next test. Worker threads post their results
 * back to the main looper, so waitFor idles that looper and polls a condition instead of asserting
 * once. Tests that use the cloud start CloudStandIn and stop it in a finally block.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The four screens, each entered the way its caller enters it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The Robolectric application context, used for every camera, file path and intent these tests
     * build.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every camera made by newIpc is kept here so tearDown can release it, even when a test fails
     * part way through.
     */
    private final java.util.List<lxIpc> made = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        // The manager is a singleton and its camera list is static. The tests also set mIpc
        // directly to copy how callers hand over a camera, so both must be reset between tests.
        lxManager.getInstance().mIpc = null;
        lxManager.IpcList.clear();
        for (lxIpc ipc : made) {
            // The local database is closed only where the camera has one, because mlgDb may be
            // null.
            ipc.DisConnect();
            if (ipc.mlgDb != null) ipc.mlgDb.Close();
        }
    }

    private lxIpc newIpc(String did, String imei) {
        // Builds a camera with an empty password, the name "cam " plus the DID (newIpc("INP001",
        // …) is named "cam INP001"), and null or false for the remaining constructor arguments.
        lxIpc ipc = new lxIpc(ctx, did, imei, "", "cam " + did, null, null, false);
        made.add(ipc);
        return ipc;
    }

    /** Runs posted work until the condition holds, for up to five seconds (worker threads post back). */
    private static boolean waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Runs 100 rounds with a 50 ms sleep in each, which gives the five-second bound. The
        // looper is idled before each check so callbacks posted by worker threads run first.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        // Returns false instead of throwing, so the caller's assertTrue reports the timeout.
        return false;
    }

    /**
     * Builds a fresh entry screen, types the number and presses submit. It returns the activity so
     * the test can inspect what it started.
     */
    private ActivityInptDid typeImei(String imei) {
        ActivityInptDid act = Robolectric.buildActivity(ActivityInptDid.class).setup().get();
        ((lgInputView) act.findViewById(R.id.ActInptDidIpt)).setText(imei);
        act.findViewById(R.id.ActInptDidSubmitBtn).performClick();
        return act;
    }

    @Test
    public void inptDidRefusesEmptyAndAddedNumbers() throws Exception {
        // A camera with this IMEI is already in the list, so entering the same number again must
        // be refused.
        lxManager.IpcList.add(newIpc("INP001", "861111111111111"));
        // Cleared first so the final assert shows that neither refused entry passed a number on to
        // the add screen.
        ActivityAddDev.imei = null;
        Activity a1 = typeImei("861111111111111");
        // Input made only of spaces must count as empty.
        Activity a2 = typeImei("  ");
        // Gives any background check time to post back before the looper is idled, so a late start
        // would still be caught by the asserts below.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a1).getNextStartedActivity());
        assertNull(shadowOf(a2).getNextStartedActivity());
        assertNull(ActivityAddDev.imei);
    }

    @Test
    public void inptDidStaysOnANumberTheCloudDoesNotKnow() throws Exception {
        // No device is added to CloudStandIn, so the lookup for this IMEI gets a not-found answer.
        CloudStandIn.start();
        try {
            ActivityInptDid act = typeImei("869999999999999");
            // The toast is polled because the lookup runs off the main thread.
            assertTrue(waitFor(() -> "device not found".equals(ShadowToast.getTextOfLatestToast())));
            assertNull(shadowOf(act).getNextStartedActivity());
        } finally {
            CloudStandIn.stop();
        }
    }

    @Test
    public void carPathFileOpensOnItsTrack() throws Exception {
        // A local path file in the format the map screen reads: a "#lxgps" header, then lines of
        // index, latitude and longitude, with three points here.
        File f = new File(ctx.getCacheDir(), "20260101/path1.gps");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write("#lxgps\n0,22.787405,114.057487\n1,22.787406,114.057457\n2,22.787381,114.057380\n".getBytes("UTF-8"));
        }
        // As FrgmAlbumPic starts it for a file of the local album.
        lxManager.getInstance().mIpc = null;
        // The download extras are empty or zero because the file is already local. Only
        // eSavePathKey points at real data.
        Intent it = new Intent(ctx, ActivityCarPath.class).putExtra("eDlPathKey", "").putExtra("eDlFidKey", 0)
                .putExtra("eDlOfsetKey", 0L).putExtra("eSavePathKey", f.getPath());
        ActivityCarPath act = Robolectric.buildActivity(ActivityCarPath.class, it).setup().get();
        final WebView web = act.findViewById(R.id.ActCarPathWebView);
        // The map page is loaded from the app's assets first. The track can only be drawn after
        // that page reports it has finished.
        assertEquals("file:///android_asset/baiduMap.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric does not run the page, so the test calls onPageFinished itself to trigger
        // the script that draws the track.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/baiduMap.html");
        assertTrue(waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:initGPSLine(")));
        String url = shadowOf(web).getLastLoadedUrl();
        // The injected call must contain point fields and end with the fixed tail that follows the
        // point list.
        assertTrue(url, url.contains("lng:") && url.endsWith(", '#5298ff', 1)"));
    }

    @Test
    public void carPathFromTheCameraIsFetchedFirst() throws Exception {
        final lxIpc ipc = newIpc("CARPATH01", "864444444444444");
        // Connects, then waits until CntState reports 3 before asking for the SD listing.
        ipc.Connect(0, -1);
        assertTrue(waitFor(() -> ipc.CntState() == 3));
        final lxIpc.lxFList fl = ipc.getlxFList(3);
        // The request itself must return a positive value. Its entries arrive later, so the list
        // size is polled separately.
        assertTrue(ipc.GetSdDir(fl.getType(), 1, 50) > 0);
        assertTrue(waitFor(() -> fl.size() > 0));
        lxIpc.lxFItem item = fl.mList.get(0);
        // Removes any earlier copy, so the length check at the end proves the screen downloaded
        // the file before drawing it.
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
        // The saved file must match the listed size, which shows the whole file arrived before the
        // track was drawn.
        assertEquals(item.fSize, new File(item.getSavePath()).length());
    }


    @Test
    public void messagePicturesAreFetchedAndOpen() throws Exception {
        // CloudStandIn is given one device, one JPEG file and one message that references that
        // file.
        CloudStandIn.start();
        try {
            CloudStandIn.addDevice("865555555555555", "MSG002", "", "hunt");
            // A small real JPEG, so the screen can decode a bitmap and put it in the ImageView.
            android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
            bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg);
            CloudStandIn.addFile("865555555555555", "IMG_0001.JPG", jpg.toByteArray());
            CloudStandIn.addMessage("865555555555555", "PIR alarm", "", "", "IMG_0001.JPG");
            lxIpc ipc = newIpc("MSG002", "865555555555555");
            // The message is stored in the camera's local database with id 99. ActMsg is opened
            // with eMsgIdKey 99L, so the two ids must match.
            lxIpc.Cloud.MsgItem m = new lxIpc.Cloud.MsgItem();
            m.MsgId = "99";
            m.name = "PIR alarm";
            // The file list is copied from CloudStandIn's own message so the names match what the
            // cloud will serve.
            m.initFlist(CloudStandIn.device("865555555555555").msgs.get(0).flist.toString());
            ipc.mlgDb.Insert(m);
            lxManager.getInstance().mIpc = ipc;
            File folder = new File(ctx.getCacheDir(), "msgdl");
            Intent it = new Intent(ctx, ActMsg.class).putExtra("eSaveFolderKey", folder.getPath()).putExtra("eMsgIdKey", 99L);
            final ActMsg act = Robolectric.buildActivity(ActMsg.class, it).setup().get();
            final android.widget.LinearLayout pics = act.findViewById(R.id.ActMsgPicView);
            // One attached picture must give exactly one child view in the picture strip.
            assertEquals(1, pics.getChildCount());
            final android.widget.ImageView iv = (android.widget.ImageView) pics.getChildAt(0);
            // A drawable appears only once the picture has been fetched into the folder, which the
            // next line checks.
            assertTrue(waitFor(() -> iv.getDrawable() != null));
            assertTrue(new File(folder, "IMG_0001.JPG").isFile());
            // A tap must open the photo viewer, with the downloaded file's local path as the first
            // entry in its path list.
            iv.performClick();
            Intent next = shadowOf(act).getNextStartedActivity();
            assertEquals(com.torsavik.ActPhoto.class.getName(), next.getComponent().getClassName());
            assertEquals(new File(folder, "IMG_0001.JPG").getPath(), next.getStringArrayExtra("ePathListKey")[0]);
        } finally {
            CloudStandIn.stop();
        }
    }
}
