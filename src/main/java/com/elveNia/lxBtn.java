/*
 * Holds the selected flag and two drawable resources, and shows the one for the current state;
 * until the public Init runs, both ids are 0 and setSel shows nothing.
 */
package com.elveNia;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Two-state image button. A tap does not toggle it: callers listen with setOnClickListener and
 * call setSel once the action took effect.
 */
public class lxBtn extends ImageView
{
  private boolean Sel = false;
  private int NorRes = 0, SelRes = 0;

  public lxBtn(@NonNull Context context)
  {
    super(context);
    Init(context);
  }

  public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    // Made clickable so taps reach a click listener, since an ImageView is not clickable by
    // default.
    setClickable(true);
    setScaleType(ScaleType.FIT_CENTER);
  }

  public void Init(boolean sel, int norRes, int selRes)
  {
    NorRes = norRes;
    SelRes = selRes;
    setSel(sel);
  }

  public void setSel(boolean sel)
  {
    Sel = sel;
    int res = sel ? SelRes : NorRes;
    // A resource id of 0 or less clears the image, so a state given 0 shows nothing.
    if (res > 0)
      setImageResource(res);
    else
      setImageDrawable(null);
  }

  public boolean getSel()
  {
    return Sel;
  }
}
