/*
 * Opens ActPhoto on the second of three temporary photos with the bottom buttons shown, presses
 * the bottom-left button and confirms the dialog with OK. The test then checks several results.
 * The file is gone from disk and from the adapter's list, and the other two files remain. The
 * pager stays at index 1, which now holds the third photo. The title reads 2/2 and the activity
 * keeps running.
 */
package com.torsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** The photo viewer deletes the photo on screen after confirmation and shows the next one. */
@RunWith(RobolectricTestRunner.class)
public class ActPhotoTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void deletesTheShownPhotoAndMovesOn() throws Exception
  {
    File p1 = tmp.newFile("1.jpg"), p2 = tmp.newFile("2.jpg"), p3 = tmp.newFile("3.jpg");
    String[] all = {p1.getPath(), p2.getPath(), p3.getPath()};
    Intent in = new Intent(RuntimeEnvironment.getApplication(), ActPhoto.class)
        .putExtra(ActPhoto.eHasBtmBtnKey, true).putExtra(ActPhoto.eCurSelItem, p2.getPath()).putExtra(ActPhoto.ePathListKey, all);
    ActPhoto act = Robolectric.buildActivity(ActPhoto.class, in).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    lxTopView top = act.findViewById(R.id.ActPhotoTopView);
    lgPicViewPager pager = act.findViewById(R.id.ActPhotoViewPager);
    // The title is the 1-based position over the count: p2 is index 1 of 3, so it reads 2/3.
    assertEquals("2/3", top.GetText());
    assertEquals(1, pager.getCurrentItem());

    act.findViewById(R.id.ActPhotoBtmLBtn).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    d.findViewById(R.id.lxDialogOk).performClick();
    // Lets the work posted by the OK click run before any result is read.
    shadowOf(Looper.getMainLooper()).idle();

    assertFalse(d.isShowing());
    assertFalse(p2.exists());
    assertTrue(p1.exists() && p3.exists());
    lgPhotoAdapter adp = (lgPhotoAdapter) pager.getAdapter();
    assertEquals(Arrays.asList(p1.getPath(), p3.getPath()), adp.getList());
    // Removing index 1 from [p1, p2, p3] leaves [p1, p3], so index 1 now holds p3 and the viewer
    // moves on to the following photo.
    assertEquals(1, pager.getCurrentItem());
    assertEquals(p3.getPath(), adp.GetItem(pager.getCurrentItem()));
    assertEquals("2/2", top.GetText());
    assertFalse(act.isFinishing());
  }
}
