/*
 * Robolectric tests for files and screens reached from the home activity: cloud files in a grid,
 * the full-screen photo viewer, local video playback with its GPS track on a map page, the local
 * album, push messages, language choice and the About screen. Fixtures are either registered with
 * CloudStandIn or written straight into the lxIpc local folders with file(). Tests tap rows or
 * grid cells, take the started Intent from the activity's shadow, and build the next activity from
 * that Intent, so each screen receives the extras the previous one sent. The private helpers at
 * the end locate tab rows, album pages, grid cells by file name and language check marks.
 */
package com.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ActMsg;
import com.activity.ActivityHome;
import com.activity.ActivityLcPlay;
import com.activity.moreAct.ActivityAbout;
import com.activity.moreAct.ActivityLanguage;
import com.activity.moreAct.ActivityLocalPhotos;
import com.activity.moreAct.ActivityMessageList;
import com.elveNia.lxTopView;
import com.lgProLib.lxIpc;
import com.lxSectionGridView.lxGridView.lgGridItem;
import com.ralrira.FrgmAlbumPic;
import com.ralrira.FrgmMainAlbum;
import com.ralrira.FrgmMainCloud;
import com.ralrira.FrgmMainCloudSetting;
import com.ralrira.FrgmMainMy;
import com.standin.CloudStandIn;
import com.suntekcam.mykj.R;
import com.torsavik.ActPhoto;
import com.uuzuche.lib_zxing.activity.zxingLocal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.jzvd.Jzvd;

/** Jobs 12 to 16, 32 and 33: cloud files, the photo viewer, local playback, the album, messages, language, About. */
public class MediaJobsTest extends JobBase
{
  /**
   * Used as the camera id by the tests that register one, and as the per-camera folder name under
   * CuPicPath for downloaded cloud photos.
   */
  private static final String IMEI = "865000000000012";
  /**
   * Text appended after a video's bytes in job14: a header followed by three numbered lines of two
   * coordinates each, which is why the map script there must receive exactly three points.
   */
  private static final byte[] TRACK = "\nLXGPS\n#lxgps\n0,22.787405,114.057487\n1,22.787406,114.057457\n2,22.787381,114.057380\n".getBytes();
  /**
   * Three cloud files are listed. A video not yet downloaded opens in an outside player through
   * ACTION_VIEW on the server's file URL; after the select-and-download flow it opens in
   * ActivityLcPlay with the local path instead. Downloading an already saved photo only toasts
   * that it exists. Deleting the selected photo removes it from both the grid and CloudStandIn.
   */
  @Test
  public void job12_browseDownloadAndDeleteCloudFiles() throws Exception
  {
    camera(IMEI, "hunt");
    CloudStandIn.addFile(IMEI, "IMG_0001.JPG", new byte[3000]);
    int fid2 = CloudStandIn.addFile(IMEI, "IMG_0002.JPG", new byte[2000]);
    CloudStandIn.addFile(IMEI, "MOV_0003.MP4", new byte[5000]);
    ActivityHome act = home();
    FrgmMainCloud cloud = (FrgmMainCloud) act.getSupportFragmentManager().findFragmentByTag(FrgmMainCloud.class.getName());
    assertTrue(waitFor(() -> items(cloud.mGridView).size() == 3));

    tap(cloud.mGridView, "MOV_0003.MP4");
    Intent out = shadowOf(act).getNextStartedActivity();
    assertEquals("not on the phone yet: an outside player", Intent.ACTION_VIEW, out.getAction());
    assertEquals(server + "/files/" + IMEI + "/MOV_0003.MP4", out.getDataString());

    View v = cloud.getView();
    lxTopView top = v.findViewById(R.id.FrgmAlbumTopView);
    // The right image of the top bar enters selection mode, after which taps select cells instead
    // of opening them, so both files below go into one download.
    top.RightImg().performClick();
    tap(cloud.mGridView, "IMG_0001.JPG");
    tap(cloud.mGridView, "MOV_0003.MP4");
    v.findViewById(R.id.FrgmAlbumBtmRBtn).performClick();
    assertEquals(act.getString(R.string.lu_download_confirm), msgOf(dialog()));
    dialog().findViewById(R.id.lxDialogOk).performClick();
    assertTrue(waitFor(() -> act.getString(R.string.ShowMsg_Success).equals(toast())));
    // Downloads land in a folder named by appending the IMEI to CuPicPath or CuRecPath and keep
    // the server's file name; their lengths must equal the byte arrays registered above.
    File photo = new File(lxIpc.CuPicPath + IMEI, "IMG_0001.JPG"), video = new File(lxIpc.CuRecPath + IMEI, "MOV_0003.MP4");
    assertEquals(3000, photo.length());
    assertEquals(5000, video.length());
    // The ActMainUpgradeBgView overlay must be hidden once the download has finished.
    assertEquals(View.GONE, v.findViewById(R.id.ActMainUpgradeBgView).getVisibility());

    tap(cloud.mGridView, "MOV_0003.MP4");
    out = shadowOf(act).getNextStartedActivity();
    assertEquals("downloaded: played here", ActivityLcPlay.class.getName(), out.getComponent().getClassName());
    assertEquals(video.getPath(), out.getStringExtra(ActivityLcPlay.eVideoPathKey));

    top.RightImg().performClick();
    tap(cloud.mGridView, "IMG_0001.JPG");
    v.findViewById(R.id.FrgmAlbumBtmRBtn).performClick();
    assertEquals(act.getString(R.string.lu_cloud_file_did_exist), toast());

    // Leaving selection with the left image and entering it again starts from an empty selection,
    // so only IMG_0002 is deleted; the two files left on the server confirm that.
    top.LeftImg().performClick();
    top.RightImg().performClick();
    tap(cloud.mGridView, "IMG_0002.JPG");
    v.findViewById(R.id.FrgmAlbumBtmLBtn).performClick();
    dialog().findViewById(R.id.lxDialogOk).performClick();
    assertTrue(waitFor(() -> items(cloud.mGridView).size() == 2));
    assertEquals(2, CloudStandIn.device(IMEI).files.size());
    for (CloudStandIn.CFile f : CloudStandIn.device(IMEI).files)
      assertTrue(f.fid != fid2);
  }

