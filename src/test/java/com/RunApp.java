package com;

import static com.jobs.JobBase.click;
import static com.jobs.JobBase.clickText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapsInitializer;
import com.elveNia.lgInputView;
import com.elveNia.lxBtn;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxSetItem;
import com.jobs.JobBase;
import com.standin.CloudStandIn;
import com.suntekcam.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here, as a phone runs it: the stand-in cloud (stubs/) on this machine knows
 * the cameras of -Dapp.camera, the manifest's permissions are granted (a user who taps Allow), the launcher activity
 * starts. Then it runs the steps of -Dapp.click, comma separated. After each it lets the app work (and waits out a loading
 * dialog), opens the screens the app starts and returns to the one below when a screen closes, then prints the toasts
 * shown, the screen on top with any dialog or popup over it (texts, list rows, disabled and checked views) and any intent
 * for outside the app. README "Start the app" lists the options and steps. Not a test: `mvn -q test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
  private final Application app = RuntimeEnvironment.getApplication();
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private int toasts = 0;

  @Test
  public void run() throws Exception
  {
    System.out.println("== stand-in cloud " + CloudStandIn.start());
    MapsInitializer.setNetworkEnable(false);   // else the map fetches tiles from its makers' servers
    JobBase.microphone();
    PackageManager pm = app.getPackageManager();
    shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    for (String cam : System.getProperty("app.camera", "").split(";"))
      if (!cam.trim().isEmpty())
        camera(cam.trim().split(","));
    open(pm.getLaunchIntentForPackage(app.getPackageName()));
    boolean on = settle();
    show();
    for (String step : System.getProperty("app.click", "").split(","))
    {
      if (!on || step.trim().isEmpty())
        continue;
      System.out.println("== " + step.trim());
      step(step.trim());
      on = settle();
      show();
    }
    if (!on)
      System.out.println("== the app closed");
    CloudStandIn.stop();
  }

  /** IMEI,DID,password,devtype, then key=value: file=, msg=, sim=, wifi=, or what the camera reports to its cloud. */
  private void camera(String[] f) throws Exception
  {
    String imei = f[0];
    CloudStandIn.addDevice(imei, f[1], f[2], f[3]);
    System.out.println("== camera IMEI " + imei + ", DID " + f[1] + ", password " + f[2] + ", " + f[3]);
    for (int i = 4; i < f.length; i++)
    {
      String[] kv = f[i].split("=", 2);
      String[] v = kv[1].split("/", -1);
      if (kv[0].equals("file"))
        CloudStandIn.addFile(imei, new File(kv[1]).getName(), Files.readAllBytes(new File(kv[1]).toPath()));
      else if (kv[0].equals("msg"))
        CloudStandIn.addMessage(imei, v[0], v[1], v[2], Arrays.copyOfRange(v, 3, v.length));
      else if (kv[0].equals("sim") && v[0].equals("lingke"))
        CloudStandIn.addLingkeCard(CloudStandIn.config(imei, "iccid"), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
      else if (kv[0].equals("sim"))
        CloudStandIn.addLiuxinCard(CloudStandIn.config(imei, "iccid"));
      else if (kv[0].equals("wifi"))
      {
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setInetAddress(InetAddress.getByName(kv[1]));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
        CloudStandIn.setLanCamera(imei);
      }
      else
        CloudStandIn.setConfig(imei, kv[0], kv[1]);
    }
  }

  private void step(String step) throws Exception
  {
    View root = root();
    String kind = step.matches("[a-z]+:.*") ? step.substring(0, step.indexOf(':')) : "";
    String arg = step.substring(kind.isEmpty() ? 0 : kind.length() + 1);
    String[] at = arg.split("@");
    View v = kind.equals("tap") || kind.equals("pull") ? find(root, at[0]) : kind.isEmpty() ? find(root, step.split("=", 2)[0]) : null;
    if (step.equals("back"))
      top().onBackPressed();
    else if (kind.equals("text"))
      done(clickText(root, arg));
    else if (kind.equals("item"))
      done(item(root, arg));
    else if (kind.equals("link"))
      done(link(root, arg));
    else if (kind.equals("time"))
      done(time(root, arg.split(":")));
    else if (v == null)
      System.out.println("   (not on screen)");
    else if (kind.equals("tap"))
      touch(v, Float.parseFloat(at[1].split("x")[0]), Float.parseFloat(at[1].split("x")[1]), 0);
    else if (kind.equals("pull"))
      pull(v, at[1].equals("up"));
    else
      type(v, step.split("=", 2));
  }

  private static void done(boolean ok)
  {
    if (!ok)
      System.out.println("   (nothing happens: not on screen or disabled)");
  }

  /** Clicks the view, or types into it: a text field, a number picker's number, a pager's page (from 1). */
  private static void type(View v, String[] kv)
  {
    if (kv.length == 1)
      done(click(v));
    else if (v instanceof NumberPicker)
      ((NumberPicker) v).setValue(Integer.parseInt(kv[1]));
    else if (v instanceof ViewPager)
      ((ViewPager) v).setCurrentItem(Integer.parseInt(kv[1]) - 1, false);
    else if (v instanceof lgInputView)
      ((lgInputView) v).setText(kv[1]);
    else
      ((TextView) v).setText(kv[1]);
  }

  /** A touch at (fx, fy) of the view's size, dragged by dy of its height before it lifts. */
  private static void touch(View v, float fx, float fy, float dy)
  {
    float x = v.getWidth() * fx, y = v.getHeight() * fy;
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; dy != 0 && i <= 10; i++)
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + v.getHeight() * dy * i / 10, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + v.getHeight() * dy, 0));
  }

  /**
   * Drags the view down by most of its height, or up, first scrolling to the end of the list in it. A SwipeRefreshLayout
   * tells its listener when its spinner's animation ends, and Robolectric ends no view animation: a drag down that
   * started the refresh tells it here.
   */
  private static void pull(View v, boolean up) throws Exception
  {
    boolean was = v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing();
    int n = 0;
    do
    {
      touch(v, 0.5f, up ? 0.9f : 0.1f, up ? -0.8f : 0.8f);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    while (up && scrolls(v) && ++n < 100);
    if (!up && !was && v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing())
    {
      Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
      f.setAccessible(true);
      ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
    }
  }

  private static boolean scrolls(View v)
  {
    for (View c : views(v, new ArrayList<View>()))
      if (c.canScrollVertically(1))
        return true;
    return false;
  }

  /** Taps the row or cell of a list, grid or popup that shows the label, or the one at #N (from 1); label@id: a button in it. */
  private static boolean item(View root, String arg)
  {
    String[] p = arg.split("@");
    for (View v : views(root, new ArrayList<View>()))
      if (v instanceof AdapterView && v.isEnabled() && ((AdapterView<?>) v).getAdapter() != null)
      {
        AdapterView<?> av = (AdapterView<?>) v;
        for (int i = 0; i < av.getCount(); i++)
          if (p[0].equals("#" + (i + 1)) || texts(av.getAdapter().getView(i, null, av)).contains(p[0]))
          {
            View row = av.getChildAt(i - av.getFirstVisiblePosition());
            row = row != null ? row : av.getAdapter().getView(i, null, av);
            if (p.length > 1)
              return find(row, p[1]) != null && click(find(row, p[1]));
            return av.performItemClick(row, i, av.getAdapter().getItemId(i));
          }
      }
    return false;
  }

  /** Opens the link that shows the label in a text. */
  private static boolean link(View root, String label)
  {
    for (View v : views(root, new ArrayList<View>()))
      if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned)
      {
        Spanned s = (Spanned) ((TextView) v).getText();
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class))
          if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().equals(label))
          {
            c.onClick(v);
            return true;
          }
      }
    return false;
  }

  /** Sets the shown number pickers (a time picker's fields) in order. */
  private static boolean time(View root, String[] values)
  {
    int n = 0;
    for (View v : views(root, new ArrayList<View>()))
      if (v instanceof NumberPicker && n < values.length)
        ((NumberPicker) v).setValue(Integer.parseInt(values[n++]));
    return n == values.length;
  }

  /** The shown view with that resource name (also the framework's), or the N-th of them for name#N. */
  private static View find(View root, String name)
  {
    String[] p = name.split("#");
    int id = root.getResources().getIdentifier(p[0], "id", root.getContext().getPackageName());
    if (id == 0)
      id = root.getResources().getIdentifier(p[0], "id", "android");
    int n = p.length > 1 ? Integer.parseInt(p[1]) : 1;
    for (View v : id == 0 ? new ArrayList<View>() : views(root, new ArrayList<View>()))
      if (v.getId() == id && --n == 0)
        return v;
    return null;
  }

  /** The views under v that are not hidden, in layout order; of a pager only the current page. */
  private static List<View> views(View v, List<View> out)
  {
    if (v.getVisibility() != View.VISIBLE || (v.getParent() instanceof ViewPager
        && Math.abs(v.getLeft() - ((ViewPager) v.getParent()).getCurrentItem() * v.getWidth()) > v.getWidth() / 2))
      return out;
    out.add(v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
      views(((ViewGroup) v).getChildAt(i), out);
    return out;
  }

  // ---- the screens ----

  private Activity top()
  {
    return stack.peek().get();
  }

  /** Opens an app screen on top (singleTask or CLEAR_TOP: the one on the stack, above it closed); prints other intents. */
  private void open(Intent it) throws Exception
  {
    ActivityInfo ai = it.getComponent() == null ? null : app.getPackageManager().getActivityInfo(it.getComponent(), 0);
    if (ai == null || !ai.packageName.equals(app.getPackageName()))
    {
      System.out.println("== outside the app: " + intent(it));
      return;
    }
    for (ActivityController<? extends Activity> c : stack)
      if (c.get().getClass().getName().equals(ai.name)
          && (ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0))
      {
        boolean below = stack.peek() != c;
        while (stack.peek() != c)
          stack.pop().pause().stop().destroy();
        (below ? c.newIntent(it).restart() : c.pause().newIntent(it)).resume();
        return;
      }
    if (!stack.isEmpty())
      stack.peek().pause().stop();
    stack.push(Robolectric.buildActivity(Class.forName(ai.name).asSubclass(Activity.class), it).setup());
  }

  private static String intent(Intent it)
  {
    Intent in = it.getParcelableExtra(Intent.EXTRA_INTENT);
    Object stream = it.getExtras() == null ? null : it.getExtras().get(Intent.EXTRA_STREAM);
    return it.getAction() + (it.getDataString() == null ? "" : " " + it.getDataString()) + (it.getType() == null ? "" : " " + it.getType())
        + (stream == null ? "" : " " + stream) + (in == null ? "" : " of " + intent(in));
  }

  /**
   * Lets the app work: at least a second, and while a loading dialog shows up to -Dapp.wait seconds (20). Opens what it
   * starts and goes back to the screen below when the top one closes. False once the last screen closed.
   */
  private boolean settle() throws Exception
  {
    while (true)
    {
      long start = System.currentTimeMillis();
      while (System.currentTimeMillis() - start < 1000 || (loading() && System.currentTimeMillis() - start < 1000L * Integer.getInteger("app.wait", 20)))
      {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // the app's clock keeps pace with this one
        Thread.sleep(50);
      }
      Intent it = shadowOf(app).getNextStartedActivity();
      int want = top().getRequestedOrientation();   // ActivityInfo.SCREEN_ORIENTATION_*: the landscape ones, the portrait ones
      String turn = Arrays.asList(0, 6, 8, 11).contains(want) ? "land" : Arrays.asList(1, 7, 9, 12).contains(want) ? "port" : "";
      if (it != null)
        open(it);
      else if (!turn.isEmpty() && !RuntimeEnvironment.getQualifiers().contains("-" + turn + "-"))
      {
        RuntimeEnvironment.setQualifiers("+" + turn);   // the phone turns as the app asks: its orientation and size change
        stack.peek().configurationChange(app.getResources().getConfiguration(), app.getResources().getDisplayMetrics(),
            ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE);
      }
      else if (!top().isFinishing())
        return true;
      else if (stack.size() == 1)
        return false;
      else
      {
        stack.pop().pause().stop().destroy();
        stack.peek().restart().resume();
      }
    }
  }

  private boolean loading()
  {
    for (View v : dialog() == null ? new ArrayList<View>() : views(dialog().getWindow().getDecorView(), new ArrayList<View>()))
      if (v instanceof ProgressBar)
        return true;
    return false;
  }

  /** The last dialog showing over the top screen. */
  private Dialog dialog()
  {
    Dialog d = null;
    for (Dialog x : ShadowDialog.getShownDialogs())
    {
      Context c = x.getContext();
      while (c instanceof ContextWrapper && !(c instanceof Activity))
        c = ((ContextWrapper) c).getBaseContext();
      if (x.isShowing() && c == top())
        d = x;
    }
    return d;
  }

  private PopupWindow popup()
  {
    PopupWindow pw = shadowOf(app).getLatestPopupWindow();
    return pw != null && pw.isShowing() ? pw : null;
  }

  /** What a touch reaches: the popup, else the dialog, else the screen. */
  private View root()
  {
    return popup() != null ? popup().getContentView() : dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
  }

  // ---- printing ----

  private void show()
  {
    List<Toast> shown = shadowOf(app).getShownToasts();
    for (; toasts < shown.size(); toasts++)
      System.out.println("== toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
    System.out.println("== screen " + top().getClass().getName());
    print(top().getWindow().getDecorView());
    if (dialog() != null)
    {
      System.out.println("== dialog");
      print(dialog().getWindow().getDecorView());
    }
    if (popup() != null)
    {
      System.out.println("== popup");
      print(popup().getContentView());
    }
  }

  /**
   * One line a view with text or a button (a button or settings row as one line: its texts, a row's value, on/off and
   * check mark; disabled, checked), then a list's rows.
   */
  private static void print(View v)
  {
    for (View s : views(v, new ArrayList<View>()))
    {
      if (inside(s, v))
        continue;
      String text = s instanceof lxSetItem ? setting((lxSetItem) s) : s instanceof WebView ? "(page: " + ((WebView) s).getUrl() + ")" : String.join(" ", texts(s));
      String state = (s.isEnabled() && !(s instanceof lxHTextBtn && !((lxHTextBtn) s).isEnableTouch()) ? "" : " (disabled)")
          + (s instanceof Checkable && ((Checkable) s).isChecked() ? " (checked)" : "")
          + (s instanceof lxBtn && ((lxBtn) s).getSel() ? " (on)" : "");
      String id = id(s);
      if ((s instanceof TextView || s instanceof lxSetItem || s instanceof WebView || s.hasOnClickListeners()) && (!text.isEmpty() || !id.isEmpty() || s instanceof EditText) && !(s instanceof AdapterView))
        System.out.println("  [" + id + "] " + (!text.isEmpty() ? text : s instanceof EditText ? "(empty)" : "(button)") + state);
      for (int i = 0; s instanceof AdapterView && ((AdapterView<?>) s).getAdapter() != null && i < ((AdapterView<?>) s).getCount(); i++)
      {
        String row = String.join(" | ", texts(((AdapterView<?>) s).getAdapter().getView(i, null, (AdapterView<?>) s)));
        if (!row.isEmpty())
          System.out.println("    #" + (i + 1) + " " + row + (s instanceof AbsListView && ((AbsListView) s).isItemChecked(i) ? " (checked)" : ""));
      }
    }
  }

  /** True below a list (printed row by row), a settings row or a button (printed as one line), under root. */
  private static boolean inside(View s, View root)
  {
    for (View p = s; p != root && p.getParent() instanceof View; )
    {
      p = (View) p.getParent();
      if (p instanceof AdapterView || p instanceof lxSetItem || p.hasOnClickListeners())
        return true;
    }
    return false;
  }

  private static String setting(lxSetItem it)
  {
    ImageView mark = it.findViewById(R.id.lxSetItemRImg);
    View on = it.findViewById(R.id.lxSetItemOnOffImg);
    return it.getLText() + (it.findViewById(R.id.lxSetItemRText).getVisibility() == View.VISIBLE && !it.getRText().isEmpty() ? " = " + it.getRText() : "")
        + (on.getVisibility() != View.VISIBLE ? "" : on.getBackground() != null && shadowOf(on.getBackground()).getCreatedFromResId() == R.mipmap.set_open ? " (on)" : " (off)")
        + (mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null ? " (checked)" : "");
  }

  /** The texts shown under v (a list row, a grid cell, a button), with their links; a picture of a file by its name. */
  private static List<String> texts(View v)
  {
    List<String> l = new ArrayList<>();
    for (View t : views(v, new ArrayList<View>()))
      if (t instanceof TextView && ((TextView) t).getText().length() > 0)
        l.add((t != v && t.hasOnClickListeners() ? "[" + id(t) + "] " : "") + ((TextView) t).getText().toString().replace('\n', ' ') + links((TextView) t));
      else if (t instanceof ImageView && t.getTag() instanceof String)
        l.add(new File((String) t.getTag()).getName());
    return l;
  }

  private static String id(View v)
  {
    return v.getId() > 0 && (v.getId() >>> 24) != 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
  }

  private static String links(TextView t)
  {
    String l = "";
    if (t.getText() instanceof Spanned)
      for (ClickableSpan c : ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class))
        l += " (link: " + t.getText().subSequence(((Spanned) t.getText()).getSpanStart(c), ((Spanned) t.getText()).getSpanEnd(c)) + ")";
    return l;
  }
}
