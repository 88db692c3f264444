/*
 * Stands in for TimePickerView of Android-PickerView (com.bigkoo.pickerview), which the registry does not
 * serve. A dialog with one NumberPicker per shown field (year, month, day, hour, minute, second);
 * submit hands the date set by setDate, with the picked fields changed, to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView
{
  private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
  private static final int[] MIN = {1970, 1, 1, 0, 0, 0};
  /**
   * Days run to 31 whatever the month, and the lenient Calendar.set in submit rolls a day such as
   * 31 February into March. The library's day wheel, by contrast, is limited to the month's
   * length.
   */
  private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

  private final TimePickerBuilder B;
  private final Dialog mDlg;
  private final NumberPicker[] mPickers = new NumberPicker[6];
  private Calendar mDate = Calendar.getInstance();

  public TimePickerView(TimePickerBuilder b)
  {
    B = b;
    mDlg = new Dialog(b.context);
    LinearLayout root = new LinearLayout(b.context);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(0xFFFFFFFF);
    LinearLayout btns = new LinearLayout(b.context);
    final TextView cancel = button(b.cancelText, b.cancelColor, Gravity.START);
    final TextView submit = button(b.submitText, b.submitColor, Gravity.END);
    btns.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    btns.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    root.addView(btns);
    LinearLayout row = new LinearLayout(b.context);
    row.setGravity(Gravity.CENTER);
    for (int i = 0; i < 6; i++)
    {
      NumberPicker p = new NumberPicker(b.context);
      p.setMinValue(MIN[i]);
      p.setMaxValue(MAX[i]);
      p.setFormatter(new NumberPicker.Formatter()
      {
        @Override
        public String format(int v)
        {
          return String.format(java.util.Locale.ENGLISH, "%02d", v);
        }
      });
      // Below Android 10 this stub does not apply the centre text colour at all, whereas the
      // library applies it on every version.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        p.setTextColor(b.textColorCenter);
      p.setVisibility(b.type[i] ? View.VISIBLE : View.GONE);
      mPickers[i] = p;
      row.addView(p);
    }
    root.addView(row);
    mDlg.setContentView(root);
    cancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        mDlg.dismiss();
      }
    });
    submit.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Calendar c = (Calendar) mDate.clone();
        for (int i = 0; i < 6; i++)
          if (B.type[i])
            c.set(FIELDS[i], mPickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        mDlg.dismiss();
        if (B.listener != null)
          B.listener.onTimeSelect(c.getTime(), submit);
      }
    });
    setDate(mDate);
  }

  private TextView button(String text, int color, int gravity)
  {
    TextView t = new TextView(B.context);
    t.setText(text);
    t.setTextColor(color);
    t.setTextSize(17);
    t.setGravity(gravity | Gravity.CENTER_VERTICAL);
    t.setPadding(40, 30, 40, 30);
    return t;
  }

  public void setDate(Calendar date)
  {
    mDate = (date == null) ? Calendar.getInstance() : (Calendar) date.clone();
    for (int i = 0; i < 6; i++)
    {
      int v = mDate.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
      mPickers[i].setValue(Math.max(MIN[i], Math.min(MAX[i], v)));
    }
  }

  public void show()
  {
    mDlg.show();
  }
}
