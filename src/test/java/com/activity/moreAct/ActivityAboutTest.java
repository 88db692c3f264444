package com.activity.moreAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest
{
  @Test
  public void showsTheVersionAndReturnsFromTheTitleBar()
  {
    ActivityAbout act = Robolectric.buildActivity(ActivityAbout.class).setup().get();
    TextView ver = act.findViewById(R.id.ActAboutText);
    assertTrue(ver.getText().toString().endsWith(" v1.3.5(20210826)"));

    // Placed by lgUtil.setViewFLayout: exact size with the position as margins.
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ver.getLayoutParams();
    float hmax = Math.max(act.getResources().getDisplayMetrics().widthPixels, act.getResources().getDisplayMetrics().heightPixels);
    assertEquals((int) (ActivityAbout.IndSl * hmax), lp.leftMargin);
    assertTrue(lp.width > 0 && lp.height > 0);

    lxTopView top = act.findViewById(R.id.ActAboutTopView);
    top.LeftImg().performClick();
    assertTrue(act.isFinishing());
  }
}
