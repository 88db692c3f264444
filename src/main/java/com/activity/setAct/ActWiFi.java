/*
 * Shows and edits a camera's Wi-Fi settings through the shared lxIpc connection, in one of two
 * layouts: mode 0 shows the access-point name, password, channel and power, and mode 1 shows the
 * station network plus a scan button and a list of nearby networks. onCreate finds the views, lays
 * them out for the current mode and fills their texts from the connection's cached config. Taps on
 * rows, list items and the scan button either change the local layout or send a request, and each
 * request opens a timed loading dialog from the lxDialog singleton. The dialog is closed either by
 * its timeout callback or by the command answer in onlxCmdCbk, which then redraws the rows from
 * the camera's new config.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.adapter.lxWiFiApt;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgListView;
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

public class ActWiFi extends lgBaseActivity implements lxTopView.Callback, View.OnClickListener, lxDialog.Callback, lxSetItem.Callback, lxIpc.Callback, AdapterView.OnItemClickListener {
    private static final String TAG = "ActWiFi";
    private static final int Marks_T = 2;
    private static final int Marks_TI = 6;
    private static final int Marks_ITI = 7;
    private static final int Marks_B = 16;

    private static final float TVHSl = 0.11f;
    private static final float IndSl = 0.025f;

    /**
     * The connection is read once when the activity is built, so it may be null; every use below
     * checks for that.
     */
    private lxManager IpcMange = lxManager.getInstance();// 获取设备管理
    private lxIpc mIpc = IpcMange.mIpc;

    private lxTopView TopView = null;
    private ScrollView WiFiSclView = null;

    private lxSetItem WiFiModel = null;// WiFi模式
    private TextView WiFiApTitle = null;
    private lxSetItem WiFiChannel = null;// 通道
    private lxSetItem WiFiPower = null;// 信号强度
    private TextView WiFiStTitle = null;
    private lxSetItem WiFiSsid = null;// WiFi的SSID(WiFi 名)
    private lxSetItem WiFiPwd = null;// WiFi密码
    private lxSetItem WiFiStOther = null;// WiFi添加其它网络

    private TextView WiFiScanText = null;// WiFi搜索
    private ImageView WiFiScanBtn = null;// WiFi搜索
    private lgListView WiFiListView = null;
    private lxWiFiApt mWiFiApt = null;

    /**
     * Holds the mode currently drawn, not necessarily the camera's: -1 until a config is known, 0
     * for the access-point layout, 1 for the station layout.
     */
    private int mWiFiMode = -1;


    /**
     * Row ids passed to setType and read back by getUid in onlxSetItemCallback to tell which row
     * was tapped.
     */
    private static final int eUidWiFiModel = 1;
    private static final int eUidWiFiSsid = 2;
    private static final int eUidWiFiPwd = 3;
    private static final int eUidWiFiStOther = 4;

    // --------------------- Dialog ---------------------
    static private final int DialogMsgScaning = 101;// 等待网络设备返回消息
    /**
     * Dialog ids echo back through the lxDialog callbacks so each timeout or commit can be matched
     * to the request that opened it.
     */
    static private final int DialogMsgIptPwd = 102;// 输入WiFi 密码
    static private final int DialogMsgIptInFo = 103;//输入WiFi 名称 和 密码
    static private final int DialogMsgCgeMode = 104;
    static private final int DialogMsgSetMode = 105;
    static private final int DialogMsgSetStIF = 106;

    /**
     * Shown in place of any password, and also compared against the row text to decide whether the
     * password is currently hidden.
     */
    static private final String PwdMask = "*****";
    private lxDialog mDialog = lxDialog.getInstance();// 对话框单例

    /**
     * List item tapped last; the password dialog's commit reads its Ssid, so it must be set before
     * DialogMsgIptPwd is shown.
     */
    private lxIpc.lxWiFiItem mWiFiItem = null;
    private String SetStSsid = null;
    private String SetStPwd = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replacing the stored intent makes later getIntent calls return this newer one rather
            // than the one that first launched the activity.
            setIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        setContentView(R.layout.act_wifi);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        // Views must be found and the adapter created first, because the layout step calls
        // setWiFiMode, which writes into every row and into mWiFiApt.
        lgFindView();

        lgSetLayout();

        // Runs after the layout so the texts written here land in rows that already have their
        // mode-dependent visibility.
        setItemInFo(mIpc);
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every listener and the connection's callback slot are attached only while resumed and
        // cleared again in onPause, so camera answers and taps arriving while paused do not reach
        // this activity; Interface is a single field, so this takes it over from whatever held it
        // before.
        if (mIpc != null) mIpc.Interface = this;
        TopView.Interface = this;
        WiFiScanBtn.setOnClickListener(this);
        WiFiModel.setInterface(this);
        WiFiPwd.setInterface(this);
        WiFiStOther.setInterface(this);
        WiFiListView.setOnItemClickListener(this);
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        WiFiScanBtn.setOnClickListener(null);
        WiFiModel.setInterface(null);
        WiFiPwd.setInterface(null);
        WiFiStOther.setInterface(null);
        WiFiListView.setOnItemClickListener(null);
        if (mIpc != null) mIpc.Interface = null;
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        // The dialog is a shared singleton, so closing it here stops a loading or input dialog
        // from outliving this screen.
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
        TopView = findViewById(R.id.ActWiFiTopView);
        TopView.SetText(getString(R.string.SetUpTitle_WiFiSet));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);

        WiFiSclView = findViewById(R.id.WiFiCnfigSclView);

        WiFiModel = findViewById(R.id.WiFiCnfigModle);
        WiFiApTitle = findViewById(R.id.WiFiApTitle);
        WiFiChannel = findViewById(R.id.WiFiCnfChannel);
        WiFiPower = findViewById(R.id.WiFiCnfPower);
        WiFiStTitle = findViewById(R.id.WiFiStTitle);
        WiFiSsid = findViewById(R.id.WiFiCnfSsid);
        WiFiPwd = findViewById(R.id.WiFiCnfPwd);
        WiFiScanText = findViewById(R.id.WiFiScanText);
        WiFiScanBtn = findViewById(R.id.WiFiScanBtn);
        WiFiListView = findViewById(R.id.WiFiListView);
        WiFiStOther = findViewById(R.id.WiFiCnfStOther);

        WiFiListView.setDividerHeight(0);
        WiFiListView.setVerticalScrollBarEnabled(true);
        //为Item动态添加显示内容样式
        WiFiModel.setType(eUidWiFiModel, Marks_B, -1, getString(R.string.SetUpLText_WiFiModle));
        // Channel and power reuse id 1, the same as the mode row, but they never get an interface
        // in onResume, so their taps never reach onlxSetItemCallback.
        WiFiChannel.setType(1, Marks_T, -1, getString(R.string.SetUpLText_WiFiChannle));
        WiFiPower.setType(1, Marks_T, -1, getString(R.string.SetUpLText_WiFiPower));
        WiFiSsid.setType(eUidWiFiSsid, Marks_T, -1, getString(R.string.SetUpLText_WiFiStName));
        WiFiPwd.setType(eUidWiFiPwd, Marks_TI, -1, getString(R.string.SetUpLText_WiFiPwd));
        WiFiStOther.setType(eUidWiFiStOther, Marks_TI, -1, getString(R.string.SetUpLText_WiFiOther));

        // Starts switched off; setItemInFo and setWiFiMode later set it from the real mode.
        WiFiModel.setOnOff(false);
        mWiFiApt = new lxWiFiApt(this);
        WiFiListView.setAdapter(mWiFiApt);
    }

    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        if (isPortrait) lgSetLayoutPort(dm);
        else lgSetLayoutLand(dm);
    }

    private void lgSetLayoutPort(DisplayMetrics dm) {
        boolean notchScreen = lgUtil.isNotchScreen(this);
        float barH = lgUtil.getBarHeight(this);
        float wpx = dm.widthPixels;
        // On notched screens the bar height is added back, so the title and scroll areas are sized
        // against the full screen height.
        float hpx = dm.heightPixels + (notchScreen ? barH : 0);
        // Worked example for hpx 2000: Ind10 is 50 and TopH is 220, so the scroll view starts at
        // 270 and is 2000 - 220 - 100 = 1680 high.
        float Ind10 = hpx * IndSl;
        float TopH = hpx * TVHSl;// 标题栏
        lgUtil.setViewFLayout(0, 0, wpx, TopH, TopView);
        lgUtil.setViewFLayout(0, TopH + Ind10, wpx, hpx - TopH - Ind10 * 2, WiFiSclView);
        // Without a connection or config the mode is -1, which hides every row in setWiFiMode.
        setWiFiMode(mIpc != null && mIpc.mWiFiCfg != null ? mIpc.mWiFiCfg.Mode : -1);
    }

    private void lgSetLayoutLand(DisplayMetrics dm) {
        // Landscape uses the same proportions as portrait.
        lgSetLayoutPort(dm);
    }

    private void setItemInFo(lxIpc Ipc) {
        // Returns quietly when no config has arrived yet; the WiFiScanText check guards against
        // running before lgFindView.
        if (Ipc == null || Ipc.mWiFiCfg == null) return;
        if (WiFiScanText == null) return;

        mWiFiMode = Ipc.mWiFiCfg.Mode;
        WiFiModel.setOnOff(mWiFiMode == 1);
        WiFiChannel.setRText("" + Ipc.mWiFiCfg.Channel);
        WiFiPower.setRText("" + Ipc.mWiFiCfg.Power);
        // Both modes mask the password; only the SSID source differs, AP name for 0 and station
        // name for 1, and any other mode leaves the rows as they were.
        if (mWiFiMode == 0) {
            WiFiSsid.setRText(Ipc.mWiFiCfg.ApSsid);
            WiFiPwd.setRText(PwdMask);
        } else if (mWiFiMode == 1) {
            WiFiSsid.setRText(Ipc.mWiFiCfg.StSsid);
            WiFiPwd.setRText(PwdMask);
        }
    }

    private void setWiFiMode(int Mode) {
        mWiFiMode = Mode;
        // Any mode other than 0 or 1 hides the mode, SSID and password rows; the remaining rows
        // are tied to an exact mode, so they are hidden too.
        boolean spe = mWiFiMode != 0 && mWiFiMode != 1;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int wpx = dm.widthPixels;
        int hpx = dm.heightPixels;
        float Ind10 = hpx * IndSl;
        // Row height is three quarters of the title bar's share; for hpx 2000 that is (int)(2000 *
        // 0.11 * 0.75) = 165, giving titles a text size of 55 px.
        int MiH = (int) (hpx * TVHSl * 0.75f);
        int TIX = 0;
        // YH is the running top edge; each placed row adds MiH so the next one sits directly below
        // it.
        int YH = 0;

        // A 设置模式
        lgUtil.setViewFLayout(TIX, YH, wpx, MiH, WiFiModel);
        YH += MiH;
        WiFiModel.HidBLine(true);
        WiFiModel.setVisibility(spe ? View.GONE : View.VISIBLE);
        WiFiApTitle.setVisibility(mWiFiMode == 0 ? View.VISIBLE : View.GONE);
        WiFiChannel.setVisibility(mWiFiMode == 0 ? View.VISIBLE : View.GONE);
        WiFiPower.setVisibility(mWiFiMode == 0 ? View.VISIBLE : View.GONE);
        WiFiStTitle.setVisibility(mWiFiMode == 1 ? View.VISIBLE : View.GONE);
        WiFiSsid.setVisibility(spe ? View.GONE : View.VISIBLE);
        WiFiPwd.setVisibility(spe ? View.GONE : View.VISIBLE);
        WiFiStOther.setVisibility(mWiFiMode == 1 ? View.VISIBLE : View.GONE);
        WiFiScanText.setVisibility(mWiFiMode == 1 ? View.VISIBLE : View.GONE);
        WiFiScanBtn.setVisibility(mWiFiMode == 1 ? View.VISIBLE : View.GONE);
        WiFiListView.setVisibility(mWiFiMode == 1 ? View.VISIBLE : View.GONE);
        WiFiModel.setOnOff(mWiFiMode == 1);

        if (mWiFiMode == 0) {
            lgUtil.setViewFLayout(Ind10 / 2, YH, wpx - Ind10, MiH, WiFiApTitle);
            YH += MiH;
            lgUtil.setViewFLayout(TIX, YH, wpx, MiH, WiFiSsid);
            YH += MiH;
            lgUtil.setViewFLayout(TIX, YH, wpx, MiH, WiFiPwd);
            YH += MiH;
            lgUtil.setViewFLayout(TIX, YH, wpx, MiH, WiFiChannel);
            YH += MiH;
            lgUtil.setViewFLayout(TIX, YH, wpx, MiH, WiFiPower);
            WiFiPower.HidBLine(true);
            if (mIpc != null && mIpc.mWiFiCfg != null) {
                WiFiSsid.setRText(mIpc.mWiFiCfg.ApSsid);
                WiFiPwd.setRText(PwdMask);
            }
        } else if (mWiFiMode == 1) {

            lgUtil.setViewFLayout(Ind10 / 2, YH, wpx - Ind10, MiH, WiFiStTitle);
            YH += MiH;
            lgUtil.setViewFLayout(TIX, YH, wpx, MiH, WiFiSsid);
            YH += MiH;
            lgUtil.setViewFLayout(TIX, YH, wpx, MiH, WiFiPwd);
            YH += MiH;
            lgUtil.setViewFLayout(TIX, YH, wpx, MiH, WiFiStOther);
            YH += MiH;
            WiFiStOther.HidBLine(true);
            lgUtil.setViewFLayout(Ind10 / 2, YH + Ind10 / 2, wpx - Ind10, MiH - Ind10 / 2, WiFiScanText);
            lgUtil.setViewFLayout(wpx - MiH, YH, MiH, MiH, WiFiScanBtn);
            YH += MiH;
            // The list is placed last, below the scan row, with a height of 0 passed here.
            lgUtil.setViewFLayout(0, YH, wpx, 0, WiFiListView);
            if (mIpc != null && mIpc.mWiFiCfg != null) {
                WiFiSsid.setRText(mIpc.mWiFiCfg.StSsid);
                WiFiPwd.setRText(PwdMask);
            }
        }
        WiFiApTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MiH / 3f);
        WiFiStTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MiH / 3f);
        WiFiScanText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MiH / 3f);
        // The adapter gets the same row height so list items match the setting rows.
        mWiFiApt.itH = MiH;
        WiFiModel.setFocusable(true);//设置是否能够获取焦点
        WiFiModel.setFocusableInTouchMode(true); //设置是否能在触摸模式下获取焦点
        // Puts focus on the mode row each time the layout is rebuilt.
        WiFiModel.requestFocus();
    }

    @Override
    public void onlxDialogTimeOut(int Id) {
        // Only the three loading dialogs carry a timeout: 8 s for the scan, 5 s for the mode
        // change and the join; hitting it closes the dialog and reports a connection timeout.
        switch (Id) {
            case DialogMsgScaning:
            case DialogMsgSetMode:
            case DialogMsgSetStIF:
                mDialog.close();
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
                break;
        }
    }

    @Override
    public void onlxDialotChose(int Id, Map.Entry<String, Integer> Item) {

    }

    @Override
    public void onlxDialogCommit(int Id) {
        switch (Id) {
            case DialogMsgIptPwd: {
                if (mIpc == null) return;
                List<String> IptStr = mDialog.getIptStrs();
                // The password dialog was built with a single field, so anything other than one
                // input is ignored without a message.
                if (IptStr == null || IptStr.size() != 1) return;
                onSetWiFiStInFo(mWiFiItem.Ssid, IptStr.get(0));
            }
            break;
            case DialogMsgIptInFo: {
                if (mIpc == null) return;
                List<String> IptStr = mDialog.getIptStrs();
                // The add-network dialog has two fields; an empty SSID is rejected with a message,
                // while an empty password is passed on as is.
                if (IptStr == null || IptStr.size() != 2) return;
                String Ssid = IptStr.get(0);
                String Pwd = IptStr.get(1);
                if (Ssid == null || Ssid.equals("")) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_IptWiFiNameEmpty));
                    return;
                }
                onSetWiFiStInFo(Ssid, Pwd);
            }
            break;
            case DialogMsgCgeMode: {
                if (mIpc == null) return;
                // Sent only after the user confirms the prompt shown when leaving station mode; a
                // positive return opens a loading dialog and any other value reports failure at
                // once.
                int ret = mIpc.SetWiFiMode(0);
                if (ret > 0) {
                    // 等待
                    mDialog.showLoad(this, this, DialogMsgSetMode, 5000L, getString(R.string.ShowMsg_Setting));
                } else {
                    mDialog.close();
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
            }
            break;
        }
    }

    @Override
    public void onlxDialogDismiss(int Id) {
    }

    @Override
    public void onlxDialogCancel(int Id) {
    }


    @Override      // 标题事件回调
    public void OnlxTopViewBtnClick(lxTopView TopView, lxTopView.Type type) {
        if (type == lxTopView.Type.Left) onReturnBtn();
    }

    @Override      // 按钮
    public void onClick(View V) {
        if (V == null) return;
        int id = V.getId();
        if (id == R.id.WiFiScanBtn) onWiFiScanBtn();
    }


    private void onReturnBtn() {
        finish();
    }

    public void onWiFiScanBtn() {
        if (mIpc == null) return;
        // A positive return means the request went out, so a loading dialog waits for the GetCfg
        // answer in onlxCmdCbk or for the 8 s timeout.
        int ret = mIpc.GetCfg(0);
        Log.d(TAG, "扫描设备周边 WiFi: " + ret);
        if (ret > 0) {
            // 等待
            mDialog.showLoad(this, this, DialogMsgScaning, 8000L, getString(R.string.ShowMsg_WiFiScanIng));
        } else {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
        }
    }




    @Override
    public void onlxSetItemCallback(lxSetItem Item) {
        if (Item == null) return;
        int uid = Item.getUid();
        switch (uid) {
            case eUidWiFiModel: // WiFi 模式设置
                if (mIpc == null || mIpc.mWiFiCfg == null) return;
                Log.i(TAG, "onlxSetItemCallback: " + mIpc.mWiFiCfg.Mode + "  " + mWiFiMode);
                // Leaving station mode for access-point mode needs the camera and goes through a
                // confirmation prompt; going from access point to station only redraws the station
                // layout here, and the camera is changed only when a network is later joined.
                if (mIpc.mWiFiCfg.Mode == 1) {
                    mDialog.showPrompt(this, this, DialogMsgCgeMode, getString(R.string.lgDPrompt_OffToApWiFi));
                } else {
                    // Toggles the drawn mode; for example from 0 it draws the station layout with
                    // its scan button and list.
                    setWiFiMode(mWiFiMode == 1 ? 0 : 1);
                }
                break;
            case eUidWiFiPwd:

                if (mIpc != null
                        && mIpc.mWiFiCfg != null) {
                    String Pwd = null;
                    if (mWiFiMode == 0) Pwd = mIpc.mWiFiCfg.ApPwd;
                    else if (mWiFiMode == 1) Pwd = mIpc.mWiFiCfg.StPwd;

                    // Each tap flips the row: if it shows the mask, it shows the stored password
                    // for the drawn mode (null when the mode is neither 0 nor 1); otherwise it
                    // shows the mask again.
                    WiFiPwd.setRText(PwdMask.equals(WiFiPwd.getRText()) ? Pwd : PwdMask);
                }

                break;
            case eUidWiFiStOther:
                // A text field for the name and a password field, read back in that order by the
                // DialogMsgIptInFo commit.
                List<lxDialog.IptInFo> IptList = new ArrayList<>();
                IptList.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, getString(R.string.lgDIptHint_PlsIptWiFiName)));
                IptList.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsIptWiFiPwd)));
                mDialog.showIpt(this, this, DialogMsgIptInFo, getString(R.string.lgDTitle_AddOtherNet), IptList);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.WiFiListView) {
            onWiFiViewItemClick(position);
        }
    }

    private void onWiFiViewItemClick(int position) {
        if (mWiFiApt == null) return;
        // The adapter's item is cast to lxWiFiItem; a null item stops here so the dialogs never
        // see it.
        mWiFiItem = (lxIpc.lxWiFiItem) mWiFiApt.getItem(position);
        if (mWiFiItem == null) return;
        // Secured networks ask for a password with the SSID as the dialog title; open networks are
        // joined straight away with a null password.
        if (mWiFiItem.IsPwd) {
            List<lxDialog.IptInFo> IptList = new ArrayList<>();
            IptList.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsIptWiFiPwd)));
            mDialog.showIpt(this, this, DialogMsgIptPwd, mWiFiItem.Ssid, IptList);
        } else {
            onSetWiFiStInFo(mWiFiItem.Ssid, null);
        }
    }

    private void onSetWiFiStInFo(String Ssid, String Pwd) {
        SetStSsid = Ssid;
        SetStPwd = Pwd;
        // A missing connection counts as -1, so the user sees the failure message instead of a
        // loading dialog.
        int ret = mIpc == null ? -1 : mIpc.setWiFiSt(Ssid, Pwd);
        // The log shows only the mask or null, never the password typed in.
        Log.d(TAG, "onSetWiFiStInFo:  ret:" + ret + " Ssid:[" + Ssid + "]" + "  Pwd:[" + (Pwd == null ? null : PwdMask) + "]");
        if (ret > 0) {
            // 等待
            mDialog.showLoad(this, this, DialogMsgSetStIF, 5000L, getString(R.string.ShowMsg_Setting));
        } else {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
        }
    }



    /**
     * The remaining lxIpc callbacks are required by the interface and are not used by this screen.
     */
    @Override
    public void onlxCntStateCbk(lxIpc Ipc, int CntState) {

    }

    @Override
    public void onlxCmdCbk(lxIpc Ipc, int OpRet, lxIpc.Cmd.Cid CmdId) {
        switch (CmdId) {
            case GetCfg:
                // The scan's answer: the list has already filled itself from it.
                mDialog.close();
                // OpRet 0 counts as success; any other value only adds a failure message after the
                // dialog closes.
                if (OpRet != 0) lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                break;
            case SetWiFiMode:
            case SetWiFi:
                // The mode switch or the join: the rows show what the camera now holds.
                mDialog.close();
                // Success or failure, the dialog is closed and the rows are redrawn.
                lgUtil.lgShowMsg(this, getString(OpRet == 0 ? R.string.ShowMsg_SyncTimeSuccess : R.string.ShowMsg_Fail));
                // setItemInFo sets mWiFiMode from the camera's config, so the next line rebuilds
                // the layout for the mode the camera reports; if the config is null, the
                // previously drawn mode is kept.
                setItemInFo(Ipc);
                setWiFiMode(mWiFiMode);
                break;
        }
    }

    @Override
    public void onJsonCmdCallback(lxIpc Ipc, JSONObject jsonObject) {

    }

    @Override
    public void onlxDlStateCbk(lxIpc Ipc, int Type, lxIpc.lxDlState DlState) {

    }

    @Override
    public void onlxStreamCbk(lxIpc Ipc, lxIpc.lxFrameInFo FrameInFo) {

    }
}
