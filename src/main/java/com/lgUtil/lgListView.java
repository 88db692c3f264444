package com.lgUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView for use inside a ScrollView: it measures every row, so it is as tall as its content. */
public class lgListView extends ListView
{
  public lgListView(Context context)
  {
    super(context);
  }

  public lgListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
  }
}
