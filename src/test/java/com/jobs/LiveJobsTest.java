/*
 * Robolectric tests that drive the home screen's live-view fragment through playing a camera,
 * taking snapshots and recordings, talking and listening, and browsing the camera's SD-card files.
 * Each test registers a camera through the JobBase helpers, then opens the home activity and its
 * live fragment. Several tests first show that a button refuses to act before play succeeds, then
 * repeat the action once connected and check toasts, button selection, saved files or CloudStandIn
 * logs. Results that arrive later are checked through waitFor. ActivityHome.CurIpc is read as the
 * camera currently in use.
 */
package com.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ActivityDL;
import com.activity.ActivityHome;
import com.adapter.DLItemAdapter;
import com.elveNia.lxBtn;
import com.elveNia.lxTopView;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgProLib.lxP2p;
import com.lgUtil.MD5Util;
import com.ralrira.FrgmDl;
import com.ralrira.FrgmMainLiveview;
import com.ralrira.FrgmPagerAdp;
import com.ralrira.lgViewPager;
import com.standin.CloudStandIn;
import com.torsavik.ActPhoto;
import com.suntekcam.mykj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/** Jobs 8 to 11: live video, snapshot and recording, talk and listen, the camera's SD-card files. */
public class LiveJobsTest extends JobBase
{
  /**
   * Looks the id up inside the fragment's own layout, so it only works once the fragment's view
   * exists; findViewById gives null when the id is not in that layout.
   */
  private static View panel(FrgmMainLiveview lv, int id)
  {
    return lv.getView().findViewById(id);
  }

  /**
   * Scans each subfolder of dir one level down and returns the file with the latest modification
   * time; because of >=, a file listed later wins a tie. Returns null when dir does not exist or
   * holds no files, since listFiles gives null for a missing folder and the loop then runs over an
   * empty array.
   */
  private static File newest(String dir)
  {
    File best = null;
    File[] days = new File(dir).listFiles();
    for (File d : days == null ? new File[0] : days)
      for (File f : d.listFiles())
        if (best == null || f.lastModified() >= best.lastModified())
          best = f;
    return best;
  }

  /**
   * Before play, the zoom image in the top bar is hidden; after play succeeds it is visible, and
   * tapping it asks the activity for sensor-driven landscape. The three numbers checked after play
   * are the values the current camera is expected to report once video is showing.
   */
  @Test
  public void job8_playButtonShowsTheLiveVideoAndZoomGoesFullScreen() throws Exception
  {
    camera("860000000708001", "cardv");
    ActivityHome act = home();
    FrgmMainLiveview lv = live(act);
    View zoom = ((lxTopView) panel(lv, R.id.ActStPlayTopView)).RightImg();
    assertEquals(View.GONE, zoom.getVisibility());

    assertTrue(play(lv));
    assertEquals(3, ActivityHome.CurIpc.CntState());
    assertEquals(1, ActivityHome.CurIpc.VStState());
    assertEquals(1, ActivityHome.CurIpc.mFrameInFo.FrameType);
    assertEquals(View.VISIBLE, zoom.getVisibility());
    zoom.performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
  }