  /**
   * After the only camera is unbound from the cloud-settings tab, a pull-up on the cloud tab's
   * refresh layout must leave no current camera and show the empty view.
   */
  @Test
  public void job12_withTheLastCameraRemovedAPullUpLoadsNothing() throws Exception
  {
    camera(IMEI, "hunt");
    ActivityHome act = home();
    View set = tab(act, R.id.ActMainBarCloudSettingBtn, FrgmMainCloudSetting.class).getView();
    clickText(set, act.getString(R.string.lu_setting_sys_unbound));
    clickText(dialog().getWindow().getDecorView(), act.getString(R.string.lxDialog_Ok));
    View v = tab(act, R.id.ActMainBarCloudBtn, FrgmMainCloud.class).getView();
    View pull = v.findViewById(R.id.refreshLayout);
    // The drag starts at 90% of the height and moves to a ninth of that; for a 900-pixel layout it
    // goes from 810 to 90, an upward pull across most of the view. All three events pass t as
    // their down time, so they form one gesture.
    float x = pull.getWidth() / 2f, y = pull.getHeight() * 0.9f;
    long t = SystemClock.uptimeMillis();
    pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y / 9, 0));
    pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y / 9, 0));
    idle();
    assertNull(ActivityHome.CurIpc);
    assertEquals(View.VISIBLE, v.findViewById(R.id.FrgmAlbumPicEmptyView).getVisibility());
  }

  /**
   * Home is built through a controller so that it can be paused while ActPhoto is in front and
   * resumed afterwards; on resume the grid is expected to have dropped the deleted photo.
   */
  @Test
  public void job13_cloudPhotoFullScreenSwipeShareAndDelete() throws Exception
  {
    camera(IMEI, "hunt");
    CloudStandIn.addFile(IMEI, "IMG_0001.JPG", new byte[1000]);
    int fid2 = CloudStandIn.addFile(IMEI, "IMG_0002.JPG", new byte[1200]);
    ActivityController<ActivityHome> hc = Robolectric.buildActivity(ActivityHome.class).setup();
    ActivityHome act = hc.get();
    FrgmMainCloud cloud = (FrgmMainCloud) act.getSupportFragmentManager().findFragmentByTag(FrgmMainCloud.class.getName());
    assertTrue(waitFor(() -> items(cloud.mGridView).size() == 2));

    tap(cloud.mGridView, "IMG_0001.JPG");
    Intent it = shadowOf(act).getNextStartedActivity();
    assertEquals(ActPhoto.class.getName(), it.getComponent().getClassName());
    hc.pause();
    ActPhoto ph = Robolectric.buildActivity(ActPhoto.class, it).setup().get();
    lxTopView top = ph.findViewById(R.id.ActPhotoTopView);
    // Tapping IMG_0001, the older file, opens the viewer at 2/2 because the pages run newest
    // first. Moving to page 0 shows IMG_0002, whose 1200 bytes the share below must carry.
    assertEquals("newest first", "2/2", top.GetText());
    assertEquals(View.VISIBLE, ph.findViewById(R.id.ActPhotoBtmView).getVisibility());
    ((android.support.v4.view.ViewPager) ph.findViewById(R.id.ActPhotoViewPager)).setCurrentItem(0);
    assertEquals("1/2", top.GetText());

    ph.findViewById(R.id.ActPhotoBtmRBtn).performClick();
    assertTrue(waitFor(() -> shadowOf(ph).peekNextStartedActivity() != null));
    Intent share = shadowOf(ph).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    assertEquals("image/*", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    Uri shared = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(1200, ctx.getContentResolver().openInputStream(shared).readAllBytes().length);

    // Delete acts on the current page, IMG_0002: cancel keeps both files, while confirm leaves one
    // file whose fid differs from fid2 and changes the title to 1/1.
    ph.findViewById(R.id.ActPhotoBtmLBtn).performClick();
    dialog().findViewById(R.id.lxDialogCancel).performClick();
    idle();
    assertEquals("cancelled: kept", 2, CloudStandIn.device(IMEI).files.size());

    ph.findViewById(R.id.ActPhotoBtmLBtn).performClick();
    dialog().findViewById(R.id.lxDialogOk).performClick();
    assertTrue(waitFor(() -> "1/1".equals(top.GetText())));
    assertEquals(1, CloudStandIn.device(IMEI).files.size());
    assertTrue(CloudStandIn.device(IMEI).files.get(0).fid != fid2);

    // The top bar's left button finishes the viewer, and resuming home then checks that the grid
    // was refreshed.
    ph.findViewById(R.id.ActPhotoTopView).findViewById(R.id.lxTopViewLeft).performClick();
    assertTrue(ph.isFinishing());
    hc.resume();
    assertEquals("the grid drops it on return", 1, items(cloud.mGridView).size());
  }

  /**
   * The video fixture is 4000 zero bytes followed by TRACK. Playing it loads the map page from
   * assets, starts preparing playback, and writes the track to a .gps file beside the video. Once
   * the page reports it has finished loading, the three-point line is drawn, and playback progress
   * moves the map. A path that does not exist gets neither the line nor autoplay.
   */
  @Test
  public void job14_localVideoPlaysWithItsGpsTrack() throws Exception
  {
    File mp4 = file(lxIpc.LcRecPath + "20261201/120000000.mp4", concat(new byte[4000], TRACK));
    ActivityLocalPhotos album = album(home());
    FrgmAlbumPic videos = page(album, FrgmMainAlbum.eFTag.eLcRec);
    tap(videos.mGridView, mp4.getName());
    Intent it = shadowOf(album).getNextStartedActivity();
    assertEquals(ActivityLcPlay.class.getName(), it.getComponent().getClassName());

    ActivityLcPlay play = Robolectric.buildActivity(ActivityLcPlay.class, it).setup().get();
    WebView web = play.findViewById(R.id.ActLcPlayWebView);
    Jzvd player = play.findViewById(R.id.jz_video);
    assertEquals("file:///android_asset/baiduMap.html", shadowOf(web).getLastLoadedUrl());
    assertTrue("autoplay once the track is read", waitFor(() -> player.state == Jzvd.STATE_PREPARING));
    assertTrue(new File(mp4.getPath() + ".gps").length() > 0);
    // Robolectric's WebView runs no page, so onPageFinished is called by hand to make the activity
    // send its track script.
    shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/baiduMap.html");
    String url = shadowOf(web).getLastLoadedUrl();
    assertTrue(url, url.startsWith("javascript:initGPSLine([{lng:") && url.endsWith("], '#5298ff', 1)"));
    assertEquals(3, url.split("lng:").length - 1);
    play.onProgress(20, 2400, 12000);
    idle();
    assertEquals("the map follows playback", "javascript:startGPS('2')", shadowOf(web).getLastLoadedUrl());

    // In portrait, the in-player photo button is hidden and the row of buttons below the player is
    // shown instead.
    assertEquals("portrait: the buttons under the player", View.GONE, play.PicBtn.getVisibility());
    assertEquals(View.VISIBLE, play.findViewById(R.id.ActLcPlayBotyView).getVisibility());
    play.findViewById(R.id.ActLcPlayPhotoBtn2).performClick();
    // With no decoded frame, the snapshot button must neither save anything nor show a toast.
    assertNull("no frame decoded: nothing saved, nothing said", toast());
    play.findViewById(R.id.ActLcPlayMyBtn2).performClick();
    Intent share = shadowOf(play).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    assertEquals("video/*", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

    // An Intent naming a file that was never written exercises the missing-file case.
    Intent gone = new Intent(ctx, ActivityLcPlay.class).putExtra(ActivityLcPlay.eVideoPathKey, lxIpc.LcRecPath + "20261201/none.mp4");
    ActivityLcPlay none = Robolectric.buildActivity(ActivityLcPlay.class, gone).setup().get();
    WebView web2 = none.findViewById(R.id.ActLcPlayWebView);
    shadowOf(web2).getWebViewClient().onPageFinished(web2, "file:///android_asset/baiduMap.html");
    idle();
    assertEquals("a missing file: no track", "file:///android_asset/baiduMap.html", shadowOf(web2).getLastLoadedUrl());
    assertTrue("and no autoplay", ((Jzvd) none.findViewById(R.id.jz_video)).state != Jzvd.STATE_PREPARING);
  }

  /**
   * The picture page lists two photos, one from the local picture folder and one from the
   * per-camera download folder, but not the .mov recording. Opening a photo passes both paths and
   * the bottom-button flag to ActPhoto. In selection mode the bottom right button shares the
   * photo, and the bottom left button deletes it after confirmation while the other photo stays.
   */
  @Test
  public void job15_localAlbumOpensSharesAndDeletes() throws Exception
  {
    File mine = file(lxIpc.LcPicPath + "20261202/100000000.jpg", new byte[100]);
    File fromCloud = file(lxIpc.CuPicPath + IMEI + "/IMG_0007.JPG", new byte[100]);
    file(lxIpc.LcRecPath + "20261202/110000000.mov", new byte[100]);
    ActivityLocalPhotos album = album(home());
    FrgmAlbumPic pics = page(album, FrgmMainAlbum.eFTag.eLcPic);
    assertEquals(2, items(pics.mGridView).size());

    tap(pics.mGridView, mine.getName());
    Intent it = shadowOf(album).getNextStartedActivity();
    assertEquals(ActPhoto.class.getName(), it.getComponent().getClassName());
    assertTrue(it.getBooleanExtra(ActPhoto.eHasBtmBtnKey, false));
    assertEquals(2, it.getStringArrayExtra(ActPhoto.ePathListKey).length);

    lxTopView top = album.findViewById(R.id.FrgmAlbumTopView);
    top.RightImg().performClick();
    tap(pics.mGridView, fromCloud.getName());
    album.findViewById(R.id.FrgmAlbumBtmRBtn).performClick();
    Intent share = shadowOf(album).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

    top.RightImg().performClick();
    tap(pics.mGridView, fromCloud.getName());
    album.findViewById(R.id.FrgmAlbumBtmLBtn).performClick();
    dialog().findViewById(R.id.lxDialogCancel).performClick();
    assertTrue("cancelled: kept", fromCloud.exists());
    album.findViewById(R.id.FrgmAlbumBtmLBtn).performClick();
    dialog().findViewById(R.id.lxDialogOk).performClick();
    assertFalse(fromCloud.exists());
    assertTrue(mine.exists());
    assertEquals(1, items(pics.mGridView).size());

    // Switching to the Album_SelBar_Loc section, where nothing is locked, must leave the Edit
    // button disabled.
    assertTrue(clickText(album.findViewById(R.id.FrgmAlbumSelBarView), album.getString(R.string.Album_SelBar_Loc)));
    idle();
    assertFalse("a recording is not locked: Edit is greyed out", top.RightImg().isEnabled());
  }

  /**
   * Two messages are added and the list shows the later one, m2, at row 0, so m1 sits at row 1
   * with its new badge. Tapping m1 marks it read in the camera's database and opens ActMsg. A
   * delete in edit mode is first cancelled, which also hides the delete button; the delete is then
   * repeated and confirmed, removing m1 from the server list and the database.
   */
  @Test
  public void job16_readAndDeletePushMessages() throws Exception
  {
    camera(IMEI, "hunt");
    long m1 = CloudStandIn.addMessage(IMEI, "PIR alarm", "22.787405", "114.057487");
    long m2 = CloudStandIn.addMessage(IMEI, "Low battery", "", "");
    ActivityHome act = home();
    Intent it = fromMy(act, R.string.ActMain_BarMsg);
    assertEquals(ActivityMessageList.class.getName(), it.getComponent().getClassName());
    ActivityController<ActivityMessageList> lc = Robolectric.buildActivity(ActivityMessageList.class, it).setup();
    ActivityMessageList list = lc.get();
    ListView lv = list.findViewById(R.id.FrgmMsgListView);
    assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
    assertEquals("newest first", m2, ((lxIpc.Cloud.MsgItem) lv.getAdapter().getItem(0)).getMsgId());
    // The row is built fresh from the adapter, so the checks read what the adapter renders for
    // position 1.
    View row = lv.getAdapter().getView(1, null, lv);
    assertEquals("PIR alarm", ((TextView) row.findViewById(R.id.MsgListItemName)).getText().toString());
    assertEquals(View.VISIBLE, row.findViewById(R.id.MsgListItemNew).getVisibility());

    lv.performItemClick(row, 1, 1);
    assertFalse("read", ActivityHome.CurIpc.mlgDb.QueryMsgId(m1).IsNew);
    Intent open = shadowOf(list).getNextStartedActivity();
    assertEquals(ActMsg.class.getName(), open.getComponent().getClassName());
    ActMsg msg = Robolectric.buildActivity(ActMsg.class, open).setup().get();
    assertEquals("PIR alarm", ((TextView) msg.findViewById(R.id.ActMsgName)).getText().toString());

    lxTopView top = list.findViewById(R.id.FrgmMsgTopView);
    top.RightImg().performClick();
    // Edit mode is entered again before m1's row is selected, because the cancel above left edit
    // mode.
    lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
    list.findViewById(R.id.FrgmMsgDelBtn).performClick();
    dialog().findViewById(R.id.lxDialogCancel).performClick();
    assertEquals("cancelled: kept", 2, CloudStandIn.device(IMEI).msgs.size());
    assertEquals(View.GONE, list.findViewById(R.id.FrgmMsgDelBtn).getVisibility());

    top.RightImg().performClick();
    lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
    list.findViewById(R.id.FrgmMsgDelBtn).performClick();
    dialog().findViewById(R.id.lxDialogOk).performClick();
    assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
    assertEquals(m2, CloudStandIn.device(IMEI).msgs.get(0).msgId);
    assertNull(ActivityHome.CurIpc.mlgDb.QueryMsgId(m1));

    // Running the whole shutdown lets the test check that the closed list is no longer reported by
    // screens().
    lc.pause().stop().destroy();
    assertFalse("a closed list is let go", screens().contains(list));
  }

  /**
   * English starts checked. Choosing Simplified Chinese moves the check, stores zh as the
   * language, posts an event nobody receives, and registers the push token again with zh. New
   * ActivityLanguage screens built from the same Intent then show a Chinese title, and choosing
   * English there brings the English title back.
   */
  @Test
  public void job32_chooseTheLanguage() throws Exception
  {
    camera(IMEI, "hunt");
    ActivityHome act = home();
    Intent it = fromMy(act, R.string.lu_more_language);
    ActivityLanguage lang = Robolectric.buildActivity(ActivityLanguage.class, it).setup().get();
    View en = findText(lang.getWindow().getDecorView(), "English");
    View zh = findText(lang.getWindow().getDecorView(), "Simplified Chinese");
    assertEquals("the current one is checked", View.VISIBLE, check(en));
    assertEquals(View.GONE, check(zh));

    // Nothing in the app subscribes to this post (no register, no @Subscribe), so EventBus finds no
    // subscriber on any host; the plain-Java eventbus-java on the class path logs that to System.out.
    PrintStream out = System.out;
    // Standard output is swapped for an in-memory stream only around the click and restored in
    // finally, so a failing click cannot leave later output going into this buffer.
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    try
    {
      clickText(lang.getWindow().getDecorView(), "Simplified Chinese");
    }
    finally
    {
      System.setOut(out);
    }
    assertEquals(View.VISIBLE, check(zh));
    assertEquals(View.GONE, check(en));
    assertEquals("zh", zxingLocal.getLanguage(ctx));
    assertTrue(log.toString().contains("No subscribers registered for event class java.lang.String"));
    assertTrue("the push token is registered again, in Chinese",
        waitFor(() -> CloudStandIn.device(IMEI).pushTokens.containsValue("zh")));

    lang = Robolectric.buildActivity(ActivityLanguage.class, it).setup().get();
    TextView title = lang.findViewById(R.id.lxTopViewTitle);
    assertEquals("the next screen opened is in Chinese", "语言", title.getText().toString());
    assertTrue(clickText(lang.getWindow().getDecorView(), "英语"));
    lang = Robolectric.buildActivity(ActivityLanguage.class, it).setup().get();
    title = lang.findViewById(R.id.lxTopViewTitle);
    assertEquals("and English comes back", "Language", title.getText().toString());
  }

  /**
   * The About text and the My tab both show the same version string. On this build, tapping the
   * new-version row starts no activity and opens no dialog.
   */
  @Test
  public void job33_aboutShowsTheVersion() throws Exception
  {
    ActivityHome act = home();
    Intent it = fromMy(act, R.string.About_LText_on);
    assertEquals(ActivityAbout.class.getName(), it.getComponent().getClassName());
    ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, it).setup().get();
    assertTrue(((TextView) about.findViewById(R.id.ActAboutText)).getText().toString().endsWith("v1.3.5(20210826)"));

    FrgmMainMy my = (FrgmMainMy) act.getSupportFragmentManager().findFragmentByTag(FrgmMainMy.class.getName());
    assertNotNull(findText(my.getView(), "v1.3.5(20210826)"));
    assertTrue(clickText(my.getView(), act.getString(R.string.About_LText_new)));
    idle();
    assertNull("Version checks for updates on the eyecar build only", shadowOf(act).getNextStartedActivity());
    assertNull(dialog());
  }

  // ---- helpers ----

  /** Opens the My tab and taps its row with that label; returns the screen it starts. */
  private Intent fromMy(ActivityHome act, int label)
  {
    FrgmMainMy my;
    try
    {
      // tab() can throw InterruptedException; it is rethrown as an AssertionError so the helper
      // needs no throws clause and an interrupt still fails the test.
      my = tab(act, R.id.ActMainBarMyBtn, FrgmMainMy.class);
    }
    catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
    // Drains every Intent the shadow has already recorded, so the one returned below is the one
    // started by this click, or null if the click starts nothing.
    while (shadowOf(act).getNextStartedActivity() != null) { }
    assertTrue(clickText(my.getView(), act.getString(label)));
    return shadowOf(act).getNextStartedActivity();
  }

  /**
   * Opens the local album from the My tab, builds it from the Intent that row starts, and idles
   * before returning so that page() finds its fragments.
   */
  private ActivityLocalPhotos album(ActivityHome act)
  {
    Intent it = fromMy(act, R.string.ActMain_BarAlbum);
    assertEquals(ActivityLocalPhotos.class.getName(), it.getComponent().getClassName());
    ActivityLocalPhotos a = Robolectric.buildActivity(ActivityLocalPhotos.class, it).setup().get();
    idle();
    return a;
  }

  /**
   * Returns the first album page fragment whose mAFTag equals tag, skipping fragments of other
   * types or tags; the test fails with an AssertionError when none matches.
   */
  private static FrgmAlbumPic page(ActivityLocalPhotos act, FrgmMainAlbum.eFTag tag)
  {
    for (Fragment f : act.getSupportFragmentManager().getFragments())
      if (f instanceof FrgmAlbumPic && ((FrgmAlbumPic) f).mAFTag == tag)
        return (FrgmAlbumPic) f;
    throw new AssertionError("no page " + tag);
  }

  /**
   * Collects only the adapter entries that are lgGridItem and skips any other entry type; a grid
   * with no adapter yields an empty list.
   */
  private static List<lgGridItem> items(GridView g)
  {
    List<lgGridItem> l = new ArrayList<>();
    ListAdapter a = g.getAdapter();
    for (int i = 0; a != null && i < a.getCount(); i++)
      if (a.getItem(i) instanceof lgGridItem)
        l.add((lgGridItem) a.getItem(i));
    return l;
  }

  /** Taps the grid cell of the file with that name. */
  private static void tap(GridView g, String name)
  {
    // Matching on the path ending in a slash plus the name keeps a name that is only the tail of a
    // longer file name from matching. The first matching cell is clicked with a view built fresh
    // from the adapter, and the test fails when no cell matches.
    ListAdapter a = g.getAdapter();
    for (int i = 0; i < a.getCount(); i++)
      if (a.getItem(i) instanceof lgGridItem && ((lgGridItem) a.getItem(i)).path.endsWith("/" + name))
      {
        g.performItemClick(a.getView(i, null, g), i, a.getItemId(i));
        return;
      }
    fail("no cell " + name);
  }

  private static String msgOf(android.app.Dialog d)
  {
    // The confirmation checks compare this lxDialogMsg text with a string resource.
    return ((TextView) d.findViewById(R.id.lxDialogMsg)).getText().toString();
  }

  /** The check mark of the language row showing that label. */
  private static int check(View label)
  {
    // Climbs from the label through its parents to the enclosing lxSetItem row, then reports the
    // visibility of that row's right-hand image.
    View row = label;
    while (!(row instanceof com.elveNia.lxSetItem))
      row = (View) row.getParent();
    return row.findViewById(R.id.lxSetItemRImg).getVisibility();
  }

  private static File file(String path, byte[] data) throws Exception
  {
    // Creates any missing parent folders, then writes data, replacing a file already at that path.
    File f = new File(path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), data);
    return f;
  }

  private static byte[] concat(byte[] a, byte[] b)
  {
    // Returns a new array holding a followed by b; for a 4000-byte array and TRACK, the result is
    // 4000 plus TRACK's length, with TRACK starting at index 4000.
    byte[] r = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }
}
