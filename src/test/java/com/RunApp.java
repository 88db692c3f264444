package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's launcher activity, prints the
 * texts the screen shows, then clicks the views named in -Dapp.click=id1,id2 (resource names) one after
 * the other, following any screen a click opens. Not a test: `mvn -q test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
  @Test
  public void run()
  {
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    Activity act = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
    show(act);
    String clicks = System.getProperty("app.click", "");
    for (String name : clicks.split(","))
    {
      if (name.trim().isEmpty())
        continue;
      int id = ctx.getResources().getIdentifier(name.trim(), "id", ctx.getPackageName());
      View v = id == 0 ? null : act.findViewById(id);
      System.out.println("== click " + name + (v == null ? " (not on screen)" : ""));
      if (v == null)
        continue;
      v.performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      Intent next = shadowOf(act).getNextStartedActivity();
      if (next != null && next.getComponent() != null)
        act = Robolectric.buildActivity(activityClass(next), next).setup().get();
      show(act);
    }
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> activityClass(Intent it)
  {
    try
    {
      return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static void show(Activity act)
  {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    System.out.println("== screen " + act.getClass().getName());
    print(act.getWindow().getDecorView());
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
    {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
        print(((ViewGroup) v).getChildAt(i));
    }
  }
}
