/*
 * Shows information read from the shared lxManager's current lxIpc in rows whose taps do nothing,
 * and offers restart and restore-settings buttons behind a confirmation prompt. onCreate binds the
 * rows, sizes them to the screen and fills them from mIpc.mBoard, and onNewIntent fills them
 * again. A button opens a prompt, and confirming it sends DevReboot or DevReset. A positive return
 * shows a loading dialog until onlxCmdCbk reports the result, after which the screen finishes.
 * Callbacks from mIpc and the top bar reach this activity only between onResume and onPause, which
 * register and clear it.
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

import java.util.Map;

import org.json.JSONObject;

public class ActDevInFo extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback, lxSetItem.Callback, lxIpc.Callback {
	/** Defines ----------------------------------------------------------------------------------- */
	private static final String TAG = "ActDevInFo";

	/**
	 * DialogMsgSeting tags the loading dialog shown after a command is sent; the other two tag the
	 * confirmation prompts, and onlxDialogCommit uses them to pick which command to send.
	 */
	private static final int DialogMsgSeting	= 100;
	private static final int DialogMsgRestart	= 101;
	private static final int DialogMsgReset		= 102;

	/**
	 * Uids passed to setType to tell the rows apart.
	 */
	private static final int eUidDevDid		= 1;
	private static final int eUidIpAddr		= 2;
	private static final int eUidMacAddr	= 3;
	private static final int eUidCntModel	= 4;
	private static final int eUidCntCount	= 5;
	/** End of Defines ---------------------------------------------------------------------------- */

	/** Constants --------------------------------------------------------------------------------- */
	private static final float		TVHSl	 	= 0.11f;
	/**
	 * Both are fractions of the screen height: IndSl gives the margin and TVHSl the top bar height
	 * used by lgSetLayoutPort.
	 */
	private static final float		IndSl		= 0.025f;

	private static final int		Marks_B		= 16;	//BMark
	private static final int		Marks_T		= 2;	//TMark
	private static final int		Marks_TI	= 6;
	private static final int		Marks_ITI	= 7;	
	/** Variables --------------------------------------------------------------------------------- */
	private lxManager		IpcMange	= lxManager.getInstance();
	/** End of Variables -------------------------------------------------------------------------- */
	/** Controls ---------------------------------------------------------------------------------- */
	private lxTopView	TopView		= null;

	private lxSetItem	DevDid		= null;
	private lxSetItem	IpAddr		= null;
	private lxSetItem	MacAddr		= null;
	private lxSetItem	CntModel	= null;
	private lxSetItem	CntCount	= null;

	private TextView	RestartBtn	= null;
	private TextView	ResetBtn	= null;

	private lxDialog	mDialog		= null;
	/** End of Controls --------------------------------------------------------------------------- */
	public ActDevInFo() {
		// The dialog is fetched once here and reused for both prompts and the loading dialog;
		// onStop closes it.
		mDialog		= lxDialog.getInstance();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		lgSetLayout();

		Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newest intent instead of the one that started the
		// activity.
		if( intent != null )
			setIntent(intent);

		if( IpcMange.mIpc != null ) {
			UpdataUi(IpcMange.mIpc.mBoard);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// setContentView must come before lgFindView, because findViewById searches this layout.
		// lgFindView must come before lgSetLayout and UpdataUi, which use the fields it fills.
		setContentView(R.layout.act_devinfo);
		// Registered with lgApplication here and handed back through finishActivity in onDestroy.
		lgApplication.getInstance().addActivity(this);
		lgUtil.setAttributes(this, true);
		lgFindView();
		lgSetLayout();
		if( IpcMange.mIpc != null ) {
			UpdataUi(IpcMange.mIpc.mBoard);
		}
	}

	@Override
	public void onBackPressed() {
		onReturnBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( IpcMange.mIpc != null ) {
			// Makes this the receiver of mIpc's callbacks, so reboot and reset results reach
			// onlxCmdCbk only while the screen is resumed.
			IpcMange.mIpc.Interface = this;
		}
		TopView.Interface = this;
		Log.i(TAG, "onResume: ");
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so no top bar or mIpc callback arrives on a paused screen.
		TopView.Interface = null;
		if( IpcMange.mIpc != null ) {
			IpcMange.mIpc.Interface = null;
		}
		super.onPause();
		Log.i(TAG, "onPause: ");
	}

	@Override
	protected void onStop() {
		// Closes any prompt or loading dialog still open once the screen is no longer visible.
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

	private void lgFindView() {
		TopView 	= findViewById(R.id.ActDevInFoTopView);
		TopView.SetText(getString(R.string.SetUpLText_DevInFo));
		TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
		TopView.LeftImg().setVisibility(View.VISIBLE);
		TopView.RightImg().setVisibility(View.GONE);

		DevDid		= findViewById(R.id.ActDevInFoDid);
		IpAddr		= findViewById(R.id.ActDevInFoIpaddr);
		MacAddr		= findViewById(R.id.ActDevInFoMacaddr);
		CntModel	= findViewById(R.id.ActDevInFoCntModel);
		CntCount	= findViewById(R.id.ActDevInFoCntCount);

		RestartBtn	= findViewById(R.id.ActDevInFoRestartBtn);
		ResetBtn	= findViewById(R.id.ActDevInFoResetBtn);

		// Every row gets Marks_T, -1 and its title; only the uid differs.
		DevDid.setType(eUidDevDid,	Marks_T, -1, getString(R.string.SetUpLText_DevID));
		IpAddr.setType(eUidIpAddr, 	Marks_T, -1, getString(R.string.SetUpLText_DevIPAddr));
		MacAddr.setType(eUidMacAddr,Marks_T, -1, getString(R.string.SetUpLText_DevMACAddr));
		CntModel.setType(eUidCntModel,Marks_T, -1, getString(R.string.SetUpLText_DevCntInFo));
		CntCount.setType(eUidCntCount,Marks_T, -1, getString(R.string.SetUpLText_CntCount));
	}

	/**
	 * A null board returns early and leaves the rows showing their previous text. The count
	 * becomes text by concatenation, so a CntNum of 3 shows as "3".
	 */
	private void UpdataUi(lxIpc.Board mBoard) {
		if( mBoard== null )
			return;

		DevDid.setRText(IpcMange.mIpc == null ? null : IpcMange.mIpc.getDid());
		IpAddr.setRText(mBoard.IpAdr);
		MacAddr.setRText(mBoard.MacAdr);
		CntModel.setRText(mBoard.getCntModel(this));
		CntCount.setRText(""+mBoard.CntNum);
	}

	private void lgSetLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Landscape gets the same layout, since lgSetLayoutLand just calls lgSetLayoutPort.
		boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if(isPort)
			lgSetLayoutPort(dm);
		else
			lgSetLayoutLand(dm);
	}

	/**
	 * Worked example for a 1080 x 2000 px screen without a notch. The margin is 50 and the top bar
	 * 220. Rows are 132 high, at tops 270, 402, 534, 666 and 798. Buttons are 980 wide and 145.2
	 * high; Restart is at 1062 and Reset at 1257.2.
	 */
	private void lgSetLayoutPort(DisplayMetrics dm) {
		boolean isNotch = lgUtil.isNotchScreen(this);
		float mBarH = lgUtil.getBarHeight(this);

		float SceenW = dm.widthPixels;
		// On notch screens the bar height is added, so every fraction below is taken of the larger
		// height.
		float SceenH = dm.heightPixels+(isNotch ? mBarH : 0);
		float mSpace = SceenH*(IndSl);

		float mTVTH = SceenH*(TVHSl);
		//top fl
		lgUtil.setViewFLayout(0, 0, SceenW,  mTVTH, TopView);

		float mIHTH = mTVTH*(0.6f);
		float mTop = mTVTH+mSpace;
		float mBtnH = mIHTH*1.1f;
		lgUtil.setViewFLayout(0, mTop, SceenW, mIHTH, DevDid);
		mTop += mIHTH;
		lgUtil.setViewFLayout(0, mTop, SceenW, mIHTH, IpAddr);
		mTop += mIHTH;
		lgUtil.setViewFLayout(0, mTop, SceenW, mIHTH, MacAddr);
		mTop += mIHTH;
		lgUtil.setViewFLayout(0, mTop, SceenW, mIHTH, CntModel);
		mTop += mIHTH;
		lgUtil.setViewFLayout(0, mTop, SceenW, mIHTH, CntCount);
		// Advancing by two row heights leaves one empty row between CntCount and the Restart
		// button.
		mTop += mIHTH*2f;
		// CntCount is the last row, so its bottom line is hidden.
		CntCount.HidBLine(true);

		float mBtnW = SceenW-mSpace*2f;
		lgUtil.setViewFLayout(mSpace, mTop, mBtnW, mBtnH, RestartBtn);
		// Reset sits one button height plus one margin below Restart.
		lgUtil.setViewFLayout(mSpace, mTop+(mBtnH+mSpace), mBtnW, mBtnH, ResetBtn);

		// Text size in pixels is the button height over 2.5, e.g. 145.2 / 2.5 ≈ 58 px.
		RestartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBtnH/(2.5f));
		ResetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBtnH/(2.5f));

		// Corner radius is a quarter of the button height, e.g. 36.3 px for a 145.2 px button.
		lgUtil.setRadius(lgUtil.getColor(this, R.color.TextColor6B), 0, 0, mBtnH/4f, RestartBtn);
		lgUtil.setRadius(lgUtil.getColor(this, R.color.TextColor6B), 0, 0, mBtnH/4f, ResetBtn);

		lgUtil.setTextClickClr(this, RestartBtn, 0xffffffff, 0xff000000);
		lgUtil.setTextClickClr(this, ResetBtn, 0xffffffff, 0xff000000);
	}

	private void lgSetLayoutLand(DisplayMetrics dm) {
		lgSetLayoutPort(dm);
	}

	/**
	 * The rows here only display values, so their taps are ignored.
	 */
	@Override
	public void onlxSetItemCallback(lxSetItem mItem) {
	}

	//-------------------------------------------- Button click
	public void OnDevInFoRestartClick(View v) {
		// Only asks for confirmation; the reboot is sent from onlxDialogCommit when the user
		// commits DialogMsgRestart.
		mDialog.showPrompt(this, this, DialogMsgRestart, getString(R.string.lgDPrompt_MakeSureRestartDev));
	}

	public void OnDevInFoResetBtnClick(View v) {
		mDialog.showPrompt(this, this, DialogMsgReset, getString(R.string.lgDPrompt_MakeSureRestoreSet));
	}

	@Override
	public void onlxDialotChose(int dialogId, Map.Entry<String, Integer> entry) {
	}

	@Override
	public void onlxDialogTimeOut(int dialogId) {
		// Reached when the dialog reports a timeout, such as the loading dialog waiting for a
		// reply. It closes the dialog and shows a timeout message.
		mDialog.close();
		lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
	}

	@Override
	public void onlxDialogDismiss(int dialogId) {
	}

	@Override
	public void onlxDialogCommit(int dialogId) {
		// ret stays -1 when there is no mIpc, so the send counts as failed.
		int ret = -1;
		String mStr = null;

		switch (dialogId) {
		case DialogMsgRestart:
			ret = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.DevReboot();
			mStr = getString(R.string.ShowMsg_DevRestartIng);
			break;

		case DialogMsgReset:
			ret = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.DevReset();
			mStr = getString(R.string.ShowMsg_RestoreSetting);
			break;

		// Any other id, including the loading dialog's DialogMsgSeting, does nothing.
		default:
			return;
		}

		// Only a positive return counts as sent. It shows a loading dialog with a timeout value of
		// 15000, which lasts until onlxCmdCbk or onlxDialogTimeOut. A zero or negative return
		// shows the failure message and closes the dialog.
		if( ret > 0 )
			mDialog.showLoad(this,  this, DialogMsgSeting, 15000, mStr);
		else {
			lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
			mDialog.close();
		}
	}

	@Override
	public void onlxDialogCancel(int dialogId) {
	}

	@Override
	public void OnlxTopViewBtnClick(lxTopView mtopView, lxTopView.Type mType) {
		if( mType == lxTopView.Type.Left )
    		onReturnBtn();
	}

	/**
	 * The back key and the top bar's left button both end up here and just finish the screen.
	 */
	private void onReturnBtn() {
		finish();
	}
	//===========================================================
	@Override
	public void onlxCmdCbk(lxIpc mIpc, int code, lxIpc.Cmd.Cid mCid) {
		String mStr = null;

		switch (mCid) {
		case Reset:
			mStr = code == 0 ? getString(R.string.ShowMsg_RestoreSetSuccess) : getString(R.string.ShowMsg_Fail);
			lgUtil.lgShowMsg(this, mStr);
			mDialog.close();
			finish();
			break;

		case Reboot:
			mStr = code == 0 ? getString(R.string.ShowMsg_DevRestartIng) : getString(R.string.ShowMsg_Fail);
			lgUtil.lgShowMsg(this, mStr);
			mDialog.close();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The remaining lxIpc callbacks have nothing to update on this screen.
	 */
	@Override
	public void onJsonCmdCallback(lxIpc mIpc, JSONObject mJson) {
	}

	@Override
	public void onlxCntStateCbk(lxIpc mIpc, int state) {
	}

	@Override
	public void onlxDlStateCbk(lxIpc mIpc, int mCode, lxIpc.lxDlState mState) {
	}

	@Override
	public void onlxStreamCbk(lxIpc mIpc, lxIpc.lxFrameInFo InFo) {
	}
}
