/*
 * Shows and edits the time settings of the lxIpc held by the lxManager singleton, and sends them
 * back with setSyncTime. On create and on a new intent, the connection's lxIpc.Time is loaded into
 * mTime with setVl, and UpdataUi puts its fields into the six setting rows. Row taps arrive in
 * onlxSetItemCallback. They either flip a 0/1 flag or open a choice dialog, and the pick comes
 * back through onlxDialotChose. The two buttons send mTime and show a loading dialog. The SetTime
 * reply in onlxCmdCbk closes that dialog, shows the result and finishes the screen.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActTime extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback,
        lxSetItem.Callback , lxIpc.Callback {
    private final static String TAG = "ActTime";

    /**
     * Uids are passed to lxDialog and handed back in its callbacks, so each handler can tell which
     * dialog fired.
     */
    private final static int DialogMsgSeting = 100;//显示setting弹窗
    private final static int DialogMsgDateType = 101;//显示日期样式弹窗
    private final static int DialogMsgTimeType = 102;//显示时间样式弹窗
    private final static int DialogMsgTzoneSel = 103;//显示时区选择窗
    private final static int DialogMsgAppTime = 104;//显示同步时间弹窗
    private final static int DialogMsgSave = 105;//显示保存弹窗


    /**
     * Row uids are given to each lxSetItem through setType and read back with getUid in
     * onlxSetItemCallback to pick the action.
     */
    private final static int eUidCurTime = 1;
    private final static int eUidDateType = 2;
    private final static int eUidTimeType = 3;
    private final static int eUidOsdOnOff = 4;
    private final static int eUidTZone = 5;
    private final static int eUidSumTime = 6;

    /**
     * Second argument of setType. Marks_TI goes to rows that open a choice dialog, and Marks_B
     * goes to the two on/off rows. Marks_T goes to the current-time row, which never gets a
     * callback interface.
     */
    private final static int Marks_T = 2;
    private final static int Marks_TI = 6;
    private final static int Marks_ITI = 7;
    private final static int Marks_B = 16;

    /**
     * Fractions of the screen height. On a 2000 px tall screen the top bar is 220 px and each gap
     * is 50 px.
     */
    private final static float TVHSl = 0.11f;//控件高度系数
    private final static float IndSl = 0.025f;//间隔系数

    private lxManager IpcMange = lxManager.getInstance();
    /**
     * Working copy for this screen: every edit, UI refresh and setSyncTime call uses this object.
     */
    private final lxIpc.Time mTime = new lxIpc.Time();

    private lxTopView TopView = null;
    private lxSetItem CurTimeIt = null;
    private lxSetItem DateTypeIt = null;
    private lxSetItem TimeTypeIt = null;
    private lxSetItem OsdOnOffIt = null;
    private lxSetItem TimeZoneIt = null;
    private lxSetItem IsSumTimeIt = null;
    private TextView AppTimeBtn = null;
    private TextView SaveBtn = null;

    /**
     * Shared dialog instance; onStop closes it so it does not stay up behind another screen.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    //屏幕翻转响应事件
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Positions depend on widthPixels and heightPixels, so they are recomputed after rotation.
        this.lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent.
        if (intent != null)setIntent(intent);
        // A relaunch reloads the connection's time, dropping any unsent edits in mTime.
        if (IpcMange.mIpc != null){
            mTime.setVl(IpcMange.mIpc.mTime);
            this.UpdataUi(IpcMange.mIpc.mTime);
        }
    }

    //创建函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //加载布局
        this.setContentView(R.layout.act_time);
        //添加到管理器
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        //查找,布局,属性
        this.lgFindView();
        // lgFindView must run first, because lgSetLayout and UpdataUi use the view fields it
        // fills.
        this.lgSetLayout();

        // With no connection, mTime keeps its defaults and the rows keep their layout text.
        if (IpcMange.mIpc != null){
            mTime.setVl(IpcMange.mIpc.mTime);
            this.UpdataUi(IpcMange.mIpc.mTime);
        }
    }

    @Override
    public void onBackPressed() {
        this.onReturnBtn();
    }

    //Activity可见
    @Override
    protected void onResume() {
        super.onResume();
        if (IpcMange.mIpc != null){
            // This screen receives lxIpc command replies only while it is in front, and onPause
            // clears it again.
            IpcMange.mIpc.Interface = this;
        }
        TopView.Interface = this;
        DateTypeIt.setInterface(this);
        TimeTypeIt.setInterface(this);
        OsdOnOffIt.setInterface(this);
        TimeZoneIt.setInterface(this);
        IsSumTimeIt.setInterface(this);

        Log.i(TAG, "onResume: ");
    }

    //Activity不可见
    @Override
    protected void onPause() {
        // Detaches callbacks so replies and taps are not delivered to a paused screen.
        TopView.Interface = null;
        if (IpcMange.mIpc != null){
            IpcMange.mIpc.Interface = null;
        }
        DateTypeIt.setInterface(null);
        TimeTypeIt.setInterface(this);
        OsdOnOffIt.setInterface(this);
        TimeZoneIt.setInterface(null);
        IsSumTimeIt.setInterface(null);

        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    //Activity停止
    @Override
    protected void onStop() {
        // The singleton dialog would otherwise stay bound to this stopped activity.
        mDialog.close();
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    //Activity销毁
    @Override
    protected void onDestroy() {
        // Undoes the addActivity call made in onCreate.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    //查找布局对象
    private void lgFindView(){
        TopView = findViewById(R.id.ActTimeTopView);
        TopView.SetText(this.getString(R.string.SetUpLText_TimeSet));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);

        CurTimeIt = findViewById(R.id.ActTimeCurTime);
        DateTypeIt = findViewById(R.id.ActTimeDateType);
        TimeTypeIt = findViewById(R.id.ActTimeTimeType);
        OsdOnOffIt = findViewById(R.id.ActTimeOsdOnOff);
        TimeZoneIt = findViewById(R.id.ActTimeTzone);
        IsSumTimeIt = findViewById(R.id.ActTimeIsSumTime);
        AppTimeBtn = findViewById(R.id.ActTimeAppTimeBtn);
        SaveBtn = findViewById(R.id.ActTimeSaveBtn);

        // Each row gets its uid, style mark, -1 and its title text.
        CurTimeIt.setType(eUidCurTime,Marks_T,-1, this.getString(R.string.SetTime_Curtime));
        DateTypeIt.setType(eUidDateType,Marks_TI,-1, this.getString(R.string.SetTime_DateType));
        TimeTypeIt.setType(eUidTimeType,Marks_TI,-1, this.getString(R.string.SetTime_TimeType));
        OsdOnOffIt.setType(eUidOsdOnOff,Marks_B,-1, this.getString(R.string.SetTime_OsdOnOff));
        TimeZoneIt.setType(eUidTZone,Marks_TI,-1, this.getString(R.string.SetTime_TimeZone));
        IsSumTimeIt.setType(eUidSumTime,Marks_B,-1, this.getString(R.string.SetTime_DstTime));
    }

    //根据参数更新上UI
    private void UpdataUi(lxIpc.Time time){
        // Null guard: nothing is shown when there is no time object.
        if (time == null) return;

        CurTimeIt.setRText(time.getTime());
        DateTypeIt.setRText(time.getDateType(this));
        TimeTypeIt.setRText(time.getTimeType(this));
        // Any nonzero state shows as on.
        OsdOnOffIt.setOnOff(time.OsdState != 0);
        TimeZoneIt.setRText(time.getTzone());
        IsSumTimeIt.setOnOff(time.isSummer != 0);
    }

    //设置布局
    private void lgSetLayout(){
        DisplayMetrics mDisOut = this.getResources().getDisplayMetrics();
        boolean IsPort = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (IsPort){
            this.lgSetLayoutPort(mDisOut);
        }else {
            this.lgSetLayoutLand(mDisOut);
        }
    }
    //设置布局-竖屏
    private void lgSetLayoutPort(DisplayMetrics dm){
        boolean isNotch = lgUtil.isNotchScreen(this);
        float staHeight = lgUtil.getBarHeight(this);

        float OutW = dm.widthPixels;
        // On notch screens the status bar height is added back. For example, 2000 + 80 gives a
        // layout height of 2080.
        float OutH = isNotch ? dm.heightPixels + staHeight : dm.heightPixels;
        float ItHSl = 0.6f;
        float IndH = OutH * IndSl;
        float TopH = OutH * TVHSl;
        float BtnW = Math.min(OutH * 0.4f, OutW * 0.7f);

        float x = 0;
        float lineH = 0;
        float y = 0;

        //头部控件操作
        lineH = TopH;
        lgUtil.setViewFLayout(0, y, OutW, lineH, TopView);

        // Trace for OutW 1080 and OutH 2000: rows are 132 px high and start at y 270, 452, 584,
        // 716, 898 and 1030.
        y += lineH + IndH;
        lineH = TopH * ItHSl;
        float TvSize = lineH * 1.2f;
        lgUtil.setViewFLayout(0, y, OutW, lineH, CurTimeIt);

        y += lineH + IndH;
        lgUtil.setViewFLayout(0, y, OutW, lineH, DateTypeIt);

        // CurTimeIt sits alone above a gap, so its bottom line is hidden.
        CurTimeIt.HidBLine(true);//隐藏日期线
        y += lineH;
        lgUtil.setViewFLayout(0, y, OutW, lineH, TimeTypeIt);

        y += lineH;
        lgUtil.setViewFLayout(0, y, OutW, lineH, OsdOnOffIt);

        y += lineH + IndH;
        lgUtil.setViewFLayout(0, y, OutW, lineH, TimeZoneIt);

        y += lineH;
        lgUtil.setViewFLayout(0, y, OutW, lineH, IsSumTimeIt);

        // Leaves one empty row height before the buttons. In the trace the sync button lands at y
        // 1294 and save at 1476.
        y += lineH * 2;
        OsdOnOffIt.HidBLine(true);
        IsSumTimeIt.HidBLine(true);
        // Buttons span the width minus one gap on each side. With a 1080 px width that is 980 px
        // wide, starting at x 50.
        BtnW = OutW - 2 * IndH;
        x =IndH;

        lgUtil.setViewFLayout(x, y, BtnW, lineH, AppTimeBtn);
        y += lineH + IndH;
        lgUtil.setViewFLayout(x, y, BtnW, lineH, SaveBtn);

        //设置按钮的属性
        AppTimeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,TvSize / 2.5f);
        SaveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,TvSize/ 2.5f);
        int Clr = lgUtil.getColor(this,R.color.TitleBgColor);
        float r = TvSize / 4;
        lgUtil.setRadius(Clr,0,0,r,AppTimeBtn);
        lgUtil.setRadius(lgUtil.getColor(this,R.color.TitleBgColor),0,0,r,SaveBtn);
        lgUtil.setTextClickClr(this,AppTimeBtn,Color.WHITE,Color.BLACK);
        lgUtil.setTextClickClr(this,SaveBtn,Color.WHITE,Color.BLACK);
    }
    //设置布局-横屏
    private void lgSetLayoutLand(DisplayMetrics dm){
        // Landscape reuses the portrait math with the landscape metrics.
        this.lgSetLayoutPort(dm);
    }

    //////////////主要点击事件/////////////
    // region   <点击回调事件>
    //同步时间点击事件
    public void OnActTimeAppTimeBtnClick(View view) {
        // Fills mTime from the phone clock and sends it at once. Utc is the current epoch seconds
        // minus any DST offset, so with a dstOffset of 3600000 it is one hour earlier. The utcTime
        // string is only logged.
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);//设备所在时区（毫秒）
        int dstOffset = calendar.get(Calendar.DST_OFFSET);//夏令时偏移（毫秒）
        calendar.add(Calendar.MILLISECOND, -(dstOffset));
        String utcTime = String.valueOf(new Date(calendar.getTimeInMillis()));

        // Milliseconds to hours, keeping the fraction: 28800000 gives 8, and a +5:30 zone
        // (19800000) gives 5.5.
        float zoneHours = zoneOffset/1000f / 60 / 60;
        Log.i(TAG, "UTC:"+utcTime+"    zoneOffset:"+zoneHours+" dstOffset:"+dstOffset);

        mTime.Utc = calendar.getTimeInMillis() / 1000;
        mTime.tZone = zoneHours;
        // Summer time is a 0/1 flag: 1 while the phone's zone has a DST offset.
        mTime.isSummer = dstOffset != 0 ? 1 : 0;
        this.UpdataUi(mTime);

        // -1 when there is no connection. A positive result means the command went out, and a 15 s
        // loading dialog then waits for onlxCmdCbk or onlxDialogTimeOut.
        int flag = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.setSyncTime(mTime);
        if (flag> 0){
            mDialog.showLoad(this,this,DialogMsgSeting,15000,this.getString(R.string.ShowMsg_Setting));
        }else {
            lgUtil.lgShowMsg(this,this.getString(R.string.ShowMsg_Fail));
        }
    }
    //保存按钮点击事件
    public void OnActTimeSaveBtnClick(View view) {
        // Sends mTime exactly as edited on screen, without reading the phone clock.
        int flag = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.setSyncTime(mTime);
        if (flag> 0){
            mDialog.showLoad(this,this,DialogMsgSeting,15000,this.getString(R.string.ShowMsg_Setting));
        }else {
            lgUtil.lgShowMsg(this,this.getString(R.string.ShowMsg_Fail));
        }
    }
    //endregion  <点击回调事件>
    /////////////接口回调函数////////////
    //region   <接口回调函数>
    @Override
    public void onlxDialogTimeOut(int uid) {
        // Reached when no SetTime reply closed the loading dialog before its time ran out.
        mDialog.close();
        lgUtil.lgShowMsg(this,this.getString(R.string.ShowMsg_CntTimeOut));
    }

    @Override
    public void onlxDialogCancel(int uid) {

    }

    @Override
    public void onlxDialogDismiss(int uid) {

    }

    @Override
    public void onlxDialogCommit(int uid) {
        // Only the save dialog's commit is acted on; commits with any other uid do nothing.
        switch (uid){
            case DialogMsgSave:
                int flag = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.setSyncTime(mTime);
                if (flag > 0){
                    // Reuses the DialogMsgSave uid for a 5 s loading dialog.
                    mDialog.showLoad(this,this,DialogMsgSave,5 * 1000,this.getString(R.string.ShowMsg_Setting));
                }else {
                    mDialog.close();
                    lgUtil.lgShowMsg(this,this.getString(R.string.ShowMsg_Fail));
                }
                break;
        }
    }

    @Override
    public void onlxDialotChose(int uid, Map.Entry<String, Integer> entry) {
        if (uid == DialogMsgDateType){
            // The entry value is the index stored in the map built in onlxSetItemCallback, so it
            // points into DateTypes.
            mTime.dateMode = entry.getValue();
            DateTypeIt.setRText(mTime.getDateType(this));
        }else if (uid == DialogMsgTimeType){
            mTime.timeMode = entry.getValue();
            TimeTypeIt.setRText(mTime.getTimeType(this));
        }else if (uid == DialogMsgTzoneSel){
            // Map values are divided by 10, so 55 becomes a 5.5 hour zone.
            mTime.tZone = entry.getValue()/10f;
            TimeZoneIt.setRText(mTime.getTzone());
        }
        // Closes after any pick, including uids that matched no branch.
        mDialog.close();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        if (type == lxTopView.Type.Left){this.onReturnBtn();}
    }
    private void onReturnBtn(){
        ActTime.this.finish();
    }

    /**
     * lxSetItem 回调函数
     * @param item 控件对象
     */
    @Override
    public void onlxSetItemCallback(lxSetItem item) {
        if (item == null) return;
        switch (item.getUid()){
            case eUidDateType:
                // Maps each label to its index in DateTypes. Being a HashMap, it keeps no order,
                // and the current label is passed so the dialog can mark it.
                Map<String,Integer> DateMap = new HashMap<>();
                for (int i = 0; i < lxIpc.Time.DateTypes.length;i++){
                    DateMap.put(this.getString(lxIpc.Time.DateTypes[i]),i);
                }
                mDialog.showChose(this,this,DialogMsgDateType,DateMap,mTime.getDateType(this));
                break;
            case eUidTimeType:
                Map<String,Integer> TimeMap = new HashMap<>();
                for (int i = 0; i < lxIpc.Time.TimeTypes.length;i++){
                    TimeMap.put(this.getString(lxIpc.Time.TimeTypes[i]),i);
                }
                mDialog.showChose(this,this,DialogMsgTimeType,TimeMap,mTime.getTimeType(this));
                break;
            case eUidOsdOnOff:
                int mask = mTime.OsdState;
                // Toggles between 0 and 1: 0 becomes 1 and 1 becomes 0.
                mTime.OsdState = (mask + 1) % 2;
                this.UpdataUi(mTime);
                break;
            case eUidTZone:
                // Time zone choices come ready-made from TZoneMap, with the current zone text
                // passed for marking.
                mDialog.showChose(this,this,DialogMsgTzoneSel, lxIpc.Time.TZoneMap,mTime.getTzone());
                break;
            case eUidSumTime:
                // Reuses mask from the OSD case. Same 0/1 toggle.
                mask = mTime.isSummer;
                mTime.isSummer = (mask + 1) % 2;
                this.UpdataUi(mTime);
                break;
        }
    }

    //endregion <接口回调函数>

    @Override
    public void onlxStreamCbk(lxIpc mIpc, lxIpc.lxFrameInFo mFInfo) {

    }

    @Override
    public void onJsonCmdCallback(lxIpc mIpc, JSONObject obj) {

    }

    @Override
    public void onlxCmdCbk(lxIpc mIpc, int code, lxIpc.Cmd.Cid cid) {
        // Only SetTime replies are handled; other command ids are ignored.
        switch (cid){
            // A SetTime reply ends the loading dialog, and code 0 means success. The screen
            // finishes whether the reply is success or failure.
            case SetTime:
                mDialog.close();
                lgUtil.lgShowMsg(this,
                        this.getString(code == 0 ? R.string.ShowMsg_SyncTimeSuccess :R.string.ShowMsg_Fail));
                ActTime.this.finish();
                break;
        }
    }

    @Override
    public void onlxDlStateCbk(lxIpc mIpc, int Des, lxIpc.lxDlState Stat) {

    }

    @Override
    public void onlxCntStateCbk(lxIpc mIpc, int cntType) {

    }
}
