package com.elveNia;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lgUtil.lgUtil;
import com.suntekcam.mykj.R;

/** Placeholder for an empty list: an image above a line of text, centred. */
public class lxEmptyView extends FrameLayout
{
  private ImageView Img = null;
  private TextView TxView = null;
  private float VW = 0, VH = 0;

  public lxEmptyView(@NonNull Context context)
  {
    super(context);
    Init(context);
  }

  public lxEmptyView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lxEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    View root = LayoutInflater.from(c).inflate(R.layout.lx_empty_view, this, true);
    Img = root.findViewById(R.id.lxEmptyView_img);
    TxView = root.findViewById(R.id.lxEmptyView_text);
  }

  public void set(int imgRes, String text)
  {
    if (imgRes > 0)
      Img.setImageResource(imgRes);
    TxView.setText(text);
  }

  public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
  {
    super.setLayoutParams(layoutParams);
    if (layoutParams.width < 0 || layoutParams.height < 0)
      return;
    VW = layoutParams.width;
    VH = layoutParams.height;
    updateFrame(VW, VH);
  }

  /** The image is 40 % of the smaller side; the text row below it is a quarter of that. */
  private void updateFrame(float w, float h)
  {
    if (w <= 0 || h <= 0)
      return;
    float A = Math.min(w, h) * 0.4f;
    float th = A / 4;
    float y = (h - A - th) / 2;
    lgUtil.setViewFLayout((w - A) / 2, y, A, A, Img);
    lgUtil.setViewFLayout(0, y + A, w, th, TxView);
    TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, th / 1.8f);
  }
}
