package com.lgUtil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system installer for a downloaded APK. Without the right to install unknown apps it first
 * asks for it; onActivityResult then calls install() again, which opens the installer whatever the
 * answer, so the request is made only once.
 */
public class lxInstallUtil
{
  public static final int UNKNOWN_CODE = 2019;

  private final Activity mAct;
  private final String mApkPath;
  private boolean mAsked = false;

  public lxInstallUtil(Activity act, String apkPath)
  {
    mAct = act;
    mApkPath = apkPath;
  }

  public void install()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mAsked
        && !mAct.getPackageManager().canRequestPackageInstalls())
    {
      mAsked = true;
      Intent it = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
          Uri.parse("package:" + mAct.getPackageName()));
      mAct.startActivityForResult(it, UNKNOWN_CODE);
      return;
    }
    Uri uri = lgUtil.getPathOfSystem(mAct, mApkPath);
    if (uri == null)
      return;
    Intent it = new Intent(Intent.ACTION_VIEW);
    it.setDataAndType(uri, "application/vnd.android.package-archive");
    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    mAct.startActivity(it);
  }
}
