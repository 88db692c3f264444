/*
 * Lets the user edit a daily start and end time that is stored as one cloud data-point string in
 * "HHmmss-HHmmss" form. onCreate reads that string and splits it into six int fields, which the
 * two setting rows show as HH:mm:ss. Tapping a row opens a time picker seeded from that row's
 * fields, and a selection writes back into them. The top bar's right button formats the fields
 * back into the stored layout, saves them and closes the screen. Listeners for the IPC link, the
 * top bar and the rows are attached in onResume and cleared in onPause.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements four callback interfaces, but only the top bar, set-item, dialog timeout/choice and
 * SetTime command callbacks do any work.
 */
public class ActSuntekSchedu extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback,
        lxSetItem.Callback, lxIpc.Callback
{
    private static final String TAG = "ActSuntekSchedu";

    private lxManager IpcMange = lxManager.getInstance();
    private lxTopView TopView = null;

    private lxSetItem _startTimeItem = null;
    private lxSetItem _endTimeItem = null;

    /**
     * Start-time parts in 24-hour form. They stay at zero when no stored value parses, so saving
     * then writes "000000-000000".
     */
    int _sHour = 0;
    int _sMinute = 0;
    int _sSecond = 0;

    /**
     * End-time parts, kept in the same way as the start fields.
     */
    int _eHour = 0;
    int _eMinute = 0;
    int _eSecond = 0;

    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Fractions of the screen height used by lgSetLayoutPort. A 2000-pixel height gives a
     * 220-pixel top bar and a 50-pixel gap before the first row.
     */
    private static final float TVHSl = 0.11f;   //*****************************************标题高wz比例
    private static final float IndSl = 0.025f;  //****************************************间距比例

    /**
     * Passed to lxSetItem.setType: Marks_T for the start row and Marks_TI for the end row.
     */
    private static final int Marks_T = 2;
    private static final int Marks_B = 16;
    private static final int Marks_TI = 6;
    private static final int Marks_ITI = 7;

    /**
     * Row ids read back through getUid. onlxSetItemCallback switches on them to pick which fields
     * seed the picker and which fields receive the chosen time.
     */
    private static final int eUidStartTime = 1;
    private static final int eUidEndTime   = 2;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Re-runs the layout so sizes follow the new screen metrics. The orientation check below
        // only feeds the log.
        lgSetLayout();

        Configuration c = getResources().getConfiguration();
        boolean Portrait = c.orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + Portrait);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent. A null intent leaves the old one in place.
        if (intent != null)
            setIntent(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_suntekcamschedule);
        // Adds this activity to the application's registry, and onDestroy removes it again.
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        lgFindView();
        lgSetLayout();

        // The saved schedule comes from the shared cloud model on ActivityHome, not from the
        // intent.
        String schedule = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName);

        // Only a 13-character value is parsed. For "083000-173000", indexes 0-6 give 08:30:00,
        // index 6 (the dash) is skipped, and 7-13 give 17:30:00. A value of any other length
        // leaves all six fields at zero and the rows without time text.
        if (schedule.length() == "HHmmss-HHmmss".length()) {
            _sHour = Integer.valueOf(schedule.substring(0, 2));
            _sMinute = Integer.valueOf(schedule.substring(2, 4));
            _sSecond = Integer.valueOf(schedule.substring(4, 6));
            _eHour = Integer.valueOf(schedule.substring(7, 9));
            _eMinute = Integer.valueOf(schedule.substring(9, 11));
            _eSecond = Integer.valueOf(schedule.substring(11, 13));

            _startTimeItem.setRText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", _sHour, _sMinute, _sSecond));
            _endTimeItem.setRText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", _eHour, _eMinute, _eSecond));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through onReturnBtn, which closes without saving the edited times.
        onReturnBtn();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The listeners are attached only while the screen is in the foreground. onPause clears
        // them, so events arriving after that are not delivered here.
        if (IpcMange.mIpc != null)
            IpcMange.mIpc.Interface = this;
        TopView.Interface = this;
        _startTimeItem.setInterface(this);
        _endTimeItem.setInterface(this);
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause()
    {
        TopView.Interface = null;
        if (IpcMange.mIpc != null)
            IpcMange.mIpc.Interface = null;
        _startTimeItem.setInterface(null);
        _endTimeItem.setInterface(null);
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop()
    {
        // Closes any open dialog before the activity leaves the screen.
        mDialog.close();
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy()
    {
        // Takes this activity out of the registry it joined in onCreate.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgFindView()
    {
        TopView = findViewById(R.id.ActTimeTopView);

        // The right top-bar image doubles as a white text button that acts as the confirm action
        // handled in OnlxTopViewBtnClick.
        TopView.SetText(getString(R.string.SetUpLText_TimeSet));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setTextColor(Color.WHITE);
        TopView.RightImg().setText(getString(R.string.lgDBtn_Determine));
        TopView.RightImg().setBackgroundColor(Color.TRANSPARENT);

        _startTimeItem = findViewById(R.id.startTimeItem);
        _endTimeItem = findViewById(R.id.endTimeItem);

        _startTimeItem.setType(eUidStartTime, Marks_T, -1, getString(R.string.lu_setting_advanced_schedule_start));
        _endTimeItem.setType(eUidEndTime, Marks_TI, -1, getString(R.string.lu_setting_advanced_schedule_end));
    }

    private void lgSetLayout()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration c = getResources().getConfiguration();
        boolean Portrait = c.orientation == Configuration.ORIENTATION_PORTRAIT;

        // Landscape currently delegates to the portrait layout, so both orientations get the same
        // stack.
        if (Portrait)//竖屏
            lgSetLayoutPort(dm);
        else
            lgSetLayoutLand(dm);
    }

    private void lgSetLayoutPort(DisplayMetrics dm)
    {
        boolean notchScreenSupport = lgUtil.isNotchScreen(this);
        float notchHeight = lgUtil.getBarHeight(this);

        float screenWidth = dm.widthPixels;
        // When isNotchScreen reports true, the bar height is added, so the proportions use the
        // larger total height.
        float screenHeight = dm.heightPixels + (notchScreenSupport ? notchHeight : 0);

        float top = 0;
        float left = 0;
        float width = screenWidth;
        float heightOfTop = screenHeight * TVHSl;
        float indSl = screenHeight * IndSl;

        lgUtil.setViewFLayout(left, top, width, heightOfTop, TopView);
        // Each row's height comes from scaledWidth on the screen width. The rows stack below the
        // top bar and the gap.
        float hItem = lgUtil.scaledWidth(screenWidth, 89);
        top += heightOfTop;
        top += indSl;
        lgUtil.setViewFLayout(left, top, width, hItem, _startTimeItem);
        top += hItem;
        lgUtil.setViewFLayout(left, top, width, hItem, _endTimeItem);

        // Hides the bottom line of the last row only.
        _endTimeItem.HidBLine(true);
    }

    private void lgSetLayoutLand(DisplayMetrics dm)
    {
        lgSetLayoutPort(dm);
    }

    @Override
    public void onlxDialogCommit(int ID)
    {
    }

    @Override
    public void onlxDialogCancel(int ID)
    {

    }

    @Override
    public void onlxDialogDismiss(int ID)
    {

    }

    @Override
    public void onlxDialogTimeOut(int ID)
    {
        // On timeout the dialog is closed and a connection-timeout message is shown.
        mDialog.close();
        lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
    }

    @Override
    public void onlxDialotChose(int ID, Map.Entry<String, Integer> Item)
    {
        // Any choice just closes the dialog, and the chosen item is ignored.
        mDialog.close();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type T)
    {
        if (T == lxTopView.Type.Left)
            onReturnBtn();
        else if (T == lxTopView.Type.Right) {
            // Converts each time to seconds since midnight, so 08:30:00 gives 30600 and 17:30:00
            // gives 63000.
            long startTime = _sHour * 3600 + _sMinute * 60 + _sSecond;
            long endTime = _eHour * 3600 + _eMinute * 60 + _eSecond;

            // The start-before-end rule is enforced only for the eyecar OEM. Other builds save a
            // start equal to or later than the end unchanged.
            if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar && startTime >= endTime) {
                lgUtil.lgShowMsg(this, getString(R.string.lu_setting_advanced_schedule_invalid_time));
                return;
            }

            // Writes the same HHmmss-HHmmss layout that onCreate parses, so a saved value reads
            // back into the same six fields. Locale.ENGLISH keeps the digits ASCII on any phone.
            String curtimer = String.format(Locale.ENGLISH, "%02d%02d%02d-%02d%02d%02d", _sHour, _sMinute, _sSecond, _eHour, _eMinute, _eSecond);
            // Saves the formatted string under the same data-point name read in onCreate, then
            // closes the screen.
            ActivityHome.cloudModel.updateValueForDPName(curtimer, lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName);

            onReturnBtn();
        }
    }

    private void onReturnBtn()
    {
        // Finishes with no save, so picker edits that were not confirmed with the right button are
        // lost.
        finish();
    }

    @Override
    public void onlxSetItemCallback(lxSetItem item)
    {
        if (item == null)
            return;

        // An unknown uid leaves these at zero, so the picker opens at 00:00:00.
        int iniHour = 0;
        int iniMinute = 0;
        int iniSecond = 0;

        switch (item.getUid()){
            case eUidStartTime:
                iniHour = _sHour;
                iniMinute = _sMinute;
                iniSecond = _sSecond;
                break;
            case eUidEndTime:
                iniHour = _eHour;
                iniMinute = _eMinute;
                iniSecond = _eSecond;
                break;
        }

        // Final copy of the uid for the anonymous listener, which uses it to decide which fields
        // to overwrite.
        final int curItem = item.getUid();
        //*****************************************日期控件*****************************************
        TimePickerView pvTime = new TimePickerBuilder(ActSuntekSchedu.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // "HH" yields the 24-hour value, which matches the range onCreate parses and the
                // save format writes.
                String str_hour = new SimpleDateFormat("HH").format(date);
                String str_minute = new SimpleDateFormat("mm").format(date);
                String str_second = new SimpleDateFormat("ss").format(date);
                // Any uid other than the start id updates the end fields.
                if (curItem == eUidStartTime){
                    _sHour = Integer.valueOf(str_hour);
                    _sMinute = Integer.valueOf(str_minute);
                    _sSecond = Integer.valueOf(str_second);
                } else {
                    _eHour = Integer.valueOf(str_hour);
                    _eMinute = Integer.valueOf(str_minute);
                    _eSecond = Integer.valueOf(str_second);
                }

                // Both rows are redrawn even though only one set of fields changed.
                _startTimeItem.setRText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", _sHour, _sMinute, _sSecond));
                _endTimeItem.setRText(String.format(Locale.ENGLISH,"%02d:%02d:%02d", _eHour, _eMinute, _eSecond));
            }

        }).setType(new boolean[]{false, false, false, true, true, true})
                .setTextColorCenter(lgUtil.getColor(this, R.color.TheamColor))
                .setSubmitText(getString(R.string.lgDBtn_Determine))
                .setSubmitColor(lgUtil.getColor(this,R.color.TheamColor))
                .setCancelText(getString(R.string.lgDBtn_Cancel))
                .setCancelColor(lgUtil.getColor(this,R.color.TheamColor)).build();

        Calendar date = Calendar.getInstance();
        // The calendar date is fixed, and only the hour, minute and second seed the wheels.
        date.set(2019, 7, 7, iniHour, iniMinute, iniSecond);
        pvTime.setDate(date);
        pvTime.show();//弹出日期控件

    }

    /**
     * IPC callbacks this screen does not act on.
     */
    @Override
    public void onJsonCmdCallback(lxIpc ipc, JSONObject jsonObject)
    {

    }

    @Override
    public void onlxCntStateCbk(lxIpc ipc, int eCNTState)
    {
    }

    @Override
    public void onlxDlStateCbk(lxIpc ipc, int nBodyID, lxIpc.lxDlState eCNTState)
    {
    }

    @Override
    public void onlxCmdCbk(lxIpc ipc, int ErrCode, lxIpc.Cmd.Cid eCmd)
    {
        // Only SetTime is handled. It closes the dialog, shows success when ErrCode is 0 and
        // failure otherwise, then closes the screen in both cases. Other commands are ignored.
        switch (eCmd){
            case SetTime:
                mDialog.close();
                if (ErrCode == 0)
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_SyncTimeSuccess));
                else
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));

                finish();
                break;
        }
    }

    @Override
    public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo frame)
    {

    }
}
