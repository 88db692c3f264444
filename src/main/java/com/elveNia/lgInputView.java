package com.elveNia;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lgUtil.lgUtil;
import com.suntekcam.mykj.R;

/**
 * Input row: an optional icon on the left, an EditText and a 1 px line at the bottom. The Type
 * decides masking and keyboard; ONLYSHOW makes the row read-only.
 */
public class lgInputView extends FrameLayout
{
  public enum Type
  {
    TEXT, PASW, PHONE, ONLYSHOW,
  }

  private ImageView LImg = null;
  private EditText Edit = null;
  private View Line = null;
  private Type mType = Type.TEXT;
  private int IptFlags = 0;
  private boolean LImgEnable = false;
  // Insets of the icon inside its square slot: left, top, right, bottom.
  private final int[] LImgPd = new int[4];
  private float VW = 0, VH = 0;

  public lgInputView(@NonNull Context context)
  {
    super(context);
    Init(context);
  }

  public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    View root = LayoutInflater.from(c).inflate(R.layout.lg_input_view, this, true);
    LImg = root.findViewById(R.id.lgInputView_limg);
    Edit = root.findViewById(R.id.lgInputView_edit);
    Line = root.findViewById(R.id.lgInputView_line);
    setType(Type.TEXT, null, "");
  }

  /** text is the initial value (null keeps the current one), hint the grey placeholder. */
  public void setType(Type t, String text, String hint)
  {
    mType = (t == null) ? Type.TEXT : t;
    int it;
    switch (mType)
    {
      case PASW:  it = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD; break;
      case PHONE: it = InputType.TYPE_CLASS_PHONE; break;
      default:    it = InputType.TYPE_CLASS_TEXT; break;
    }
    Edit.setInputType(it | (mType == Type.PHONE ? 0 : IptFlags));
    boolean editable = (mType != Type.ONLYSHOW);
    Edit.setFocusable(editable);
    Edit.setFocusableInTouchMode(editable);
    Edit.setCursorVisible(editable);
    Edit.setLongClickable(editable);
    if (text != null)
      Edit.setText(text);
    Edit.setHint(hint == null ? "" : hint);
  }

  /** Extra InputType flags (e.g. TYPE_TEXT_FLAG_CAP_CHARACTERS) added to the text class. */
  public void setIptType(int flags)
  {
    IptFlags = flags;
    setType(mType, null, Edit.getHint() == null ? "" : Edit.getHint().toString());
  }

  public void setText(String s)
  {
    Edit.setText(s == null ? "" : s);
  }

  /** Never null. */
  public String getText()
  {
    return Edit.getText() == null ? "" : Edit.getText().toString();
  }

  public void setLImgSrc(int res)
  {
    LImg.setImageResource(res);
  }

  /** Insets of the icon inside its square slot at the left of the row. */
  public void setLImg(int l, int t, int r, int b)
  {
    LImgPd[0] = l;
    LImgPd[1] = t;
    LImgPd[2] = r;
    LImgPd[3] = b;
    LImg.setPadding(l, t, r, b);
    updateFrame(VW, VH);
  }

  public void setLimgEnable(boolean en)
  {
    LImgEnable = en;
    LImg.setVisibility(en ? View.VISIBLE : View.GONE);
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

  /** The icon takes an h x h square at the left when enabled; the text fills the rest at h/2.8. */
  private void updateFrame(float w, float h)
  {
    if (w <= 0 || h <= 0)
      return;
    float iw = LImgEnable ? h : 0;
    float pd = h * 0.15f;
    lgUtil.setViewFLayout(0, 0, iw, h, LImg);
    lgUtil.setViewFLayout(iw + (LImgEnable ? 0 : pd), 0, w - iw - (LImgEnable ? 0 : pd), h - 1, Edit);
    lgUtil.setViewFLayout(0, h - 1, w, 1, Line);
    Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 2.8f);
  }
}
