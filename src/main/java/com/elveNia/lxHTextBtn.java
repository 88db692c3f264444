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

/**
 * Horizontal button: an image left of a text label, centred as one block. The twin of lxVTextBtn
 * for the bottom bars. An enabled button shows the selected image and colour and takes taps; a
 * disabled one shows the normal ones and ignores taps.
 */
public class lxHTextBtn extends FrameLayout implements View.OnClickListener
{
  private ImageView BtnImg = null;
  private TextView TxView = null;

  private boolean Enable = true;
  private int NorImgId = -1, SelImgId = -1;
  private int NorTCol = 0, SelTCol = 0;
  private float TextScl = 1.0f;
  private float VW = 0, VH = 0;

  public OnClick Interface = null;

  public interface OnClick
  {
    void lxHTextBtnOnClick(lxHTextBtn btn);
  }

  public lxHTextBtn(@NonNull Context context)
  {
    super(context);
    Init(context);
  }

  public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    View root = LayoutInflater.from(c).inflate(R.layout.lx_h_text_btn, this, true);
    BtnImg = root.findViewById(R.id.lxHTextBtn_img);
    TxView = root.findViewById(R.id.lxHTextBtn_text);
    setOnClickListener(this);
  }

  public void Set(int norImgId, int selImgId, String s, int norTextCol, int selTextCol)
  {
    NorImgId = norImgId;
    SelImgId = selImgId;
    NorTCol = norTextCol;
    SelTCol = selTextCol;
    TxView.setText(s);
    setEnableTouch(Enable);
    updateFrame(VW, VH);
  }

  public String GetText()
  {
    return (null == TxView) ? "" : TxView.getText().toString();
  }

  /** Scales the text size, 1.0 being h*0.3. */
  public void setTextScl(float scl)
  {
    TextScl = scl;
    updateFrame(VW, VH);
  }

  public boolean isEnableTouch()
  {
    return Enable;
  }

  public void setEnableTouch(boolean en)
  {
    Enable = en;
    int img = en ? SelImgId : NorImgId;
    if (img > 0)
      BtnImg.setBackgroundResource(img);
    else
      BtnImg.setBackgroundColor(Color.TRANSPARENT);
    TxView.setTextColor(en ? SelTCol : NorTCol);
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

  /** E.g. 540x150: a 75 px image, a 15 px gap, then the text at 45 px, the block centred. */
  private void updateFrame(float w, float h)
  {
    if (w <= 0 || h <= 0)
      return;
    float img = h * 0.5f;
    float gap = h * 0.1f;
    TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.3f * TextScl);
    float tw = Math.min(TxView.getPaint().measureText(GetText()) + 2, w - img - gap);
    float x = (w - (img + gap + tw)) / 2;
    lgUtil.setViewFLayout(x, (h - img) / 2, img, img, BtnImg);
    lgUtil.setViewFLayout(x + img + gap, 0, tw, h, TxView);
  }

  @Override
  public void onClick(View v)
  {
    if (Enable && null != Interface)
      Interface.lxHTextBtnOnClick(this);
  }
}
