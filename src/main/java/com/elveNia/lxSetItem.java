/*
 * Lays out one row of a settings list: a left icon and label, plus optional right text, right
 * image, status image, "new" badge, on/off switch image, a progress bar and a five-bar signal
 * meter. The Marks bit set chosen in setType decides which of these views setFrame shows, and
 * setFrame places every child in pixels from the row's width and height. Layout only happens once
 * Init has finished and setLayoutParams has supplied a positive size, so setType may be called
 * before or after sizing. Clicks on the row reach the Callback only after setInterface registers
 * one.
 */
package com.elveNia;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lgUtil.lgUtil;
import com.suntekcam.mykj.R;

import java.util.Locale;

public class lxSetItem extends FrameLayout implements View.OnClickListener
{
  private static final String TAG = "lxSetItem";
  private static final float RTEXT_SCL = 0.35f;


  /**
   * Bit flags OR-ed together into Marks. setFrame tests LIMG, RTEXT, RIMG, BNEW, ONOFF, STIMG,
   * PROGRESS and SIGNAL_PROGRESS, and setNew tests BNEW again.
   */
  public static final int NOVIEW   = 0B000000000000000;  //无控件
  public static final int LIMG     = 0B000000000000001;  //显示左侧图片
  public static final int RTEXT    = 0B000000000000010;  //显示右侧文字
  public static final int RIMG     = 0B000000000000100;  //显示右侧图片
  public static final int BNEW     = 0B000000000001000;  //使用New标志
  public static final int ONOFF    = 0B000000000010000;  //显示On/Off控件
  public static final int STIMG    = 0B000000000100000;  //显示状态图片
  public static final int PROGRESS = 0B000000010000000;  //显示进度
  public static final int SIGNAL_PROGRESS = 0B000000100000000; //显示信号进度 分5级 0-5
  public static final int SECTION_TITLE = 0B000000001000000; //Section类型Title模式


  public int Uid = -1;             //用户定制属性
  private int LRid = -1;           //左图资源Id
  private String LStr = "";        //左字符串
  /**
   * Read by setFrame on every layout pass and by setNew, so a change made through setType takes
   * effect on the next setFrame call.
   */
  private int Marks = 0;           //标志集 指示有哪些控件及控件之间的关系
  private Callback Interface = null;//事件回调
  /**
   * Set only as the last step of Init, so setFrame, HidBLine and HidTLine do nothing until every
   * child view has been looked up.
   */
  private boolean bInit = false;
  private Context Cntx = null;

  private View MainView = null;

  private ImageView LImg = null;
  private TextView LText = null;
  private TextView RText = null;

  private ImageView NewImg = null;
  private ImageView StImg = null;
  private ImageView RImg = null;
  private ImageView OnOffImg = null;

  private FrameLayout TLine = null;
  private FrameLayout BLine = null;

  private ProgressBar _progressBar;

  private FrameLayout _signalView;
  private ProgressBar _signalProgressBar1;
  private ProgressBar _signalProgressBar2;
  private ProgressBar _signalProgressBar3;
  private ProgressBar _signalProgressBar4;
  private ProgressBar _signalProgressBar5;

  public boolean bHasHeader = false; // 是否是分组标题
  public boolean bHasBottomLine = false; // 是否显示下划线


  /**
   * Last pixel size accepted by setLayoutParams; it stays 0 until an explicit size arrives, which
   * keeps setFrame from running on an unsized row.
   */
  private int width = 0;
  private int height = 0;

  private boolean OnOff = false;

