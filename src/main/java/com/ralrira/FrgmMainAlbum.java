/*
 * Builds a local album screen from a top bar, a tab bar, a four-page pager of FrgmAlbumPic lists
 * and a bottom delete/share bar that appears only in edit mode. Edit state lives in the page
 * currently shown, and this fragment reads it through getCurFragment. It mirrors that state into
 * the top bar buttons, the pager's scroll lock, the tab bar's touch and the bottom buttons. Sizes
 * are set by hand in layoutSubviews from the display metrics, which must run again after each
 * edit-mode change because the bottom bar's height depends on isEditing. Pages report back through
 * the AlbumEvenCbk callbacks.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.activity.moreAct.ActivityLocalPhotos;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.lxSectionGridView.lxGridView.NativeImageLoader;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxSelBarView;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FrgmMainAlbum extends Fragment implements AlbumEvenCbk, lxDialog.Callback , lxHTextBtn.OnClick
        , ActivityLocalPhotos.onBackCbk, lxSelBarView.OnClick, lxTopView.Callback, ViewPager.OnPageChangeListener {
    private static final String TAG = "FrgmMainAlbum";
    /**
     * Fraction of the full screen height given to the top bar; on a 2000 px screen the top bar is
     * 220 px tall.
     */
    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;
    private Activity mAct = null;
    private FrameLayout MainView = null;
    private lxTopView TopView = null;
    private FrameLayout BotyView = null;
    private lxSelBarView SbarView = null;
    private final List<lxSelBarView.lxSelBar> AlbumBars = new ArrayList<>();
    private lgViewPager AlbumPager = null;
    private FrgmPagerAdp AlbumAdp = null;
    private FrameLayout BtmView = null;
    private View TLine = null;
    private lxHTextBtn LBtn = null;
    private lxHTextBtn RBtn = null;
    private float BotyViewW = 0,BotyViewH = 0;
    private float TopBtnH = 0;
    /**
     * Static heights written by each layoutSubviews pass, so they can be read without an instance;
     * they always hold the values of the latest pass.
     */
    public static float SbarH = 0,VPagerH = 0,CPagerH = 0,ListtitleH = 0;
    /**
     * The handler keeps only a weak reference to this fragment.
     */
    private MyHandler mHandler = new MyHandler(this);
    private MyThread mThread = null;
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Each tab-bar item and each page carries one of these tags, which links a tab to its page.
     */
    public enum eFTag{
        eNil,eLcPic,eLcRec,eLcLoc,eLcPat,eClPic
    }

    public interface AlbumFrgmBackCallBack{
        void onFrgmBackPressed();
    }
    /**
     * Host hook, called when the top bar's left button is pressed outside edit mode; it stays null
     * until setAlbumFrgmBackCallBack is called.
     */
    @Nullable
    AlbumFrgmBackCallBack callBack;
    public void setAlbumFrgmBackCallBack(AlbumFrgmBackCallBack callBack){
        this.callBack = callBack;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = getActivity();
        // Registers this fragment as the activity's back handler; the cast requires the host to be
        // ActivityLocalPhotos.
        if (mAct != null){
            ((ActivityLocalPhotos)mAct).Interface = this;
        }
    }
    /**
     * Binds the bottom bar views and gives both buttons an icon pair, a label and normal/selected
     * colors; their clicks come back to lxHTextBtnOnClick.
     */
    private void InitBtmView(View v){
        BtmView = v.findViewById(R.id.FrgmAlbumBtmView);
        TLine = v.findViewById(R.id.FrgmAlbumBtmTLine);
        LBtn = v.findViewById(R.id.FrgmAlbumBtmLBtn);
        RBtn = v.findViewById(R.id.FrgmAlbumBtmRBtn);

        int nor = lgUtil.getColor(mAct,R.color.TextColor3);
        int sel = lgUtil.getColor(mAct,R.color.TextColorSel);
        LBtn.Set(R.mipmap.icon_delete_def,R.mipmap.yun_icon_delete_pressed,getString(R.string.lxFrgmBotmView_Del),nor,sel);
        RBtn.Set(R.mipmap.icon_enjoy_def,R.mipmap.icon_enjoy_press,getString(R.string.lxFrgmBotmView_Shear),nor,sel);

        LBtn.Interface = this;
        RBtn.Interface = this;
    }
    /**
     * Worked example: fw 1080, fh 2000, not a notch screen, barH 60 gives top 220, TopBtnH
     * (220-60)*0.7 = 112, SbarH 154 and ListtitleH about 102.7; VPagerH is whatever remains of the
     * body height below the tab bar.
     */
    private void layoutSubviews(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isNX = lgUtil.isNotchScreen(mAct);
        float barH = lgUtil.getBarHeight(mAct);

        float fw = dm.widthPixels;
        // On notch screens the status bar height is added, so the height covers the whole panel.
        float fh = dm.heightPixels + (isNX ? barH : 0);
        float top = fh * TVHSl;
        BotyViewW = fw;
        BotyViewH = ActivityLocalPhotos.FrgmViewH - top;

        // Outside edit mode the bottom bar gets zero height, and the body and pager grow by that
        // space.
        float btmH = isEditing() ? ActivityLocalPhotos.BotmViewH : 0;
        lgUtil.setViewFLayout(0,fh - btmH,fw,btmH,BtmView);
        lgUtil.setViewFLayout(0,0,fw,1,TLine);
        float WW = fw / 2;
        // The two buttons split the width in half and sit below the 1 px top line.
        lgUtil.setViewFLayout(0,1,WW,btmH,LBtn);
        lgUtil.setViewFLayout(WW,1,WW,btmH,RBtn);

        lgUtil.setViewFLayout(0,0,fw,top,TopView);
        TopBtnH = (top - barH) * 0.7f;
        SbarH = top * 0.7f;
        // The body is first sized from the activity's fragment height minus the top bar, then
        // shortened by the bottom bar.
        BotyViewH -= btmH;
        lgUtil.setViewFLayout(0,top,fw,BotyViewH,BotyView);
        lgUtil.setViewFLayout(0,0,fw,SbarH,SbarView);
        VPagerH = BotyViewH - SbarH;
        lgUtil.setViewFLayout(0,SbarH,fw,VPagerH,AlbumPager);
        ListtitleH = SbarH * 2 / 3;
        CPagerH = VPagerH - ListtitleH;

        // The current page re-lays itself out using the new static heights; on the first pass the
        // pager has no adapter yet, so this returns null and is skipped.
        FrgmAlbumPic pic = (FrgmAlbumPic) getCurFragment(getViewPager());
        if (pic != null){
            pic.layoutSubviews();
        }
    }
    private void setListTitle(lxIpc ipc){
        if (ipc != null){
            String title = ipc.getName() + " (" + ipc.getDid() + ")";
        }
    }
    private lgViewPager getViewPager(){
        return AlbumPager;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound, the tabs are filled, the layout is computed, and only
        // then are the pages and adapter created.
        View view = inflater.inflate(R.layout.frgm_main_album,container,false);
        InitBtmView(view);
        MainView = view.findViewById(R.id.FrgmMainView);
        TopView = view.findViewById(R.id.FrgmAlbumTopView);
        BotyView = view.findViewById(R.id.FrgmAlbumBotyView);
        SbarView = view.findViewById(R.id.FrgmAlbumSelBarView);
        AlbumPager = view.findViewById(R.id.FrgmAlbumViewAPager);

        // The list is cleared first so that a recreated view does not add the tabs twice; tab
        // order must match adapter order, because a tab's index is used as the page index.
        synchronized (AlbumBars){
            AlbumBars.clear();
            AlbumBars.add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Pic),eFTag.eLcPic));
            AlbumBars.add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Rec),eFTag.eLcRec));
            AlbumBars.add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Loc),eFTag.eLcLoc));
            AlbumBars.add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Pat),eFTag.eLcPat));
        }
        SbarView.setList(AlbumBars);
        SbarView.setSelColor(lgUtil.getColor(mAct,R.color.colorWhite),lgUtil.getColor(mAct,R.color.colorWhite));
        SbarView.Interface = this;

        SbarView.setSelect(eFTag.eLcPic);

        layoutSubviews();

        // Pages are managed by the activity's fragment manager.
        FragmentManager fm = ((ActivityLocalPhotos) mAct).getSupportFragmentManager();
        AlbumAdp = new FrgmPagerAdp(fm);
        FrgmAlbumPic LcPic = new FrgmAlbumPic();
        LcPic.EvenCbk = this;
        LcPic.mAFTag = eFTag.eLcPic;

        FrgmAlbumPic LcRec = new FrgmAlbumPic();
        LcRec.EvenCbk = this;
        LcRec.mAFTag = eFTag.eLcRec;

        FrgmAlbumPic LcLoc = new FrgmAlbumPic();
        LcLoc.EvenCbk = this;
        LcLoc.mAFTag = eFTag.eLcLoc;

        FrgmAlbumPic LcPat = new FrgmAlbumPic();
        LcPat.EvenCbk = this;
        LcPat.mAFTag = eFTag.eLcPat;


        // The adapter is emptied before it is filled; the add order matches the tab order above.
        AlbumAdp.Clean();
        AlbumAdp.Add(LcPic);
        AlbumAdp.Add(LcRec);
        AlbumAdp.Add(LcLoc);
        AlbumAdp.Add(LcPat);
        AlbumPager.setAdapter(AlbumAdp);
        AlbumPager.setCurrentItem(0);
        AlbumPager.addOnPageChangeListener(this);
        // A limit of 3 keeps all four pages alive from any position, so switching tabs does not
        // rebuild a page.
        AlbumPager.setOffscreenPageLimit(3);

        TopView.Interface = this;
        TopView.SetText(getString(R.string.ActMain_TitleAlbum));
        TopView.LeftImg().setTextColor(Color.WHITE);
        TopView.RightImg().setTextColor(Color.WHITE);
        // The screen starts in browsing mode, showing the back and edit icons.
        setTopViewBtnType(false);

        startMThread(100);

        return view;
    }
    /**
     * Type 1 is edit mode, with Cancel and Select-all text buttons; type 0 is browsing, with icon
     * buttons. OnlxTopViewBtnClick and setAllSelState branch on this stored type.
     */
    private void setTopViewBtnType(boolean isCancel){
        final int type = 1;
        TopView.setRlBtnType(isCancel ? type : 0);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        if (TopView.getRlBtnType() == type){
            TopView.LeftImg().setText(getString(R.string.lgDBtn_Cancel));
            TopView.LeftImg().setBackgroundColor(Color.TRANSPARENT);
            TopView.RightImg().setText(getString(R.string.Album_Section_SelAll));
            TopView.RightImg().setBackgroundColor(Color.TRANSPARENT);
        }else {
            TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
            TopView.LeftImg().setText(null);

            TopView.RightImg().setBackgroundResource(R.mipmap.playback_edit);
            TopView.RightImg().setText(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Stops the worker thread and trims the shared image cache before teardown.
        stopMThread();
        NativeImageLoader.getInstance().trimMemCache();
        super.onDestroy();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the tab bar and top bar listeners are removed so their clicks are ignored.
        SbarView.Interface = hidden ? null : this;
        TopView.Interface = hidden ? null : this;
    }
    /**
     * Returns the adapter's fragment at the pager's current index, or null when there is no pager
     * or no adapter.
     */
    public Fragment getCurFragment(ViewPager viewPager){
        Fragment pageFragment = null;
        if (viewPager == null) return null;
        FrgmPagerAdp pagerAdapter = (FrgmPagerAdp) viewPager.getAdapter();
        if(pagerAdapter != null){
            pageFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        }
        return pageFragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the current page was not editing before the call, or when there is no
        // page.
        return setListEdit(0);
    }
    /**
     * A page counts as editing when its IsContiue() returns false.
     */
    private boolean isEditing(){
        Fragment fragment = getCurFragment(getViewPager());
        if (fragment == null) return false;
        FrgmAlbumPic pic = (FrgmAlbumPic) fragment;
        return !pic.IsContiue();
    }
    /**
     * The return value is computed before the page changes; the page's setEdit result then
     * switches the top bar and locks paging while edit mode is on.
     */
    private boolean setListEdit(int type){
        boolean isEdit = !isEditing();
        Fragment fragment = getCurFragment(getViewPager());
        if (fragment == null) return isEdit;
        FrgmAlbumPic pic = (FrgmAlbumPic) fragment;
        boolean setEdit = pic.setEdit(type);
        setTopViewBtnType(setEdit);
        setListEditEnable(!setEdit);

        Log.i(TAG, "setListEdit: " + isEdit);
        return isEdit;
    }
    @Override
    public void lxHTextBtnOnClick(lxHTextBtn btn) {
        ViewPager pager = getViewPager();
        if (btn == null || pager == null) return;
        // The index is used only for logging.
        int idx = getViewPager().getCurrentItem();


        Log.i(TAG, "lxHTextBtnOnClick: " + idx + "  " +btn.GetText());
        // Buttons are told apart by identity.
        if (btn == LBtn){
            onDeleteSel(getCurFragment(pager));
        }else if (btn == RBtn){
            onShearSel(getCurFragment(pager));
        }
    }
    /**
     * Delete and share are both handed to the page shown.
     */
    private void onDeleteSel(Fragment fragment){
        FrgmAlbumPic pic = (FrgmAlbumPic) fragment;
        pic.onDelete();
    }
    private void onShearSel(Fragment fragment){
        FrgmAlbumPic pic = (FrgmAlbumPic) fragment;
        pic.onShear();
    }

    /**
     * Returns early before onCreateView, because the adapter is created there; otherwise every
     * page reloads, not just the one shown.
     */
    public void onReLoad() {
        if (AlbumAdp == null) return;
        final int size = lxManager.IpcList.size();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int wPixel = dm.widthPixels;
        final int hPixel = dm.heightPixels;

        for (Fragment fa : AlbumAdp.getList()){
            FrgmAlbumPic pic = (FrgmAlbumPic) fa;
            pic.onReLoad();
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView topView, lxTopView.Type type) {
        if (topView.getRlBtnType() == 0){
            if (type == lxTopView.Type.Right){
                setListEdit(1);
                layoutSubviews();
            }else if (type == lxTopView.Type.Left){
                callBack.onFrgmBackPressed();
            }
        }else {
            if (type == lxTopView.Type.Right){
                setListSelAllCtrl();
            }else if (type == lxTopView.Type.Left){
                setListEdit(0);
                layoutSubviews();
            }
        }
    }
    /**
     * Only acts in edit mode; the label reads "select all" while the page still has unselected
     * items, and the other label once everything is selected.
     */
    private boolean setAllSelState(){
        if (TopView.getRlBtnType() != 1) return false;
        boolean isSel = true;
        Fragment fragment = getCurFragment(getViewPager());
        if (fragment == null) return false;
        FrgmAlbumPic pic = (FrgmAlbumPic) fragment;
        isSel = pic.hasNotSel();
        TopView.RightImg().setText(getString(isSel ? R.string.Album_Section_SelAll : R.string.Album_Section_NorAll));

        return isSel;
    }
    private void setListSelAllCtrl(){
        // The bottom buttons are enabled from the page's setAllSel result, and setBtmViewEnable
        // then refreshes the select-all label.
        final int type = 0x03;
        Fragment fragment = getCurFragment(getViewPager());
        if (fragment == null) return;
        FrgmAlbumPic pic = (FrgmAlbumPic) fragment;
        boolean isOk = pic.setAllSel(type);
        setBtmViewEnable(  isOk);
    }

    /**
     * The edit button works only when the page has items; otherwise it is disabled and dimmed to
     * 30% alpha.
     */
    public void setEditBtnState(){
        boolean isEnable = false;
        Fragment fragment = getCurFragment(getViewPager());
        if (fragment == null) return;
        FrgmAlbumPic pic = (FrgmAlbumPic) fragment;
        isEnable = pic.getItemCount() > 0;
        TopView.RightImg().setEnabled(isEnable);
        TopView.RightImg().setAlpha(isEnable ? 1.0f : 0.3f);
    }
    /**
     * True means browsing: paging and tab touch are on and the top bar shows icons. False locks
     * them for editing. The bottom buttons are always reset to disabled until the page reports a
     * selection.
     */
    public void setListEditEnable(boolean isEnable){
        lgViewPager pager = getViewPager();
        if (pager == null) return;
        pager.setScroll(isEnable);
        SbarView.setEnableTouch(isEnable);
        lxManager.IpcList.size();

        setTopViewBtnType(!isEnable);
        setBtmViewEnable(false);
        setEditBtnState();
        layoutSubviews();
    }
    /**
     * Also refreshes the select-all label, which depends on the page's selection.
     */
    private void setBtmViewEnable(boolean isEnable){
        if (LBtn != null) LBtn.setEnableTouch(isEnable);
        if (RBtn != null) RBtn.setEnableTouch(isEnable);
        setAllSelState();
    }

    @Override
    public void onSetBtmViewEnable(boolean isEnable) {
        setBtmViewEnable(isEnable);
    }

    @Override
    public void onSetListEditEnable(boolean isEnable) {
        setListEditEnable(isEnable);
    }

    @Override
    public void onLoadComplete(Fragment fragment) {
        // Offscreen pages load as well, so only the visible page's load updates the edit button.
        Fragment Frag = getCurFragment(getViewPager());
        if (fragment == null || fragment != Frag) return;
        setEditBtnState( );
        Log.d(TAG, "onLoadComplete: " + Frag);
    }
    /**
     * 选择栏的点击事件：切换到对应页
     * */
    public void lxSelBarViewClick(lxSelBarView sender, lxSelBarView.lxSelBar item) {
        // Relies on the tab index matching the page index.
        ViewPager pager = getViewPager();
        if (item == null || item.Uid == null || pager == null || sender == null) return;
        pager.setCurrentItem(sender.getSelIdx());
    }
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // Swiping keeps the tab bar in step by selecting the tab with the same index, then
        // refreshes the edit button for the new page.
        lxSelBarView.lxSelBar item = SbarView.getItem(position);
        if (item == null) return;

        SbarView.setSelect(item.Uid);
        setEditBtnState();
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Bit 0x01 shows the left button and 0x02 the right one. With type 3 and w 1080, both are 540
     * wide and the right one starts at 540; with type 2 the right one starts at 0 and is 1080
     * wide.
     */
    private void setBtmViewType(int type,float w,float h){
        final int eTypeL = 0x01,eTypeR = 0X02;
        boolean isL = (type & eTypeL) == eTypeL;
        boolean isR = (type & eTypeR) == eTypeR;

        LBtn.setVisibility(isL ? View.VISIBLE : View.GONE);
        RBtn.setVisibility(isR ? View.VISIBLE : View.GONE);

        float LX = isL && isR ? w / 2 : 0;
        w = isL && isR ? w / 2 : w;
        lgUtil.setViewFLayout(0,1,w  ,h,LBtn);
        lgUtil.setViewFLayout(LX,1,w ,h ,RBtn);

    }
    /**
     * Setting the flag and interrupting lets a sleeping thread exit at once through the
     * InterruptedException break; clearing the field allows a new thread later.
     */
    private void stopMThread(){
        if (mThread != null){
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }
    private void startMThread(long time){
    }
    /**
     * Sleeps in a loop until IsExit is set or it is interrupted; a negative timeout is ignored and
     * 1500 ms is kept.
     */
    private class MyThread extends Thread{
        private static final long TIME_OUT_MS = 1500;
        public boolean IsExit = false;
        private long TimeOutMs = TIME_OUT_MS;
        public MyThread(){

        }
        public MyThread(long timeOutMs){
            if (timeOutMs >= 0){
                TimeOutMs = timeOutMs;
            }
        }
        @Override
        public void run() {
            while (!IsExit){
                try {
                    sleep(TimeOutMs);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
    /**
     * A static class with a weak reference, so pending messages do not keep the fragment alive;
     * the message elgHiddenView hides the whole main view.
     */
    private static class MyHandler extends Handler {
        private static final int elgHiddenView = 0x03;
        private static final String BundleBufKey = "lxBuf[]";
        private WeakReference<FrgmMainAlbum> FrgmObj = null;

        private MyHandler(FrgmMainAlbum frgm){
            this.FrgmObj = new WeakReference<>(frgm);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped once the fragment has been collected.
            if (FrgmObj == null || msg == null) return ;
            FrgmMainAlbum frgm = FrgmObj.get();
            if (frgm == null) return;
            boolean isMain = Looper.myLooper() == Looper.getMainLooper();
            Log.d(TAG, "handleMessage: 是否主线程:" + (isMain ?1:0) + "   msg.what:" + msg.what);

            if (msg.what == elgHiddenView){
                frgm.MainView.setVisibility(View.GONE);
            }
        }
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf){
        }
    }
    @Override
    public void onlxDialogCancel(int Id) {

    }

    @Override
    public void onlxDialogDismiss(int Id) {

    }


    @Override
    public void onlxDialotChose(int Id, Map.Entry<String, Integer> entry) {

    }

    @Override
    public void onlxDialogTimeOut(int Id) {

    }

    /**
     * Committing closes the shared dialog instance.
     */
    @Override
    public void onlxDialogCommit(int Id) {
        mDialog.close();
    }



}
