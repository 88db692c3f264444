package com.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import com.uuzuche.lib_zxing.activity.zxingLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the list of open screens so that exit() can close them all, and re-applies
 * the stored language at start.
 */
public class lgApplication extends Application
{
  private static lgApplication mInstance = null;

  /** True while ActivityHome is in front (set in its onResume, cleared in its onPause). */
  public static boolean g_enableProcNotification = false;

  private final List<Activity> mActList = new ArrayList<Activity>();

  public static lgApplication getInstance()
  {
    if (mInstance == null)
      mInstance = new lgApplication();
    return mInstance;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    mInstance = this;
    zxingLocal.setLanguage(this, zxingLocal.getLanguage(this));
  }

  public void addActivity(Activity act)
  {
    if (act != null && !mActList.contains(act))
      mActList.add(act);
  }

  public void finishActivity(Activity act)
  {
    mActList.remove(act);
  }

  public void exit()
  {
    for (Activity act : new ArrayList<Activity>(mActList))
    {
      if (!act.isFinishing())
        act.finish();
    }
    mActList.clear();
    Process.killProcess(Process.myPid());
  }
}
