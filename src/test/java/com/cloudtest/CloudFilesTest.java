/*
 * Checks that the cloud tab loads a camera's file list from CloudStandIn one page at a time. With
 * 130 files, the first page holds 100 entries and the cloud reports two pages. A pull-up gesture
 * at the bottom of the grid then brings in the rest. The camera is saved as the last one used and
 * the privacy prompt is marked accepted, so ActivityHome opens straight onto it.
 */
package com.cloudtest;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.activity.ActivityHome;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.MD5Util;
import com.lxSectionGridView.lxGridView.lgGridApt;
import com.ralrira.FrgmMainCloud;
import com.king.view.superswiperefreshlayout.SuperSwipeRefreshLayout;
import com.standin.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The cloud tab against the stand-in: the file list pages. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest {
    /**
     * The one camera known to both CloudStandIn and the app.
     */
    static final String IMEI = "861000000000303", DID = "FILE-303";
    FrgmMainCloud cloud;

    /**
     * Reads a private field by reflection and turns any failure into an IllegalStateException.
     * getDeclaredField looks only at the object's own class, not at inherited fields.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    @Test
    public void theFileListPages() throws Exception {
        CloudStandIn.start();
        CloudStandIn.addDevice(IMEI, DID, "2222", "hunt");
        // Adds 130 files named IMG_0001.JPG to IMG_0130.JPG, sized 65 to 194 bytes.
        for (int i = 1; i <= 130; i++) CloudStandIn.addFile(IMEI, String.format("IMG_%04d.JPG", i), new byte[64 + i]);
        Context ctx = RuntimeEnvironment.getApplication();
        // Marking the policy as accepted skips the first-start dialog, which would otherwise sit
        // in front of the home screen.
        ctx.getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE).edit().putBoolean("isAcceptPrivacy", true).commit();
        // The camera is added only if absent, because the singleton manager may already hold it.
        if (lxManager.getInstance().getItem(DID) == null)
            lxManager.getInstance().AddDev(ctx, new lxIpc(ctx, DID, IMEI, MD5Util.MD5D("2222"), "cam", null, "hunt", false));
        lxManager.getInstance().lgSaveDevList(ctx);
        lxManager.getInstance().lgSetLastOperateDID(ctx, DID);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The fragment is attached asynchronously, so it is searched for until it appears.
        Wait.until("the cloud tab", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof FrgmMainCloud) cloud = (FrgmMainCloud) f;
            return cloud != null;
        });
        Wait.until("page 1", () -> ActivityHome.CurIpc.getlxFList(5).size() == 100);
        assertEquals(2, ActivityHome.CurIpc.mCloud.mQrFileInFo.mPage.totalPage);

        // Pull up at the end of the grid: the next page.
        SuperSwipeRefreshLayout sw = (SuperSwipeRefreshLayout) field(cloud, "mSwipeRefreshLayout");
        // The scrolling list is taken to be the refresh layout's last child.
        android.widget.AbsListView list = (android.widget.AbsListView) sw.getChildAt(sw.getChildCount() - 1);
        // Jumps to the last item, so the check below can confirm that the list cannot scroll
        // further down.
        list.setSelection(list.getCount() - 1);
        Wait.until("the end of the grid", () -> !list.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        // A drag from y 900 up to y 100 over 60 ms, made while the list is at its end, acts as the
        // pull-up.
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 900, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 100, 0));
        // Page two adds the remaining 30 entries, giving 130 in total, and the grid adapter must
        // then show all of them.
        Wait.until("page 2", () -> ActivityHome.CurIpc.getlxFList(5).size() == 130);
        lgGridApt grid = (lgGridApt) field(cloud, "GridAdp");
        Wait.until("the grid", () -> grid.getCount() == 130);
    }
}
