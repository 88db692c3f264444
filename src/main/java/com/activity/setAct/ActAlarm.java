/*
 * Lets the user view and change three alarm levels taken from the current lxIpc's mAlarm: motion
 * detection, g-sensor and parking monitor. UpdataUi labels each row with its current level and
 * hides any row whose curVl is -1, and lgSetLayout then stacks only the visible rows. Tapping a
 * row opens a choice dialog listing that setting's levels. A choice sends setMotion, setGsensor or
 * setParking and shows a 15 second loading dialog. The device's SetAlarm command callback closes
 * that dialog, reports success or failure and finishes the activity. Listeners are attached in
 * onResume and detached in onPause.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActAlarm extends lgBaseActivity implements lxTopView.Callback,lxDialog.Callback,lxSetItem.Callback,lxIpc.Callback
{
    private static final String TAG = "ActAlarm";
    /**
     * Dialog uids. 100 tags the loading dialog, and 101–103 tag the choice dialog for each setting
     * so onlxDialotChose can dispatch on them.
     */
    private static final int DialogMsgSeting = 100;
    private static final int DialogMsgMotionSel = 101;
    private static final int DialogMsgGsensorSel = 102;
    private static final int DialogMsgParkingSel = 103;
    /**
     * Row uids returned by lxSetItem.getUid() and matched in onlxSetItemCallback.
     */
    private static final int eUidMotion = 1;
    private static final int eUidGsensor = 2;
    private static final int eUidParking = 3;
    private static final int Marks_T = 2;
    private static final int Marks_B = 16;
    private static final int Marks_ITI = 7;
    private static final int Marks_TI =6;
    private static final float TVHSl=0.11f; 
    private static final float IndSl=0.025f;

    private lxManager IpcMange = lxManager.getInstance();

    /* 界面资源定义 */
    private lxTopView TopView = null;
    private lxSetItem motionIt = null;  /**< 移动侦测 */
    private lxSetItem gsensorIt = null; /**< 重力感应 */
    private lxSetItem parkingIt = null; /**< 停车监控 */

    /**
     * Shared instance obtained from lxDialog.getInstance(). onStop closes whatever it is showing.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    //region 需要重新设置横竖屏的方法
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        lgSetLayout();

        boolean vertical = getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: "+vertical);
    }
    //endregion

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if(intent!=null)
        {
            setIntent(intent);
        }

        if(IpcMange.mIpc!=null)
        {
            UpdataUi(IpcMange.mIpc.mAlarm);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //激活屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_alarm);

        /* 将此 Activity 添加到 Activity 管理列表 */
        lgApplication.getInstance().addActivity(this);

        lgUtil.setAttributes(this,true);

        lgFindView();

        // UpdataUi must run before lgSetLayout, because the layout places a row only if UpdataUi
        // left it VISIBLE.
        if(IpcMange.mIpc!=null)
        {
            UpdataUi(IpcMange.mIpc.mAlarm);
        }

        lgSetLayout();
    }

    @Override
    public void onBackPressed() {
        this.onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(IpcMange.mIpc!=null)
        {
            // Registering as the device callback lets onlxCmdCbk receive the SetAlarm reply. It is
            // cleared in onPause, so it is wired only while this screen is resumed.
            IpcMange.mIpc.Interface=this;
        }

        TopView.Interface=this;
        motionIt.setInterface(this);
        gsensorIt.setInterface(this);
        parkingIt.setInterface(this);

        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface=null;

        if(IpcMange.mIpc!=null)
        {
            IpcMange.mIpc.Interface=null;
        }

        motionIt.setInterface(null);
        gsensorIt.setInterface(null);
        parkingIt.setInterface(null);

        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        // Any dialog opened through the shared instance is closed when the screen stops.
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

    //region 界面资源操作
    private void lgFindView() {
        /* 查找 View 控件 */

        TopView = findViewById(R.id.ActAlarmTopView);
        TopView.SetText(getString(R.string.SetUpLText_AlarmSet)); /**< 告警设置 */
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return); /**< 返回 */
        TopView.LeftImg().setVisibility(View.VISIBLE);
        // There is no save button, because each choice is sent to the device as soon as it is
        // picked.
        TopView.RightImg().setVisibility(View.GONE); /**< 不显示保存 */

        motionIt=findViewById(R.id.ActAlarmMotion);
        gsensorIt=findViewById(R.id.ActAlarmGsensor);
        parkingIt=findViewById(R.id.ActAlarmParking);

        motionIt.setType(eUidMotion,Marks_TI,-1,getString(R.string.SetAlarm_Motion)); /**< 移动侦测 */
        gsensorIt.setType(eUidGsensor,Marks_TI,-1,getString(R.string.SetAlarm_Gsensor)); /**< 重力感应 */
        parkingIt.setType(eUidParking,Marks_TI,-1,getString(R.string.SetAlarm_Parking)); /**< 停车监控 */
    }
    //endregion

    //region 界面资源更新
    private void UpdataUi(lxIpc.Alarm item){

        if( item == null )
        {
            return;
        }

        // getLeveStr turns each setting's current key into the label shown on the row.
        motionIt.setRText(lxIpc.Alarm.getLeveStr(this,item.motion.getCurKey()));
        gsensorIt.setRText(lxIpc.Alarm.getLeveStr(this,item.gsensor.getCurKey()));
        parkingIt.setRText(lxIpc.Alarm.getLeveStr(this,item.parking.getCurKey()));

        // A curVl of -1 hides the row, and lgSetLayoutPort then skips it.
        motionIt.setVisibility(item.motion.curVl==-1?View.GONE:View.VISIBLE); /**< 移动侦测 */
        gsensorIt.setVisibility(item.gsensor.curVl==-1?View.GONE:View.VISIBLE); /**< 重力感应 */
        parkingIt.setVisibility(item.parking.curVl==-1?View.GONE:View.VISIBLE); /**< 停车监控 */

    }
    //endregion

    //region 界面布局
    private void lgSetLayout() {

        DisplayMetrics dm=getResources().getDisplayMetrics(); /**< 获取屏幕信息 */
        boolean vertical = getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT; /**< 是否是竖屏 */

        if (vertical){
            lgSetLayoutPort(dm);
        }
        else{
            lgSetLayoutLand(dm);
        }

    }

    private void lgSetLayoutPort(DisplayMetrics dm) {
        boolean notch = lgUtil.isNotchScreen(this);
        float ah = lgUtil.getBarHeight(this);
        float w=dm.widthPixels;
        float h=dm.heightPixels + (notch ? ah : 0);

        // Worked sizes for h = 2000: gap hs = 50, title tvh = 220, row height tvh2 = 132.
        float hs=h*IndSl;
        float tvh=h*TVHSl; /**< 标题高度 */
        float tvh2=tvh*0.6f; /**< 按钮和文字等的高度 */

        //标题
        lgUtil.setViewFLayout(0, 0, w, tvh, TopView); /**< 标题栏 */

        //移动侦测
        tvh=tvh+hs;
        // Rows start one gap below the title, and each visible row pushes the next one down by
        // tvh2. At h = 2000 with all three visible, they sit at 270, 402 and 534. With motion
        // hidden, g-sensor moves up to 270 and parking to 402. last tracks the lowest row placed.
        lxSetItem last=null;
        if(motionIt.getVisibility()==View.VISIBLE)
        {
            lgUtil.setViewFLayout(0, tvh, w, tvh2, motionIt);
            tvh=tvh+tvh2;
            last=motionIt;
        }

        //重力感应
        if(gsensorIt.getVisibility()==View.VISIBLE)
        {
            lgUtil.setViewFLayout(0, tvh, w, tvh2, gsensorIt);
            tvh=tvh + tvh2;
            last=gsensorIt;
        }

        //停车监控
        if(parkingIt.getVisibility()==View.VISIBLE)
        {
            // Parking is always the lowest row, so tvh is not advanced after it.
            lgUtil.setViewFLayout(0, tvh, w, tvh2, parkingIt);
            last=parkingIt;
        }
        // HidBLine(true) is applied to the bottom visible row only. When all three rows are
        // hidden, there is nothing to call it on.
        if(last!=null)
        {
            last.HidBLine(true);
        }
    }

    private void lgSetLayoutLand(DisplayMetrics dm) {
        lgSetLayoutPort(dm);
    }
    //endregion

    //region 按钮回调
    @Override
    public void onlxDialogCancel(int uid) {
        
    }

    @Override
    public void onlxDialotChose(int uid, Map.Entry<String, Integer> it) {
        // ret stays -1 when no device is present. Only a positive return counts as a sent request.
        int ret=-1;
        switch (uid)
        {
            case DialogMsgMotionSel: /**< 移动侦测参数 */
            {
                ret=IpcMange.mIpc!=null?IpcMange.mIpc.setMotion(it.getValue()):-1;
            }
            break;
            case DialogMsgGsensorSel: /**< 重力感应参数 */
            {
                ret=IpcMange.mIpc!=null?IpcMange.mIpc.setGsensor(it.getValue()):-1;
            }
            break;
            case DialogMsgParkingSel: /**< 停车监控参数 */
            {
                ret=IpcMange.mIpc!=null?IpcMange.mIpc.setParking(it.getValue()):-1;
            }
            break;
            // Choices from any other dialog uid are ignored, and the dialog is left as it is.
            default:
            {
                return;
            }
        }

        if(ret>0)
        {
            // The loading dialog stays up until onlxCmdCbk closes it on the SetAlarm reply, or
            // onlxDialogTimeOut closes it after 15000 ms.
            mDialog.showLoad(this,this, DialogMsgSeting,15000L,getString(R.string.ShowMsg_Setting)); /**< 正在设置 */
        }
        else
        {
            // A return of 0 or less, including the -1 for no device, shows the failure message and
            // closes the dialog at once.
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
            mDialog.close();
        }
    }

    @Override
    public void onlxDialogCommit(int uid) {
        
    }

    @Override
    public void onlxDialogTimeOut(int uid) {
        // A timeout closes the loading dialog without a message. The screen stays open and the
        // rows are not refreshed.
        mDialog.close();
    }

    @Override
    public void onlxDialogDismiss(int uid) {

    }

	@Override
	public void OnlxTopViewBtnClick(lxTopView v, lxTopView.Type btn) {
		if(btn==lxTopView.Type.Left)
		{
			onReturnBtn();
		}
	}

    private void onReturnBtn()
    {
        /* 返回上一个 Activity */
        this.finish();
    }

    //endregion

    @Override
    public void onlxSetItemCallback(lxSetItem it) {

        // Taps are ignored when no device is present, since every case reads mIpc.mAlarm.
        if( it == null || IpcMange.mIpc == null ) {
            return;
        }

        switch (it.getUid())
        {
            case eUidMotion:
            {
                // Builds a label-to-value map for the choice dialog. Each raw key of the setting's
                // mMap becomes its getLeveStr label, and the integer value is kept for the later
                // set call. Keys that produce the same label collapse into one entry, and HashMap
                // gives the list no fixed order.
                Map<String, Integer> lt=new HashMap<>();
                for (Map.Entry<String, Integer> v : IpcMange.mIpc.mAlarm.motion.mMap.entrySet())
                {
                    String key=lxIpc.Alarm.getLeveStr(this,v.getKey());
                    lt.put(key,v.getValue());
                }
                // The current key's label is passed in the same form as the map keys, so it can
                // match one of them.
                mDialog.showChose(this,this, DialogMsgMotionSel,lt,lxIpc.Alarm.getLeveStr(this,IpcMange.mIpc.mAlarm.motion.getCurKey()));
            }
            break;
            // Same steps as the motion case, over gsensor.mMap with DialogMsgGsensorSel.
            case eUidGsensor:
            {
                Map<String, Integer> lt=new HashMap<>();
                for (Map.Entry<String, Integer> v : IpcMange.mIpc.mAlarm.gsensor.mMap.entrySet())
                {
                    String key=lxIpc.Alarm.getLeveStr(this,v.getKey());
                    lt.put(key,v.getValue());
                }
                mDialog.showChose(this,this, DialogMsgGsensorSel,lt,lxIpc.Alarm.getLeveStr(this,IpcMange.mIpc.mAlarm.gsensor.getCurKey()));
            }
            break;
            // Same steps again, over parking.mMap with DialogMsgParkingSel.
            case eUidParking:
            {
                Map<String, Integer> lt=new HashMap<>();
                for (Map.Entry<String, Integer> v : IpcMange.mIpc.mAlarm.parking.mMap.entrySet())
                {
                    String key=lxIpc.Alarm.getLeveStr(this,v.getKey());
                    lt.put(key,v.getValue());
                }
                mDialog.showChose(this,this, DialogMsgParkingSel,lt,lxIpc.Alarm.getLeveStr(this,IpcMange.mIpc.mAlarm.parking.getCurKey()));
            }
            break;

            default:
            {
                break;
            }
        }
    }

    //region lxIpc.Callback
    @Override
    public void onlxCntStateCbk(lxIpc Ipc, int Code){

    }

    @Override
    public void onlxDlStateCbk(lxIpc Ipc, int UIdx, lxIpc.lxDlState State){

    }

    @Override
    public void onlxCmdCbk(lxIpc Ipc, int ErrCode, lxIpc.Cmd.Cid Cid){
        // Only the SetAlarm reply is acted on; other command ids fall through to the empty
        // default.
        switch (Cid)
        {
            case SetAlarm: /**< 设置告警参数 */
            {
                mDialog.close();

                // ErrCode 0 means success, and any other code shows the failure message. Either
                // way, the activity finishes afterwards.
                boolean suc=ErrCode==0;
                lgUtil.lgShowMsg(this, getString(suc? R.string.ShowMsg_SyncTimeSuccess:R.string.ShowMsg_Fail)); /**< 设置成功 或 设置失败 */
                this.finish();
            }
            break;
            default:
            break;
        }
    }

    @Override
    public void onJsonCmdCallback(lxIpc Ipc, JSONObject msg) {

    }

    @Override
    public void onlxStreamCbk(lxIpc Ipc, lxIpc.lxFrameInFo Info) {

    }
    //endregion
}
