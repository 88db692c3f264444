/*
 * Shows a status page for the current camera as eight rows (signal, battery, SD card, position,
 * model, version, last communication and temperature), filled from values that the host activity's
 * cloudModel returns by data-point name. onCreateView builds the rows in a fixed order,
 * layoutSubviews positions them from the screen size, and updateConfigParam fills them. ItemList
 * is the state these methods share: updateConfigParam addresses rows by index 0 to 7 and
 * layoutSubviews groups them by position, so the creation order must not change. Pull-to-refresh
 * asks the activity to reload cloud settings, and onResume or onReLoad refill the rows. Hiding the
 * fragment sets the main view GONE through a delayed handler message, and showing it again cancels
 * that message.
 */
package com.ralrira;

import android.annotation.TargetApi;
import android.content.Context;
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
import com.activity.setAct.ActSetLocation;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
public class FrgmMainCloudStatus extends LuBasicFragment
        implements lxSetItem.Callback,
        lxTopView.Callback,
        View.OnScrollChangeListener,
        lxDialog.Callback {

    private static final String TAG = "FrgmMainCloudStatus";
    /**
     * Set in onCreate and used as the context for the rows and as the source of cloudModel;
     * updateConfigParam and changedCurrentIPC return early while it is null.
     */
    private ActivityHome mAct = null;
    private FrameLayout MainView = null;

    private lxTopView TopView = null;

    private FrameLayout TitleView = null;
    private TextView mSwitchDevBtn = null;
    private ImageView mSwitchPtImg = null;

    private ScrollView mScrollV = null;
    private FrameLayout ItemView = null;
    /**
     * Cleared and refilled on every onCreateView, so its order always matches the index-based
     * writes in updateConfigParam.
     */
    private final List<lxSetItem> ItemList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Holds the pull-to-refresh enabled state from the moment the fragment was hidden, so showing
     * it again restores that state and does not force it on.
     */
    private boolean mNeedEnableRefresh = false;

    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Title bar height, title width and switch-arrow size, all computed in layoutSubviews;
     * setSwitchDevBtnText reads them, so they are valid only after the first layout.
     */
    private float mTbH = 0, mTbW = 0, mTiH = 0;

    /**
     * Fractions of the screen height: TVHSl sizes the top view and IndSl the gap before each row
     * group; for a 2000 px height they give 220 px and 50 px.
     */
    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The host must be an ActivityHome, otherwise this cast throws ClassCastException.
        this.mAct = (ActivityHome)this.getActivity();
    }
    /**
     * Caches the views and registers this fragment as the TopView callback; the title text view is
     * hidden. A null root returns early and leaves every view field null.
     */
    private void findView(View v) {
        if (v == null) { return; }
        this.mSwipeRefreshLayout = v.findViewById(R.id.refreshLayout);
        this.MainView   = v.findViewById(R.id.FrgmMainView);
        this.TopView    = v.findViewById(R.id.FrgmAlbumTopView);
        this.TopView.Interface = this;
        this.TopView.SetText(null);
        this.TopView.TextView().setVisibility(View.GONE);
        this.TopView.LeftImg().setTextColor(Color.WHITE);
        this.TopView.RightImg().setTextColor(Color.WHITE);
        this.mSwitchDevBtn = v.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        this.mSwitchDevBtn.setOnClickListener(topBtnClickListener);

        this.TitleView  = v.findViewById(R.id.FrgmMsgTitleView);
        this.mSwitchPtImg   = v.findViewById(R.id.FrgmMsgSwitchDevPtImg);

        this.mScrollV   = v.findViewById(R.id.FrgmMyScrollView);
        this.ItemView   = v.findViewById(R.id.FrgmMyItemView);
    }

    /**
     * The label is the camera name, or the default status string when no camera is selected; the
     * arrow shows only when more than one IPC is known. The arrow is then placed just right of the
     * centred text at mTbW/2 + vTW/2, where vTW is the width returned by lgUtil.RefitText; for
     * mTbW 600 and vTW 200 it lands at x = 400.
     */
    private void setSwitchDevBtnText(lxIpc ipc) {
        if (this.mSwitchDevBtn == null) { return; }
        String txt = (ipc == null) ? (this.getString(R.string.ActMain_BarStatus)) : (ipc.getName());

        this.mSwitchDevBtn.setText(txt);
        this.mSwitchPtImg.setVisibility((lxManager.getInstance().IpcList.size() > 1) ? View.VISIBLE : View.GONE);

        float vTW = lgUtil.RefitText(this.mSwitchDevBtn);

        lgUtil.setViewFLayout(this.mTbW/2+vTW/2, (this.mTbH-this.mTiH)/2, this.mTiH, this.mTiH, this.mSwitchPtImg);
    }

    /**
     * Computes all geometry from the display metrics and adds the bar height on notch screens. For
     * H 2000 and barH 60: tvH 220, mTbH 160, mTiH 80 and mTbW = W - 400.
     */
    void layoutSubviews(){
        DisplayMetrics ds = this.getResources().getDisplayMetrics();

        boolean isNotch = lgUtil.isNotchScreen(this.mAct);
        float barH = lgUtil.getBarHeight(this.mAct);
        float W = ds.widthPixels;
        float H = ds.heightPixels + (isNotch?barH:0) ;
        float tvH = H * TVHSl;
        float indH = H * IndSl;

        // The scroll area fills the rest of the activity's fragment height below the top view.
        float scrollH = ActivityHome.FrgmViewH- tvH;

        this.mTbH = tvH - barH;
        this.mTbW = W - (this.mTbH*2.5f);
        this.mTiH = this.mTbH * 0.5f;

        lgUtil.setViewFLayout(0, 0, W, tvH, this.TopView);
        // Centres the title horizontally, just below the status bar.
        lgUtil.setViewFLayout((W-this.mTbW)/2, barH, this.mTbW, this.mTbH, this.TitleView);

        // Provisional arrow position at the right end of the title; setSwitchDevBtnText below
        // moves it next to the text.
        lgUtil.setViewFLayout(this.mTbW - this.mTiH, (this.mTbH-mTiH)/2, this.mTiH, this.mTiH, this.mSwitchPtImg);

        lgUtil.setViewFLayout(0, 0, this.mTbW, this.mTbH, this.mSwitchDevBtn);
        this.setSwitchDevBtnText(ActivityHome.CurIpc);
        // Text size is a third of the bar height, and the right padding of mTiH keeps the text
        // clear of the arrow.
        this.mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mTbH/3);
        this.mSwitchDevBtn.setPadding(0, 0, (int)(this.mTiH/1), 0);

        lgUtil.setViewFLayout(0, tvH, W, scrollH, this.mScrollV);
        float gapH = tvH;
        // Starts the refresh spinner at the bottom of the top view and ends it 50 px lower, so it
        // appears below the header.
        this.mSwipeRefreshLayout.setProgressViewOffset(false, (int)gapH, (int)gapH+50);

        int ds_uid = 0;
        // Row height is derived from the screen width through lgUtil.scaledWidth.
        float valueH = lgUtil.scaledWidth(W, 89);
        // Views are removed first because this method also runs on configuration changes and
        // re-adds every row.
        this.ItemView.removeAllViews();
        gapH = 0;
        // Items are laid out in two groups of four, each group preceded by a gap
        for (lxSetItem it : this.ItemList) {
            if (it == null) { continue; }
            this.ItemView.addView(it);
            it.setInterface(this);
            // Only non-null rows are counted, so a null entry does not shift the grouping.
            ds_uid ++;
            // The fourth and eighth rows, each the last of its group, hide their bottom line.
            if ((ds_uid == 4) || (ds_uid == 8)) {
                it.HidBLine(true);
            }
            if ((ds_uid == 1) || (ds_uid == 5)) {
                // The first and fifth rows are pushed down by indH. With indH 50 and row height V,
                // row 1 sits at 50, row 4 at 50+3V and row 5 at 100+4V.
                gapH += (int)indH;
            }
            lgUtil.setViewFLayout(0, gapH, W, valueH, it);
            gapH += valueH;
        }
    }

    /**
     * The left button shows the add icon with its text cleared, and the right button is hidden.
     */
    private void setTopViewBtnType(boolean isNoFree) {
        this.TopView.LeftImg().setVisibility(View.VISIBLE);
        this.TopView.LeftImg().setText(null);
        this.TopView.LeftImg().setBackgroundResource(R.mipmap.home_add);

        this.TopView.RightImg().setVisibility(View.GONE);
    }

    /**
     * Reacts only to the switch-device button and passes it to the activity as the anchor for the
     * device picker.
     */
    private View.OnClickListener topBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.FrgmAlbumSwitchDevBtn) {
                FrgmMainCloudStatus.this.mAct.showSwitchDev(FrgmMainCloudStatus.this.mSwitchDevBtn);
            }
        }
    };

    /**
     * Row ids, given to each lxSetItem and read back through getUid in the item callback; they are
     * also the uid passed to the dialog.
     */
    private static final int eUidSignal = 1;
    private static final int eUidBattery = 2;
    private static final int eUidSDCard = 3;
    private static final int eUidPosition = 4;
    private static final int eUidModel = 5;
    private static final int eUidVersion = 6;
    private static final int eUidLastCommunicate = 7;
    private static final int eUidTemperature = 8;

    /**
     * findView must run before setTopViewBtnType, which uses TopView, and the rows must exist
     * before layoutSubviews iterates them.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        View mainView = inflater.inflate(R.layout.frgm_main_cloud_status, container, false);

        this.findView(mainView);
        this.setTopViewBtnType(false);

        this.ItemList.clear();
        // Signal, battery and SD rows use the signal or progress style because updateConfigParam
        // sets graphical values on them; the rest use the right-text style.
        lxSetItem itSignal = new lxSetItem(this.mAct, eUidSignal, MarksSignal,
                R.mipmap.zhuang_icon_ss, this.getString(R.string.lu_status_signal), true, true);
        lxSetItem itBattery = new lxSetItem(this.mAct, eUidBattery, MarksProgress,
                R.mipmap.zhuang_icon_dian, this.getString(R.string.lu_status_batery), false, true);
        lxSetItem itSDCard = new lxSetItem(this.mAct, eUidSDCard, MarksProgress,
                R.mipmap.zhuang_icon_nei, this.getString(R.string.lu_status_sd), false, true);
        lxSetItem itPosition = new lxSetItem(this.mAct, eUidPosition, MarksRText,
                R.mipmap.zhuang_icon_nei, this.getString(R.string.lu_status_location), false, false);
        lxSetItem itModel = new lxSetItem(this.mAct, eUidModel, MarksRText,
                R.mipmap.zhuang_icon_model, this.getString(R.string.lu_status_mode), true, true);
        lxSetItem itVersion = new lxSetItem(this.mAct, eUidVersion, MarksRText,
                R.mipmap.zhuang_icon_version, this.getString(R.string.lu_status_version), false, true);
        lxSetItem itLastCommunicate = new lxSetItem(this.mAct, eUidLastCommunicate, MarksRText,
                R.mipmap.zhuang_icon_lc, this.getString(R.string.lu_status_last_communicat), false, true);
        lxSetItem itTemperature = new lxSetItem(this.mAct, eUidTemperature, MarksRText,
                R.mipmap.zhuang_icon_wen, this.getString(R.string.lu_status_temperature), false, false);
        this.ItemList.add(itSignal);
        this.ItemList.add(itBattery);
        this.ItemList.add(itSDCard);
        this.ItemList.add(itPosition);
        this.ItemList.add(itModel);
        this.ItemList.add(itVersion);
        this.ItemList.add(itLastCommunicate);
        this.ItemList.add(itTemperature);
        this.layoutSubviews();

        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource( android.R.color.white );
        mSwipeRefreshLayout.setColorSchemeResources( R.color.colorAccent,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        // Triggers the activity's cloud reload and stops the spinner at once, without waiting for
        // the reload to finish.
        mSwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                mAct.loadCloudSettingInfo();
                mSwipeRefreshLayout.setRefreshing( false );
            }
        });
        // The scroll position decides whether pull-to-refresh is allowed; see onScrollChange.
        this.mScrollV.setOnScrollChangeListener(this);

        return mainView;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation is only logged; the relayout reads the new display metrics.
        boolean v = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + v);
        this.layoutSubviews();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Refresh is enabled only at the top and when the last scroll moved upward or came from a
        // negative offset. Scrolling from 30 to 0 enables it; reporting 0 after 0 disables it.
        this.mSwipeRefreshLayout.setEnabled(scrollY<=0 && (oldScrollY < 0 || oldScrollY > scrollY));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the rows each time the page returns to the foreground.
        this.updateConfigParam();
    }

    /**
     * Public entry point that refills the rows without a lifecycle change.
     */
    public void onReLoad() {
        this.updateConfigParam();
    }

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
        // The top view callback is detached while hidden, so its buttons do nothing then.
        this.TopView.Interface = hidden ? null : this;
        if (hidden) {
            // The view goes GONE 210 ms after hiding; showing again before then removes the
            // pending message so the view stays visible.
            this.mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        } else {
            this.mHandler.removeMessages(MyHandler.elgHiddenView);
            this.MainView.setVisibility(View.VISIBLE);
        }

        if (hidden) {
            this.mNeedEnableRefresh = this.mSwipeRefreshLayout.isEnabled();
            this.mSwipeRefreshLayout.setEnabled(false);
        } else {
            this.mSwipeRefreshLayout.setEnabled(this.mNeedEnableRefresh);
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Maps the row id to its help text and shows it in an OK dialog. The position row opens
     * ActSetLocation instead when a camera is selected, and an unknown id leaves the text empty,
     * so no dialog appears.
     */
    @Override
    public void onlxSetItemCallback(lxSetItem item) {
        if (item == null) { return; }
        String txt = "";
        int uid = item.getUid();
        switch (uid) {
            case eUidSignal:
                txt = this.getString(R.string.lu_status_signal_detail);
                break;
            case eUidBattery:
                txt = this.getString(R.string.lu_status_batery_detail);
                break;
            case eUidSDCard:
                txt = this.getString(R.string.lu_status_sd_detail);
                break;
            case eUidPosition:
                if (ActivityHome.CurIpc == null) {
                    txt = this.getString(R.string.lu_status_position_detail);
                } else {
                    lgUtil.GotoActivity(this.getContext(), ActSetLocation.class, null);
                    return;
                }
                break;
            case eUidModel:
                txt = this.getString(R.string.lu_status_mode_detail);
                break;
            case eUidVersion:
                txt = this.getString(R.string.lu_status_version_detail);
                break;
            case eUidLastCommunicate:
                txt = this.getString(R.string.lu_status_last_communicat_detail);
                break;
            case eUidTemperature:
                txt = this.getString(R.string.lu_status_temperature_detail);
                break;
        }

        if (txt.length() > 0) {
            this.mDialog.showPromptOk(this.getContext(), this, item.getUid(), txt);
        }
    }

    /**
     * Only the left (add) button is handled; it starts the activity's add-device flow.
     */
    @Override
    public void OnlxTopViewBtnClick(lxTopView v, lxTopView.Type type) {
        if (type == lxTopView.Type.Left) {
            this.mAct.addDeviceAction();
        }
    }

    /**
     * Both the OK and choice callbacks simply close the shared dialog.
     */
    @Override
    public void onlxDialogCommit(int ds_uid) {
        FrgmMainCloudStatus.this.mDialog.close();
    }

    @Override
    public void onlxDialotChose(int ds_uid, Map.Entry<String, Integer> item) {
        FrgmMainCloudStatus.this.mDialog.close();
    }

    @Override
    public void onlxDialogCancel(int uid) {

    }

    @Override
    public void onlxDialogTimeOut(int uid) {

    }

    @Override
    public void onlxDialogDismiss(int uid) {

    }

    public void willChangeCurrentIPC() {
    }
    /**
     * Relabels the switch button for the newly selected camera and dismisses the activity's
     * progress dialog.
     */
    public void changedCurrentIPC() {
        if (this.mAct == null) { return; }
        this.setSwitchDevBtnText(ActivityHome.CurIpc);
        this.mAct.hideProgressDialog();
    }

    /**
     * With no camera selected, every right-hand text is cleared and nothing is read from
     * cloudModel.
     */
    public void updateConfigParam() {
        if (this.mAct == null) { return; }
        if (ActivityHome.CurIpc == null) {
            this.ItemList.get(0).setRText("");
            this.ItemList.get(1).setRText("");
            this.ItemList.get(2).setRText("");
            this.ItemList.get(3).setRText("");
            this.ItemList.get(4).setRText("");
            this.ItemList.get(5).setRText("");
            this.ItemList.get(6).setRText("");
            this.ItemList.get(7).setRText("");
            return;
        }

        String vStr = this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamSignalID);
        // A value of "3" sets level 3 with the label "3/5".
        this.ItemList.get(0).setSignalvalue(Integer.valueOf(vStr), vStr+"/5");

        vStr = this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamBatteryID);
        int value = Integer.valueOf(vStr);
        // A value of "80" sets the bar to 80 with the label "80%".
        this.ItemList.get(1).setProgressValue(value, vStr+"%");

        // SD card value is "used|total"
        vStr = this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamSDCardID);
        // The regex character class splits on a literal pipe. "512|2048" gives 512*100/2048 = 25,
        // shown as "25%"; a part that fails to parse counts as 0, a zero total gives 0%, and any
        // other number of parts leaves the row unchanged.
        List<String> vArray = Arrays.asList(vStr.split("[|]"));

        if (vArray.size() == 2)
        {
            int usedSize = 0;
            try{
                usedSize = Integer.valueOf(vArray.get(0));
            } catch (Exception e) { }
            int totalSize = 0;
            try{
                totalSize = Integer.valueOf(vArray.get(1));
            } catch (Exception e) {  }
            int value1 = totalSize==0?0:(usedSize*100/totalSize);

            this.ItemList.get(2).setProgressValue(value1, String.format("%d%%", value1));
        }

        String latStr = this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
        String lonStr = this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
        double lat = 0;
        double lon = 0;
        // A null or empty coordinate is shown as 0.
        if (latStr != null && !latStr.isEmpty())
            lat = Double.parseDouble(latStr);
        if (lonStr != null && !lonStr.isEmpty())
            lon = Double.parseDouble(lonStr);
        // %06f prints six decimal places, so 22.5 appears as "22.500000".
        this.ItemList.get(3).setRText(String.format("lat: %06f, lng: %06f", lat, lon));

        this.ItemList.get(4).setRText(this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamModelID));

        this.ItemList.get(5).setRText(this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamVersionID));

        // The compact timestamp is reformatted with separators; if parsing fails, the error is
        // logged and the raw string is shown.
        vStr = this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLastCommunicationID);
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss"); //此处的时间格式要与所要转换的时间相同
            Date d = sdf1.parse(vStr);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            vStr = sdf2.format(d);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        this.ItemList.get(6).setRText(vStr);

        String t1 = this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamTemperatureID);
        String t2 = this.mAct.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamTemperatureUnitDPName);
        // A unit value of 0 appends °F and any other integer °C, so "25" with unit "1" becomes
        // "25°C".
        String txt = String.format("%s%s",t1, Integer.valueOf(t2).intValue()==0?"°F":"°C");
        this.ItemList.get(7).setRText(txt);
    }

    /**
     * Row style codes passed to lxSetItem; only MarksSignal, MarksProgress and MarksRText are used
     * here.
     */
    private static final int MarksSignal        =   0x0101;
    private static final int MarksBNew          =   0x000F;
    private static final int MarksNOnOff        =   0x0010;
    private static final int MarksOnOff         =   0x0011;
    private static final int MarksProgress      =   0x0081;
    private static final int MarksNRText        =   0x0006;
    private static final int MarksRText         =   0x0007;
    private static final int eDialogModifyMobileOK          =       0xFF;
    /**
     * Holds the fragment through a WeakReference, so a pending delayed message does not keep the
     * fragment alive.
     */
    private static class MyHandler extends Handler {
        private static final int elgHiddenView = 3;

        private static final String BundleBufKey = "lxBuf[]";
        private WeakReference<FrgmMainCloudStatus> FrgmObj = null;
        private MyHandler(@NonNull FrgmMainCloudStatus obj) {
            this.FrgmObj = new WeakReference<>(obj);
        }
        /**
         * A non-empty buffer travels in the message Bundle under BundleBufKey; a null or empty one
         * gives an empty Bundle.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf){
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (buf != null && buf.length > 0) {
                Bundle b = new Bundle();
                b.putByteArray(BundleBufKey, buf);
                msg.setData(b);
            } else {
                msg.setData(new Bundle());
            }
            this.sendMessage(msg);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrgmMainCloudStatus frgm = this.FrgmObj.get();
            // Once the fragment has been collected, the message is dropped.
            if (frgm == null || msg == null) { return; }

            // Logs whether the message runs on the main looper, along with its code.
            Log.d(TAG, String.format(Locale.ENGLISH, "是否主线程:%d   msg.what:0x%x", Looper.myLooper() == Looper.getMainLooper()?1:0, msg.what));

            switch (msg.what) {
                case elgHiddenView:
                {
                    // Carries out the delayed hide scheduled in onHiddenChanged.
                    frgm.MainView.setVisibility(View.GONE);
                }break;
            }
        }
    }
    /**
     * Created at field initialisation, so the no-argument Handler binds to the looper of the
     * thread that constructs the fragment.
     */
    private MyHandler mHandler  =   new MyHandler(this);
}
