/*
 * Shows the current device's cloud files in a sectioned grid, with pull-down reload, pull-up
 * paging, a multi-select edit mode, and batch delete and download. A load runs through
 * onLoadCloudFileList, which guards against overlapping loads with m_isLoadingCloud and resets
 * paging to page 1. It then calls onCloudQuryFileList, which first fetches the server-side
 * password for the device IMEI and compares it with the locally stored one, and only on a match
 * queries a page and pushes the parsed list into the grid adapter on the UI thread. A password
 * mismatch opens an input dialog; committing it stores the hashed input and retries the same page.
 * Batch downloads walk willDownloadFidList one file at a time using g_curDownloadIndex, and each
 * finished or failed transfer advances the queue through doDownload(null) while holding the
 * queue's lock. Hiding the fragment detaches its callbacks and posts a delayed message that hides
 * MainView.
 */
package com.ralrira;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.ActivityHome;
import com.activity.ActivityLcPlay;
import com.activity.setAct.ActAPNConfig;
import com.king.view.superswiperefreshlayout.SuperSwipeRefreshLayout;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.torsavik.ActPhoto;
import com.lxSectionGridView.lxGridLib.sghGridView;
import com.lxSectionGridView.lxGridView.NativeImageLoader;
import com.lxSectionGridView.lxGridView.lgGridApt;
import com.lxSectionGridView.lxGridView.lgGridItem;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxEmptyView;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements every callback interface it serves and registers itself as the Interface of the
 * activity, the top bar, the grid adapter and both bottom buttons, so all user events for this
 * screen arrive here.
 */
