package com.activity;

import static com.lgProLib.DevLayerTest.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.adapter.DLItemAdapter;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.ralrira.FrgmDl;
import com.ralrira.FrgmPagerAdp;
import com.ralrira.lgViewPager;
import com.suntekcam.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The SD-card screen lists the stand-in camera's files page by page and downloads one into its file. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDLTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private lxIpc ipc;

    @After public void tearDown() {
        if (ipc != null) { ipc.DisConnect(); ipc.mlgDb.Close(); }
        lxManager.getInstance().mIpc = null;
    }

    @Test public void photoListPagesAndDownload() throws Exception {
        ipc = new lxIpc(ctx, "CAMP-000020", "860020", "", "cam", null, null, false);
        ipc.Connect(0, -1);
        assertTrue(waitFor(() -> ipc.CntState() == 3 && ipc.mLogin.result == 0, 15000));
        lxManager.getInstance().mIpc = ipc;

        Intent in = new Intent(ctx, ActivityDL.class).putExtra(ActivityDL.eIsDisCntIpcKey, false);
        ActivityDL act = Robolectric.buildActivity(ActivityDL.class, in).setup().get();
        lxIpc.lxFList photos = ipc.getlxFList(4);               // page 0 of the screen
        assertTrue(waitFor(() -> photos.curPage == 1, 15000));
        lgViewPager vp = act.findViewById(R.id.ActDLViewPager);
        FrgmDl page = (FrgmDl) ((FrgmPagerAdp) vp.getAdapter()).getItem(0);
        assertEquals(4, page.mAFTag);
        assertTrue(waitFor(() -> page.getItemCount() == 50, 15000));
        assertEquals(2, photos.totPage);

        page.onlgListViewRefresh();                              // pull up: the next page
        assertTrue(waitFor(() -> page.getItemCount() == 60, 15000));
        assertEquals(2, photos.curPage);

        ListView lv = page.getView().findViewById(R.id.FrgmDlRfListView);
        ListAdapter a = lv.getAdapter();
        DLItemAdapter apt = (DLItemAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
        lxIpc.lxFItem item = (lxIpc.lxFItem) apt.getItem(55);
        page.onDLItemAdapterClick(apt, 55, DLItemAdapter.BtnTy.RBtn);     // queue it; the screen starts it
        assertEquals(lxIpc.lxFItem.DlSt.Wait, item.getDlSate());
        assertTrue(waitFor(() -> item.getDlSate() == lxIpc.lxFItem.DlSt.Ed, 20000));
        File f = new File(item.getSavePath());
        assertEquals(item.fSize, f.length());
        assertTrue(f.getPath().startsWith(lxIpc.SdPicPath));
        assertEquals(0, ipc.SdDlState());
    }
}
