/*
 * Shows a Wdr on/off row and exposure and frequency choice rows for the values in the shared
 * lxIpc's mExtern, and sends changes to it. UpdataUi copies mExtern into the rows and hides a
 * choice row whose current value is -1. lgSetLayout then stacks only the visible rows. A tap
 * either sends the toggled Wdr value or opens a choice dialog whose pick onlxDialotChose sends. A
 * positive return shows a loading dialog until onlxCmdCbk reports SetExtern, then the screen
 * finishes; callbacks arrive only between onResume and onPause.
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

import java.util.Map;

import org.json.JSONObject;

public class ActOther extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback, lxSetItem.Callback, lxIpc.Callback {
	/** Defines ----------------------------------------------------------------------------------- */
	private static final String TAG = "ActOther";

	/**
	 * DialogMsgSeting tags the loading dialog; the other two tag the choice dialogs and route the
	 * picked value in onlxDialotChose.
	 */
	private static final int DialogMsgSeting		= 100;
	private static final int DialogMsgFrequencySel	= 101;
	private static final int DialogMsgExposureSel	= 102;

	/**
	 * Uids given to the rows in setType and matched in onlxSetItemCallback.
	 */
	private static final int eUidWdr		= 1;
	private static final int eUidExposure	= 2;
	private static final int eUidFrequency	= 3;
	/** End of Defines ---------------------------------------------------------------------------- */

	/** Constants --------------------------------------------------------------------------------- */
	private static final float		TVHSl	 	= 0.11f;
	/**
	 * Fractions of the screen height: IndSl for the margin, TVHSl for the top bar.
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
	private lxTopView	TopView	= null;

	private lxSetItem	WdrIt		= null;
	private lxSetItem	ExposureIt	= null;
	private lxSetItem	FrequencyIt	= null;

	private lxDialog	mDialog	= null;
	/** End of Controls --------------------------------------------------------------------------- */
	public ActOther() {
		// The dialog is fetched once and reused for the choice lists and the loading dialog;
		// onStop closes it.
		mDialog				= lxDialog.getInstance();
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
		// setIntent makes getIntent return this newest intent.
		if( intent != null )
			setIntent(intent);

		if( IpcMange.mIpc != null ) {
			UpdataUi(IpcMange.mIpc.mExtern);
		}
		// The rows' visibility may have changed, so they are stacked again, as in onCreate.
		lgSetLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_other);
		lgApplication.getInstance().addActivity(this);
		lgUtil.setAttributes(this, true);
		lgFindView();
		// UpdataUi must run before lgSetLayout, because the layout reads the row visibility
		// UpdataUi sets. In the other order a hidden row would still be given space.
		if( IpcMange.mIpc != null ) {
			UpdataUi(IpcMange.mIpc.mExtern);
		}
		lgSetLayout();
	}

	@Override
	public void onBackPressed() {
		onReturnBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( IpcMange.mIpc != null ) {
			// Makes this the receiver of mIpc's callbacks, so SetExtern results reach onlxCmdCbk
			// only while resumed.
			IpcMange.mIpc.Interface = this;
		}
		TopView.Interface = this;
		// Registers this as each row's callback so taps reach onlxSetItemCallback; onPause clears
		// them again.
		WdrIt.setInterface(this);
		ExposureIt.setInterface(this);
		FrequencyIt.setInterface(this);
		Log.i(TAG, "onResume: ");
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so no tap or mIpc callback reaches a paused screen.
		TopView.Interface = null;
		if( IpcMange.mIpc != null ) {
			IpcMange.mIpc.Interface = null;
		}
		WdrIt.setInterface(null);
		ExposureIt.setInterface(null);
		FrequencyIt.setInterface(null);
		super.onPause();
		Log.i(TAG, "onPause: ");
	}

	@Override
	protected void onStop() {
		// Closes any choice list or loading dialog left open when the screen stops being visible.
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
		TopView 	= 	findViewById(R.id.ActOtherTopView);
		TopView.SetText(getString(R.string.SetUpLText_OtherSet));
		TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
		TopView.LeftImg().setVisibility(View.VISIBLE);
		TopView.RightImg().setVisibility(View.GONE);

		WdrIt		= 	findViewById(R.id.ActOtherWdr);
		ExposureIt	= 	findViewById(R.id.ActOtherExposure);
		FrequencyIt	= 	findViewById(R.id.ActOtherfrequency);

		// WdrIt gets Marks_B and the two choice rows Marks_TI; the uid is what onlxSetItemCallback
		// switches on.
		WdrIt.setType(eUidWdr,		Marks_B, -1, getString(R.string.SetOther_Wdr));
		ExposureIt.setType(eUidExposure,  	Marks_TI, -1, getString(R.string.SetOther_Exposure));
		FrequencyIt.setType(eUidFrequency,Marks_TI, -1, getString(R.string.SetOther_Frequency));
	}

	/**
	 * A null mExtern returns early and leaves the rows unchanged. Each choice row shows getCurKey
	 * as its text and is hidden when curVl is -1. Any nonzero Wdr shows as on.
	 */
	private void UpdataUi(lxIpc.Extern mExtern) {
		if( mExtern == null )
			return;

		ExposureIt.setRText(mExtern.exposure.getCurKey());
		FrequencyIt.setRText(mExtern.frequency.getCurKey());

		WdrIt.setOnOff(	mExtern.Wdr  != 0);
	
		ExposureIt.setVisibility(mExtern.exposure.curVl == -1 ? 	View.GONE : View.VISIBLE);
		FrequencyIt.setVisibility(mExtern.frequency.curVl == -1 ? 	View.GONE : View.VISIBLE);
	}

	private void lgSetLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if(isPort)
			lgSetLayoutPort(dm);
		else
			lgSetLayoutLand(dm);
	}

	/**
	 * Worked example for a 1080 x 2000 px screen without a notch: margin 50, top bar 220, rows 132
	 * high. WdrIt is at 270 and ExposureIt at 402 when shown. FrequencyIt is at 534, or at 402
	 * when ExposureIt is hidden.
	 */
	private void lgSetLayoutPort(DisplayMetrics dm) {
		boolean isNotch = lgUtil.isNotchScreen(this);
		float mBarH = lgUtil.getBarHeight(this);

		float SceenW = dm.widthPixels;
		// On notch screens the bar height is added, so every fraction is taken of the larger
		// height.
		float SceenH = dm.heightPixels+(isNotch ? mBarH : 0);
		float mSpace = SceenH*(IndSl);

		float mTVTH = SceenH*(TVHSl);
		//top fl
		lgUtil.setViewFLayout(0, 0, SceenW,  mTVTH, TopView);

		float mItemH= mTVTH*(0.6f);
		float mTop = mTVTH+mSpace;
		lgUtil.setViewFLayout(0, mTop, SceenW,  mItemH, WdrIt);	mTop += mItemH;
		// Only visible rows are placed and advance mTop, so a hidden row leaves no gap.
		if( ExposureIt.getVisibility() == View.VISIBLE ) {
			lgUtil.setViewFLayout(0, mTop, SceenW, mItemH, ExposureIt); mTop += mItemH;
		}
		
		// The bottom line is hidden on whichever choice row is last. If both are hidden, WdrIt
		// keeps its line.
		if( FrequencyIt.getVisibility() == View.VISIBLE ) {
			lgUtil.setViewFLayout(0, mTop, SceenW, mItemH, FrequencyIt); mTop += mItemH;
			FrequencyIt.HidBLine(true);
		} else if( ExposureIt.getVisibility() == View.VISIBLE ) {
			ExposureIt.HidBLine(true);
		}
	}

	private void lgSetLayoutLand(DisplayMetrics dm) {
		lgSetLayoutPort(dm);
	}

	@Override
	public void onlxDlStateCbk(lxIpc mIpc, int mCode, lxIpc.lxDlState mState) {
	}

	@Override
	public void onlxSetItemCallback(lxSetItem mItem) {
		// Nothing happens without an item or without a current mIpc.
		if( mItem == null || IpcMange.mIpc == null )
			return;

		int ret = -1;
		switch (mItem.getUid()) {
		case eUidWdr:
			// Passes true only when Wdr is 0, so the request is the opposite of the current state;
			// e.g. Wdr 1 sends setWdr(false).
			ret = IpcMange.mIpc.setWdr(0 == IpcMange.mIpc.mExtern.Wdr);
			// Only a positive return counts as sent and shows the loading dialog; otherwise just
			// the failure message appears.
			if( ret > 0 )
    			mDialog.showLoad(this,  this, DialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
    		else {
    			lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
    		}
			break;
		case eUidExposure:
			// Opens a list built from the map with the current key passed in; the pick comes back
			// through onlxDialotChose as DialogMsgExposureSel.
			mDialog.showChose(this, this, DialogMsgExposureSel,
										IpcMange.mIpc.mExtern.exposure.mMap,
										IpcMange.mIpc.mExtern.exposure.getCurKey());
			break;
		case eUidFrequency:
			mDialog.showChose(this, this, DialogMsgFrequencySel,
										IpcMange.mIpc.mExtern.frequency.mMap,
										IpcMange.mIpc.mExtern.frequency.getCurKey());
			break;
		default:
			break;
		}
	}

	@Override
	public void onlxDialotChose(int dialogId, Map.Entry<String, Integer> entry) {
		// The chosen entry's integer value is what gets sent. A positive return shows the loading
		// dialog and returns early, so it stays open until onlxCmdCbk or a timeout. A failed send
		// or any other dialog id falls through to close the dialog.
		int ret = -1;
		switch (dialogId) {
		case DialogMsgFrequencySel:
			ret = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.setFrequency(entry.getValue());
			if( ret > 0 ) {
    			mDialog.showLoad(this,  this, DialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
    			return;
			}
    		else {
    			lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
    		}
    		break;
		case DialogMsgExposureSel:
			ret = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.setExposure(entry.getValue());
			if( ret > 0 ) {
    			mDialog.showLoad(this,  this, DialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
    			return;
			}
    		else {
    			lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
    		}
    		break;
		default:
			break;
		}
		mDialog.close();
	}

	@Override
	public void onlxDialogTimeOut(int dialogId) {
		// On timeout the dialog just closes, with no message.
		mDialog.close();
	}

	@Override
	public void onlxDialogDismiss(int dialogId) {
	}

	@Override
	public void onlxDialogCommit(int dialogId) {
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

		// Only SetExtern replies are handled; any other command id is ignored.
		switch (mCid) {
		case SetExtern:
			// A code of 0 means success. In both cases the dialog closes and the screen
			// finishes.
			mStr = code == 0 ? getString(R.string.ShowMsg_SyncTimeSuccess) : getString(R.string.ShowMsg_Fail);
			mDialog.close();
			lgUtil.lgShowMsg(this, mStr);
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
	public void onlxStreamCbk(lxIpc mIpc, lxIpc.lxFrameInFo InFo) {
	}
}
