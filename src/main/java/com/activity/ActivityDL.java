/*
 * Activity that shows a pager of download-list fragments, one per selector-bar tab, all working
 * against the shared device connection held in lxManager. onCreate sizes the top bar, body,
 * selector bar and pager from the screen height and builds one FrgmDl per tab, tagged with that
 * tab's Uid. If the selected tab's list has no page yet, it asks the connection for a directory
 * listing. Connection callbacks feed listing replies into every fragment and pass download-state
 * updates to each of them. The top-bar buttons switch edit mode, which locks paging. A polling
 * thread waits a set interval and then, if the card is online and no fragment is downloading, asks
 * the fragments in turn to start one waiting item.
 */
package com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralrira.AlbumEvenCbk;
import com.ralrira.FrgmDl;
import com.ralrira.FrgmPagerAdp;
import com.ralrira.lgViewPager;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSelBarView;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ActivityDL extends lgBaseActivity
    implements AlbumEvenCbk, lxIpc.Callback
    , FrgmDl.UpDataCbk
    , lxDialog.Callback
    , lxTopView.Callback
    , lxSelBarView.OnClick
    , ViewPager.OnPageChangeListener
{
    /**
     * Extra key read in onCreate. When the extra is true, and also when there are no extras (the
     * default), onDestroy disconnects the shared connection and sets it to null.
     */
    public static final String eIsDisCntIpcKey = "eIsDisCntIpcKey";
    /**
     * Fraction of the screen height given to the top bar. With a 1000px height the top bar is
     * 110px, the selector bar is 77px (0.7 of that), the body is 890px and the pager is 813px.
     */
    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;
    /**
     * Static, so it holds the pager height from the most recent onCreate, not a per-instance
     * value.
     */
    public static       float VPagerH = 0f;

    //------------------------------------------------------------
    private static final String TAG = "ActivityDL";
    /**
     * Identifies the loading dialog shown while a listing request is pending. onlxDialogTimeOut
     * matches on it to report a timeout.
     */
    private static final int DialogMsgGetFList = 256;
    /**
     * Identifies the stop-download prompt. Committing it finishes the activity.
     */
    private static final int DialogMsgStopDl   = 257;
    //------------------------------------------------------------

    private boolean IsDisCntIpc = true;
    private DisplayMetrics dmSize;
    /**
     * The shared manager's mIpc can be null or replaced, so each use reads it afresh and checks
     * it.
     */
    private lxManager mManager = lxManager.getInstance();
    private lxTopView TopView = null;
    private FrameLayout BotyView = null;
    private lxSelBarView SbarView = null;
    private lgViewPager mVPager = null;
    private FrgmPagerAdp FrgmAdp = null;
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * The single polling thread, or null when none is running. It is only changed through
     * startMThread and stopMThread.
     */
    private MyThread mThread = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Logs whether the new orientation is portrait before the layout is recomputed.
        Log.d(TAG, "onConfigurationChanged: " + (ActivityDL.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));

        lgSetLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on. The next line also lets the activity show over the lock screen and
        // turn the screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_dl);
        // Registers with the application's activity list. onDestroy undoes this through
        // finishActivity.
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        Intent mIntent = getIntent();
        // With no intent or no extras, IsDisCntIpc keeps its default of true.
        Bundle mBd = mIntent == null ? null : mIntent.getExtras();

        if (mBd != null) {
            IsDisCntIpc = mBd.getBoolean(eIsDisCntIpcKey);
        }

        dmSize = getResources().getDisplayMetrics();
        boolean isNs = lgUtil.isNotchScreen(this);
        float mBarH = lgUtil.getBarHeight(this);

        float mWidth = dmSize.widthPixels;
        // On notch screens the bar height is added, so the layout covers the full physical height.
        float mHeight = dmSize.heightPixels + (isNs ? mBarH: 0);

        float TopViewH = mHeight * TVHSl;
        float SbarViewH = TopViewH * 0.7f;
        float BotyViewH = mHeight - TopViewH;

        TopView = findViewById(R.id.ActDLTopView);
        TopView.SetText(getString(R.string.ActDL_Title));
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.LeftImg().setTextColor(Color.WHITE);
        TopView.RightImg().setTextColor(Color.WHITE);
        // Starts in button type 0: return and edit icons, no text.
        setTopViewBtnType(false);
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.RightImg().setBackgroundResource(R.mipmap.playback_edit);
        TopView.Interface = this;

        BotyView    = findViewById(R.id.ActDLBotyView);
        SbarView    = findViewById(R.id.ActDLSelBarView);
        mVPager     = findViewById(R.id.ActDLViewPager);

        // Tabs are added with Uids 4, 1, 2 and 3. Each Uid later serves as the fragment tag and as
        // the key passed to getlxFList.
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Pic), 4));
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Rec), 1));
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Loc), 2));
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Pat), 3));
        SbarView.setSelColor(lgUtil.getColor(this, R.color.colorWhite), lgUtil.getColor(this, R.color.colorWhite));
        SbarView.Interface = this;

        // Selects Uid 4, the first entry, to match pager item 0 set below.
        SbarView.setSelect(4);

        FragmentManager mFManager = getSupportFragmentManager();
        FrgmAdp = new FrgmPagerAdp(mFManager);
        // Empties the adapter before the loop adds one fragment per bar entry.
        FrgmAdp.Clean();

        for (lxSelBarView.lxSelBar mLsb : SbarView.getList()) {
            if (mLsb == null) {
                continue;
            }
            FrgmDl mAF = new FrgmDl();
            // The tag ties the fragment to its tab's list in the connection, for example Uid 1
            // reads getlxFList(1).
            mAF.mAFTag = (int)mLsb.Uid;
            mAF.mUpDataCbk = this;
            mAF.EvenCbk = this;
            mAF.mIpc = mManager.mIpc;

            FrgmAdp.Add(mAF);
            Log.i(TAG, "onCreate: " + mAF.mAFTag);
        }

        mVPager.setAdapter(FrgmAdp);
        mVPager.setCurrentItem(0);
        mVPager.addOnPageChangeListener(this);
        // A limit of 3 on each side keeps all four pages alive at once, so updates sent to every
        // fragment reach live instances.
        mVPager.setOffscreenPageLimit(3);

        VPagerH = BotyViewH - SbarViewH;
        // The top bar and body are placed one above the other. The selector bar and pager use
        // offsets starting at 0, stacked inside the body height.
        lgUtil.setViewFLayout(0, 0, mWidth, TopViewH, TopView);
        lgUtil.setViewFLayout(0, TopViewH, mWidth, BotyViewH, BotyView);
        lgUtil.setViewFLayout(0, 0, mWidth, SbarViewH, SbarView);
        lgUtil.setViewFLayout(0, SbarViewH, mWidth, VPagerH, mVPager);

        if (mManager.mIpc != null) {
            // Registers for connection callbacks before sending the request, so the reply reaches
            // onlxCmdCbk.
            mManager.mIpc.Interface = this;
            lxIpc.lxFList mFList = mManager.mIpc.getlxFList((int)SbarView.getSelItem().Uid);
            // Only a list whose curPage is not positive is requested. A GetSdDir result above 0
            // counts as sent and opens a loading dialog that times out after 10000 ms; any other
            // result shows a failure message.
            if (mFList != null && mFList.curPage <= 0) {
                if (mManager.mIpc.GetSdDir(mFList.getType(), 1, 50) > 0) {
                    mDialog.showLoad(this, this, DialogMsgGetFList, 10000, getString(R.string.ShowMsg_GetFineListIng));
                } else {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
            }
        }

        setEditBtnState();
        // Starts polling with a 300 ms interval in place of the thread's 1500 ms default.
        startMThread(300);
    }

    /**
     * true sets type 1, which shows Cancel and Select All as text on transparent buttons. false
     * restores type 0 with the icons and clears the text. The branch reads the type back from
     * TopView.
     */
    private void setTopViewBtnType(boolean isDis) {
        TopView.setRlBtnType(isDis ? 1 : 0);
        if (TopView.getRlBtnType() == 1) {
            TopView.LeftImg().setText(getString(R.string.lgDBtn_Cancel));
            TopView.RightImg().setText(getString(R.string.Album_Section_SelAll));
            TopView.LeftImg().setBackgroundColor(Color.TRANSPARENT);
            TopView.RightImg().setBackgroundColor(Color.TRANSPARENT);
        } else {
            TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
            TopView.RightImg().setBackgroundResource(R.mipmap.playback_edit);
            TopView.LeftImg().setText(null);
            TopView.RightImg().setText(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the top-left return button.
        onReturn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches listeners. onPause clears only TopView's, so top-bar clicks are ignored while
        // paused but connection callbacks keep arriving.
        TopView.Interface = this;
        if (mManager.mIpc != null) {
            mManager.mIpc.Interface = this;
        }
        Log.w(TAG, "界面 onResume");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        Log.w(TAG, "界面 onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.w(TAG, "界面 onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "界面 onDestroy");
        lgUtil.lgMsgCancel();//清理所有提示
        mDialog.close();//关闭所有对话框
        // The polling thread is stopped before the fragments are reset, so it stops posting new
        // download starts.
        stopMThread();
        for (Fragment mFg : FrgmAdp.getList()) {
            if (mFg instanceof FrgmDl) {
                ((FrgmDl)mFg).resetDlState();
            }
        }
        // Disconnects only when the launch extra asked for it. Clearing mIpc makes later readers
        // see null.
        if (IsDisCntIpc && mManager.mIpc != null) {
            mManager.mIpc.DisConnect();
            mManager.mIpc = null;
        }
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**
     * Chooses by orientation, but both branches end in lgSetLayoutLand.
     */
    private void lgSetLayout() {
        DisplayMetrics mSize = ActivityDL.this.getResources().getDisplayMetrics();
        boolean isPort = ActivityDL.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isPort) {
            lgSetLayoutPort(mSize);
        } else {
            lgSetLayoutLand(mSize);
        }
    }

    private void lgSetLayoutPort(DisplayMetrics mSize) {
        lgSetLayoutLand(mSize);
    }

    private void lgSetLayoutLand(DisplayMetrics mSize) {
        int mWidth = mSize.widthPixels;
        int mHeight= mSize.heightPixels;
        // Capped at 150. For example, a height of 1334 gives 1334 × 49 / 667 = 98.
        int PlayerH = (int)Math.min((float) mHeight * 49.f / 667.f, 150);
        int SetUpBarH = (int)lgUtil.getBarHeight(this);
    }

    /**
     * Order of checks: leave edit mode first; otherwise, if a download is active (SdDlState 1),
     * ask for confirmation; otherwise finish.
     */
    private void onReturn() {
        FrgmDl mXDl = (FrgmDl)getCurFragment(mVPager);

        if (mXDl != null && mXDl.isEdit()) {
            onSetListEdit(false);return;
        }

        if (mManager.mIpc != null && mManager.mIpc.SdDlState() == 1) {
            mDialog.showPrompt(this, this, DialogMsgStopDl, getString(R.string.SetUpBtn_TipStopDling));return;
        }

        finish();
    }

    /**
     * Disables both swiping and tab taps, so the current fragment cannot change while editing.
     */
    public void setScrollEnable(boolean Enable) {
        mVPager.setScroll(Enable);
        SbarView.setEnableTouch(Enable);
    }

    public void onSetListEdit(boolean IsEdit) {
        setTopViewBtnType(IsEdit);
        setScrollEnable(!IsEdit);

        FrgmDl mXDl = (FrgmDl)getCurFragment(mVPager);
        if (mXDl != null) {
            mXDl.setListEdit(IsEdit);
        }
    }


    /**
     * Returns the adapter's item at the pager's current index, or null when the pager or adapter
     * is missing. The adapter must be a FrgmPagerAdp.
     */
    public Fragment getCurFragment(ViewPager mVPager) {
        if (mVPager == null) return null;
        FrgmPagerAdp mFrgmAdp = (FrgmPagerAdp)mVPager.getAdapter();
        return  mFrgmAdp == null ? null : mFrgmAdp.getItem(mVPager.getCurrentItem());
    }

    @Override
    public void onFrgmDlUpDataAllDlList(lxIpc mIpc, Fragment Fg) {
        // Refreshes the fragment's list without ending its refresh state.
        onUpDataWithFrgm(mIpc, Fg, false);
    }

    @Override
    public void onFrgmOnSelItem(lxIpc mIpc, boolean isAllSel) {
        setAllSelState();
    }

    @Override
    public void onSetListEditEnable(boolean Enable) {
        // Inverted: a true Enable leaves edit mode and a false one enters it.
        onSetListEdit(!Enable);
    }

    /**
     * Loads the list stored under the fragment's tag into that fragment. When IsFiN is true it
     * also ends the fragment's refresh. The edit button state is refreshed even when nothing was
     * loaded.
     */
    public void onUpDataWithFrgm(lxIpc mIpc, Fragment Fg, boolean IsFiN) {
        if (mIpc != null && Fg instanceof FrgmDl) {
            FrgmDl Fg2 = (FrgmDl)Fg;
            Fg2.setList(mIpc.getlxFList(Fg2.mAFTag));
            if (IsFiN) {
                Fg2.onCbkFinshRefresh();
            }
        }
        setEditBtnState();
    }

    public void onUpDataAllDlList(lxIpc mIpc, boolean IsFiN) {
        if (mIpc == null) {
            Log.e(TAG, "UpDataAllDlList: ipc == NULL;");
            return;
        }
        Fragment mFg;
        // Applies the refresh to every fragment, not only the visible one.
        for (Iterator<Fragment> it  = FrgmAdp.getList().iterator(); it.hasNext();) {
            mFg = it.next();onUpDataWithFrgm(mIpc, mFg, IsFiN);
        }
    }

    //lxTopView.Callback>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    @Override
    public void OnlxTopViewBtnClick(lxTopView mView, lxTopView.Type mType) {
        // In type 0, right is edit and left is back. In type 1 (editing), right is select-all and
        // left cancels editing.
        if (mView.getRlBtnType() == 0) {
            if (mType ==  lxTopView.Type.Right) {//编辑
                setListEdit(1);
            } else if (mType ==  lxTopView.Type.Left) {//返回
                onReturn();
            }
        } else {
            if (mType ==  lxTopView.Type.Right) {//全选
                setListSelAllCtrl();
            } else if (mType ==  lxTopView.Type.Left) {//取消编辑
                setListEdit(0);
            }
        }
    }
    //lxTopView.Callback<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    private boolean setListEdit(int mState) {
        // Returns true when there is no current fragment. IsContiue is read before setEdit runs,
        // and setEdit's result decides whether edit mode is actually entered.
        FrgmDl mXDl = mVPager == null ? null : (FrgmDl)getCurFragment(mVPager);
        if (mXDl == null) {
            return true;
        }

        //1先检查是否可以编辑
        boolean IsCntIpc = mXDl.IsContiue();
        onSetListEdit(mXDl.setEdit(mState));
        return IsCntIpc;
    }

    private boolean setAllSelState() {
        // Acts only in edit mode. When the fragment still has unselected items the label reads
        // Select All; otherwise it shows the other label. The same flag is returned.
        if (TopView.getRlBtnType() != 1) return false;
        Fragment mFg = getCurFragment(mVPager);
        if (mFg == null) {
            return false;
        }

        boolean IsAllSel = true;
        if (mFg instanceof  FrgmDl) {
            IsAllSel = ((FrgmDl)mFg).hasNotSel();
        }

        TopView.RightImg().setText(IsAllSel ? getString(R.string.Album_Section_SelAll) : getString(R.string.Album_Section_NorAll));
        return IsAllSel;
    }

    private void setListSelAllCtrl() {
        Fragment mFg = getCurFragment(mVPager);
        if (mFg == null) {
            return;
        }

        if (mFg instanceof FrgmDl) {
            FrgmDl mLm = (FrgmDl)mFg;
            //设置按钮状态
            mLm.onSetBtmViewEnable(mLm.setAllSel(3));
        }
    }

    @Override
    public void lxSelBarViewClick(lxSelBarView mView, lxSelBarView.lxSelBar mItem) {
        //设置界面
        if (mView == null || mItem == null || mItem.Uid == null || mVPager == null) {
            return;
        }
        // Maps the tapped Uid to its pager index. onPageSelected then syncs the bar and the list.
        mVPager.setCurrentItem(mView.getIndx(mItem.Uid));
    }

    private void setEditBtnState() {
        Fragment mFg = getCurFragment(mVPager);
        if (mFg == null) {
            return;
        }
        int mTmp = 0;
        if (mFg instanceof FrgmDl) {
            mTmp = ((FrgmDl)mFg).getItemCount();
        }
        // An empty current list disables the edit button and dims it to 0.3 alpha.
        TopView.RightImg().setEnabled(mTmp > 0);
        TopView.RightImg().setAlpha(mTmp > 0 ? 1f : 0.3f);
    }

    @Override
    public void onlxStreamCbk(lxIpc mIpc, lxIpc.lxFrameInFo FInFo) {
    }

    @Override
    public void onlxCntStateCbk(lxIpc mIpc, int code) {
    }

    @Override
    public void onlxCmdCbk(lxIpc mIpc, int code, lxIpc.Cmd.Cid cid) {
        // Ignores callbacks from any connection other than the current shared one.
        if (mManager.mIpc == null || mManager.mIpc != mIpc) {
            return;
        }
        switch (cid) {
            case FileList:
                onFileListCbk(mIpc, code);
                break;
            default:break;
        }
    }

    @Override
    public void onlxDlStateCbk(lxIpc mIpc, int code, lxIpc.lxDlState DlState) {
        // Sends the state to every fragment together with the current tab's tag, or -1 when there
        // is no current fragment.
        if (FrgmAdp == null || FrgmAdp.getList() == null)
            return;
        Fragment mCFrgm = mVPager == null ? null : getCurFragment(mVPager);
        for (Fragment mFg : FrgmAdp.getList()) {
            if (mFg instanceof FrgmDl)
                ((FrgmDl)mFg).onDlStateCbk(mIpc, code, DlState, mCFrgm == null ? -1 : ((FrgmDl)mCFrgm).mAFTag);
        }
    }

    private void onFileListCbk(lxIpc mIpc, int code) {
        // All lists are refreshed and their refresh ended before the result code is reported, even
        // on error. The loading dialog is then closed for every code.
        onUpDataAllDlList(mManager.mIpc, true);
        switch (code) {
            // Code 0 is success and shows no message. Codes -1 to -3 have their own messages, and
            // any other code shows the generic failure.
            case 0:
                break;
            case -1:
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_DirEmpty));break;
            case -2:
                lgUtil.lgShowMsg(this, getString(R.string.SetUpSdCar_OffLine));break;
            case -3:
                lgUtil.lgShowMsg(this, getString(R.string.SetUpSdCar_Error));break;
            default:
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));break;
        }
        mDialog.close();
    }

    @Override
    public void onJsonCmdCallback(lxIpc mIpc, JSONObject mOj) {
    }


    @Override
    public void onPageScrolled(int Position, float OffSetPx, int OffSet) {
    }

    @Override
    public void onPageSelected(int Position) {
        setEditBtnState();
        lxSelBarView.lxSelBar item = SbarView.getItem(Position);
        if (item == null) {
            return;
        }

        //1设置界面
        SbarView.setSelect(item.Uid);

        //1获取列表
        if (mManager.mIpc != null) {
            lxIpc.lxFList mFl = mManager.mIpc.getlxFList((int)item.Uid);
            if (mFl != null && mFl.curPage <= 0) {
                if (mManager.mIpc.GetSdDir(mFl.getType(), 1, 50) > 0) {
                    mDialog.showLoad(this, this, DialogMsgGetFList, 10000, getString(R.string.ShowMsg_GetFineListIng));
                } else {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
            } else {
                FrgmDl mCFrgm = mVPager == null ? null : (FrgmDl)getCurFragment(mVPager);
                if (mFl != null && mCFrgm != null) {
                Log.d(TAG, "onPageSelected: " + mFl.mList.size() + " / " + mCFrgm.getItemCount());
                onUpDataWithFrgm(mManager.mIpc, mCFrgm, false);}
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int State) {
    }

    @Override
    public int onFrgmGetNextPageList(lxIpc mIpc, Fragment Fg) {
        // Always reports 0; no next-page request is made here.
        return 0;
    }

    @Override
    public void onlxDialotChose(int ID, Map.Entry<String, Integer> mItem) {
    }

    @Override
    public void onlxDialogTimeOut(int ID) {
        // Only the listing dialog's timeout is handled: the dialog is closed and a timeout message
        // is shown.
        if (ID == DialogMsgGetFList) {
            mDialog.close();
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
        }
    }

    @Override
    public void onlxDialogCommit(int ID) {
        // Committing the stop-download prompt finishes the activity, which runs onDestroy.
        if (DialogMsgStopDl == ID) {
            ActivityDL.this.finish();
        }
    }

    @Override
    public void onlxDialogCancel(int ID) {
    }

    @Override
    public void onlxDialogDismiss(int ID) {
    }

    @Override
    public void onLoadComplete(Fragment mAFragment) {
    }

    @Override
    public void onSetBtmViewEnable(boolean Enable) {
    }

    //everTh>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    private void startMThread(long TOMS) {
        // Stopping any running thread first keeps at most one poller alive.
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread(TOMS);
            mThread.start();
            Log.w(TAG, "startMThread: 开始下载线程");
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            // The interrupt wakes the sleep, which exits the loop. The flag also ends a loop that
            // is between sleeps. Clearing the reference allows a later start.
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
            Log.w(TAG, "stopMThread: 停止下载线程");
        }
    }

    private class MyThread extends Thread {
        private static final long TIME_OUT_MS = 1500;
        private long TimeOutMs = TIME_OUT_MS;
        public boolean IsExit = false;
        private boolean SdCarIsOnLine = false;

        public MyThread() {

        }

        public MyThread(long MSec) {
            // A negative interval keeps the 1500 ms default.
            if (MSec >= 0) {
                TimeOutMs = MSec;
            }
        }

        @Override
        public void run() {
            while (!IsExit) {
                try {
                    Thread.sleep(TimeOutMs);
                } catch (InterruptedException e) {
                    break;
                }
                // Uses a local copy, because the main thread may set mIpc to null at any moment.
                lxIpc ipc = mManager.mIpc;
                // The card counts as online only when the heartbeat's TfState is 1. Without a
                // connection the round is skipped.
                SdCarIsOnLine = ipc == null ? false : ipc.mHeart.TfState == 1;
                if (FrgmAdp == null || !SdCarIsOnLine) {
                    continue;
                }

                //检测到tf卡在线，且没有正在下载的才执行
                ActivityDL.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment mItem;
                        boolean hasSdDling = false;
                        for (Iterator<Fragment> it = FrgmAdp.getList().iterator(); it.hasNext(); ) {
                            mItem = it.next();
                            if (mItem instanceof FrgmDl) {
                                if (((FrgmDl)mItem).hasDling()) {
                                    hasSdDling = true;
                                    break;
                                }
                            }
                        }

                        // Only when no fragment is downloading are the fragments asked, in adapter
                        // order, to start a waiting item. The first one that returns true ends the
                        // scan, so at most one start happens per round.
                        if (!hasSdDling) {
                            for (Iterator<Fragment> it = FrgmAdp.getList().iterator(); it.hasNext(); ) {
                                mItem = it.next();
                                // 只处理第一个成功取到的等待项
                                if (mItem instanceof FrgmDl && ((FrgmDl)mItem).onDlWaitItem()) {
                                    break;
                                }
                            }
                        }
                    }
                });
            }
            Log.w(TAG, "结束下载线程");
        }
    }
    //everTh<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
