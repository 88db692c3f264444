package com.cloudtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.activity.ActivityAddDev;
import com.activity.ActivityHome;
import com.elveNia.lgInputView;
import com.lgProLib.lxManager;
import com.standin.CloudStandIn;
import com.suntekcam.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudAddDevTest {
    @Test
    public void addingACameraChecksItsPasswordAtTheCloud() throws Exception {
        String base = CloudStandIn.start();
        CloudStandIn.addDevice("861000000000101", "ADD-101", "4321", "hunt");
        ActivityAddDev.imei = "861000000000101";
        ActivityAddDev.devid = "ADD-101";
        ActivityAddDev.serverAddr = base;
        ActivityAddDev.hasPwd = true;
        ActivityAddDev act = Robolectric.buildActivity(ActivityAddDev.class).setup().get();
        lgInputView pwd = act.findViewById(R.id.ActAddDevPwdIpt);

        pwd.setText("0000");
        act.OnActAddDevSubmitBtnClick(null);
        String refused = act.getString(R.string.ShowMsg_IptPwdErr);
        Wait.until("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(lxManager.getInstance().getItem("ADD-101"));

        pwd.setText("4321");
        act.OnActAddDevSubmitBtnClick(null);
        Wait.until("the device", () -> lxManager.getInstance().getItem("ADD-101") != null);
        assertEquals("861000000000101", lxManager.getInstance().getItem("ADD-101").getIMEI());
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
    }
}
