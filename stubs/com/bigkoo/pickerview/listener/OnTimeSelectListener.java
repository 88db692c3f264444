/*
 * Stands in for OnTimeSelectListener of Android-PickerView (com.bigkoo.pickerview), which the registry
 * does not serve.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener
{
  void onTimeSelect(Date date, View v);
}
