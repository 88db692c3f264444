/*
 * Checks that the local album's photo tab groups photo files by the day folder they sit in, newest
 * day first, across the local, SD-card and cloud photo roots. It also checks that the tab leaves
 * out a file in the recording folder. The test points all nine folder statics of lxIpc into a
 * temporary folder and creates empty files under day-named subfolders. It then starts
 * ActivityLocalPhotos, finds the FrgmAlbumPic tagged eLcPic, and reads its grid adapter. In that
 * adapter, null entries that are enabled are header rows and non-null entries are lgGridItem
 * cells.
 */
package com.ralrira;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.activity.moreAct.ActivityLocalPhotos;
import com.lgProLib.lxIpc;
import com.lxSectionGridView.lxGridView.lgGridItem;
import com.suntekcam.mykj.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The local album groups the photo folders by day, newest day first. */
@RunWith(RobolectricTestRunner.class)
public class AlbumGridTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * JUnit creates a new instance for each test method, so this array holds the statics as they
   * were before the test body changed them.
   */
  private final String[] saved = {lxIpc.LcPicPath, lxIpc.SdPicPath, lxIpc.CuPicPath, lxIpc.LcRecPath, lxIpc.SdRecPath,
      lxIpc.CuRecPath, lxIpc.SdLokPath, lxIpc.SdCarPath, lxIpc.CuCarPath};

  /** The folders are app-wide statics: give them back to the tests that follow. */
  @After
  public void restorePaths()
  {
    lxIpc.LcPicPath = saved[0]; lxIpc.SdPicPath = saved[1]; lxIpc.CuPicPath = saved[2];
    lxIpc.LcRecPath = saved[3]; lxIpc.SdRecPath = saved[4]; lxIpc.CuRecPath = saved[5];
    lxIpc.SdLokPath = saved[6]; lxIpc.SdCarPath = saved[7]; lxIpc.CuCarPath = saved[8];
  }

  private File photo(String root, String day, String name) throws Exception
  {
    // root + day is the day folder, for example <tmp>/Local/Photo/20240102, and that folder name
    // is the day the grid is expected to group under.
    File f = new File(root + day, name);
    f.getParentFile().mkdirs();
    // createNewFile returns false when the file already exists, so each name must be new within
    // its day folder.
    assertTrue(f.createNewFile());
    return f;
  }

  @Test
  public void groupsByDate() throws Exception
  {
    // The trailing slash matters because every root is later joined to a day name by plain string
    // concatenation.
    String b = tmp.getRoot().getPath() + "/";
    lxIpc.LcPicPath = b + "Local/Photo/"; lxIpc.SdPicPath = b + "SdCard/Photo/"; lxIpc.CuPicPath = b + "Cloud/Photo/";
    lxIpc.LcRecPath = b + "Local/Record/"; lxIpc.SdRecPath = b + "SdCard/Record/"; lxIpc.CuRecPath = b + "Cloud/Record/";
    lxIpc.SdLokPath = b + "SdCard/Lock/"; lxIpc.SdCarPath = b + "SdCard/Path/"; lxIpc.CuCarPath = b + "Cloud/Path/";
    photo(lxIpc.LcPicPath, "20240102", "100000000.jpg");
    File a2 = photo(lxIpc.SdPicPath, "20240102", "110000000.jpg");
    photo(lxIpc.LcPicPath, "20240101", "090000000.jpg");
    photo(lxIpc.CuPicPath, "20231231", "230000000.jpg");
    photo(lxIpc.LcRecPath, "20240102", "120000000.mp4");   // another tab's file

    ActivityLocalPhotos act = Robolectric.buildActivity(ActivityLocalPhotos.class).setup().get();
    // Runs the tasks queued on the main looper during setup, so they have finished before the
    // fragments and the grid are read.
    shadowOf(Looper.getMainLooper()).idle();
    FrgmAlbumPic pics = null;
    // The tag check picks the eLcPic fragment out of any other FrgmAlbumPic instances the manager
    // holds.
    for (Fragment f : act.getSupportFragmentManager().getFragments())
      if (f instanceof FrgmAlbumPic && ((FrgmAlbumPic) f).mAFTag == FrgmMainAlbum.eFTag.eLcPic)
        pics = (FrgmAlbumPic) f;
    assertNotNull(pics);
    ListAdapter grid = pics.mGridView.getAdapter();

    // Newest day first; one header per day, and each day's items under its header.
    assertEquals(List.of("2024-01-02", "2024-01-01", "2023-12-31"), headers(grid));
    List<lgGridItem> items = items(grid);
    // Four photos were created; the .mp4 under the recording root must not appear among the items.
    assertEquals(4, items.size());
    // The first cell of 2024-01-02 is the SD-card photo 110000000.jpg, ahead of the local
    // 100000000.jpg from the same day.
    assertEquals(a2.getPath(), items.get(0).path);
    assertEquals("2024-01-02", items.get(1).title);
    // Items 0 and 1 both come from 20240102 and share a header id, while item 2 comes from
    // 20240101 and has a different one.
    assertEquals(items.get(0).headerId, items.get(1).headerId);
    assertNotEquals(items.get(1).headerId, items.get(2).headerId);
  }

  private static List<lgGridItem> items(ListAdapter a)
  {
    List<lgGridItem> l = new ArrayList<>();
    // Null entries are header or other non-photo rows, and they are skipped here.
    for (int i = 0; i < a.getCount(); i++)
      if (a.getItem(i) != null)
        l.add((lgGridItem) a.getItem(i));
    return l;
  }

  /** The header rows' titles, read from the header views the grid shows. */
  private static List<String> headers(ListAdapter a)
  {
    List<String> l = new ArrayList<>();
    for (int i = 0; i < a.getCount(); i++)
      if (a.getItem(i) == null && a.isEnabled(i))
        l.add(((android.widget.TextView) a.getView(i, null, null).findViewById(R.id.lgGridHeader_title)).getText().toString());
    return l;
  }
}
