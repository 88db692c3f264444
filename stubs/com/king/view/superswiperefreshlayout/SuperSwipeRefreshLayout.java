/*
 * Stands in for com.king.view:superswiperefreshlayout, which the registry does not serve. Built on the
 * support library's SwipeRefreshLayout: its pull-down gives onRefresh(TOP); pulling up while the list
 * cannot scroll further down gives onRefresh(BOTTOM). setDirection limits which of the two fire.
 */
package com.king.view.superswiperefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout
{
  public enum Direction
  {
    TOP, BOTTOM, BOTH
  }

  public interface OnRefreshListener
  {
    void onRefresh(Direction direction);
  }

  private Direction mDirection = Direction.BOTH;
  private OnRefreshListener mListener = null;
  private float DownY = -1;
  private boolean Fired = false;
  private final int Slop;

  public SuperSwipeRefreshLayout(Context context)
  {
    this(context, null);
  }

  public SuperSwipeRefreshLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Slop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        if (mDirection == Direction.BOTTOM || mListener == null)
          setRefreshing(false);
        else
          mListener.onRefresh(Direction.TOP);
      }
    });
  }

  public void setOnRefreshListener(OnRefreshListener l)
  {
    mListener = l;
  }

  public void setDirection(Direction d)
  {
    mDirection = (d == null) ? Direction.BOTH : d;
  }

  private View target()
  {
    for (int i = 0; i < getChildCount(); i++)
      if (!(getChildAt(i) instanceof ImageView))
        return getChildAt(i);
    return null;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    switch (ev.getActionMasked())
    {
      case MotionEvent.ACTION_DOWN:
        DownY = ev.getY();
        Fired = false;
        break;
      case MotionEvent.ACTION_MOVE:
        View t = target();
        if (!Fired && DownY >= 0 && DownY - ev.getY() > Slop && isEnabled() && !isRefreshing()
            && mDirection != Direction.TOP && mListener != null && t != null && !t.canScrollVertically(1))
        {
          Fired = true;
          setRefreshing(true);
          mListener.onRefresh(Direction.BOTTOM);
        }
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(ev);
  }
}