  /**
   * Covers two failures in one run. First, a camera whose lxIpc was built with a wrong value is
   * refused on reconnect with a not-supported dialog and stays at connection state 0. Second, a
   * working camera that reboots during play leads to the wake-up tip, and confirming that tip
   * leads on to a second prompt.
   */
  @Test
  public void job8_anInvalidIdIsRefusedAndALostCameraAsksForTheSimNumber() throws Exception
  {
    CloudStandIn.addDevice("860000000708002", "C 2", PWD, "cardv");
    // Built directly rather than through camera() so that "bad" can be passed in that argument,
    // while the device still exists in CloudStandIn under the same id and password.
    lxIpc bad = new lxIpc(ctx, "C 2", "860000000708002", MD5Util.MD5D(PWD), "bad", server, "cardv", false);
    lxManager.getInstance().AddDev(ctx, bad);
    lxIpc cam = camera("860000000708003", "cardv");
    // Marking the bad camera as the last one operated is meant to make it the current camera when
    // home() opens, so the reconnect below runs against it.
    lxManager.getInstance().lgSetLastOperateDID(ctx, bad.getDid());
    ActivityHome act = home();
    FrgmMainLiveview lv = live(act);
    panel(lv, R.id.ActStPlayReconnect).performClick();
    assertTrue(dialogShows(act.getString(R.string.lu_live_not_support_viewer)));
    assertEquals(0, ActivityHome.CurIpc.CntState());
    answerDialog(true);

    act.showSwitchDev(act.findViewById(R.id.FrgmAlbumSwitchDevBtn));
    // The switch-device list sits in the latest popup window; the row at index 1 is expected to be
    // cam, which the next assertion confirms.
    shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.MenuSwitchDevListView)).performItemClick(1);
    assertEquals(cam.getDid(), ActivityHome.CurIpc.getDid());
    assertTrue(play(lv));
    ActivityHome.CurIpc.DevReboot();                    // the camera goes away for a few seconds
    // The reboot leaves the link failing for a while, so the tip is waited for rather than
    // expected at once.
    assertTrue("after failures the user is offered to call the camera's SIM",
        waitFor(() -> dialogShows(act.getString(R.string.ShowMsg_PhoneWakeupTip))));
    answerDialog(true);
    assertTrue(dialogShows(act.getString(R.string.lu_setting_need_mobile_tip)));
  }

  /**
   * A snapshot before play only shows the disconnected toast. After play, the picture and the
   * recording must each land as a non-empty file in the local folders; newest() finds each one as
   * the most recently modified file.
   */
  @Test
  public void job9_cardvSnapshotAndRecordingAreSavedOnThePhone() throws Exception
  {
    camera("860000000709001", "cardv");
    ActivityHome act = home();
    FrgmMainLiveview lv = live(act);
    click(panel(lv, R.id.FrgmStPlayV1PicBtn));
    assertEquals("not connected yet", act.getString(R.string.SetUpWiFi_DisConnect), toast());

    assertTrue(play(lv));
    click(panel(lv, R.id.FrgmStPlayV1PicBtn));
    assertEquals(act.getString(R.string.ShowMsg_CapturePhotoSuccess), toast());
    File pic = newest(lxIpc.LcPicPath);
    assertTrue(pic.getName().endsWith(".jpg") && pic.length() > 0);

    click(panel(lv, R.id.FrgmStPlayV1RecBtn));
    // Starting a recording selects ActStPlayHRecBtn and shows the recording overlay. Waiting for
    // 00:00:01 proves the timer ticks before the second click stops the recording.
    assertTrue(((lxBtn) panel(lv, R.id.ActStPlayHRecBtn)).getSel());
    assertEquals(View.VISIBLE, panel(lv, R.id.ActStPlayLcRecView).getVisibility());
    TextView timer = (TextView) panel(lv, R.id.ActStPlayLcRecText);
    assertTrue(waitFor(() -> "00:00:01".equals(timer.getText().toString())));
    click(panel(lv, R.id.FrgmStPlayV1RecBtn));
    assertEquals(act.getString(R.string.ShowMsg_SaveSuccess), toast());
    assertEquals(View.GONE, panel(lv, R.id.ActStPlayLcRecView).getVisibility());
    File mov = newest(lxIpc.LcRecPath);
    assertTrue(mov.getName().endsWith(".mov") && mov.length() > 0);
  }

  /**
   * For this hunt camera, each snap and record click only produces a toast saying the command was
   * sent. The device's MQTT log must then hold exactly two entries: the first containing cmd 505
   * from the snap, the second cmd 500 from the record.
   */
  @Test
  public void job9_aCloudCameraGetsSnapAndRecordCommandsOverMqtt() throws Exception
  {
    camera("860000000709002", "hunt");
    CloudStandIn.setConfig("860000000709002", "iccidproductor", "mqlk");
    ActivityHome act = home();
    FrgmMainLiveview lv = live(act);
    // Waits until the value set on CloudStandIn is visible in ActivityHome.cloudModel, so the
    // clicks below run with that config in place.
    assertTrue(waitFor(() -> "mqlk".equals(ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName))));
    click(panel(lv, R.id.FrgmStPlayV1PicBtn));
    assertTrue(waitFor(() -> act.getString(R.string.lu_live_did_send_snap).equals(toast())));
    click(panel(lv, R.id.FrgmStPlayV1RecBtn));
    assertTrue(waitFor(() -> act.getString(R.string.lu_live_did_send_record).equals(toast())));
    java.util.List<String> log = CloudStandIn.device("860000000709002").mqttLog;
    assertTrue(log.toString(), waitFor(() -> log.size() == 2));
    assertTrue(log.get(0).contains("\"cmd\":505") && log.get(1).contains("\"cmd\":500"));
  }

  /**
   * Mic shows the disconnected toast before play. Once playing, Mic sets AStCapture to 1, selects
   * the mic button, adds a call to the wake-up URL set through setUserdata, and sends sound bytes
   * to the camera. Speaker then clears AStCapture and the mic selection, selects the speaker
   * button, and plays the camera's audio.
   */
  @Test
  public void job10_micTalksAndSpeakerListensOnceConnected() throws Exception
  {
    lxIpc cam = camera("860000000710001", "cardv");
    lxIpc.Cloud.setUserdata(ctx, "userdata1", server + "/wakeup?imei=860000000710001", cam.getIMEI());
    ActivityHome act = home();
    FrgmMainLiveview lv = live(act);
    click(panel(lv, R.id.FrgmStPlayV1MicBtn));
    assertEquals(act.getString(R.string.SetUpWiFi_DisConnect), toast());

    assertTrue(play(lv));
    // Counting the wake-ups already logged means only a call made after the Mic click can satisfy
    // the later check.
    int wakes = CloudStandIn.device("860000000710001").wakeLog.size();
    click(panel(lv, R.id.FrgmStPlayV1MicBtn));
    assertEquals(1, ActivityHome.CurIpc.AStCapture);
    assertTrue(((lxBtn) panel(lv, R.id.ActStPlayHMicBtn)).getSel());
    assertTrue("Mic also calls the wake-up URL", waitFor(() -> CloudStandIn.device("860000000710001").wakeLog.size() > wakes));
    assertTrue("the microphone's sound reaches the camera", waitFor(() -> lxP2p.talkBytes(cam.getDid()) > 0));

    // A mutable holder is needed because a lambda may only capture effectively final locals; the
    // listener adds up the length of every chunk of audio data the listener receives.
    AtomicLong played = new AtomicLong();
    ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
    click(panel(lv, R.id.FrgmStPlayV1SpkBtn));
    assertEquals(0, ActivityHome.CurIpc.AStCapture);
    assertFalse(((lxBtn) panel(lv, R.id.ActStPlayHMicBtn)).getSel());
    assertTrue(((lxBtn) panel(lv, R.id.ActStPlayHSpkBtn)).getSel());
    assertTrue("the camera's sound plays on the phone", waitFor(() -> played.get() > 0));
  }

  /**
   * Before play, the SD-file button shows the toast and starts no activity. After play it opens
   * ActivityDL, whose first page lists 50 photos, and 60 after a pull for more. One photo is
   * downloaded to its full fSize and then opens in ActPhoto, and another photo is deleted. On the
   * videos page, the same left button locks a video instead.
   */
  @Test
  public void job11_sdFilesListPageByPageDownloadAndLock() throws Exception
  {
    camera("860000000711001", "cardv");
    ActivityHome act = home();
    FrgmMainLiveview lv = live(act);
    click(panel(lv, R.id.FrgmStPlayV1RecFileBtn));
    assertEquals(act.getString(R.string.SetUpWiFi_DisConnect), toast());
    assertNull(shadowOf(act).peekNextStartedActivity());

    assertTrue(play(lv));
    click(panel(lv, R.id.FrgmStPlayV1RecFileBtn));
    Intent it = shadowOf(act).getNextStartedActivity();
    assertEquals(ActivityDL.class.getName(), it.getComponent().getClassName());
    ActivityDL dl = Robolectric.buildActivity(ActivityDL.class, it).setup().get();
    lgViewPager vp = dl.findViewById(R.id.ActDLViewPager);
    FrgmDl photos = (FrgmDl) ((FrgmPagerAdp) vp.getAdapter()).getItem(0);
    assertTrue(waitFor(() -> photos.getItemCount() == 50));
    photos.onlgListViewRefresh();                                   // pull for more
    assertTrue(waitFor(() -> photos.getItemCount() == 60));

    DLItemAdapter apt = adapter(photos);
    lxIpc.lxFItem item = (lxIpc.lxFItem) apt.getItem(3);
    photos.onDLItemAdapterClick(apt, 3, DLItemAdapter.BtnTy.RBtn);
    assertTrue(waitFor(() -> item.getDlSate() == lxIpc.lxFItem.DlSt.Ed));
    assertEquals(item.fSize, new File(item.getSavePath()).length());
    ListView rows = photos.getView().findViewById(R.id.FrgmDlRfListView);
    // ListView positions count header rows while adapter indexes do not, so adapter row 3 sits at
    // 3 plus the header count.
    shadowOf(rows).performItemClick(3 + rows.getHeaderViewsCount());        // a downloaded photo opens
    assertEquals(ActPhoto.class.getName(), shadowOf(dl).getNextStartedActivity().getComponent().getClassName());
    lxIpc.lxFItem first = (lxIpc.lxFItem) apt.getItem(0);
    photos.onDLItemAdapterClick(apt, 0, DLItemAdapter.BtnTy.LBtn);   // a photo row's Delete
    answerDialog(true);
    // The deletion is checked on the camera's own list from getlxFList(4), not only on the screen.
    assertTrue(waitFor(() -> !ActivityHome.CurIpc.getlxFList(4).mList.contains(first)));

    // The videos page is read from the pager adapter only after switching to it and idling.
    vp.setCurrentItem(1);
    idle();
    FrgmDl videos = (FrgmDl) ((FrgmPagerAdp) vp.getAdapter()).getItem(1);
    assertTrue(waitFor(() -> videos.getItemCount() == 50));
    lxIpc.lxFItem video = (lxIpc.lxFItem) adapter(videos).getItem(0);
    videos.onDLItemAdapterClick(adapter(videos), 0, DLItemAdapter.BtnTy.LBtn);
    answerDialog(true);
    assertTrue(waitFor(() -> video.isLock()));
    // Besides being locked, the video must no longer be in the list from getlxFList(1).
    assertFalse("it moved to the Locked tab", ActivityHome.CurIpc.getlxFList(1).mList.contains(video));
  }

  /**
   * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added.
   * The DLItemAdapter is therefore unwrapped when a wrapper is present, and returned as is
   * otherwise.
   */
  private static DLItemAdapter adapter(FrgmDl page)
  {
    ListAdapter a = ((ListView) page.getView().findViewById(R.id.FrgmDlRfListView)).getAdapter();
    return (DLItemAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
  }
}