  public lxSetItem(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lxSetItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  /**
   * setType runs here while width and height are still 0, so setFrame returns at once and the row
   * is laid out only when setLayoutParams later gives it a size.
   */
  public lxSetItem(@NonNull Context context, int uId, int mark, int rId, String text,boolean bHasHeader,boolean bHasBottomLine)
  {
    super(context);
    Init(context);
    setType(uId,mark,rId,text);
    this.bHasBottomLine = bHasBottomLine;
    this.bHasHeader = bHasHeader;
  }

  //功能：设置回调事件
  public void setInterface(Callback c)
  {
    this.Interface = c;
    // The row registers itself as its own click listener only while a callback exists; passing
    // null removes that listener.
    this.setOnClickListener((c == null) ? null : this);
  }

  @Override
  public void onClick(View view)
  {
    if (null != Interface)
      Interface.onlxSetItemCallback(this);
  }

  //重载to string
  @Override
  public String toString()
  {
    return String.format(Locale.ENGLISH, "lxSetItem: %s  %s  onoff:%b", getLText(), getRText(), getOnOff());
  }

  //功能：初始化
  private void Init(Context c)
  {
    if (null == c)
      return;
    // The layout is inflated with this view as parent and attached, so every findViewById below
    // searches this row's own children.
    Cntx = c;
    // init
    MainView   = (LayoutInflater.from(Cntx)).inflate(R.layout.lx_set_item, this, true);

    LImg       = MainView.findViewById(R.id.lxSetItemLImg);
    LText      = MainView.findViewById(R.id.lxSetItemLText);
    RText      = MainView.findViewById(R.id.lxSetItemRText);

    NewImg     = MainView.findViewById(R.id.lxSetItemNewImg);
    StImg      = MainView.findViewById(R.id.lxSetItemStImg);
    RImg       = MainView.findViewById(R.id.lxSetItemRImg);
    OnOffImg   = MainView.findViewById(R.id.lxSetItemOnOffImg);

    TLine      = MainView.findViewById(R.id.lxSetItemTLine);
    BLine      = MainView.findViewById(R.id.lxSetItemBLine);

    _progressBar = MainView.findViewById(R.id.lxSetItemProgressBar);
    lgUtil.setRadius(0xFFEBEBEB, 1, 0xFFEBEBEB, 5, _progressBar);

    _signalView = MainView.findViewById(R.id.lxSetItemSignalView);
    _signalProgressBar1 = MainView.findViewById(R.id.lxSetItemSignalBar1);
    lgUtil.setRadius(0xFFEBEBEB, 1, 0xFFEBEBEB, 5, _signalProgressBar1);

    _signalProgressBar2 = MainView.findViewById(R.id.lxSetItemSignalBar2);
    lgUtil.setRadius(0xFFEBEBEB, 1, 0xFFEBEBEB, 5, _signalProgressBar2);

    _signalProgressBar3 = MainView.findViewById(R.id.lxSetItemSignalBar3);
    lgUtil.setRadius(0xFFEBEBEB, 1, 0xFFEBEBEB, 5, _signalProgressBar3);

    _signalProgressBar4 = MainView.findViewById(R.id.lxSetItemSignalBar4);
    lgUtil.setRadius(0xFFEBEBEB, 1, 0xFFEBEBEB, 5, _signalProgressBar4);

    _signalProgressBar5 = MainView.findViewById(R.id.lxSetItemSignalBar5);
    lgUtil.setRadius(0xFFEBEBEB, 1, 0xFFEBEBEB, 5, _signalProgressBar5);

    // The top divider starts hidden and only HidTLine(false) shows it; the bottom divider keeps
    // whatever visibility the layout gives it.
    TLine.setVisibility(View.GONE);

    NewImg.setBackgroundResource(R.mipmap.set_new);
    bInit = true;
  }

  //功能：设置控件类型、资源，改变外观
  public void setType(int uid, int marks, int rid, String text)
  {
    Uid = uid;
    Marks = marks;
    LRid = rid;
    LStr = text;
    setFrame(width, height);
  }

  public int getH(){ return height; }

  //功能：改变尺寸
  public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
  {
    // Negative values are the MATCH_PARENT and WRAP_CONTENT markers, so only explicit pixel sizes
    // are stored and drive setFrame.
    super.setLayoutParams(layoutParams);
    if (layoutParams.width < 0 || layoutParams.height < 0)
      return;
    width = layoutParams.width;
    height = layoutParams.height;
    setFrame(layoutParams.width, layoutParams.height);
  }

  private void setFrame(int fWidth, int fHeight)
  {
    if (!bInit || fWidth <= 0 || fHeight <= 0)
      return;
    // Each flag is tested on its own, so any mix of views can be shown together.
    boolean bImg = ((Marks & lxSetItem.LIMG) == lxSetItem.LIMG);
    boolean bRText = ((Marks & lxSetItem.RTEXT) == lxSetItem.RTEXT);
    boolean bNew = ((Marks & lxSetItem.BNEW) == lxSetItem.BNEW);
    boolean bRImg = ((Marks & lxSetItem.RIMG) == lxSetItem.RIMG);
    boolean bOn = ((Marks & lxSetItem.ONOFF) == lxSetItem.ONOFF);
    boolean bStImg = ((Marks & lxSetItem.STIMG) == lxSetItem.STIMG);
    boolean bProgressBar = ((Marks & lxSetItem.PROGRESS) == lxSetItem.PROGRESS);

    boolean bSignalProgressBar = ((Marks & lxSetItem.SIGNAL_PROGRESS) == lxSetItem.SIGNAL_PROGRESS);

    LText.setText(LStr);
    if (bImg && 0 < LRid)
      LImg.setImageResource(LRid);
    else
      LImg.setImageResource(0);
    LImg.setVisibility(bImg           ? View.VISIBLE : View.GONE);
    RText.setVisibility(bRText        ? View.VISIBLE : View.GONE);
    // The badge needs both the BNEW mark and a prior setNew(true); setNew alone does nothing
    // without the mark.
    NewImg.setVisibility((bNew &&IsNew)? View.VISIBLE : View.GONE);
    StImg.setVisibility(bStImg        ? View.VISIBLE : View.GONE);
    RImg.setVisibility(bRImg          ? View.VISIBLE : View.GONE);
    OnOffImg.setVisibility(bOn        ? View.VISIBLE : View.GONE);

    if (bProgressBar) {
      _progressBar.setVisibility(View.VISIBLE);
      // Both meters write their value text into RText, so RText is forced visible even when RTEXT
      // is not in Marks.
      RText.setVisibility(View.VISIBLE);
    } else {
      _progressBar.setVisibility(View.GONE);
    }

    if (bSignalProgressBar) {
      _signalView.setVisibility(View.VISIBLE);
      RText.setVisibility(View.VISIBLE);
    } else {
      _signalView.setVisibility(View.GONE);
    }

    // Worked example for a 1000 x 100 row: icon cells are 100 square, the right image column is 57
    // wide, rTextStartF is 900, rTextWidthF is 843, rTextPadding is 1000*0.35-100 = 250, and
    // Pading is 25.
    float lTextImgSizeF = fHeight;     //image size
    // The division is on ints, e.g. a height of 100 gives 8000/140=57, not 57.14.
    float rTextImgSizeF = fHeight * 80 / 140;
    float rTextImgSizeBNewF = fHeight * 0.814f;
    float rTextStartF = (float) fWidth - fHeight;      //start x
    float rTextWidthF = rTextStartF - rTextImgSizeF; //text width
    float lTextStartF = rTextImgSizeF;       //start
    float rTextPadding = fWidth * RTEXT_SCL - lTextImgSizeF;
    if (bImg)                          //if has left img, the text starts after it
    {
      lTextStartF = lTextImgSizeF;
    }
    int Pading = fHeight / 4;

    // With the 1000 x 100 example, LImg fills (0,0) to (100,100) with 25 px padding, RImg sits at
    // x 943 and is 57 wide, and RText sits at x 350 and is 593 wide.
    lgUtil.setViewFLayout(0, 0,lTextImgSizeF, lTextImgSizeF, LImg);
    LImg.setPadding(Pading, Pading, Pading, Pading);

    lgUtil.setViewFLayout((fWidth - rTextImgSizeF), 0,rTextImgSizeF, lTextImgSizeF, RImg);

    lgUtil.setViewFLayout((lTextImgSizeF + rTextPadding), 0,(rTextWidthF - rTextPadding), lTextImgSizeF, RText);

    // From right to left in the example: OnOffImg at x 900, StImg at x 843, NewImg at x
    // 1000-57-81.4 = 861.6, all 100 square, so these views overlap and the Marks choice decides
    // which of them is seen.
    lgUtil.setViewFLayout((fWidth - rTextImgSizeF - lTextImgSizeF), 0,lTextImgSizeF, lTextImgSizeF, StImg);
    lgUtil.setViewFLayout((fWidth - rTextImgSizeF - rTextImgSizeBNewF), 0,lTextImgSizeF, lTextImgSizeF, NewImg);
    lgUtil.setViewFLayout(rTextStartF, 0, lTextImgSizeF, lTextImgSizeF, OnOffImg);

    // set progress bar position
    if (bProgressBar || bSignalProgressBar) {
      // These width and height locals hide the fields of the same name inside this block only; the
      // stored row size is left unchanged.
      float RTextWidth = lgUtil.scaledWidth(fWidth, 80);
      float width = lgUtil.scaledWidth(fWidth, 160);
      float height = lgUtil.scaledWidth(fWidth, 50);

      float startPosition = (fWidth - RTextWidth - Pading);
      float vertical = (lTextImgSizeF - height) / 2;
      // With a meter shown, RText moves to a narrow right-hand column and the meter is placed just
      // to its left, centred vertically in the row.
      lgUtil.setViewFLayout(startPosition, 0, RTextWidth, lTextImgSizeF, RText);

      if (bProgressBar) {
        lgUtil.setViewFLayout(startPosition - width, vertical, width, height, _progressBar);
      }

      if (bSignalProgressBar) {
        lgUtil.setViewFLayout(startPosition - width, vertical, width, height, _signalView);

        // The five bars split the meter width left to right, each processWidth wide with a 2 px
        // gap before the next.
        float processWidth = (width - lgUtil.scaledWidth(fWidth, 8)) / 5;
        float left = 0;
        lgUtil.setViewFLayout(left, 0, processWidth, height, _signalProgressBar1);

        left += processWidth + 2;
        lgUtil.setViewFLayout(left, 0, processWidth, height, _signalProgressBar2);

        left += processWidth + 2;
        lgUtil.setViewFLayout(left, 0, processWidth, height, _signalProgressBar3);

        left += processWidth + 2;
        lgUtil.setViewFLayout(left, 0, processWidth, height, _signalProgressBar4);

        left += processWidth + 2;
        lgUtil.setViewFLayout(left, 0, processWidth, height, _signalProgressBar5);

      }
    }

    // The label starts after the icon (x 100) when LIMG is set and at x 57 otherwise, and ends 57
    // px before the right edge.
    lgUtil.setViewFLayout(lTextStartF, 0, (fWidth-lTextStartF) - rTextImgSizeF, lTextImgSizeF, LText);

    lgUtil.setViewFLayout(lTextStartF, 0, fWidth-lTextStartF, 2, TLine);
    // Both dividers are 2 px tall and start where the label starts; the bottom one sits at
    // fHeight-2, which is y 98 in the example.
    lgUtil.setViewFLayout(lTextStartF, (fHeight-2), fWidth-lTextStartF, 2, BLine);



    // Text sizes follow the row height in pixels: 100/3 is about 33.3 px for the label and 100/3.2
    // = 31.25 px for the right text.
    LText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lTextImgSizeF/3);
    RText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lTextImgSizeF/3.2f);
  }

  //功能：获取开关控件的开关状态
  public boolean getOnOff()
  {
    return OnOff;
  }

  //功能：将开关控件的状态改变。
  public void setOnOff(boolean on)
  {
    // Only the stored flag and the switch picture change; no callback is fired, so the caller
    // decides when to toggle.
    OnOff = on;
    OnOffImg.setBackgroundResource(on ? R.mipmap.set_open : R.mipmap.set_off);
  }

  public String getLText()
  {
    return LText.getText().toString();
  }

  public String getRText()
  {
    return RText.getText().toString();
  }

  public void setRText(String text)
  {
    RText.setText(text);
  }

  private boolean IsNew = false;
  public boolean getNew()
  {
    return IsNew;
  }

  public void setNew(boolean isNew)
  {
    if (((Marks & BNEW) == BNEW))
    {
      IsNew = isNew;
      // The right text gets 0.8 of the stored row height as right padding to leave room for the
      // badge; before any size is set that height is 0.
      RText.setPadding(0, 0, (IsNew ? (int) (height * 0.8f) : 0), 0);
      NewImg.setVisibility(isNew?View.VISIBLE:View.GONE);
    }
  }

  public ImageView getStImg()
  {
    return StImg;
  }


  public void HidBLine(boolean b)
  {
    if(!bInit)return;
    BLine.setVisibility(b?View.GONE:View.VISIBLE);
  }

  public void HidTLine(boolean b)
  {
    if(!bInit)return;
    TLine.setVisibility(b?View.GONE:View.VISIBLE);
  }


  public int getUid() {
    return Uid;
  }

  public void setRTextSecurity(boolean b)
  {
    if(b)
      RText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    else
      RText.setTransformationMethod(null);
  }

  public void setProgressValue(int value,String text)
  {
    _progressBar.setProgress(value);
    RText.setText(text);
  }

  public void setSignalvalue(int value,String text)
  {
    // A level of n fills bars 1 to n: 3 gives 100,100,100,0,0, a value of 0 or less clears all
    // five, and anything above 5 fills all of them.
    _signalProgressBar1.setProgress((value>=1)?(100):(0));
    _signalProgressBar2.setProgress((value>=2)?(100):(0));
    _signalProgressBar3.setProgress((value>=3)?(100):(0));
    _signalProgressBar4.setProgress((value>=4)?(100):(0));
    _signalProgressBar5.setProgress((value>=5)?(100):(0));
    RText.setText(text);
  }


  public void setRightImg(int src_id)
  {
    // Any background is cleared so only the image source shows; -1 hides the view, but the next
    // setFrame sets its visibility again from the RIMG mark.
    RImg.setBackgroundResource(0);
    if (src_id == -1)
    {
      RImg.setVisibility(GONE);
    }
    else
    {
      RImg.setVisibility(VISIBLE);
      RImg.setImageResource(src_id);
    }
  }

  //功能：事件回调接口
  public interface Callback
  {
    void onlxSetItemCallback(lxSetItem s);
  }



}
