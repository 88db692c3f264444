/*
 * The scroll callback and dispatchDraw share Refreshing. The callback sets it and asks for more
 * rows, drawing spins the arc while it stays set, and FinishRefresh clears it, which must happen
 * before another load can fire.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Load-more ListView: when the list comes to rest on its last row it calls
 * Interface.onlgListViewRefresh once and spins an arc at the bottom until FinishRefresh.
 * The caller owns the timeout. With ItemHasClickable false, buttons inside rows cannot take
 * focus, so a tap on the row still reaches OnItemClickListener.
 */
public class lgRefreshListView extends ListView implements AbsListView.OnScrollListener
{
  public interface Callback
  {
    void onlgListViewRefresh();
  }

  public Callback Interface = null;
  public boolean ItemHasClickable = true;

  private boolean Refreshing = false;
  private float Angle = 0;
  private final Paint ArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF ArcRect = new RectF();

  public lgRefreshListView(Context context)
  {
    super(context);
    Init(context);
  }

  public lgRefreshListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lgRefreshListView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    ArcPaint.setStyle(Paint.Style.STROKE);
    ArcPaint.setColor(0xFF5298FF);
    // The list listens to its own scrolling; a later setOnScrollListener call would replace this
    // and stop load-more.
    setOnScrollListener(this);
  }

  public boolean isRefreshing()
  {
    return Refreshing;
  }

  public void FinishRefresh()
  {
    Refreshing = false;
    invalidate();
  }

  @Override
  public void onViewAdded(View child)
  {
    super.onViewAdded(child);
    if (!ItemHasClickable && child instanceof ViewGroup)
      ((ViewGroup) child).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Only the moment scrolling stops counts, and not while a load runs or when there are no rows.
    if (scrollState != SCROLL_STATE_IDLE || Refreshing || Interface == null || getCount() == 0)
      return;
    // With 20 rows, coming to rest with row 19 visible triggers a load; getCount includes header
    // and footer views, so those count as rows here.
    if (getLastVisiblePosition() >= getCount() - 1)
    {
      Refreshing = true;
      invalidate();
      Interface.onlgListViewRefresh();
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
    if (!Refreshing)
      return;
    // On a 1080 x 1600 list, r is 43.2, the centre is at 540, 1513.6, and the stroke is 14.4 px
    // wide.
    float r = Math.min(getWidth(), getHeight()) * 0.04f;
    float cx = getWidth() / 2f, cy = getHeight() - r * 2;
    ArcPaint.setStrokeWidth(r / 3);
    ArcRect.set(cx - r, cy - r, cx + r, cy + r);
    canvas.drawArc(ArcRect, Angle, 270, false, ArcPaint);
    // At 12 degrees per frame a full turn takes 30 frames; postInvalidateOnAnimation keeps frames
    // coming until Refreshing is false.
    Angle = (Angle + 12) % 360;
    postInvalidateOnAnimation();
  }
}
