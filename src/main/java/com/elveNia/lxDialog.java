/*
 * Every show* goes through open, which closes the current dialog and stores the callback and id,
 * then fills the shared layout and calls show. The handlers copy mCbk and mId before calling
 * close, because close clears them and the callback may start a new dialog at once. mIpts and
 * mChose live only as long as their dialog, while the typed texts are kept in mIptStrs after it
 * closes. A pending timeout belongs to the dialog that set it and is cancelled by close.
 */
package com.elveNia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.suntekcam.mykj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app-wide dialog. One instance, at most one dialog on screen: every show* replaces the one
 * showing. The id passed to a show* call comes back unchanged in the callback. A button or pick
 * first takes the typed texts, then dismisses, then calls back, so a callback may open the next
 * dialog and may still read getIptStrs.
 */
public class lxDialog implements View.OnClickListener, DialogInterface.OnCancelListener,
    AdapterView.OnItemClickListener
{
  private static final String TAG = "lxDialog";

  public interface Callback
  {
    void onlxDialogCommit(int id);
    void onlxDialogCancel(int id);
    void onlxDialogDismiss(int id);
    void onlxDialogTimeOut(int id);
    void onlxDialotChose(int id, Map.Entry<String, Integer> entry);
  }

  /** One input row of showIpt: its type, hint and pre-filled text. */
  public static class IptInFo
  {
    public lgInputView.Type type;
    public String hint;
    public String text;

    public IptInFo(lgInputView.Type type, String hint)
    {
      this(type, hint, null);
    }

    public IptInFo(lgInputView.Type type, String hint, String text)
    {
      this.type = type;
      this.hint = hint;
      this.text = text;
    }
  }

  private static lxDialog Instance = null;

  public static synchronized lxDialog getInstance()
  {
    if (Instance == null)
      Instance = new lxDialog();
    return Instance;
  }

  private Dialog mDlg = null;
  private Callback mCbk = null;
  private int mId = 0;
  private final List<lgInputView> mIpts = new ArrayList<>();
  private List<String> mIptStrs = null;
  private final List<Map.Entry<String, Integer>> mChose = new ArrayList<>();
  private Handler mHandler = null;
  /**
   * Posted only by showLoad with a positive timeout, so the callback gets the id of the spinner it
   * belonged to.
   */
  private final Runnable mTimeOut = new Runnable()
  {
    @Override
    public void run()
    {
      Callback cb = mCbk;
      int id = mId;
      close();
      if (cb != null)
        cb.onlxDialogTimeOut(id);
    }
  };

  private lxDialog()
  {
  }

  public boolean isShowing()
  {
    return mDlg != null && mDlg.isShowing();
  }

  /** The texts of the last input dialog in IptInFo order; live while it is still showing. */
  public List<String> getIptStrs()
  {
    // While an input dialog is showing, the texts are read fresh; after it has closed, the texts
    // taken at the button tap remain. Closing by back or an outside tap takes none, so the result
    // is then null, because showIpt resets it.
    if (!mIpts.isEmpty())
      mIptStrs = readIpts();
    return mIptStrs;
  }

  /** Safe to call at any time, also with nothing showing. */
  public void close()
  {
    // Removing the timer first keeps an old spinner's timeout from closing a later dialog.
    if (mHandler != null)
      mHandler.removeCallbacks(mTimeOut);
    Dialog d = mDlg;
    // State is cleared before dismiss, so nothing here still points at the old dialog if dismiss
    // throws; a failure is only logged.
    mDlg = null;
    mCbk = null;
    mIpts.clear();
    mChose.clear();
    if (d != null)
    {
      try
      {
        d.dismiss();
      }
      catch (Exception e)
      {
        Log.w(TAG, "close: " + e);
      }
    }
  }

  /** A spinner; timeoutMs > 0 closes it after that time and reports onlxDialogTimeOut. */
  public void showLoad(Context ctx, Callback cb, int id, long timeoutMs, String msg)
  {
    // Not cancelable and without buttons, so only the timeout or a close call ends it; with a
    // timeoutMs of 0 it stays until close.
    View v = open(ctx, cb, id, null, msg, false);
    if (v == null)
      return;
    v.findViewById(R.id.lxDialogLoad).setVisibility(View.VISIBLE);
    v.findViewById(R.id.lxDialogBtns).setVisibility(View.GONE);
    if (timeoutMs > 0)
    {
      // One Handler on the main looper, made on first use and kept for later spinners.
      if (mHandler == null)
        mHandler = new Handler(Looper.getMainLooper());
      mHandler.postDelayed(mTimeOut, timeoutMs);
    }
    show();
  }

  public void showPrompt(Context ctx, Callback cb, int id, String msg)
  {
    showPrompt(ctx, cb, id, null, msg, null, null);
  }

  public void showPrompt(Context ctx, Callback cb, int id, String title, String msg, String cancelText, String okText)
  {
    View v = open(ctx, cb, id, title, msg, true);
    if (v == null)
      return;
    // A null text keeps the button's label from the layout.
    if (cancelText != null)
      ((Button) v.findViewById(R.id.lxDialogCancel)).setText(cancelText);
    if (okText != null)
      ((Button) v.findViewById(R.id.lxDialogOk)).setText(okText);
    show();
  }

  /** OK only; with a null cb, OK just closes. */
  public void showPromptOk(Context ctx, Callback cb, int id, String msg)
  {
    View v = open(ctx, cb, id, null, msg, true);
    if (v == null)
      return;
    // With Cancel hidden, OK still goes through onClick, which closes the dialog and returns at
    // once when cb is null.
    v.findViewById(R.id.lxDialogCancel).setVisibility(View.GONE);
    show();
  }

  public void showIpt(Context ctx, Callback cb, int id, String title, List<IptInFo> ipts)
  {
    showIpt(ctx, cb, id, title, true, ipts);
  }

  /** One input row per IptInFo. Not cancelable means back and outside taps do nothing. */
  public void showIpt(Context ctx, Callback cb, int id, String title, boolean cancelable, List<IptInFo> ipts)
  {
    View v = open(ctx, cb, id, title, null, cancelable);
    if (v == null)
      return;
    // Reset so that getIptStrs cannot return texts from an earlier input dialog.
    mIptStrs = null;
    LinearLayout box = v.findViewById(R.id.lxDialogIpts);
    box.setVisibility(View.VISIBLE);
    int w = dlgWidth(ctx) - v.getPaddingLeft() - v.getPaddingRight();
    // On a screen 1080 px wide the dialog is 864 px; with 32 px of padding on each side a row is
    // 800 x 120, and lgInputView then sets its text to 120 / 2.8, about 42.9 px.
    int h = (int) (w * 0.15f);
    if (ipts != null)
    {
      for (IptInFo in : ipts)
      {
        lgInputView iv = new lgInputView(ctx);
        // A null entry gives an empty TEXT row; mIpts keeps the order of ipts, and getIptStrs
        // returns the texts in that order.
        iv.setType(in == null ? lgInputView.Type.TEXT : in.type, in == null ? null : in.text, in == null ? "" : in.hint);
        box.addView(iv, new LinearLayout.LayoutParams(w, h));
        mIpts.add(iv);
      }
    }
    show();
  }

  /** Single choice over the entries in the map's own order; the entry whose key is curKey is checked. */
  public void showChose(Context ctx, Callback cb, int id, Map<String, Integer> items, String curKey)
  {
    View v = open(ctx, cb, id, null, null, true);
    if (v == null)
      return;
    v.findViewById(R.id.lxDialogOk).setVisibility(View.GONE);
    List<String> keys = new ArrayList<>();
    if (items != null)
    {
      for (Map.Entry<String, Integer> e : items.entrySet())
      {
        // mChose and keys are filled in the same order, so a row's position indexes its entry in
        // onItemClick.
        mChose.add(e);
        keys.add(e.getKey());
      }
    }
    ListView lv = v.findViewById(R.id.lxDialogList);
    lv.setVisibility(View.VISIBLE);
    lv.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_single_choice, keys));
    // A null or unknown curKey leaves every row unchecked.
    int cur = (curKey == null) ? -1 : keys.indexOf(curKey);
    if (cur >= 0)
      lv.setItemChecked(cur, true);
    lv.setOnItemClickListener(this);
    show();
  }

  private int dlgWidth(Context ctx)
  {
    // 80 percent of the screen width in pixels, for example 864 on a screen 1080 px wide.
    return (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.8f);
  }

  /** Closes what is showing and builds a new dialog; null when ctx cannot host one. */
  private View open(Context ctx, Callback cb, int id, String title, String msg, boolean cancelable)
  {
    close();
    // The old dialog is already gone even when this returns null, so the caller shows nothing.
    if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing()))
      return null;
    mCbk = cb;
    mId = id;
    Dialog d = new Dialog(ctx);
    // The no-title feature must be requested before setContentView; the layout brings its own
    // title view.
    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View v = LayoutInflater.from(ctx).inflate(R.layout.lx_dialog, null, false);
    TextView tt = v.findViewById(R.id.lxDialogTitle);
    TextView tm = v.findViewById(R.id.lxDialogMsg);
    tt.setText(title);
    tt.setVisibility(title == null ? View.GONE : View.VISIBLE);
    tm.setText(msg);
    tm.setVisibility(msg == null ? View.GONE : View.VISIBLE);
    v.findViewById(R.id.lxDialogLoad).setVisibility(View.GONE);
    v.findViewById(R.id.lxDialogIpts).setVisibility(View.GONE);
    v.findViewById(R.id.lxDialogList).setVisibility(View.GONE);
    v.findViewById(R.id.lxDialogOk).setOnClickListener(this);
    v.findViewById(R.id.lxDialogCancel).setOnClickListener(this);
    // cancelable governs both the back key and outside taps, and either one reaches onCancel.
    d.setContentView(v, new ViewGroup.LayoutParams(dlgWidth(ctx), ViewGroup.LayoutParams.WRAP_CONTENT));
    d.setCancelable(cancelable);
    d.setCanceledOnTouchOutside(cancelable);
    d.setOnCancelListener(this);
    mDlg = d;
    return v;
  }

  private void show()
  {
    try
    {
      mDlg.show();
      Window w = mDlg.getWindow();
      if (w != null)
      {
        // Done after show, once the window exists, so setLayout applies the 80 percent width to
        // the window itself.
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.setLayout(dlgWidth(mDlg.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    }
    catch (Exception e)
    {
      Log.w(TAG, "show: " + e);
      // If showing fails, the state is dropped and no callback is made.
      close();
    }
  }

  private List<String> readIpts()
  {
    List<String> l = new ArrayList<>();
    for (lgInputView iv : mIpts)
      l.add(iv.getText());
    return l;
  }

  @Override
  public void onClick(View v)
  {
    Callback cb = mCbk;
    int id = mId;
    // Texts are read before close, since close empties mIpts.
    if (!mIpts.isEmpty())
      mIptStrs = readIpts();
    close();
    if (cb == null)
      return;
    // The only other button with this listener is Cancel, which reports onlxDialogCancel.
    if (v.getId() == R.id.lxDialogOk)
      cb.onlxDialogCommit(id);
    else
      cb.onlxDialogCancel(id);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
  {
    Callback cb = mCbk;
    int id = mId;
    // Without a matching entry the dialog still closes, but no callback follows.
    Map.Entry<String, Integer> e = (position >= 0 && position < mChose.size()) ? mChose.get(position) : null;
    close();
    if (cb != null && e != null)
      cb.onlxDialotChose(id, e);
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    // A cancel from a dialog that has already been replaced is ignored, so it cannot close the
    // current one.
    if (dialog != mDlg)
      return;
    Callback cb = mCbk;
    int id = mId;
    close();
    if (cb != null)
      cb.onlxDialogDismiss(id);
  }
}
