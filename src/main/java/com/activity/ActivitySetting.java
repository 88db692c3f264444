/*
 * Shows a menu of seven rows, each opening one settings screen. RowActs, RowIds and RowTexts are
 * parallel arrays, and row i gets uid i so the click handler can map back to its screen. While
 * resumed, the menu registers as the link's callback; if the link fails, it broadcasts a reset
 * inside the app and closes. On destroy, depending on an extra, it disconnects the link and clears
 * lxManager's reference to it.
 */
package com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.activity.setAct.Act4GWiFi;
import com.activity.setAct.ActAlarm;
import com.activity.setAct.ActDevInFo;
import com.activity.setAct.ActOther;
import com.activity.setAct.ActSdCar;
import com.activity.setAct.ActTime;
import com.activity.setAct.ActWiFi;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import org.json.JSONObject;

/**
 * Settings menu of the connected recorder held by lxManager: one row per setting screen. The
 * setting screens take mIpc.Interface while they are in front, so it is taken back on resume.
 */
public class ActivitySetting extends lgBaseActivity implements lxTopView.Callback, lxSetItem.Callback, lxIpc.Callback {
    private static final String TAG = "ActivitySetting";

    /**
     * A boolean extra: true means the link is dropped when this menu is destroyed.
     */
    public static final String eIsDisCntIpcKey = "eIsDisCntIpcKey";
    /** Sent when the camera link drops while this menu is up; the live view resets its video. */
    public static final String LuIntentDisconnectByUpdateFirmware = "LuIntentDisconnectByUpdateFirmware";

    private static final float TVHSl = 0.11f;
    private static final float IndSl = 0.025f;
    private static final int Marks_TI = 6;

    /** Row uids are the indexes into RowActs. */
    private static final Class<?>[] RowActs = { ActWiFi.class, Act4GWiFi.class, ActTime.class, ActAlarm.class,
            ActSdCar.class, ActDevInFo.class, ActOther.class };
    private static final int[] RowIds = { R.id.ActSettingWiFi, R.id.ActSetting4G, R.id.ActSettingTime,
            R.id.ActSettingAlarm, R.id.ActSettingRec, R.id.ActSettingDevInFo, R.id.ActSettingOther };
    private static final int[] RowTexts = { R.string.SetUpTitle_WiFiSet, R.string.SetUpLText_4GInFo,
            R.string.SetUpLText_TimeSet, R.string.SetUpLText_AlarmSet, R.string.SetUpLText_RecSet,
            R.string.SetUpLText_DevInFo, R.string.SetUpLText_OtherSet };

    /**
     * Stays true when there are no extras. With extras but no key, getBoolean returns false.
     */
    private boolean IsDisCntIpc = true;
    private lxManager IpcMange = lxManager.getInstance();
    private lxTopView TopView = null;
    /**
     * One row per entry in RowIds, filled in onCreate.
     */
    private final lxSetItem[] Rows = new lxSetItem[RowIds.length];
    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lgSetLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_setting);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        // Read as ActivityDL reads it: without extras the link is dropped when this menu closes.
        Bundle mBd = getIntent() == null ? null : getIntent().getExtras();
        if (mBd != null) {
            IsDisCntIpc = mBd.getBoolean(eIsDisCntIpcKey);
        }

        TopView = findViewById(R.id.ActSettingTopView);
        TopView.SetText(getString(R.string.ActSP_V1RecInFoBtn));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);

        for (int i = 0; i < RowIds.length; i++) {
            Rows[i] = findViewById(RowIds[i]);
            // The row's uid is its index, which onlxSetItemCallback uses to choose from RowActs.
            Rows[i].setType(i, Marks_TI, -1, getString(RowTexts[i]));
        }
        lgSetLayout();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IpcMange.mIpc != null) {
            // Takes back the link's callback from any setting screen that held it.
            IpcMange.mIpc.Interface = this;
        }
        TopView.Interface = this;
        for (lxSetItem it : Rows) {
            it.setInterface(this);
        }
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        for (lxSetItem it : Rows) {
            it.setInterface(null);
        }
        // The callback is released only if it still points here.
        if (IpcMange.mIpc != null && IpcMange.mIpc.Interface == this) {
            IpcMange.mIpc.Interface = null;
        }
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        mDialog.close();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disconnects the link and clears lxManager's reference, so other screens see no link
        // afterwards.
        if (IsDisCntIpc && IpcMange.mIpc != null) {
            IpcMange.mIpc.DisConnect();
            IpcMange.mIpc = null;
        }
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isNotch = lgUtil.isNotchScreen(this);
        float SceenW = dm.widthPixels;
        float SceenH = dm.heightPixels + (isNotch ? lgUtil.getBarHeight(this) : 0);
        // Landscape uses the same column; the rows are sized from the current height.
        float mTVTH = SceenH * TVHSl;
        float mIHTH = mTVTH * 0.6f;
        lgUtil.setViewFLayout(0, 0, SceenW, mTVTH, TopView);
        // Rows start one margin below the bar and stack with no gaps.
        float mTop = mTVTH + SceenH * IndSl;
        for (lxSetItem it : Rows) {
            lgUtil.setViewFLayout(0, mTop, SceenW, mIHTH, it);
            mTop += mIHTH;
        }
        // The last row's bottom divider is hidden.
        Rows[Rows.length - 1].HidBLine(true);
    }

    @Override
    public void onlxSetItemCallback(lxSetItem s) {
        int uid = s.getUid();
        // Uids outside the array are ignored.
        if (uid >= 0 && uid < RowActs.length) {
            lgUtil.GotoActivity(this, RowActs[uid], null);
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type t) {
        if (t == lxTopView.Type.Left) finish();
    }

    //===========================================================
    @Override
    public void onlxCntStateCbk(lxIpc mIpc, int state) {
        // A negative state is a failed link: the live view is told to reset and the menu closes.
        if (state < 0 && mIpc == IpcMange.mIpc) {
            Intent it = new Intent(LuIntentDisconnectByUpdateFirmware);
            // setPackage limits the broadcast to receivers in this app.
            it.setPackage(getPackageName());
            sendBroadcast(it);
            lgUtil.lgShowMsg(this, getString(R.string.SetUpWiFi_DisConnect));
            // The menu closes after telling the user the link dropped.
            finish();
        }
    }

    @Override
    public void onlxStreamCbk(lxIpc mIpc, lxIpc.lxFrameInFo frame) {
    }

    @Override
    public void onlxCmdCbk(lxIpc mIpc, int code, lxIpc.Cmd.Cid cid) {
    }

    @Override
    public void onlxDlStateCbk(lxIpc mIpc, int state, lxIpc.lxDlState dl) {
    }

    @Override
    public void onJsonCmdCallback(lxIpc mIpc, JSONObject json) {
    }
}
