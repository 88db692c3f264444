/*
 * Shows and edits the settings of the camera currently selected in ActivityHome.CurIpc, reading
 * and writing its values through the host activity's cloudModel. reloadData chooses the rows from
 * whether a camera is selected and from its devtype, and layoutSubviews places them by absolute
 * position. updateConfigParam rebuilds the rows and fills each row's right-hand text from
 * cloudModel. Row taps go through onlxSetItemCallback to an input dialog, a choice dialog or
 * another activity, and dialog results return by Uid to onlxDialogCommit and onlxDialotChose. The
 * save button sends the config to the server on a worker thread and may then offer a sync command
 * through sendSMSCmd, which picks a transport from the card productor value. Network callbacks
 * post back with runOnUiThread before touching dialogs or messages.
 */
package com.ralrira;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.ActivityHome;
import com.activity.setAct.ActAPNConfig;
import com.activity.setAct.ActQRCorde;
import com.activity.setAct.ActSuntekSchedu;
import com.lgProLib.lxIpc;
import com.lgProLib.lxIpc.lxCloudConfigModel;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.M)
public class FrgmMainCloudSetting extends LuBasicFragment implements lxSetItem.Callback,
                                                                    lxTopView.Callback,
                                                                    View.OnScrollChangeListener,
                                                                    lxDialog.Callback {

    private static final String TAG = "FrgmMainCloudSetting";
    /**
     * Row ids are given to each lxSetItem and reused as the Uid of any dialog that row opens, so
     * the dialog callbacks can tell which row started them. The values 1 to 22 must stay distinct
     * from the eDialog codes below.
     */
    private static final int eUidMode = 1; // 工作模式
    private static final int eUidDelay = 2; // 延时拍摄
    private static final int eUidPhotoSize = 3; // 拍照尺寸
    private static final int eUidMultishot = 4; // 多连拍张数
    private static final int eUidSensitivity = 5; // 灵敏度
    private static final int eUidname = 6; //摄像机名称
    private static final int eUidDeviceID = 7; //设备ID
    private static final int eUidCountryCode = 8;  //国家代码
    private static final int eUidMobile = 9; //手机号码
    private static final int eUidVideoRes = 10; //视屏分辨率
    private static final int eUidVideoLength = 11; //视屏长度
    private static final int eUidTransferFrequency = 12; //传输频率
    private static final int eUidDateFormat = 13; //时间格式
    private static final int eUidTemUnit = 14; //温度单位
    private static final int eUidSchedule = 15; // 定时
    private static final int eUidApnSetting = 16;
    private static final int eUidModifyPwd = 17;
    private static final int eUidFormatStorage = 18;
    private static final int eUidUnbound = 19;
    private static final int eUidShare = 20;
    private static final int eUidICCIDCharge = 21; //流量卡续费
    private static final int eUidTimelapse = 22; // 缩时定拍
    /**
     * Style marks passed to lxSetItem. Every row built in reloadData passes MarksNRText.
     */
    private static final int MarksNRText = 6;
    private static final int MarksRText = 7;
    private static final int MarksNOnOff = 16;
    private static final int MarksOnOff = 17;
    private static final int MarksBNew = 15;
    /**
     * Uids for prompt dialogs that belong to no row. onlxDialogCommit switches on these alongside
     * the row ids, which is why they sit well above the eUid range.
     */
    private static final int eDialogFormat = 251;
    private static final int eDialogUnbindDevice = 252;
    private static final int eDialogSavedOK = 254;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds it. The
     * fragment is held only weakly, so a pending delayed message does not keep a discarded
     * fragment alive.
     */
    private static class MyHandler extends Handler {
        /**
         * Bundle key under which lxSendMessage stores its optional byte payload.
         */
        private static final String BundleBufKey = "lxBuf[]";
        /**
         * Sent with a delay by onHiddenChanged; handling it sets MainView to GONE.
         */
        private static final int elgHiddenView = 3;
        private WeakReference<FrgmMainCloudSetting> FrgmObj = null;
        private MyHandler(FrgmMainCloudSetting frgm) {
            super();
            FrgmObj = new WeakReference<FrgmMainCloudSetting>(frgm);
        }

        @SuppressWarnings("WeakerAccess")
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (buf != null && buf.length > 0) {
                Bundle data = new Bundle();
                data.putByteArray(BundleBufKey, buf);
                msg.setData(data);
            } else {
                msg.setData(new Bundle());
            }
            sendMessage(msg);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The WeakReference may already be cleared once the fragment is gone; in that case the
            // message is dropped.
            FrgmMainCloudSetting frgm = FrgmObj.get();
            if (frgm == null || msg == null) {
                return;
            }
            // Logs whether the message arrived on the main looper, as a check for the thread the
            // handler was built on.
            boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
            Log.d(TAG, String.format(Locale.ENGLISH, "是否主线程:%d   msg.what:0x%x", isMainThread ? 1 : 0, msg.what));
            Bundle data = msg.getData();
            if (data != null) data.getByteArray(BundleBufKey);
            switch (msg.what) {
                // elgHiddenView is the only code that changes anything; every other what value
                // falls through to default and is ignored.
                case elgHiddenView:
                    frgm.MainView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set in onCreate and read by almost every method for cloudModel, progress dialogs and
     * navigation. Calls made before onCreate see null, which is why changedCurrentIPC and
     * updateConfigParam return early on it.
     */
    private ActivityHome mAct = null;
    private FrgmMainCloudSetting mFrgm = this;
    private FrameLayout MainView = null;
    private lxTopView TopView = null;
    private FrameLayout TitleView = null;
    private TextView mSwitchDevBtn = null;
    private ImageView mSwitchPtImg = null;
    private ScrollView mScrollV = null;
    private FrameLayout ItemView = null;
    /**
     * Rows for the current camera. reloadData refills the list with new objects, layoutSubviews
     * positions them in list order, and getSetItemByid searches it by Uid.
     */
    private final List<lxSetItem> ItemList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Remembers whether pull-to-refresh was enabled when the fragment was hidden, so
     * onHiddenChanged can restore that state on show.
     */
    private boolean mNeedEnableRefresh = false;
    /**
     * Shared dialog instance. Every dialog opened here passes this fragment and a Uid, and the
     * answer comes back through the lxDialog.Callback methods.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ActivityHome; with any other activity this cast throws
        // ClassCastException.
        mAct = (ActivityHome) getActivity();
    }

    /**
     * Title-bar height, title width and indicator size in pixels. layoutSubviews computes them and
     * setSwitchDevBtnText reuses them to place the indicator; they stay 0 until the first layout.
     */
    private float mTbH = 0.0f;
    private float mTbW = 0.0f;
    private float mTiH = 0.0f;
    /**
     * Looks up the views in the inflated layout and wires the top bar and the switch-device button
     * to this fragment. The top bar's own text is hidden because mSwitchDevBtn shows the camera
     * name in the title area.
     */
    private void findView(View view) {
        if (view == null) return;
        mSwipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        MainView = view.findViewById(R.id.FrgmMainView);
        TopView = view.findViewById(R.id.FrgmAlbumTopView);
        // onHiddenChanged clears and restores this link, so top-bar presses reach the fragment
        // only while it is visible.
        TopView.Interface = this;
        TopView.SetText(null);
        TopView.TextView().setVisibility(View.GONE);
        TopView.LeftImg().setTextColor(Color.WHITE);
        TopView.RightImg().setTextColor(Color.WHITE);
        mSwitchDevBtn = view.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        mSwitchDevBtn.setOnClickListener(topBtnClickListener);
        TitleView = view.findViewById(R.id.FrgmMsgTitleView);
        mSwitchPtImg = view.findViewById(R.id.FrgmMsgSwitchDevPtImg);
        mScrollV = view.findViewById(R.id.FrgmMyScrollView);
        ItemView = view.findViewById(R.id.FrgmMyItemView);
    }

    /**
     * Top-bar height as a fraction of screen height; on a 2000 px tall screen the bar is 220 px.
     */
    public static final float TVHSl = 0.11f;
    /**
     * Only the switch-device button uses this listener. It asks the activity to show the device
     * picker, anchored to that button.
     */
    private View.OnClickListener topBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.FrgmAlbumSwitchDevBtn) {
                mAct.showSwitchDev(mSwitchDevBtn);
            }
        }
    };
    /**
     * Shows the camera name, or the settings title when no camera is selected. It then places the
     * indicator just right of the centred text at x = text width / 2 + mTbW / 2, vertically
     * centred. For example, mTbW 680 and a width of 200 from lgUtil.RefitText put it at x 440. The
     * indicator shows only when lxManager holds more than one device.
     */
    private void setSwitchDevBtnText(lxIpc Ipc) {
        if (mSwitchDevBtn == null) return;
        String Name = null;
        if (Ipc == null) {
            Name = getString(R.string.ActMain_BarSetting);
        } else {
            Name = Ipc.getName();
        }
        mSwitchDevBtn.setText(Name);
        mSwitchPtImg.setVisibility(lxManager.getInstance().IpcList.size() > 1 ? View.VISIBLE : View.GONE);

        float fMidPtX = mTbW / 2;
        float fSwitchDevW = lgUtil.RefitText(mSwitchDevBtn);
        lgUtil.setViewFLayout(fSwitchDevW / 2 + fMidPtX, (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
    }

    /**
     * Extra gap before a row flagged with a header, as a fraction of screen height; 2000 px gives
     * 50 px.
     */
    public static final float IndSl = 0.025f;
    /**
     * Derives every size from the display metrics and positions the top bar, title, scroll area
     * and each row by absolute coordinates. It runs after every row rebuild and on configuration
     * change.
     */
    void layoutSubviews() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float StatusH = lgUtil.getBarHeight(mAct);
        float mainW = metrics.widthPixels;
        // The status-bar height is added to the screen height only when lgUtil reports a notch
        // screen.
        float mainH = metrics.heightPixels + (lgUtil.isNotchScreen(mAct) ? StatusH : 0);
        // Worked example with mainW 1080, mainH 2000 and StatusH 60: TopViewH 220, idtSize 50,
        // mTbH 160, mTbW 1080 - 400 = 680 and mTiH 80. The scroll area gets ActivityHome.FrgmViewH
        // minus 220.
        float TopViewH = mainH * TVHSl;
        float idtSize = mainH * IndSl;
        float mScrollH = ActivityHome.FrgmViewH - TopViewH;
        mTbH = TopViewH - StatusH;
        mTbW = mainW - mTbH * 2.5f;
        mTiH = mTbH * 0.5f;
        lgUtil.setViewFLayout(0, 0, mainW, TopViewH, TopView);
        lgUtil.setViewFLayout((mainW - mTbW) / 2, StatusH, mTbW, mTbH, TitleView);
        // Initial spot for the indicator at the right edge of the title. setSwitchDevBtnText moves
        // it next to the text two lines later.
        lgUtil.setViewFLayout(mTbW - mTiH, (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
        lgUtil.setViewFLayout(0, 0, mTbW, mTbH, mSwitchDevBtn);
        // This must come after mTbW, mTbH and mTiH are assigned, because setSwitchDevBtnText
        // positions the indicator from them.
        setSwitchDevBtnText(ActivityHome.CurIpc);
        // Text is a third of the bar height, and the right padding of mTiH leaves room for the
        // indicator.
        mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTbH / 3);
        mSwitchDevBtn.setPadding(0, 0, (int) mTiH, 0);
        lgUtil.setViewFLayout(0.0f, TopViewH, mainW, mScrollH, mScrollV);
        // Places the refresh spinner just under the top bar rather than behind it, with a 50 px
        // travel range.
        mSwipeRefreshLayout.setProgressViewOffset(false, (int) TopViewH, (int) TopViewH + 50);
        // Row height comes from lgUtil.scaledWidth applied to the screen width and 89, so rows
        // scale with the screen width.
        float MEMH = lgUtil.scaledWidth(mainW, 89);
        float top = 0;
        // reloadData builds new lxSetItem objects each time. Without clearing first, the previous
        // rows would stay in ItemView under the new ones.
        ItemView.removeAllViews();
        for (lxSetItem item : ItemList) {
            if (item == null) continue;
            ItemView.addView(item);
            item.setInterface(this);
            item.HidBLine(!item.bHasBottomLine);
            // Rows stack top to bottom, and a header adds idtSize before its row. For example,
            // rows A (header), B and C (header) with idtSize 50 land at 50, 50 + MEMH and 100 + 2
            // × MEMH.
            if (item.bHasHeader) top += (int) idtSize;
            lgUtil.setViewFLayout(0.0f, top, mainW, MEMH, item);
            top += MEMH;
        }
    }

    /**
     * Sets the right top-bar button to the save text on a clear background and shows the left
     * button with the add icon and no text. OnlxTopViewBtnClick handles the two presses.
     */
    private void setTopViewBtnType(boolean isAdd) {
        TopView.RightImg().setText(getString(R.string.SetTime_SaveBtn));
        TopView.RightImg().setBackgroundColor(Color.TRANSPARENT);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.LeftImg().setText(null);
        TopView.LeftImg().setBackgroundResource(R.mipmap.home_add);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        Log.e(TAG,"onCreateView: ");
        view = inflater.inflate(R.layout.frgm_main_cloud_setting, container,false);
        findView(view);
        setTopViewBtnType(false);
        reloadData();

        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(
                android.R.color.white);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks the activity to reload the cloud settings and clears the spinner at once;
                // the spinner does not wait for the reload.
                mAct.loadCloudSettingInfo();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // onScrollChange enables pull-to-refresh only in certain scroll positions.
        mScrollV.setOnScrollChangeListener(this);
        return view;
    }

    /**
     * Rebuilds ItemList from scratch and lays it out; row values are left for updateConfigParam,
     * which calls this first. With no camera or a "cardv" devtype, the list holds identity,
     * contact, APN, charge and unbind rows. Otherwise it holds the full capture, contact, video,
     * schedule and system groups.
     */
    public void reloadData() {
        ItemList.clear();
        if (ActivityHome.CurIpc == null || (ActivityHome.CurIpc != null && ActivityHome.CurIpc.getDevtype().equals("cardv"))) {
            ItemList.add(new lxSetItem(mAct, eUidname, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_basic_name), false, true));
            ItemList.add(new lxSetItem(mAct, eUidDeviceID, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.SetUpLText_DevID), false, true));
            ItemList.add(new lxSetItem(mAct, eUidModifyPwd, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_modify_pwd_title), false, true));
            ItemList.add(new lxSetItem(mAct, eUidShare, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.SetUpTitle_ShareDevQRCode), false, true));

            ItemList.add(new lxSetItem(mAct, eUidCountryCode, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_apn_country_code), false, true));
            ItemList.add(new lxSetItem(mAct, eUidMobile, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_apn_country_mobile), false, true));

            // The charge row appears only when an ICCID is stored and lxIpc.isSupport4GCardCharge
            // accepts the productor. A null productor becomes "" before that check.
            String Iccid = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDDPName);
            String productor = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
            if (productor == null) productor = "";
            if (Iccid != null && Iccid.length() > 0 && lxIpc.isSupport4GCardCharge(productor)) {
                // With the charge row following, the APN row passes true as its last flag and the
                // charge row false. In the else branch the APN row itself is last and passes
                // false.
                ItemList.add(new lxSetItem(mAct, eUidApnSetting, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_config_apn), false, true));
                ItemList.add(new lxSetItem(mAct, eUidICCIDCharge, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_charge), false, false));
            } else {
                ItemList.add(new lxSetItem(mAct, eUidApnSetting, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_config_apn), false, false));
            }
            ItemList.add(new lxSetItem(mAct, eUidUnbound, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_sys_unbound), true, false));
        } else {
            ItemList.add(new lxSetItem(mAct, eUidMode, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_setting_basic_mode), true, true));
            // The work-mode value selects extra rows: "3" adds the timelapse row, unless the
            // devtype is the literal "xxx".
            String strValue = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamWorkModeDPName);
            Log.d(TAG, "workmode is "+strValue);
            if (strValue.equals("3") && !ActivityHome.CurIpc.getDevtype().equals("xxx")) {
                ItemList.add(new lxSetItem(mAct, eUidTimelapse, MarksNRText, R.mipmap.more_icon_help,  getString(R.string.lu_setting_timelapse_snap), false, true));
            }
            ItemList.add(new lxSetItem(mAct, eUidDelay, MarksNRText, R.mipmap.more_icon_help,  getString(R.string.lu_setting_basic_delay), false, true));
            ItemList.add(new lxSetItem(mAct, eUidPhotoSize, MarksNRText, R.mipmap.more_icon_help,  getString(R.string.lu_setting_basic_photo_size), false, true));
            ItemList.add(new lxSetItem(mAct, eUidMultishot, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_setting_basic_multishot), false, true));
            ItemList.add(new lxSetItem(mAct, eUidSensitivity, MarksNRText, R.mipmap.more_icon_help,  getString(R.string.lu_setting_basic_sensitivity), false, true));
            ItemList.add(new lxSetItem(mAct, eUidname, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_basic_name), false, true));
            String Iccid = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDDPName);
            String productor = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
            if (productor == null) productor = "";
            // The same ICCID and productor test as above decides whether the charge row closes
            // this group. The Share row's last flag switches to match, so the final row of the
            // group passes false.
            if (Iccid != null && Iccid.length() > 0 && lxIpc.isSupport4GCardCharge(productor)) {
                ItemList.add(new lxSetItem(mAct, eUidDeviceID, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.SetUpLText_DevID), false, true));
                ItemList.add(new lxSetItem(mAct, eUidShare, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.SetUpTitle_ShareDevQRCode), false, true));
                ItemList.add(new lxSetItem(mAct, eUidICCIDCharge, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_charge), false, false));
            } else {
                ItemList.add(new lxSetItem(mAct, eUidDeviceID, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.SetUpLText_DevID), false, true));
                ItemList.add(new lxSetItem(mAct, eUidShare, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.SetUpTitle_ShareDevQRCode), false, false));
            }
            // Country code and mobile start a new header group. The save button later reads back
            // these two rows' texts.
            ItemList.add(new lxSetItem(mAct, eUidCountryCode, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_apn_country_code), true, true));
            ItemList.add(new lxSetItem(mAct, eUidMobile, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_apn_country_mobile), false, false));

            ItemList.add(new lxSetItem(mAct, eUidVideoRes, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_video_res), true, true));
            ItemList.add(new lxSetItem(mAct, eUidVideoLength, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_video_length), false, false));
            ItemList.add(new lxSetItem(mAct, eUidTransferFrequency, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_cellular_frequency), true, false));
            ItemList.add(new lxSetItem(mAct, eUidDateFormat, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_advanced_dateformat), true, true));
            ItemList.add(new lxSetItem(mAct, eUidTemUnit, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_advanced_tempUnit), false, true));
            ItemList.add(new lxSetItem(mAct, eUidSchedule, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_advanced_schedule), false, false));

            ItemList.add(new lxSetItem(mAct, eUidApnSetting, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_config_apn), true, false));
            ItemList.add(new lxSetItem(mAct, eUidModifyPwd, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_modify_pwd_title), true, true));
            ItemList.add(new lxSetItem(mAct, eUidFormatStorage, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_format_sorage), false, true));
            ItemList.add(new lxSetItem(mAct, eUidUnbound, MarksNRText, R.mipmap.more_icon_on,  getString(R.string.lu_setting_sys_unbound), false, false));
        }

        // Positions the freshly built rows. Their right-hand texts are empty until
        // updateConfigParam fills them.
        layoutSubviews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // All sizes come from the display metrics, which change on rotation, so the layout is
        // recomputed before the superclass call.
        boolean isP = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isP);
        layoutSubviews();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Pull-to-refresh is enabled only when scrollY is 0 or below and the previous position was
        // negative or further down. For example, scrollY 0 after oldScrollY 30 enables it, scrollY
        // 0 after 0 disables it, and scrollY 20 always disables it.
        boolean needEnable = (scrollY <= 0 && (oldScrollY < 0 || oldScrollY > scrollY));
        mSwipeRefreshLayout.setEnabled(needEnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the rows and refreshes their values from cloudModel.
        updateConfigParam();

    }
    public void onReLoad() {
        // Same refresh as onResume, for callers outside the lifecycle.
        updateConfigParam();
    }
    public void willChangeCurrentIPC() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TopView.Interface = hidden ? null : this;
        if (hidden) mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
        if (hidden) {
            // Saves the refresh state and disables it while hidden; showing restores the saved
            // value rather than enabling unconditionally.
            mNeedEnableRefresh = mSwipeRefreshLayout.isEnabled();
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mSwipeRefreshLayout.setEnabled(mNeedEnableRefresh);
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Built during field initialisation, so the handler is bound to the looper of the thread that
     * constructs the fragment.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    public void onlxSetItemCallback(lxSetItem view) {
        if (view == null || ActivityHome.CurIpc == null) return;
        String configKey = "";
        switch (view.getUid()) {
            case eUidMode:
                configKey = lxCloudConfigModel.SuntekCamWorkModeDPName;
                break;
            case eUidDelay:
                configKey = lxCloudConfigModel.SuntekCamDelayDPName;
                break;
            case eUidPhotoSize:
                // Photo size is stored under a separate DP name for the "hunt" and "hunt2k"
                // devtypes. onlxDialotChose and updateConfigParam use the same split.
                if (ActivityHome.CurIpc.getDevtype().equals("hunt") || ActivityHome.CurIpc.getDevtype().equals("hunt2k")) {
                    configKey = lxCloudConfigModel.SuntekCamHuntPhotoSizeDPName;
                } else {
                    configKey = lxCloudConfigModel.SuntekCamPhotoSizeDPName;
                }
                break;
            case eUidMultishot:
                configKey = lxCloudConfigModel.SuntekCamMultishotDPName;
                break;
            case eUidSensitivity:
                configKey = lxCloudConfigModel.SuntekCamSensivityDPName;
                break;
            case eUidname:{
                List<lxDialog.IptInFo> iptInFoList = new ArrayList<lxDialog.IptInFo>();
                iptInFoList.add(new lxDialog.IptInFo(lgInputView.Type.TEXT,
                        getString(R.string.lgDTitle_PlsIptDevName), ActivityHome.CurIpc.getName()));
                // The dialog is opened with Uid eUidname, so onlxDialogCommit knows to rename the
                // camera.
                mDialog.showIpt(getContext(), this, eUidname, getString(R.string.SetUpLText_DevName), iptInFoList);
                break;}
            case eUidCountryCode: {
                String countryCode = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamCountryCodeDPName);
                List<lxDialog.IptInFo> iptInFoList = new ArrayList<lxDialog.IptInFo>();
                iptInFoList.add(new lxDialog.IptInFo(lgInputView.Type.PHONE,
                        getString(R.string.lu_setting_apn_country_code_need), countryCode));
                // The field is pre-filled from cloudModel. A committed value only updates the row
                // text; it reaches cloudModel when the save button is pressed.
                mDialog.showIpt(getContext(), this, view.getUid(), getString(R.string.lu_setting_apn_country_code), iptInFoList);
                break;}
            case eUidMobile: {
                String mobile = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName);
                List<lxDialog.IptInFo> iptInFoList = new ArrayList<lxDialog.IptInFo>();
                iptInFoList.add(new lxDialog.IptInFo(lgInputView.Type.PHONE,
                        getString(R.string.lu_setting_apn_country_mobile_need), mobile));
                mDialog.showIpt(getContext(), this, view.getUid(), getString(R.string.lu_setting_apn_country_mobile), iptInFoList);
                break;}
            case eUidVideoRes:
                // Video resolution has three DP names: one for "hunt", one for "hunt2k" and a
                // default. The same split appears in onlxDialotChose and updateConfigParam.
                if (ActivityHome.CurIpc.getDevtype().equals("hunt")) {
                    configKey = lxCloudConfigModel.SuntekCamHuntVideoResolutionDPName;
                } else if (ActivityHome.CurIpc.getDevtype().equals("hunt2k")) {
                    configKey = lxCloudConfigModel.SuntekCamHunt2KVideoResolutionDPName;
                } else {
                    configKey = lxCloudConfigModel.SuntekCamVideoResolutionDPName;
                }
                break;
            case eUidVideoLength:
                configKey = lxCloudConfigModel.SuntekCamVideoLengthDPName;
                break;
            case eUidTransferFrequency:
                configKey = lxCloudConfigModel.SuntekCamTransferFrequencyDPName;
                break;
            case eUidDateFormat:
                configKey = lxCloudConfigModel.SuntekCamDateFormatDPName;
                break;
            case eUidTemUnit:
                configKey = lxCloudConfigModel.SuntekCamTemperatureUnitDPName;
                break;
            case eUidSchedule://goto 定时的界面
                lgUtil.GotoActivity(getContext(), ActSuntekSchedu.class, null);
                break;
            case eUidApnSetting://goto APN设置的界面
                lgUtil.GotoActivity(getContext(), ActAPNConfig.class, null);
                break;
            case eUidModifyPwd:
                onSetDevPwdClick(ActivityHome.CurIpc);
                break;
            case eUidFormatStorage:
                onFormatStorage(ActivityHome.CurIpc);
                break;
            case eUidUnbound:
                onDevDeleteClick(ActivityHome.CurIpc);
                break;
            case eUidShare:
                // ActQRCorde.isChargeQRCode is a static flag that the charge branch sets to true,
                // so it is cleared here before the share screen opens.
                ActQRCorde.isChargeQRCode = false;
                lgUtil.GotoActivity(getContext(), ActQRCorde.class, null);
                break;
            case eUidTimelapse:
                configKey = lxCloudConfigModel.SuntekCamTimelapseDPName;
                break;
            // The checks run in order. A stored mobile with one specific productor opens a renewal
            // page in the browser, keyed by the phone. Otherwise an ICCID with a supported
            // productor either opens a browser page keyed by the ICCID or opens ActQRCorde in
            // charge mode. Any other case does nothing.
            case eUidICCIDCharge: { //流量卡充值
                String Iccid = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDDPName);
                String phone = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName);
                String productor = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                if (productor == null) productor = "";
                if (phone != null && phone.length() > 0 && productor.equals("mqzy")) {
                    String url = String.format("https://m-c.yi-ll.com/renew/%s", phone);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }else if (Iccid != null && Iccid.length() > 0 && lxIpc.isSupport4GCardCharge(productor)) {
                    if (productor.equals("lingke") || productor.equals("mqlk") || productor.equals("mqlingke")){
                        String url = String.format("https://wx.linksfield.net/?partnerCode=PARTNER_CODE_PLACEHOLDER&deviceCode=%s", Iccid);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } else {
                        ActQRCorde.isChargeQRCode = true;
                        // chargeUrl is set only for three productor values. For other supported
                        // productors the static field keeps whatever it held before.
                        if (productor.equals("liuxin") || productor.equals("mqlx") || productor.equals("mqliuxin")) ActQRCorde.chargeUrl = String.format("http://emp.cmpyun.com/equipment/search_details.html?num=%s&operatorMark=2", Iccid);
                        lgUtil.GotoActivity(getContext(), ActQRCorde.class, null);
                    }
                }
                break;}
        }

        if (configKey.length() > 0) {
            // Builds the choice list: each describe key is translated into a label and mapped to
            // its integer value. Every value must be a decimal integer string, since
            // Integer.valueOf parses it. Two keys that translate to the same label leave only the
            // later value in the map.
            List<String> keys = mAct.cloudModel.localDescribKeysForDPName(configKey, ActivityHome.CurIpc.getDevtype());
            Map<String, Integer> kvs = new HashMap<String, Integer>();
            for (String k : keys) {
                String vStr = mAct.cloudModel.valueForKey(k, configKey);
                String key = mAct.cloudModel.translateValueForKey(mAct, k);
                kvs.put(key, Integer.valueOf(vStr));
            }
            String desStr = mAct.cloudModel.localDescribForDPName(mAct, configKey, ActivityHome.CurIpc.getDevtype());
            // The dialog carries the row's uid, so onlxDialotChose can match the chosen entry back
            // to its DP name.
            mDialog.showChose(mAct, this, view.getUid(), kvs, desStr);
        }
    }
    /**
     * Password changes are left entirely to ActivityHome.modifyPassword, once a camera is known.
     */
    private void onSetDevPwdClick(lxIpc Ipc) {
        if (Ipc == null) return;

        mAct.modifyPassword();
    }
    /**
     * Only asks for confirmation. The format command is sent from onlxDialogCommit when the
     * eDialogFormat prompt is accepted.
     */
    private void onFormatStorage(lxIpc Ipc) {
        if (Ipc == null) return;
        mDialog.showPrompt(getContext(), this, eDialogFormat,
                getString(R.string.lu_setting_format_sorage_tip));

    }
    public void doFormatStorage(lxIpc Ipc) {
        // Command 503 is sent for formatting; doSyncConfig sends 602.
        sendSMSCmd(Ipc, 503, getString(R.string.lu_live_did_send_format_sorage));
    }
    /**
     * Registers the command with lxIpc.Cloud.setSMSUserdata, then sends it by the first route that
     * matches. There are two HTTP routes chosen by productor when an ICCID is stored, an MQTT
     * route for MQTT-series productors, and otherwise an SMS request sent on a new thread. Each
     * route hides the progress dialog and shows okMsg on success, and shows the server message or
     * a network error on failure.
     */
    public void sendSMSCmd(lxIpc Ipc, final int cmd, final String okMsg) {
        lxIpc.Cloud.setSMSUserdata(Integer.valueOf(cmd).toString(), ActivityHome.CurIpc.getDid(), ActivityHome.CurIpc.getServerAddr());
        String productor = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        String Iccid = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDDPName);
        // Mobile and country code are read from the row texts rather than cloudModel, so values
        // typed in the dialogs but not yet saved are used.
        String mobile = getSetItemByid(eUidMobile).getRText();//获取电话
        String code = getSetItemByid(eUidCountryCode).getRText();
        // First HTTP route: success is an integer "code" of 0, and any other code shows the
        // returned "msg". A JSON parse failure, or any other exception, shows the network-error
        // text.
        if (productor.equals("liuxin") && Iccid.length() > 0) {
            mAct.showProgressDialog(R.string.ShowMsg_Loading);
            lxIpc.Cloud.sendLiuxinSMSParam(ActivityHome.CurIpc, cmd, Iccid, new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object obj, String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int Code = json.getInt("code");
                        String msg = json.getString("msg");
                        // Waits 200 ms on the callback's thread before posting the result to the
                        // UI thread.
                        Thread.sleep(200);
                        if (Code == 0) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(), okMsg);
                                }
                            });
                        }
                        if (Code != 0) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, ".............11");
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(), msg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAct.hideProgressDialog();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
            return;
        } else if (productor.equals("lingke") && Iccid.length() > 0) {
            lxIpc.Cloud.sendLingkeSMSParam(ActivityHome.CurIpc, cmd, Iccid, new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object obj, String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String Code = json.getString("code");
                        String message = json.getString("message");
                        Thread.sleep(200);
                        if (Code.equals("0000")) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(), okMsg);
                                }
                            });
                        }
                        if (!Code.equals("0000")) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, ".............11");
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(), message);
                                }
                            });
                        }
                    } catch (Exception e) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAct.hideProgressDialog();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
            return;
        } else if(lxIpc.isMQTTSeries(productor)) {
            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(), cmd, ActivityHome.CurIpc, new lxIpc.Cloud.LuMqttCallback() {
                @Override
                public void onResult(int code) {
                    if (code == 0) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAct.hideProgressDialog();
                                lgUtil.lgShowMsg(getContext(), okMsg);
                            }
                        });
                    } else {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, ".............11");
                                mAct.hideProgressDialog();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
            return;
        }

        // The SMS route stops when the mobile is empty, as the SMS has no number to go to. The
        // save button, by contrast, needs the country code too.
        if (mobile.length() <=0) {
            lgUtil.lgShowMsg(getContext(), getString(R.string.lu_setting_need_mobile_tip));
            return;
        }
        // The SMS route also sends the APN host, user and password read from cloudModel. The
        // request starts on a new thread after the progress dialog is shown.
        final String apnHost = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNHostDPName);
        final String apnUser = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNUserDPName);
        final String apnPwd = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNPasswordDPName);
        mAct.showProgressDialog(R.string.ShowMsg_Loading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                lxIpc.Cloud.sendSMSWithCmd(ActivityHome.CurIpc, mobile, code, apnHost, apnUser, apnPwd, cmd, new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object obj, String result) {
                        Log.d(TAG, "onHttpRequestCbk: " + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // The SMS route reports through "retCode" and "message"; retCode 0
                            // counts as success.
                            int Code = json.getInt("retCode");
                            String msg = json.getString("message");
                            Thread.sleep(200);
                            if (Code == 0) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAct.hideProgressDialog();
                                        lgUtil.lgShowMsg(getContext(), okMsg);
                                    }
                                });
                            }
                            if (Code != 0) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, ".............11");
                                        mAct.hideProgressDialog();
                                        lgUtil.lgShowMsg(getContext(), msg);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * Asks for confirmation, showing the camera's name and IMEI in the prompt. The unbind itself
     * runs in onlxDialogCommit under eDialogUnbindDevice.
     */
    private void onDevDeleteClick(lxIpc Ipc) {
        if (Ipc == null) return;
        mDialog.showPrompt(getContext(), this, eDialogUnbindDevice,
                String.format(Locale.ENGLISH, getString(R.string.lgDPrompt_MakeSureDelDev),
                        ActivityHome.CurIpc.getName(), ActivityHome.CurIpc.getIMEI()));

    }

    @SuppressWarnings("WeakerAccess")
    public lxSetItem getSetItemByid(int uid) {
        for (lxSetItem item : ItemList) {
            if (item.Uid == uid) return item;
        }
        return null;
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        if (type == lxTopView.Type.Right) {
            if (ActivityHome.CurIpc == null) return;
            String mobile = getSetItemByid(eUidMobile).getRText();//获取电话
            String code = getSetItemByid(eUidCountryCode).getRText();
            if (mobile.length() ==0 || code.length() == 0) {
                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_setting_need_mobile_tip));
                return;
            }
            mAct.cloudModel.updateValueForDPName(code, lxCloudConfigModel.SuntekCamCountryCodeDPName);
            mAct.cloudModel.updateValueForDPName(mobile, lxCloudConfigModel.SuntekCamMobileDPName);
            mAct.showProgressDialog(R.string.ShowMsg_Loading);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The password config string is built once and reused: it is sent to the
                    // server and, on success, passed to cloudModel.updateConfig, so the local
                    // model matches what was sent.
                    String pwd = mAct.cloudModel.configStringWithPwd(ActivityHome.CurIpc.getPwd());
                    lxIpc.Cloud.updateConfigParam(ActivityHome.CurIpc, pwd,mobile, code, new HttpRequest.RequestCbk() {
                        @Override
                        public void onHttpRequestCbk(Object obj, String result) {
                            Log.d(TAG, "onHttpRequestCbk: " + result);
                            try {
                                JSONObject json = new JSONObject(result);
                                int Code = json.getInt("retCode");
                                String msg = json.getString("message");
                                Thread.sleep(200);
                                if (Code == 0) {
                                    // Runs on the callback thread before the UI update, so
                                    // updateConfigParam on the UI thread reads the saved config.
                                    mAct.cloudModel.updateConfig(pwd);
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateConfigParam();
                                            mAct.hideProgressDialog();
                                            // For the g_oem_eyecar OEM with a devtype other than
                                            // "hunt" or "hunt2k", only a success message is shown.
                                            // Every other case offers to sync now; accepting the
                                            // prompt reaches doSyncConfig through eDialogSavedOK.
                                            if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar
                                                    && !ActivityHome.CurIpc.getDevtype().equals("hunt")
                                                && !ActivityHome.CurIpc.getDevtype().equals("hunt2k")) {
                                                    lgUtil.lgShowMsg(getContext(), getString(R.string.ShowMsg_SaveSuccess));
                                            } else {
                                                mDialog.showPrompt(getContext(), FrgmMainCloudSetting.this, eDialogSavedOK,
                                                        getString(R.string.lgDTitle_Prompt),
                                                        getString(R.string.lu_setting_sync_tip), getString(R.string.lu_setting_sync_later), getString(R.string.lu_setting_sync_now));
                                            }
                                        }
                                    });
                                }
                                if (Code != 0) {
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, ".............11");
                                            mAct.hideProgressDialog();
                                            lgUtil.lgShowMsg(getContext(), msg);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAct.hideProgressDialog();
                                        lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();

        } else if (type == lxTopView.Type.Left) {
            mAct.addDeviceAction();
        }
    }
    public void doSyncConfig() {
        // Sends sync command 602, with its own success text.
        sendSMSCmd(ActivityHome.CurIpc, 602, getString(R.string.lu_setting_sync_succeed));
    }
    @Override
    public void onlxDialogCommit(int Uid) {
        switch (Uid) {
            case eUidname: {
                List<String> inputs = mDialog.getIptStrs();
                if (inputs != null && inputs.size() == 1) {
                    ActivityHome.CurIpc.Name = inputs.get(0);
                    getSetItemByid(eUidname).setRText(ActivityHome.CurIpc.Name);
                    lxManager.getInstance().lgSaveDevList(getContext());
                } else return;
                break;}
            case eUidMobile://电话
                List<String> phoneString = mDialog.getIptStrs();
                if (phoneString != null && phoneString.size() == 1) {
                    getSetItemByid(eUidMobile).setRText(phoneString.get(0));
                }else return;
                break;
            case eUidCountryCode://国家代码
                List<String> codeString = mDialog.getIptStrs();
                if (codeString != null && codeString.size() == 1) {
                    getSetItemByid(eUidCountryCode).setRText(codeString.get(0));
                }else return;
                break;
            case eDialogFormat:
                doFormatStorage(ActivityHome.CurIpc);
                break;
            case eDialogUnbindDevice: {
                // Drops this camera's device id from the stored tipped-id set before the device
                // itself is deleted.
                Set<String> Ids = lxIpc.Cloud.getTipedDevids(getContext());
                String imei = ActivityHome.CurIpc.getIMEI();
                String server = ActivityHome.CurIpc.getServerAddr();
                if (Ids.contains(ActivityHome.CurIpc.getDid())) {
                    Ids.remove(ActivityHome.CurIpc.getDid());
                }
                lxIpc.Cloud.updateTipedDevids(getContext(), Ids);
                lxManager.getInstance().DelDev(getContext(), ActivityHome.CurIpc.getDid());
                mDialog.close();
                // The IMEI and server were read before DelDev ran, so checkSelectedDevice receives
                // the removed camera's values.
                mAct.checkSelectedDevice(imei, server);
                break;}
            case eDialogSavedOK:
                doSyncConfig();
                break;
            default:
                break;
        }

        // Reached by every case that does not return early, including unknown Uids.
        mDialog.close();
    }
    @Override
    public void onlxDialogCancel(int Uid) {

    }
    @Override
    public void onlxDialogDismiss(int Uid) {

    }
    @Override
    public void onlxDialogTimeOut(int Uid) {

    }
    @Override
    public void onlxDialotChose(int uid, Map.Entry<String, Integer> item) {
        switch (uid) {
            case eUidMode:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), lxCloudConfigModel.SuntekCamWorkModeDPName);
                break;
            case eUidDelay:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), lxCloudConfigModel.SuntekCamDelayDPName);
                break;
            case eUidPhotoSize:
                // Java switch cases share one block, so this variable is also visible in the
                // eUidVideoRes case. That case assigns it before use.
                String configKey = "";
                if (ActivityHome.CurIpc.getDevtype().equals("hunt") || ActivityHome.CurIpc.getDevtype().equals("hunt2k")) {
                    configKey = lxCloudConfigModel.SuntekCamHuntPhotoSizeDPName;
                } else {
                    configKey = lxCloudConfigModel.SuntekCamPhotoSizeDPName;
                }
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), configKey);
                break;
            case eUidMultishot:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), lxCloudConfigModel.SuntekCamMultishotDPName);
                break;
            case eUidSensitivity:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), lxCloudConfigModel.SuntekCamSensivityDPName);
                break;
            case eUidVideoRes:
                if (ActivityHome.CurIpc.getDevtype().equals("hunt")) {
                    configKey = lxCloudConfigModel.SuntekCamHuntVideoResolutionDPName;
                } else if (ActivityHome.CurIpc.getDevtype().equals("hunt2k")) {
                    configKey = lxCloudConfigModel.SuntekCamHunt2KVideoResolutionDPName;
                } else {
                    configKey = lxCloudConfigModel.SuntekCamVideoResolutionDPName;
                }
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), configKey);
                break;
            case eUidVideoLength:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), lxCloudConfigModel.SuntekCamVideoLengthDPName);
                break;
            case eUidTransferFrequency:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), lxCloudConfigModel.SuntekCamTransferFrequencyDPName);
                break;
            case eUidDateFormat:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), lxCloudConfigModel.SuntekCamDateFormatDPName);
                break;
            case eUidTemUnit:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(), lxCloudConfigModel.SuntekCamTemperatureUnitDPName);
                break;
            case eUidTimelapse:
                mAct.cloudModel.updateValueForDPName(item.getValue().toString(),lxCloudConfigModel.SuntekCamTimelapseDPName);
                break;
            default:
                return;
        }
        // Rebuilds the rows and shows the new values before closing the chooser.
        updateConfigParam();
        mDialog.close();
    }

    /**
     * Refreshes the title and rebuilds the rows for the newly selected camera. Row values are
     * filled here only when no camera is selected, where they come out empty. The progress dialog
     * is hidden in both cases.
     */
    public void changedCurrentIPC() {
        if (mAct == null) return;
        setSwitchDevBtnText(ActivityHome.CurIpc);
        reloadData();
        if (ActivityHome.CurIpc == null) {
            updateConfigParam();
        }
        mAct.hideProgressDialog();
    }
    /**
     * reloadData runs first so the row set matches the current camera, then each row's right-hand
     * text is filled. When no camera is selected, each row except the schedule row gets an empty
     * string.
     */
    public void updateConfigParam() {
        if (mAct == null) return;
        reloadData();
        for (lxSetItem item : ItemList) {
            switch (item.Uid){
                case eUidMode: {
                    String desStr = ActivityHome.CurIpc == null ? "" :
                            mAct.cloudModel.localDescribForDPName(mAct, lxCloudConfigModel.SuntekCamWorkModeDPName, ActivityHome.CurIpc.getDevtype());
                    item.setRText(desStr);
                    break;
                }
                case eUidDelay: {
                    String desStr = ActivityHome.CurIpc == null ? "" :
                            mAct.cloudModel.localDescribForDPName(mAct, lxCloudConfigModel.SuntekCamDelayDPName);
                    item.setRText(desStr);
                    break;
                }
                case eUidPhotoSize:
                    if (ActivityHome.CurIpc == null) {
                        item.setRText("");
                    } else {
                        String configKey = "";
                        if (ActivityHome.CurIpc.getDevtype().equals("hunt") || ActivityHome.CurIpc.getDevtype().equals("hunt2k")) {
                            configKey = lxCloudConfigModel.SuntekCamHuntPhotoSizeDPName;
                        } else {
                            configKey = lxCloudConfigModel.SuntekCamPhotoSizeDPName;
                        }
                        item.setRText(mAct.cloudModel.localDescribForDPName(mAct, configKey));
                    }
                    break;
                case eUidMultishot: {
                    String desStr = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.localDescribForDPName(mAct, lxCloudConfigModel.SuntekCamMultishotDPName);
                    item.setRText(desStr);
                    break;
                }
                case eUidSensitivity: {
                    String desStr = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.localDescribForDPName(mAct, lxCloudConfigModel.SuntekCamSensivityDPName);
                    item.setRText(desStr);
                    break;
                }
                case eUidname:
                    // Name and device id come straight from the camera object rather than from
                    // cloudModel.
                    item.setRText(ActivityHome.CurIpc == null ? "" : ActivityHome.CurIpc.getName());
                    break;
                case eUidDeviceID:
                    item.setRText(ActivityHome.CurIpc == null ? "" : ActivityHome.CurIpc.getIMEI());
                    break;
                case eUidCountryCode: {
                    String CountryCode = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamCountryCodeDPName);
                    item.setRText(CountryCode);
                    break;
                }
                case eUidMobile: {
                    String phoneNumber = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName);
                    item.setRText(phoneNumber);
                    break;
                }
                case eUidVideoRes:
                    if (ActivityHome.CurIpc == null) {
                        item.setRText("");
                    } else {
                        String configKey = "";
                        if (ActivityHome.CurIpc.getDevtype().equals("hunt")) {
                            configKey = lxCloudConfigModel.SuntekCamHuntVideoResolutionDPName;
                        } else if (ActivityHome.CurIpc.getDevtype().equals("hunt2k")) {
                            configKey = lxCloudConfigModel.SuntekCamHunt2KVideoResolutionDPName;
                        } else {
                            configKey = lxCloudConfigModel.SuntekCamVideoResolutionDPName;
                        }
                        item.setRText(mAct.cloudModel.localDescribForDPName(mAct, configKey));
                    }
                    break;
                case eUidVideoLength: {
                    String desStr = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.localDescribForDPName(mAct,  lxCloudConfigModel.SuntekCamVideoLengthDPName);
                    item.setRText(desStr);
                    break;
                }
                case eUidTransferFrequency: {
                    String desStr = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.localDescribForDPName(mAct,  lxCloudConfigModel.SuntekCamTransferFrequencyDPName);
                    item.setRText(desStr);
                    break;
                }
                case eUidDateFormat: {
                    String desStr = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.localDescribForDPName(mAct,  lxCloudConfigModel.SuntekCamDateFormatDPName);
                    item.setRText(desStr);
                    break;
                }
                case eUidTemUnit: {
                    String desStr = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.localDescribForDPName(mAct,  lxCloudConfigModel.SuntekCamTemperatureUnitDPName);
                    item.setRText(desStr);
                    break;
                }
                case eUidSchedule: {
                    // The schedule value is expected as 13 characters in the form HHmmss-HHmmss.
                    // Index 6 is the separator, which the substrings skip. For example,
                    // "083000-173000" is shown as "08:30:00 - 17:30:00". Any other length leaves
                    // the row text unchanged.
                    String text = mAct.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamScheculeDPName);
                    String textFormat = "HHmmss-HHmmss";
                    if (text.length() == textFormat.length()) {
                        int h1 = Integer.valueOf(text.substring(0, 2));
                        int m1 = Integer.valueOf(text.substring(2, 4));
                        int s1 = Integer.valueOf(text.substring(4, 6));
                        int h2 = Integer.valueOf(text.substring(7, 9));
                        int m2 = Integer.valueOf(text.substring(9, 11));
                        int s2 = Integer.valueOf(text.substring(11, 13));
                        item.setRText(String.format(Locale.ENGLISH, "%02d:%02d:%02d - %02d:%02d:%02d", h1, m1, s1, h2, m2, s2));
                    }
                    break;
                }
                case eUidTimelapse: {
                    // The timelapse row exists only when the work mode is "3", so this case runs
                    // only then.
                    String desStr = ActivityHome.CurIpc == null ? "" : mAct.cloudModel.localDescribForDPName(mAct, lxCloudConfigModel.SuntekCamTimelapseDPName);
                    item.setRText(desStr);
                    break;
                }
            }
        }
    }

}