public class FrgmMainCloud extends LuBasicFragment implements  AlbumEvenCbk, lxDialog.Callback, lxHTextBtn.OnClick,
        ActivityHome.onBackCbk, lxTopView.Callback, lgGridApt.SectionBtnCbk, sghGridView.OnHeaderClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "FrgmMainCloud";
    /**
     * Fraction of the screen height used for the top bar: with a height of 2000 px, layoutSubviews
     * makes the bar 220 px tall.
     */
    public static final float TVHSl =  0.11f;
    /**
     * Also drives grid spacing: with a height of 2000 px, SW is 50, the column gap is 25 and the
     * grid is inset 25 px on each side.
     */
    public static final float IndSl =  0.025f;               //指示器宽度所占
    /**
     * Holds file ids as decimal strings; onResume drops matching items from the device list and
     * then clears this list.
     */
    public static List<String> gRemovedList = new ArrayList<>();

    /**
     * Height of the grid area, set in layoutSubviews as ActivityHome.FrgmViewH minus the top bar
     * height.
     */
    public static float VPagerH = 0f;

    /**
     * Set in onCreate by casting the host activity; most methods dereference it without a null
     * check.
     */
    private ActivityHome mAct = null;
    private FrameLayout      MainView = null;
    private lxTopView        TopView  = null;
    private FrameLayout      TitleView = null;
    private TextView mSwitchDevBtn = null;
    private ImageView        mSwitchPtImg = null;
    private FrameLayout      BotyView = null;
    /**
     * Notified through onLoadComplete each time onReLoad refreshes the grid.
     */
    public AlbumEvenCbk EvenCbk = null;
    private lxEmptyView EmptyView = null;
    public sghGridView           mGridView = null;
    private lgGridApt GridAdp = null;
    private FrameLayout BtmView = null;
    private View    TLine = null;
    private lxHTextBtn LBtn = null;
    private lxHTextBtn RBtn = null;

    /**
     * Request code used when opening ActPhoto; onActivityResult refreshes the adapter only for
     * this code.
     */
    public static final int eRequestCode = 0x00000100;

    private SuperSwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Remembers whether pull-to-refresh was enabled when the fragment was hidden, so it can be
     * restored when the fragment is shown again.
     */
    private boolean mNeedEnableRefresh = false;

    /**
     * Page number of the last query: set to 1 by a full reload, raised by a bottom pull, and
     * reused by the password retry.
     */
    public int _curCloudPage = 0;
    public static final int cloudPageSize = 100;                                    //一页最多查询的数目

    //下载控件
    private FrameLayout UpgradeMainView = null;
    private FrameLayout UpgradeView = null;
    private ProgressBar UpgradeProBar = null;
    private TextView    UpgradeText = null;
    /**
     * One downloader is shared by the whole queue, which lets doCancelDownload stop the current
     * transfer through DownloadCancel.
     */
    private final HttpRequest DlHttp = new HttpRequest();

    /**
     * The first onResume that finds an empty list asks the activity to change the current device
     * instead of loading directly; later ones load the list themselves.
     */
    public boolean isFirstAppear = true;
    /**
     * Guard against overlapping loads: set in onLoadCloudFileList and cleared on a password
     * mismatch, on an exception, or when the page-query callback receives an lxIpc context.
     */
    public boolean m_isLoadingCloud=false;
    /**
     * Bottom bar width and height, captured in layoutSubviews for setBtmViewType to split between
     * the two buttons.
     */
    private float BtyViewW = 0f;
    private float BtyViewH = 0f;

    //顶部标题栏的尺寸
    private float mTbH = 0f;
    /**
     * Width of the device title button: the screen width minus three bar-height squares.
     */
    private float mTbW = 0f;
    /**
     * Side of the square drop-down indicator, half the bar height.
     */
    private float mTiH = 0f;

    //dialog返回操作
    private static final int eDialogModifyMobileOK = 0xFF;
    //dialog返回操作
    private static final int eDialogCloudPwdError = 0x101;

    private static final int eDialogMsgDel = 0x65;                      //取消、删除。点击后需要删除
    private static final int eDialogMsgDownload = 0x66;                 //取消、下载。点击后需要下载
    private static final int eDialogMsgDownloadCancel = 0x102;          //取消、确定。点击后取消下载

    private static final int eDelBtn = 0x01;                               //取消、删除。点击后需要删除
    private static final int eDlBtn = 0x02;                                //取消、下载。点击后需要下载

    /**
     * Replaces the grid contents with the device's cloud list, then re-evaluates the edit button;
     * a null ipc only logs the error, but the button state is still refreshed.
     */
    public void UpDataAllDlList(lxIpc ipc, boolean isDelQueueItem){
        if(ipc == null)
        {
            Log.e(TAG,"UpDataAllDlList: ipc == NULL;");
        }
        else{
            // Reads the same list slot (5) that the rest of this fragment reads and edits for
            // cloud files.
            lxIpc.lxFList fs = ipc.getlxFList(5);
            Log.d(TAG, "did update list size " + fs.size());

            GridAdp.setList(fs);
        }

        setEditBtnState();
    }
    /**
     * Two-step query: verify the password with the server, then fetch page _curCloudPage. The
     * password lookup uses ActivityHome.CurIpc, not the ipc argument. A null ipc or a negative
     * page returns before any UI change.
     */
    private void onCloudQuryFileList(final lxIpc ipc, int pageIndex){
        //更新Channel的下载列表
        if (ipc == null || pageIndex < 0){
            return;
        }
        Log.d(TAG, "onPageSelected: 云下载： pg:" + pageIndex + " (" + ipc.mCloud.mQrFileInFo.mPage.curPage + "/" + ipc.mCloud.mQrFileInFo.mPage.totalPage + ")");

        // Re-enables the swipe layout and stops its spinner before the request, so a
        // pull-triggered refresh ends its animation at once and the loading dialog takes over.
        if(mSwipeRefreshLayout!=null) {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // The callback branches below hide this dialog again.
        mAct.showProgressDialog(R.string.ShowMsg_Loading);
        setEditBtnState();
        // Stored in the field because the nested callback and the password-retry path both read
        // _curCloudPage rather than pageIndex.
        _curCloudPage = pageIndex;

        // The first request returns JSON whose retCode and data (the server-side password) are
        // compared with the locally stored password.
        lxIpc.Cloud.getCloudPasswordByIMEI(ActivityHome.CurIpc.getIMEI(), ActivityHome.CurIpc.getServerAddr(),
                new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object context, String body) {

                        // A body that is not JSON, or that lacks retCode or data, throws into the
                        // catch below and is reported as a network error.
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int retCode = jsonObject.getInt("retCode");
                            String cloudInServerCloudpassword = jsonObject.getString("data");
                            String nativeCloudPassword = ActivityHome.CurIpc.getPwd();
                            // Both conditions must hold; a null local password makes equals return
                            // false and leads to the password prompt.
                            if (retCode == 0 && cloudInServerCloudpassword.equals(nativeCloudPassword)) {//验证成功
                                // Page and page size are read when this line runs, so the value in
                                // _curCloudPage decides which page is fetched.
                                lxIpc.Cloud.queryFileAtHtml(ActivityHome.CurIpc, _curCloudPage, cloudPageSize, new HttpRequest.RequestCbk() {
                                    @Override
                                    public void onHttpRequestCbk(Object context, String body) {
                                        // The context is expected to be the ipc passed to the
                                        // query; any other context is ignored.
                                        if(context instanceof lxIpc) {
                                            Log.e(TAG, "333onHttpRequestCbk: 111");
                                            final lxIpc target = (lxIpc) context;

                                            // Parsing fills retCode, message and dataAry on the
                                            // ipc's query-info object.
                                            target.mCloud.mQrFileInFo.init(body);         //解析查询列表的Json信息

                                            final int retCode = target.mCloud.mQrFileInFo.retCode;
                                            if (retCode == 0) {
                                                int dataCount = target.mCloud.mQrFileInFo.dataAry.length();
                                            }
                                            // Only a successful reply is swapped into the device
                                            // list; on failure the old list stays and only the
                                            // server message is shown.
                                            if (retCode == 0) {
                                                target.mCloud.mQrFileInFo.Swap(target);
                                            }
                                            Log.e(TAG, "444onHttpRequestCbk: 111");
                                            // The grid, the toast and the dialog are touched
                                            // through runOnUiThread so that they run on the main
                                            // thread.
                                            mAct.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.e(TAG, "111onHttpRequestCbk: 111");
                                                    UpDataAllDlList(target, true);
                                                    Log.e(TAG, "222onHttpRequestCbk: 111");
                                                    lgUtil.lgShowMsg(mAct, target.mCloud.mQrFileInFo.message);
                                                    Log.e(TAG, "onHttpRequestCbk: "+target.mCloud.mQrFileInFo.message);
                                                    // Keeps the loading dialog up for half a second
                                                    // after the list and message appear; this sleep runs
                                                    // on the UI thread.
                                                    try{
                                                        Thread.sleep(500);
                                                    }catch (Exception e){
                                                    }
                                                    mAct.hideProgressDialog();
                                                }
                                            });

                                            // Cleared right after posting the UI work, so a new
                                            // load may start before that runnable has run.
                                            m_isLoadingCloud = false;
                                        }
                                    }
                                });
                            }
                            else {//验证密码失败
                                // Cleared before the prompt so that the retry from the dialog can
                                // start a new query.
                                m_isLoadingCloud = false;
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "1111 will show error pwd...");
                                        mAct.hideProgressDialog();
                                        // Static guard so that only one password prompt is open at
                                        // a time; it is reset by both commit and cancel of that
                                        // dialog.
                                        if(!ActivityHome.g_isShowErrorPwd) {//已有密码输入框显示时不再重复显示
                                            ActivityHome.g_isShowErrorPwd = true;
                                            List<lxDialog.IptInFo> infos = new ArrayList<>();
                                            infos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsReIptPwd)));
                                            // The dialog is tagged eDialogCloudPwdError and
                                            // reports back to this fragment, where
                                            // onlxDialogCommit retries with the entered password.
                                            mDialog.showIpt(mAct, FrgmMainCloud.this, eDialogCloudPwdError, getString(R.string.lgDTitle_LoginPwdError), false, infos);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception from the response handling lands here, clears the load
                            // guard and shows a network error.
                            Log.d(TAG, "network error");
                            m_isLoadingCloud = false;
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                                }
                            });
                        }
                    }
                });
    }

    /**设备切换按钮的监听器*/
    private View.OnClickListener topBtnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View paramView)
        {
            if (paramView.getId() == R.id.FrgmAlbumSwitchDevBtn)
            {
                mAct.showSwitchDev(mSwitchDevBtn);
                return;
            }
        }
    };

    /**
     * Registers the fragment as the activity's Interface; onHiddenChanged clears this while hidden
     * and sets it again when shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (ActivityHome) getActivity();
        if(mAct!=null)
        {
            mAct.Interface = this;
        }
    }

    /* 横竖屏切换监听 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation; nothing is laid out again here.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;//为true则是竖屏
        Log.d(TAG, "onConfigurationChanged: " + isPortrait);

        super.onConfigurationChanged(newConfig);
    }
    //初始化底部View
    private void InitBtmView(View view)
    {
        BtmView = view.findViewById(R.id.FrgmAlbumBtmView);
        TLine    =               view.findViewById(R.id.FrgmAlbumBtmTLine);
        LBtn = view.findViewById(R.id.FrgmAlbumBtmLBtn);
        RBtn = view.findViewById(R.id.FrgmAlbumBtmRBtn);

        int TextColor = lgUtil.getColor(mAct, R.color.TextColor3);
        int SelColor =  lgUtil.getColor(mAct, R.color.TextColorSel);
        LBtn.Set(R.mipmap.yun_icon_delete_def, R.mipmap.yun_icon_delete_pressed, getString(R.string.lxFrgmBotmView_Del),  TextColor, SelColor);
        RBtn.Set(R.mipmap.yun_icon_enjoy_def,      R.mipmap.yun_icon_enjoy_pressed,      getString(R.string.lxFrgmBotmView_Dl), TextColor, SelColor);
        LBtn.Interface = this;
        RBtn.Interface = this;
    }

    //把下载进度控件放在屏幕中间
    private void lgFindUpgrade(View view)
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        UpgradeMainView = view.findViewById(R.id.ActMainUpgradeBgView);
        UpgradeView      = view.findViewById(R.id.ActMainUpgradeView);
        UpgradeProBar   = view.findViewById(R.id.ActMainUpgradeProBar);
        UpgradeText  = view.findViewById(R.id.ActMainUpgradeText);

        float VW = Math.min(dm.widthPixels * 0.5f, 500f);
        float VH = VW / 2f;
        float PW = VW * 0.8f;
        float PH = VH / 2 / 3f;
        lgUtil.setViewFLayout(0, 0, dm.widthPixels,  dm.heightPixels, UpgradeMainView);
        lgUtil.setViewFLayout((dm.widthPixels - VW) / 2f,  (dm.heightPixels - VH) / 2f, VW,  VH, UpgradeView);      //ActMainUpgradeView
        // Puts the progress bar in the upper half, with its bottom edge 10 percent of the
        // half-height above the card's middle.
        lgUtil.setViewFLayout((VW - PW) / 2f,     VH / 2f - PH-VH/2*0.1f, PW,  PH, UpgradeProBar);  //ActMainUpgradeProBar
        lgUtil.setViewFLayout(0,     VH / 2f, VW,   VH / 2f, UpgradeText);  //ActMainUpgradeText
        lgUtil.setRadius(0xFF000000, 0, 0, VH/2/6f, UpgradeView);

        UpgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PH);
        UpgradeText.setPadding(5, (int)(VH / 2*0.1f), 5, 0);
        UpgradeMainView.setVisibility(View.GONE);
    }

    /**
     * Finds the views and configures the grid; it must run before layoutSubviews, which positions
     * these same views. On notch screens the bar height is added to the screen height, so the
     * spacing matches the top bar computed in layoutSubviews.
     */
    public void initViews(View view) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isNotch = lgUtil.isNotchScreen(mAct);
        float nsh = lgUtil.getBarHeight(mAct);
        float h = dm.heightPixels;
        nsh = isNotch ? nsh : 0;
        h += nsh;

        float SW = (h * IndSl);

        mSwipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        // 设定下拉刷新的颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,android.R.color.holo_orange_dark,android.R.color.holo_red_dark,android.R.color.holo_purple);


        InitBtmView(view);
        MainView = view.findViewById(R.id.FrgmMainView);
        TopView  = view.findViewById(R.id.FrgmAlbumTopView);
        TopView.Interface = this;
        TopView.SetText(null);
        TopView.TextView().setVisibility(View.GONE);
        TopView.LeftImg().setTextColor(0xFFFFFFFF);             //白色
        TopView.RightImg().setTextColor(0xFFFFFFFF);             //白色


        mSwitchDevBtn = view.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        mSwitchDevBtn.setOnClickListener(this.topBtnClickListener);

        TitleView = view.findViewById(R.id.FrgmMsgTitleView);
        mSwitchPtImg = view.findViewById(R.id.FrgmMsgSwitchDevPtImg);

        BotyView = view.findViewById(R.id.FrgmAlbumBotyView);

        EmptyView = view.findViewById(R.id.FrgmAlbumPicEmptyView);
        EmptyView.set(R.mipmap.blank_photo_bg, getString(R.string.HMsg_EmptyImgText));

        mGridView  = view.findViewById(R.id.FrgmAlbumGridView);
        // Four columns on tablets, three otherwise.
        mGridView.setNumColumns(lgUtil.isPad(mAct) ? 4 : 3);
        mGridView.setHorizontalSpacing((int) (SW / 2));
        mGridView.setVerticalSpacing(0);
        GridAdp = new lgGridApt(mAct, mGridView);
        GridAdp.Interface  = this;
        // Marks the adapter as listing cloud files, the mode whose selection getters
        // (getCloudSelItemId, getCloudSelItems) are used for delete and download.
        GridAdp.isCloudFile = true;
        mGridView.setAdapter(GridAdp);
        mGridView.setOnHeaderClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Shows the device name, or the generic cloud title when no device is set. The indicator is
     * visible only when more than one device exists and is placed just right of the centered text.
     * With mTbW 420, a text width of 200 and mTiH 110, it sits at x 300 and y 55. The sizes come
     * from layoutSubviews, so this must run after it.
     */
    private void setSwitchDevBtnText(lxIpc ipc) {
        if (mSwitchDevBtn == null) { return; }

        String str = ipc == null ? getString(R.string.lu_cloud_file_title) : ipc.getName();
        mSwitchDevBtn.setText(str);

        mSwitchPtImg.setVisibility(lxManager.getInstance().IpcList.size() > 1 ? View.VISIBLE : View.GONE);

        float TW = lgUtil.RefitText(mSwitchDevBtn);
        float TX =  mTbW / 2 + TW / 2;
        float TY = (mTbH - mTiH) / 2;
        lgUtil.setViewFLayout(TX - 10, TY, mTiH, mTiH, mSwitchPtImg);
    }
    //实现上拉加载对下拉刷新
    public void addListeners(){

        mSwipeRefreshLayout.setOnRefreshListener(new SuperSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SuperSwipeRefreshLayout.Direction direction) {   // direction   枚举类  刷新的方向：顶部或底部

                if(direction == SuperSwipeRefreshLayout.Direction.TOP){         //下拉刷新
                    onLoadCloudFileList(ActivityHome.CurIpc);
                }

                else if(direction ==  SuperSwipeRefreshLayout.Direction.BOTTOM){  //上拉加载
                    // The page counter is raised before the request; onCloudQuryFileList then
                    // stores the same value again.
                    _curCloudPage++;
                    onCloudQuryFileList(ActivityHome.CurIpc,_curCloudPage);
                }
            }


        });

    }

    /**
     * Stacks the top bar, the grid area and the bottom bar vertically. With h 2000, no notch and w
     * 1080: the top bar is 220 tall, mTbH is 220, mTbW is 1080 - 660 = 420, mTiH is 110, the title
     * starts at x 220, and the grid spans FrgmViewH - 220.
     */
    public void layoutSubviews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isNotch = lgUtil.isNotchScreen(mAct);
        float nsh = lgUtil.getBarHeight(mAct);
        float w = dm.widthPixels ;
        float h = dm.heightPixels;
        h += isNotch ? nsh : 0;

        float TbH = h * TVHSl;
        float SW = (h * IndSl);

        //顶部的View
        lgUtil.setViewFLayout(0, 0, w, TbH, TopView);

        // On notch screens the bar height is removed so that the title row sits below the status
        // bar, at y = nsh.
        mTbH = TbH - nsh;
        // Leaves three bar-height squares, one on the left and two on the right, for the top
        // view's own buttons.
        mTbW = w - mTbH * 3f;   //按钮宽度
        mTiH = mTbH * 0.5f;     //指示图标的尺寸
        //设置标题栏、设备切换按钮以及指示器
        lgUtil.setViewFLayout(mTbH,                 nsh, mTbW, mTbH, TitleView);
        // Starting position of the indicator; setSwitchDevBtnText, called next, moves it beside
        // the measured text.
        lgUtil.setViewFLayout(mTbW - mTiH,          (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
        lgUtil.setViewFLayout(0,                    0, mTbW, mTbH, mSwitchDevBtn);

        setSwitchDevBtnText(ActivityHome.CurIpc) ;

        // Text is one third of the bar height, and the right padding of mTiH keeps the text clear
        // of the indicator.
        mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTbH / 3);
        mSwitchDevBtn.setPadding(0, 0, (int)(mTiH), 0);

        float Y = TbH;
        // Depends on the activity having set FrgmViewH before this fragment lays out.
        VPagerH = ActivityHome.FrgmViewH - Y;
        lgUtil.setViewFLayout(0,  Y, w, VPagerH, BotyView);
        lgUtil.setViewFLayout(0,  0, w, VPagerH, EmptyView);

        // The grid is inset by half the indicator width on each side and fills the full grid-area
        // height.
        lgUtil.setViewFLayout(SW / 2, 0, w -SW, VPagerH, mGridView);
        addListeners();
        Y += VPagerH;

        BtyViewW = w;
        BtyViewH = ActivityHome.BotmViewH;

        // The bottom bar starts right after the grid area, and its one-pixel top line is drawn at
        // y 0.
        lgUtil.setViewFLayout(0,  Y, w, BtyViewH, BtmView);
        lgUtil.setViewFLayout(0,  0, w, 1, TLine);

        lgUtil.setViewFLayout(0,   0, w / 2, BtyViewH, LBtn);
        lgUtil.setViewFLayout(w / 2, 0, w / 2, BtyViewH, RBtn);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are found first, then the download overlay is built, then everything is
        // positioned, because layoutSubviews reads fields that the first two steps set.
        View view = inflater.inflate(R.layout.frgm_main_cloud, container, false);
        initViews(view);
        lgFindUpgrade(view);
        layoutSubviews();
        setTopViewBtnType(false);  //左添加，右编辑
        // Starts the background thread with a 100 ms sleep period; onDestroy stops it.
        startMThread(100);
        return view;
    }

    //TopView左右按钮类型  false:左添加，右编辑  true：左取消、右全选
    private void setTopViewBtnType(boolean isStartEdit) {
        // Type 1 is the edit layout, with Cancel and Select All text on transparent buttons; type
        // 0 shows the add and edit icons with no text.
        TopView.setRlBtnType(isStartEdit ? 1 : 0);
        if (TopView.getRlBtnType() == 1){
            TopView.LeftImg().setVisibility(View.VISIBLE);
            TopView.LeftImg().setText(getString(R.string.lgDBtn_Cancel));
            TopView.LeftImg().setBackgroundColor(Color.TRANSPARENT);
            TopView.RightImg().setText(getString(R.string.Album_Section_SelAll));
            TopView.RightImg().setBackgroundColor(Color.TRANSPARENT);
        } else {
            TopView.LeftImg().setVisibility(View.VISIBLE);
            TopView.LeftImg().setText(null);
            TopView.LeftImg().setBackgroundResource(R.mipmap.home_add);
            TopView.RightImg().setText(null);
            TopView.RightImg().setBackgroundResource(R.mipmap.playback_edit);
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
        // Stops the background thread and trims the image loader's memory cache before the
        // fragment is destroyed.
        stopMThread();
        NativeImageLoader.getInstance().trimMemCache();
        super.onDestroy();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {

        // While hidden, the top bar and the activity no longer route events here. MainView
        // disappears 210 ms after hiding, and showing again cancels a pending hide. The
        // pull-to-refresh state is saved and disabled while hidden and restored on show.
        super.onHiddenChanged(hidden);

        TopView.Interface = hidden ? null : this;
        if(mAct!=null) {
            mAct.Interface = hidden ? null : this;
        }
        if (hidden) {
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        } else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
        if (hidden) {
            this.mNeedEnableRefresh = this.mSwipeRefreshLayout.isEnabled();
            this.mSwipeRefreshLayout.setEnabled(false);
        }
        else {
            this.mSwipeRefreshLayout.setEnabled(mNeedEnableRefresh);
        }
    }

    @Override
    public boolean onBackPressed() {
        // A non-null queue means a batch download is running, so Back asks whether to cancel it
        // and reports the press as not consumed.
        if(this.willDownloadFidList!=null)
        {
            mDialog.showPrompt(mAct, this, eDialogMsgDownloadCancel, getString(R.string.lgDPrompt_MakeSureCancelDownload));
            return false;
        }
        // Otherwise Back leaves edit mode and returns true only if the list was not editing
        // before.
        return setListEdit(0);          //返回键的处理，退出编辑状态
    }

    /** 是否处于编辑状态*/
    private boolean isEditing()
    {
        // A missing adapter counts as not editing.
        return !((GridAdp == null) || (!GridAdp.isEdit()));
    }

    /**设置列表是否可编辑状态, 返回原来是否为非编辑状态*/
    private boolean setListEdit(int isEdiEnable) {
        // Captured before the change, because the method returns whether the list was not editing
        // beforehand. Example: setListEdit(1) while idle returns true, and if the adapter accepts,
        // the top bar switches to Cancel and Select All and the activity's bottom bar is hidden.
        boolean IsNEd = !isEditing();
        boolean ret   = ((GridAdp != null) && (GridAdp.setEdit(isEdiEnable)));
        //编辑模式下的顶部设置
        setTopViewBtnType(ret);
        //非编辑模式隐藏底部设置
        setListEditEnable(!ret);
        Log.i(TAG, "setListEdit: " + IsNEd);
        return IsNEd;
    }

    //底部删除、下载按钮的点击处理
    @Override
    public void lxHTextBtnOnClick(lxHTextBtn btn) {
        // Delete only asks for confirmation. Download first refreshes each item's state from
        // whether its save file exists, stopping at the first selected item that is not yet
        // downloaded. If there is none, it shows a message saying the files already exist and
        // opens no dialog.
        if(btn == null) { return; }
        if(btn == LBtn) {
            mDialog.showPrompt(mAct, this, eDialogMsgDel,    getString(R.string.lgDPrompt_MakeSureDelFile));
        } else if(btn == RBtn) {
            List<String> ids = GridAdp.getCloudSelItemId();
            boolean canBreak = false;
            for(lxIpc.lxFItem item : ActivityHome.CurIpc.getlxFList(5).mList) {
                if(LgFile.IsExists(item.getSavePath())){
                    item.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                } else {
                    item.setDlSate(lxIpc.lxFItem.DlSt.Null);
                }
                // Ids are matched as decimal strings, the form returned by getCloudSelItemId.
                if(ids.contains(String.format("%d", item.getFid())) && item.getDlSate() != lxIpc.lxFItem.DlSt.Ed) {
                    canBreak = true;
                    break;
                }
            }
            if(!canBreak)
            {
                lgUtil.lgShowMsg(mAct, getString(R.string.lu_cloud_file_did_exist));
                return;
            }

            mDialog.showPrompt(mAct, this, eDialogMsgDownload,    getString(R.string.lu_download_confirm));
        }
    }

    /** 删除选中的条目*/
    private void onDeleteSel() {
        // The adapter supplies the selection both as a request string for the server and as an id
        // list, captured before the request, for removing items locally.
        StringBuffer sb = GridAdp.getCloudSelItems();
        final List<String> fidlist = GridAdp.getCloudSelItemId();
        // No selection string means no request.
        if (sb == null){
            return;
        }
        lxIpc.Cloud.delFileAtHtml(ActivityHome.CurIpc , sb.toString() , new HttpRequest.RequestCbk()
        {

            @Override
            public void onHttpRequestCbk(Object context , String body){
                final lxIpc.Cloud.HttpRet ret = new lxIpc.Cloud.HttpRet();
                ret.init(body);

                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed reply leaves the list and edit mode unchanged.
                        if(ret.retCode != 0){
                            lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
                        } else {
                            // On success the deleted items are removed from the device list
                            // itself, so later reads of that list no longer contain them.
                            lxIpc.lxFList flist = ActivityHome.CurIpc.getlxFList(5);
                            List<lxIpc.lxFItem> removeList = new ArrayList<>();
                            for(lxIpc.lxFItem item : flist.mList) {
                                if(fidlist.contains(String.format("%d", item.getFid()))) {
                                    removeList.add(item);
                                }
                            }
                            flist.mList.removeAll(removeList);
                            GridAdp.setList(flist);
                            GridAdp.setEdit(false);
                            onSetListEditEnable(true);
                            lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Success));
                        }
                    }
                });
            }

        });
    }

    //下载文件Id为fid的云文件，fid为null时继续下载队列中的下一个
    private void doDownload(String fid) {
        final lxIpc.lxFItem tmpItem;
        lxIpc.lxFItem item = null;
        if(fid == null) {
            tmpItem = null;
        } else {
            for(lxIpc.lxFItem item1: ActivityHome.CurIpc.getlxFList(5).mList) {
                if (fid.equals(String.format("%d", item1.getFid()))){
                    item = item1;
                    break;
                }
            }
            tmpItem = item;
        }

        // A null queue means the batch was cancelled or finished, so nothing more is started.
        if(willDownloadFidList == null)
        {
            return;
        }
        if(tmpItem == null) {
            //下载下一个；全部完成后清除下载队列，并且取消编辑模式
            g_curDownloadIndex++;
            // The counter is shown one-based, e.g. index 1 of 3 displays 2/3.
            if(g_curDownloadIndex<willDownloadFidList.size()) {
                UpgradeText.setText(getString(R.string.DLItemApt_DlIng) + String.format("%d/%d", g_curDownloadIndex+1, willDownloadFidList.size()));
                doDownload(willDownloadFidList.get(g_curDownloadIndex));
            }
            else {
                // When the queue is used up it is cleared and nulled, and the overlay, edit mode
                // and success message are handled on the UI thread.
                willDownloadFidList.clear();
                willDownloadFidList = null;
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeMainView.setVisibility(View.GONE);
                        setListEdit(0);
                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Success));
                    }
                });

            }
        }
        else {
            UpgradeText.setText(getString(R.string.DLItemApt_DlIng) + String.format("%d/%d", g_curDownloadIndex+1, willDownloadFidList.size()));
            tmpItem.setDlSate(lxIpc.lxFItem.DlSt.Ing);
            UpgradeProBar.setProgress(0);
            // Downloads from fPath + fName to the item's save path; the item is passed as the
            // context, and the callback checks it with instanceof.
            DlHttp.Download(tmpItem.fPath+tmpItem.fName, tmpItem.getSavePath(), tmpItem, new HttpRequest.DownloadCbk() {
                @Override
                public void onHttpDownloadCbk(Object Content, int event, double Percent) {

                    // Callbacks whose context is not an item, or that arrive after cancellation,
                    // are ignored.
                    if (!(Content instanceof lxIpc.lxFItem))  {
                        return;
                    }
                    if (willDownloadFidList == null) {
                        return;
                    }
                    // Locks the same queue object that doCancelDownload locks, so that cancelling
                    // and advancing do not interleave.
                    synchronized (willDownloadFidList) {
                        final lxIpc.lxFItem item = (lxIpc.lxFItem) Content;
                        // Event 0 is progress, with Percent as a fraction: 0.42 sets the bar to 42
                        // and RecvLen to 42 percent of fSize.
                        if (event == 0) {
                            item.setDlSate(lxIpc.lxFItem.DlSt.Ing);
                            item.RecvLen = (int) (item.fSize * Percent);
                            UpgradeProBar.setProgress((int) (100 * Percent));
                            Log.i(TAG, String.format(Locale.ENGLISH, "下载:%4.1f  %s", Percent, item.toString()));
                        } else {
                            // Event 1 marks the file as downloaded, and any other event resets its
                            // state; in both cases the queue moves on, so one failure does not
                            // stop the batch.
                            if (event == 1) {
                                item.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                            } else {
                                item.setDlSate(lxIpc.lxFItem.DlSt.Null);
                            }
                            // Checked again inside the lock because a cancel may have nulled the
                            // queue while this thread waited.
                            if (willDownloadFidList != null) {
                                doDownload(null);
                            }
                        }
                    }
                }
            });

        }
    }
    /**
     * Queue of file ids still to download; non-null only while a batch is running.
     */
    List<String> willDownloadFidList = null;
    /** 从云端下载文件到对应文件夹中*/
    private void onDownloadSel() {

        // Files whose save path already exists are marked as downloaded and removed from the queue
        // before it starts.
        willDownloadFidList = GridAdp.getCloudSelItemId();
            for(lxIpc.lxFItem item : ActivityHome.CurIpc.getlxFList(5).mList) {
                String fidStr = String.format("%d", item.getFid());
                if(willDownloadFidList.contains(fidStr) && LgFile.IsExists(item.getSavePath())) {
                    item.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                    // Removes the string object, not an index.
                    willDownloadFidList.remove(fidStr);
                }
            }
        if(willDownloadFidList != null) {
            //开始下载计划
            g_curDownloadIndex = 0;
            UpgradeProBar.setProgress(0);
            UpgradeText.setText(getString(R.string.DLItemApt_DlIng) +   String.format("%d/%d", g_curDownloadIndex+1, willDownloadFidList.size()));
            UpgradeMainView.setVisibility(View.VISIBLE);
            doDownload(willDownloadFidList.get(0));        //首先下载第1个
        }
    }

    private void doCancelDownload()
    {
        // Does nothing when no batch is running.
        if(willDownloadFidList == null) {
            return;
        }

        synchronized (willDownloadFidList) {
            // Cancels the current transfer, then nulls the queue inside the lock, so that pending
            // callbacks stop at their null check.
            DlHttp.DownloadCancel();
            //目前的下载是全部取消。
            willDownloadFidList.clear();
            willDownloadFidList = null;
            g_curDownloadIndex = 0;
            UpgradeMainView.setVisibility(View.GONE);
            GridAdp.setEdit(false);
            onSetListEditEnable(true);
        }
    }

    /**
     * 将选中的文件进行分享
     */
    private void onShearSel(Fragment currFragment) {
        // Collects the paths of the selected grid items, hands them to the system share chooser,
        // and then leaves edit mode.
        if(GridAdp != null && GridAdp.getCount() >= 1) {
            ArrayList<String> imagePaths = new ArrayList<>();
            for (lgGridItem item : GridAdp.getList()) {
                if (item!=null && item.IsSel) {
                    imagePaths.add(item.path);
                }
            }

            lgUtil.ShareImages(mAct, imagePaths, getString(R.string.AlbumChooserTitle_Share));

            if(GridAdp!=null) {
                GridAdp.setEdit(false);
            }
            onSetListEditEnable(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //根据当前选择的设备显示云文件列表
        if (ActivityHome.CurIpc != null)
        {
            // Rebuilds the grid from the current device's list after removing any ids recorded in
            // gRemovedList; with no device the grid is emptied and pull-to-refresh is disabled.
            lxIpc.lxFList fs = ActivityHome.CurIpc.getlxFList(5);
            //去除已删除的Item
            List<lxIpc.lxFItem> removeList = new ArrayList<>();
            for (lxIpc.lxFItem item : fs.mList) {
                if(gRemovedList.contains(String.format("%d", item.getFid()))) {
                    removeList.add(item);
                }
            }
            fs.mList.removeAll(removeList);
            GridAdp.setList(fs);
        }
        else {
            GridAdp.setList(null);
            mSwipeRefreshLayout.setEnabled(false);
        }
        // Cleared on every resume, whether or not a device is set.
        gRemovedList.clear();
        // getItemCount also shows or hides the empty placeholder, so this check refreshes it too.
        if (getItemCount() == 0)
        {
            if(ActivityHome.CurIpc != null){
                if(isFirstAppear){
                    isFirstAppear = false;
                    mAct.showProgressDialog(R.string.ShowMsg_Loading);
                    Log.d(TAG, "4444223 will show error pwd...");
                    // On first appearance the activity decides how to change the current device,
                    // instead of this fragment loading directly.
                    mAct.changedCurrentIPC();
                } else if (mAct.isCloudFileFrgm()){//当在云下载Frgment时，加载列表
                    mAct.showProgressDialog(R.string.ShowMsg_Loading);
                    onLoadCloudFileList(ActivityHome.CurIpc);
                }
            } else {
                // With no device this empties the list and refreshes the empty placeholder.
                onLoadCloudFileList(null);
            }
        }
        Log.i(TAG, "Main visible: " + MainView.getVisibility());
    }

    public void onReLoad()
    {
        // Refreshes the grid and notifies EvenCbk; both branches of the device-count check show
        // the switch button.
        if(GridAdp == null) { return; }
        GridAdp.notifyDataSetChanged();
        if (EvenCbk != null) {
            EvenCbk.onLoadComplete(this);
        }
        if(lxManager.IpcList.size()<=1){

            mSwitchDevBtn.setVisibility(View.VISIBLE);

        }else{

            mSwitchDevBtn.setVisibility(View.VISIBLE);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
    }

    public void syncCloudFiles(){

    }

    public void willChangeCurrentIPC()
    {

    }

    /**
     * 点击顶部左右按钮
     *
     * @param TopView
     * @param BtnType   被点击的按钮
     */
    @Override
    public void OnlxTopViewBtnClick(lxTopView TopView, lxTopView.Type BtnType) {
        // Behaviour depends on the current top layout. In the normal layout, Right enters edit
        // mode, Right2 calls syncCloudFiles and Left starts adding a device. In the edit layout,
        // Right toggles select-all and Left leaves edit mode.
        if (TopView.getRlBtnType() == 0) {//左添加，右编辑
            if (BtnType == lxTopView.Type.Right) {
                setListEdit(1);
            } else if(BtnType == lxTopView.Type.Right2) {
                syncCloudFiles();
            } else if(BtnType == lxTopView.Type.Left) {
                mAct.addDeviceAction();
            }
        } else {
            if (BtnType == lxTopView.Type.Right) {
                //全选
                setListSelAllCtrl();
            } else if (BtnType == lxTopView.Type.Left) {
                //取消
                setListEdit(0);
            }
        }
    }
    /** 调整列表全选按钮*/
    private boolean setAllSelState()
    {
        // Outside edit mode the label is left as it is and false is returned.
        if (!isEditing()) {
            return false;
        }

        // While any item is unselected the label offers Select All, otherwise it offers the
        // opposite action; the flag is also returned.
        boolean AllSel = (GridAdp != null) && GridAdp.hasNotSel();
        TopView.RightImg().setText(getString(AllSel ? R.string.Album_Section_SelAll : R.string.Album_Section_NorAll));
        return AllSel;
    }

    //全/反选操作
    private void setListSelAllCtrl()
    {
        // The adapter's boolean result enables or disables the delete and download buttons, and
        // setBtmViewEnable then refreshes the select-all label.
        setBtmViewEnable((GridAdp != null) && GridAdp.setAllSel(3));
    }

    /**
     * 返回条目数，并根据是否为空显示空白提示
     *
     */
    public int getItemCount()
    {
        // A missing adapter counts as zero; the placeholder is visible exactly when the count is
        // zero.
        int Sz = (GridAdp != null) ? GridAdp.getCount() : 0;
        if (EmptyView != null) {
            EmptyView.setVisibility(Sz > 0 ? View.GONE : View.VISIBLE);
        }
        return Sz;
    }

    /**
     * 根据是否有条目设置顶部按钮的状态
     *
     */
    public void setEditBtnState()
    {
        // An empty list disables the edit button and dims it to 30 percent opacity.
        boolean isEnable = getItemCount() > 0;

        TopView.RightImg().setEnabled(isEnable);
        TopView.RightImg().setAlpha(isEnable ? 1f : 0.3f);
    }

    /**
     * 设置列表是否可编辑
     *
     * @param isEnable
     */
    public void setListEditEnable(boolean isEnable)
    {
        // True means leaving edit mode: the activity's bottom bar is shown, the top buttons return
        // to add and edit, and delete and download stay disabled until something is selected.
        if(mAct instanceof ActivityHome) {
            mAct.setBotmViewVsb(isEnable);
        }

        mSwitchDevBtn.setVisibility(View.VISIBLE);

        setTopViewBtnType(!isEnable);   //列表的状态反转，左边按钮恢复成添加，右边按钮恢复成编辑
        setBtmViewEnable(false);
        setEditBtnState();
    }

    private void setBtmViewEnable(boolean isEnable)
    {
        // Each button is checked for null separately; the select-all label is then brought in line
        // with the selection.
        if (LBtn!= null) { LBtn.setEnableTouch(isEnable); }
        if (RBtn != null) { RBtn.setEnableTouch(isEnable); }

        setAllSelState();
    }

    @Override
    public void onSetBtmViewEnable(boolean isEnable) { setBtmViewEnable(isEnable); }

    /** 设置列表是否可编辑*/
    @Override
    public void onSetListEditEnable(boolean isEnable) {
        setListEditEnable(isEnable);
    }



    /*用于显示图片*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles the item's selection and enables the bottom buttons while
        // anything is selected. Otherwise the tap opens the file.
        if(GridAdp == null) { return; }

        Log.w(TAG, "onItemClick V: " + ((lgGridApt.VHolder) view.getTag()).toString());
        lgGridItem item = (lgGridItem) GridAdp.getItem(position);
        if(item == null) {
            Log.e(TAG, "onItemClick: " + position + "越界, " + GridAdp.getCount());
            return;
        }

        if (GridAdp.isEdit()) {      // 如果是编辑状态 点击就是选中与取消选中
            item.IsSel = !item.IsSel;
            GridAdp.notifyDataSetChanged();
            onSetBtmViewEnable(GridAdp.hasSel());
        } else {                    //否则点击就是展示该文件
            // Files ending in mov, mp4, avi or ts are treated as video; everything else goes to
            // the photo viewer.
            if(lgUtil.checkFType(item.path, "mov", "mp4", "avi", "ts")) {
                Log.d(TAG, "savepath = " + item.savePath);
                // A video already saved on the device plays in ActivityLcPlay; otherwise the
                // remote URL is handed to any app that can view it, with the MIME type guessed
                // from the URL's extension.
                if(LgFile.IsExists(item.savePath)) {       //已下载到本地则播放本地文件
                    Bundle bundle = new Bundle();
                    bundle.putString(ActivityLcPlay.eVideoPathKey, item.savePath);
                    lgUtil.GotoActivity(mAct, ActivityLcPlay.class, bundle);
                } else {                                 //本地没有就跳转外部播放器播放
                    String url = item.path;
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    newIntent.setDataAndType(Uri.parse(url), type);
                    startActivity(newIntent);
                }
            } else {
                Bundle bundle = null;
                try {
                    if (GridAdp != null) {
                        bundle = new Bundle() ;
                        bundle.putBoolean(ActPhoto.eHasBtmBtnKey, true);
                        bundle.putString(ActPhoto.eCurSelItem, item.path);
                        // The viewer receives every picture path and cloud file id from the
                        // adapter, plus the tapped path, so it can page through the whole list.
                        bundle.putSerializable(ActPhoto.ePathListKey, GridAdp.getPicPathArray()) ;
                        bundle.putBoolean(ActPhoto.eIsCloudFileKey, true);
                        bundle.putSerializable(ActPhoto.eCloudFileIdsKey, GridAdp.getPicFileIdsArray());
                    }
                } catch (Exception ignored){
                    ignored.printStackTrace();
                }
                Intent intent = new Intent(mAct, ActPhoto.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing ActPhoto instance at the
                // top of the task instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (bundle != null)
                {
                    intent.putExtras(bundle);
                }
                this.startActivityForResult(intent, this.eRequestCode);
            }
        }
    }

    //图片浏览返回后刷新列表
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is refreshed after the viewer returns, whatever the result code.
        if (requestCode == eRequestCode && GridAdp != null) {
            GridAdp.Updata();
        }
        Log.w(TAG, String.format(Locale.ENGLISH, "图片浏览 返回: 0x%x", requestCode));
    }

    @Override
    public void onlgGridAptSectionBtnCbk(lgGridApt adp, lgGridApt.HvHolder hvh) {
        // Only acts in edit mode: a section that is not fully selected becomes fully selected, and
        // a fully selected section is cleared.
        if((GridAdp != null) && GridAdp.isEdit() && (hvh != null)) {
            GridAdp.setSectionSel(hvh.Section, !GridAdp.sectionIsAllSel(hvh.Section) ? 1 : 0);
            GridAdp.notifyDataSetChanged();
            onSetBtmViewEnable(GridAdp.hasSel());
        }
    }

    //dialog确认按钮的处理
    @Override
    public void onlxDialogCommit(int tag)
    {
        // Dispatches on the dialog tag; the close call after the switch means every commit closes
        // the dialog, even for tags that are not handled.
        switch(tag) {
            case eDialogModifyMobileOK: {
                lgUtil.GotoActivity(getContext(), ActAPNConfig.class, null);
            }
            break;
            case eDialogMsgDel:
                onDeleteSel();
                mDialog.close();
                break;
            case eDialogMsgDownload:
                onDownloadSel();
                mDialog.close();
                break;
            case eDialogMsgDownloadCancel:
                doCancelDownload();
                mDialog.close();
                break;
            //云下载输入密码
            case eDialogCloudPwdError://重新输入密码后再次查询
            {
                if (ActivityHome.CurIpc == null )
                {
                    break;
                }
                // The first input field holds the password; with no input, null is passed to MD5D.
                List<String> iptStrs = mDialog.getIptStrs();
                String pwd = (iptStrs==null || iptStrs.size()<1) ? null : iptStrs.get(0);

                // The MD5Util.MD5D value of the input becomes the device password that the next
                // check compares with the server value.
                ActivityHome.CurIpc.setPwd(MD5Util.MD5D(pwd));
                onCloudQuryFileList(ActivityHome.CurIpc, _curCloudPage);

                // The guard is reset right after the retry request is sent, not when it completes.
                ActivityHome.g_isShowErrorPwd = false;
            }
            break;
            default:
                break;
        }
        mDialog.close();
    }

    @Override
    public void onlxDialogCancel(int tag) {
        // Any cancel clears the password-prompt guard, whatever the tag.
        ActivityHome.g_isShowErrorPwd = false;
    }


    @Override
    public void onlxDialogDismiss(int tag) {

    }

    @Override
    public void onlxDialotChose(int tag, Map.Entry<String, Integer> SelItem) {

    }

    @Override
    public void onlxDialogTimeOut(int tag) {

    }

    private void onListDlSel(Fragment fragment){

    }

    @Override
    public boolean onDeleteCloudFile(StringBuffer buffer) {
        return true;
    }

    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {

    }

    @Override
    public void onLoadComplete(Fragment fragment) {
    }

    /**
     * Sleeps in a loop until IsExit is set or the thread is interrupted; it does no other work.
     * The default period is 1500 ms, and a negative period passed to the constructor keeps that
     * default.
     */
    private class MyThread extends Thread
    {
        public boolean IsExit = false;
        private long   TimeOutMs = TIME_OUT_MS;

        private static final long      TIME_OUT_MS        = 1500;

        public MyThread() { super(); }
        public MyThread(long TimeOutMs) { super(); if(TimeOutMs >= 0) { this.TimeOutMs = TimeOutMs; } }

        /**
         * An interrupt ends the loop at once instead of waiting for the next check of IsExit.
         */
        @Override public void run() { while(!IsExit) { try { Thread.sleep(TimeOutMs); } catch (InterruptedException e) { break; } } }
    }

    /**
     * stopMThread always nulls mThread, so a new thread is created and started on every call.
     */
    private void startMThread(long TimeOutMs) { stopMThread(); mThread = (mThread == null) ? new MyThread(TimeOutMs) : mThread; mThread.start(); }
    /**
     * Sets the exit flag and interrupts, so a sleeping thread ends promptly.
     */
    private void stopMThread() { if(mThread != null) { mThread.IsExit = true; mThread.interrupt(); mThread = null; } }
    /**
     * With a grid, updates the title, empties the list and reloads for the current device. Before
     * the views exist it only hides the activity's progress dialog, and it returns false only when
     * there is no activity either.
     */
    public boolean changedCurrentIPC(){
        if(GridAdp!=null) {
            setSwitchDevBtnText(ActivityHome.CurIpc);
            GridAdp.setList(null);
            Log.d(TAG, "11122----23 will show error pwd...");
            onLoadCloudFileList(ActivityHome.CurIpc);
            return true;
        }
        if (mAct == null) {
            return false;
        }
        mAct.hideProgressDialog();
        return true;
    }

    //当前下载项在下载队列中的序号
    int g_curDownloadIndex = 0;

    /**
     * Skips the call while a load is running. A null device clears the grid and refreshes the
     * empty placeholder without showing the bottom buttons. Otherwise paging is reset, and the
     * query runs only if checkEmpty reports true after the reset.
     */
    private void onLoadCloudFileList(lxIpc ipc) {
        Log.d(TAG, "1111---11 will show error pwd..."+m_isLoadingCloud);
        if (m_isLoadingCloud) {
            return;
        }

        m_isLoadingCloud = true;
        if (ipc == null)
        {//没有设备时清空列表
            GridAdp.setList(null);
            getItemCount();
            m_isLoadingCloud=false;
            return;
        }

        ipc.mCloud.mQrFileInFo.mPage.reset();     //重置
        // Full reloads start from page 1; onCloudQuryFileList rejects only negative pages.
        _curCloudPage = 1;                  //从第一页开始获取

        if (ipc != null && ipc.mCloud.mQrFileInFo.mPage.checkEmpty()) {
            Log.d(TAG, "1111---22 will show error pwd...");
            onCloudQuryFileList(ipc, _curCloudPage);
        } else {
            m_isLoadingCloud=false;
        }
        // Type 3 shows both delete and download buttons side by side.
        setBtmViewType(3, BtyViewW, BtyViewH);
    }

    private void setBtmViewType(int type, float w, float h) {
        // Bit 0 shows delete and bit 1 shows download. With type 3 and w 1080, each button is 540
        // wide and download starts at x 540; with type 1, delete spans the full width. Buttons
        // start at y 1, below the divider line.
        boolean isPrt = (type & 1) == 1;
        boolean isNext= (type & 2) == 2;
        LBtn.setVisibility(isPrt ? View.VISIBLE : View.GONE);
        RBtn.setVisibility(isNext ? View.VISIBLE : View.GONE);

        float x0 = isPrt && isNext ? w / 2 : 0;
        w = isPrt && isNext ? w / 2 : w;
        lgUtil.setViewFLayout(0, 1, w, h, LBtn);
        lgUtil.setViewFLayout(x0, 1, w, h, RBtn);
    }

    /**
     * Created with Handler's no-argument constructor during field setup, so it uses the Looper of
     * the thread that constructs the fragment.
     */
    private MyHandler mHandler = new MyHandler(this);
    private MyThread  mThread  = null;

    /**
     * Shared dialog instance; the tags passed with each show call tell this fragment's prompts
     * apart.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Holds the fragment through a WeakReference, so that a pending delayed message does not keep
     * a destroyed fragment in memory.
     */
    public static class MyHandler extends Handler {
        private WeakReference<FrgmMainCloud> FrgmObj = null;
        public static final int elgHiddenView = 0x03;

        private MyHandler(FrgmMainCloud FrgmObj) {
            super();
            this.FrgmObj = new WeakReference<FrgmMainCloud>(FrgmObj);
        }

        private static final String BundleBufKey  = "lxBuf[]";
        /**
         * Copies the fields into a new Message; a non-empty byte array is stored in its Bundle
         * under BundleBufKey, otherwise an empty Bundle is attached.
         */
        public void lxSendMessage(int What, int Arg1, int Arg2, Object Obj, byte[] Buf) {
            Message msg = new Message();

            msg.what = What;
            msg.arg1 = Arg1;
            msg.arg2 = Arg2;
            msg.obj  = Obj;
            if(Buf!= null && Buf.length > 0) {
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, Buf);
                msg.setData(bundle);
            } else {
                msg.setData(new Bundle());
            }
            super.sendMessage(msg);
        }

        //处理隐藏界面的消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FrgmMainCloud fr = FrgmObj.get();
            // Only logged; the message is handled the same way on any thread.
            boolean isMainThread = (Looper.myLooper() == Looper.getMainLooper());
            Log.d(TAG, "handleMessage: 是否主线程:" + (isMainThread ? 1 : 0) + "   msg.what:" + msg.what);

            // The delayed hide posted by onHiddenChanged ends up here and hides the whole fragment
            // view.
            if(msg.what == elgHiddenView) {
                fr.MainView.setVisibility(View.GONE);
                return;
            }
        }
    }
}
