/*
 * Account scenarios run end to end through the home screen against CloudStandIn, using the JobBase
 * helpers. They cover the privacy prompt and its stored acceptance, adding a camera whose password
 * the cloud checks, switching cameras from the title popup, entering a rejected password again,
 * and changing the password. Each test clicks real widgets and then polls for toasts, dialogs or
 * started intents, because the replies come back on worker threads.
 */
package com.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.ActivityAddDev;
import com.activity.ActivityHome;
import com.activity.ActivityInptDid;
import com.activity.moreAct.ActivityPrivacyWebview;
import com.elveNia.lgInputView;
import com.elveNia.lxTopView;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.MD5Util;
import com.ralrira.FrgmMainCloud;
import com.ralrira.FrgmMainCloudSetting;
import com.standin.CloudStandIn;
import com.sun.net.httpserver.HttpServer;
import com.suntekcam.mykj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Jobs 1 to 5: privacy policy, adding a camera, switching, re-entering and changing its password. */
public class AccountJobsTest extends JobBase
{
  @Test
  public void job1_privacyPolicyIsAskedOnFirstStartAndAcceptanceKept() throws Exception
  {
    // Clearing the preference recreates a first start, so the policy dialog must appear.
    ctx.getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE).edit().clear().commit();
    ActivityHome act = home();
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());

    TextView link = d.findViewById(R.id.agreeTv);
    Spanned text = (Spanned) link.getText();
    // The first clickable span in the agreement text must open the policy page.
    text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
    Intent page = shadowOf(act).getNextStartedActivity();
    assertEquals(ActivityPrivacyWebview.class.getName(), page.getComponent().getClassName());
    ActivityController<ActivityPrivacyWebview> pc = Robolectric.buildActivity(ActivityPrivacyWebview.class, page).setup();
    WebView web = pc.get().findViewById(R.id.privacy_webview);
    // Closing the page must release the activity and destroy its WebView.
    pc.pause().stop().destroy();
    assertFalse("a closed page is let go", screens().contains(pc.get()));
    assertTrue(shadowOf(web).wasDestroyCalled());

    // The positive button stores acceptance. idle lets the work posted by the click run before the
    // preference is read.
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(ctx.getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE).getBoolean("isAcceptPrivacy", false));
    ShadowDialog.reset();
    // A second start with acceptance stored must show no dialog.
    home();
    assertNull("asked once only", dialog());
  }

  @Test
  public void job1_rejectingThePolicyClosesTheApp()
  {
    ctx.getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE).edit().clear().commit();
    ActivityHome act = home();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // Rejecting the policy must finish the home activity.
    idle();
    assertTrue(act.isFinishing());
  }

  @Test
  public void job2_addCameraByItsNumberChecksThePasswordAtTheCloud() throws Exception
  {
    // CloudStandIn holds this camera with password PWD, so any other password is refused.
    CloudStandIn.addDevice("861000000000002", "CAM000002", PWD, "hunt");
    ActivityHome act = home();
    // The cloud tab is found by its class-name tag, and its top-left button opens number entry.
    FrgmMainCloud cloud = (FrgmMainCloud) act.getSupportFragmentManager().findFragmentByTag(FrgmMainCloud.class.getName());
    ((lxTopView) cloud.getView().findViewById(R.id.FrgmAlbumTopView)).LeftImg().performClick();
    Intent it = shadowOf(act).getNextStartedActivity();
    assertEquals(ActivityInptDid.class.getName(), it.getComponent().getClassName());

    ActivityInptDid inpt = Robolectric.buildActivity(ActivityInptDid.class, it).setup().get();
    ((lgInputView) inpt.findViewById(R.id.ActInptDidIpt)).setText("861000000000002");
    inpt.findViewById(R.id.ActInptDidSubmitBtn).performClick();
    // Number entry waits for the cloud before starting the add screen. peek leaves the intent
    // queued for the next line.
    assertTrue(waitFor(() -> shadowOf(inpt).peekNextStartedActivity() != null));
    ActivityAddDev add = Robolectric.buildActivity(ActivityAddDev.class, shadowOf(inpt).getNextStartedActivity()).setup().get();

    ((lgInputView) add.findViewById(R.id.ActAddDevPwdIpt)).setText("9999");
    add.findViewById(R.id.ActAddDevSubmitBtn).performClick();
    // A wrong password must show the error toast and add nothing to the list.
    assertTrue(waitFor(() -> add.getString(R.string.ShowMsg_IptPwdErr).equals(toast())));
    assertTrue(lxManager.IpcList.isEmpty());

    ((lgInputView) add.findViewById(R.id.ActAddDevPwdIpt)).setText(PWD);
    add.findViewById(R.id.ActAddDevSubmitBtn).performClick();
    assertTrue(waitFor(() -> shadowOf(add).peekNextStartedActivity() != null));
    assertEquals(ActivityHome.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    assertEquals(add.getString(R.string.ShowMsg_AddDevSuccess), toast());
    // On success the camera is first in the list. Its name falls back to the IMEI, its DID comes
    // from the cloud, and its password is kept as an MD5D hash.
    lxIpc added = lxManager.IpcList.get(0);
    assertEquals("an empty name becomes the IMEI", "861000000000002", added.getName());
    assertEquals("the cloud names its DID", "CAM000002", added.getDid());
    assertEquals(MD5Util.MD5D(PWD), added.getPwd());
    assertEquals(server, added.getServerAddr());

    // A fresh home screen must pick up the new camera and then learn its type from the cloud.
    home();
    assertEquals(added.getDid(), ActivityHome.CurIpc.getDid());
    assertTrue("the type comes from the cloud", waitFor(() -> "hunt".equals(ActivityHome.CurIpc.getDevtype())));
  }

  @Test
  public void job3_switchCameraFromTheTitle() throws Exception
  {
    lxIpc first = camera("862000000000001", "hunt");
    lxIpc second = camera("862000000000002", "hunt");
    // Saving the first camera as last used makes it current when home starts.
    lxManager.getInstance().lgSetLastOperateDID(ctx, first.getDid());
    ActivityHome act = home();
    assertEquals(first.getDid(), ActivityHome.CurIpc.getDid());

    act.showSwitchDev(act.findViewById(R.id.FrgmAlbumSwitchDevBtn));
    // The popup is read from the application's shadow, which records the latest popup window
    // shown.
    PopupWindow pw = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView list = pw.getContentView().findViewById(R.id.MenuSwitchDevListView);
    assertEquals(2, list.getAdapter().getCount());
    // Picking row 1 must switch both the screen's current camera and the manager's, and must save
    // it as last used.
    shadowOf(list).performItemClick(1);
    assertEquals(second.getDid(), ActivityHome.CurIpc.getDid());
    assertSame(ActivityHome.CurIpc, lxManager.getInstance().mIpc);
    assertEquals(second.getDid(), lxManager.getInstance().lgGetLastOperateDID(ctx));
  }

  @Test
  public void job4_aRejectedPasswordIsAskedAgainUntilItMatches() throws Exception
  {
    // The phone stores the hash of 0000 rather than PWD, so the cloud refuses the login and home
    // asks for the password.
    camera("863000000000001", "hunt").setPwd(MD5Util.MD5D("0000"));
    // Battery 77 marks that the config was loaded after a successful login.
    CloudStandIn.setConfig("863000000000001", "battery", "77");
    ActivityHome act = home();
    assertTrue(waitFor(() -> dialog() != null && findText(dialog().getWindow().getDecorView(), act.getString(R.string.lgDTitle_LoginPwdError)) != null));

    // A second wrong entry must bring back the same dialog.
    typeInDialog(act.getString(R.string.lxDialog_Ok), "5555");
    assertTrue("a wrong password shows the dialog again",
        waitFor(() -> dialog() != null && findText(dialog().getWindow().getDecorView(), act.getString(R.string.lgDTitle_LoginPwdError)) != null));

    typeInDialog(act.getString(R.string.lxDialog_Ok), PWD);
    // The accepted password must replace the stored hash.
    assertEquals(MD5Util.MD5D(PWD), ActivityHome.CurIpc.getPwd());
    assertTrue(waitFor(() -> "77".equals(ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamBatteryID))));
  }

  @Test
  public void job5_changeThePasswordFromTheSettingsTab() throws Exception
  {
    camera("864000000000001", "hunt");
    ActivityHome act = home();
    // Opens the settings tab, then its modify-password row.
    FrgmMainCloudSetting set = tab(act, R.id.ActMainBarCloudSettingBtn, FrgmMainCloudSetting.class);
    assertTrue(clickText(set.getView(), act.getString(R.string.lu_setting_modify_pwd_title)));
    String ok = act.getString(R.string.lxDialog_Ok);

    // The fields are old password, new password and confirmation. The mismatch is reported at
    // once, so the toast is asserted without waiting.
    typeInDialog(ok, PWD, "abcd", "abce");
    assertEquals(act.getString(R.string.ShowMsg_IptMismatch), toast());
    // The dialog is opened again for each attempt.
    act.modifyPassword();
    typeInDialog(ok, PWD, "abc", "abc");
    // A three-character password must be refused as under four characters.
    assertEquals(act.getString(R.string.ShowMsg_Iptlt4Word), toast());
    act.modifyPassword();
    // A wrong old password is refused by the cloud, and its stored hash stays unchanged.
    typeInDialog(ok, "1111", "abcd", "abcd");
    assertTrue(waitFor(() -> act.getString(R.string.ShowMsg_IptOldPwdErr).equals(toast())));
    assertEquals(MD5Util.MD5D(PWD), CloudStandIn.device("864000000000001").pwdHash);

    act.modifyPassword();
    typeInDialog(ok, PWD, "abcd", "abcd");
    assertTrue(waitFor(() -> act.getString(R.string.ShowMsg_Success).equals(toast())));
    // Success must update both the cloud hash and the phone's copy.
    assertEquals(MD5Util.MD5D("abcd"), CloudStandIn.device("864000000000001").pwdHash);
    assertEquals(MD5Util.MD5D("abcd"), ActivityHome.CurIpc.getPwd());

    // Adds a context for the change-password path that closes the exchange without a response.
    // HttpServer sends each request to the longest matching context path.
    Field http = CloudStandIn.class.getDeclaredField("http");
    http.setAccessible(true);
    ((HttpServer) http.get(null)).createContext("/api/modifyPassword", ex -> ex.close());
    act.modifyPassword();
    typeInDialog(ok, "abcd", "efgh", "efgh");
    assertTrue("the change request's connection drops", waitFor(() -> act.getString(R.string.lu_net_error).equals(toast())));
    // After the dropped request, the loading dialog must be gone and the phone must keep the
    // previous hash.
    assertNull("the spinner goes", dialog());
    assertEquals(MD5Util.MD5D("abcd"), ActivityHome.CurIpc.getPwd());
  }
}
