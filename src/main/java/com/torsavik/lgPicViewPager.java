package com.torsavik;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The photo viewer's pager: one picture per page, swiping between them. */
public class lgPicViewPager extends ViewPager
{
  public lgPicViewPager(Context context)
  {
    super(context);
  }

  public lgPicViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    try
    {
      return super.onInterceptTouchEvent(ev);
    }
    catch (IllegalArgumentException e)
    {
      // A second finger going up during a swipe may leave the pager with an invalid pointer index.
      return false;
    }
  }
}
