/*
 * Takes a camera number typed by the user and rejects it if empty or already added. Otherwise it
 * asks the cloud server for that number's password record. The answer is moved to the UI thread
 * with runOnUiThread and handled by onPwdAnswer, which closes the loading dialog opened by the
 * click handler. On success it fills ActivityAddDev's static fields before opening it. lgSetLayout
 * stacks a label, the input and the submit button under the top bar.
 */
package com.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import org.json.JSONObject;

/**
 * Add a camera by its number (IMEI). A number already in the list is refused; a new one is
 * looked up at the app's cloud server, and ActivityAddDev is opened with what it reads.
 */
public class ActivityInptDid extends lgBaseActivity implements lxTopView.Callback {
    private static final String TAG = "ActivityInptDid";
    /**
     * Unlike the longer-side sizing used elsewhere, these fractions apply to the current height.
     * For a height of 1920, the bar is 211.2 and the margin 48.
     */
    private static final float TVHSl = 0.11f;
    private static final float IndSl = 0.025f;

    private lxTopView TopView = null;
    private TextView IptText = null;
    private lgInputView DidIpt = null;
    private TextView SubmitBtn = null;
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
        setContentView(R.layout.act_inptdid);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        TopView = findViewById(R.id.ActInptDidTopView);
        TopView.SetText(getString(R.string.HDevList_AddBtnText));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);

        IptText = findViewById(R.id.ActInptDidText);
        DidIpt = findViewById(R.id.ActInptDidIpt);
        SubmitBtn = findViewById(R.id.ActInptDidSubmitBtn);
        DidIpt.setType(lgInputView.Type.TEXT, null, getString(R.string.ActInptDid_IptHint));
        // Sets the keyboard to capital letters for the number.
        DidIpt.setIptType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        DidIpt.setLImgSrc(R.mipmap.tab_icon_she_def);
        DidIpt.setLimgEnable(true);
        lgSetLayout();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TopView.Interface = this;
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mDialog.close();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = dm.widthPixels;
        float h = dm.heightPixels + (lgUtil.isNotchScreen(this) ? lgUtil.getBarHeight(this) : 0);
        float tvh = h * TVHSl, sp = h * IndSl;
        // Rows are 60% of the bar height, and in landscape the smaller height shrinks the whole
        // form.
        float rowH = tvh * 0.6f, iw = w - sp * 2;
        lgUtil.setViewFLayout(0, 0, w, tvh, TopView);
        float top = tvh + sp;
        lgUtil.setViewFLayout(sp, top, iw, rowH, IptText);
        top += rowH;
        lgUtil.setViewFLayout(sp, top, iw, rowH, DidIpt);
        // The submit button sits two margins below the input.
        top += rowH + sp * 2;
        lgUtil.setViewFLayout(sp, top, iw, rowH, SubmitBtn);
        // The input's left icon gets a quarter-row inset on every side.
        int d = (int) (rowH / 4);
        DidIpt.setLImg(d, d, d, d);
        IptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH / 3f);
        SubmitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH / 2.5f);
        // A corner radius of half the row height gives the button fully rounded ends.
        lgUtil.setRadius(lgUtil.getColor(this, R.color.TitleBgColor), 0, 0, rowH / 2, SubmitBtn);
    }

    public void OnActInptDidSubmitBtnClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any message is shown.
        if (imm != null) imm.hideSoftInputFromWindow(DidIpt.getWindowToken(), 0);
        // Surrounding spaces are trimmed, so " 86 " becomes "86".
        final String imei = DidIpt.getText().trim();
        if (imei.isEmpty()) {
            lgUtil.lgShowMsg(this, getString(R.string.ActInptDid_ImeiEmpty));
            return;
        }
        // A return of 1 means the number is already in the device list.
        if (lxManager.getInstance().lgCheckDevExsit(imei) == 1) {
            lgUtil.lgShowMsg(this, getString(R.string.ActInptDid_DevExist));
            return;
        }
        // The app's cloud server (its address setting); AddDev checks the password there.
        final String server = lxIpc.Cloud.base(null);
        mDialog.showLoad(this, null, 0, 18000, null);
        // The password query tells whether the cloud knows the number and whether it has a password.
        lxIpc.Cloud.getCloudPasswordByIMEI(imei, server, new HttpRequest.RequestCbk() {
            @Override
            public void onHttpRequestCbk(Object ctx, final String body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPwdAnswer(imei, server, body);
                    }
                });
            }
        });
    }

    private void onPwdAnswer(String imei, String server, String body) {
        mDialog.close();
        // The dialog is closed first, so it is dismissed even if the screen is already finishing.
        if (isFinishing()) return;
        // An empty body is treated as a network error.
        if (TextUtils.isEmpty(body)) {
            lgUtil.lgShowMsg(this, getString(R.string.lu_net_error));
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A non-zero retCode shows the server's message, or a generic failure if it has none.
            // A missing retCode throws and is caught below as a network error.
            if (json.getInt("retCode") != 0) {
                String msg = json.optString("message");
                lgUtil.lgShowMsg(this, msg.isEmpty() ? getString(R.string.ShowMsg_Fail) : msg);
                return;
            }
            // These are static fields read by ActivityAddDev, so each one is set before it starts.
            // lanRealPwd is cleared so a value from an earlier add is not carried over.
            ActivityAddDev.imei = imei;
            // A cloud camera without a separate device id in the answer is keyed by its number.
            String did = json.optString("did");
            ActivityAddDev.devid = did.isEmpty() ? imei : did;
            ActivityAddDev.serverAddr = server;
            // The camera counts as having a password when "data" is non-empty.
            ActivityAddDev.hasPwd = !json.optString("data").isEmpty();
            ActivityAddDev.lanRealPwd = null;
            lgUtil.GotoActivity(this, ActivityAddDev.class, null);
        } catch (Exception e) {
            Log.w(TAG, "onPwdAnswer: " + body);
            lgUtil.lgShowMsg(this, getString(R.string.lu_net_error));
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type t) {
        if (t == lxTopView.Type.Left) finish();
    }
}
