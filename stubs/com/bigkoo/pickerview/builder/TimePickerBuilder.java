/*
 * Stands in for TimePickerBuilder of Android-PickerView (com.bigkoo.pickerview), which the registry does
 * not serve. It collects the options the app sets and builds the TimePickerView stand-in.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder
{
  public final Context context;
  public final OnTimeSelectListener listener;
  /** Shown columns: year, month, day, hour, minute, second. */
  public boolean[] type = {true, true, true, true, true, true};
  public int textColorCenter = 0xFF2A2A2A, submitColor = 0xFF057DFF, cancelColor = 0xFF057DFF;
  public String submitText = "OK", cancelText = "Cancel";

  public TimePickerBuilder(Context context, OnTimeSelectListener listener)
  {
    this.context = context;
    this.listener = listener;
  }

  public TimePickerBuilder setType(boolean[] type)
  {
    if (type != null && type.length == 6)
      this.type = type;
    return this;
  }

  public TimePickerBuilder setTextColorCenter(int c)
  {
    textColorCenter = c;
    return this;
  }

  public TimePickerBuilder setSubmitText(String s)
  {
    submitText = s;
    return this;
  }

  public TimePickerBuilder setSubmitColor(int c)
  {
    submitColor = c;
    return this;
  }

  public TimePickerBuilder setCancelText(String s)
  {
    cancelText = s;
    return this;
  }

  public TimePickerBuilder setCancelColor(int c)
  {
    cancelColor = c;
    return this;
  }

  public TimePickerView build()
  {
    return new TimePickerView(this);
  }
}
