/*
 * Drives the recorder's settings screens end to end under Robolectric. Each test connects a
 * "cardv" camera, starts Live playback, opens ActivitySetting from the Live panel, then opens one
 * row's screen and works it through clicks, typed dialog entries and list choices. settings()
 * fills the field cam once playback runs, and each test then checks the result against cam's
 * fields: WiFi, 4G, time, alarm, card and image settings. settings() must run before open(),
 * choose() or any read of cam, and each test passes its own IMEI so it works on a camera of its
 * own.
 */
package com.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.activity.ActivityHome;
import com.activity.ActivitySetting;
import com.activity.setAct.Act4GWiFi;
import com.activity.setAct.ActAlarm;
import com.activity.setAct.ActDevInFo;
import com.activity.setAct.ActOther;
import com.activity.setAct.ActSdCar;
import com.activity.setAct.ActTime;
import com.activity.setAct.ActWiFi;
import com.elveNia.lxSetItem;
import com.lgProLib.lxIpc;
import com.ralrira.FrgmMainLiveview;
import com.suntekcam.mykj.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

/**
 * Jobs 25 to 31: the recorder's own settings, reached as a user reaches them: Live, play, "recorder settings", a row.
 * What the camera holds is read back from its answers, which carry its whole configuration.
 */
public class DashcamJobsTest extends JobBase
{
  /**
   * Holds ActivityHome.CurIpc as it stands after play() succeeds; it is null until settings() has
   * run, so tests read it only after that call.
   */
  private lxIpc cam;
  /** A connected "cardv" camera's settings menu, opened from the Live panel. */
  private ActivitySetting settings(String imei) throws Exception
  {
    camera(imei, "cardv");
    ActivityHome act = home();
    FrgmMainLiveview lv = live(act);
    click(lv.getView().findViewById(R.id.FrgmStPlayV1RecInFoBtn));
    // Before playback the settings button must refuse with the disconnected toast and start no
    // screen, so the next started intent is still the one from the later click.
    assertEquals("not before the camera is connected", act.getString(R.string.SetUpWiFi_DisConnect), toast());
    assertTrue(play(lv));
    // CurIpc is taken only after play() returns true, when frames show and the connected camera is
    // the current one.
    cam = ActivityHome.CurIpc;
    click(lv.getView().findViewById(R.id.FrgmStPlayV1RecInFoBtn));
    // Robolectric records the started intent without starting it, so the screen is built by hand
    // from that same intent, keeping its extras.
    Intent it = shadowOf(act).getNextStartedActivity();
    assertEquals(ActivitySetting.class.getName(), it.getComponent().getClassName());
    return Robolectric.buildActivity(ActivitySetting.class, it).setup().get();
  }

  /**
   * Taps a settings row, checks that it asked for screen cls, and builds that screen from the same
   * intent. Each call pops one recorded intent, so a row that starts nothing fails on a null
   * intent.
   */
  private static <T extends Activity> T open(ActivitySetting set, int row, Class<T> cls)
  {
    click(set.findViewById(row));
    Intent it = shadowOf(set).getNextStartedActivity();
    assertEquals(cls.getName(), it.getComponent().getClassName());
    return Robolectric.buildActivity(cls, it).setup().get();
  }

  /** Picks the entry with this label in the open choice dialog. */
  private static void choose(String label)
  {
    // Items are matched with equals, so only items equal to the label as Strings match; the first
    // match is clicked and any later duplicate is never reached.
    ListView lv = dialog().findViewById(R.id.lxDialogList);
    for (int i = 0; i < lv.getAdapter().getCount(); i++)
      if (label.equals(lv.getAdapter().getItem(i)))
      {
        shadowOf(lv).performItemClick(i);
        return;
      }
    // A missing label fails the test at once instead of leaving the dialog open for later steps.
    throw new AssertionError("no choice " + label);
  }

  private static String right(Activity a, int row)
  {
    // The cast fails if the id belongs to a view that is not an lxSetItem; the text is what the
    // tests compare with cam's values.
    return ((lxSetItem) a.findViewById(row)).getRText();
  }

