/*
 * Runs the live-video screen for the device held in ActivityHome.CurIpc. It sizes and places a
 * video surface, a connection overlay, a top bar and control buttons for portrait or landscape. It
 * handles connecting, streaming, local recording, snapshots, talk and listen, and uses cloud, SMS
 * or MQTT commands for devices that are not served locally. Device events arrive through the
 * lxIpc.Callback methods, which feed frames to lxGlView. A MyThread ticker posts timed messages to
 * MyHandler for the record clock, status text, blinking dot and auto-hide of landscape controls.
 * Reconnecting runs doManulePlayAction, then the password check in MyHandler, then Connect;
 * resetLiveViewVideo undoes it.
 */
package com.ralrira;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.ActivityDL;
import com.activity.ActivityHome;
import com.activity.ActivitySetting;
import com.activity.moreAct.ActivityLocalPhotos;
import com.activity.setAct.ActQRCorde;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.lgUtil.lxGps;
import com.lxGlView.lxGlView;
import com.elveNia.lgInputView;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxSelBarView;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives the callbacks of the GL view, back key, shared dialog, device, child
 * pages, buttons, select bar, top bar and pager. onResume and the password handler re-register it
 * as the current device's Interface, so device events reach whichever screen registered last.
 */
public class FrgmMainLiveview extends LuBasicFragment implements lxGlView.onCallback, ActivityHome.onBackCbk, lxDialog.Callback, lxIpc.Callback, StPlayVxCbk, View.OnClickListener, lxSelBarView.OnClick, lxTopView.Callback, ViewPager.OnPageChangeListener{
    private static final String TAG = "FrgmMainLiveview";
    /**
     * Host activity, cast in onCreate; most methods use it without a null check, so they expect
     * the fragment to be attached.
     */
    private ActivityHome mAct = null;

    /**
     * Type codes handed to the shared lxDialog so its commit, cancel and timeout callbacks can
     * tell which prompt raised them; eDialogMsgTimeOut tags the 15-second waits that
     * onlxDialogTimeOut closes.
     */
    private static final int eDialogMsgTimeOut = 100;
    private static final int eDialogMsgLoginPwd = 101;
    private static final int eDialogMsgSetPwd = 102;
    private static final int eDialogMsgPhone = 103;
    private static final int eDialogMsgCntFull = 104;
    private static final int eDialogModifyMobileOK = 105;
    private static final int eDialogCloudPwdError = 106;

    /**
     * True between onPause and onResume; onlxCntStateCbk skips all failure handling while it is
     * set, so no wake-ups or resets run off screen.
     */
    private boolean isDisappeared = false;
    /**
     * Starts true and turns false only when MyHandler accepts the password and calls Connect.
     * While it is true, frames are dropped, onStart does not restart the stream and disconnect
     * toasts are suppressed; resetLiveViewVideo(true) sets it back.
     */
    private boolean isDisconnect = true;
    /**
     * Set by the first frame after a connect and cleared by resetLiveViewVideo; it gates the
     * portrait zoom switch and the recorder-file and settings buttons.
     */
    private boolean isOpenedVideo = false;

