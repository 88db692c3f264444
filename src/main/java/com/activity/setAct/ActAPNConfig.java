/*
 * Shows the device's APN server, user name and password as three read-only setting rows under a
 * title bar whose only visible button is back. The three strings are read once from
 * ActivityHome.cloudModel in onCreate. UpdataUi then copies them into the rows, and onCreate and
 * onNewIntent call it only when lxManager holds a current lxIpc. Layout is computed in code from
 * the display metrics by lgSetLayout, both on creation and on every configuration change, and
 * landscape reuses the portrait arrangement. Both the system back key and the title bar's left
 * button end the activity.
 */
package com.activity.setAct;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

public class ActAPNConfig extends lgBaseActivity implements lxTopView.Callback
{
    private static final String TAG = "ActAPNConfig";
    private static final int eUidAPN = 1;
    private static final int eUidAPNUser = 2;
    private static final int eUidAPNPwd = 3;
    private static final int Marks_T = 2;
    private static final int Marks_B = 16;
    private static final int Marks_ITI = 7;
    private static final int Marks_TI = 6;
    private static final int Marks_S = 32;
    private static final float TVHSl = 0.11f;
    private static final float IndSl = 0.025f;

    /**
     * Shared manager. The rows are filled only when its mIpc field is non-null.
     */
    private lxManager IpcMange = lxManager.getInstance();
    public Context mContext = this;

    /* 界面资源定义 */
    private lxTopView TopView = null;
    private TextView _secTitle1 = null;
    private TextView _secTitle2 = null;    /**< 说明文字 */
    private TextView _secTitle3 = null;
    private lxSetItem _apnService = null;  /**< APN Service Server 设置项 */
    private lxSetItem _apnUser = null;     /**< APN 上网用户名 */
    private lxSetItem _apnPwd = null;      /**< APN 上网密码 */
    private String _apnServerStr = null; /**< APN Service 的字符串 */
    private String _apnUserStr = null;   /**< APN 上网用户名字符串 */
    private String _apnPwdStr = null;    /**< APN 上网密码字符串 */

    //region 需要重新设置横竖屏的方法

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        lgSetLayout();

