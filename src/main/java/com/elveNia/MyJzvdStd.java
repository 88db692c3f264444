package com.elveNia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The player view of the local playback screen. It forwards progress and completion to
 * Interface, and its full-screen button asks the host to rotate instead of using the library's
 * own full-screen window.
 */
public class MyJzvdStd extends JzvdStd
{
  public interface Callback
  {
    void onProgress(int progress, long positionMs, long durationMs);
    void onStateAutoComplete();
    void willEnterFullscreen();
  }

  public Callback Interface = null;

  public MyJzvdStd(Context context)
  {
    super(context);
  }

  public MyJzvdStd(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public void onProgress(int progress, long position, long duration)
  {
    super.onProgress(progress, position, duration);
    if (Interface != null)
      Interface.onProgress(progress, position, duration);
  }

  @Override
  public void onStateAutoComplete()
  {
    super.onStateAutoComplete();
    if (Interface != null)
      Interface.onStateAutoComplete();
  }

  @Override
  public void gotoScreenFullscreen()
  {
    if (Interface != null)
      Interface.willEnterFullscreen();
  }

  /** The frame on screen, or null when no frame is available. */
  public Bitmap getBitmap()
  {
    return (textureView != null && textureView.isAvailable()) ? textureView.getBitmap() : null;
  }
}
