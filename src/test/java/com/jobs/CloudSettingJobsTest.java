/*
 * Scenarios for the camera's Settings and Status tabs and the screens they open, run through the
 * home screen against CloudStandIn. open seeds a camera with a model value built from its IMEI
 * plus any extra settings, starts home, and waits until that model value reaches the shared config
 * model. That value is the sign that the cloud config has loaded. Helpers find rows by label, pick
 * options in the choice dialog, trigger pull-to-refresh and build the next started activity. Each
 * test then checks both what the UI shows and what CloudStandIn stored.
 */
package com.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.activity.ActivityHome;
import com.activity.setAct.ActAPNConfig;
import com.activity.setAct.ActQRCorde;
import com.activity.setAct.ActSetLocation;
import com.activity.setAct.ActSuntekSchedu;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.ralrira.FrgmMainCloud;
import com.ralrira.FrgmMainCloudSetting;
import com.ralrira.FrgmMainCloudStatus;
import com.ralrira.FrgmMainLiveview;
import com.ralrira.FrgmMainMy;
import com.standin.CloudStandIn;
import com.suntekcam.mykj.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Jobs 6, 7 and 17 to 24: the camera's Settings and Status tabs and the screens they open. */
public class CloudSettingJobsTest extends JobBase
{
  /**
   * The current test's home screen. It is set by open, or by tests that need no camera, and is
   * read by tab and started.
   */
  private ActivityHome act;
  /** A camera with the given cloud settings, the app started and its settings loaded from the cloud. */
  private void open(String imei, String devtype, String... config) throws Exception
  {
    camera(imei, devtype);
    // The model is "TC-" plus the IMEI's last four digits, so 866000000000001 gives TC-0001. It
    // doubles as the marker that the config has loaded.
    CloudStandIn.setConfig(imei, "model", "TC-" + imei.substring(11));
    // config holds key/value pairs. The i + 1 bound ignores a trailing key that has no value.
    for (int i = 0; i + 1 < config.length; i += 2)
      CloudStandIn.setConfig(imei, config[i], config[i + 1]);
    act = home();
    assertTrue(waitFor(() -> ("TC-" + imei.substring(11)).equals(ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamModelID))));
  }

  /**
   * Switches tabs through the base helper and returns the fragment's root view.
   */
  private View tab(int btn, Class<? extends Fragment> frgm) throws InterruptedException
  {
    return tab(act, btn, frgm).getView();
  }

  private View settings() throws InterruptedException
  {
    return tab(R.id.ActMainBarCloudSettingBtn, FrgmMainCloudSetting.class);
  }

  private String s(int id)
  {
    return ctx.getString(id);
  }

  /**
   * Finds the label's text view, then walks up its parents to the enclosing lxSetItem. It returns
   * null if the label is missing or no ancestor is a row.
   */
  private static lxSetItem row(View root, String label)
  {
    View v = findText(root, label);
    while (v != null && !(v instanceof lxSetItem))
      v = (View) v.getParent();
    return (lxSetItem) v;
  }

  /**
   * The open dialog's root view, searched for texts and buttons.
   */
  private static View dlg()
  {
    return dialog().getWindow().getDecorView();
  }

  /** Pull to refresh: the support SwipeRefreshLayout gives its listener no public way in. */
  private static void pull(View root) throws Exception
  {
    // Reads the layout's private listener and calls onRefresh directly, which does what a finished
    // pull gesture would do.
    Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
    f.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(R.id.refreshLayout))).onRefresh();
  }

  /** Picks the option shown with the label in the open choice dialog. */
  private static void choose(String label)
  {
    // Adapter items are compared to the label with equals, so the items must be the label strings.
    // A missing option fails with an AssertionError.
    ListView list = dlg().findViewById(R.id.lxDialogList);
    for (int i = 0; i < list.getAdapter().getCount(); i++)
      if (label.equals(list.getAdapter().getItem(i)))
      {
        shadowOf(list).performItemClick(i);
        return;
      }
    throw new AssertionError("no option " + label);
  }

  private <T extends android.app.Activity> T started(Class<T> cls)
  {
    // Takes the next intent started from home, checks its target class, and builds that activity
    // from it.
    Intent it = shadowOf(act).getNextStartedActivity();
    assertEquals(cls.getName(), it.getComponent().getClassName());
    return Robolectric.buildActivity(cls, it).setup().get();
  }

  @Test
  public void job6_renameTheCameraKeepsTheNameOnThePhone() throws Exception
  {
    open("866000000000001", "hunt");
    View set = settings();
    String name = s(R.string.lu_setting_basic_name);
    assertTrue(clickText(set, name));
    // Cancel must leave the row showing the name the camera was created with.
    clickText(dlg(), s(R.string.lxDialog_Cancel));
    assertEquals("cancel keeps the name", "cam 0001", row(set, name).getRText());

    clickText(set, name);
    // OK saves the new name. A fresh home screen must then show it on the current camera, which
    // proves it was kept on the phone.
    typeInDialog(s(R.string.lxDialog_Ok), "Barn");
    assertEquals("Barn", row(set, name).getRText());
    home();
    assertEquals("Barn", ActivityHome.CurIpc.getName());
  }

  @Test
  public void job7_unbindTheCameraAfterAConfirm() throws Exception
  {
    // A second camera, so that after the unbind there is still a camera to switch to.
    lxIpc other = camera("867000000000001", "hunt");
    open("867000000000002", "hunt");
    // Waits until home has registered a push token at the cloud for the camera that will be
    // removed.
    assertTrue(waitFor(() -> !CloudStandIn.device("867000000000002").pushTokens.isEmpty()));
    View set = settings();
    String remove = s(R.string.lu_setting_sys_unbound);
    clickText(set, remove);
    // The confirmation text is filled in with the camera's name and IMEI.
    assertNotNull(findText(dlg(), String.format(s(R.string.lgDPrompt_MakeSureDelDev), "cam 0002", "867000000000002")));
    clickText(dlg(), s(R.string.lxDialog_Cancel));
    assertEquals("cancel keeps it", 2, lxManager.IpcList.size());

    clickText(set, remove);
    // Confirming must remove the camera, make the other one current, update the title, and drop
    // push tokens only for the removed camera.
    clickText(dlg(), s(R.string.lxDialog_Ok));
    assertEquals(1, lxManager.IpcList.size());
    assertEquals(other.getDid(), ActivityHome.CurIpc.getDid());
    assertEquals("cam 0001", ((TextView) set.findViewById(R.id.FrgmAlbumSwitchDevBtn)).getText().toString());
    assertTrue("no more pushes for it", waitFor(() -> CloudStandIn.device("867000000000002").pushTokens.isEmpty()));
    assertFalse(CloudStandIn.device("867000000000001").pushTokens.isEmpty());
  }

  @Test
  public void job17_statusTabShowsTheCameraAndReloadsOnPull() throws Exception
  {
    // The seeded values map to the expected row texts: sdcard 300|1000 shows as 30% (300 of 1000),
    // signal 3 as 3/5, coordinates with six decimals, and temperature with a °C suffix.
    open("867100000000001", "hunt", "signal", "3", "battery", "80", "sdcard", "300|1000", "latitude", "22.5431",
        "longitude", "113.9428", "version", "V2.0.1", "lastcommunication", "20261216093000", "temperature", "25");
    View st = tab(R.id.ActMainBarCloudStatusBtn, FrgmMainCloudStatus.class);
    assertEquals("3/5", row(st, s(R.string.lu_status_signal)).getRText());
    assertEquals("80%", row(st, s(R.string.lu_status_batery)).getRText());
    assertEquals("30%", row(st, s(R.string.lu_status_sd)).getRText());
    assertEquals("lat: 22.543100, lng: 113.942800", row(st, s(R.string.lu_status_location)).getRText());
    assertEquals("TC-0001", row(st, s(R.string.lu_status_mode)).getRText());
    assertEquals("V2.0.1", row(st, s(R.string.lu_status_version)).getRText());
    assertEquals("2026-12-16 09:30:00", row(st, s(R.string.lu_status_last_communicat)).getRText());
    assertEquals("25°C", row(st, s(R.string.lu_status_temperature)).getRText());

    // The changed battery value is expected only after pull-to-refresh reloads the config.
    CloudStandIn.setConfig("867100000000001", "battery", "60");
    pull(st);
    assertTrue(waitFor(() -> "60%".equals(row(st, s(R.string.lu_status_batery)).getRText())));

    // Tapping the signal row opens an explanation dialog.
    clickText(st, s(R.string.lu_status_signal));
    assertNotNull(findText(dlg(), s(R.string.lu_status_signal_detail)));
  }

  @Test
  public void job17_withoutACameraTheStatusIsBlankAndPositionOnlyExplains() throws Exception
  {
    // With no camera, the rows are empty and the location row only explains itself instead of
    // opening the map screen.
    act = home();
    View st = tab(R.id.ActMainBarCloudStatusBtn, FrgmMainCloudStatus.class);
    assertEquals("", row(st, s(R.string.lu_status_batery)).getRText());
    clickText(st, s(R.string.lu_status_location));
    assertNotNull(findText(dlg(), s(R.string.lu_status_position_detail)));
    assertNull(shadowOf(act).getNextStartedActivity());
  }

  @Test
  public void job17_aTabLeftAndOpenedAgainAtOnceStaysShown() throws Exception
  {
    open("867100000000002", "hunt");
    // Each tab button is paired with the fragment it must show, by index.
    int[] tabs = {R.id.ActMainBarCloudBtn, R.id.ActMainBarCloudStatusBtn, R.id.ActMainBarDevBtn, R.id.ActMainBarMyBtn};
    Class<?>[] frgms = {FrgmMainCloud.class, FrgmMainCloudStatus.class, FrgmMainLiveview.class, FrgmMainMy.class};
    for (int i = 0; i < tabs.length; i++)
    {
      View v = tab(tabs[i], frgms[i].asSubclass(Fragment.class));
      // away and back as soon as the tab bar takes a tap (300 ms), on a phone that takes 200 ms to switch
      Thread.sleep(301);
      long tap = SystemClock.uptimeMillis();
      click(act.findViewById(tabs[(i + 1) % tabs.length]));
      // The clock advances by the 200 ms switch time, and the posted work runs.
      ShadowSystemClock.advanceBy(Duration.ofMillis(200));
      idle();
      // Moves the clock to 301 ms after the away tap so the bar accepts the return tap. With the
      // tap at 1000 and the clock at 1200, it advances by 101.
      ShadowSystemClock.advanceBy(Duration.ofMillis(tap + 301 - SystemClock.uptimeMillis()));
      Thread.sleep(301);
      click(act.findViewById(tabs[i]));
      // Half a second of looper time lets any pending hide or show finish before the check.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      // The fragment that was left and reopened must end up visible.
      assertEquals(frgms[i].getSimpleName(), View.VISIBLE, v.findViewById(R.id.FrgmMainView).getVisibility());
    }
  }

  @Test
  public void job18_aPointTappedOnTheMapIsSavedAtTheCloud() throws Exception
  {
    open("868000000000001", "hunt", "latitude", "22.5431", "longitude", "113.9428", "mobile", "13800000000", "countrycode", "86");
    clickText(tab(R.id.ActMainBarCloudStatusBtn, FrgmMainCloudStatus.class), s(R.string.lu_status_location));
    ActSetLocation loc = started(ActSetLocation.class);
    View map = loc.findViewById(R.id.mapview);
    // The size is read after setup has laid the map out. The tap point is 75% across and 25% down.
    float x = map.getWidth() * 0.75f, y = map.getHeight() * 0.25f;
    long t = SystemClock.uptimeMillis();   // a tap up and right of the saved point
    // A down and an up at the same spot, 50 ms apart, make a tap rather than a drag.
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    Locale.setDefault(Locale.GERMANY);                                    // a phone that writes 22,6
    click(((lxTopView) loc.findViewById(R.id.ActAPNConfigTopView)).RightImg());
    assertTrue(waitFor(() -> s(R.string.ShowMsg_SaveSuccess).equals(toast())));
    assertTrue(loc.isFinishing());
    // The stored values must parse with a dot decimal despite the German locale, and must lie
    // north-east of the saved point within a small box.
    double lat = Double.parseDouble(CloudStandIn.config("868000000000001", "latitude"));
    double lng = Double.parseDouble(CloudStandIn.config("868000000000001", "longitude"));
    assertTrue("north-east of the old point", lat > 22.5431 && lat < 22.6 && lng > 113.9428 && lng < 114.0);
  }

  @Test
  public void job18_withoutAPointNothingIsSavedAndLeavingStopsLocating() throws Exception
  {
    open("868000000000003", "hunt", "mobile", "13800000000", "countrycode", "86");
    clickText(tab(R.id.ActMainBarCloudStatusBtn, FrgmMainCloudStatus.class), s(R.string.lu_status_location));
    // The controller is kept so the screen can be taken through pause, stop and destroy.
    ActivityController<ActSetLocation> c = Robolectric.buildActivity(ActSetLocation.class, shadowOf(act).getNextStartedActivity()).setup();
    ActSetLocation loc = c.get();
    // Saving with no tapped point must fail while locating keeps running. Destroying the screen
    // must stop the location client.
    click(((lxTopView) loc.findViewById(R.id.ActAPNConfigTopView)).RightImg());
    assertEquals(s(R.string.ShowMsg_SaveFail), toast());
    assertTrue(waitFor(loc.mLocationClient::isStarted));
    c.pause().stop().destroy();
    assertTrue(waitFor(() -> !loc.mLocationClient.isStarted()));
  }

  @Test
  public void job18_withoutTheSimNumberTheLocationIsNotSent() throws Exception
  {
    // With no mobile setting, the save must be refused with the mobile tip and the screen must
    // stay open.
    open("868000000000002", "hunt", "latitude", "22.5431", "longitude", "113.9428", "countrycode", "86");
    clickText(tab(R.id.ActMainBarCloudStatusBtn, FrgmMainCloudStatus.class), s(R.string.lu_status_location));
    ActSetLocation loc = started(ActSetLocation.class);
    click(((lxTopView) loc.findViewById(R.id.ActAPNConfigTopView)).RightImg());
    assertEquals(s(R.string.lu_setting_need_mobile_tip), toast());
    assertFalse(loc.isFinishing());
  }

  @Test
  public void job19_changeHuntCameraSettingsSaveAndSync() throws Exception
  {
    // workmode and sensivity start at 0, under the keys CloudStandIn uses.
    open("869000000000001", "hunt", "workmode", "0", "sensivity", "0", "mobile", "13800000000", "countrycode", "86");
    View set = settings();
    // The time-lapse row must be absent until time-lapse mode is chosen.
    assertNull(findText(set, s(R.string.lu_setting_timelapse_snap)));
    clickText(set, s(R.string.lu_setting_basic_mode));
    choose(s(R.string.cl_mode_timelapse));
    assertNotNull("time-lapse mode adds its row", findText(set, s(R.string.lu_setting_timelapse_snap)));
    clickText(set, s(R.string.lu_setting_basic_sensitivity));
    choose(s(R.string.cl_level_high));
    clickText(set, s(R.string.lu_setting_basic_photo_size));
    choose(s(R.string.cl_size_24m));
    assertEquals(s(R.string.cl_level_high), row(set, s(R.string.lu_setting_basic_sensitivity)).getRText());

    String mobile = s(R.string.lu_setting_apn_country_mobile);
    clickText(set, mobile);
    // An empty mobile number must block the save, so the stored workmode stays at 0.
    typeInDialog(s(R.string.lxDialog_Ok), "");
    lxTopView top = set.findViewById(R.id.FrgmAlbumTopView);
    click(top.RightImg());
    assertEquals(s(R.string.lu_setting_need_mobile_tip), toast());
    assertEquals("0", CloudStandIn.config("869000000000001", "workmode"));

    clickText(set, mobile);
    typeInDialog(s(R.string.lxDialog_Ok), "13900000000");
    click(top.RightImg());
    // After a save the sync prompt appears. CloudStandIn must then hold workmode 3, sensivity 2,
    // huntphotosize 2 and the new number.
    assertTrue(waitFor(() -> dialog() != null && findText(dlg(), s(R.string.lu_setting_sync_tip)) != null));
    assertEquals("3", CloudStandIn.config("869000000000001", "workmode"));
    assertEquals("2", CloudStandIn.config("869000000000001", "sensivity"));
    assertEquals("2", CloudStandIn.config("869000000000001", "huntphotosize"));
    assertEquals("13900000000", CloudStandIn.config("869000000000001", "mobile"));

    // Sync now must send command 602 as an SMS to the new number, with the country code in front.
    clickText(dlg(), s(R.string.lu_setting_sync_now));
    assertTrue(waitFor(() -> s(R.string.lu_setting_sync_succeed).equals(toast())));
    assertTrue(CloudStandIn.device("869000000000001").smsLog.get(0).startsWith("+86 13900000000 cmd=602"));

    // With CloudStandIn stopped, a save must show the network toast and leave no loading dialog.
    CloudStandIn.stop();
    click(top.RightImg());
    assertTrue("no network: said so, and the loading goes", waitFor(() -> s(R.string.lu_net_error).equals(toast())));
    assertNull(dialog());
  }

  @Test
  public void job19_aDashcamGetsTheShortList() throws Exception
  {
    // A cardv camera must show the name and mobile rows but not the mode or storage-format rows.
    open("869000000000002", "cardv");
    View set = settings();
    assertNotNull(findText(set, s(R.string.lu_setting_basic_name)));
    assertNotNull(findText(set, s(R.string.lu_setting_apn_country_mobile)));
    assertNull(findText(set, s(R.string.lu_setting_basic_mode)));
    assertNull(findText(set, s(R.string.lu_setting_format_sorage)));
  }

  /** Opens the schedule row's time picker and submits the time. */
  private void pickTime(ActSuntekSchedu sch, String rowLabel, int h, int m, int sec)
  {
    clickText(sch.getWindow().getDecorView(), rowLabel);
    // The dialog's pickers are collected in view order. The fourth, fifth and sixth are set to
    // hour, minute and second.
    List<NumberPicker> ps = collect(dlg(), NumberPicker.class, new ArrayList<>());
    ps.get(3).setValue(h);
    ps.get(4).setValue(m);
    ps.get(5).setValue(sec);
    clickText(dlg(), s(R.string.lgDBtn_Determine));
  }

  @Test
  public void job20_setADailyScheduleThatSaveUploads() throws Exception
  {
    open("862000000000001", "hunt", "mobile", "13800000000", "countrycode", "86");
    View set = settings();
    clickText(set, s(R.string.lu_setting_advanced_schedule));
    ActSuntekSchedu sch = started(ActSuntekSchedu.class);
    pickTime(sch, s(R.string.lu_setting_advanced_schedule_start), 8, 30, 0);
    // Back must close without keeping the picked time, so the schedule value stays empty.
    click(((lxTopView) sch.findViewById(R.id.ActTimeTopView)).LeftImg());
    assertTrue(sch.isFinishing());
    assertEquals("Back keeps nothing", "", ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName));

    clickText(set, s(R.string.lu_setting_advanced_schedule));
    sch = started(ActSuntekSchedu.class);
    pickTime(sch, s(R.string.lu_setting_advanced_schedule_start), 8, 30, 0);
    pickTime(sch, s(R.string.lu_setting_advanced_schedule_end), 17, 45, 10);
    Locale.setDefault(new Locale("ar"));                                  // a phone with native digits
    click(((lxTopView) sch.findViewById(R.id.ActTimeTopView)).RightImg());
    assertTrue(sch.isFinishing());
    // The schedule is stored as HHmmss-HHmmss with ASCII digits despite the Arabic locale, so
    // 8:30:00 and 17:45:10 give 083000-174510.
    assertEquals("083000-174510", ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName));

    // The tab's Save must upload the schedule, and the row must then show it as HH:mm:ss -
    // HH:mm:ss.
    click(((lxTopView) set.findViewById(R.id.FrgmAlbumTopView)).RightImg());
    assertTrue(waitFor(() -> "083000-174510".equals(CloudStandIn.config("862000000000001", "schedule"))));
    assertTrue(waitFor(() -> "08:30:00 - 17:45:10".equals(row(set, s(R.string.lu_setting_advanced_schedule)).getRText())));
  }

  @Test
  public void job21_apnIsShownAndCannotBeEdited() throws Exception
  {
    open("862100000000001", "hunt", "apnhost", "cmnet", "apnuser", "card", "apnpassword", "secret");
    clickText(settings(), s(R.string.lu_setting_config_apn));
    ActAPNConfig apn = started(ActAPNConfig.class);
    View root = apn.getWindow().getDecorView();
    assertEquals("cmnet", row(root, "APN").getRText());
    assertEquals("card", row(root, s(R.string.lu_setting_apn_apn_user)).getRText());
    assertEquals("secret", row(root, s(R.string.lu_setting_apn_apn_pwd)).getRText());
    // The APN screen must show no Save button, and tapping a row must open no dialog.
    assertFalse("no Save", ((lxTopView) apn.findViewById(R.id.ActAPNConfigTopView)).RightImg().isShown());
    clickText(root, "APN");
    assertNull("a row opens nothing", dialog());
  }

  @Test
  public void job22_formatTheCameraStorage() throws Exception
  {
    open("862200000000001", "hunt");
    View set = settings();
    String format = s(R.string.lu_setting_format_sorage);
    // With no card provider set, format must be refused with the mobile tip.
    clickText(set, format);
    assertNotNull(findText(dlg(), s(R.string.lu_setting_format_sorage_tip)));
    clickText(dlg(), s(R.string.lxDialog_Ok));
    assertEquals("no SIM number for the SMS route", s(R.string.lu_setting_need_mobile_tip), toast());

    // After a pull reloads the provider, format must go out as command 503 over MQTT instead.
    CloudStandIn.setConfig("862200000000001", "iccidproductor", "mqlk");
    pull(set);
    assertTrue(waitFor(() -> "mqlk".equals(ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName))));
    clickText(set, format);
    clickText(dlg(), s(R.string.lxDialog_Ok));
    assertTrue(waitFor(() -> s(R.string.lu_live_did_send_format_sorage).equals(toast())));
    assertTrue(CloudStandIn.device("862200000000001").mqttLog.toString().contains("503"));
  }

  @Test
  public void job23_lingkeSimShowsDataLeftAndOpensItsTopUpPage() throws Exception
  {
    // Registers the card so its data figures can be fetched.
    CloudStandIn.addLingkeCard("8986002", 1, 256);
    open("862300000000001", "hunt", "iccid", "8986002", "iccidproductor", "lingke");
    clickText(settings(), s(R.string.lu_setting_charge));
    // Charge must start a view intent whose URL ends with the card number.
    Intent web = shadowOf(act).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertTrue(web.getDataString().endsWith("deviceCode=8986002"));

    View live = tab(R.id.ActMainBarDevBtn, FrgmMainLiveview.class);
    // The live tab must show the data left as a percentage with two decimals, and the charge text
    // must be visible.
    assertTrue(waitFor(() -> findText(live, s(R.string.lu_setting_flowinfo) + ": 75.00%") != null));
    assertTrue(live.findViewById(R.id.FrgmStPlayV1ChargeText).isShown());
  }

  @Test
  public void job23_otherSimsTopUpByQrCodeOrNotAtAll() throws Exception
  {
    open("862300000000002", "hunt", "iccid", "8986001", "iccidproductor", "liuxin");
    View set = settings();
    // The share screen is opened and closed first, so a device code exists. The charge screen must
    // then show the charge code instead.
    clickText(set, s(R.string.SetUpTitle_ShareDevQRCode));
    started(ActQRCorde.class).finish();                                   // the device's code is now stored
    clickText(set, s(R.string.lu_setting_charge));
    ActQRCorde qr = started(ActQRCorde.class);
    assertEquals(s(R.string.lu_setting_charge_tip), ((TextView) qr.findViewById(R.id.ActQrCordeTipText)).getText().toString());
    assertTrue(ActQRCorde.chargeUrl.contains("num=8986001"));
    Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ActQrCordeImgView)).getDrawable()).getBitmap();
    // The shown bitmap is compared pixel by pixel with a fresh 800x800 code made from chargeUrl.
    assertTrue("the charge code, not the device's", shown.sameAs(CodeUtils.createImage(ActQRCorde.chargeUrl, 800, 800, null)));

    // An unknown provider must remove the charge row once a pull has reloaded it.
    CloudStandIn.setConfig("862300000000002", "iccidproductor", "other");
    pull(set);
    assertTrue(waitFor(() -> "other".equals(ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName))));
    assertNull("no top-up for this SIM", findText(set, s(R.string.lu_setting_charge)));
  }

  @Test
  public void job24_showAndShareTheCameraQrCode() throws Exception
  {
    open("862400000000001", "hunt");
    clickText(settings(), s(R.string.SetUpTitle_ShareDevQRCode));
    ActQRCorde qr = started(ActQRCorde.class);
    // The tip must show the IMEI, and the image must be a bitmap of the code.
    assertEquals("862400000000001", ((TextView) qr.findViewById(R.id.ActQrCordeTipText)).getText().toString());
    assertTrue(((ImageView) qr.findViewById(R.id.ActQrCordeImgView)).getDrawable() instanceof BitmapDrawable);

    // Share must start a chooser that wraps a JPEG send with a stream attached.
    click(((lxTopView) qr.findViewById(R.id.ActQrCordeTopView)).RightImg());
    Intent chooser = shadowOf(qr).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("image/jpeg", send.getType());
    assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void job24_withoutACameraTheQrPageIsBlank()
  {
    // With no camera, the QR page must show an empty tip, and share must start nothing.
    act = home();
    ActQRCorde qr = Robolectric.buildActivity(ActQRCorde.class).setup().get();
    assertEquals("", ((TextView) qr.findViewById(R.id.ActQrCordeTipText)).getText().toString());
    click(((lxTopView) qr.findViewById(R.id.ActQrCordeTopView)).RightImg());
    assertNull(shadowOf(qr).getNextStartedActivity());
  }
}
