/*
 * Exercises each route of the settings tab's sendSMSCmd against CloudStandIn. Before each test,
 * one camera is given a mobile number and a country code and is saved as last used. The setup then
 * opens home and waits, first for the cloud config to load and then for the settings tab to show
 * that number. Each route is chosen by writing a card provider and an ICCID into the shared config
 * model before sending. Its arrival is checked in the matching CloudStandIn log.
 */
package com.cloudtest;

import static org.junit.Assert.*;

import android.content.Context;

import com.activity.ActivityHome;
import com.elveNia.lxVTextBtn;
import com.lgProLib.lxIpc;
import com.lgProLib.lxIpc.lxCloudConfigModel;
import com.lgProLib.lxManager;
import com.lgUtil.MD5Util;
import com.ralrira.FrgmMainCloudSetting;
import com.standin.CloudStandIn;
import com.suntekcam.mykj.R;

import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The settings tab against the cloud stand-in: load, change, save; and each command route of sendSMSCmd. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingTest {
    static final String IMEI = "861000000000202", DID = "SET-202";
    ActivityHome home;
    FrgmMainCloudSetting set;

    @Before
    public void openSettingsTab() throws Exception {
        CloudStandIn.start();
        CloudStandIn.addDevice(IMEI, DID, "1111", "hunt");
        CloudStandIn.setConfig(IMEI, "sensivity", "0");
        CloudStandIn.setConfig(IMEI, "mobile", "13800000000");
        CloudStandIn.setConfig(IMEI, "countrycode", "86");
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE).edit().putBoolean("isAcceptPrivacy", true).commit();
        if (lxManager.getInstance().getItem(DID) == null)
            lxManager.getInstance().AddDev(ctx, new lxIpc(ctx, DID, IMEI, MD5Util.MD5D("1111"), "cam", null, "hunt", false));
        lxManager.getInstance().lgSaveDevList(ctx);   // each test starts with empty preferences
        lxManager.getInstance().lgSetLastOperateDID(ctx, DID);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The config arrives asynchronously. Seeing the mobile value proves it has loaded before
        // the tab is opened.
        Wait.until("the config", () -> "13800000000".equals(ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName)));
        home.lxVTextBtnOnClick((lxVTextBtn) home.findViewById(R.id.ActMainBarCloudSettingBtn));
        Wait.until("the settings tab", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof FrgmMainCloudSetting) set = (FrgmMainCloudSetting) f;
            // The tab counts as ready only once its mobile row shows the loaded number, not merely
            // once the fragment exists.
            return set != null && set.getSetItemByid(uid("eUidMobile")) != null
                    && "13800000000".equals(set.getSetItemByid(uid("eUidMobile")).getRText());
        });
    }

    /**
     * Reads a private static int row id from FrgmMainCloudSetting by name. A missing name fails
     * with IllegalStateException.
     */
    static int uid(String name) {
        try {
            Field f = FrgmMainCloudSetting.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(null);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }


    @Test
    public void eachCommandRouteReachesItsServer() throws Exception {
        // Registers one card for each provider route under its ICCID.
        CloudStandIn.addLiuxinCard("8986001");
        CloudStandIn.addLingkeCard("8986002", 1, 256);
        // Command 503 must reach that card's SMS log and also be left pending on the device.
        route("liuxin", "8986001", 503);
        Wait.until("liuxin", () -> CloudStandIn.liuxin.get("8986001").smsLog.contains("cmd=503"));
        Wait.until("the pending command", () -> "503".equals(CloudStandIn.device(IMEI).pendingCmd));
        route("lingke", "8986002", 602);
        Wait.until("lingke", () -> CloudStandIn.lingke.get("8986002").smsLog.contains("cmd=602"));
        // With no provider and no ICCID, the command must go as an SMS to the configured number,
        // with the country code in front.
        route("", "", 500);
        Wait.until("sms", () -> CloudStandIn.device(IMEI).smsLog.toString().contains("+86 13800000000 cmd=500"));
        Wait.until("the pending command", () -> "500".equals(CloudStandIn.device(IMEI).pendingCmd));
    }

    /**
     * Both values are written to the shared model before the send, so the call sees the route
     * chosen for it.
     */
    void route(String productor, String iccid, int cmd) {
        ActivityHome.cloudModel.updateValueForDPName(productor, lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        ActivityHome.cloudModel.updateValueForDPName(iccid, lxCloudConfigModel.SuntekCamICCIDDPName);
        set.sendSMSCmd(ActivityHome.CurIpc, cmd, "sent");
    }
}