  @Test
  public void job25_wifiScanJoinAStationAndBackToAccessPoint() throws Exception
  {
    ActivitySetting set = settings("860000000725001");
    ActWiFi wifi = open(set, R.id.ActSettingWiFi, ActWiFi.class);
    assertEquals(cam.mWiFiCfg.ApSsid, right(wifi, R.id.WiFiCnfSsid));
    click(wifi.findViewById(R.id.WiFiCnfigModle));                       // AP -> station, on the screen only
    assertEquals(View.VISIBLE, wifi.findViewById(R.id.WiFiCnfStOther).getVisibility());
    wifi.findViewById(R.id.WiFiScanBtn).performClick();
    assertTrue(dialogShows(wifi.getString(R.string.ShowMsg_WiFiScanIng)));
    ListView list = wifi.findViewById(R.id.WiFiListView);
    assertTrue(waitFor(() -> list.getAdapter().getCount() == 4 && dialog() == null));   // the answer closes the wait
    click(wifi.findViewById(R.id.WiFiCnfStOther));
    // An empty name with a password must be refused with the empty-name toast, so nothing is sent
    // and the list stays as it was.
    typeInDialog(wifi.getString(R.string.lxDialog_Ok), "", "secret12");
    assertEquals(wifi.getString(R.string.ShowMsg_IptWiFiNameEmpty), toast());

    shadowOf(list).performItemClick(1);                                   // "Office_5G", secured
    typeInDialog(wifi.getString(R.string.lxDialog_Ok), "secret12");
    // The wait dialog shows first; it closes when the camera has answered, and only then are the
    // toast and cam's fields checked.
    assertTrue(dialogShows(wifi.getString(R.string.ShowMsg_Setting)));
    assertTrue(waitFor(() -> dialog() == null));
    assertEquals(wifi.getString(R.string.ShowMsg_SyncTimeSuccess), toast());
    // Mode is 1 after joining the station and 0 again once the screen switches back to AP below.
    assertEquals(1, cam.mWiFiCfg.Mode);
    assertEquals("secret12", cam.mWiFiCfg.StPwd);
    assertEquals("Office_5G", right(wifi, R.id.WiFiCnfSsid));

    click(wifi.findViewById(R.id.WiFiCnfigModle));                       // station -> AP, on the camera
    assertTrue(dialogShows(wifi.getString(R.string.lgDPrompt_OffToApWiFi)));
    answerDialog(true);
    assertTrue(waitFor(() -> dialog() == null));
    assertEquals(0, cam.mWiFiCfg.Mode);
    assertEquals(cam.mWiFiCfg.ApSsid, right(wifi, R.id.WiFiCnfSsid));
  }

  @Test
  public void job26_4gAndHotspotInfoAndEdits() throws Exception
  {
    ActivitySetting set = settings("860000000726001");
    Act4GWiFi g4 = open(set, R.id.ActSetting4G, Act4GWiFi.class);
    assertEquals("LTE", right(g4, R.id.Act4GServer));
    assertEquals(cam.m4GInFo.ICCID, right(g4, R.id.Act4GIccId));
    assertEquals(cam.mWiFi.ApSsid, right(g4, R.id.ActWiFiSsid));

    click(g4.findViewById(R.id.Act4GPhone));
    typeInDialog(g4.getString(R.string.lxDialog_Ok), "13800138000");
    // The screen finishes itself after the camera accepts the number, so isFinishing marks that
    // the answer arrived.
    assertTrue(waitFor(g4::isFinishing));
    assertEquals(g4.getString(R.string.ShowMsg_SyncTimeSuccess), toast());
    assertEquals("13800138000", cam.m4GInFo.phoneNum);

    // A new screen is opened because the first one has finished; edits on it would no longer reach
    // the camera.
    Act4GWiFi g4b = open(set, R.id.ActSetting4G, Act4GWiFi.class);
    click(g4b.findViewById(R.id.ActWiFiSsid));
    typeInDialog(g4b.getString(R.string.lxDialog_Ok), "MyCar");
    assertTrue(waitFor(g4b::isFinishing));
    assertEquals("MyCar", cam.mWiFi.ApSsid);
  }

