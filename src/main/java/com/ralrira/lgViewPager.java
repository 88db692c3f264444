package com.ralrira;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager whose swiping can be locked (while a page is being edited). setCurrentItem still works. */
public class lgViewPager extends ViewPager
{
  private boolean Scroll = true;

  public lgViewPager(Context context)
  {
    super(context);
  }

  public lgViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setScroll(boolean scroll)
  {
    Scroll = scroll;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    return Scroll && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    return Scroll && super.onTouchEvent(ev);
  }
}
