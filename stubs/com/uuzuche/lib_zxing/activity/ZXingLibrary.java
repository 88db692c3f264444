/*
 * Stands in for ZXingLibrary of the zxing-library Android wrapper (com.uuzuche.lib_zxing), which the
 * registry does not serve. The app only initialises it; the display size it keeps is for a scanner
 * screen, which nothing here opens.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary
{
  public static int screenWidth = 0, screenHeight = 0;

  public static void initDisplayOpinion(Context ctx)
  {
    if (ctx == null)
      return;
    DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
  }
}
