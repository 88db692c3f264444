/*
 * Shows the current device's 4G details (signal level, service, ICCID, phone number) and its Wi‑Fi
 * access point SSID and password, all read from lxManager's current lxIpc. Tapping the phone, SSID
 * or password row opens an input dialog in the shared lxDialog, prefilled with the current value.
 * A committed value is sent through the matching lxIpc setter. If the setter returns a positive
 * value, a 15 s loading dialog shows until onlxCmdCbk reports Set4GInFo or SetWiFi; the activity
 * then shows the result and finishes. The rows sit in one vertical stack whose sizes come from the
 * screen height.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Act4GWiFi extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback, lxSetItem.Callback   ,lxIpc.Callback {
    private static final String TAG = "Act4GWiFi";
    /**
     * These are dialog ids handed to lxDialog and returned in its commit and timeout callbacks.
     * eDialogMsgSeting is the id of the loading dialog shown while a setting is being applied.
     */
    private static final int eDialogMsgSeting = 100;
    private static final int eDialogMsg4GPhone = 101;
    private static final int eDialogMsgWiFiPwd = 102;
    private static final int eDialogMsgWiFiSsid = 103;

    private final static float IndSl  = 0.025F;
    private final static float TVHSl  = 0.11F;
    /**
     * These uids are given to each row through setType and read back with getUid in
     * onlxSetItemCallback to tell which row was tapped.
     */
    private static final int eUid4GState  = 1;
    private static final int eUid4GServer = 2;
    private static final int eUid4GIccId  = 3;
    private static final int eUid4GPhone  = 4;
    private static final int eUidWiFiSsid = 5;
    private static final int eUidWiFiPwd  = 6;

    /**
     * These are bit flags for setType. Marks_TI is 6, which is Marks_T (2) plus bit value 4.
     * Marks_ITI is 7, which adds bit value 1 to that.
     */
    private static final int Marks_ITI = 7;
    private static final int Marks_TI = 6;
    private static final int Marks_T     = 1 << 1;
    private static final int Marks_B     = 1 << 4;
    private static final int Marks_S     = 1 << 5;

    /**
     * This is the lxManager singleton. Its mIpc may be null, so every use below checks it first.
     */
    private lxManager  IpcMange = lxManager.getInstance();

    private lxTopView   TopView    = null;
    private TextView    _4GInFo    = null;
    private lxSetItem   _4GState   = null;
    private lxSetItem   _4GServer  = null;
    private lxSetItem   _4GIccId   = null;
    private lxSetItem   _4GPhone   = null;
    private TextView    WiFiInFo   = null;
    private lxSetItem   WiFiSsid   = null;
    private lxSetItem   WiFiPwd    = null;

    /**
     * The five signal icons are indexed by m4GInFo.state from 0 to 4.
     */
    private int[] _4GSts = new int[]{ R.mipmap.equipment_signal_0,    R.mipmap.equipment_signal_1
            ,R.mipmap.equipment_signal_2,    R.mipmap.equipment_signal_3
            ,R.mipmap.equipment_signal_4
    };

    /**
     * The lxDialog singleton is used for input, loading and closing throughout this activity.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent. The rows are then refreshed from the
        // current device.
        if (intent!=null) setIntent(intent);
        if (IpcMange.mIpc != null) UpdataUi(IpcMange.mIpc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_4gwifi);

        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        lgFindView();
        lgSetLayout();
        // Rows are filled only when a device is present; otherwise they keep only their labels
        // from lgFindView.
        if (IpcMange.mIpc != null) UpdataUi(IpcMange.mIpc);
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners registered here are the same set cleared in onPause, so IPC replies, top
        // bar clicks and row taps arrive only while the activity is resumed.
        if (IpcMange.mIpc != null) IpcMange.mIpc.Interface = this;
        TopView.Interface = this;
        _4GPhone.setInterface(this);
        WiFiSsid.setInterface(this);
        WiFiPwd.setInterface(this);
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        if (IpcMange.mIpc != null) IpcMange.mIpc.Interface = null;
        _4GPhone.setInterface(null);
        WiFiSsid.setInterface(null);
        WiFiPwd.setInterface(null);
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        // Any open dialog is closed when the activity stops, so it does not remain up after the
        // screen is hidden.
        mDialog.close();
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgFindView() {
        TopView    = findViewById(R.id.Act4GWiFiTopView);
        _4GInFo    = findViewById(R.id.Act4GInFo);
        _4GState   = findViewById(R.id.Act4GState);
        _4GServer  = findViewById(R.id.Act4GServer);
        _4GIccId   = findViewById(R.id.Act4GIccId);
        _4GPhone   = findViewById(R.id.Act4GPhone);
        WiFiInFo   = findViewById(R.id.ActWiFiInFo);
        WiFiSsid   = findViewById(R.id.ActWiFiSsid);
        WiFiPwd    = findViewById(R.id.ActWiFiPwd);

        TopView.SetText( getString(R.string.SetUpLText_4GInFo) );
        TopView.LeftImg().setBackgroundResource( R.mipmap.top_icon_return );
        TopView.LeftImg().setVisibility( View.VISIBLE );
        TopView.RightImg().setVisibility( View.GONE );

        // Each row receives its uid, mark flags, -1 and a label string. Only the phone, SSID and
        // password rows get a tap callback in onResume.
        _4GState.setType(eUid4GState,  Marks_S, -1, getString(R.string._4GWiFi_4GState));
        _4GServer.setType(eUid4GServer, Marks_T, -1, getString(R.string._4GWiFi_4GServer));
        _4GIccId.setType(eUid4GIccId, Marks_T, -1, getString(R.string._4GWiFi_4GIccId));
        _4GPhone.setType(eUid4GPhone, Marks_TI, -1, getString(R.string._4GWiFi_4GPhone));
        WiFiSsid.setType(eUidWiFiSsid, Marks_T, -1, getString(R.string._4GWiFi_WiFiSsid));
        WiFiPwd.setType(eUidWiFiPwd, Marks_TI, -1, getString(R.string._4GWiFi_WiFiPwd));
    }

    private void set4GState(lxSetItem Item, int state) {
        if (Item == null) return;
        // A state outside 0..4 falls back to icon 0; for example, a state of 7 shows
        // equipment_signal_0. The padding is a quarter of the row height, so a 100 px row gets 50
        // px left, 25 px top and bottom, and 0 px right.
        if (state < 0 || state >= 5) state = 0;
        Item.getStImg().setImageResource(_4GSts[state]);
        int pad = (int)(Item.getH() * 0.25f);
        Item.getStImg().setPadding(pad * 2, pad, 0, pad);
    }

    /**
     * Copies the device's cached 4G and Wi‑Fi fields into the rows. Nothing is requested from the
     * device here.
     */
    private void UpdataUi(lxIpc mIpc) {
        if (mIpc == null) return;
        set4GState(_4GState, mIpc.m4GInFo.state);
        _4GServer.setRText(mIpc.m4GInFo.service);
        _4GIccId.setRText(mIpc.m4GInFo.ICCID);
        _4GPhone.setRText(mIpc.m4GInFo.phoneNum);
        Log.d(TAG, "UpdataUi: " + mIpc.m4GInFo.phoneNum);
        WiFiSsid.setRText(mIpc.mWiFi.ApSsid);
        WiFiPwd.setRText(mIpc.mWiFi.ApPwd);
    }

    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean bPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (bPort)  lgSetLayoutPort(dm);
        else        lgSetLayoutLand(dm);
    }

    private void lgSetLayoutPort(DisplayMetrics dm) {
        boolean bIPX = lgUtil.isNotchScreen(this);
        float barH = lgUtil.getBarHeight(this);

        float width = dm.widthPixels;
        float height = dm.heightPixels;

        // On a notched screen the bar height is added, so the sizes are based on the full screen
        // height.
        if (bIPX) {
            height += barH;
        }

        // The title bar takes 11% of the height and each row 60% of that. For example, a 1080×2340
        // screen gives TVH = 257.4, TVH9 ≈ 154.4, Side ≈ 88.3 and NW ≈ 903.5, and the eight
        // stacked rows end near 257.4 + 8 × 154.4 ≈ 1493 px.
        float TVH = height * TVHSl;
        float TVH9 = TVH * 0.6f;

        float Side = TVH9 * 80 / 140;
        float NW = width - 2.0f * Side;

        float sofs   = TVH;
        float ItemW  = width;
        float ItemWI = width;


        lgUtil.setViewFLayout(0, 0, width, TVH, TopView);
        ////
        lgUtil.setViewFLayout(Side, sofs, NW, TVH9, _4GInFo);
        ////
        sofs += TVH9;
        lgUtil.setViewFLayout(0, sofs, ItemW, TVH9, _4GState);
        ////
        sofs += TVH9;
        lgUtil.setViewFLayout(0, sofs, ItemW, TVH9, _4GServer);
        ////
        sofs += TVH9;
        lgUtil.setViewFLayout(0, sofs, ItemW, TVH9, _4GIccId);
        ////
        sofs += TVH9;
        lgUtil.setViewFLayout(0, sofs, ItemW, TVH9, _4GPhone);
        // The bottom line is hidden on the last row of each group (4G and Wi‑Fi).
        _4GPhone.HidBLine(true);
        ////
        sofs += TVH9;
        lgUtil.setViewFLayout(Side, sofs, NW, TVH9, WiFiInFo);
        ////
        sofs += TVH9;
        lgUtil.setViewFLayout(0, sofs, ItemWI, TVH9, WiFiSsid);
        ////
        sofs += TVH9;
        lgUtil.setViewFLayout(0, sofs, ItemWI, TVH9, WiFiPwd);
        WiFiPwd.HidBLine(true);
        ////
        ////
        _4GInFo.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVH9 / 3.0f);
        WiFiInFo.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVH9 / 3.0f);
    }

    private void lgSetLayoutLand(DisplayMetrics dm) {
        // Landscape reuses the portrait layout unchanged.
        lgSetLayoutPort(dm);
    }

    @Override
    public void onlxDialogCommit(int id) {
        String str = null;
        int Status = -1;
        switch (id) {
            case eDialogMsg4GPhone:
                List<String> Nums = mDialog.getIptStrs();
                if (Nums != null && Nums.size() >= 1) {
                    str = Nums.get(0);
                }
                if (IpcMange.mIpc != null) Status = IpcMange.mIpc.set4GPhone(str);
                if (Status > 0) {
                    // On success the method returns before the final mDialog.close(), so the
                    // loading dialog stays up until the command reply or a 15 s timeout.
                    mDialog.showLoad(this, this, eDialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
                    return;
                }
                else {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
                break;
            case eDialogMsgWiFiPwd:
                List<String> PWDs = mDialog.getIptStrs();
                if (PWDs != null && PWDs.size() >= 1) {
                    str = PWDs.get(0);
                }
                if (IpcMange.mIpc != null) Status = IpcMange.mIpc.setWiFiPwd(str);
                if (Status > 0) {
                    mDialog.showLoad(this, this, eDialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
                    return;
                }
                else {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
                break;
            case eDialogMsgWiFiSsid:
                List<String> ssids = mDialog.getIptStrs();
                if (ssids != null && ssids.size() >= 1) {
                    str = ssids.get(0);
                }
                if (IpcMange.mIpc != null) Status = IpcMange.mIpc.setWiFiSsid(str);
                if (Status > 0) {
                    mDialog.showLoad(this, this, eDialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
                    return;
                }
                else {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
                break;
            // A commit on the loading dialog's id only reaches the close call below.
            case eDialogMsgSeting:
                break;
            default:
                break;
        }
        mDialog.close();
    }

    @Override
    public void onlxDialogCancel(int id) {
    }

    @Override
    public void onlxDialogDismiss(int id) {
    }

    @Override
    public void onlxDialogTimeOut(int id) {
        // On timeout the dialog is closed without any message, and the activity stays open.
        mDialog.close();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type eType) {
        if (eType == lxTopView.Type.Left) {
            onReturnBtn();
        }
    }

    private void onReturnBtn() {
        finish();
    }

    @Override
    public void onlxSetItemCallback(lxSetItem item) {
        if (item == null) return;
        // Without a device no dialog opens, because the prefilled values come from mIpc.
        if (IpcMange.mIpc == null) return;
        List<lxDialog.IptInFo> Opt;
        switch (item.getUid()) {
            case eUid4GPhone:
                Opt = new ArrayList<>();
                Opt.add(new lxDialog.IptInFo(lgInputView.Type.PHONE,  getString(R.string.lgDIptHint_PlsIpt4GPhone), IpcMange.mIpc.m4GInFo.phoneNum));
                mDialog.showIpt(this, this, eDialogMsg4GPhone, getString(R.string.lgDTitle_Change4GPhone), Opt);
                break;
            case eUidWiFiPwd:
                Opt = new ArrayList<>();
                Opt.add(new lxDialog.IptInFo(lgInputView.Type.PASW,  getString(R.string.lgDIptHint_PlsIptWiFiPwd), IpcMange.mIpc.mWiFi.ApPwd));
                mDialog.showIpt(this, this, eDialogMsgWiFiPwd, getString(R.string.lgDTitle_ChangeWiFiPwd), Opt);
                break;
            case eUidWiFiSsid:
                Opt = new ArrayList<>();
                Opt.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, getString(R.string.lgDIptHint_PlsIptWiFiName), IpcMange.mIpc.mWiFi.ApSsid));
                mDialog.showIpt(this, this, eDialogMsgWiFiSsid, getString(R.string.lgDTitle_ChangeWiFiSsid), Opt);
                break;
        }
    }

    @Override
    public void onlxCmdCbk(lxIpc _this, int st, lxIpc.Cmd.Cid pCmd) {
        switch (pCmd) {
            case Set4GInFo:
                mDialog.close();
                lgUtil.lgShowMsg(this, (st == 0) ? getString(R.string.ShowMsg_SyncTimeSuccess)
                        : getString(R.string.ShowMsg_Fail));
                finish();
                break;
            case SetWiFi:
                mDialog.close();
                lgUtil.lgShowMsg(this, (st == 0) ? getString(R.string.ShowMsg_SyncTimeSuccess)
                        : getString(R.string.ShowMsg_Fail));
                finish();
                break;
        }
    }

    @Override
    public void onlxDlStateCbk(lxIpc _this, int uid, lxIpc.lxDlState state) {

    }

    @Override
    public void onlxStreamCbk(lxIpc _this, lxIpc.lxFrameInFo frame) {

    }

    @Override
    public void onJsonCmdCallback(lxIpc _this, JSONObject JsnObj) {

    }

    @Override
    public void onlxCntStateCbk(lxIpc ipc, int state) {

    }

    @Override
    public void onlxDialotChose(int id, Map.Entry<String, Integer> Sel) {

    }
}
