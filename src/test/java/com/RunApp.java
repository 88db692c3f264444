package com;

import static com.jobs.JobBase.click;
import static com.jobs.JobBase.clickText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.standin.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here, with the stand-in cloud (stubs/) running on this
 * machine and one camera registered there (-Dapp.camera=IMEI,DID,password,devtype). It launches the
 * manifest's launcher activity, prints what the screen and any open dialog show, then runs the steps of
 * -Dapp.click, comma separated, printing each screen a step opens:
 *   id          click the view with that resource name
 *   id=text     type text into that view (a text field or an lgInputView)
 *   text:label  click what shows that label on the screen (rows built in code have no id)
 *   dlg:label   click what shows that label in the open dialog
 *   back        press Back
 * Not a test: `mvn -q test -Dtest=RunApp -Dapp.click=...`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
  @Test
  public void run() throws Exception
  {
    String cloud = CloudStandIn.start();
    com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false);   // else the map fetches tiles from its makers' servers
    String[] cam = System.getProperty("app.camera", "860000000000001,CAM000001,1234,cardv").split(",");
    CloudStandIn.addDevice(cam[0], cam[1], cam[2], cam[3]);
    System.out.println("== stand-in cloud " + cloud + ", camera IMEI " + cam[0] + " password " + cam[2]);

    android.content.Context ctx = RuntimeEnvironment.getApplication();
    Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    Activity act = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
    show(act);
    for (String step : System.getProperty("app.click", "").split(","))
    {
      step = step.trim();
      if (step.isEmpty())
        continue;
      System.out.println("== " + step);
      Thread.sleep(350);    // as a person would: the tab bar ignores taps within 300 ms of the last
      if (step.equals("back"))
        act.onBackPressed();
      else if (step.startsWith("text:"))
        clickText(act.getWindow().getDecorView(), step.substring(5));
      else if (step.startsWith("dlg:"))
        clickText(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView(), step.substring(4));
      else
      {
        String[] kv = step.split("=", 2);
        View v = find(act, kv[0]);
        if (v == null)
          System.out.println("   (not on screen)");
        else if (kv.length == 2)
          v.getClass().getMethod("setText", v instanceof TextView ? CharSequence.class : String.class).invoke(v, kv[1]);
        else
          click(v);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      Intent next = shadowOf(act).getNextStartedActivity();
      if (next != null && next.getComponent() != null)
        act = Robolectric.buildActivity(activityClass(next), next).setup().get();
      show(act);
    }
    CloudStandIn.stop();
  }

  private static View find(Activity act, String name)
  {
    int id = act.getResources().getIdentifier(name, "id", act.getPackageName());
    Dialog d = ShadowDialog.getLatestDialog();
    View v = (d != null && d.isShowing() && id != 0) ? d.findViewById(id) : null;
    return v != null ? v : (id == 0 ? null : act.findViewById(id));
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> activityClass(Intent it) throws ClassNotFoundException
  {
    return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
  }

  private static void show(Activity act)
  {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    System.out.println("== screen " + act.getClass().getName() + (act.isFinishing() ? " (closing)" : ""));
    print(act.getWindow().getDecorView());
    Dialog d = ShadowDialog.getLatestDialog();
    if (d != null && d.isShowing())
    {
      System.out.println("== dialog");
      print(d.getWindow().getDecorView());
    }
  }

  private static void print(View v)
  {
    if (v.getVisibility() != View.VISIBLE)
      return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0)
    {
      String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
      System.out.println("  [" + id + "] " + ((TextView) v).getText());
    }
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
        print(((ViewGroup) v).getChildAt(i));
  }
}
