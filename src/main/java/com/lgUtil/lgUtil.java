/*
 * Static helpers for the screens. Views are placed with pixel sizes computed from the 750-unit
 * design width, and most helpers that take a view or a context return early when it is null.
 * Messages go through one shared Toast that is always created on the main thread, so each new
 * message replaces the last one. Files are shared through FileProvider content Uris, and string
 * preferences live in their own preferences file, where a missing key reads as "".
 */
package com.lgUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared helpers of the screens: layout in pixels, screen facts, toasts, navigation, files, sharing
 * and preferences. Layouts are designed for a 750-unit wide screen (scaledWidth).
 */
public class lgUtil
{
  /**
   * OEM codes compared against g_current_oem.
   */
  public static final int g_oem_eyecar = 0;
  public static final int g_oem_suntekcam = 1;
  public static final int g_oem_evolveocam = 2;
  /** The OEM of this build (package com.suntekcam.mykj). */
  public static int g_current_oem = g_oem_suntekcam;

  public static final String lastMediaTypePrefence = "lastMediaTypePrefence";

  private static final String PREFS = "lgUtil";
  private static final float DESIGN_WIDTH = 750f;
  /**
   * Written only by lgShowMsg on the main thread, so a new message cancels the old one instead of
   * queuing behind it.
   */
  private static Toast mToast = null;

  // ---- layout ----

