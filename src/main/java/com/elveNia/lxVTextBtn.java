/*
 * Builds a tappable tile with an image above a text label, each with a normal and a selected look.
 * Set stores the image ids and text colours and applies them through Select, which the caller uses
 * to switch states. setLayoutParams saves the size, and updateFrame sizes the image as a share of
 * the square area left after top and bottom padding, with the text in the strip beneath. Clicks on
 * the tile reach the OnClick callback unless they come within TimeOut milliseconds of the previous
 * accepted click.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Color;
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

public class lxVTextBtn extends FrameLayout implements View.OnClickListener
{
  private static final String TAG = "lxVTextBtn";

  private Context Cntx = null;
  private View MainView = null;
  private ImageView BtnImg = null;
  private TextView TxView = null;

  private boolean Select = false;
  private int NorImgId = -1;
  private int SelImgId = -1;
  private int NorTCol = 0;
  private int SelTCol = 0;

  public OnClick Interface = null;
  private float TPd = 0;
  private float BPd = 0;
  /**
   * Share of the usable height given to the image; the rest holds the text strip.
   */
  private float ImgSel = 0.60f;

  private float VW = 0;
  private float VH = 0;

  public interface OnClick
  {
    void lxVTextBtnOnClick(lxVTextBtn btn);
  }

  public lxVTextBtn(@NonNull Context context)
  {
    super(context);
    Init(context);
  }

  public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    Cntx = c;
    View root = (LayoutInflater.from(c)).inflate(R.layout.lx_v_text_btn, this, true);

    MainView = root.findViewById(R.id.lxVTextBtn_mainView);
    BtnImg   = root.findViewById(R.id.lxVTextBtn_img);
    TxView   = root.findViewById(R.id.lxVTextBtn_text);

    MainView.setOnClickListener(this);
  }

  public String GetText()
  {
    return (null == TxView) ? "" : TxView.getText().toString();
  }

  public void Set(int norImgId, int selImgId, String s, int norTextCol, int selTextCol)
  {
    if (null == BtnImg || null == TxView)
      return;
    NorImgId = norImgId;
    SelImgId = selImgId;

    NorTCol  = norTextCol;
    SelTCol  = selTextCol;

    TxView.setText(s);

    // Reapplies the current selection so the new images and colours show at once.
    Select(Select);
  }

  public boolean   isSelect()
  {
    return Select;
  }

  public void Select(boolean select)
  {
    Select = select;
    int img = NorImgId;
    int col = NorTCol;
    if (Select)
    {
      img = SelImgId;
      col = SelTCol;
    }
    // An id of 0 or less (the default is -1) leaves a transparent background instead of loading a
    // resource.
    if (img > 0){
      BtnImg.setBackgroundResource(img);
    }
    else
      BtnImg.setBackgroundColor(Color.TRANSPARENT);
    TxView.setTextColor(col);
  }

  public void setTBPading(float tPadding, float bPadding)
  {
    TPd = tPadding;
    BPd = bPadding;
    updateFrame(VW,VH);
  }

  public void setImgSel(float selv)
  {
    ImgSel = selv;
    updateFrame(VW, VH);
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

  private void updateFrame(float w, float h)
  {
    if (w <= 0 || h <= 0)
      return;
    // Example with a 200 x 300 tile, 10 px top and bottom padding and 0.6 share: A 200, B 180,
    // image 108 px at (46,60), text strip 72 px high from y 168, text size 48 px.
    float A = Math.min(w, h);
    float B = A - (TPd + BPd);
    float C = ImgSel * B;
    float d = B - C;
    float E = (h - B) / 2 ;

    lgUtil.setViewFLayout((w - C) / 2, E, C, C, BtnImg);
    lgUtil.setViewFLayout(0, E + C, w, d, TxView);
    TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, d / 1.5f);
  }


//布局文字和图片, 根据文字高度以及文字字体大小, 调整图片大小
  public void layoutByTextheight(float text_height) {

    // Uses the stored size and ignores the padding and share: for a 200 x 300 tile and 60 px text,
    // the text sits at y 240 with size 30 px and a 196 px image sits at (2,20).
    float A = Math.min(VW, VH);
    float C = A-4;
    lgUtil.setViewFLayout( 0, VH -text_height, VW, text_height, TxView);
    TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_height / 2);

    lgUtil.setViewFLayout((VW - C) / 2, (VH - text_height-A) / 2, C, C, BtnImg);

  }

  private long ClickTime = 0;
  /**
   * Click debounce window in milliseconds.
   */
  private long TimeOut = 10;
  public void setClickTimeOut(long timeout)
  {
    TimeOut = timeout;
  }
  public void resetClickTime()
  {
    // Starting the window now makes clicks within the next TimeOut milliseconds get dropped.
    ClickTime = System.currentTimeMillis();
  }

  public void onClick(View v)
  {
    long cTimes = System.currentTimeMillis();
    // Dropped clicks do not update ClickTime, so the window is measured from the last accepted
    // click or reset.
    if (cTimes - ClickTime <= TimeOut)
      return;
    ClickTime = cTimes;
    switch (v.getId())
    {
      case R.id.lxVTextBtn_mainView:
      {
        if (null != Interface)
          Interface.lxVTextBtnOnClick(this);
      }
      break;
    }
  }

}