    private static SimpleDateFormat fnFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    /**
     * getFileName uses these two public formatters for a yyyyMMdd folder and an HHmmssSSS file
     * name, so captures go into per-day folders with names that differ by millisecond.
     */
    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);

    private FrameLayout MainView = null;
    private lxTopView TopView = null;
    private FrameLayout TitleView = null;//切换设备控件
    private TextView mSwitchDevBtn = null;
    private ImageView mSwitchPtImg = null;
    private lxGlView GlView = null;       //显像层
    private TextView KBPSText = null;
    private FrameLayout CntView = null;
    private ProgressBar LoadProgress = null;
    private TextView CntTipText = null;
    private FrameLayout LcRecView = null;
    private ImageView LcRecImg = null;
    private TextView LcRecText = null;
    public lxBtn HRecBtn = null;
    public lxBtn HPicBtn = null;
    public lxBtn HMicBtn = null;
    public lxBtn HSpkBtn = null;
    public lxBtn ReconnectBtn = null;
    private FrameLayout BotyView = null;
    private lxSelBarView SbarView = null;
    private lgViewPager mVPager = null;
    private FrgmPagerAdp FrgmAdp = null;
    /**
     * Cleared on the first onResume that finds a current device, so the loading dialog and the
     * activity's changedCurrentIPC run only while this flag is still true.
     */
    public boolean isFirstAppear = true;
    private OrientationEventListener mOrientationListener = null;
    /**
     * Cached permission results. Each is first filled from RequestPower and later refreshed by
     * another RequestPower call or by onRequestPermissionsResult.
     */
    private boolean AppMicEnable = false;
    private boolean WriteExternalEnable = false;
    private boolean CallPhoneEnable = false;
    /**
     * Last display rotation seen by the orientation listener. Repeated sensor callbacks with the
     * same rotation return early, so the button column is only placed again when the rotation
     * really changes.
     */
    private int CurOrientation = 0;


    public FrgmMainLiveview() {

    }
    /**
     * Shows or hides the landscape overlay controls; in portrait it returns at once, because the
     * bottom pager holds the buttons there. Showing restarts the 4-second countdown in MyThread
     * and hiding clears it to -1.
     */
    private void setHiddenView(boolean hid) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            return;
        }
        HRecBtn.setVisibility(hid?View.GONE:View.VISIBLE);
        HPicBtn.setVisibility(hid?View.GONE:View.VISIBLE);
        HMicBtn.setVisibility(hid?View.GONE:View.VISIBLE);
        HSpkBtn.setVisibility(hid?View.GONE:View.VISIBLE);

        TopView.setVisibility(hid?View.GONE:View.VISIBLE);
        if (mThread != null){
            mThread.setHidTime(!hid);
        }
    }

    /**
     * Event 1 toggles the overlay, using the top bar's visibility as the current state: visible
     * becomes hidden and hidden becomes visible.
     */
    @Override
    public void lxGlViewTouchEvenCbk(lxGlView view, int ev) {
        Log.d(TAG, "lxGlViewTouchEvenCbk: " + ev);
        if (ev == 1){
            setHiddenView(TopView.getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void lxGlViewScaleChangeCbk(lxGlView view) {

    }

    /**
     * Stops any running ticker first, so mThread is null afterwards and a fresh MyThread always
     * starts; onStart starts it and onStop stops it.
     */
    private void startMThread() {
        stopMThread();
        if (mThread == null){
            mThread = new MyThread();
            mThread.start();
        }
    }
    /**
     * Sets IsExit and interrupts; the interrupt wakes the 2 ms sleep in run, which then returns.
     * Clearing the field makes later setHidTime callers skip the call.
     */
    private void stopMThread() {
        if (mThread != null){
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Returns true only when the permission is already granted. If it is missing, the method
     * returns false and, with autoShow set, starts the system request; the answer arrives later in
     * onRequestPermissionsResult under requestCode.
     */
    public boolean RequestPower(String permission, int requestCode, boolean autoShow) {
        boolean eRet = true;
        if(ContextCompat.checkSelfPermission(mAct, permission) != PackageManager.PERMISSION_GRANTED){
            if (autoShow)
                ActivityCompat.requestPermissions(mAct, new String[]{permission}, requestCode);
            eRet = false;
        }
        return eRet;
    }

    /**
     * Request codes passed to RequestPower; onRequestPermissionsResult switches on them to pick
     * the flag to set.
     */
    private static final int RECORD_AUDIO_PERMISSION_ID = 1;
    private static final int CODE_FOR_WRITE_PERMISSION_ID = 2; // 读写权限 ID
    private static final int CODE_FOR_CALL_PHONE_ID = 3; // 调用电话权限 ID
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //app是否获得【名称】权限 success
        boolean isSuccess = false;
        // Any granted entry counts as success. Each request here asks for a single permission, so
        // this is that permission; an empty result array leaves isSuccess false.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isSuccess = true;
                break;
            }
        }
        if (isSuccess) {
            if (requestCode == RECORD_AUDIO_PERMISSION_ID){
                AppMicEnable = true;
                // Passes the new microphone permission to the current device object when there is
                // one.
                if (ActivityHome.CurIpc != null)
                ActivityHome.CurIpc.setACpt(AppMicEnable);
            }else if (requestCode == CODE_FOR_WRITE_PERMISSION_ID) {
                WriteExternalEnable = true;
            } else if (requestCode == CODE_FOR_CALL_PHONE_ID) {
                CallPhoneEnable = true;
                // The call that triggered the request returned early while the permission was
                // missing, so dialing is retried here with the mobile number from the cloud model.
                callPhone(ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName));
            }
        }
        Log.d(TAG, "onRequestPermissionsResult: " + AppMicEnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
        // Recomputes every view frame for the new orientation before the superclass handles the
        // change.
        lgSetLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored as ActivityHome; the cast throws ClassCastException if another activity hosts the
        // fragment.
        mAct = (ActivityHome)getActivity();
    }
    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the activity.
        return false;
    }

    /**
     * Fractions of the long screen side used by lgSetLayout: IndSl gives the edge inset Idn and
     * TVHSl the top bar height Tvh. For a 1920 px long side, Idn is 48 and Tvh is 211.2.
     */
    public static final float IndSl = 0.025f;
    public static final float TVHSl = 0.11f;
    /**
     * Inflates the layout, finds and sets up the views, fills the pager with the first child page
     * and registers for the firmware-update broadcast. Every view must be found before lgSetLayout
     * runs, because it places them by pixel.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.frgm_main_liveview, container, false);

        // Keeps the screen on, and lets the window turn the screen on and show above the lock
        // screen, while live view is displayed.
        mAct.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAct.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        MainView = view.findViewById(R.id.FrgmMainView);
        // Triggered by the sensor but reads the display rotation, not the raw angle, so it acts
        // only after the system has rotated. Rotations 90 and 270 place the landscape button
        // column for that side; 0 and 180 leave it as it is.
        mOrientationListener = new OrientationEventListener(mAct,SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                WindowManager windowManager = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE );
                Display display = windowManager.getDefaultDisplay();
                int rotation = display.getRotation();
                if(CurOrientation == rotation) return;
                CurOrientation = rotation;
                switch(rotation){
                    case Surface.ROTATION_0:  // 竖屏
                        break;
                    case Surface.ROTATION_90: // 横屏
                        onSetLayoutLandBtnFrame(false);
                        break;
                    case Surface.ROTATION_180:
                        break;
                    case Surface.ROTATION_270:
                        onSetLayoutLandBtnFrame(true);
                        break;
                    default:
                        break;
                }
                Log.i(TAG, "Orientation changed to " + orientation + "  " + rotation + " " + lgUtil.isMainThread());
            }
        };
        // Starts disabled; lgSetLayout and onResume enable it only in landscape and only when the
        // sensor can report orientation.
        mOrientationListener.disable();
        // Checks without prompting (autoShow false), so opening the screen shows no dialogs;
        // prompts come later from the record, photo and mic buttons.
        AppMicEnable = RequestPower(Manifest.permission.RECORD_AUDIO, RECORD_AUDIO_PERMISSION_ID, false);
        WriteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE, CODE_FOR_WRITE_PERMISSION_ID, false);

        TopView = view.findViewById(R.id.ActStPlayTopView);
        // The title starts empty; setSwitchDevBtnText fills it during the portrait layout.
        TopView.SetText(null);
        TopView.LeftImg().setBackgroundResource(R.mipmap.home_add);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        // The right image switches to landscape in OnlxTopViewBtnClick; it stays hidden until
        // onlxStreamCbk receives a frame.
        TopView.RightImg().setBackgroundResource(R.mipmap.equipment_zoom_def);
        TopView.RightImg().setVisibility(View.GONE);

        mSwitchDevBtn = view.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        mSwitchDevBtn.setOnClickListener(topBtnClickListener);

        TitleView = view.findViewById(R.id.FrgmMsgTitleView);
        mSwitchPtImg = view.findViewById(R.id.FrgmMsgSwitchDevPtImg);

        GlView = view.findViewById(R.id.ActStPlayGlView);
        CntView = view.findViewById(R.id.ActStPlayCntView);
        LoadProgress = view.findViewById(R.id.ActStPlayLoadProgress);
        CntTipText = view.findViewById(R.id.ActStPlayCntTipText);
        LcRecView = view.findViewById(R.id.ActStPlayLcRecView);
        LcRecImg = view.findViewById(R.id.ActStPlayLcRecImg);
        LcRecText = view.findViewById(R.id.ActStPlayLcRecText);
        KBPSText = view.findViewById(R.id.ActStPlayKBPSText);
        // Hidden until MyHandler accepts the password and starts connecting.
        KBPSText.setVisibility(View.GONE);

        HRecBtn = view.findViewById(R.id.ActStPlayHRecBtn);
        HRecBtn.Init(false, R.mipmap.equipment_all_video_def, R.mipmap.equipment_all_video_pressed);
        HRecBtn.setOnClickListener(this);

        HPicBtn = view.findViewById(R.id.ActStPlayHPicBtn);
        HPicBtn.Init(false, R.mipmap.equipment_all_photo_def, R.mipmap.equipment_all_photo_pressed);
        HPicBtn.setOnClickListener(this);

        HMicBtn = view.findViewById(R.id.ActStPlayHMicBtn);
        HMicBtn.Init(false, R.mipmap.equipment_all_playback_def, R.mipmap.equipment_all_playback_pressed);
        HMicBtn.setOnClickListener(this);

        HSpkBtn = view.findViewById(R.id.ActStPlayHSpkBtn);
        HSpkBtn.Init(false, R.mipmap.equipment_all_volume_def3, R.mipmap.equipment_all_volume_pressed3);
        HSpkBtn.setOnClickListener(this);

        // ReconnectBtn starts the manual connect flow in doManulePlayAction;
        // resetLiveViewVideo(true) shows it again.
        ReconnectBtn = view.findViewById(R.id.ActStPlayReconnect);
        ReconnectBtn.Init(false, R.mipmap.home_list_icon_play, R.mipmap.home_list_icon_play);
        ReconnectBtn.setOnClickListener(this);

        BotyView = view.findViewById(R.id.ActStPlayBotyView);
        SbarView = view.findViewById(R.id.ActStPlaySelBarView);
        mVPager = view.findViewById(R.id.ActStPlayViewPager);

        // Each bar item carries its BarItemTag as Uid, which lxSelBarViewClick uses as the pager
        // index, so item order must match page order.
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.ActSP_BarDevInFo), BarItemTag.DevInFo));
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.ActSP_BarCarPath), BarItemTag.CarPath));

        SbarView.setTextColor(lgUtil.getColor(mAct, R.color.BtnSelColor));
        SbarView.setSelColor(lgUtil.getColor(mAct, R.color.BtnSelColor), lgUtil.getColor(mAct, R.color.TextColor36));
        SbarView.setSelect(BarItemTag.DevInFo);

        FragmentManager fragmentManager = getChildFragmentManager();
        FrgmAdp = new FrgmPagerAdp(fragmentManager);

        // Both child pages send their button events to onStPlayVxCbk through EvenCbk; only StpV1
        // is added to the adapter here.
        FrgmStPlayV1 StpV1 = new FrgmStPlayV1();
        StpV1.EvenCbk = this;
        FrgmStPlayV2 stpv2 = new FrgmStPlayV2();
        stpv2.EvenCbk = this;
        stpv2.StpVTag = FrgmMainLiveview.StpVTag.eStPlayV2;

        // Cleaning before Add keeps pages from an earlier view creation out of the adapter.
        FrgmAdp.Clean();
        FrgmAdp.Add(StpV1);
        mVPager.setAdapter(FrgmAdp);

        mVPager.setCurrentItem(0);
        mVPager.addOnPageChangeListener(this);

        // Layout runs after all views are found; the receiver registered next is unregistered in
        // onDestroyView, so both stay tied to the view's lifetime.
        lgSetLayout();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActivitySetting.LuIntentDisconnectByUpdateFirmware);
        mAct.registerReceiver(mCustomReceiver, filter);

        return view;
    }
    /**
     * Opens the activity's device switcher anchored to the title button.
     */
    private View.OnClickListener topBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.FrgmAlbumSwitchDevBtn){
                mAct.showSwitchDev(mSwitchDevBtn);
            }
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // The ticker runs only between onStart and onStop.
        startMThread();
        // Resumes the stream only when a connection was made and not torn down. This covers
        // returning from the recorder-file or settings screens, which reset with isDis false and
        // so keep isDisconnect false; VStState 0 leads to VStPlay(0).
        if (!isDisconnect){
            int state = -1;
            if (ActivityHome.CurIpc != null){
                state = ActivityHome.CurIpc.VStState();
                if (state == 0){
                    ActivityHome.CurIpc.VStPlay(0);
                }
            }else{
                lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_NoDev));
            }
            Log.d(TAG, "onStart:" + state);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isDisappeared = false;
        /******************************************************
         * 确保 Main 所有控件的当前值是一致的-先赋值
         *****************************************************/
        TopView.Interface = this;
        // The Interface fields each hold a single receiver, so this fragment claims them again on
        // every resume; onHiddenChanged clears the top bar's while hidden.
        SbarView.Interface = this;
        GlView.Interface = this;
        /******************************************************
         * 直接或接受 当前ipc 返回状态信息
         *****************************************************/
        if (ActivityHome.CurIpc != null) {
            ActivityHome.CurIpc.Interface = this;
            // Clearing the frame info makes onRecFileBtn read RecTimes as -1 until the device
            // reports again.
            ActivityHome.CurIpc.mFrameInFo = null;
            if (isFirstAppear) {
                isFirstAppear = false;
                mAct.showProgressDialog(R.string.ShowMsg_Loading);
                mAct.changedCurrentIPC();
            }
        }

        // onPause disables the orientation listener, so landscape enables it again here.
        boolean isLand = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLand) {
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        }

        Log.d(TAG, "onResume:");

        // Refreshes GPS, charge and flow info in the child pages on every resume.
        updateConfigParam();
    }
    @Override
    public void onPause() {
        Log.d(TAG, "onPause:");
        // Set before super so connection callbacks arriving after the pause skip their retries.
        isDisappeared = true;
        mOrientationListener.disable();
        super.onPause();
    }

    /**
     * Stops the ticker; startMThread in onStart creates a new one.
     */
    @Override
    public void onStop() {
        stopMThread();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerReceiver call in onCreateView.
        mAct.unregisterReceiver(mCustomReceiver);
        super.onDestroyView();
    }

    public void onReLoad(){
        updateConfigParam();
    }

    /**
     * Full reset that also disconnects the device.
     */
    public void resetLiveViewVideo()
    {
        resetLiveViewVideo(true);
    }

    private int mConnectTimes = 0;
    /**
     * Stops recording and any playing stream, turns mic and speaker off and refreshes the buttons
     * of the first FrgmStPlayV1 page. With isDis true it also disconnects, sets isDisconnect and
     * shows the reconnect button; with false the connection stays up, so onStart can resume the
     * stream later. mConnectTimes is cleared in both cases.
     */
    public void resetLiveViewVideo(boolean isDis)
    {
        mConnectTimes = 0;
        // ReconnectBtn is null until onCreateView has run, so an earlier call only clears the
        // counter.
        if (ReconnectBtn == null)
            return;

        if (ActivityHome.CurIpc != null) {
            onStopRec(ActivityHome.CurIpc);
            // Only VStState 1 is stopped here; other states are left alone.
            if (ActivityHome.CurIpc.VStState() == 1) {
                ActivityHome.CurIpc.VStStop();
            }
            if (isDis) {
                isDisconnect = true;
                ActivityHome.CurIpc.DisConnect();
            }
        }

        // The setters keep their own permission and connection checks; once isDisconnect is true
        // they show no disconnect toast.
        onSetMicState(false);
        onSetSpkState(false);

        List<Fragment> fragmentList = FrgmAdp.getList();
        for (Fragment frag : fragmentList) {
            if (frag instanceof FrgmStPlayV1) {
                FrgmStPlayV1 frgmstv1 = (FrgmStPlayV1) frag;
                frgmstv1.onUpdataBtnSt();
                break;
            }
        }

        if (isDis) {
            ReconnectBtn.setVisibility(View.VISIBLE);
            LoadProgress.setVisibility(View.GONE);
            CntView.setVisibility(View.VISIBLE);
        }
        KBPSText.setVisibility(View.GONE);
        TopView.RightImg().setVisibility(View.GONE);

        isOpenedVideo = false;
    }

    /*****************************************
     * 当前操作设备名称显示 title
     * @param ipc
     */
    private void setSwitchDevBtnText(lxIpc ipc) {
        // Shows the device name in the top bar and title button, or a settings label when there is
        // no device. The arrow shows only with more than one device in lxManager and is placed
        // half of RefitText's result right of the title center: with mTbW 732, mTiH 69.6 and a
        // result of 300, x is 150 + 366 = 516 and y is (139.2 - 69.6) / 2 = 34.8.
        if (mSwitchDevBtn == null) return ;

        String devname = (ipc == null) ? getString(R.string.ActMain_BarSetting) : ipc.getName();
        TopView.SetText(devname);
        mSwitchDevBtn.setText(devname);

        mSwitchPtImg.setVisibility((lxManager.getInstance().IpcList.size() > 1) ? View.VISIBLE : View.GONE);

        float refit = lgUtil.RefitText(mSwitchDevBtn);
        float posy = (mTbH - mTiH) / 2;
        float posx = refit / 2 + mTbW / 2;
        lgUtil.setViewFLayout(posx, posy, mTiH, mTiH, mSwitchPtImg);
    }

    /*********************************************
     * 重新计算屏幕布局   竖屏布局  横屏布局 满屏横屏布局
     ********************************************/
    public static float VPagerH = 0;
    /**
     * Sizes computed by lgSetLayout and read by the portrait, landscape and button-column methods,
     * so lgSetLayout must run before them.
     */
    private float Idn = 0;
    private float Tvh = 0;
    private float BarH = 0;
    private float btnH = 0;
    private float Tth = 0;
    private float RecVh = 0;
    private float Ttw = -2;
    private boolean isNS = false;
    /**
     * Title metrics set by lgSetLayoutPort and read by setSwitchDevBtnText; they stay 0 until the
     * first portrait layout.
     */
    private float mTbH = 0;
    private float mTbW = 0;
    private float mTiH = 0;
    /**
     * Sizing shared by both orientations, based on the long screen side so sizes stay the same
     * after rotation. For 1080 x 1920 with no notch, H is 1920, Idn 48, Tvh 211.2, btnH min(1920 *
     * 49 / 667, 150) = 141.05, Tth 98.73, RecVh 70.52 and the recording pill width w2 282.1. It
     * then sets which controls belong to each orientation and hands positions to lgSetLayoutPort
     * or lgSetLayoutLand.
     */
    private void lgSetLayout() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float W, H;
        isNS = lgUtil.isNotchScreen(mAct);
        BarH = lgUtil.getBarHeight(mAct);

        W = dm.widthPixels;
        // Math.max picks the long side whatever the current orientation; on notch screens the bar
        // height is counted in as well.
        H = Math.max(W, dm.heightPixels + (isNS ? BarH : 0));

        Idn = H * IndSl;
        Tvh = H * TVHSl;// 顶导航栏的高度

        // Scales a 49 px button on a 667 px reference side to this screen, capped at 150 px.
        btnH = Math.min(H * 49 / 667, 150);
        Tth = btnH * 0.7f;
        RecVh = btnH * 0.5f;
        float w2 = RecVh * 4;

        boolean isPort = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        BotyView.setVisibility(isPort ? View.VISIBLE : View.GONE);
        HRecBtn.setVisibility(isPort ? View.GONE : View.VISIBLE);
        HPicBtn.setVisibility(isPort ? View.GONE : View.VISIBLE);
        HMicBtn.setVisibility(isPort ? View.GONE : View.VISIBLE);
        HSpkBtn.setVisibility(isPort ? View.GONE : View.VISIBLE);

        TopView.setVisibility(View.VISIBLE);
        // Portrait uses the themed bar color; landscape uses a half-transparent gray (alpha 0x80)
        // over the video.
        TopView.setBackgroundColor(isPort?lgUtil.getColor(mAct, R.color.BtnSelColor):0x80333333);
        TopView.TextView().setGravity(isPort ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
        TopView.LeftImg().setBackgroundResource(isPort ? R.mipmap.home_add : R.mipmap.top_icon_return);
        TopView.RightImg().setVisibility((isPort && isOpenedVideo)?View.VISIBLE:View.GONE);

        TitleView.setVisibility(isPort ? View.VISIBLE : View.GONE);
        mSwitchDevBtn.setVisibility(isPort?View.VISIBLE:View.GONE);
        mSwitchPtImg.setVisibility(isPort ? View.VISIBLE : View.GONE);

        mAct.enterFullscreen(!isPort);

        // The recording pill is centered horizontally and sits half an inset below the top bar:
        // with W 1080, x = 540 - 141.05 = 398.95 and y = 211.2 + 24 = 235.2.
        float W2 = W /2 - w2 / 2;
        float H2 = Tvh + Idn /2 ;
        lgUtil.setViewFLayout(W2, H2, w2 , RecVh, LcRecView);
        lgUtil.setViewFLayout(0, 0, RecVh,RecVh, LcRecImg);
        lgUtil.setViewFLayout(RecVh, 0, w2 - RecVh, RecVh, LcRecText);

        lgUtil.setRadius(0x50000000,0,0,RecVh/2, LcRecView);
        LcRecText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RecVh / 1.5f);

        if (isPort){
            lgSetLayoutPort(dm);
        }else{
            lgSetLayoutLand(dm);
        }
        // The listener runs only in landscape, where turning between 90 and 270 moves the button
        // column.
        if (isPort){
            mOrientationListener.disable();
        }else{
            if (mOrientationListener.canDetectOrientation())
            mOrientationListener.enable();
        }
    }

    /**
     * Splits ActivityHome.FrgmViewH into a top half for the top bar and video and a bottom half
     * for the pager. With H 1700, Tvh 211.2 and BarH 72: the video area pagerH2 is 850 - 211.2 =
     * 638.8 tall starting at Tvh, BotyView starts at 850, selbarH is 139.2 and VPagerH is 850 -
     * 139.2 = 710.8.
     */
    private void lgSetLayoutPort(DisplayMetrics dm) {

        lgUtil.setAttributes(mAct, true);
        float W = dm.widthPixels;
        float H = ActivityHome.FrgmViewH;
        float selbarH = Tvh - BarH;
        float hh = H / 2f;
        float hh2 = H - hh;
        float pagerH2 = hh2 - Tvh;
        float statubar = lgUtil.getBarHeight(mAct);
        VPagerH = hh - selbarH;

        lgUtil.setViewFLayout(0, 0, W, Tvh, TopView);

        //设备切换标题显示
        mTbH = (Tvh - statubar);
        // The title uses the bar height below the status bar and leaves 1.25 bar heights free on
        // each side: with W 1080 and mTbH 139.2, mTbW is 732, TbLW 174 and the arrow size mTiH
        // 69.6.
        mTbW = W - 2.5f*mTbH;
        mTiH = (mTbH*0.5f);

        float TbLW = (W - mTbW) / 2;
        lgUtil.setViewFLayout(TbLW, BarH, mTbW,mTbH, TitleView);
        lgUtil.setViewFLayout(mTbW -mTiH, (mTbH -mTiH)/2, mTiH, mTiH, mSwitchPtImg);
        lgUtil.setViewFLayout(0, 0, mTbW, mTbH, mSwitchDevBtn);
        // Must run after mTbW, mTbH and mTiH are set, because setSwitchDevBtnText uses them to
        // place the arrow.
        setSwitchDevBtnText(ActivityHome.CurIpc);
        mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mTbH / 3));
        // Right padding equal to the arrow size keeps the title text from running under the arrow.
        mSwitchDevBtn.setPadding(0,0, (int)mTiH, 0);

        lgUtil.setViewFLayout(0, Tvh, W, pagerH2, GlView);
        lgUtil.setViewFLayout(0, Tvh, W, pagerH2, CntView);
        // The progress bar and the reconnect button share one square centered in the video area;
        // CntTipText sits just below it.
        lgUtil.setViewFLayout( (W - btnH) / 2, (pagerH2 - btnH) / 2, btnH, btnH, LoadProgress);
        this.LoadProgress.setVisibility(View.GONE);
        lgUtil.setViewFLayout( (W - btnH) / 2, (pagerH2 - btnH) / 2, btnH, btnH, ReconnectBtn);
        lgUtil.setViewFLayout(0, pagerH2 / 2 + btnH / 2, W, Tth, CntTipText);
        CntTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tth / 2.5f);
        // KBPSText sits at the bottom left of the video with an Idn inset. Ttw stays -2, the value
        // of ViewGroup.LayoutParams.WRAP_CONTENT, and the max width keeps the text between the two
        // insets.
        lgUtil.setViewFLayout(Idn, Tvh + pagerH2 - Tth, Ttw, Tth, KBPSText);
        KBPSText.setMaxWidth((int)(W - Idn * 2));
        KBPSText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tth / 3);

        lgUtil.setViewFLayout(0, hh2, W, hh, BotyView);
        lgUtil.setViewFLayout(0, 0, W, selbarH, SbarView);
        // The select bar is laid out but hidden, and the pager starts at the top of BotyView.
        SbarView.setVisibility(View.GONE);

        lgUtil.setViewFLayout(0, 0, W, VPagerH, mVPager);
    }

    /**
     * The video and overlay fill the whole screen; on notch screens the bar height is added back
     * to the width so they reach under the notch. The top bar is shifted up by BarH, and the side
     * buttons are placed for the current rotation.
     */
    private void lgSetLayoutLand(DisplayMetrics dm) {
        lgUtil.setAttributes(mAct, false);
        float W = dm.widthPixels + (isNS ? BarH : 0);//m全面屏处理
        float H = dm.heightPixels;

        lgUtil.setViewFLayout(0, -BarH, W , Tvh, TopView);
        lgUtil.setViewFLayout(0, 0, W, H, GlView);
        lgUtil.setViewFLayout(0, 0, W, H, CntView);
        // The progress bar is centered on the full screen; CntTipText sits just below it.
        lgUtil.setViewFLayout((W - this.btnH)/2.0f, (H - this.btnH)/2.0f, this.btnH, this.btnH, this.LoadProgress);

        lgUtil.setViewFLayout(0, H / 2 + btnH / 2, W, Tth, CntTipText);
        CntTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tth / 2.5f);

        WindowManager windowManager = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        boolean isR270 = (rotation == Surface.ROTATION_270);
        onSetLayoutLandBtnFrame(isR270);

        lgUtil.setViewFLayout(Idn, H - Tth, Ttw, Tth, KBPSText);
        KBPSText.setMaxWidth((int)(W - Idn * 2));
        KBPSText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tth / 2.5f);
        Log.d(TAG, "lgSetLayoutLand end");
    }
    /**
     * Stacks the four landscape buttons in a right-hand column below the top bar with five equal
     * gaps. With W 1920, H 1080, Tvh 211.2, BarH 72 and btnH 141.05: y_Idn is 139.2, Hj is 1080 -
     * 139.2 - 564.2 = 376.6 and the gap is 75.32, so tops are 214.52, 430.89, 647.26 and 863.63.
     * At rotation 270 on a notch screen the column moves left by BarH. It reads isNS, BarH, Tvh
     * and btnH from the last lgSetLayout.
     */
    private void onSetLayoutLandBtnFrame(boolean isR270) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float W = dm.widthPixels;
        float H = dm.heightPixels;
        W += (isNS ? BarH : 0);                                         //m全面屏处理
        float notchInset = (isNS&&isR270) ? BarH : 0;                           //m全面屏处理
        float y_Idn = Tvh - BarH;                                       //m全面屏处理
        float Hj = H - y_Idn - btnH * 4;
        float M_Idn = Hj / 5;
        lgUtil.setViewFLayout(W - btnH - Idn - notchInset, y_Idn + M_Idn, btnH, btnH, HRecBtn);
        lgUtil.setViewFLayout(W - btnH - Idn - notchInset, y_Idn + M_Idn + (btnH + M_Idn), btnH, btnH, HPicBtn);
        lgUtil.setViewFLayout(W - btnH - Idn - notchInset, y_Idn + M_Idn + (btnH + M_Idn) * 2, btnH, btnH, HMicBtn);
        lgUtil.setViewFLayout(W - btnH - Idn - notchInset, y_Idn + M_Idn + (btnH + M_Idn) * 3, btnH, btnH, HSpkBtn);
    }

    //------------------ lxTopView.Callback ---------------------//
    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        // In landscape the left image is a back arrow that forces portrait; in portrait it is an
        // add icon that starts adding a device. The right image forces landscape.
        Log.i(TAG, "OnlxTopViewBtnClick: " + type);
        if(type == lxTopView.Type.Left){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                Log.i(TAG, "返回Main 竖屏 界面");
                mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }else{
                mAct.addDeviceAction();
            }
        }
        else if (type == lxTopView.Type.Right) {
            mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
    /************************************************
     * 底部栏切换 ViewPager 回调
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     * Keeps the select bar in step with pager swipes; lxSelBarViewClick handles the other
     * direction.
     */
    @Override
    public void onPageSelected(int position) {
        SbarView.setSelect(position);
        Log.i(TAG, "onPageScrolled: " + position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /******************************************************
     * StPlayVxCbk  子 fragment 回调事件处理
     * @param object
     * @param ty
     * @return 录像时返回录像状态，其余返回 -1
     *****************************************************/

    @Override
    public int onStPlayVxCbk(Object object, EvTy ty) {

        // Dispatches child page buttons. Only Rec returns a state, 1 when HRecBtn is selected
        // after the toggle and 0 otherwise; every other event returns -1.
        switch (ty){
            case Rec:   return (onRecordeBtn()? 1:0);
            case Photo: onPhotoBtn();break;
            case Mic:   onMicBtn();break;
            case Spk:   onSpkBtn();break;
            case RecFile: onRecFileBtn();break;
            case RecInFo: onRecInFoBtn();break;
            case RecAlbum : onAlbumFileBtn();break;
            case ChargeBtn:onChargeAction();break;
            default:break;
        }
        return -1;
    }

    /*************************************************
     * @param baseDir 录像/拍照文件 文件夹
     * @param ext    “.mov”/“.jpg”
     * @return 返回录像文件绝对路径
     */
    private String RecSavePath = null;
    /**
     * Creates the per-day folder under baseDir before returning, so the capture call can write at
     * once. The parts are joined directly, so baseDir must end with a separator.
     */
    private String getFileName(String baseDir, String ext){
        Date date = new Date();
        String folder = folderFormat.format(date);
        String name = nameFormat.format(date);
        LgFile.createDir(baseDir+folder+"/");
        return baseDir+folder+"/"+name+ext;
    }
    /**
     * Last frame from onlxStreamCbk; MyHandler reads its width and height for the status log.
     */
    private lxIpc.lxFrameInFo mFInFo = null;
    /**
     * Local recording applies only to devices of type cardv with a valid DID, and needs CntState 3
     * and a non-zero VStState; any other device goes to the cloud command path. After the start
     * attempt, the button and indicator follow RecState, not startRet.
     */
    public void onStartRec(lxIpc ipc){
        if (ipc == null) return;

        if (ipc.getDevtype().equals("cardv") && ipc.isValidDID()){
            if(ipc.CntState() != 3 || ipc.VStState() == 0){
                lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
                return;
            }

            // The path is kept in RecSavePath so onStopRec can make a thumbnail for it.
            RecSavePath = getFileName(lxIpc.LcRecPath, ".mov");
            int startRet = ipc.RecStart(false, RecSavePath);
            if (startRet < 0){
                lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
            }
            this.HRecBtn.setSel(ActivityHome.CurIpc.RecState() != 0);
            // Resets the clock text; MyHandler then refreshes it every 250 ms while RecState is
            // non-zero.
            this.LcRecText.setText("00:00:00");
            this.LcRecImg.setVisibility(View.VISIBLE);
            this.LcRecView.setVisibility((ActivityHome.CurIpc.RecState() == 0) ? View.GONE : View.VISIBLE);
        }else{
            doCloudRecordAction();
        }
    }
    /**
     * Reports a usable file only when RecStop returns 0 and a save path exists; only then is a
     * thumbnail made from that path. Afterwards the button and indicator follow RecState.
     */
    public boolean onStopRec(lxIpc ipc){
        if (ipc == null) return false;

        boolean isValidFile=false;
        int result = ActivityHome.CurIpc.RecStop();
        if(result != 0 || RecSavePath == null ) {
            isValidFile=false;
        }else{
            lgUtil.createVideoThumb(RecSavePath);
            isValidFile=true;
        }

        this.HRecBtn.setSel(ActivityHome.CurIpc.RecState() != 0);
        this.LcRecView.setVisibility((ActivityHome.CurIpc.RecState() == 0) ? View.GONE : View.VISIBLE);
        return isValidFile;
    }
    /**
     * Prompts for storage permission on first use and returns false if it is not yet granted, so
     * the user taps again after granting. It then starts or stops by RecState and shows a save
     * result toast after a stop.
     */
    public Boolean onRecordeBtn(){
        if (!WriteExternalEnable){
            WriteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE, CODE_FOR_WRITE_PERMISSION_ID, true);
            if (!WriteExternalEnable) return false;
        }

        Log.i(TAG, "onRecordeBtn 录像:" + this.HRecBtn.getSel());
        if (ActivityHome.CurIpc == null) return false;
        if (ActivityHome.CurIpc.RecState() == 0){
            onStartRec(ActivityHome.CurIpc);
        }else{
            boolean isSave = onStopRec(ActivityHome.CurIpc);
            lgUtil.lgShowMsg(mAct, getString((isSave?R.string.ShowMsg_SaveSuccess : R.string.ShowMsg_SaveFail)));
        }
        return this.HRecBtn.getSel();
    }

    /**
     * Sends cmd to the device over the channel chosen by the productor value in the cloud model.
     * When the answer arrives it closes the loading dialog and shows okMsg on success, otherwise
     * the server or network message. The first two named productors need an ICCID and parse
     * differently shaped JSON replies; MQTT-series productors report a status; any other productor
     * needs a mobile number and sends an SMS on a new thread. With none of these, the user is
     * asked to set a mobile number.
     */
    public void sendSMSCmd(lxIpc ipc, final int cmd, final String okMsg)
    {
        // Stores user data holding the command, DID and server address before any channel is used.
        lxIpc.Cloud.setSMSUserdata(Integer.valueOf(cmd).toString(), ActivityHome.CurIpc.getDid(), ActivityHome.CurIpc.getServerAddr());
        String productor = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        String iccid = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
        final String mobile = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
        final String code = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
        if (productor.equals("liuxin") && iccid.length() > 0){
            HttpRequest.RequestCbk callback = new HttpRequest.RequestCbk(){
                @Override
                public void onHttpRequestCbk(Object obj, String retString) {
                    try {
                        JSONObject json = new JSONObject(retString);
                        int ret = json.getInt("code");
                        final String msg = json.getString("msg");
                        // Short pause before the UI update; runOnUiThread moves each dialog and
                        // toast call onto the main thread.
                        Thread.sleep(200);
                        // In this reply shape, success is code 0; any other code shows the
                        // server's msg text.
                        if(ret == 0) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                    lgUtil.lgShowMsg(getContext(), okMsg);
                                }
                            });
                        }
                        if(ret != 0) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, ".............11");
                                    mDialog.close();
                                    lgUtil.lgShowMsg(getContext(), msg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Unparseable replies, missing keys and an interrupted sleep all end here
                        // with the network error toast.
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            };
            lxIpc.Cloud.sendLiuxinSMSParam(ActivityHome.CurIpc, cmd, iccid, callback);
        }else if (productor.equals("lingke") && iccid.length() > 0){
            HttpRequest.RequestCbk callback = new HttpRequest.RequestCbk(){
                @Override
                public void onHttpRequestCbk(Object obj, String retString) {
                    try {
                        JSONObject json = new JSONObject(retString);
                        String ret = json.getString("code");
                        final String msg = json.getString("message");
                        Thread.sleep(200);
                        // This channel reports success as the string "0000" and uses message
                        // instead of msg.
                        if(ret.equals("0000")) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                    lgUtil.lgShowMsg(getContext(), okMsg);
                                }
                            });
                        }
                        else {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, ".............11");
                                    mDialog.close();
                                    lgUtil.lgShowMsg(getContext(), msg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            };
            lxIpc.Cloud.sendLingkeSMSParam(ActivityHome.CurIpc, cmd, iccid, callback);
        }else if (lxIpc.isMQTTSeries(productor)) {
            lxIpc.Cloud.LuMqttCallback callback2 = new lxIpc.Cloud.LuMqttCallback() {
                @Override
                    public void onResult(int status) {
                        // Status 0 means success; any other status shows the network error, not a
                        // server message.
                        if(status == 0) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                    lgUtil.lgShowMsg(getContext(), okMsg);
                                }
                            });
                        } else {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, ".............11");
                                    mDialog.close();
                                    lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                                }
                            });
                        }
                    }
            };
            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(), cmd, ActivityHome.CurIpc, callback2);
        }else if (mobile.length() > 0){

            final String apn = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNHostDPName);
            final String apnuser = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNUserDPName);
            final String apnpasswd = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNPasswordDPName);
            // sendSMSWithCmd is called on a new thread; its reply uses retCode and message.
            Thread wakeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    lxIpc.Cloud.sendSMSWithCmd(ActivityHome.CurIpc, mobile, code, apn, apnuser, apnpasswd, cmd, new HttpRequest.RequestCbk() {
                        @Override
                        public void onHttpRequestCbk(Object obj, String retString) {
                            Log.d(TAG, "onHttpRequestCbk: " + retString);
                            try {
                                JSONObject json = new JSONObject(retString);
                                int ret = json.getInt("retCode");
                                final String msg = json.getString("message");
                                Thread.sleep(200);
                                if (ret == 0) {
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.close();
                                            lgUtil.lgShowMsg(getContext(), okMsg);
                                        }
                                    });
                                }
                                if (ret != 0) {
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, ".............11");
                                            mDialog.close();
                                            lgUtil.lgShowMsg(getContext(), msg);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.close();
                                        lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                                    }
                                });
                            }
                        }
                    });
                }
            });
            wakeThread.start();
        }else{
            // No channel fits, so the prompt uses eDialogModifyMobileOK, whose commit only closes
            // the dialog.
            mDialog.showPromptOk(getContext(), FrgmMainLiveview.this, eDialogModifyMobileOK, getString(R.string.lu_setting_need_mobile_tip));
        }
    }
    /**
     * Cloud path for recording. It shows a 15-second loading dialog, then, for one MQTT productor,
     * first asks whether the device is online and stores the answer in CurIpc.mqttState. An online
     * device gets command 500 through sendSMSCmd. An offline one gets user data stored and 500
     * sent over MQTT with an empty callback, followed by a phone wake-up prompt. Every other
     * productor goes straight to sendSMSCmd.
     */
    private void doCloudRecordAction(){

        // The reply handlers in sendSMSCmd, or the error branch below, close this dialog.
        mDialog.showLoad(mAct,null, 0, 15000, null);
        String productor = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        if (productor.equals("mqvkm")){
            lxIpc.Cloud.getMQTTOnlineState(ActivityHome.CurIpc, new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object obj, String retString) {
                    try {
                        JSONObject json = new JSONObject(retString);
                        ActivityHome.CurIpc.mqttState = json.getBoolean("data");
                        if(ActivityHome.CurIpc.mqttState) {
                            sendSMSCmd(ActivityHome.CurIpc, 500, getString(R.string.lu_live_did_send_record));
                        } else {
                            String cmdSaveStr = Integer.valueOf(505).toString();
                            lxIpc.Cloud.setSMSUserdata(cmdSaveStr, ActivityHome.CurIpc.getDid(), ActivityHome.CurIpc.getServerAddr());
                            lxIpc.Cloud.LuMqttCallback mqttCallback = new lxIpc.Cloud.LuMqttCallback() {
                                        @Override
                                        public void onResult(int status) {

                                        }
                                    };
                            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(), 500, ActivityHome.CurIpc, mqttCallback);
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Tagged eDialogMsgPhone so that onlxDialogCommit dials the
                                    // cloud mobile number.
                                    mDialog.showPrompt(mAct, FrgmMainLiveview.this, eDialogMsgPhone, getString(R.string.ShowMsg_PhoneWakeupTip));
                                }
                            });
                        }
                    }
                    catch (Exception e) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
        } else {
            sendSMSCmd(ActivityHome.CurIpc, 500, getString(R.string.lu_live_did_send_record));
        }
    }
    /**
     * Sends wake-up command 999 over the channel for the productor. The first group uses SMS and
     * needs a mobile number and country code; the next two use an HTTP request by ICCID and only
     * log the reply. A fixed set of MQTT productors gets no extra wake-up, and any other productor
     * gets the phone wake-up prompt on the UI thread. A missing mobile, code or ICCID only logs
     * and returns.
     */
    private void wakeupDeviceByUrl(String productor) {
        String mobile = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
        String code = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
        String apn = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNHostDPName);
        String apnuser = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNUserDPName);
        String apnpasswd = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNPasswordDPName);
        String iccid = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);

        if (productor.equals("vk") || productor.equals("mqvking")) {
            if (mobile.length() == 0 || code.length() == 0) {
                Log.d(TAG, "show no mobile....");
                return;
            }
            lxIpc.Cloud.sendSMSWithCmd(ActivityHome.CurIpc, mobile, code, apn, apnuser, apnpasswd, 999, null);
        }else if (productor.equals("lingke") || productor.equals("mqlingke")){
            if (iccid == null || iccid.length() == 0) {
                Log.d(TAG, "show no iccid....");
                return;
            }
            lxIpc.Cloud.sendLingkeSMSParam(ActivityHome.CurIpc, 999, iccid, new HttpRequest.RequestCbk(){

                @Override
                public void onHttpRequestCbk(Object obj, String retString) {
                    Log.d(TAG, "lingke result " + retString);
                }
            });
        }else if (productor.equals("liuxin") || productor.equals("mqliuxin")){
            if (iccid == null || iccid.length() == 0) {
                Log.d(TAG, "show no iccid....");
                return;
            }
            lxIpc.Cloud.sendLiuxinSMSParam(ActivityHome.CurIpc, 999, iccid, new HttpRequest.RequestCbk(){

                @Override
                public void onHttpRequestCbk(Object obj, String retString) {
                    Log.d(TAG, "liuxin result " + retString);
                }
            });
        }else if (productor.equals("mqlk") || productor.equals("mqlx") || productor.equals("mqvk") || productor.equals("mqzy")){
            // 这些厂商不需要额外唤醒
        }else {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.showPrompt(mAct, FrgmMainLiveview.this, eDialogMsgPhone, getString(R.string.ShowMsg_PhoneWakeupTip));
                }
            });
        }
    }

    /**
     * Same flow as doCloudRecordAction, with command 505 and the snapshot success message.
     */
    private void doCloudPhotoAction(){

        mDialog.showLoad(mAct,null, 0, 15000, null);
        String productor = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        if (productor.equals("mqvkm")){
            lxIpc.Cloud.getMQTTOnlineState(ActivityHome.CurIpc, new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object obj, String retString) {
                    try {
                        JSONObject json = new JSONObject(retString);
                        ActivityHome.CurIpc.mqttState = json.getBoolean("data");
                        if(ActivityHome.CurIpc.mqttState) {
                            sendSMSCmd(ActivityHome.CurIpc, 505, getString(R.string.lu_live_did_send_snap));
                        } else {
                            String cmdSaveStr = Integer.valueOf(505).toString();
                            lxIpc.Cloud.setSMSUserdata(cmdSaveStr, ActivityHome.CurIpc.getDid(), ActivityHome.CurIpc.getServerAddr());
                            lxIpc.Cloud.LuMqttCallback mqttCallback = new lxIpc.Cloud.LuMqttCallback() {
                                @Override
                                public void onResult(int status) {

                                }
                            };
                            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(), 505, ActivityHome.CurIpc, mqttCallback);
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.showPrompt(mAct, FrgmMainLiveview.this, eDialogMsgPhone, getString(R.string.ShowMsg_PhoneWakeupTip));
                                }
                            });
                        }
                    }
                    catch (Exception e) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
        } else {
            sendSMSCmd(ActivityHome.CurIpc, 505, getString(R.string.lu_live_did_send_snap));
        }
    }
    /**
     * Local snapshots need a cardv device with a valid DID, VStState 1 and CntState 3. DecodeType
     * 0 asks the device library to capture, DecodeType 1 grabs the GL surface; in other states or
     * decode types iRet stays -1, which shows the disconnect toast. Other devices use
     * doCloudPhotoAction.
     */
    public void onPhotoBtn(){
        Log.i(TAG, "onPhotoBtn 拍照: ");
        if (ActivityHome.CurIpc == null) return;

        // Prompts for storage permission and drops this tap until it is granted.
        if (!WriteExternalEnable){
            WriteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE, CODE_FOR_WRITE_PERMISSION_ID, true);
            if (!WriteExternalEnable) return;
        }

        if (ActivityHome.CurIpc.getDevtype().equals("cardv") && ActivityHome.CurIpc.isValidDID()){
            int iRet = -1;
            if ((ActivityHome.CurIpc != null)&&(ActivityHome.CurIpc.VStState() == 1)
                    && ActivityHome.CurIpc.CntState() == 3)
            {
                String SavePath = getFileName(lxIpc.LcPicPath, ".jpg");
                if (ActivityHome.CurIpc.DecodeType == 0)
                {
                    iRet = ActivityHome.CurIpc.Capture(0, 0, SavePath);
                }
                else if (ActivityHome.CurIpc.DecodeType == 1 && GlView != null){
                    iRet = GlView.lxSnapshot(0, 0, SavePath);
                }

            }
            Log.d(TAG, String.format(Locale.ENGLISH,"onPhotoBtn: %d", iRet));
            lgUtil.lgShowMsg(mAct, getString((iRet >= 0)?R.string.ShowMsg_CapturePhotoSuccess:R.string.SetUpWiFi_DisConnect));
        }else{
            doCloudPhotoAction();
        }
    }

    /**
     * Sets talk capture on the device through AStCapture, 1 when bMic is true. Permission is only
     * prompted for when turning on, so turning off without permission returns quietly. No
     * disconnect toast appears once isDisconnect is true.
     */
    private void onSetMicState(boolean bMic){
        if (!AppMicEnable){
            AppMicEnable = RequestPower(Manifest.permission.RECORD_AUDIO, RECORD_AUDIO_PERMISSION_ID, bMic);
            if (!AppMicEnable) return;
        }

        if (ActivityHome.CurIpc != null && ActivityHome.CurIpc.CntState() == 3){
            this.HMicBtn.setSel(bMic);
            ActivityHome.CurIpc.AStCapture = this.HMicBtn.getSel() ? 1 : 0;

            Log.i(TAG, "onMicBtn 对讲: " + ActivityHome.CurIpc.AStCapture);
        }else{
            if (!isDisconnect) lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
        }
    }
    /**
     * First starts an optional background wake-up request when a wake-up URL is known for the
     * device IMEI; this runs whatever happens next. For one OEM value talk is unsupported.
     * Otherwise it toggles the mic and asks for the speaker to go off, so turning talk on switches
     * listening off.
     */
    public void onMicBtn(){
        if (ActivityHome.CurIpc != null) {
            final String wakeupurl = lxIpc.Cloud.getWakeupUrlForIMEI(mAct, ActivityHome.CurIpc.getIMEI());
            Log.d(TAG, ActivityHome.CurIpc.getIMEI() + " wakeup url is " + wakeupurl);
            if (wakeupurl != null && wakeupurl.length() > 0) {
                Thread wakeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lxIpc.Cloud.wakeup4GCardByUrl(wakeupurl, new HttpRequest.RequestCbk() {
                            @Override
                            public void onHttpRequestCbk(Object obj, String retString) {
                                Log.d(TAG, "wakeup result " + retString);
                            }
                        });
                    }
                });
                wakeThread.start();
            }
        }
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            lgUtil.lgShowMsg(mAct, getString(R.string.lu_live_not_support));
        } else {
            if (!AppMicEnable){
                AppMicEnable = RequestPower(Manifest.permission.RECORD_AUDIO, RECORD_AUDIO_PERMISSION_ID, true);
                if (!AppMicEnable) return;
            }

            if (ActivityHome.CurIpc != null && ActivityHome.CurIpc.CntState() == 3){
                this.onSetMicState(!this.HMicBtn.getSel());
                this.onSetSpkState(false);
            }else{
                lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
            }
        }
    }

    /**
     * Asks the device to start or stop audio through AStState. The button changes only when the
     * call returns a positive value; otherwise a failure toast appears and the old state stays.
     */
    private void onSetSpkState(boolean bSpk) {
        if (ActivityHome.CurIpc != null && ActivityHome.CurIpc.CntState() == 3){
            if (ActivityHome.CurIpc.AStState(bSpk ? 1 : 0) > 0)
            {
                this.HSpkBtn.setSel(bSpk);
            }else{
                lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
            }

            Log.i(TAG, "onSpkBtn 说听: " + this.HSpkBtn.getSel());
        }else{
            if (!isDisconnect) lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
        }
    }
    /**
     * Counterpart of onMicBtn for listening: turns talk off first, then toggles the speaker, with
     * the same OEM exception.
     */
    public void onSpkBtn() {
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            lgUtil.lgShowMsg(mAct, getString(R.string.lu_live_not_support));
        } else {
            if (ActivityHome.CurIpc != null && ActivityHome.CurIpc.CntState() == 3){
                onSetMicState(false);
                onSetSpkState(!this.HSpkBtn.getSel());
            }else{
                if (!isDisconnect) lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
            }
        }
    }
    /*************************************************
     * 记录仪SD卡文件
     ************************************************/
    public void onRecFileBtn() {
        // Opens the recorder SD-card browser only for a connected device (valid DID, CntState 3)
        // with video opened and frame info whose RecTimes is 0 or more. No frame info or a
        // negative RecTimes shows the SD-card offline message. The stream stops without
        // disconnecting, so onStart can resume it on return.
        Log.i(TAG, "onRecFileBtn 记录仪文件: ");
        if (ActivityHome.CurIpc != null && !ActivityHome.CurIpc.isValidDID()){
            mDialog.showPromptOk(mAct, null, 0, getString(R.string.lu_live_not_support));
            return;
        }
        if ((ActivityHome.CurIpc == null)||(ActivityHome.CurIpc.CntState() != 3)
                ||(!isOpenedVideo))
        {
            lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
            return;
        }

        // onResume clears mFrameInFo, so right after a resume this is -1 until the device reports
        // again.
        int recTimes = (ActivityHome.CurIpc != null && ActivityHome.CurIpc.mFrameInFo != null)? ActivityHome.CurIpc.mFrameInFo.RecTimes: -1;
        if (recTimes < 0){
            lgUtil.lgShowMsg(mAct, getString(R.string.SetUpSdCar_OffLine));
            return;
        }
        this.resetLiveViewVideo(false);

        //start ActivityDL
        Bundle data = new Bundle();
        data.putBoolean(ActivityDL.eIsDisCntIpcKey, false);
        lgUtil.GotoActivity(mAct, ActivityDL.class, data);
    }
    /**
     * Same gate as onRecFileBtn without the SD-card check, then opens ActivitySetting while
     * keeping the connection.
     */
    public void onRecInFoBtn() {
        Log.i(TAG, "onRecInFoBtn 记录仪设置: ");
        if (ActivityHome.CurIpc != null && !ActivityHome.CurIpc.isValidDID()){
            mDialog.showPromptOk(mAct, null, 0, getString(R.string.lu_live_not_support));
            return;
        }
        if ((ActivityHome.CurIpc == null)||(ActivityHome.CurIpc.CntState() != 3)
                ||(!isOpenedVideo))
        {
            lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
            return;
        }

        this.resetLiveViewVideo(false);

        Bundle data = new Bundle();
        data.putBoolean(ActivitySetting.eIsDisCntIpcKey, false);
        lgUtil.GotoActivity(mAct, ActivitySetting.class, data);
    }
    /**
     * The local photo screen does not use the device, so the connection is fully reset before
     * opening it.
     */
    public void onAlbumFileBtn(){
        this.resetLiveViewVideo(true);
        lgUtil.GotoActivity(mAct, ActivityLocalPhotos.class, null);
    }
    /**
     * Opens a top-up page for the device's 4G card. One productor with a mobile number opens a
     * page by mobile number, one group of ICCID-based productors opens a page by ICCID, and the
     * other supported productors open ActQRCorde in charge mode, with chargeUrl set only for one
     * group. Other productors, or a missing number, do nothing.
     */
    public void onChargeAction(){
        String productor = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        String mobile = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
        String iccid = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
        if (mobile != null && mobile.length() > 0 && productor.equals("mqzy")){
            String URL = String.format("https://m-c.yi-ll.com/renew/%s", mobile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(URL));
            startActivity(intent);
        }else{
            if (iccid != null && iccid.length() > 0 && lxIpc.isSupport4GCardCharge(productor)){
                if (productor.equals("lingke") || productor.equals("mqlk") || productor.equals("mqlingke")) {
                    String URL = String.format("https://wx.linksfield.net/?partnerCode=YOUR_PARTNER_CODE&deviceCode=%s", iccid);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(URL));
                    startActivity(intent);
                }else{
                    ActQRCorde.isChargeQRCode = true;
                    if (productor.equals("liuxin") || productor.equals("mqlx") || productor.equals("mqliuxin")){
                        ActQRCorde.chargeUrl = String.format("http://emp.cmpyun.com/equipment/search_details.html?num=%s&operatorMark=2",iccid);
                    }
                    lgUtil.GotoActivity(getContext(), ActQRCorde.class, null);
                }
            }
        }
    }
    /********************************************************
     * 布局切换
     *******************************************************/
    private void onVHBtn(){
        // Flips the requested orientation. Leaving portrait clears the auto-hide countdown;
        // leaving landscape restarts it, and the portrait check in setHiddenView then makes the
        // hide do nothing.
        Log.i(TAG, "Main 全屏切换");
        boolean isPort = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        if (isPort){
            mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (mThread != null) mThread.setHidTime(!isPort);
    }

    /**
     * Starts a manual connect. It rejects devices without a valid DID, shows a loading dialog and
     * finds the device password on a worker thread. On one fixed local subnet it first asks the
     * device directly and uses that answer when the IMEI matches; otherwise it asks the cloud by
     * IMEI. Either way an elgCheckPwdResult message with result, realpwd and NVTMode goes to
     * MyHandler, which compares the password and connects.
     */
    private void doManulePlayAction(){
        // Clears the failure counter that onlxCntStateCbk uses for wake-ups and the 8-failure
        // limit.
        mConnectTimes = 0;
        if (ActivityHome.CurIpc == null) return;

        if (!ActivityHome.CurIpc.isValidDID()){
            mDialog.showPromptOk(mAct, null, 0, getString(R.string.lu_live_not_support_viewer));
            return;
        }

        mAct.showProgressDialog(R.string.ShowMsg_Loading);
        final String ipaddr = lgUtil.getLocalIPAddress(mAct);
        Thread threadObject = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any other address, a reply without imei or an IMEI mismatch falls through to the
                // cloud lookup below.
                if (ipaddr.startsWith("192.168.1.")){
                    JSONObject infoResult = lxIpc.Cloud.getNVTDevidInfo(2);
                    if (infoResult != null && infoResult.has("imei")){
                        try {
                            String value = infoResult.getString("imei");
                            if (value.equals(ActivityHome.CurIpc.getIMEI())){
                                Message msg = new Message();
                                msg.what = MyHandler.elgCheckPwdResult;
                                Bundle data = new Bundle();
                                data.putString("realpwd", infoResult.getString("pwd"));
                                data.putInt("result", 0);
                                data.putBoolean("NVTMode", true);
                                msg.setData(data);
                                // sendMessage hands the result to MyHandler's thread, where it can
                                // touch views.
                                mHandler.sendMessage(msg);
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAct.hideProgressDialog();
                                    }
                                });
                                // Returning here skips the cloud lookup.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d(TAG, "get nvt info failed, will check password from cloud");
                lxIpc.Cloud.getCloudPasswordByIMEI(ActivityHome.CurIpc.getIMEI(), ActivityHome.CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object obj, String retString) {
                        try {
                            JSONObject json = new JSONObject(retString);
                            int result = json.getInt("retCode");
                            String realpwd = json.getString("data");
                            Message msg = new Message();
                            msg.what = MyHandler.elgCheckPwdResult;
                            Bundle data = new Bundle();
                            data.putString("realpwd", realpwd);
                            data.putInt("result", result);
                            data.putBoolean("NVTMode", false);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                }
                            });
                        } catch (Exception e) {
                            // A malformed reply or a missing key only hides the dialog and shows a
                            // network error; no message reaches the handler.
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(mAct, getString(R.string.lu_net_error));
                                }
                            });
                        }
                    }
                });
            }
        });
        threadObject.start();
    }

    /**
     * Routes the landscape overlay buttons and the reconnect button; any other id returns before
     * the timer reset. In landscape each handled tap restarts the 4-second auto-hide countdown.
     */
    @Override
    public void onClick(View view) {
        if(view != null){
            switch (view.getId()){
                case R.id.ActStPlayHPicBtn:       this.onPhotoBtn(); break;
                case R.id.ActStPlayHRecBtn:       this.onRecordeBtn();break;

                case R.id.ActStPlayHMicBtn:       this.onMicBtn();break;
                case R.id.ActStPlayHSpkBtn:       this.onSpkBtn();break;
                case R.id.ActStPlayReconnect:
                    doManulePlayAction();
                    break;
                default:return;
            }
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (mThread != null) mThread.setHidTime(true);
            }
        }
    }
    /************************************************
     * lxSelBarViewClick Bar切换
     ***********************************************/
    @Override
    public void lxSelBarViewClick(lxSelBarView view, lxSelBarView.lxSelBar item) {
        // Uid carries a BarItemTag value that is used directly as the pager index; the cast needs
        // Uid to hold an Integer.
        if (item == null || item.Uid == null) return;

        int pos = (int)item.Uid;
        mVPager.setCurrentItem(pos);
    }
    /************************************************
     * lxIpc.Callback 回调事件处理
     ***********************************************/
    @Override
    public void onlxCntStateCbk(lxIpc ipc, int state) {
        // States 0 to 3 only change the tip text; negative states count as failures, and only
        // while the screen is visible. If isDisconnect is true the view is reset instead.
        // Otherwise the counter decides the wake-up: state -6 sends it on the first failure, other
        // negative states on the second, and MQTT productors skip this wake-up. From 8 failures
        // the view is reset; below that, MQTT productors get a phone prompt, a wake-up on the
        // third failure or command 999 over MQTT.
        Log.d(TAG, "onlxCntStateCbk state = " + state);
        switch (state) {
            case 0:
                CntTipText.setText(getString(R.string.lu_live_connect_device));
                break;
            case 1:
                CntTipText.setText(getString(R.string.ShowMsg_WakeupIng));
                break;
            case 2:
                CntTipText.setText(getString(R.string.lu_live_connect_device_failed));
                break;
            case 3:
                CntTipText.setText(getString(R.string.ShowMsg_Connecting));
                break;
            default:break;
        }

        if (state < 0 )
        {
            if (!isDisappeared) {
                if (!isDisconnect) {
                    mConnectTimes++;
                    Log.d(TAG, "onlxCntStateCbk connect count " + mConnectTimes);
                    boolean extraWakeup = false;
                    // Example: a -6 failure leaves extraWakeup false, so count 1 sends the
                    // wake-up; a -3 failure waits until count 2.
                    if (state != -6) {
                        extraWakeup = true;
                    }
                    String productor = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                    boolean isMQTTProductor = lxIpc.isMQTTSeries(productor);
                    if (!extraWakeup && mConnectTimes == 1 || extraWakeup && mConnectTimes == 2) {
                        Log.d(TAG, "onlxCntStateCbk will show wakeup");
                        if (!isMQTTProductor) {
                            wakeupDeviceByUrl(productor);
                        }
                    }
                    // Each frame, resetLiveViewVideo and doManulePlayAction clear the counter, so
                    // 8 means eight failures with no frame between them.
                    if (mConnectTimes >= 8) {
                        Log.d(TAG, "onlxCntStateCbk will reset liveview");
                        resetLiveViewVideo();
                    } else if (isMQTTProductor) {
                        // For one productor, an offline MQTT state on the first failure asks the
                        // user to wake the device by phone.
                        if (!ActivityHome.CurIpc.mqttState && mConnectTimes == 1 && productor.equals("mqvkm")) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.showPrompt(mAct, FrgmMainLiveview.this, eDialogMsgPhone, getString(R.string.ShowMsg_PhoneWakeupTip));
                                }
                            });
                        } else if (mConnectTimes == 3 && (productor.equals("mqlingke") || productor.equals("mqliuxin") || productor.equals("mqvking") || productor.equals("mqvkm"))) {
                            wakeupDeviceByUrl(productor);
                        } else {
                            lxIpc.Cloud.LuMqttCallback callback2 = new lxIpc.Cloud.LuMqttCallback() {
                                @Override
                                public void onResult(int status) {

                                }
                            };
                            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(), 999, ActivityHome.CurIpc, callback2);
                        }
                    }
                } else {
                    Log.d(TAG, "onlxCntStateCbk isDisconnect, so reset it." + isDisconnect);
                    resetLiveViewVideo();
                }
            }
        }
    }
    /**
     * Handles each frame. The failure counter is cleared first, even for frames that are then
     * dropped after a disconnect. A kept frame hides the overlay, shows the zoom switch and is
     * drawn by type: 0 goes to the H.264 hardware decoder, 1 is an encoded image decoded by
     * BitmapFactory, 2 is a raw buffer with its width and height. It also marks video as opened
     * and sends the frame's coordinates to the first FrgmStPlayV2 page, if any.
     */
    @Override
    public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo frame) {
        mConnectTimes = 0;
        if (isDisconnect) return;
        if (CntView.getVisibility() != View.GONE){
            CntView.setVisibility(View.GONE);
        }
        if (TopView.RightImg().getVisibility() == View.GONE){
            TopView.RightImg().setVisibility(View.VISIBLE);
        }
        mFInFo = frame;
        if (mFInFo.FrameType == 0){
            if (GlView != null) GlView.lgHwDecoderH264(mFInFo.FrameBuf, mFInFo.W, mFInFo.H, mFInFo.Pts);
        }else if(mFInFo.FrameType == 1){
            Bitmap bmp =  BitmapFactory.decodeByteArray(mFInFo.FrameBuf, 0, mFInFo.FrameBuf.length);
            if (GlView != null) GlView.onDrawd(bmp);
        }else if (mFInFo.FrameType == 2){
            if (GlView != null) GlView.onDrawd(mFInFo.FrameBuf, mFInFo.W,mFInFo.H);
        }
        if (!isOpenedVideo) {
            isOpenedVideo = true;
        }
        if (FrgmAdp != null){
            List<Fragment> fragmentList = FrgmAdp.getList();
            for (Fragment frag : fragmentList)
            {
                if (frag instanceof FrgmStPlayV2){
                    FrgmStPlayV2 frgmstv2 = (FrgmStPlayV2)frag;
                    frgmstv2.onGpsUpdata(mFInFo.Latitude, mFInFo.Longitude);
                    break;
                }
            }
        }
    }

    /**
     * Login results go to onLoginCbk. A successful SetPwd starts the stream if it is idle and
     * closes the waiting dialog; other commands and failed SetPwd results are ignored.
     */
    @Override
    public void onlxCmdCbk(lxIpc ipc, int state, lxIpc.Cmd.Cid cid) {
        switch (cid){
            case Login:
                onLoginCbk(ipc, state);
                break;
            case SetPwd:
                if (state == 0) {
                    if (ActivityHome.CurIpc.VStState() == 0){
                        ActivityHome.CurIpc.VStPlay(0);
                    }
                    Log.w(TAG, "onLoginCbk 1: 打开流：" + ActivityHome.CurIpc.VStState());
                    mDialog.close();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onlxDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState info) {
    }

    /**
     * Two device commands fully reset the live view, show a notice and force portrait if the
     * screen is in landscape. JSON without cmd, or with any other command, is ignored.
     */
    @Override
    public void onJsonCmdCallback(lxIpc ipc, JSONObject json) {
        Log.d(TAG, "onJsonCmdCallback: " + json);
        if (json == null) return;

        if (!json.has("cmd")) return;
        try {
            String cmd = json.getString("cmd");
            if (cmd.equals("UploadPowerOff")) {
                this.resetLiveViewVideo(true);
                mDialog.showPromptOk(mAct, this, 0, getString(R.string.lu_device_live_poweroff));
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    Log.i(TAG, "返回Main 竖屏 界面");
                    mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else if (cmd.equals("CloseLiveview")) {
                this.resetLiveViewVideo(true);
                mDialog.showPromptOk(mAct, this, 0, getString(R.string.lu_liveview_max_timercount));
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.i(TAG, "返回Main 竖屏 界面");
                    mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Fully resets the live view for the device now in CurIpc, when there is one.
     */
    public void willChangeCurrentIPC(){
        if (ActivityHome.CurIpc != null){
            resetLiveViewVideo();
        }
    }
    /**
     * Refreshes the title and arrow for the device now in CurIpc.
     */
    public void changedCurrentIPC() {
        setSwitchDevBtnText(ActivityHome.CurIpc);
    }
    /**
     * Pushes cloud config to the child pages and returns early without an activity or current
     * device. Latitude and longitude, when both are non-empty, are parsed, converted by
     * convert2GoogleGPS and sent to the first FrgmStPlayV2 page. The charge button and flow label
     * of the first FrgmStPlayV1 page follow the productor and flowInfo. Double.parseDouble throws
     * NumberFormatException on non-numeric text, and nothing here catches it.
     */
    public void updateConfigParam(){
        if (mAct == null) return ;
        if (ActivityHome.CurIpc == null)return ;
        String latitude = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
        String longitude = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
        if (!latitude.isEmpty() && !longitude.isEmpty()){
            lxGps.lxLoc loc = lxIpc.convert2GoogleGPS(Double.parseDouble(latitude), Double.parseDouble(longitude));
            if (FrgmAdp != null){
                List<Fragment> fragmentList = FrgmAdp.getList();
                for (Fragment frag : fragmentList)
                {
                    if (frag instanceof FrgmStPlayV2){
                        FrgmStPlayV2 frgmstv2 = (FrgmStPlayV2)frag;
                        frgmstv2.onGpsUpdata(loc.lat, loc.lon);
                        break;
                    }
                }
            }
        }
        String productor = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        List<Fragment> fragmentList = FrgmAdp.getList();
        for (Fragment frag : fragmentList) {
            if (frag instanceof FrgmStPlayV1) {
                FrgmStPlayV1 frgmstv1 = (FrgmStPlayV1) frag;
                frgmstv1.setEnableCharge(lxIpc.isSupport4GCardCharge(productor));
                // A null flowInfo is passed as null; otherwise the label text is prefixed to it.
                frgmstv1.setFlowInfo((lxIpc.lxCloudConfigModel.flowInfo == null)?null:(String.format("%s: %s", getString(R.string.lu_setting_flowinfo), lxIpc.lxCloudConfigModel.flowInfo)));
                break;
            }
        }
    }
    /**
     * Ignores results for any device other than CurIpc. State -2 disconnects and shows the
     * connections-full prompt; state 0 starts the stream if idle and closes the login dialog;
     * other states do nothing.
     */
    private void onLoginCbk(lxIpc ipc,int state)
    {
        if (ipc == null || ipc != ActivityHome.CurIpc) return;

        switch (state){
            case -2:         // 被登录满
                ActivityHome.CurIpc.DisConnect();
                mDialog.showPromptOk(mAct, FrgmMainLiveview.this, eDialogMsgCntFull, getString(R.string.ShowMsg_CntIsFull));
                break;
            case 0:
                if (ActivityHome.CurIpc.VStState() == 0){
                    ActivityHome.CurIpc.VStPlay(0);
                }
                Log.w(TAG, "onLoginCbk 0: 打开流：" + ActivityHome.CurIpc.VStState());
                mDialog.close();
                break;
            default:
                break;
        }
    }
    /***********************************************
     * Bar切换标识
     **********************************************/
    public static class BarItemTag {
        /**
         * These values are both the lxSelBar Uids and the pager indexes.
         */
        public static final int DevInFo = 0;
        public static final int CarPath = 1;
        public static final int eNil = -1;
    }
    /***************************************************
     * 子 Frgm 标号
     **************************************************/
    public static class StpVTag{
        /**
         * Child page tags; onCreateView tags StpV2 with eStPlayV2.
         */
        public static final int eStPlayV1 = 0;
        public static final int eStPlayV2 = 1;
        public static final int eNil = -1;
    }
    /***************************************************
     * Dialog Callback Interface
     **************************************************/
    @Override
    public void onlxDialogCommit(int type) {

        // Hides the soft keyboard first so it does not stay over the next dialog, then acts on the
        // dialog type. Login and set-password commits start a request and switch to a 15-second
        // wait tagged eDialogMsgTimeOut, or close with a disconnect toast if the request cannot
        // start. A corrected cloud password is stored and the manual connect is retried.
        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(TopView.getWindowToken(), 0);

        String pwd=null;
        String pwdAgain=null;
        List<String> iptStr = null;
        switch (type){
            case eDialogMsgPhone:
                String mobile = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
                // With no mobile number the user is asked to set one instead of dialing.
                if(!TextUtils.isEmpty(mobile)) {
                    callPhone(mobile);
                    mDialog.close();
                } else {
                    mDialog.showPromptOk(getContext(), FrgmMainLiveview.this, eDialogModifyMobileOK, getString(R.string.lu_setting_need_mobile_tip));
                }
                break;
            case eDialogMsgCntFull:
                break;
            case eDialogModifyMobileOK:
                mDialog.close();
                break;
            case eDialogMsgLoginPwd:
                iptStr = mDialog.getIptStrs();
                pwd = (iptStr != null && iptStr.size() >= 1)?iptStr.get(0):null;
                if (ActivityHome.CurIpc.Login(pwd) > 0) {
                    mDialog.showLoad(mAct, FrgmMainLiveview.this, eDialogMsgTimeOut, 15000, getString(R.string.ShowMsg_Logining));
                }else {
                    mDialog.close();
                    lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DisConnect));
                }
                break;
            case eDialogMsgSetPwd:
                iptStr = mDialog.getIptStrs();
                pwd = (iptStr != null && iptStr.size() >= 1)?iptStr.get(0):null;
                pwdAgain = (iptStr != null && iptStr.size() >= 1)?iptStr.get(1):null;
                // A null first field or fewer than 4 characters only shows a toast and leaves the
                // dialog open.
                if (pwd != null && pwd.length() >= 4)
                {
                    if (!pwd.equals(pwdAgain)) {
                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_IptMismatch));
                        return;// 输入不一至
                    }
                    if (ActivityHome.CurIpc.SetPwd(null, pwd) > 0) {
                        mDialog.showLoad(mAct, FrgmMainLiveview.this, eDialogMsgTimeOut, 15000, getString(R.string.ShowMsg_Setting));
                    }else {
                        mDialog.close();
                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DisConnect));
                    }
                }else {
                    lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Iptlt4Word));
                }
                break;
            case eDialogCloudPwdError:
                iptStr = mDialog.getIptStrs();
                pwd = (iptStr != null && iptStr.size() >= 1)?iptStr.get(0):null;
                // Passes the entered text through MD5Util.MD5D and stores the result with setPwd,
                // and doManulePlayAction then repeats the check.
                ActivityHome.CurIpc.setPwd(MD5Util.MD5D(pwd));
                doManulePlayAction();
                mDialog.close();
                break;
            default:
                mDialog.close();
                break;
        }
    }
    @Override
    public void onlxDialotChose(int type, Map.Entry<String, Integer> Item) {}
    /**
     * Cancelling needs no action for any type.
     */
    @Override
    public void onlxDialogCancel(int type) {
        if (type == eDialogMsgPhone){
            return;
        }
    }
    @Override
    public void onlxDialogDismiss(int type) {
        Log.d(TAG, "onlxDialogDismiss 消失: " + type);
    }
    /**
     * Only the login and set-password waits carry eDialogMsgTimeOut, so only they produce the
     * timeout toast.
     */
    @Override
    public void onlxDialogTimeOut(int type) {
        if (type == eDialogMsgTimeOut) {
            lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_CntTimeOut));
            mDialog.close();
        }
    }

    /***********************************************
     * 线程计时消息
     **********************************************/
    private class MyThread extends Thread{
        /**
         * Ticker that wakes every 2 ms and posts work to the UI thread at fixed intervals: the
         * status and record blink every 500 ms, the record clock every 250 ms, and one auto-hide 4
         * s after hidViewTimeMs. Every 100 ms it also runs a check that shows the connect overlay
         * while the device is not at CntState 3 with a login result of 0.
         */
        public boolean IsExit = false;
        /**
         * Set at construction, so the first auto-hide is due 4 s after the thread is created; -1
         * turns it off.
         */
        public long hidViewTimeMs = System.currentTimeMillis();
        /**
         * Starting at 0 makes each interval fire on the first pass.
         */
        private long oldTime250Ms = 0,imgTime500Ms = 0, updataCntVst = 0;

        /**
         * true restarts the countdown from now; false turns it off.
         */
        public void setHidTime(boolean hidOfTime) {
            hidViewTimeMs = hidOfTime ? System.currentTimeMillis() : -1;
        }

        @Override
        public void run() {
            while (!IsExit) {
                // An interrupt from stopMThread ends the thread here, without waiting for IsExit
                // to be checked again.
                try{ Thread.sleep( 2); }catch (InterruptedException e){
                    Log.e(TAG, "run: 退出线程");
                    return;
                }
                long curTime = System.currentTimeMillis();

                if (curTime - imgTime500Ms > 500) {
                    imgTime500Ms = curTime;
                    mHandler.sendEmptyMessage(MyHandler.elgUdRecImg);
                }
                if (curTime - oldTime250Ms > 250){
                    oldTime250Ms = curTime;
                    mHandler.sendEmptyMessage(MyHandler.elgUdRecText);
                }
                // Clearing the deadline before posting sends the hide message once per countdown.
                if (hidViewTimeMs > 0 && curTime - hidViewTimeMs > 4000) {
                    hidViewTimeMs = -1;
                    mHandler.sendEmptyMessage(MyHandler.elgHiddenToolView);
                }
                if(curTime - updataCntVst > 100){
                    updataCntVst = curTime;

                    // Runs on the UI thread because it touches CntView. This check only ever shows
                    // the overlay; onlxStreamCbk hides it.
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isOpenVst = ( ActivityHome.CurIpc != null && ActivityHome.CurIpc.CntState() == 3
                                    && ActivityHome.CurIpc.mLogin.result == 0 );
                            if (!isOpenVst)CntView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
    /*******************************************************
     *  Main 消息交互处理
     ******************************************************/
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Non-null only between startMThread and stopMThread; callers of setHidTime check for null.
     */
    private MyThread mThread = null;

    /**
     * Shared lxDialog instance for every prompt and loading dialog on this screen; the type codes
     * tell them apart.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Uses the looper of the thread that creates it, the main thread when the fragment is built
     * there, and holds the fragment weakly so queued messages do not keep it alive.
     */
    public class MyHandler extends Handler {
        private static final int elgUdRecText = 256;        //更新录像时间显示
        private static final int elgUdRecImg = 257;         //更新数据显示
        private static final int elgHiddenToolView = 258;   //隐藏工具栏
        private static final int elgHiddenView = 259;       //隐藏主视图
        private static final int elgCheckPwdResult = 260;

        private WeakReference<FrgmMainLiveview> FrgmObj = null;

        private MyHandler(FrgmMainLiveview Frgm) {
            this.FrgmObj = new WeakReference<>(Frgm);
        }

        /**
         * Key under which lxSendMessage stores the optional byte payload.
         */
        private static final String BundleBufKey = "lxBuf[]";

        /**
         *  将Message发送到Handler
         *
         * @param what  Message-What
         * @param Arg1  Message-arg1
         * @param Arg2  Message-arg2
         * @param Obj   Message-Obj
         * @param bytes Message-Bundle.BufData
         */
        public void lxSendMessage(int what, int Arg1, int Arg2, Object Obj, byte[] bytes) {
            // Every message gets a Bundle; the bytes are added under BundleBufKey only when the
            // array is non-empty.
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = Arg1;
            msg.arg2 = Arg2;
            msg.obj = Obj;
            if (bytes != null && bytes.length > 0) {
                Bundle data = new Bundle();
                data.putByteArray(BundleBufKey, bytes);
                msg.setData(data);
            } else {
                msg.setData(new Bundle());
            }
            this.sendMessage(msg);
        }

        /**
         * Drops messages once the fragment has been collected. Each case reads ActivityHome.CurIpc
         * at handling time, so a device switch between post and handling takes effect at once.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FrgmMainLiveview main = FrgmObj.get();
            if (main == null || msg == null) return;

            Bundle data = msg.getData();
            if (data != null) data.getByteArray(BundleBufKey);
            lxIpc ipc = ActivityHome.CurIpc;
            switch (msg.what) {
                case elgHiddenView: main.MainView.setVisibility(View.GONE); break;
                case elgHiddenToolView:
                    main.setHiddenView(true);
                    break;
                case elgUdRecText:
                    if (main.LcRecText == null || ipc == null || ipc.RecState() == 0) break;
                    {
                        // Example: RecTimes 3725000 / 1000 = 3725; 3725 / 3600 gives 1 hour, the
                        // 125 left give 2 minutes and 5 seconds, shown as 01:02:05.
                        long RTime = ipc.RecTimes() / 1000;
                        long iHours = RTime / 3600;
                        RTime %= 3600;
                        long iMinutes = RTime / 60;
                        RTime %= 60;
                        long iSeconds = RTime;

                        String LocalRecTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", iHours, iMinutes, iSeconds);
                        main.LcRecText.setText(LocalRecTime);
                    }
                    break;
                case elgUdRecImg:
                    if (ipc == null) break;
                    {
                        // Status text and the first FrgmStPlayV1 page update only for one OEM
                        // value; the blink below runs for every build.
                        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
                            int picture_w = 0, picture_h = 0;
                            if (main.mFInFo != null) {
                                picture_w = main.mFInFo.W;
                                picture_h = main.mFInFo.H;
                            }
                            /** Log 测试画面数据 **/
                            Log.d(TAG, "elgUdRecImg: " + String.format(Locale.ENGLISH, "%4dx%-4d  V:%2d/%-2d  VR/L:%2d/%-2d   AL:%-2d",
                                    picture_w, picture_h, ipc.VideoPlayFps(), ipc.VideoRecvFps(), ipc.VStListCount(), ipc.ListCount, ipc.AStListCount()));
                            // StRecvBps / 1024 gives kB/s with two decimals, followed by the
                            // heartbeat CntNum.
                            String str = String.format(Locale.ENGLISH, "%.2fkB/s  在线:%d", ipc.StRecvBps() / 1024f, ipc.mHeart.CntNum);
                            // While video runs without a positive RecTimes, plain text is used;
                            // otherwise the text gets a green or red dot by mqttState, built as
                            // HTML for Html.fromHtml.
                            boolean isRecSp = (ipc.mFrameInFo != null) && (ipc.mFrameInFo.RecTimes > 0);
                            if (main.isOpenedVideo && !isRecSp) {
                                if (main.KBPSText != null) {
                                    main.KBPSText.setText(str);
                                }
                            }else{
                                String color = ActivityHome.CurIpc.mqttState ? "<font color='#00ff00'>● </font>" : "<font color='#ff0000'>● </font>";
                                String text = "<font color='#ffffff'>".concat(str).concat("</font>");
                                if (main.KBPSText != null) {
                                    main.KBPSText.setText(Html.fromHtml(color.concat(text)));
                                }
                            }
                            if (main.FrgmAdp != null ){
                                List<Fragment> fragmentList = main.FrgmAdp.getList();
                                for (Fragment frag : fragmentList)
                                {
                                    if (frag instanceof FrgmStPlayV1){
                                        FrgmStPlayV1 frgmstv1 = (FrgmStPlayV1)frag;
                                        frgmstv1.onStateUpdata(ipc);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    /*
                     * 定时扫描 录像指示图片
                     */
                    if (main.LcRecImg == null || ipc == null || ipc.RecState() == 0) break;

                    // Toggling every 500 ms makes the dot blink with a one-second period while
                    // RecState is non-zero.
                    if (main.LcRecImg.getVisibility() != View.GONE) {
                        main.LcRecImg.setVisibility(View.GONE);
                    } else {
                        main.LcRecImg.setVisibility(View.VISIBLE);
                    }
                    break;
                // A zero result with a password equal to CurIpc.getPwd() starts connecting: status
                // and progress appear, this fragment becomes the device Interface and isDisconnect
                // turns false. NVT mode uses Connect(1, 1). Otherwise MQTT productors get command
                // 999 and a background online-state query that stores mqttState, then Connect(0,
                // -1) follows. A failed check asks for the password again under
                // eDialogCloudPwdError.
                case elgCheckPwdResult: {
                    Bundle bData = msg.getData();
                    int result = bData.getInt("result");
                    String didPwd = bData.getString("realpwd");
                    boolean isNVTMode = bData.getBoolean("NVTMode");
                    if ((result == 0) && (didPwd.equals(ActivityHome.CurIpc.getPwd()))) {
                        if (!ActivityHome.CurIpc.isValidDID()){
                            mDialog.showPromptOk(mAct, null, 0, getString(R.string.lu_live_not_support_viewer));
                            return;
                        }
                        KBPSText.setVisibility(View.VISIBLE);
                        ReconnectBtn.setVisibility(View.GONE);
                        LoadProgress.setVisibility(View.VISIBLE);
                        CntTipText.setText(getString(R.string.ShowMsg_WakeupIng));
                        ActivityHome.CurIpc.Interface = FrgmMainLiveview.this;
                        isDisconnect = false;
                        if (isNVTMode) {
                            ActivityHome.CurIpc.Connect(1, 1);
                        } else {
                            String productor = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                            if (lxIpc.isMQTTSeries(productor)) {
                                lxIpc.Cloud.LuMqttCallback callback2 = new lxIpc.Cloud.LuMqttCallback() {
                                    @Override
                                    public void onResult(int status) {

                                    }
                                };
                                lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(), 999, ActivityHome.CurIpc, callback2);
                                Thread getOnlineStateThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lxIpc.Cloud.getMQTTOnlineState(ActivityHome.CurIpc, new HttpRequest.RequestCbk() {
                                            @Override
                                            public void onHttpRequestCbk(Object obj, String retString) {
                                                try {
                                                    JSONObject json = new JSONObject(retString);
                                                    ActivityHome.CurIpc.mqttState = json.getBoolean("data");
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                    }
                                });
                                getOnlineStateThread.start();

                            }
                            ActivityHome.CurIpc.Connect(0, -1);
                        }
                    } else {
                        List<lxDialog.IptInFo> iptParamList = new ArrayList<>();
                        iptParamList.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsReIptPwd)));
                        mDialog.showIpt(mAct, FrgmMainLiveview.this, eDialogCloudPwdError, getString(R.string.lgDTitle_LoginPwdError), false, iptParamList);
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Detaches the top bar and activity callbacks while hidden. The main view is hidden 210 ms
     * later through elgHiddenView; showing again first cancels that pending message, so a quick
     * hide and show does not end hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TopView.Interface = (hidden) ? null : this;
        if (mAct != null){
            mAct.Interface = (hidden) ? null : this;
        }
        if (hidden) {
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        } else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dials directly with ACTION_CALL once CALL_PHONE is granted. Without the permission the first
     * attempt prompts and returns; a grant then retries from onRequestPermissionsResult with the
     * cloud mobile number.
     */
    public void callPhone(String phone) {
        if (!CallPhoneEnable){
            CallPhoneEnable = RequestPower(Manifest.permission.CALL_PHONE, CODE_FOR_CALL_PHONE_ID, true);
            if (!CallPhoneEnable) return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
        Log.w(TAG, "正在拨号:" + phone);
    }

    /**
     * Registered in onCreateView for the firmware-update disconnect action only.
     */
    public LuCustomReceiver mCustomReceiver = new LuCustomReceiver();
    public class LuCustomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On that broadcast the live view is fully reset and the connect-device tip is set.
            if (action.equals(ActivitySetting.LuIntentDisconnectByUpdateFirmware)) {
                resetLiveViewVideo();
                CntTipText.setText(getString(R.string.lu_live_connect_device));
            }
        }
    }

}
