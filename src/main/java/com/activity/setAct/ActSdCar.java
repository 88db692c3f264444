/*
 * Shows the recording and SD card settings of the manager's current camera and sends changes to
 * it. The rows are filled by UpdataUi from the lxIpc's mTFCar data, on create and on every new
 * intent. The activity is the lxIpc, top bar and row callback only while resumed. A change runs in
 * two steps: a tapped row or the format button sends a command at once or opens a dialog whose
 * result sends it. A positive return shows a 15 s loading dialog, and the later SetTFCar or
 * FormatTF command callback closes it, shows the result and finishes. IpcMange.mIpc is read anew
 * at each use, and null is handled as a failure or skipped.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActSdCar extends lgBaseActivity implements	lxTopView.Callback, lxDialog.Callback,  lxSetItem.Callback, lxIpc.Callback {
	private final static String TAG = "ActSdCar";

	private lxManager IpcMange = lxManager.getInstance();
	private lxTopView TopView = null;
	private lxSetItem SdState = null;
	private lxSetItem AudioRec = null;
	private lxSetItem VRecRes = null;
	private lxSetItem SdRecCycle = null;
	private lxSetItem SdCapacity = null;
	private lxSetItem SdUsed = null;
	private lxSetItem SdSurplus = null;
	private TextView SdFormatBtn = null;
	/**
	 * Shared dialog instance. Its uid tells the dialog callbacks which action is answering, and
	 * onStop closes it.
	 */
	private lxDialog mDialog = lxDialog.getInstance();

	private final static float TVHSl = 0.11f;
	private final static float IndSl = 0.025f;

	/**
	 * Row uids given to setType and read back through getUid in onlxSetItemCallback.
	 */
	private static final int eUidSdState 	= 1;
	private static final int eUidAudioRec 	= 2;
	private static final int eUidVRecRes 	= 3;
	private static final int eUidSdRecCycle = 4;
	private static final int eUidSdCapacity = 5;
	private static final int eUidSdUsed 	= 6;
	private static final int eUidSdSurplus 	= 7;
	/**
	 * Style values passed as the second argument of lxSetItem.setType.
	 */
	private static final int Marks_T 	= 2;
	private static final int Marks_TI 	= 6;
	private static final int Marks_ITI 	= 7;
	private static final int Marks_B 	= 16;
	
	/**
	 * DialogMsgSeting marks the loading dialogs; the others mark the prompt and chooser dialogs
	 * whose results are handled below.
	 */
	private static final int DialogMsgSeting 	= 100;
	private static final int DialogMsgVRecRes 	= 101;
	private static final int DialogMsgRecCycle 	= 102;
	private static final int DialogMsgSdFormat 	= 103;

	//屏幕方向切换
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		lgSetLayout();

		int orientation = getResources().getConfiguration().orientation;
		Log.d(TAG, "onConfigurationChanged: "+(orientation == Configuration.ORIENTATION_PORTRAIT));
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if(intent!=null){
			setIntent(intent);
		}

		// Refreshes the rows from the current camera data whenever the activity is brought back by
		// a new intent.
		if(IpcMange.mIpc != null){ UpdataUi(IpcMange.mIpc.mTFCar); }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_sdcar);
		lgApplication.getInstance().addActivity(this);
		lgUtil.setAttributes(this,true);
		lgFindView();
		lgSetLayout();
		if(IpcMange.mIpc != null){ UpdataUi(IpcMange.mIpc.mTFCar); }
	}

	@Override
	public void onBackPressed() {
		onReturnBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(IpcMange.mIpc != null){
			IpcMange.mIpc.Interface = this;
		}
		TopView.Interface = this;

		// Only these four rows get the row callback; the three size rows are display only.
		SdState.setInterface(this);
		AudioRec.setInterface(this);
		VRecRes.setInterface(this);
		SdRecCycle.setInterface(this);
		Log.i(TAG, "onResume: ");
	}

	@Override
	protected void onPause() {
		TopView.Interface = null;
		if(IpcMange.mIpc != null){
			IpcMange.mIpc.Interface = null;
		}
		SdState.setInterface(null);
		AudioRec.setInterface(null);
		VRecRes.setInterface(null);
		SdRecCycle.setInterface(null);
		super.onPause();
		Log.i(TAG, "onPause: ");
	}
	
	@Override
	protected void onStop() {
		// Closing here keeps a pending loading or chooser dialog from staying up after the screen
		// is hidden.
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
	
	private void lgFindView(){
		/* 初始化TopView */
		TopView = findViewById(R.id.ActSdCarTopView);
		TopView.SetText(getString(R.string.SetUpLText_RecSet));
		TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
		TopView.LeftImg().setVisibility(View.VISIBLE);
		TopView.RightImg().setVisibility(View.GONE);
		
		SdState 	= findViewById(R.id.ActSdCarState);	
		AudioRec	= findViewById(R.id.ActSdCarAudioRec);
		VRecRes 	= findViewById(R.id.ActSdCarVRecRes);
		SdRecCycle 	= findViewById(R.id.ActSdCarRecCycle);
		SdCapacity 	= findViewById(R.id.ActSdCarCapacity);
		SdUsed 		= findViewById(R.id.ActSdCarUsed);
		SdSurplus 	= findViewById(R.id.ActSdCarSurplus);
		SdFormatBtn = findViewById(R.id.ActSdCarFormatBtn);

		SdState.setType(eUidSdState, Marks_T, -1, getString(R.string.SetSdCar_State));
		AudioRec.setType(eUidAudioRec, Marks_B, -1, getString(R.string.SetSdCar_AudioRec));
		VRecRes.setType(eUidVRecRes, Marks_TI, -1, getString(R.string.SetSdCar_VRecRes));
		SdRecCycle.setType(eUidSdRecCycle, Marks_TI, -1, getString(R.string.SetSdCar_Cycle));
		SdCapacity.setType(eUidSdCapacity, Marks_T, -1, getString(R.string.SetUpLText_SdCapacity));
		SdUsed.setType(eUidSdUsed, Marks_T, -1, getString(R.string.SetUpLText_SdReUsed));
		SdSurplus.setType(eUidSdSurplus, Marks_T, -1, getString(R.string.SetUpLText_SdReNotUsed));
	}
	
	private void UpdataUi(lxIpc.TFCar TCar){
		// With no data the rows keep whatever they showed before.
		if(TCar == null){return;}
		SdState.setRText(TCar.getState(this) );
		// Any nonzero bARec shows the switch as on.
		AudioRec.setOnOff(TCar.bARec != 0);
		VRecRes.setRText(TCar.vres.getCurKey() );
		SdRecCycle.setRText(TCar.vcycle.getCurKey() );
		SdCapacity.setRText(lgUtil.getSizeStr(TCar.TotalSp) );
		SdUsed.setRText(lgUtil.getSizeStr(TCar.getUsedSp()) );
		SdSurplus.setRText(lgUtil.getSizeStr(TCar.FreeSp) );
	}
	
	private void lgSetLayout(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int orientation = getResources().getConfiguration().orientation;
		boolean isp = orientation == Configuration.ORIENTATION_PORTRAIT;
		if(isp) { lgSetLayoutPort(dm); }
		else { lgSetLayoutLand(dm); }
	}
	private void lgSetLayoutPort(DisplayMetrics dm){
		boolean NotchScreen = lgUtil.isNotchScreen(this);
		float sh = lgUtil.getBarHeight(this);
		float w = dm.widthPixels;
		float h = dm.heightPixels + (NotchScreen?sh:0);
		float Ind = h*IndSl;
		float TVH = h*TVHSl;
		float QCH = h*0.4f;
		float ch = Math.min(QCH,w*0.7f);
		float l = 0, t = 0;
		lgUtil.setViewFLayout(0, 0, w, TVH, TopView);
		// Rows are stacked 0.6*TVH tall below the bar. With h=2000, TVH=220, Ind=50 and rows 132
		// px tall, the first row starts at 270.
		t = TVH + Ind;
		lgUtil.setViewFLayout(0, t, w, TVH*0.6f, SdState);
		t += TVH*0.6f;
		lgUtil.setViewFLayout(0, t, w, TVH*0.6f, AudioRec);
		t += TVH*0.6f;
		lgUtil.setViewFLayout(0, t, w, TVH*0.6f, VRecRes);
		t += TVH*0.6f;
		lgUtil.setViewFLayout(0, t, w, TVH*0.6f, SdRecCycle);
		// An extra Ind gap separates the three size rows from the settings rows; in the example
		// SdCapacity starts at 666+132+50=848.
		t += TVH*0.6f + Ind;
		// Turns off the bottom line of the last row before that gap.
		SdRecCycle.HidBLine(true);
		lgUtil.setViewFLayout(0, t, w, TVH*0.6f, SdCapacity);
		t += TVH*0.6f;
		lgUtil.setViewFLayout(0, t, w, TVH*0.6f, SdUsed);
		t += TVH*0.6f;
		lgUtil.setViewFLayout(0, t, w, TVH*0.6f, SdSurplus);
		
		l = Ind;
		// The button sits 1.7 row heights below the last row's top. In the example
		// t=1112+224.4=1336.4 and its height is 145.2 px, so the text size is 58.08 px and the
		// radius is 36.3.
		t = t + TVH*0.6f*1.7f;
		ch = TVH*0.6f*1.1f;
		lgUtil.setViewFLayout(l, t, w-2*Ind, ch, SdFormatBtn);
		SdFormatBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ch/2.5f);
		lgUtil.setRadius(lgUtil.getColor(this, R.color.TextColor6B), 0, 0, ch/4, SdFormatBtn);
		lgUtil.setTextClickClr(this, SdFormatBtn, 0xFFFFFFFF, 0xFF000000);
	}
	private void lgSetLayoutLand(DisplayMetrics dm){
		lgSetLayoutPort(dm);
	}

	/**
	 * Only opens a confirmation prompt; the format command is sent from onlxDialogCommit.
	 */
	public void OnSdCarFormatBtnClick(View v){
		mDialog.showPrompt(this,this,DialogMsgSdFormat,getString(R.string.lgDPrompt_MakeSureFormatSdCar));
	}
	@Override
	public void onlxDialogTimeOut(int Uid) {
		// A timed-out loading dialog is closed without a result message; the screen stays open.
		mDialog.close();
	}

	@Override
	public void onlxDialogCommit(int Uid) {
		int Ret = 0;
		if(Uid == DialogMsgSdFormat){
			// Only a positive return counts as sent. Zero, a negative value, or -1 when there is
			// no camera shows the failure message.
			Ret = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.SdFormat();
			if(Ret > 0){
				mDialog.showLoad(this,this,DialogMsgSeting,15*1000,getString(R.string.ShowMsg_SdCarFormating));
				return;
			}
			lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_Fail));
		}
		// Reached after a failed format and for any other committed uid, so the prompt is always
		// closed.
		mDialog.close();
	}

	@Override
	public void onlxDialogCancel(int Uid) {
	}

	@Override
	public void onlxDialogDismiss(int Uid) {
	}

	@Override
	public void onlxDialotChose(int Uid, Map.Entry<String, Integer> Val) {
		int Ret = 0;
		if(Uid == DialogMsgVRecRes){
			// The chosen entry's integer is sent as is: a vres map value, or for the cycle list
			// the position built in onlxSetItemCallback.
			Ret = IpcMange.mIpc != null?IpcMange.mIpc.setVRecRes(Val.getValue()):-1;
		} else if(Uid == DialogMsgRecCycle){
			Ret = IpcMange.mIpc != null?IpcMange.mIpc.setVCycle(Val.getValue()):-1;
		} else {
			return;
		}
		if(Ret > 0){
			mDialog.showLoad(this,this,DialogMsgSeting,15*1000,getString(R.string.ShowMsg_Setting));
		} else {
			lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_Fail));
			mDialog.close();
		}
	}

	@Override
	public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
		switch (type){
			case Left:		onReturnBtn();	break;
			// The right button is hidden in lgFindView, so nothing is done for it.
			case Right:						break;
		}
	}
	
	private void onReturnBtn(){
		finish();
	}

	@Override
	public void onlxStreamCbk(lxIpc Ipc, lxIpc.lxFrameInFo Frame) {
	}

	@Override
	public void onlxCmdCbk(lxIpc Ipc, int result, lxIpc.Cmd.Cid Cmd) {
		switch (Cmd){
			case SetTFCar:
				mDialog.close();
				// Result 0 means success. Either way the loading dialog closes and the screen
				// finishes, and the next visit rereads the data.
				lgUtil.lgShowMsg(this,result == 0?getString(R.string.ShowMsg_SyncTimeSuccess):getString(R.string.ShowMsg_Fail));
				finish();
				break;
			case FormatTF:
				mDialog.close();
				lgUtil.lgShowMsg(this,result == 0?getString(R.string.ShowMsg_SdCarFormatSuccess):getString(R.string.ShowMsg_Fail));
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onlxDlStateCbk(lxIpc Ipc, int Rate, lxIpc.lxDlState State) {
	}

	@Override
	public void onlxCntStateCbk(lxIpc Ipc, int State) {
	}

	@Override
	public void onJsonCmdCallback(lxIpc Ipc, JSONObject josn) {
	}

	@Override
	public void onlxSetItemCallback(lxSetItem Item) {
		// -1 stays the result when there is no camera, which leads to the failure message.
		int Ret = -1;
		if(Item == null){return;}
		int uid = Item.getUid();
		switch (uid){
			case eUidAudioRec:
				// The request asks for the opposite of the switch state currently held in mTFCar.
				Ret = IpcMange.mIpc == null?-1:IpcMange.mIpc.setAudioRec(!(IpcMange.mIpc.mTFCar.bARec != 0));
				if(Ret > 0){
					mDialog.showLoad(this,this,DialogMsgSeting,15*1000,getString(R.string.ShowMsg_Setting));
					return;
				}
				lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_Fail));
				break;
			case eUidVRecRes:
				if(IpcMange.mIpc == null){return;}
				// The chooser lists vres.mMap and preselects the current key; the choice comes
				// back in onlxDialotChose.
				mDialog.showChose(this,this,DialogMsgVRecRes,IpcMange.mIpc.mTFCar.vres.mMap, IpcMange.mIpc.mTFCar.vres.getCurKey());
				break;
			case eUidSdRecCycle:
				if(IpcMange.mIpc == null){return;}
				// Maps each cycle's text to its list position, with "0" shown as the close text.
				// For Cycles [0, 3, 5] the map is {close: 0, "3": 1, "5": 2}, and a repeated text
				// keeps only its last position.
				Map<String, Integer> map = new HashMap<>();
				for (int i = 0; i < IpcMange.mIpc.mTFCar.vcycle.Cycles.size(); i++) {
					String Key = IpcMange.mIpc.mTFCar.vcycle.Cycles.get(i).toString();
					if("0".equals(Key)){
						Key = getString(R.string.SetUpList_Close);
					}
					map.put(Key,i);
				}
				mDialog.showChose(this,this,DialogMsgRecCycle,map, IpcMange.mIpc.mTFCar.vcycle.getCurKey());
				break;
			default:
				break;
		}
	}

}