        boolean vertical = getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: "+vertical);
    }

    //endregion

    private ProgressDialog hudDialog;

    /**
     * Creates the spinner dialog on first use and reuses it after that. A call while it is already
     * showing changes nothing, not even the message. msg is a string resource id.
     */
    public void showProgressDialog(int msg) {
        if (hudDialog == null) {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!hudDialog.isShowing()) {
            hudDialog.setMessage(getString(msg));
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideProgressDialog() {
        Log.d(TAG, ".............22" );
        if (hudDialog != null) {
            if (hudDialog.isShowing()) {
                Log.d(TAG, ".............33" );
                hudDialog.dismiss();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if(intent!=null)
        {
            // Replacing the stored intent keeps getIntent() in step with the latest launch of this
            // activity.
            setIntent(intent);
        }

        if(IpcMange.mIpc!=null)
        {
            // Refreshes from the strings captured in onCreate. The cloud model is not read again
            // here.
            UpdataUi(IpcMange.mIpc);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //激活屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_apnconfig);

        /* 将此 Activity 添加到 Activity 管理列表 */
        lgApplication.getInstance().addActivity(this);

        lgUtil.setAttributes(this,true);

        lgFindView();

        lgSetLayout();

        // These fields must be set before UpdataUi below, which copies them into the rows.
        _apnServerStr = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNHostDPName);
        _apnUserStr = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNUserDPName);
        _apnPwdStr = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNPasswordDPName);

        if(IpcMange.mIpc!=null)
        {
            UpdataUi(IpcMange.mIpc);
        }
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title bar callback is attached here and cleared in onPause, so OnlxTopViewBtnClick
        // is wired only while this screen is resumed.
        TopView.Interface=this;

        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface=null;
        _apnService.setInterface(null);
        _apnUser.setInterface(null);
        _apnPwd.setInterface(null);
        super.onPause();

        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {

        // Removes this activity from the application's activity list that onCreate added it to,
        // before the platform teardown.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();

        Log.d(TAG, "onDestroy: ");
    }

    //region 界面资源操作
    private void lgFindView() {
        /* 查找 View 控件 */

        TopView = findViewById(R.id.ActAPNConfigTopView);
        TopView.SetText(getString(R.string.lu_setting_config_apn)); /**< APN 设置 */
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return); /**< 返回 */
        TopView.LeftImg().setVisibility(View.VISIBLE);
        // The right button is given a save label and a transparent background but stays hidden, so
        // the left button is the only visible action.
        TopView.RightImg().setVisibility(View.GONE);
        TopView.RightImg().setTextColor(0xFFFFFFFF);
        TopView.RightImg().setText(getString(R.string.SetTime_SaveBtn)); /**< 保存 */
        TopView.RightImg().setBackgroundColor(0x00000000);

        _apnService = findViewById(R.id.APNServer);
        _apnUser = findViewById(R.id.APNUser);
        _apnPwd = findViewById(R.id.APNPwd);

        // Each row gets its own uid (1, 2, 3) so rows can be told apart. The APN row's label is a
        // literal, while the other two come from string resources.
        _apnService.setType(eUidAPN, Marks_TI, -1, "APN");
        _apnUser.setType(eUidAPNUser, Marks_TI, -1, getString(R.string.lu_setting_apn_apn_user));
        _apnPwd.setType(eUidAPNPwd, Marks_TI, -1, getString(R.string.lu_setting_apn_apn_pwd));
    }
    //endregion

    //region 界面资源更新
    private void UpdataUi(lxIpc Ipc){

        // A null device leaves the rows untouched.
        if( Ipc == null )
        {
            return;
        }

        _apnService.setRText(_apnServerStr);    /**< APN 服务器地址 */
        _apnUser.setRText(_apnUserStr);     /**< APN 用户名 */
        _apnPwd.setRText(_apnPwdStr);   /**< APN 密码 */

        // The password row gets the same false flag as the other two rows.
        _apnService.setRTextSecurity(false);    /**< APN 服务器地址，正常显示 */
        _apnUser.setRTextSecurity(false);   /**< APN 用户名，正常显示 */
        _apnPwd.setRTextSecurity(false);    /**< APN 密码，正常显示 */
    }
    //endregion

    //region 界面布局
    private void lgSetLayout() {

        DisplayMetrics dm=getResources().getDisplayMetrics(); /**< 获取屏幕信息 */
        // Any other orientation takes the landscape path.
        boolean vertical = getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT; /**< 是否是竖屏 */

        if (vertical){
            lgSetLayoutPort(dm);
        }
        else{
            lgSetLayoutLand(dm);
        }

    }

    private void lgSetLayoutPort(DisplayMetrics dm) {

        // 屏幕方向
        boolean notch = lgUtil.isNotchScreen(this);
        // When isNotchScreen reports true, the bar height is added to the usable height, so every
        // proportional size below grows with it.
        float ah = lgUtil.getBarHeight(this);
        float w=dm.widthPixels;
        float h=dm.heightPixels + (notch ? ah : 0);

        // The title bar takes 11% of that height. For example, h = 2000 gives tvh = 220.
        float tvh=h*TVHSl; /**< 标题高度 */

        float ItemSideW = 80.f;
        float ItemH = 89.f;
        float tvTextH = 20.f;

        // 标题
        lgUtil.setViewFLayout(0, 0, w, tvh, TopView); /**< 标题栏 */

        float hs = lgUtil.scaledWidth(w, ItemH);

        // The side margin is hs scaled by 80/140. For example, hs = 140 gives 80 px on each side,
        // leaving w - 160 for the description text.
        float itemXSide = hs * ItemSideW / 140; /**< Item 的 X轴留出的左右空白 */

        // 说明文字
        lgUtil.setViewFLayout(itemXSide, tvh, w - (itemXSide*2), tvTextH, _secTitle2);

        // tvh now marks the top of the first row. With tvh = 220 and the 20 px text strip, the APN
        // row starts at 240, the user row at 240 + hs and the password row at 240 + 2·hs, each one
        // hs tall and full width.
        tvh = tvh + tvTextH;

        lgUtil.setViewFLayout(0, tvh, w, hs, _apnService);
        lgUtil.setViewFLayout(0, tvh + hs, w, hs, _apnUser);
        lgUtil.setViewFLayout(0, tvh + (hs*2), w, hs, _apnPwd);
    }

    private void lgSetLayoutLand(DisplayMetrics dm) {
        // Landscape uses the same arrangement; only the current metrics differ.
        lgSetLayoutPort(dm);
    }
    //endregion

    //region TopView回调方法
    @Override
    public void OnlxTopViewBtnClick(lxTopView v, lxTopView.Type btn) {
        // Only the left button acts; any other button type is ignored.
        if(btn==lxTopView.Type.Left)
        {
            onReturnBtn();
        }
    }
    //endregion

    /**
     *  返回按钮被单击
     */
    private void onReturnBtn()
    {
        this.finish();
    }
}
