/*
 * Hosts the app's main screen: a bottom bar of five tab buttons, each tied to a fragment that is
 * shown or hidden inside one frame, plus overlays for an app-upgrade download, a privacy-consent
 * dialog and a device-switch popup. The current camera is kept in the static CurIpc.
 * checkSelectedDevice chooses it from the last-operated DID, and willChangeCurrentIPC and
 * changedCurrentIPC push it to every tab fragment; changedCurrentIPC also starts
 * loadCloudSettingInfo, which fetches the device's cloud configuration into the static cloudModel.
 * Network callbacks hand their results back through runOnUiThread or MyHandler before touching
 * views. lxDialog callbacks route each prompt's result by its integer tag, which drives the app
 * upgrade, download cancel, password re-entry and password change.
 */
package com.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.moreAct.ActivityPrivacyWebview;
import com.ralrira.FrgmMainAlbum;
import com.ralrira.FrgmMainCloud;
import com.ralrira.FrgmMainCloudSetting;
import com.ralrira.FrgmMainCloudStatus;
import com.ralrira.FrgmMainLiveview;
import com.ralrira.FrgmMainMsg;
import com.ralrira.FrgmMainMy;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.MD5Util;
import com.lgUtil.MyFirebaseMessagingService;
import com.lgUtil.lgUtil;
import com.lgUtil.lxInstallUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxVTextBtn;
import com.suntekcam.mykj.R;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHome extends lgBaseActivity implements lxDialog.Callback, lxVTextBtn.OnClick {
    private static final String TAG = "ActivityHome";
    /**
     * Static handle to the running home screen, assigned in onCreate.
     */
    public static ActivityHome homeActivity;
    /**
     * Single spinner dialog, created lazily by showProgressDialog and shared by every loading
     * step. Because there is only one, overlapping operations share one show/hide state, and the
     * first hideProgressDialog call closes it for all of them.
     */
    private ProgressDialog hudDialog;

    public final static int FrgmSwitchTime = 210;
    /**
     * Request code passed to requestPermissions for storage write access and matched again in
     * onRequestPermissionsResult.
     */
    private static final int eExternal_PermissionId = 1;
    private lxManager mManager = lxManager.getInstance();
    public Context mCtx = null;
    private boolean isFirstInit = true;
    /**
     * Fragment currently shown in FrgmLayout. SwitchFragment hides it before showing another, and
     * updateConfigParam and isCloudFileFrgm dispatch on its type.
     */
    private Fragment CurFrgm = null;
    private FrameLayout FrgmLayout = null;
    private FrameLayout BotmView = null;
    private View BarTopLine = null;
    /**
     * One entry per bottom-bar tab, in display order. The order matters: onCreate picks the
     * starting tab by index, and lgSetLayoutLand places the buttons left to right in this order.
     */
    private ArrayList<lxVpInFo> mVpInFos = new ArrayList<>();

    private FrameLayout UpgradeMainView = null;
    private FrameLayout UpgradeView = null;
    private ProgressBar UpgradeProBar = null;
    private TextView UpgradeText = null;
    /**
     * Optional back handler set by other code. onBackPressed goes on to the exit flow only when
     * this is null or returns true, so a fragment can consume the back key by returning false.
     */
    public onBackCbk Interface = null;
    /**
     * Tag for the "cancel download?" prompt; onlxDialogCommit matches it to stop the APK download.
     */
    private final static int eDialogMsgDlCancel = 0X102;
    /**
     * Set to true by other code after a device is added. onResume re-runs checkSelectedDevice when
     * it is true and then clears it.
     */
    public static boolean g_isAddedDev = false;
    /**
     * Keeps the password re-entry dialog from stacking: it is set when that dialog opens and
     * cleared on its commit or on any dialog cancel.
     */
    public static boolean g_isShowErrorPwd = false;

    /**
     * Ties one bottom-bar button, found by VRid, to its normal and selected icons, its text
     * colours, its label and the fragment it shows. tBtn stays null until onCreate looks the view
     * up.
     */
    private class lxVpInFo {
        lxVTextBtn tBtn = null;
        int VRid;
        int norImg;
        int selImg;
        int norTcol;
        int selTcol;
        String Text;
        Fragment frgm;

        public lxVpInFo(int Vrid, int nmg, int simg, int ntc, int stc, String str, Fragment frgm) {
            VRid = Vrid;
            norImg = nmg;
            selImg = simg;
            norTcol = ntc;
            selTcol = stc;
            Text = str;
            this.frgm = frgm;
        }
    }

    /**
     * Contract for Interface: return true to let the home screen continue with its exit handling,
     * or false to consume the back key.
     */
    public interface onBackCbk {
        boolean onBackPressed();
    }

    /**
     * Installs or clears (with null) the click receiver on every tab button. onResume passes this
     * and onPause passes null, so taps are ignored while the activity is not in front. Each entry
     * must already have tBtn set, which onCreate does.
     */
    private void setVpInFosInterface(lxVTextBtn.OnClick Interface) {
        if (mVpInFos == null) {
            return;
        }

        for (lxVpInFo Vif : mVpInFos) {
            if (Vif != null) {
                Vif.tBtn.Interface = Interface;
            }
        }
    }

    /**
     * Detaches each button's click receiver, removes every tab fragment in one transaction, then
     * empties the list. onCreate calls it before building the tabs, and lgExitApp calls it before
     * the app exits.
     */
    private void cleanVpInFos() {
        if (mVpInFos == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (lxVpInFo Vif : mVpInFos) {
            if (Vif == null) {
                continue;
            }

            Vif.tBtn.Interface = null;
            if (Vif.frgm != null) {
                transaction.remove(Vif.frgm);
            }
        }
        transaction.commit();

        mVpInFos.clear();
    }


    /**
     * Returns true if the permission is already granted. Otherwise it returns false and, when
     * isRqst is true, also asks the system, whose answer arrives later in
     * onRequestPermissionsResult under RqstCode.
     */
    public boolean RequestPower(String power, int RqstCode, boolean isRqst) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, power);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {// 没有权限。
            if (isRqst) {
                ActivityCompat.requestPermissions(this, new String[]{power}, RqstCode);
            }

            return false;
        }
        return true;
    }

    /**
     * Cached storage-permission state. onCreate sets it from a silent check, checkExternalEnable
     * refreshes it, and a granted result sets it to true.
     */
    private boolean ExternalEnable = false;

    @Override
    public void onRequestPermissionsResult(int RqstCode, @NonNull String[] permissions,
                                           @NonNull int[] result) {
        super.onRequestPermissionsResult(RqstCode, permissions, result);
        // The request counts as allowed if any one returned permission was granted; for a
        // single-permission request that is just its own result. An empty result array leaves it
        // false and shows the no-permission message.
        boolean isAllow = false;
        for (int i = 0; i < permissions.length; i++) {
            if (result[i] == PackageManager.PERMISSION_GRANTED) {
                isAllow = true;
                break;
            }
        }

        if (isAllow) {
            switch (RqstCode) {
                case eExternal_PermissionId:
                    ExternalEnable = true;
                    break;
            }
        } else {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_AppNotPower));
            Log.e(TAG, "onRequestPermissionsResult: Fail");
        }
    }

    /**
     * Checks again, and asks the user, only while the permission is not yet enabled. The grant
     * comes back asynchronously, so the first call while ungranted returns false even if the user
     * then allows it.
     */
    public boolean checkExternalEnable() {

        if (!ExternalEnable) {
            ExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    eExternal_PermissionId, true);
        }

        return ExternalEnable;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isScreenPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isScreenPort);
        // The layout is recomputed because tab and frame sizes are computed in pixels by
        // lgSetLayout from the current display metrics and orientation.
        lgSetLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // setIntent must come before readNotifInFo because that method reads getIntent();
            // without it, the DID from the earlier launch intent would be read again.
            setIntent(intent);
            mNotifInFo = readNotifInFo(0);
        }

        Log.i(TAG, "推送处理 0: " + (mNotifInFo != null ? mNotifInFo.toString() : "null"));
    }


    /**
     * Device ID carried in by the launch intent or a new intent; set in onCreate and onNewIntent,
     * and null when the intent has no DID extra.
     */
    private NotifInFo mNotifInFo = null;

    /**
     * Holder for notification data. readNotifInFo fills only DevID, so FILE stays null through the
     * constructor used here.
     */
    private class NotifInFo {
        public String DevID = null;
        public String FILE = null;

        public NotifInFo(String did) {
            DevID = did;
        }

        public NotifInFo(String did, String file) {
            DevID = did;
            FILE = file;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "DevID:%-18s, FILE:%-15s", DevID, FILE);
        }
    }

    /**
     * Builds a NotifInFo from the current intent's "DID" string extra. A missing intent, an absent
     * extra or an empty string yields null.
     */
    private NotifInFo readNotifInFo(int type) {
        String DID = null;
        Intent intent = getIntent();
        if (intent != null) {
            DID = intent.getStringExtra("DID");
        }

        Log.d(TAG, "readNotifInFo: DID:" + DID);

        if (TextUtils.isEmpty(DID)) {
            return null;
        }

        return new NotifInFo(DID);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        homeActivity = this;
        // cloudModel is static and can outlive an earlier instance of this activity, so it is
        // cleared before any device is chosen.
        cloudModel.resetConfig(mCtx);
        // Keeps the screen awake, and the next line lets the window show over the lock screen and
        // turn the display on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_home);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        // The device list must be loaded before checkSelectedDevice, which looks up the
        // last-operated DID in lxManager and falls back to the first entry of IpcList.
        lxManager.getInstance().lgLoadDevList(this);
        mNotifInFo = readNotifInFo(1);

        ZXingLibrary.initDisplayOpinion(this);

        // Only a silent check here (isRqst is false). The system prompt is deferred to
        // checkExternalEnable, which runs when the cloud or live-view tab is selected.
        ExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                eExternal_PermissionId, false);
        checkSelectedDevice();

        int BtnNorColor = lgUtil.getColor(this, R.color.BtnNorColor);
        int BtnSelColor = lgUtil.getColor(this, R.color.BtnSelColor);
        // On a fresh instance mVpInFos is still empty, so this commits an empty removal
        // transaction before the tabs are added.
        cleanVpInFos();
        // Builds five tabs in display order. When g_current_oem equals g_oem_eyecar the order is
        // cloud, messages, live view, settings, my; otherwise it is cloud, live view, status,
        // settings, my. In the first case the status-button and device-button IDs swap places, and
        // the status-button ID shows the message fragment.
        mVpInFos.add(new lxVpInFo(R.id.ActMainBarCloudBtn, R.mipmap.tab_yun_def,
                R.mipmap.tab_yun_pressed,
                BtnNorColor, BtnSelColor, getString(R.string.Album_Type_Cloud), new FrgmMainCloud()));
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            mVpInFos.add(new lxVpInFo(R.id.ActMainBarCloudStatusBtn, R.mipmap.tab_icon_message_def, R.mipmap.tab_icon_message_pressed,
                    BtnNorColor, BtnSelColor, getString(R.string.ActMain_BarMsg), new FrgmMainMsg()));
            mVpInFos.add(new lxVpInFo(R.id.ActMainBarDevBtn, R.mipmap.tab_shi_def, R.mipmap.tab_shi_pressed,
                    BtnNorColor, BtnSelColor, getString(R.string.ActMain_BarLive), new FrgmMainLiveview()));
        } else {
            mVpInFos.add(new lxVpInFo(R.id.ActMainBarDevBtn, R.mipmap.tab_shi_def, R.mipmap.tab_shi_pressed,
                    BtnNorColor, BtnSelColor, getString(R.string.ActMain_BarLive), new FrgmMainLiveview()));
            mVpInFos.add(new lxVpInFo(R.id.ActMainBarCloudStatusBtn, R.mipmap.tab_zhuang_def, R.mipmap.tab_zhuang_pressed,
                    BtnNorColor, BtnSelColor, getString(R.string.ActMain_BarStatus), new FrgmMainCloudStatus()));
        }
        mVpInFos.add(new lxVpInFo(R.id.ActMainBarCloudSettingBtn, R.mipmap.tab_set_def, R.mipmap.tab_set_pressed,
                BtnNorColor, BtnSelColor, getString(R.string.ActMain_BarSetting), new FrgmMainCloudSetting()));
        mVpInFos.add(new lxVpInFo(R.id.ActMainBarMyBtn, R.mipmap.tab_more_def, R.mipmap.tab_more_pressed,
                BtnNorColor, BtnSelColor, getString(R.string.ActMain_BarMy), new FrgmMainMy()));

        FrgmLayout = findViewById(R.id.ActMainFrgmLayout);
        BotmView = findViewById(R.id.ActMainBotmView);
        BarTopLine = findViewById(R.id.ActMainBarTopLine);

        // Binds each entry to its button view and applies its icons, label and colours. The 300
        // timeout is passed to lxVTextBtn, and lxVTextBtnOnClick resets it on every tap through
        // resetClickTime.
        for (lxVpInFo Vif : mVpInFos) {
            if (Vif == null) {
                continue;
            }
            Vif.tBtn = findViewById(Vif.VRid);
            Vif.tBtn.Set(Vif.norImg, Vif.selImg, Vif.Text, Vif.norTcol, Vif.selTcol);
            Vif.tBtn.setClickTimeOut(300);
        }

        // The upgrade overlay is sized and hidden before the first layout pass.
        lgFindUpgrade();


        lgSetLayout();

        // Starts on the live-view tab (index 2) in the g_oem_eyecar case and on the cloud tab
        // (index 0) otherwise; these indexes depend on the add order above. Calling the click
        // handler directly also runs the storage-permission check and commits the first fragment.
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            lxVTextBtnOnClick(mVpInFos.get(2).tBtn);
        } else {
            lxVTextBtnOnClick(mVpInFos.get(0).tBtn);
        }

        // The privacy prompt comes last, over the fully built home screen.
        showPriDialogIfNotAccepted();

    }

    /**
     * Used both as the SharedPreferences file name and as the boolean key inside that file.
     */
    public final String isAcceptPrivacyKey = "isAcceptPrivacy";
    /**
     * Shows a non-cancelable consent dialog. Accepting writes the flag with commit(), which writes
     * synchronously. Rejecting exits the whole app through lgApplication.
     */
    private void showPriDialog() {
        View view = initDialogView();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.lu_privacy_dialog_title))
                .setView(view)
                .setPositiveButton(getString(R.string.lu_privacy_dialog_accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(isAcceptPrivacyKey, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(isAcceptPrivacyKey, true);
                        editor.commit();

                    }
                })
                .setNegativeButton(getString(R.string.lu_privacy_dialog_reject), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      lgApplication.getInstance().exit();
                    }
                })

                .create();
        // AlertDialog buttons only exist once the dialog is shown, so the negative button's gray
        // text is applied in the show listener rather than right after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeBtn.setTextColor(Color.GRAY);
            }
        });
        Log.d(TAG, "start show privacy alert");
        dialog.show();
    }

    /**
     * Time of the last recorded back press; lgExitApp uses it to detect a second press within 2000
     * ms.
     */
    private long ExitTimeOut = 0;

    /**
     * Inflates the consent body with its scroll area fixed to half the screen height (a 1920 px
     * tall screen gives 960 px), and a text whose trailing part is a tappable link.
     */
    private View initDialogView() {
        DisplayMetrics dm = new DisplayMetrics();
        (getWindowManager().getDefaultDisplay()).getMetrics(dm);
        float bHeight = dm.heightPixels;

        LayoutInflater from = LayoutInflater.from(this);
        ViewGroup inflate = (ViewGroup) from.inflate(R.layout.pri_dialog, null);

        View scrollView = inflate.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        int height = (int) (bHeight * 0.5f);
        layoutParams.height = height;
        scrollView.requestLayout();

        String txt1 = getString(R.string.lu_privacy_dialog_tip2);
        // The linked part is the app name plus a suffix string wrapped in 《 》 brackets. The span
        // below covers exactly this part, from txt1.length() to the end.
        String txt2 = "《" + getString(R.string.app_name) + getString(R.string.lu_privacy_dialog_tip3) + "》";
        SpannableString spannableString = new SpannableString(txt1 + txt2);
        // A URLSpan with an empty URL is used only for its clickable styling; onClick is
        // overridden to open the in-app privacy page instead of resolving a URL.
        spannableString.setSpan(new URLSpan("") {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ActivityHome.this, ActivityPrivacyWebview.class);
                ActivityHome.this.startActivity(intent);
            }
        }, txt1.length(), txt1.length() + txt2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView tv = inflate.findViewById(R.id.agreeTv);
        tv.setText(spannableString);
        tv.setPadding(25, 15, 25, 10);
        // Without LinkMovementMethod the span would render, but taps would not reach its onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return inflate;
    }

    /*
     * 未同意隐私政策时弹出隐私政策对话框
     * */
    public void showPriDialogIfNotAccepted() {

        // Reads the flag written by the accept button. An absent flag reads as false, so a fresh
        // install shows the dialog; once the user accepts, it is no longer shown.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(isAcceptPrivacyKey, Context.MODE_PRIVATE);
        boolean hasAlerted = sharedPreferences.getBoolean(isAcceptPrivacyKey, false);
        Log.d(TAG, "hasAlerted " + hasAlerted);
        if (!hasAlerted) {
            showPriDialog();
        }

    }



    /**
     * Lays out the download overlay in pixels from the display size. The card is 70% of the width,
     * capped at 700 px, and half as tall, centred on screen. For a 1080 px wide screen: dW =
     * min(756, 700) = 700, dH = 350, TextW = 560, TextH = 175, BarH ≈ 58.3, BtnH = 17.5, so the
     * progress bar sits at y ≈ 99.2 inside the card and the text fills the card's lower half.
     */
    private void lgFindUpgrade() {
        DisplayMetrics dMtc = getResources().getDisplayMetrics();
        UpgradeMainView = findViewById(R.id.ActMainUpgradeBgView);
        UpgradeView = findViewById(R.id.ActMainUpgradeView);
        UpgradeProBar = findViewById(R.id.ActMainUpgradeProBar);
        UpgradeText = findViewById(R.id.ActMainUpgradeText);

        float dW = Math.min(dMtc.widthPixels * 0.7f, 700);
        float dH = dW / 2f;
        float TextW = dW * 0.8f;
        float TextH = dH / 2f;
        float BarH = TextH / 3f;
        float BtnH = TextH * 0.1f;
        // The full-screen backdrop is the view whose visibility onBackPressed checks to tell that
        // a download is in progress.
        lgUtil.setViewFLayout(0, 0, dMtc.widthPixels, dMtc.heightPixels, UpgradeMainView);
        lgUtil.setViewFLayout((dMtc.widthPixels - dW) / 2, (dMtc.heightPixels - dH) / 2, dW, dH,
                UpgradeView);
        lgUtil.setViewFLayout((dW - TextW) / 2f, TextH - BarH - BtnH, TextW, BarH, UpgradeProBar);
        lgUtil.setViewFLayout(0, TextH, dW, TextH, UpgradeText);

        lgUtil.setRadius(Color.BLACK, 0, 0, TextH / 6f, UpgradeView);
        // The text size equals the bar height in pixels, so both scale together with the card.
        UpgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BarH);
        UpgradeText.setPadding(5, (int) BtnH, 5, 0);

        // Stays hidden until onlxDialogCommit starts a download.
        UpgradeMainView.setVisibility(View.GONE);
    }


    /**
     * Index of the tab last switched to; lxVTextBtnOnClick updates it.
     */
    private int FrgmTag = 0;

    /**
     * Returns a transaction that the caller must commit. A fragment not yet added is added, tagged
     * with its class name, while the current one is hidden. An already added fragment is shown and
     * the current one hidden. Choosing the current fragment changes nothing in the transaction. A
     * null fragment yields an empty transaction and leaves CurFrgm unchanged.
     */
    private FragmentTransaction SwitchFragment(Fragment frgm, int direction) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (frgm == null) {
            return transaction;
        }

        // Whenever the live view is the current fragment, its video is reset before any switch is
        // built.
        if (CurFrgm instanceof FrgmMainLiveview) {
            ((FrgmMainLiveview) CurFrgm).resetLiveViewVideo();
        }

        if (frgm.isAdded() == false) {
            if (CurFrgm != null) {
                transaction.hide(CurFrgm);
            }
            transaction.add(R.id.ActMainFrgmLayout, frgm, frgm.getClass().getName());
        } else if (CurFrgm != frgm) {
            transaction.hide(CurFrgm).show(frgm);
        }
        CurFrgm = frgm;

        return transaction;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {

        int orientation = getResources().getConfiguration().orientation;
        // In landscape, the back key only returns the screen to sensor portrait; the screen is not
        // left and no exit handling runs.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "返回Main 竖屏 界面");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return;
        }

        // While the download overlay is visible, back asks for confirmation. Committing that
        // prompt cancels the download through the eDialogMsgDlCancel case.
        if (UpgradeMainView.getVisibility() == View.VISIBLE) {
            mDialog.showPrompt(this, this, eDialogMsgDlCancel,
                    getString(R.string.lgDPrompt_MakeSureCancelDownload));
            return;
        }

        if (Interface == null || Interface.onBackPressed()) {
            lgExitApp();
        }
    }

    /**
     * Implements a two-press exit. A press more than 2000 ms after the last recorded one only
     * records the time and shows a hint; a second press within 2000 ms tears down the tabs and
     * exits. For example, presses at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms
     * just show the hint again. On the first press ExitTimeOut is 0, so the hint branch is taken.
     */
    private void lgExitApp() {
        Log.d(TAG, "lgExitApp: " + (System.currentTimeMillis() - ExitTimeOut > 2000));
        if (System.currentTimeMillis() - ExitTimeOut > 2000) {
            ExitTimeOut = System.currentTimeMillis();
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_DClickExit));
        } else {
            cleanVpInFos();

            lgUtil.lgMsgCancel();
            lgApplication.getInstance().exit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.w(TAG, "界面 onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the tab clicks that onPause cleared.
        setVpInFosInterface(this);
        startMThread();
        // Kept true while this screen is resumed; onPause sets it back to false.
        lgApplication.g_enableProcNotification = true;
        Log.w(TAG, "界面 onResume");

        // The stored last-operated DID is re-checked only after a device was added; the flag is
        // cleared whether or not it was set.
        if (g_isAddedDev) {
            checkSelectedDevice();
        }

        g_isAddedDev = false;

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.w(TAG, "onPostResume");
    }

    @Override
    protected void onPause() {
        // Tab clicks are detached before super.onPause, so no tap is handled once the activity
        // starts pausing.
        stopMThread();
        setVpInFosInterface(null);
        super.onPause();
        lgApplication.g_enableProcNotification = false;
        Log.w(TAG, "界面 onPause");
    }

    @Override
    protected void onStop() {
        Log.w(TAG, "界面 onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from lgApplication's list, where onCreate added it, and calls
        // lgDestroyLsit as the teardown paired with lgLoadDevList in onCreate.
        lgApplication.getInstance().finishActivity(this);
        lxManager.getInstance().lgDestroyLsit(this);
        Log.w(TAG, "界面 onDestroy  ");
        super.onDestroy();
    }

    /**
     * Portrait and landscape share lgSetLayoutLand; the flag only tells it which dimension gets
     * the notch bar height added.
     */
    private void lgSetLayout() {
        DisplayMetrics dMtc = getResources().getDisplayMetrics();
        boolean isScreenPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isScreenPort) {
            lgSetLayoutPort(dMtc);
        } else {
            lgSetLayoutLand(true, dMtc);
        }
    }

    /**
     * Heights in pixels of the bottom bar and of the fragment area above it. Every layout pass
     * rewrites them, and they are public static so other code can size views against them.
     */
    public static float BotmViewH = 0;
    public static float FrgmViewH = 0;

    private void lgSetLayoutPort(DisplayMetrics dMtc) {
        lgSetLayoutLand(false, dMtc);
    }


    /**
     * On notch screens the status-bar height is added to the width in landscape (isSpecial) or to
     * the height in portrait. The bar is 49/667 of the height, capped at 150 px, with a margin of
     * 1/15 of that above and below. For example, a 750×1334 portrait screen without a notch gives
     * BtmH = 98, Ofsty ≈ 6.53, BotmViewH ≈ 111.1 and FrgmViewH ≈ 1222.9, and with five tabs each
     * button is 150 px wide.
     */
    private void lgSetLayoutLand(boolean isSpecial, DisplayMetrics dMtc) {

        boolean isNotchScreen = lgUtil.isNotchScreen(this);
        float w = dMtc.widthPixels + (isNotchScreen && isSpecial ? lgUtil.getBarHeight(this) : 0);
        float h = dMtc.heightPixels + (isNotchScreen && !isSpecial ? lgUtil.getBarHeight(this) : 0);
        float BtmH = Math.min(h * 49 / 667, 150);
        // Each tab gets an equal share of the width. onCreate fills mVpInFos before the first
        // layout pass, so the divisor is the tab count.
        float BtmCw = w / mVpInFos.size();
        float Ofsty = BtmH / 15;
        BotmViewH = BtmH + Ofsty * 2;
        FrgmViewH = h - BotmViewH;

        // The fragment frame spans the full area, and the bottom bar is placed over its lower part
        // at y = FrgmViewH.
        lgUtil.setViewFLayout(0, 0, w, h, FrgmLayout);
        lgUtil.setViewFLayout(0, FrgmViewH, w, BotmViewH, BotmView);
        // One-pixel-high line at y 0 spanning the full width.
        lgUtil.setViewFLayout(0, 0, w, 1, BarTopLine);

        float itemx = 0;
        for (lxVpInFo v : mVpInFos) {
            if (v == null) {
                continue;
            }
            lgUtil.setViewFLayout(itemx, Ofsty, BtmCw, BtmH, v.tBtn);
            itemx += BtmCw;
        }
        Log.d(TAG, "lgSetLayoutLand");
    }


    /**
     * Uses GONE rather than INVISIBLE. The fragment frame is already laid out at full height, so
     * hiding the bar needs no relayout; enterFullscreen relies on this.
     */
    public void setBotmViewVsb(boolean vsb) {
        if (BotmView == null) {
            return;
        }

        BotmView.setVisibility(vsb ? View.VISIBLE : View.GONE);
    }

    public void enterFullscreen(boolean isFull) {
        setBotmViewVsb(!isFull);
    }


    /**
     * Runs for a tab tap, and also directly from onCreate. It marks only the tapped button as
     * selected and resets every button's click timer. For the selected tab, if its fragment is not
     * already current, it calls that fragment's onReLoad and commits the switch. Cloud and
     * live-view taps first run the storage-permission check.
     */
    @Override
    public void lxVTextBtnOnClick(lxVTextBtn v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ActMainBarCloudBtn:
            case R.id.ActMainBarDevBtn:
                checkExternalEnable();
                break;
        }


        int i = 0;
        for (lxVpInFo Vif : mVpInFos) {
            if (Vif == null) {
                continue;
            }

            Vif.tBtn.resetClickTime();
            Vif.tBtn.Select(v == Vif.tBtn);
            // A second tap on the current tab matches CurFrgm, so no reload and no transaction
            // happen.
            if (Vif.tBtn.isSelect() && CurFrgm != Vif.frgm) {
                Log.d(TAG, "切换: " + FrgmTag + "  " + (Vif.frgm instanceof FrgmMainAlbum));
                // Each fragment type listed here gets onReLoad before it is shown; a FrgmMainMy
                // tab is switched to without one.
                if (Vif.frgm instanceof FrgmMainAlbum) {
                    FrgmMainAlbum frgmMainAlbum = (FrgmMainAlbum) Vif.frgm;
                    frgmMainAlbum.onReLoad();
                } else if (Vif.frgm instanceof FrgmMainCloud) {
                    FrgmMainCloud frgmMainCloud = (FrgmMainCloud) Vif.frgm;
                    frgmMainCloud.onReLoad();
                } else if (Vif.frgm instanceof FrgmMainCloudSetting) {
                    FrgmMainCloudSetting frgmMainCloudSetting = (FrgmMainCloudSetting) Vif.frgm;
                    frgmMainCloudSetting.onReLoad();
                } else if (Vif.frgm instanceof FrgmMainCloudStatus) {
                    FrgmMainCloudStatus frgmMainCloudStatus = (FrgmMainCloudStatus) Vif.frgm;
                    frgmMainCloudStatus.onReLoad();
                } else if (Vif.frgm instanceof FrgmMainMsg) {
                    FrgmMainMsg frgmMainMsg = (FrgmMainMsg) Vif.frgm;
                    frgmMainMsg.onReLoad();
                } else if (Vif.frgm instanceof FrgmMainLiveview) {
                    FrgmMainLiveview frgmMainLiveview = (FrgmMainLiveview) Vif.frgm;
                    frgmMainLiveview.onReLoad();
                }
                SwitchFragment(Vif.frgm, i - FrgmTag).commit();
                // i counts only non-null entries, because the continue above skips the increment,
                // so FrgmTag matches the tab's position among the real tabs.
                FrgmTag = i;
            }
            i++;
        }
    }

    private MyThread mThread = null;
    /**
     * The handler is created on the main thread during field initialisation, so its messages are
     * handled on the main looper and may touch views.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a finished
     * activity reachable; handleMessage drops a message once the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ActivityHome> ActObj = null;

        private MyHandler(ActivityHome aObj) {
            ActObj = new WeakReference<ActivityHome>(aObj);
        }

        private static final int elxUpdataNewApp = 0x1002;
        private static final String elxBufKey = "elxBufKey",
                elxLongKey = "elxLongKey";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityHome mObj = ActObj.get();
            if (mObj == null || msg == null) {
                return;
            }

            switch (msg.what) {
                // Handles the result of checkAppVersion. The body must be JSON with retCode 0 and
                // a data object; then a newer version with a non-empty file URL raises the upgrade
                // prompt, and anything else shows the no-new-version message. Any other retCode,
                // missing data or a parse failure falls through to the network-error message. A
                // body that is not a String also counts as no new version.
                case elxUpdataNewApp:
                    mObj.hideProgressDialog();
                    if (msg.obj instanceof String) {
                        String respStr = (String) msg.obj;
                        try {
                            JSONObject jObj = new JSONObject(respStr);
                            // A missing retCode reads as -1 and a missing or non-object data as
                            // null; either one sends the flow to the network-error message below.
                            int code = jObj.has("retCode") ? jObj.getInt("retCode") : -1;
                            JSONObject data = null;
                            try {
                                data = (jObj.has("data") ? jObj.getJSONObject("data") : null);
                            } catch (Exception e) {
                                data = null;
                            }

                            if (code == 0 && data != null) {
                                int version = data.has("version") ? data.getInt("version") : 0;
                                String url = data.has("fileurl") ? data.getString("fileurl") : null;
                                String createtime = data.has("createtime") ? data.getString("createtime") : null;
                                String desction = data.has("desction") ? data.getString("desction") : null;
                                // 20210826 为当前应用版本号
                                if (20210826 < version && !TextUtils.isEmpty(url)) {
                                    // Stored on the activity for onlxDialogCommit, which builds
                                    // the download folder from the version and the file name from
                                    // the URL.
                                    mObj.UpDataNewAppUrl = url;
                                    mObj.UpDataNewAppVersion = String.valueOf(version);
                                    mObj.mDialog.showPrompt(mObj, mObj, eDialogMsgUpgradeApp,
                                            String.format(Locale.ENGLISH, "%s:%s",
                                                    mObj.getString(R.string.lgDPrompt_HasUpgradeApp),
                                                    version));
                                } else {
                                    lgUtil.lgShowMsg(mObj, mObj.getString(R.string.lu_app_version_no_new));
                                }
                                Log.d(TAG, String.format(Locale.ENGLISH, "vs:%d/%d ctm:%s det:%s url:%s", 20210826, version, createtime, desction, url));
                                // This break leaves the switch and skips the network-error message
                                // below; only code 0 with data reaches it.
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lgUtil.lgShowMsg(mObj, mObj.getString(R.string.lu_net_error));
                    } else {
                        lgUtil.lgShowMsg(mObj, mObj.getString(R.string.lu_app_version_no_new));
                    }

                    break;
            }

        }

        /**
         * Uses a pooled Message. A Bundle is always attached, but the byte array is put into it
         * under elxBufKey only when the array is non-empty.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buff) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            Bundle bundle = new Bundle();
            if (buff != null && buff.length > 0) {
                bundle.putByteArray(elxBufKey, buff);
            }
            msg.setData(bundle);
            sendMessage(msg);
        }
    }

    private class MyThread extends Thread {
        private long mWipnDpsTimeOut = 0,
                checkNewVerson = 0;
        private int P2PDevListSize = -1;
        public boolean IsExit = false;

        @Override
        public void run() {
            if (isFirstInit) {
                isFirstInit = false;
            }

            while (!IsExit) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                new Date().getTime();
            }
        }
    }

    private void startMThread() {
    }

    private void stopMThread() {
    }


    /*OTA
     * */

    private final static int eDialogMsgUpgradeApp = 0X101;


    /**
     * Kept so that onActivityResult can call install again when the screen opened under
     * lxInstallUtil.UNKNOWN_CODE returns.
     */
    private lxInstallUtil mInstallUtil = null;
    private String UpDataNewAppUrl = null;
    private String UpDataNewAppVersion = null;
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Shows the spinner, queries the cloud for a newer version with a fixed product key, and
     * forwards the raw body to MyHandler, which hides the spinner and decides what to show. The
     * 500 ms sleep runs inside the HTTP callback, before the post.
     */
    public void checkAppVersion() {
        showProgressDialog(R.string.ShowMsg_Loading);
        lxIpc.Cloud.checkNewVersionParam("EYECAR", new HttpRequest.RequestCbk() {
            @Override
            public void onHttpRequestCbk(Object ObjCtx, String body) {
                Log.d(TAG, "onHttpRequestCbk: " + body);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.lxSendMessage(MyHandler.elxUpdataNewApp, 0, 0, body, null);

            }
        });

    }


    @Override
    public void onlxDialogCommit(int tag) {
        switch (tag) {
            // Upgrade prompt. The file name is the last path segment of the URL (".../app.apk"
            // gives "app.apk"), stored under a folder named after the version inside the download
            // path. If that file already exists it is installed at once; otherwise the overlay is
            // shown and the download starts. When the name part is empty, nothing happens beyond
            // closing the prompt.
            case eDialogMsgUpgradeApp: {
                mDialog.close();
                if (!TextUtils.isEmpty(UpDataNewAppUrl)) {
                    File AppFile = new File(UpDataNewAppUrl);
                    if (TextUtils.isEmpty(AppFile.getName())) {
                        break;
                    }

                    String appDir = lgUtil.getFolderPath(lxIpc.DownloadPath,
                            UpDataNewAppVersion);
                    LgFile.createDir(appDir);
                    String apkPath = lgUtil.getFolderPath(appDir, AppFile.getName());
                    if (LgFile.IsExists(apkPath)) {
                        onInstallNewApp(apkPath);
                    } else {
                        // The bar is reset to 0 and the overlay shown before Download starts, so
                        // progress events from DlNewAppCbk land on a visible bar.
                        UpgradeProBar.setProgress(0);
                        UpgradeText.setText(getString(R.string.ActSetUpdate_DlIng));
                        UpgradeMainView.setVisibility(View.VISIBLE);
                        DlNewAppHttp.Download(UpDataNewAppUrl, apkPath, apkPath, DlNewAppCbk);
                    }
                    Log.d(TAG, "onlxDialogCommit: " + UpDataNewAppUrl + "  Name:" + AppFile.getName());
                }

            }
            break;
            // Stops the HTTP transfer, then resets and hides the overlay, so the back key no
            // longer brings up this confirm prompt.
            case eDialogMsgDlCancel: {
                DlNewAppHttp.DownloadCancel();
                UpgradeProBar.setProgress(0);
                UpgradeText.setText(getString(R.string.ActSetUpdate_DlIng));
                UpgradeMainView.setVisibility(View.GONE);
                mDialog.close();
            }
            break;
            // Password re-entry after a failed cloud check. The first input goes through
            // MD5Util.MD5D and is stored as the device password, then loadCloudSettingInfo runs
            // again; since the guard flag is already cleared, a value that still does not match
            // reopens this dialog.
            case eDialogCloudPwdError: {
                g_isShowErrorPwd = false;

                if (CurIpc == null) {
                    return;
                }

                List<String> iptStrs = mDialog.getIptStrs();
                String newPwd = null;
                if (iptStrs != null && iptStrs.size() >= 1) {
                    newPwd = iptStrs.get(0);
                }

                CurIpc.setPwd(MD5Util.MD5D(newPwd));
                loadCloudSettingInfo();

                mDialog.close();
            }
            break;
            // Accepting the default-password tip records this DID as already tipped, so
            // changedCurrentIPC will not show the tip again, then opens the three-field change
            // dialog.
            case eDialogTipModifyPwd: {
                Set<String> tipedDevids = lxIpc.Cloud.getTipedDevids(mCtx);
                tipedDevids.add(CurIpc.getDid());
                lxIpc.Cloud.updateTipedDevids(mCtx, tipedDevids);
                modifyPassword();
            }
            break;
            // Password change. It needs exactly three fields, and null fields count as empty. The
            // new password must equal the confirmation and be at least 4 characters long ("abc" is
            // rejected). close() is reached only after these checks pass, so on any of these
            // errors the dialog stays open.
            case eDialogModifyPwd: {
                List<String> iptStrs = mDialog.getIptStrs();
                if (iptStrs == null || iptStrs.size() != 3) {
                    return;
                }

                String oldPwd = iptStrs.get(0) == null ? "" : iptStrs.get(0);
                String newPwd = iptStrs.get(1) == null ? "" : iptStrs.get(1);
                String conPwd = iptStrs.get(2) == null ? "" : iptStrs.get(2);
                if (!newPwd.equals(conPwd)) {
                    lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_IptMismatch));
                    return;
                }
                if (newPwd.length() < 4) {
                    lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_Iptlt4Word));
                    return;
                }

                Log.d(TAG, "onlxDialogCommit: " + iptStrs.size());
                // The old password goes through MD5D so it can be compared with the password
                // string the server returns in doModifyPwd; the new password is passed as typed.
                doModifyPwd(MD5Util.MD5D(oldPwd), newPwd);

                mDialog.close();

            }

            break;

        }
    }


    //修改密码
    public void modifyPassword() {
        // Builds three password fields in a fixed order: old, new, confirm. The eDialogModifyPwd
        // case in onlxDialogCommit reads them back by these positions.
        List<lxDialog.IptInFo> iptInfos = new ArrayList<>();
        iptInfos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_IptOldPwd)));
        iptInfos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_IptNewPwd)));
        iptInfos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_ReIptNewPwd)));
        mDialog.showIpt(mCtx, this,
                eDialogModifyPwd,
                getString(R.string.lgDTitle_ChangePwd),
                iptInfos);
    }

    /**
     * Checks the old password before changing it. On a worker thread it fetches the device's cloud
     * password by IMEI and compares it with oldPwd, and only on retCode 0 and a match does it call
     * modifyPassword. Every outcome hides the spinner and shows a message on the UI thread. On
     * success, the local device password becomes MD5D of the new one.
     */
    private void doModifyPwd(final String oldPwd, final String newPwd) {
        showProgressDialog(R.string.ShowMsg_Loading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                lxIpc.Cloud.getCloudPasswordByIMEI(CurIpc.getIMEI(), CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object ObjCtx, String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int retCode = jsonObject.getInt("retCode");
                            String pwd = jsonObject.getString("data");
                            if (retCode == 0 && pwd.equals(oldPwd)) {
                                lxIpc.Cloud.modifyPassword(CurIpc, oldPwd, newPwd, new HttpRequest.RequestCbk() {
                                    @Override
                                    public void onHttpRequestCbk(Object ObjCtx, String body) {
                                        if (TextUtils.isEmpty(body)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgressDialog();
                                                    lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                                                }
                                            });
                                            return;
                                        }
                                        Log.d(TAG, "onHttpRequestCbk: " + body);

                                        try {
                                            JSONObject jObj = new JSONObject(body);
                                            int code = jObj.getInt("retCode");
                                            // When the change fails, the server's own message text
                                            // is what the user sees.
                                            String message = jObj.getString("message");
                                            Thread.sleep(200);
                                            if (code == 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        hideProgressDialog();
                                                        CurIpc.setPwd(MD5Util.MD5D(newPwd));
                                                        lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_Success));
                                                    }
                                                });
                                            }

                                            if (code != 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.d(TAG, ".............11");
                                                        hideProgressDialog();
                                                        lgUtil.lgShowMsg(mCtx, message);
                                                    }
                                                });
                                            }

                                        } catch (Exception e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgressDialog();
                                                    lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                                                }
                                            });
                                        }

                                    }
                                });
                            } else {
                                // Reached when retCode is non-zero or the server's password
                                // differs from the old one; both cases are reported as a wrong old
                                // password.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressDialog();
                                        lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_IptOldPwdErr));
                                    }
                                });
                            }

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onlxDialogDismiss(int tag) {

    }

    @Override
    public void onlxDialotChose(int tag, Map.Entry<String, Integer> MapItem) {
    }

    @Override
    public void onlxDialogTimeOut(int tag) {
    }

    /**
     * Any cancel clears the re-entry guard. Declining the default-password tip still records the
     * DID as tipped, so the tip appears at most once per device whichever button is pressed.
     */
    @Override
    public void onlxDialogCancel(int tag) {
        g_isShowErrorPwd = false;
        if (tag == eDialogTipModifyPwd) {
            Log.d(TAG, "devtype " + tag);
            Set<String> tipedDevids = lxIpc.Cloud.getTipedDevids(mCtx);
            tipedDevids.add(CurIpc.getDid());
            lxIpc.Cloud.updateTipedDevids(mCtx, tipedDevids);
        }
    }

    //OTA
    private void onInstallNewApp(String apkPath) {
        // Always hides and resets the overlay first, so even an empty path leaves the screen in
        // its idle state; the install itself is handed to lxInstallUtil.
        UpgradeProBar.setProgress(0);
        UpgradeText.setText(getString(R.string.ActSetUpdate_DlIng));
        UpgradeMainView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(apkPath)) {
            return;
        }

        UpgradeText.setText(getString(R.string.ActSetUpdate_UpIng));
        mInstallUtil = new lxInstallUtil(this, apkPath);
        mInstallUtil.install();
    }

    /**
     * A single HttpRequest is used for the download, so the cancel prompt stops the same transfer
     * that onlxDialogCommit started.
     */
    private final HttpRequest DlNewAppHttp = new HttpRequest();

    /**
     * Download callback that moves every event onto the UI thread. Event 0 carries a progress
     * fraction; event 1 means the download is done and starts installing the path taken from
     * ObjCtx. Events whose context is not a String are ignored.
     */
    private HttpRequest.DownloadCbk DlNewAppCbk = new HttpRequest.DownloadCbk() {
        @Override
        public void onHttpDownloadCbk(final Object ObjCtx, final int even, final double fraction) {

            if (!(ObjCtx instanceof String)) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String apkFile = (String) ObjCtx;
                    // 0: 下载进度, 1: 下载完成
                    switch (even) {
                        case 0: {
                            // Converts the fraction to a whole percent, clamped to 0–100: 0.456
                            // gives 45, and 1.02 would give 100.
                            int pos = (int) (fraction * 100);    //去除小数
                            if (pos < 0) {                          //避免越界
                                pos = 0;
                            } else if (pos > 100) {
                                pos = 100;
                            }
                            UpgradeProBar.setProgress(pos);
                        }
                        break;
                        case 1: {
                            onInstallNewApp(apkFile);
                        }
                        break;
                    }

                    Log.i(TAG, String.format(Locale.ENGLISH, "下载[%d]:%4.1f  %s", even, fraction, apkFile));
                }
            });

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + resultCode + "   requestCode:" + requestCode);
        // Retries the install when the screen opened under lxInstallUtil.UNKNOWN_CODE returns,
        // whatever its resultCode.
        if (requestCode == lxInstallUtil.UNKNOWN_CODE) {
            mInstallUtil.install();

        }
    }


    ////////云盘中//////////////////////
    public static lxIpc.lxCloudConfigModel cloudModel = new lxIpc.lxCloudConfigModel();

    /**
     * Currently selected device, static and shared with other screens. In this file it is
     * reassigned only by checkSelectedDevice and by the device-switch popup.
     */
    public static lxIpc CurIpc = null;

    /**
     * Keeps loadCloudSettingInfo chains from overlapping; each branch of the chain clears it when
     * it ends.
     */
    private boolean isLoadingSetting = false;
    private static final int eDialogCloudPwdError = 0X103;

    private static final int eDialogTipModifyPwd = 0X104;
    private static final int eDialogModifyPwd = 0X105;

    /**
     * Runs three chained requests. First, the cloud password for the device's IMEI is fetched and
     * compared with CurIpc.getPwd(); a mismatch or a non-zero retCode opens the re-entry dialog.
     * On a match, the config is fetched and loaded into cloudModel. When an ICCID is present and
     * its provider is one of the three listed names, a data-usage query fills flowInfo. The
     * successful paths end with updateConfigParam on the UI thread.
     */
    public void loadCloudSettingInfo() {

        // With no device, the shared config is just cleared and nothing is requested.
        if (CurIpc == null) {
            cloudModel.resetConfig(mCtx);
            return;
        }

        if (isLoadingSetting) {
            return;
        }

        isLoadingSetting = true;

        lxIpc.Cloud.getCloudPasswordByIMEI(CurIpc.getIMEI(), CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
            @Override
            public void onHttpRequestCbk(Object ObjCtx, String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int retCode = jsonObject.getInt("retCode");
                    String pwd = jsonObject.getString("data");
                    if (retCode == 0 && pwd.equals(CurIpc.getPwd())) {
                        Log.d(TAG, "cloud pwd checked");
                        Log.d(TAG, "local pwd checked");
                        lxIpc.Cloud.getConfigByIMEI(CurIpc.getIMEI(), CurIpc.getPwd(), CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                            @Override
                            public void onHttpRequestCbk(Object ObjCtx, String body) {

                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    final String message = jsonObject.getString("message");
                                    int code = jsonObject.getInt("retCode");
                                    if (code == 0) {
                                        JSONObject object = jsonObject.getJSONObject("data");
                                        // The config arrives as a string field.
                                        // cloudModel.updateConfig takes it, and valueForDPName
                                        // then reads named entries from the model.
                                        String gzipBase64Configs = object.getString("config");
                                        cloudModel.updateConfig(gzipBase64Configs);
                                        String productor = cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                                        String iccid = cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
                                        // Usage is queried only for a device whose ICCID is known
                                        // and whose provider is one of the three listed names; any
                                        // other device gets a null flowInfo.
                                        if (iccid != null && (productor.equals("lingke") || productor.equals("mqlk") || productor.equals("mqlingke"))) {
                                            lxIpc.Cloud.searchLingkeDeviceInfoWithIccid(iccid, new HttpRequest.RequestCbk() {
                                                @Override
                                                public void onHttpRequestCbk(Object ObjCtx, String body) {
                                                    try {
                                                        JSONObject jsonObject1 = new JSONObject(body);
                                                        String code1 = jsonObject1.getString("code");
                                                        // Only code "0000" updates flowInfo; any other code
                                                        // leaves the previous value in place.
                                                        if (code1.equals("0000")) {
                                                            JSONObject dataObject = jsonObject1.getJSONObject("data");
                                                            JSONObject orderJson = dataObject.getJSONObject("package_order");
                                                            if (orderJson != null) {
                                                                // The total is "flow" × 1024, and the used amount
                                                                // comes from usedFlow or used_flow. Remaining
                                                                // percent = (total − used) × 100 / total, formatted
                                                                // with two decimals. For example, flow 10 with 2048
                                                                // used gives a total of 10240 and "80.00%"; a zero
                                                                // total gives "0.00%".
                                                                float flowAll = orderJson.getInt("flow") * 1024.0f;
                                                                int usedFlow = orderJson.has("usedFlow") ? orderJson.getInt("usedFlow") : orderJson.getInt("used_flow");
                                                                float remainPct = flowAll == 0 ? 0 : (flowAll - usedFlow) * 100 / flowAll;
                                                                lxIpc.lxCloudConfigModel.flowInfo = String.format("%.2f", remainPct) + "%";
                                                                Log.d(TAG, "flowinfo: " + lxIpc.lxCloudConfigModel.flowInfo);
                                                            } else {
                                                                lxIpc.lxCloudConfigModel.flowInfo = null;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        lxIpc.lxCloudConfigModel.flowInfo = null;
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            updateConfigParam();
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            lxIpc.lxCloudConfigModel.flowInfo = null;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateConfigParam();
                                                }
                                            });
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lgUtil.lgShowMsg(mCtx, message);
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                                        }
                                    });
                                }

                                // Cleared after both the success and the failure of the config
                                // request.
                                isLoadingSetting = false;
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "4444 will show error pwd...");
                                // While the re-entry dialog is open, a second failing chain does
                                // not open another one.
                                if (!g_isShowErrorPwd) {
                                    g_isShowErrorPwd = true;
                                    List<lxDialog.IptInFo> iptInfos = new ArrayList<>();
                                    iptInfos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsReIptPwd)));
                                    mDialog.showIpt(mCtx, ActivityHome.this, eDialogCloudPwdError,
                                            getString(R.string.lgDTitle_LoginPwdError), false,
                                            iptInfos);
                                }

                                isLoadingSetting = false;
                            }
                        });
                    }

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                        }
                    });

                    isLoadingSetting = false;
                }

            }
        });

    }

    public SwitchDevApt MenuApt = null;
    public PopupWindow mPWindow = null;

    /**
     * Shows only when there are two or more devices. Sizes come from the screen height: row height
     * h0 = (11% of the height − status bar) × 0.85, the popup is five row heights wide, and the
     * pointer image is 0.3·h0 high and 29/17 of that wide. For example, a 2000 px tall screen with
     * a 60 px bar gives h0 = 136, width 680 and a pointer of 40.8 × ≈69.6.
     */
    public void showSwitchDev(View fatherView) {
        if (lxManager.IpcList.size() <= 1) {
            return;
        }

        DisplayMetrics dMtc = getResources().getDisplayMetrics();
        float sH = dMtc.heightPixels;
        float x0 = 0.05f * sH / 2;
        float y0 = 0;
        int h0 = (int) ((0.11f * sH - lgUtil.getBarHeight(this)) * 0.85f);
        int w0 = h0 * 5;
        float zH = h0 * 0.3f;
        float zW = zH * 29 / 17;

        // Each row takes h0 plus a 1 px divider, plus 1 px overall, with at most five rows
        // visible. For example, 7 devices with h0 = 136 give listH = 5 × 137 + 1 = 686 and a popup
        // height of about 726.
        float listH = Math.min(lxManager.IpcList.size(), 5) * (h0 + 1) + 1;
        int Width = w0;
        int Height = (int) (listH + zH);

        View view = getLayoutInflater().inflate(R.layout.menu_switchdev, null);
        ImageView PtImg = view.findViewById(R.id.MenuSwitchDevPtImg);
        FrameLayout zView = view.findViewById(R.id.MenuSwitchDevZView);
        ListView DevListView = view.findViewById(R.id.MenuSwitchDevListView);

        lgUtil.setViewFLayout(16 + zW, y0, zW, zH, PtImg);
        lgUtil.setViewFLayout(0, y0 + zH, w0, listH, zView);
        lgUtil.setViewFLayout(1, y0, w0 - 2, listH - 1, DevListView);

        lgUtil.setRadius(0xFF333333, 0, 0xFFE5E5E5, 15f, zView);
        lgUtil.setRadius(0xFFFFFFFF, 0, 0xFFE5E5E5, 15f, DevListView);

        MenuApt = new SwitchDevApt(this, lxManager.IpcList, CurIpc, h0);
        DevListView.setAdapter(MenuApt);
        DevListView.setDividerHeight(1);
        DevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View vi, int position, long id) {
                if (MenuApt == null) {
                    return;
                }

                Object obj = MenuApt.getItem(position);
                if (obj instanceof lxIpc) {
                    // Picking the current device only closes the popup. A different device is
                    // announced to the fragments, stored as the last-operated DID so
                    // checkSelectedDevice picks it next time, and then activated.
                    if (CurIpc != obj) {
                        willChangeCurrentIPC();
                        CurIpc = (lxIpc) obj;
                        lxManager.getInstance().lgSetLastOperateDID(ActivityHome.this, CurIpc.getDid());
                        Log.d(TAG, "1110 will show error pwd...");
                        changedCurrentIPC();
                    }

                    mPWindow.dismiss();
                }
            }
        });
        mPWindow = new PopupWindow(view, Width, Height);

        // The transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup close it.
        mPWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPWindow.setFocusable(true); //获得焦点
        mPWindow.setOutsideTouchable(true); //设置外部可点击
        mPWindow.update();

        mPWindow.showAsDropDown(fatherView, (int) (x0 / 2), (int) y0);
    }

    /**
     * Checks the selection without passing a previous IMEI or server address to the token upload.
     */
    public void checkSelectedDevice() {
        checkSelectedDevice(null, null);
    }


    //选择摄像头
    public void checkSelectedDevice(String oldIMEI, String oldServerAddr) {

        // Picks the device to show: the last-operated DID from lxManager, or the first entry of
        // IpcList when that DID is not found, which is then stored as the last-operated DID.
        // Fragments are told of a change only when the device differs, a device was just added, or
        // the fallback was used. The push-token upload runs on a new thread on every call.
        boolean newAdd = g_isAddedDev;

        String sLast_DID = lxManager.getInstance().lgGetLastOperateDID(this);

        String sCur_DID = CurIpc == null ? "" : CurIpc.getDid();

        // A stored DID that differs from the current one warns the fragments before CurIpc is
        // replaced. With no CurIpc yet, sCur_DID is empty, so any stored non-empty DID counts as a
        // change.
        if (sLast_DID != null && !sLast_DID.equals(sCur_DID)) {
            willChangeCurrentIPC();
            newAdd = true;
        }


        CurIpc = lxManager.getInstance().getItem(sLast_DID);
        // With an empty device list, CurIpc stays null and changedCurrentIPC still runs, which
        // clears the shared config.
        if (CurIpc == null) {
           List<lxIpc> IpcList = lxManager.IpcList;
            if (IpcList.size() > 0) {
                CurIpc = IpcList.get(0);
                lxManager.getInstance().lgSetLastOperateDID(this, CurIpc.getDid());
            }
            newAdd = true;
        }

        lxManager.getInstance().mIpc = CurIpc;

        if (newAdd) {
            Log.d(TAG, "1112223 will show error pwd...");
            changedCurrentIPC();
        }

        // oldIMEI and oldServerAddr go to uploadFCMPushToken along with the context, off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyFirebaseMessagingService.uploadFCMPushToken(mCtx, oldIMEI, oldServerAddr);
            }
        }).start();


    }

    /**
     * Lets each device-bound tab fragment react before CurIpc is replaced; the FrgmMainMy tab is
     * not notified.
     */
    public void willChangeCurrentIPC() {
        for (lxVpInFo Vif : mVpInFos) {
            if (Vif == null) {
                continue;
            }
            if (Vif.frgm instanceof FrgmMainCloud) {
                FrgmMainCloud frgmMainCloud = (FrgmMainCloud) Vif.frgm;
                frgmMainCloud.willChangeCurrentIPC();
            } else if (Vif.frgm instanceof FrgmMainCloudSetting) {
                FrgmMainCloudSetting frgmMainCloudSetting = (FrgmMainCloudSetting) Vif.frgm;
                frgmMainCloudSetting.willChangeCurrentIPC();
            } else if (Vif.frgm instanceof FrgmMainMsg) {
                FrgmMainMsg frgmMainMsg = (FrgmMainMsg) Vif.frgm;
                frgmMainMsg.willChangeCurrentIPC();
            } else if (Vif.frgm instanceof FrgmMainCloudStatus) {
                FrgmMainCloudStatus frgmMainCloudStatus = (FrgmMainCloudStatus) Vif.frgm;
                frgmMainCloudStatus.willChangeCurrentIPC();
            } else if (Vif.frgm instanceof FrgmMainLiveview) {
                FrgmMainLiveview frgmMainLiveview = (FrgmMainLiveview) Vif.frgm;
                frgmMainLiveview.willChangeCurrentIPC();
            }

        }
    }

    /**
     * Publishes CurIpc to lxManager, resets the cloud file paging and clears the shared config.
     * Unless a load is already running, it shows the spinner and starts loadCloudSettingInfo. Each
     * tab fragment is then told of the change, and the spinner is hidden if the cloud fragment
     * returns false. In the g_oem_eyecar case it shows the default-password tip once per DID.
     */
    public void changedCurrentIPC() {

        Log.d(TAG, "8899-----11 will show error pwd...");
        lxManager.getInstance().mIpc = CurIpc;
        if (CurIpc != null) {
            CurIpc.mCloud.mQrFileInFo.mPage.reset();
        }

        cloudModel.resetConfig(mCtx);
        // The spinner is shown only when a new load actually starts; a chain that is already
        // running keeps its own.
        if (CurIpc != null && !isLoadingSetting) {
            showProgressDialog(R.string.ShowMsg_Loading);
            Log.d(TAG, "8899 will show error pwd...");
            loadCloudSettingInfo();
        }

        for (lxVpInFo Vif : mVpInFos) {
            if (Vif == null) {
                continue;
            }

            if (Vif.frgm instanceof FrgmMainCloud) {
                FrgmMainCloud frgmMainCloud = (FrgmMainCloud) Vif.frgm;
                if (!frgmMainCloud.changedCurrentIPC()) {
                    hideProgressDialog();
                }
            } else if (Vif.frgm instanceof FrgmMainCloudSetting) {
                FrgmMainCloudSetting frgmMainCloudSetting = (FrgmMainCloudSetting) Vif.frgm;
                frgmMainCloudSetting.changedCurrentIPC();
            } else if (Vif.frgm instanceof FrgmMainMsg) {
                FrgmMainMsg frgmMainMsg = (FrgmMainMsg) Vif.frgm;
                frgmMainMsg.changedCurrentIPC();
            } else if (Vif.frgm instanceof FrgmMainCloudStatus) {
                FrgmMainCloudStatus frgmMainCloudStatus = (FrgmMainCloudStatus) Vif.frgm;
                frgmMainCloudStatus.changedCurrentIPC();
            } else if (Vif.frgm instanceof FrgmMainLiveview) {
                FrgmMainLiveview frgmMainLiveview = (FrgmMainLiveview) Vif.frgm;
                frgmMainLiveview.changedCurrentIPC();
            }

        }

        // The set of tipped DIDs comes from lxIpc.Cloud storage; either button on the tip adds the
        // DID to it.
        if (CurIpc != null && lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            Set<String> tipedDevids = lxIpc.Cloud.getTipedDevids(mCtx);
            if (!tipedDevids.contains(CurIpc.getDid())) {
                lxDialog.getInstance().showPrompt(mCtx, this,
                        eDialogTipModifyPwd,
                        getString(R.string.lgDTitle_Prompt),
                        getString(R.string.lu_default_pwd_alert),
                        getString(R.string.lu_default_pwd_alert_cancel),
                        getString(R.string.lu_default_pwd_alert_ok));
            }
        }

        Log.d(TAG, "8899-----22 will show error pwd...");

    }


    /**
     * List adapter over the shared device list. It holds the list object passed in, not a copy,
     * and highlights the row whose device was current when the adapter was built.
     */
    public static class SwitchDevApt extends BaseAdapter {

        private Context Ctx = null;

        private LayoutInflater inflater = null;
        private List<lxIpc> mList = new ArrayList<lxIpc>();
        private lxIpc mIpc = null;

        private int ItemH = 60;

        public SwitchDevApt(Context ctext, List<lxIpc> list, lxIpc Ipc, int ih) {
            Ctx = ctext;
            inflater = LayoutInflater.from(ctext);
            mList = list;
            mIpc = Ipc;
            ItemH = ih;
        }

        @Override
        public int getCount() {

            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {

            if (mList != null && position >= 0 && position < mList.size())
                return mList.get(position);

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        /**
         * A new row is sized once, to the parent width and ItemH, with text at ItemH/2.5 px (136
         * gives 54.4 px); recycled rows keep that size.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float parentW = parent.getWidth();
            ViewHolder viw;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_list_item, null);
                viw = new ViewHolder();
                viw.mText = convertView.findViewById(R.id.MenuListItemText);

                convertView.setTag(viw);

                lgUtil.setViewALLayout(0, 0, parentW, ItemH, convertView);
                viw.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemH / 2.5f);
            } else {
                viw = (ViewHolder) convertView.getTag();
            }

            Object item = getItem(position);
            if (item instanceof lxIpc) {
                lxIpc ipc = (lxIpc) item;

                viw.mText.setText(ipc.getName());
                String curdid = mIpc == null ? null : mIpc.getDid();
                // The current device is matched by identity or by equal DID, so a different lxIpc
                // object for the same DID is still shown in red.
                viw.mText.setTextColor(mIpc == ipc || (curdid != null && curdid.equals(ipc.getDid())) ? 0xFFFF3333 : 0xFF333333);
            }

            return convertView;
        }

        private static class ViewHolder {
            private TextView mText;
        }
    }


    ///////////////////////////////////
    public boolean isCloudFileFrgm() {
        return CurFrgm == null ? false : (CurFrgm instanceof FrgmMainCloud);
    }

    /**
     * Refreshes only the visible fragment, and only when it is the settings, status or live-view
     * fragment.
     */
    public void updateConfigParam() {
        if (CurFrgm instanceof FrgmMainCloudSetting) {
            FrgmMainCloudSetting frgmMainCloudSetting = (FrgmMainCloudSetting) CurFrgm;
            frgmMainCloudSetting.updateConfigParam();
        } else if (CurFrgm instanceof FrgmMainCloudStatus) {
            FrgmMainCloudStatus frgmMainCloudStatus = (FrgmMainCloudStatus) CurFrgm;
            frgmMainCloudStatus.updateConfigParam();
        } else if (CurFrgm instanceof FrgmMainLiveview) {
            FrgmMainLiveview frgmMainLiveview = (FrgmMainLiveview) CurFrgm;
            frgmMainLiveview.updateConfigParam();
        }
    }

    /**
     * Reuses one non-cancelable spinner. If it is already showing, the message is left unchanged,
     * so a second caller's text does not replace the first.
     */
    public void showProgressDialog(int resId) {
        if (hudDialog == null) {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!hudDialog.isShowing()) {
            hudDialog.setMessage(getString(resId));
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }

    /**
     * Does nothing when the spinner was never created or is already hidden, so callers may call it
     * on any outcome.
     */
    public void hideProgressDialog() {
        Log.d(TAG, ".............22");
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d(TAG, ".............33");
            hudDialog.dismiss();
        }
    }

    /**
     * Clears the manager's current device and resets the live video first. On a local network
     * matching the prefix below, it reads device info on a worker thread; a reply with an IMEI
     * fills ActivityAddDev's static fields and opens that screen. No reply, no IMEI, a JSON error,
     * or lgCheckDevExsit returning 1 all lead to manual DID entry.
     */
    public void addDeviceAction() {
        mManager.mIpc = null;
        for (lxVpInFo Vif : mVpInFos) {
            if (Vif == null) {
                continue;
            }

            if (Vif.frgm instanceof FrgmMainLiveview) {
                FrgmMainLiveview frgmMainLiveview = (FrgmMainLiveview) Vif.frgm;
                frgmMainLiveview.resetLiveViewVideo();
            }
        }

        String ipaddr = lgUtil.getLocalIPAddress(mCtx);
        Log.d(TAG, "ipaddr = " + ipaddr);
        // Only a local address starting with this prefix triggers the device query; any other
        // address goes straight to ActivityInptDid.
        if (ipaddr.startsWith("192.168.1.")) {
            showProgressDialog(R.string.ShowMsg_Loading);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject jsonObj = lxIpc.Cloud.getNVTDevidInfo(2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            if (jsonObj != null && jsonObj.has("imei")) {
                                try {
                                    String imei = jsonObj.getString("imei");
                                    if (lxManager.getInstance().lgCheckDevExsit(imei) == 1) {
                                        lgUtil.GotoActivity(ActivityHome.this, ActivityInptDid.class, null);
                                        return;
                                    }
                                    String did = jsonObj.getString("did");
                                    String lanpwd = jsonObj.getString("pwd");
                                    // The optional user1 to user3 fields are saved for this IMEI
                                    // under the keys userdata1 to userdata3.
                                    if (jsonObj.has("user1")) {
                                        lxIpc.Cloud.setUserdata(ActivityHome.this, "userdata1", jsonObj.getString("user1"), imei);
                                    }
                                    if (jsonObj.has("user2")) {
                                        lxIpc.Cloud.setUserdata(ActivityHome.this, "userdata2", jsonObj.getString("user2"), imei);
                                    }
                                    if (jsonObj.has("user3")) {
                                        lxIpc.Cloud.setUserdata(ActivityHome.this, "userdata3", jsonObj.getString("user3"), imei);
                                    }

                                    // ActivityAddDev reads these static fields, so they are filled
                                    // before it starts: the DID, the IMEI and the LAN password,
                                    // with hasPwd set and serverAddr cleared.
                                    ActivityAddDev.devid = did;
                                    ActivityAddDev.imei = imei;
                                    ActivityAddDev.hasPwd = true;
                                    ActivityAddDev.serverAddr = null;
                                    ActivityAddDev.lanRealPwd = lanpwd;
                                    lgUtil.GotoActivity(mCtx, ActivityAddDev.class, null);
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            lgUtil.GotoActivity(ActivityHome.this, ActivityInptDid.class, null);
                        }
                    });
                }
            }).start();
        } else {
            lgUtil.GotoActivity(ActivityHome.this, ActivityInptDid.class, null);
        }
    }
}
