package com.cloudtest;

import static org.junit.Assert.*;

import android.content.Context;

import com.lgProLib.lxIpc;
import com.lgUtil.HttpRequest;
import com.standin.CloudStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudModelTest {
    static String await(java.util.function.Consumer<HttpRequest.RequestCbk> call) throws Exception {
        BlockingQueue<String> q = new ArrayBlockingQueue<>(1);
        call.accept((ctx, body) -> q.add(body == null ? "" : body));
        String s = q.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", s);
        return s;
    }

    @Test
    public void configBlobRoundTripsAndServerKeepsIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        lxIpc.lxCloudConfigModel m = new lxIpc.lxCloudConfigModel();
        m.resetConfig(ctx);
        assertEquals("0|0", m.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamSDCardID));
        assertEquals("", m.valueForDPName("no-such-dp"));
        m.updateValueForDPName("2", lxIpc.lxCloudConfigModel.SuntekCamSensivityDPName);
        m.updateValueForDPName("083000-173000", lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName);
        String blob = m.configStringWithPwd("abc");
        lxIpc.lxCloudConfigModel n = new lxIpc.lxCloudConfigModel();
        n.updateConfig(blob);
        assertEquals("2", n.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamSensivityDPName));
        assertEquals("083000-173000", n.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName));
        assertEquals("", n.valueForDPName("pwd"));
        assertEquals("High", n.localDescribForDPName(ctx, lxIpc.lxCloudConfigModel.SuntekCamSensivityDPName));
        List<String> keys = n.localDescribKeysForDPName(lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName, "xxx");
        assertEquals(3, keys.size());
        assertEquals("2", n.valueForKey(keys.get(2), lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName));

        CloudStandIn.start();
        CloudStandIn.addDevice("860000000000001", "DID-1", "1234", "hunt");
        CloudStandIn.setConfig("860000000000001", "battery", "77");
        String pwd = com.lgUtil.MD5Util.MD5D("1234");
        JSONObject j = new JSONObject(await(c -> lxIpc.Cloud.getCloudPasswordByIMEI("860000000000001", null, c)));
        assertEquals(pwd, j.getString("data"));
        j = new JSONObject(await(c -> lxIpc.Cloud.getConfigByIMEI("860000000000001", "bad", null, c)));
        assertEquals(2, j.getInt("retCode"));
        j = new JSONObject(await(c -> lxIpc.Cloud.getConfigByIMEI("860000000000001", pwd, null, c)));
        n.updateConfig(j.getJSONObject("data").getString("config"));
        assertEquals("77", n.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamBatteryID));
    }
}
