/*
 * Shows a device's cloud message list in a fragment hosted by either ActivityHome or
 * ActivityMessageList, with the host chosen by lgUtil.g_current_oem. Every load goes through
 * onCloudQueryMsgList. It fetches the cloud password for ActivityHome.CurIpc and compares it with
 * the stored one, then queries a page of messages, inserts them into the device's database and
 * refills the adapter from that database on the UI thread. A mismatch opens a password dialog
 * instead, and committing it stores the new password and retries. Pull-to-refresh, the list
 * refresh callback and device switching all call that method with different message ids and load
 * types. The top bar switches an edit mode in which items are selected and removed by a remote
 * delete, and layoutSubviews sizes every view from screen-height ratios.
 */
package com.ralrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.ActMsg;
import com.activity.ActivityHome;
import com.activity.moreAct.ActivityMessageList;
import com.adapter.MsgListAdapter;
import com.king.view.superswiperefreshlayout.SuperSwipeRefreshLayout;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lgRefreshListView;
import com.elveNia.lxDialog;
import com.elveNia.lxEmptyView;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FrgmMainMsg extends LuBasicFragment implements ActivityMessageList.onBackCbk, lxDialog.Callback,
        lxHTextBtn.OnClick, lgRefreshListView.Callback,
        AdapterView.OnItemClickListener, lxTopView.Callback,
        ActivityHome.onBackCbk {
    private static final String TAG = "FrgmMainMsg";

    /**
     * Public and static so other classes can read it. It is written only by the g_oem_eyecar
     * branch of layoutSubviews, as the host's fragment height minus the status bar and the top
     * button row.
     */
    public static float VPagerH      = 0;                   //中间View高
    /**
     * Fraction of the full screen height used for the top bar, status bar included. On a 2000 px
     * screen the top bar is 220 px.
     */
    public static final float TVHSl  = 0.11f;               //顶部按钮高比例
    /**
     * Fraction of the screen height used as the inset unit. Half of it becomes the list divider
     * height, and it also sets the list's side margins.
     */
    public static final float IndSl  = 0.025f;              //屏幕左右边距宽比例

    private Activity mAct = null;
    private FrameLayout MainView = null;                    //Fragment view

    private lxTopView TopView             = null;           //顶部View
    /**
     * Nullable host callback set through setAlbumFrgmBackCallBack. The top bar's left button uses
     * it to leave the screen when the OEM is not g_oem_eyecar.
     */
    @Nullable
    FrgmMainMsgCallBack callBack;
    private FrameLayout TitleView         = null;           //顶部标题父按钮
    private TextView    mSwitchDevBtn     = null;           //切换设备按钮
    private ImageView   mSwitchPtImg      = null;           //切换设备下拉箭头
    private FrameLayout BotyView          = null;           //中间View
    private lxHTextBtn  DelBtn            = null;           //删除按钮
    private lxEmptyView EmptyView         = null;           //空视图
    private ListView            mMsgListView = null;        //消息列表View
    private MsgListAdapter      mMsgApt      = null;        //消息数据Adapter
    private ProgressDialog      hudDialog    = null;        //提示对话框


    private SuperSwipeRefreshLayout mSwipeRefreshLayout = null;

    /**
     * Filled in by the g_oem_eyecar branch of layoutSubviews and later read by setSwitchDevBtnText
     * to place the drop-down arrow. They stay 0 in the other branch.
     */
    private float mTbH       = 0;                   //按钮
    private float mTbW       = 0;                   //按钮
    private float mTiH       = 0;                   //图片
    private float BtyViewW   = 0;                   //菜单宽
    private float BtyViewH   = 0;                   //菜单高


    /**
     * Shared click handler for the title button. It only does something for the g_oem_eyecar host,
     * which pops up the device switcher anchored to the title button.
     */
    private View.OnClickListener topBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.FrgmAlbumSwitchDevBtn)                                 //切换设备名称
            {
                // Only ActivityHome has showSwitchDev, so the cast is made only when the OEM flag
                // says that is the host.
                if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
                    ((ActivityHome) mAct).showSwitchDev(mSwitchDevBtn);
                }
            }
        }
    };

    public void setAlbumFrgmBackCallBack(FrgmMainMsgCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Dialog ids passed to lxDialog and compared again in onlxDialogCancel and onlxDialogCommit,
     * so that each callback knows which dialog it came from.
     */
    private static final int eDialogMsgDel = 101;           //删除Msg对话框
    private static final int eDialogCloudPwdError = 102;       //云密码错误对话框
    /**
     * Holds this fragment only weakly. See MyHandler.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Reused result object for getListSelItemSelInFo. Each call resets and overwrites it.
     */
    ListSelInFo ListSelInFo = new ListSelInFo();                    //列表选中信息内容
    private PopupWindow  mPWindow  = null;
    private SwitchDevApt MenuApt   = null;
    /**
     * Shared dialog instance from getInstance. The delete prompt and the password prompt both go
     * through it and are told apart by dialog id.
     */
    private lxDialog     mDialog   = lxDialog.getInstance();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached once and then used for casts, UI-thread posting, dialogs and
        // resources for the rest of the fragment's life.
        mAct = getActivity();
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            // Registers this fragment as the host's back-press listener. The cast matches the host
            // type implied by the OEM flag; a different host type would fail the cast.
            if (mAct != null) {
                ((ActivityHome) mAct).Interface = this;
            }
        } else {
            if (mAct != null) {
                ((ActivityMessageList) mAct).Interface = this;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frgm_main_msg, container, false);
        mSwipeRefreshLayout = v.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is wired only when a current device exists when the view is built.
        // Without a device the layout stays disabled.
        if (ActivityHome.CurIpc != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright,
                    R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
            addListeners();
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
        mSwitchDevBtn = v.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        mSwitchDevBtn.setOnClickListener(topBtnClickListener);
        TitleView = v.findViewById(R.id.FrgmMsgTitleView);
        // Only the g_oem_eyecar layout shows the device-switch title. Other hosts hide it and use
        // the plain title text.
        if (lgUtil.g_current_oem != lgUtil.g_oem_eyecar) {
            TitleView.setVisibility(View.GONE);
        }
        mSwitchPtImg = v.findViewById(R.id.FrgmMsgSwitchDevPtImg);
        MainView = v.findViewById(R.id.FrgmMainView);     //主界面View
        TopView = v.findViewById(R.id.FrgmMsgTopView);
        BotyView = v.findViewById(R.id.FrgmMsgBotyView);
        DelBtn = v.findViewById(R.id.FrgmMsgDelBtn);
        int DelBtnNorTextColor = lgUtil.getColor(mAct, R.color.TextColor3);  //字体默认颜色
        int DelBtnSelTextColor = lgUtil.getColor(mAct, R.color.TextColorSel);//字体选中颜色
        DelBtn.Set(R.mipmap.icon_delete_def, R.mipmap.yun_icon_delete_pressed, getString(R.string.lxFrgmBotmView_Del),
                DelBtnNorTextColor, DelBtnSelTextColor);
        DelBtn.Interface = this;                                                  //回调接口
        TopView.SetText(getString(R.string.ActMain_TitleMsg));
        TopView.RightImg().setBackgroundResource(R.mipmap.playback_edit);
        TopView.Interface = this;                                                   //回调接口
        TopView.LeftImg().setTextColor(0xFFFFFFFF);
        TopView.RightImg().setTextColor(0xFFFFFFFF);
        // Starts in normal mode, with the add-or-back icon on the left and the edit icon on the
        // right.
        setTopViewBtnType(false);
        // Must run before layoutSubviews. layoutSubviews sizes EmptyView and mMsgListView and
        // reads mMsgApt.IsEdit(), and all three are created here.
        lgFindMyMsgView(v);
        layoutSubviews();
        return v;
    }

    /**
     * Sets the title to the device name, or to the cloud-file title when there is no device. The
     * arrow is shown only when more than one device is registered. The arrow's x is mTbW / 2 +
     * TextWidth / 2 - 10, which puts it just past the end of the centered text: with mTbW 600 and
     * text 200 px wide, x = 300 + 100 - 10 = 390.
     */
    private void setSwitchDevBtnText(final lxIpc mDev) {
        if (mSwitchDevBtn == null)
            return;
        String name = null;
        if (mDev == null) {
            name = getString(R.string.lu_cloud_file_title);
        } else {
            name = mDev.getName();
        }
        mSwitchDevBtn.setText(name);
        mSwitchPtImg.setVisibility((lxManager.getInstance().IpcList.size() > 1) ? View.VISIBLE : View.GONE);
        float TextWidth = lgUtil.RefitText(mSwitchDevBtn);
        lgUtil.setViewFLayout(mTbW / 2 + TextWidth / 2 - 10, (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
    }

    /**
     * Sizes every view from the screen. Notched screens add the status bar height back to
     * heightPixels. Example for g_oem_eyecar on a 1080 x 2000 screen with a 60 px bar and no
     * notch: TopH 220, Ind 50, mTbH 160, mTbW 1080 - 480 = 600, mTiH 80, title text 53.3 px,
     * divider 25 px.
     */
    private void layoutSubviews() {
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            DisplayMetrics metric = getResources().getDisplayMetrics();
            boolean NotchScreen = lgUtil.isNotchScreen(mAct);
            float BarH = lgUtil.getBarHeight(mAct);
            float ScrW = metric.widthPixels;                                    // 屏幕宽度（像素）
            float ScrH = metric.heightPixels + (NotchScreen ? BarH : 0);                 // 屏幕高度（像素）

            float TopH = ScrH * TVHSl;
            float Ind = ScrH * IndSl;                       //缩进
            mTbH = TopH - BarH;
            // Leaves room for the left and right top-bar buttons, each treated as mTbH wide, plus
            // one more mTbH.
            mTbW = ScrW - mTbH * 3;
            mTiH = mTbH * 0.5f;

            lgUtil.setViewFLayout(0, 0, ScrW, TopH, TopView);                   //顶部View
            lgUtil.setViewFLayout(mTbH, BarH, mTbW, mTbH, TitleView);                                 //标题View
            lgUtil.setViewFLayout(mTbW - mTiH, (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
            lgUtil.setViewFLayout(0, 0, mTbW, mTbH, mSwitchDevBtn);
            // Called only after mTbW, mTbH and mTiH are set above, because the arrow position
            // depends on them.
            setSwitchDevBtnText(ActivityHome.CurIpc);
            mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mTbH / 3));
            mSwitchDevBtn.setPadding(0, 0, (int) mTiH, 0);
            // The middle area fills the host's fragment height below the status bar and the button
            // row. The delete button is placed directly under it at BVb, with the host's bottom
            // bar height.
            VPagerH = ActivityHome.FrgmViewH - (BarH + mTbH);
            float BVt = BarH + mTbH;
            float BVb = BVt + VPagerH;
            lgUtil.setViewFLayout(0, BVt, ScrW, VPagerH, BotyView);             //中间View
            lgUtil.setViewFLayout(0, 0, ScrW, VPagerH, EmptyView);              //视图控件
            lgUtil.setViewFLayout(Ind / 2, 0, ScrW - Ind, VPagerH, mMsgListView);//列表控件
            // Re-registers the refresh listener. Setting it again replaces the one set in
            // onCreateView.
            addListeners();
            BtyViewW = ScrW;
            BtyViewH = ActivityHome.BotmViewH;
            lgUtil.setViewFLayout(0, BVb, ScrW, BtyViewH, DelBtn);              //底部控件
            EmptyView.set(R.mipmap.blank_new_bg, getString(R.string.HMsg_EmptyMsgText));//视图控件
            mMsgListView.setDividerHeight((int) (Ind / 2));
        } else {
            DisplayMetrics metric = getResources().getDisplayMetrics();
            boolean NotchScreen = lgUtil.isNotchScreen(mAct);
            float BarH = lgUtil.getBarHeight(mAct);
            float ScrW = metric.widthPixels;                                    // 屏幕宽度（像素）
            float ScrH = metric.heightPixels + (NotchScreen ? BarH : 0);                 // 屏幕高度（像素）

            // Outside g_oem_eyecar, the bottom strip for the delete button has height only in edit
            // mode, so the body grows when edit mode ends. For example, ScrH 2000 and BotmViewH
            // 150 give a body of 1630 px while editing and 1780 px otherwise. This is why
            // setListEditMode calls layoutSubviews again.
            float BmH = mMsgApt.IsEdit() ? ActivityMessageList.BotmViewH : 0;
            float TopH = ScrH * TVHSl;
            float BoyH = ScrH - TopH - BmH;
            float Ind = ScrH * IndSl;                                  //缩进

            lgUtil.setViewFLayout(0, ScrH - BmH, ScrW, BmH, DelBtn);        //底部控件
            lgUtil.setViewFLayout(0, 0, ScrW, TopH, TopView);               //顶部View
            lgUtil.setViewFLayout(0, TopH, ScrW, BoyH, BotyView);           //中间View
            lgUtil.setViewFLayout(0, 0, ScrW, BoyH, EmptyView);             //视图控件
            // The list is inset by Ind on both sides. With Ind 50 on a 1080 px screen it starts at
            // x 50 and is 980 px wide.
            lgUtil.setViewFLayout(Ind, 0, ScrW - Ind * 2, BoyH, mMsgListView);   //列表控件

            EmptyView.set(R.mipmap.blank_new_bg, getString(R.string.HMsg_EmptyMsgText)); //视图控件
            mMsgListView.setDividerHeight((int) (Ind / 2));
        }
    }

    /**
     * A pull from the top reloads from message id 1 with load type 2. A pull from the bottom
     * continues from the smallest loaded message id with load type 1. The bottom direction is
     * enabled only after a successful query, which means CurIpc was set when the query ran.
     */
    public void addListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SuperSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SuperSwipeRefreshLayout.Direction direction) {
                // Default start id for the top pull. The bottom pull replaces it with getMinMsgId.
                long cur = 1;
                if (direction == SuperSwipeRefreshLayout.Direction.TOP) {
                    showProgressDialog(R.string.ShowMsg_Loading);
                    onCloudQueryMsgList(ActivityHome.CurIpc, cur, 2);
                } else if (direction == SuperSwipeRefreshLayout.Direction.BOTTOM) {
                    showProgressDialog(R.string.ShowMsg_Loading);
                    lxIpc.Cloud.qrMsgInFo mInFo = ActivityHome.CurIpc.mCloud.mQrMsgInFo;
                    cur = mInFo.getMinMsgId();
                    onCloudQueryMsgList(ActivityHome.CurIpc, cur, 1);
                }
            }
        });
    }

    /**
     * RlBtnType is 1 in edit mode and 0 otherwise; OnlxTopViewBtnClick branches on this value. In
     * edit mode both buttons become text: Cancel on the left, Select All on the right.
     */
    private void setTopViewBtnType(boolean IsEdit) {
        TopView.setRlBtnType(IsEdit ? 1 : 0);
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            if (TopView.getRlBtnType() == 1) {
                TopView.LeftImg().setVisibility(View.VISIBLE);
                TopView.LeftImg().setText(getString(R.string.lgDBtn_Cancel));
                TopView.LeftImg().setBackgroundColor(0x00);
                TopView.RightImg().setText(getString(R.string.Album_Section_SelAll));
                TopView.RightImg().setBackgroundColor(0x00);
            } else {
                TopView.LeftImg().setVisibility(View.VISIBLE);
                // The text is cleared before the background image is set, so the icon is not drawn
                // under leftover edit-mode text.
                TopView.LeftImg().setText(null);
                TopView.LeftImg().setBackgroundResource(R.mipmap.home_add);
                TopView.RightImg().setText(null);
                TopView.RightImg().setBackgroundResource(R.mipmap.playback_edit);
            }
        } else {
            TopView.LeftImg().setVisibility(View.VISIBLE);
            if (TopView.getRlBtnType() == 1) {
                TopView.LeftImg().setText(getString(R.string.lgDBtn_Cancel));
                TopView.LeftImg().setBackgroundColor(0x00);
                TopView.RightImg().setText(getString(R.string.Album_Section_SelAll));
                TopView.RightImg().setBackgroundColor(0x00);
            } else {
                TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
                TopView.LeftImg().setText(null);
                TopView.RightImg().setBackgroundResource(R.mipmap.playback_edit);
                TopView.RightImg().setText(null);
            }
        }

    }

    /**
     * Creates the adapter and binds the list. When a device is already current, it starts the
     * first load from message id 1 with load type 3 behind a spinner.
     */
    private void lgFindMyMsgView(View v) {
        EmptyView = v.findViewById(R.id.FrgmMsgEmptyView);//视图控件
        mMsgListView = v.findViewById(R.id.FrgmMsgListView);//列表控件
        mMsgListView.setOnItemClickListener(this);
        mMsgApt = new MsgListAdapter(mAct);                                       //消息列表Adapter
        mMsgListView.setAdapter(mMsgApt);
        if (ActivityHome.CurIpc != null) {                            //当前设备不为Null
            showProgressDialog(R.string.ShowMsg_Loading);
            onCloudQueryMsgList(ActivityHome.CurIpc, 1, 3);
        }
    }

    /**
     * The dialog is created lazily and reused. If it is already showing, the message is left
     * unchanged. It cannot be cancelled by the user, so each load path must end with
     * hideProgressDialog.
     */
    public void showProgressDialog(int ResId) {
        if (hudDialog == null) {
            hudDialog = new ProgressDialog(mAct);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!hudDialog.isShowing()) {
            hudDialog.setMessage(getString(ResId));
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }

    public void hideProgressDialog() {
        Log.d(TAG, ".............22");
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d(TAG, ".............33");
            hudDialog.dismiss();
        }
    }

    /**
     * Returns at once for a null device. Otherwise the swipe spinner is stopped right away,
     * because the modal progress dialog shows progress instead. The password lookup uses
     * ActivityHome.CurIpc while the message query uses the ipc argument.
     */
    private void onCloudQueryMsgList(lxIpc ipc, long msgid, final int loadType) {
        if (ipc == null) {
            return;
        }
        Log.d(TAG, "onPageSelected: 云下载： msgid:" + msgid + " loadType:" + loadType + " (" + ipc.mCloud.mQrFileInFo.mPage.curPage + "/" + ipc.mCloud.mQrFileInFo.mPage.totalPage + ")");
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // First step: ask the server for the device's cloud password by IMEI. The reply must be
        // JSON with integer retCode and string data.
        lxIpc.Cloud.getCloudPasswordByIMEI(ActivityHome.CurIpc.getIMEI(), ActivityHome.CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
            @Override
            public void onHttpRequestCbk(Object Tag, String Result) {
                try {
                    // A parse failure or a missing key throws, and the catch below shows the
                    // network-error message.
                    JSONObject jobject = new JSONObject(Result);
                    int retCode = jobject.getInt("retCode");
                    String data = jobject.getString("data");
                    // Messages are queried only when the server reports success and its password
                    // equals the one stored on the device. Any other case asks the user to
                    // re-enter the password.
                    if (retCode == 0 && data.equals(ActivityHome.CurIpc.getPwd())) {
                        // The page size also sets the has-more test below: exactly 100 or more
                        // results mean another page may exist.
                        int pageSize = 100;
                        lxIpc.Cloud.queryMsgAtHtml(ipc, msgid, loadType, pageSize, new HttpRequest.RequestCbk() {
                            @Override
                            public void onHttpRequestCbk(Object tag, String result) {
                                // The query callback passes the device as its tag. Any other tag
                                // skips the update, and then the progress dialog stays open.
                                if (tag instanceof lxIpc) {
                                    lxIpc ipc = (lxIpc) tag;
                                    // Parses the page into the device's shared query info, which
                                    // later supplies getMinMsgId and getMaxMsgId for paging.
                                    ipc.mCloud.mQrMsgInFo.init(result);
                                    // Computed on the callback thread before posting, so the UI
                                    // runnable reads a fixed value. A full page of 100 enables the
                                    // bottom pull to load older messages, while a shorter page
                                    // leaves only the top pull.
                                    final boolean mMore = ipc.mCloud.mQrMsgInFo.MsgList.size() >= 100;
                                    // New messages are merged into the local database. The adapter
                                    // is then filled from QueryAll, so the list shows everything
                                    // stored and not just this page.
                                    if (ipc.mlgDb != null) {
                                        ipc.mlgDb.Insert(ipc.mCloud.mQrMsgInFo.MsgList);
                                    }
                                    // Views can only be touched on the main thread, and the HTTP
                                    // callback may arrive elsewhere.
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A non-zero code still refreshes the list from the
                                            // database; only the server's message is shown as
                                            // well.
                                            if (ipc.mCloud.mQrMsgInFo.retCode != 0) {
                                                lgUtil.lgShowMsg(mAct, ipc.mCloud.mQrMsgInFo.message);
                                            }
                                            if (mMsgApt != null) {

                                                if (ipc.mlgDb != null) {
                                                    mMsgApt.setList(ipc.mlgDb.QueryAll());
                                                }
                                                Log.d(TAG, "请求结束: " + mMsgApt.getCount());
                                            }
                                            // Updates the edit button and the empty view for the
                                            // new item count before the spinner is removed.
                                            setListEditEnable();
                                            hideProgressDialog();
                                            if (mMore) {
                                                mSwipeRefreshLayout.setDirection(SuperSwipeRefreshLayout.Direction.BOTH);
                                            } else {
                                                mSwipeRefreshLayout.setDirection(SuperSwipeRefreshLayout.Direction.TOP);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Password mismatch or server error: the list state is updated and the
                        // spinner is closed first, then a single password-input dialog opens. Its
                        // commit is handled under eDialogCloudPwdError.
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setListEditEnable();
                                hideProgressDialog();
                                List<lxDialog.IptInFo> Msg = new ArrayList<>();
                                Msg.add(new lxDialog.IptInFo(lgInputView.Type.PASW, mAct.getString(R.string.lgDIptHint_PlsReIptPwd)));
                                mDialog.showIpt(
                                        mAct, FrgmMainMsg.this, eDialogCloudPwdError,
                                        mAct.getString(R.string.lgDTitle_LoginPwdError),
                                        false, Msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Malformed or empty responses also arrive here, and they are shown as a
                    // network error.
                    Log.d(TAG, "network error");
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setListEditEnable();
                            hideProgressDialog();
                            lgUtil.lgShowMsg(getContext(), mAct.getString(R.string.lu_net_error));
                        }
                    });
                }
            }
        });

    }


    @Override
    public boolean onBackPressed() {          //判断Adapter是否正在编辑,如果是则收起底部栏
        // While editing, Back only leaves edit mode and returns false to the host. Otherwise it
        // returns true.
        if (mMsgApt != null && mMsgApt.IsEdit()) {
            setListEditMode(false);
            return false;
        }
        return true;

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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Detaches the top bar's callback while hidden, so its buttons do not act on a fragment
        // that is not shown.
        TopView.Interface = (hidden) ? null : this;
    }

    public void willChangeCurrentIPC() {
    }

    @Override
    public void lxHTextBtnOnClick(lxHTextBtn v) {
        if (v == null) {
            return;
        }
        // Only the delete button has a handler here. The actual removal waits for the confirm
        // dialog's commit.
        if (v == DelBtn) {
            mDialog.showPrompt(mAct, this, eDialogMsgDel, getString(R.string.lgDPrompt_MakeSureDelMsg));
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type mT) {
        // Type 0 is normal mode and type 1 is edit mode, as set by setTopViewBtnType.
        if (view.getRlBtnType() == 0) {
            if (mT == lxTopView.Type.Right) {
                setListEditMode(true);
            } else if (mT == lxTopView.Type.Left) {
                // Left button in normal mode: the home host opens add-device, and other hosts hand
                // back-navigation to callBack.
                if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
                    ((ActivityHome) mAct).addDeviceAction();
                } else {
                    //返回
                    callBack.onFrgmBackPressed();
                }

            }
        } else {
            if (mT == lxTopView.Type.Right) {
                if (mMsgApt != null) {
                    // Select All in edit mode. setAllSel(3)'s boolean result is passed on as
                    // whether anything is selected, which enables or dims the delete button and
                    // updates the button text.
                    setDelBtnEnable(mMsgApt.setAllSel(3));
                }
            } else if (mT == lxTopView.Type.Left) {
                setListEditMode(false);
            }
        }
    }

    /**
     * Loads messages newer than the largest id already held, then queues the finish-refresh
     * message. Removing a pending one first means repeated pulls leave one message, due 1000 ms
     * after the latest pull.
     */
    @Override
    public void onlgListViewRefresh() {
        if (mHandler == null) {
            return;
        }
        Log.i(TAG, "onlgListViewRefresh");
        getNextPage(ActivityHome.CurIpc);
        mHandler.removeMessages(MyHandler.elgFinishRefresh);
        mHandler.sendEmptyMessageDelayed(MyHandler.elgFinishRefresh, 1000);
    }

    /**
     * Does nothing without a device or without its query info. Otherwise it queries from
     * getMaxMsgId with load type 2.
     */
    public void getNextPage(lxIpc ipc) {
        lxIpc.Cloud.qrMsgInFo mInFo = null;
        if (ipc != null) {
            mInFo = ipc.mCloud.mQrMsgInFo;
        }
        if (mInFo == null) {
            return;
        }
        long cur = mInFo.getMaxMsgId();
        onCloudQueryMsgList(ipc, cur, 2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.FrgmMsgListView) {
            // The item comes from the list's own adapter. Edit mode decides whether a tap toggles
            // selection or opens the message.
            lxIpc.Cloud.MsgItem mMsg = (lxIpc.Cloud.MsgItem) parent.getAdapter().getItem(position);
            Log.d(TAG, "onItemClick: " + mMsg);
            if (mMsgApt.IsEdit()) {
                onMsgListItemChoice(mMsg, position);
            } else {
                onMsgListItemClick(mMsg, position);
            }
        }
    }


    /**
     * A new message is marked read in memory, redrawn, and written back to the device database so
     * the flag stays cleared after the next QueryAll reload.
     */
    private void onMsgListItemClick(lxIpc.Cloud.MsgItem mMsg, int position) {
        if (mMsg == null) {
            return;
        }
        if (mMsg.IsNew) {
            mMsg.IsNew = false;
            mMsgApt.notifyDataSetChanged();
            if (ActivityHome.CurIpc != null && ActivityHome.CurIpc.mlgDb != null) {
                ActivityHome.CurIpc.mlgDb.Updata(mMsg);
            }
        }
        Log.i(TAG, "点击消息: " + mMsg.toString());
        // Publishes the current device through lxManager before ActMsg is started.
        lxManager.getInstance().mIpc = ActivityHome.CurIpc;
        Bundle bundle = new Bundle();
        if (ActivityHome.CurIpc != null) {
            bundle.putString(ActMsg.eSaveFolderKey, ActivityHome.CurIpc.getDlTmpPath());
        }
        // ActMsg receives the device's download temp folder, when a device exists, and the message
        // id, under its own keys.
        bundle.putLong(ActMsg.eMsgIdKey, mMsg.getMsgId());
        lgUtil.GotoActivity(mAct, ActMsg.class, bundle);
    }

    /**
     * Flips one item's selection and then recomputes whether the delete button should be enabled.
     */
    private void onMsgListItemChoice(lxIpc.Cloud.MsgItem mMsg, int position) {
        if (mMsg == null) {
            return;
        }
        Log.i(TAG, "选中消息: " + mMsg.toString());
        mMsg.IsSel = (!mMsg.IsSel);
        mMsgApt.notifyDataSetChanged();
        setDelBtnEnable(mMsgApt.hasSel());
    }

    /**
     * With no selection the delete button ignores touches and is drawn at 30% opacity. The right
     * button reads Select All while any item is unselected and the other label once all are
     * selected.
     */
    private void setDelBtnEnable(boolean isHasSel) {
        DelBtn.setEnableTouch(isHasSel);                //设置删除按钮可用
        DelBtn.setAlpha((isHasSel) ? 1.0f : 0.3f);      //设置删除按钮透明度
        boolean SelNoAll = mMsgApt.hasNotSel();
        String BtnDes = getString((SelNoAll) ? R.string.Album_Section_SelAll : R.string.Album_Section_NorAll);
        TopView.RightImg().setText(BtnDes);
    }

    /**
     * Entering or leaving edit mode first applies setAllSel(0) to the adapter. The delete button
     * is shown only while editing.
     */
    public void setListEditMode(boolean IsEdit) {           //设置编辑状态
        mMsgApt.setEdit(IsEdit);
        boolean isHasSel = mMsgApt.setAllSel(0);
        mMsgApt.notifyDataSetChanged();
        DelBtn.setVisibility((IsEdit) ? View.VISIBLE : View.GONE);
        setDelBtnEnable(isHasSel);

        setTopViewBtnType(IsEdit);
        // The home host's bottom bar is hidden during editing so the delete button can take its
        // place.
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar
                && mAct instanceof ActivityHome) {
            ((ActivityHome) mAct).setBotmViewVsb(!IsEdit);
        }
        setListEditEnable();
        // Re-layout is needed because the non-home layout gives the delete strip height only in
        // edit mode.
        layoutSubviews();
    }

    /**
     * An empty adapter disables and dims the edit button and shows the empty view. Any item hides
     * the empty view.
     */
    private void setListEditEnable() {
        boolean isShowEnable = (mMsgApt != null && mMsgApt.getCount() > 0);
        TopView.RightImg().setEnabled(isShowEnable);
        TopView.RightImg().setAlpha((isShowEnable) ? 1.0f : 0.3f);
        EmptyView.setVisibility((isShowEnable) ? View.GONE : View.VISIBLE);
    }

    /**
     * Counts non-null items into the shared ListSelInFo: Size is non-null items, Count is selected
     * ones, and bNoAllSel is true if any is unselected. For example, three items with one selected
     * give Size 3, Count 1 and bNoAllSel true. A null list returns the reset object.
     */
    private ListSelInFo getListSelItemSelInFo(ArrayList<lxIpc.Cloud.MsgItem> List) {
        ListSelInFo.reset();
        if (List == null) {
            return ListSelInFo;
        }
        for (lxIpc.Cloud.MsgItem item : List) {
            if (item == null) {
                continue;
            }
            ListSelInFo.Size++;
            if (item.IsSel) {
                ListSelInFo.Count++;
            } else {
                ListSelInFo.bNoAllSel = true;
            }
        }
        return ListSelInFo;
    }

    ////////////////////////////列表选中信息//////////////////////////////////////
    private class ListSelInFo {
        /**
         * Number of non-null items counted.
         */
        public int Size = 0;
        /**
         * Number of those items that are selected.
         */
        public int Count = 0;
        /**
         * True once any counted item is unselected.
         */
        public boolean bNoAllSel = false;

        public void reset() {
            Size = 0;
            Count = 0;
            bNoAllSel = false;
        }
    }

    ////////////////////////////切换设备下拉Adapter//////////////////////////////////////
    private static class SwitchDevApt extends BaseAdapter {
        /**
         * Adapter for the device-switch drop-down. It keeps the given list as it is and marks mIpc
         * as the current device.
         */
        private Context Ctx = null;
        private LayoutInflater inflater = null;
        private List<lxIpc> mList = new ArrayList<>();
        private lxIpc mIpc = null;
        /**
         * Row height in pixels, replaced by the constructor. The row text is sized at ItemH / 2.5,
         * so 60 gives 24 px.
         */
        private int ItemH = 60;

        public SwitchDevApt(Context context, List<lxIpc> entries, lxIpc ipc, int ItemH) {
            Ctx = context;
            inflater = LayoutInflater.from(context);
            mList = entries;
            mIpc = ipc;
            this.ItemH = ItemH;
        }

        @Override
        public int getCount() {
            return (mList == null) ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions or a null list give null, and getView then leaves that row's
            // text unchanged.
            return (mList == null || position < 0 || position >= mList.size()) ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are sized to the parent's current width when they are first inflated. Recycled
            // rows keep that size.
            float ListW = parent.getWidth();
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_list_item, null);
                holder = new ViewHolder();
                holder.mText = convertView.findViewById(R.id.MenuListItemText);
                convertView.setTag(holder);
                lgUtil.setViewALLayout(0, 0, ListW, ItemH, convertView);
                holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ItemH / 2.5f));
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object item = getItem(position);                                 //对应列表中的数据
            if (item instanceof lxIpc) {
                lxIpc entry = (lxIpc) item;
                holder.mText.setText(entry.getName());                             //切换设备名
                // The current device is highlighted red when it is the same object or has the same
                // Did. All other rows use dark grey.
                String CurIpcDid = (mIpc != null) ? mIpc.getDid() : null;
                holder.mText.setTextColor((mIpc == entry || (CurIpcDid != null && CurIpcDid.equals(entry.getDid())))
                        ? 0xFFFF3333 : 0xFF333333);                                 //设置Text颜色
            }
            return convertView;
        }


        private static class ViewHolder {
            private TextView mText;
        }
    }

    /**
     * Runs on the thread that created the fragment. The fragment is held through a WeakReference,
     * so queued messages do not keep it reachable, and messages arriving after it is collected are
     * ignored.
     */
    private static class MyHandler extends Handler {
        private static final int elgFinishRefresh = 1;
        private static final int elgStartRefresh = 2;
        private static final int elgHiddenView = 3;
        private WeakReference<FrgmMainMsg> FrgmObj = null;
        /**
         * Bundle key for the optional byte payload attached by lxSendMessage.
         */
        private static final String BundleBufKey = "lxBuf[]";

        private MyHandler(FrgmMainMsg frgm) {
            FrgmObj = new WeakReference<>(frgm);
        }

        /**
         * Builds and sends a message with the given fields. A Bundle is always attached, holding
         * the byte array under BundleBufKey only when the array is non-empty.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] inbuf) {     //自定义
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (inbuf != null && inbuf.length > 0) {
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, inbuf);
                msg.setData(bundle);
            } else {
                Bundle data = new Bundle();
                msg.setData(data);
            }
            this.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final FrgmMainMsg frgm = FrgmObj.get();
            if (frgm != null && msg != null) {
                Log.d(TAG, "handleMessage: " + "是否主线程:" + (Looper.myLooper() == Looper.getMainLooper() ? 1 : 0) + "   msg.what:" + msg.what);
                // elgStartRefresh redraws the list from the adapter's current data. elgHiddenView
                // hides the whole fragment view.
                switch (msg.what) {
                    case elgStartRefresh:
                        if (frgm.mMsgApt != null) {
                            frgm.mMsgApt.notifyDataSetChanged();
                            Log.i(TAG, "刷新列表 MSG_onRefresh");
                        }
                        break;
                    case elgHiddenView:
                        frgm.MainView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Cancelling the delete prompt also leaves edit mode, which clears the selection. Cancelling
     * any other dialog only logs.
     */
    @Override
    public void onlxDialogCancel(int DialogId) {
        if (DialogId == eDialogMsgDel) {
            setListEditMode(false);
            mDialog.close();
        }
        Log.w(TAG, "onlxDialogCancel: " + (DialogId == eDialogMsgDel));
    }

    @Override
    public void onlxDialotChose(int DialogId, Map.Entry<String, Integer> ent) {
    }

    @Override
    public void onlxDialogDismiss(int DialogId) {
    }

    @Override
    public void onlxDialogTimeOut(int DialogId) {
    }

    @Override
    public void onlxDialogCommit(int DialogId) {
        // The confirmed delete shows the host's progress dialog rather than this fragment's. The
        // selected items are sent to the server, and the dialog closes right away while the
        // request runs.
        if (DialogId == eDialogMsgDel) {          //删除远程资源
            if (mMsgApt != null) {
                if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
                    ((ActivityHome) mAct).showProgressDialog(R.string.ShowMsg_Loading);
                } else {
                    ((ActivityMessageList) mAct).showProgressDialog(R.string.ShowMsg_Loading);
                }
                // The selection is taken before the request, so later taps do not change what is
                // sent.
                List<lxIpc.Cloud.MsgItem> mSel = mMsgApt.getSelectedItems(ActivityHome.CurIpc);
                lxIpc.Cloud.deleteMsgAtHtml(ActivityHome.CurIpc, mSel, new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object Tag, String Result) {
                        try {
                            JSONObject jobject = new JSONObject(Result);
                            int retCode = jobject.getInt("retCode");
                            String msg = jobject.getString("message");
                            // Waits 200 ms on the callback thread before posting the result to the
                            // UI.
                            Thread.sleep(200);
                            // Only retCode 0 removes the selected items locally, leaves edit mode,
                            // hides the host spinner and returns. Any other code, or a parse
                            // error, falls through to the network-error path below.
                            if (retCode == 0) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMsgApt.delSelItem(ActivityHome.CurIpc);
                                        setListEditMode(false);
                                        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
                                            ((ActivityHome) mAct).hideProgressDialog();
                                        } else {
                                            ((ActivityMessageList) mAct).hideProgressDialog();
                                        }
                                    }
                                });
                                return;
                            }
                        } catch (Exception ex) {

                        }
                        // Failure path: the host spinner is hidden and a network-error message is
                        // shown. The list and edit mode stay as they were.
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
                                    ((ActivityHome) mAct).hideProgressDialog();
                                } else {
                                    ((ActivityMessageList) mAct).hideProgressDialog();
                                }
                                lgUtil.lgShowMsg(mAct, getString(R.string.lu_net_error));
                            }
                        });
                    }
                });

            }
            mDialog.close();
        }
        // Password dialog commit: the first entered string, or null if there is none, is passed
        // through MD5Util.MD5D and stored as the device password. The load from message id 1 is
        // then retried, which repeats the comparison in onCloudQueryMsgList.
        if (DialogId == eDialogCloudPwdError) {
            if (ActivityHome.CurIpc != null) {
                List<String> listPwd = mDialog.getIptStrs();
                String pwd = null;
                if (listPwd != null && listPwd.size() >= 1) {
                    pwd = listPwd.get(0);
                }
                ActivityHome.CurIpc.setPwd(MD5Util.MD5D(pwd));
                onCloudQueryMsgList(ActivityHome.CurIpc, 1, 2);
            }
            mDialog.close();
        }
    }

    /**
     * Called when the current device changes. It does nothing before the activity is attached;
     * otherwise it refreshes the title and arrow and reloads from message id 1 with load type 2.
     */
    public void changedCurrentIPC() {
        if (mAct == null) {
            return;
        }
        setSwitchDevBtnText(ActivityHome.CurIpc);
        onCloudQueryMsgList(ActivityHome.CurIpc, 1, 2);
    }

    public void onReLoad() {

    }

    /**
     * Implemented by the host so the top bar's left button can leave this screen outside the
     * g_oem_eyecar layout.
     */
    public interface FrgmMainMsgCallBack {
        void onFrgmBackPressed();
    }

}
