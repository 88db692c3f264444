package com.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.MD5Util;
import com.ralrira.FrgmMainLiveview;
import com.standin.CloudStandIn;
import com.suntekcam.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the stand-in cloud on this machine, a camera known to it and added in the
 * app (as job 2 leaves it), the privacy policy accepted, and ActivityHome started as the launcher is.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobBase
{
  protected static final String PWD = "1234";
  protected final Context ctx = RuntimeEnvironment.getApplication();
  protected String server;
  private final Locale locale = Locale.getDefault();
  private final TimeZone zone = TimeZone.getDefault();

  @Before
  public void startCloud() throws Exception
  {
    server = CloudStandIn.start();
    CloudStandIn.devices.clear();
    ctx.getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE).edit().putBoolean("isAcceptPrivacy", true).commit();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
  }

  /** The map SDK (job 18) would fetch its tiles and check its key at its makers' servers. */
  @Before
  public void offlineMap()
  {
    com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false);
  }

  /**
   * A microphone that gives its sound as fast as it is spoken, as a phone's does: a read of n bytes takes their time
   * (16-bit mono). The host's own returns at once, and a talk loop would then send without pause.
   */
  @Before
  public void realTimeMicrophone()
  {
    microphone();
  }

  public static void microphone()
  {
    ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource()
    {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
      {
        try
        {
          Thread.sleep(size * 1000L / 2 / rec.getSampleRate());
        }
        catch (InterruptedException e)
        {
          return 0;
        }
        return size;
      }
    });
  }

  /**
   * Each test gets new app storage, but lxIpc's folder paths and FileProvider's path cache are statics
   * kept from the test that set them first: point both at this test's storage.
   */
  @Before
  public void freshFolders() throws Exception
  {
    lxIpc.initPaths(ctx);
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
  }

  /** A test may play a phone in another language or time zone; the next test gets this machine's again. */
  @After
  public void restoreLocaleAndZone()
  {
    Locale.setDefault(locale);
    TimeZone.setDefault(zone);
  }

  @After
  public void stopAll()
  {
    lxDialog.getInstance().close();
    for (lxIpc ipc : new ArrayList<>(lxManager.IpcList))
      lxManager.getInstance().DelDev(ctx, ipc.getDid());
    lxManager.getInstance().mIpc = null;
    ActivityHome.CurIpc = null;
    CloudStandIn.stop();
  }

  /**
   * A camera registered at the cloud with password PWD and added in the app. Its DID ends with the IMEI's last six
   * digits, and the camera stand-in keeps one camera per DID for the whole run: tests that change a camera use their own.
   */
  protected lxIpc camera(String imei, String devtype)
  {
    CloudStandIn.addDevice(imei, "CAM" + imei.substring(imei.length() - 6), PWD, devtype);
    lxIpc ipc = new lxIpc(ctx, "CAM" + imei.substring(imei.length() - 6), imei, MD5Util.MD5D(PWD), "cam " + imei.substring(imei.length() - 4), server, devtype, false);
    lxManager.getInstance().AddDev(ctx, ipc);
    lxManager.getInstance().lgSetLastOperateDID(ctx, ipc.getDid());
    return ipc;
  }

  protected ActivityHome home()
  {
    ActivityHome act = Robolectric.buildActivity(ActivityHome.class).setup().get();
    idle();
    return act;
  }

  /** Runs posted work until the condition holds, for up to 15 s (worker threads post back). */
  protected static boolean waitFor(BooleanSupplier cond) throws InterruptedException
  {
    for (int i = 0; i < 300; i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      if (cond.getAsBoolean())
        return true;
      Thread.sleep(50);
    }
    return false;
  }

  protected static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static String toast()
  {
    return ShadowToast.getTextOfLatestToast();
  }

  /** Clicks a compound view: the view itself or the first view inside it that takes clicks; a disabled view takes none. */
  public static boolean click(View v)
  {
    if (!v.isEnabled())
      return false;
    if (v.hasOnClickListeners() || !(v instanceof ViewGroup))
      return v.performClick();
    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
      if (click(((ViewGroup) v).getChildAt(i)))
        return true;
    return false;
  }

  /** Clicks what shows the label under root (rows built in code have no id). */
  public static boolean clickText(View root, String label)
  {
    View v = findText(root, label);
    if (v == null)
      return false;
    while (!v.hasOnClickListeners() && v.getParent() instanceof View)
      v = (View) v.getParent();
    return v.isEnabled() && v.performClick();
  }

  protected static TextView findText(View v, String label)
  {
    if (v == null || !v.isShown())
      return null;
    if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
      return (TextView) v;
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
      {
        TextView t = findText(((ViewGroup) v).getChildAt(i), label);
        if (t != null)
          return t;
      }
    return null;
  }

  protected static Dialog dialog()
  {
    Dialog d = ShadowDialog.getLatestDialog();
    return d != null && d.isShowing() ? d : null;
  }

  /** Types the texts into the open lxDialog's input rows, in order, then presses its button labelled ok. */
  protected static void typeInDialog(String ok, String... texts)
  {
    View root = dialog().getWindow().getDecorView();
    List<lgInputView> ipts = collect(root, lgInputView.class, new ArrayList<>());
    for (int i = 0; i < texts.length; i++)
      ipts.get(i).setText(texts[i]);
    clickText(root, ok);
  }

  /** The views of the given type under v, in layout order. */
  protected static <T extends View> List<T> collect(View v, Class<T> type, List<T> out)
  {
    if (type.isInstance(v))
      out.add(type.cast(v));
    else if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
        collect(((ViewGroup) v).getChildAt(i), type, out);
    return out;
  }

  /** Taps a tab button until its fragment is shown: the tab bar ignores taps for 300 ms after a switch (or the start). */
  protected static <T extends Fragment> T tab(ActivityHome act, int btn, Class<T> cls) throws InterruptedException
  {
    waitFor(() -> {
      click(act.findViewById(btn));
      Fragment f = act.getSupportFragmentManager().findFragmentByTag(cls.getName());
      return f != null && !f.isHidden();
    });
    idle();
    return cls.cast(act.getSupportFragmentManager().findFragmentByTag(cls.getName()));
  }

  protected static FrgmMainLiveview live(ActivityHome act) throws InterruptedException
  {
    return tab(act, R.id.ActMainBarDevBtn, FrgmMainLiveview.class);
  }

  /** Presses the Live play button and waits until frames cover the "connecting" view. */
  protected static boolean play(FrgmMainLiveview lv) throws InterruptedException
  {
    lv.getView().findViewById(R.id.ActStPlayReconnect).performClick();
    return waitFor(() -> lv.getView().findViewById(R.id.ActStPlayCntView).getVisibility() == View.GONE);
  }

  /** The screens the application keeps open for exit(); a closed screen must leave it. */
  @SuppressWarnings("unchecked")
  protected static List<Activity> screens() throws Exception
  {
    Field list = lgApplication.class.getDeclaredField("mActList");
    list.setAccessible(true);
    return (List<Activity>) list.get(lgApplication.getInstance());
  }

  /** True when the open dialog shows this text. */
  protected static boolean dialogShows(String text)
  {
    return dialog() != null && findText(dialog().getWindow().getDecorView(), text) != null;
  }

  /** Presses OK (or Cancel) of the open lxDialog. */
  protected static void answerDialog(boolean ok)
  {
    dialog().findViewById(ok ? R.id.lxDialogOk : R.id.lxDialogCancel).performClick();
    idle();
  }
}