  @Test
  public void job27_timeZoneIsSavedWithoutSettingTheClockBackAndRefusedWhenDisconnected() throws Exception
  {
    ActivitySetting set = settings("860000000727001");
    ActTime time = open(set, R.id.ActSettingTime, ActTime.class);
    click(time.findViewById(R.id.ActTimeTzone));
    choose("GMT+08:00");
    assertEquals("GMT+08:00", right(time, R.id.ActTimeTzone));
    Thread.sleep(3000);                                                   // the screen stays open a while
    time.findViewById(R.id.ActTimeSaveBtn).performClick();
    assertTrue(waitFor(time::isFinishing));
    // tZone is hours as a float: "GMT+08:00" gives 8.0, compared within 0.001.
    assertEquals(8.0f, cam.mTime.tZone, 0.001f);
    // the camera's clock started as the phone's and keeps whole seconds
    assertTrue("the camera's clock is not set back", cam.mTime.Utc >= System.currentTimeMillis() / 1000 - 2);

    // The default zone changes for the rest of this test only; restoreLocaleAndZone puts it back
    // afterwards.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));           // a phone at GMT+05:30
    ActTime sync = open(set, R.id.ActSettingTime, ActTime.class);
    sync.findViewById(R.id.ActTimeAppTimeBtn).performClick();
    assertTrue(waitFor(sync::isFinishing));
    // The app-time button sends the phone's zone, so +05:30 must arrive as 5.5 hours, not
    // truncated to 5.
    assertEquals(5.5f, cam.mTime.tZone, 0.001f);

    ActTime off = open(set, R.id.ActSettingTime, ActTime.class);
    // The link drops after the screen has opened, so the save finds no connection and shows the
    // fail toast at once, with no wait.
    cam.DisConnect();
    off.findViewById(R.id.ActTimeSaveBtn).performClick();
    assertEquals(off.getString(R.string.ShowMsg_Fail), toast());
  }

  @Test
  public void job28_alarmLevelsAreSetOnTheCamera() throws Exception
  {
    ActivitySetting set = settings("860000000728001");
    ActAlarm alarm = open(set, R.id.ActSettingAlarm, ActAlarm.class);
    // Labels come through getLeveStr, so the choices match in whatever language the app shows,
    // while cam keeps the keys "low", "high" and "middle".
    assertEquals(lxIpc.Alarm.getLeveStr(alarm, "low"), right(alarm, R.id.ActAlarmMotion));
    click(alarm.findViewById(R.id.ActAlarmMotion));
    choose(lxIpc.Alarm.getLeveStr(alarm, "high"));
    assertTrue(waitFor(alarm::isFinishing));
    assertEquals("high", cam.mAlarm.motion.getCurKey());

    ActAlarm parking = open(set, R.id.ActSettingAlarm, ActAlarm.class);
    click(parking.findViewById(R.id.ActAlarmParking));
    choose(lxIpc.Alarm.getLeveStr(parking, "middle"));
    assertTrue(waitFor(parking::isFinishing));
    assertEquals("middle", cam.mAlarm.parking.getCurKey());
  }

  @Test
  public void job29_recordingOptionsAndFormatAfterConfirm() throws Exception
  {
    ActivitySetting set = settings("860000000729001");
    ActSdCar sd = open(set, R.id.ActSettingRec, ActSdCar.class);
    assertEquals(cam.mTFCar.getState(sd), right(sd, R.id.ActSdCarState));
    assertFalse(right(sd, R.id.ActSdCarCapacity).isEmpty());
    click(sd.findViewById(R.id.ActSdCarVRecRes));
    choose("720P");
    assertTrue(waitFor(sd::isFinishing));
    assertEquals("720P", cam.mTFCar.vres.getCurKey());

    ActSdCar fmt = open(set, R.id.ActSettingRec, ActSdCar.class);
    // The card must hold data first; only then does a used size of 0 afterwards show that the
    // format reached the camera.
    long used = cam.mTFCar.getUsedSp();
    assertTrue(used > 0);
    fmt.findViewById(R.id.ActSdCarFormatBtn).performClick();
    assertTrue(dialogShows(fmt.getString(R.string.lgDPrompt_MakeSureFormatSdCar)));
    answerDialog(false);                                                  // cancel: nothing is sent
    // Cancel leaves the screen open, and the second press brings the confirm dialog again, so only
    // the OK answer is needed.
    assertFalse(fmt.isFinishing());
    fmt.findViewById(R.id.ActSdCarFormatBtn).performClick();
    answerDialog(true);
    assertTrue(waitFor(fmt::isFinishing));
    assertEquals(fmt.getString(R.string.ShowMsg_SdCarFormatSuccess), toast());
    assertEquals(0, cam.mTFCar.getUsedSp());
  }

