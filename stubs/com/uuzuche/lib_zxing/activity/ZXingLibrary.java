/*
 * Stands in for ZXingLibrary of the zxing-library Android wrapper (com.uuzuche.lib_zxing), which the
 * registry does not serve. The app only initialises it; the display size the library keeps is for its
 * scanner screen, which nothing here opens, so there is nothing to keep.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary
{
  public static void initDisplayOpinion(Context ctx)
  {
  }
}