  public static void setViewFLayout(float x, float y, float w, float h, View v)
  {
    if (v == null)
      return;
    // Values are truncated to whole pixels; the margins take effect only when the parent is a
    // FrameLayout.
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, (int) h);
    lp.leftMargin = (int) x;
    lp.topMargin = (int) y;
    v.setLayoutParams(lp);
  }

  public static void setViewALLayout(float x, float y, float w, float h, View v)
  {
    if (v == null)
      return;
    // x and y are ignored because AbsListView rows take no margins; only the size is set.
    v.setLayoutParams(new AbsListView.LayoutParams((int) w, (int) h));
  }

  public static void setRadius(int fill, int strokeW, int strokeClr, float radius, View v)
  {
    if (v == null)
      return;
    GradientDrawable gd = new GradientDrawable();
    gd.setColor(fill);
    // A strokeW of 0 draws no border.
    gd.setStroke(strokeW, strokeClr);
    gd.setCornerRadius(radius);
    v.setBackground(gd);
  }

  public static void setTextClickClr(Context ctx, TextView tv, int normal, int pressed)
  {
    if (tv == null)
      return;
    // The first matching state set wins, so the empty set, which matches every state, must come
    // last or the pressed colour never shows.
    tv.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal}));
  }

  public static float scaledWidth(float screenW, float design)
  {
    // Example: 300 design units on a 1080 px wide screen give 300 * 1080 / 750 = 432 px.
    return design * screenW / DESIGN_WIDTH;
  }

  /** Shrinks the text until it fits the view's given width; returns the drawn text width in px. */
  public static float RefitText(TextView tv)
  {
    if (tv == null)
      return 0;
    Paint p = new Paint(tv.getPaint());
    String text = tv.getText() == null ? "" : tv.getText().toString();
    ViewGroup.LayoutParams lp = tv.getLayoutParams();
    // Only a fixed positive layout width counts; MATCH_PARENT (-1) and WRAP_CONTENT (-2) give a
    // maxW of 0, and the text is left as it is.
    float maxW = (lp != null && lp.width > 0) ? lp.width - tv.getPaddingLeft() - tv.getPaddingRight() : 0;
    float size = tv.getTextSize();
    float w = p.measureText(text);
    // Shrinks a copy of the paint 1 px at a time; it stops at 1 px, so the width it returns can
    // still exceed maxW.
    while (maxW > 0 && w > maxW && size > 1)
    {
      size -= 1;
      p.setTextSize(size);
      w = p.measureText(text);
    }
    // The size is set only when it changed, which avoids a needless relayout.
    if (size != tv.getTextSize())
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    return w;
  }

  public static int getColor(Context ctx, int res)
  {
    return ContextCompat.getColor(ctx, res);
  }

  // ---- screen ----

  /** Status bar height in px. */
  public static float getBarHeight(Context ctx)
  {
    return getStatusBarHeight(ctx);
  }

  private static int getStatusBarHeight(Context ctx)
  {
    // Looks up the platform dimen by name; returns 0 when the platform has none.
    int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
  }

  public static boolean isNotchScreen(Activity act)
  {
    // Display cutouts exist only from API 28, so older systems report no notch.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || act == null)
      return false;
    View decor = act.getWindow().getDecorView();
    // Root insets are null until the decor view is attached, so an early call returns false.
    return decor.getRootWindowInsets() != null && decor.getRootWindowInsets().getDisplayCutout() != null;
  }

  public static int getStatusBarHeight1(Activity act)
  {
    return getStatusBarHeight(act);
  }

  /** true: portrait with a translucent status bar over the content; false: full screen. */
  public static void setAttributes(Activity act, boolean portrait)
  {
    Window w = act.getWindow();
    if (portrait)
    {
      w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // The content draws under a translucent status bar, which is why callers need getBarHeight
      // to pad their layout.
      w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    else
      w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    {
      WindowManager.LayoutParams lp = w.getAttributes();
      // Short-edges mode lets the window extend into the cutout area.
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      w.setAttributes(lp);
    }
  }

  public static boolean isPad(Context ctx)
  {
    // Both large and xlarge screen sizes count as a pad.
    return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static boolean isMainThread()
  {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  // ---- messages and navigation ----

  public static void lgShowMsg(final Context ctx, final String msg)
  {
    if (ctx == null)
      return;
    // A Toast needs a looper thread, so calls from other threads repost themselves to the main
    // looper.
    if (!isMainThread())
    {
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public void run()
        {
          lgShowMsg(ctx, msg);
        }
      });
      return;
    }
    lgMsgCancel();
    // Uses the application context so the toast holds no reference to an activity.
    mToast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    mToast.show();
  }

  public static void lgMsgCancel()
  {
    if (mToast != null)
    {
      mToast.cancel();
      mToast = null;
    }
  }

  public static void GotoActivity(Context ctx, Class<?> cls, Bundle bundle)
  {
    if (ctx == null)
      return;
    Intent it = new Intent(ctx, cls);
    if (bundle != null)
      it.putExtras(bundle);
    // Starting an activity from a non-Activity context needs NEW_TASK, or startActivity throws.
    if (!(ctx instanceof Activity))
      it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ctx.startActivity(it);
  }

  // ---- files, media, web, preferences, network ----

  public static String getFolderPath(String dir, String name)
  {
    // Removes one slash on each side of the join, e.g. ("/a/", "/b.jpg") gives "/a/b.jpg"; both
    // arguments must be non-null.
    if (dir.endsWith("/"))
      dir = dir.substring(0, dir.length() - 1);
    if (name.startsWith("/"))
      name = name.substring(1);
    return dir + "/" + name;
  }

  /** A content Uri other apps can read, or null when the file is missing or cannot be shared. */
  public static Uri getPathOfSystem(Context ctx, String path)
  {
    if (path == null || !new File(path).exists())
      return null;
    try
    {
      // The authority must match a provider declared by the app; a path outside the provider's
      // roots throws IllegalArgumentException, which becomes null here.
      return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(path));
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  public static void ShareImages(Context ctx, ArrayList<String> paths, String title)
  {
    ArrayList<Uri> uris = new ArrayList<Uri>();
    // Missing or unshareable files are skipped; if none remain, nothing is shown.
    for (String p : paths)
    {
      Uri u = getPathOfSystem(ctx, p);
      if (u != null)
        uris.add(u);
    }
    if (uris.isEmpty())
      return;
    Intent it;
    if (uris.size() == 1)
    {
      it = new Intent(Intent.ACTION_SEND);
      it.putExtra(Intent.EXTRA_STREAM, uris.get(0));
    }
    else
    {
      it = new Intent(Intent.ACTION_SEND_MULTIPLE);
      it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }
    it.setType("image/*");
    startChooser(ctx, it, title);
  }

  public static void ShareVideos(Context ctx, String path, String title)
  {
    Uri u = getPathOfSystem(ctx, path);
    if (u == null)
      return;
    Intent it = new Intent(Intent.ACTION_SEND);
    it.putExtra(Intent.EXTRA_STREAM, u);
    it.setType("video/*");
    startChooser(ctx, it, title);
  }

  private static void startChooser(Context ctx, Intent it, String title)
  {
    // The read grant lets the chosen app open the content Uris.
    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent chooser = Intent.createChooser(it, title);
    if (!(ctx instanceof Activity))
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ctx.startActivity(chooser);
  }

  /** Writes a still of the video to <folder>/.thumb/<name>.jpg, where the album's grid looks. */
  public static void createVideoThumb(String path)
  {
    if (path == null || !new File(path).exists())
      return;
    Bitmap bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    // createVideoThumbnail returns null when the video can't be decoded.
    if (bm == null)
      return;
    File f = new File(path);
    File dir = new File(f.getParentFile(), ".thumb");
    dir.mkdirs();
    // The name keeps its extension, e.g. /x/a.mp4 becomes /x/.thumb/a.mp4.jpg.
    try (FileOutputStream out = new FileOutputStream(new File(dir, f.getName() + ".jpg")))
    {
      bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
    }
    catch (Exception e)
    {
      // no thumbnail then
    }
  }

  public static boolean checkFType(String path, String... exts)
  {
    if (path == null || path.lastIndexOf('.') < 0)
      return false;
    // Compares the text after the last dot, ignoring case, so "a.MP4" matches "mp4".
    String ext = path.substring(path.lastIndexOf('.') + 1);
    for (String e : exts)
    {
      if (e.equalsIgnoreCase(ext))
        return true;
    }
    return false;
  }

  /** Size in bytes as text with a unit. */
  public static String getSizeStr(double size)
  {
    String[] units = {"B", "KB", "MB", "GB", "TB"};
    int i = 0;
    // Example: 1536 becomes 1.5 after one division, giving "1.50KB", while 1023 stays "1023B"; the
    // units stop at TB.
    while (size >= 1024 && i < units.length - 1)
    {
      size /= 1024;
      i++;
    }
    // Locale.US keeps the decimal separator a dot whatever the phone's language.
    return String.format(Locale.US, i == 0 ? "%.0f%s" : "%.2f%s", size, units[i]);
  }

  public static void initMapView(WebView web, String url, WebViewClient client)
  {
    WebSettings ws = web.getSettings();
    ws.setJavaScriptEnabled(true);
    ws.setDomStorageEnabled(true);
    web.setWebViewClient(client);
    web.loadUrl(url);
  }

  public static String getValueFromPrefrence(Context ctx, String key)
  {
    // A missing key returns "" rather than null.
    return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
  }

  public static void setValueToPrefrence(Context ctx, String key, String value)
  {
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }

  /** The phone's Wi-Fi IPv4 address as dotted text, or "" without one. */
  public static String getLocalIPAddress(Context ctx)
  {
    // getConnectionInfo needs ACCESS_WIFI_STATE, so without it the method returns "".
    if (ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED)
      return "";
    WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wm == null || wm.getConnectionInfo() == null)
      return "";
    int ip = wm.getConnectionInfo().getIpAddress();
    // An address of 0 means Wi-Fi has no IPv4 address.
    if (ip == 0)
      return "";
    return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
  }
}