  @Test
  public void job30_deviceInfoRestartAndResetAfterConfirm() throws Exception
  {
    ActivitySetting set = settings("860000000730001");
    ActDevInFo info = open(set, R.id.ActSettingDevInFo, ActDevInFo.class);
    assertEquals(cam.getDid(), right(info, R.id.ActDevInFoDid));
    assertEquals("127.0.0.1", right(info, R.id.ActDevInFoIpaddr));
    assertEquals(cam.mBoard.MacAdr, right(info, R.id.ActDevInFoMacaddr));
    assertEquals("1", right(info, R.id.ActDevInFoCntCount));

    info.findViewById(R.id.ActDevInFoResetBtn).performClick();
    assertTrue(dialogShows(info.getString(R.string.lgDPrompt_MakeSureRestoreSet)));
    // Cancelling the reset must send nothing, so the restart that follows is the only command
    // given.
    answerDialog(false);
    info.findViewById(R.id.ActDevInFoRestartBtn).performClick();
    assertTrue(dialogShows(info.getString(R.string.lgDPrompt_MakeSureRestartDev)));
    answerDialog(true);
    assertTrue(waitFor(info::isFinishing));
    assertEquals(info.getString(R.string.ShowMsg_DevRestartIng), toast());
    // The state must first leave 3 and then come back to 3 with login result 0 before the reset is
    // sent, so the reset goes over the renewed link.
    assertTrue("the camera restarts", waitFor(() -> cam.CntState() != 3));

    assertTrue("and the link comes back", waitFor(() -> cam.CntState() == 3 && cam.mLogin.result == 0));
    // The earlier screen finished with the restart, so the reset uses a new one.
    ActDevInFo reset = open(set, R.id.ActSettingDevInFo, ActDevInFo.class);
    reset.findViewById(R.id.ActDevInFoResetBtn).performClick();
    answerDialog(true);
    assertTrue(waitFor(reset::isFinishing));
    assertEquals(reset.getString(R.string.ShowMsg_RestoreSetSuccess), toast());
  }

  @Test
  public void job31_imageOptionsAreSetOnTheCamera() throws Exception
  {
    ActivitySetting set = settings("860000000731001");
    ActOther other = open(set, R.id.ActSettingOther, ActOther.class);
    click(other.findViewById(R.id.ActOtherWdr));
    assertTrue(waitFor(other::isFinishing));
    // The Wdr row opens no choice dialog: one click sends the change and closes the screen, after
    // which Wdr reads 1.
    assertEquals(1, cam.mExtern.Wdr);

    // Each change closes its screen, so every option gets a new one opened from the same settings
    // menu.
    ActOther exp = open(set, R.id.ActSettingOther, ActOther.class);
    click(exp.findViewById(R.id.ActOtherExposure));
    choose("+1");
    assertTrue(waitFor(exp::isFinishing));
    assertEquals("+1", cam.mExtern.exposure.getCurKey());

    ActOther freq = open(set, R.id.ActSettingOther, ActOther.class);
    click(freq.findViewById(R.id.ActOtherfrequency));
    choose("60Hz");
    assertTrue(waitFor(freq::isFinishing));
    assertEquals("60Hz", cam.mExtern.frequency.getCurKey());
  }
}
