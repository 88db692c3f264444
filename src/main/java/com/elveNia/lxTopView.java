/*
 * Draws a top bar with a left button, a centred title, and two right buttons that share the same
 * slot, the second one hidden at first. setLayoutParams saves the size, reads an offset TbH from
 * lgUtil.getBarHeight, and derives the button height BtH, after which setFrame places every child
 * below that offset. setRlBtnType switches between square icon buttons and wider text buttons and
 * lays the bar out again. Each button click is reported through the public Interface field with
 * the matching Type.
 */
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lgUtil.lgUtil;
import com.suntekcam.mykj.R;

public class lxTopView extends FrameLayout implements View.OnClickListener
{
  private static final String TAG = "lxTopView";

  private Context Cntx = null;
  private View MainView = null;
  private View StView = null;
  private Button LeftImg = null;
  private TextView TxView = null;
  private Button RightImg = null;
  private Button RightBtn2 = null;

  /**
   * Public field that callers assign directly; clicks are dropped while it is null.
   */
  public Callback Interface = null;
  private float MvX = 0;
  private float MvY = 0;

  private float TbH = 0;
  private float BtH = 0;

  /**
   * Any value other than 0 selects the wide, text-aligned layout in setFrame.
   */
  private int rlBtnType = 0; // 0:只有图标 1: 两边显示文字

  public enum Type
  {
    Nil, Left, Right,Right2,
  }

  public interface Callback
  {
    void OnlxTopViewBtnClick(lxTopView view, Type t);
  }

  public lxTopView(@NonNull Context context)
  {
    super(context);
    Init(context);
  }

  public lxTopView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lxTopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    Cntx = c;
    MainView = (LayoutInflater.from(Cntx)).inflate(R.layout.lx_top_view, this, true);

    StView  = MainView.findViewById(R.id.lxTopViewStv);
    LeftImg = MainView.findViewById(R.id.lxTopViewLeft);
    TxView  = MainView.findViewById(R.id.lxTopViewTitle);
    RightImg = MainView.findViewById(R.id.lxTopViewRight);
    RightBtn2 = MainView.findViewById(R.id.lxTopViewRight2);
    LeftImg.setOnClickListener(this);
    RightImg.setOnClickListener(this);
    RightBtn2.setOnClickListener(this);

    StView.setVisibility(View.GONE);
    // RightBtn2 uses the same rectangle as RightImg, so the caller has to choose which of the two
    // is visible.
    RightBtn2.setVisibility(View.GONE);
  }

  public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
  {
    super.setLayoutParams(layoutParams);
    if (layoutParams.width < 0 || layoutParams.height < 0)
      return;
    MvX = layoutParams.width;
    MvY = layoutParams.height;
    TbH = lgUtil.getBarHeight(Cntx);
    // Button height is the shorter side minus the offset; for example 1080 x 200 with an offset of
    // 60 gives BtH 140.
    BtH = Math.min(MvX, MvY) - TbH;
    setFrame(MvX, MvY);
  }

  public int getRlBtnType() {
    return rlBtnType;
  }

  /**
   * 设置左右按钮类型
   * @param rlBtnType 0:只显示图标 1:两边显示文字
     */
  public void setRlBtnType(int rlBtnType) {
    this.rlBtnType = rlBtnType;
    // If no size has been set yet, setFrame returns at once and the stored type is used on the
    // next setLayoutParams.
    setFrame(MvX,MvY);
  }

  private void setFrame(float w, float h)
  {
    if (w <= 0 || h <= 0)
      return;
    float xStv = 0;
    float yStv = TbH;
    float hStv = 1;
    // With BtH 140 and 1080 width, type 0 gives 140 px side slots and an 800 px title; type 1
    // gives 350 px slots and a 380 px title with 28 px inner padding.
    float w2 = rlBtnType == 0?BtH:BtH * 2.5f;
    float wTx = MvX - w2 * 2;
    float hTx = BtH;

    lgUtil.setViewFLayout(xStv, yStv, w, hStv, StView);
    lgUtil.setViewFLayout(w2, yStv, wTx, hTx, TxView);
    lgUtil.setViewFLayout(xStv, yStv, w2, hTx, LeftImg);
    lgUtil.setViewFLayout(MvX - w2, yStv, w2, hTx, RightImg);
    lgUtil.setViewFLayout(MvX - w2, yStv, w2, hTx, RightBtn2);
    // All four texts use a third of the button height, about 46.7 px in the example.
    TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtH / 3);
    LeftImg.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtH / 3);
    RightImg.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtH / 3);
    RightBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtH / 3);

    int padding = (int)(rlBtnType == 0?0:BtH * 0.2f);
    LeftImg.setPadding(padding,0,0,0);
    RightImg.setPadding(0,0,padding,0);
    RightBtn2.setPadding(0,0, padding, 0);

    LeftImg.setGravity(rlBtnType == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
    RightImg.setGravity(rlBtnType == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.END);
    RightBtn2.setGravity(rlBtnType == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.END);
  }

  public String GetText()
  {
    return (null == TxView) ? "" : TxView.getText().toString();
  }

  public void SetText(String s)
  {
    if (null != TxView)
      TxView.setText(s);
  }

  public TextView TextView()
  {
    return TxView;
  }

  public Button LeftImg()
  {
    return LeftImg;
  }

  public Button RightImg()
  {
    return RightImg;
  }

  public Button RightBtn2()
  {
    return RightBtn2;
  }

  //功能：点击事件
  @Override
  public void onClick(View v)
  {
    // The three ids map to Left, Right and Right2; this handler never reports Type.Nil.
    switch (v.getId())
    {
      case R.id.lxTopViewLeft:
      {
        if (null != Interface)
          Interface.OnlxTopViewBtnClick(this, Type.Left);
      }
      break;

      case R.id.lxTopViewRight:
      {
        if (null != Interface)
          Interface.OnlxTopViewBtnClick(this, Type.Right);
      }
      break;

      case R.id.lxTopViewRight2:
      {
        if (null != Interface)
          Interface.OnlxTopViewBtnClick(this, Type.Right2);
      }
      break;
    }
  }
}
