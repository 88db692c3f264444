package com.elveNia;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lgUtil.lgUtil;
import com.suntekcam.mykj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip: equal-width text bars with an indicator line under the selected one. Bars are told
 * apart by their Uid, compared with equals(), so Uids need not be positions.
 */
public class lxSelBarView extends FrameLayout implements View.OnClickListener
{
  public static class lxSelBar
  {
    public Object Uid;
    public String text;

    public lxSelBar(String text, Object uid)
    {
      this.text = text;
      this.Uid = uid;
    }
  }

  public interface OnClick
  {
    void lxSelBarViewClick(lxSelBarView sender, lxSelBar item);
  }

  public OnClick Interface = null;

  private FrameLayout BarsView = null;
  private View IndView = null;
  private final List<lxSelBar> mList = new ArrayList<>();
  private final List<TextView> mTexts = new ArrayList<>();
  private int SelIdx = -1;
  private int NorTCol = 0xB3FFFFFF, SelTCol = 0xFFFFFFFF, IndCol = 0xFFFFFFFF;
  private boolean EnableTouch = true;
  private float VW = 0, VH = 0;

  public lxSelBarView(@NonNull Context context)
  {
    super(context);
    Init(context);
  }

  public lxSelBarView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lxSelBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    View root = LayoutInflater.from(c).inflate(R.layout.lx_sel_bar_view, this, true);
    BarsView = root.findViewById(R.id.lxSelBarView_bars);
    IndView = root.findViewById(R.id.lxSelBarView_ind);
  }

  public void Add(lxSelBar bar)
  {
    if (bar == null)
      return;
    mList.add(bar);
    TextView tv = new TextView(getContext());
    tv.setGravity(Gravity.CENTER);
    tv.setSingleLine(true);
    tv.setText(bar.text);
    tv.setOnClickListener(this);
    BarsView.addView(tv);
    mTexts.add(tv);
    if (SelIdx < 0)
      SelIdx = 0;
    update();
  }

  /** Replaces the bars with a copy of the list, keeping the selection index when still valid. */
  public void setList(List<lxSelBar> list)
  {
    int sel = SelIdx;
    mList.clear();
    mTexts.clear();
    BarsView.removeAllViews();
    SelIdx = -1;
    if (list != null)
      for (lxSelBar b : new ArrayList<>(list))
        Add(b);
    if (sel >= 0 && sel < mList.size())
      SelIdx = sel;
    update();
  }

  public List<lxSelBar> getList()
  {
    return mList;
  }

  public lxSelBar getItem(int idx)
  {
    return (idx < 0 || idx >= mList.size()) ? null : mList.get(idx);
  }

  public lxSelBar getSelItem()
  {
    return getItem(SelIdx);
  }

  public int getSelIdx()
  {
    return SelIdx;
  }

  /** Index of the bar whose Uid equals uid, or -1. */
  public int getIndx(Object uid)
  {
    for (int i = 0; i < mList.size(); i++)
    {
      Object u = mList.get(i).Uid;
      if (u == null ? uid == null : u.equals(uid))
        return i;
    }
    return -1;
  }

  /** Selects the bar with this Uid; an unknown Uid leaves the selection alone. */
  public void setSelect(Object uid)
  {
    int idx = getIndx(uid);
    if (idx < 0)
      return;
    SelIdx = idx;
    update();
  }

  public void setTextColor(int col)
  {
    NorTCol = col;
    update();
  }

  /** selTextCol colours the selected bar's text, indCol the line under it. */
  public void setSelColor(int selTextCol, int indCol)
  {
    SelTCol = selTextCol;
    IndCol = indCol;
    update();
  }

  public void setEnableTouch(boolean en)
  {
    EnableTouch = en;
  }

  public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
  {
    super.setLayoutParams(layoutParams);
    if (layoutParams.width < 0 || layoutParams.height < 0)
      return;
    VW = layoutParams.width;
    VH = layoutParams.height;
    update();
  }

  /** With 1080x154 and 4 bars: each bar 270 wide, text 51 px; the line is 135x4 under bar SelIdx. */
  private void update()
  {
    for (int i = 0; i < mTexts.size(); i++)
      mTexts.get(i).setTextColor(i == SelIdx ? SelTCol : NorTCol);
    IndView.setBackgroundColor(IndCol);
    IndView.setVisibility(SelIdx >= 0 ? View.VISIBLE : View.INVISIBLE);
    int n = mTexts.size();
    if (VW <= 0 || VH <= 0 || n == 0)
      return;
    float bw = VW / n;
    float ih = Math.max(2, VH * 0.03f);
    for (int i = 0; i < n; i++)
    {
      TextView tv = mTexts.get(i);
      lgUtil.setViewFLayout(bw * i, 0, bw, VH - ih, tv);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, VH / 3);
    }
    lgUtil.setViewFLayout(bw * Math.max(SelIdx, 0) + bw / 4, VH - ih, bw / 2, ih, IndView);
  }

  @Override
  public void onClick(View v)
  {
    int idx = mTexts.indexOf(v);
    if (!EnableTouch || idx < 0)
      return;
    SelIdx = idx;
    update();
    if (Interface != null)
      Interface.lxSelBarViewClick(this, mList.get(idx));
  }
}
