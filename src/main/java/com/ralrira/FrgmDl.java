/*
 * Shows one category of device or cloud album files in a pull-to-refresh list and lets the user
 * lock, unlock, delete and download entries and open finished ones in a player or viewer.
 * onCreateView sizes the list, the empty view and the bottom bar from screen metrics and static
 * pager heights, then asks mUpDataCbk for data, which arrives through setList. Row button taps
 * come in through onDLItemAdapterClick and row taps through onItemClick. Delete, lock and unlock
 * first show the shared lxDialog and are carried out in onlxDialogCommit on CurClickitem or on the
 * checked rows. A tap moves an item's download state from Null to Wait, the public onDlWaitItem
 * starts the next waiting item, and progress comes back through the HTTP callback or onDlStateCbk.
 * A weakly held Handler ends stalled refreshes and hides the view after a short delay.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.activity.ActivityCarPath;
import com.activity.ActivityDL;
import com.activity.ActivityHome;
import com.activity.ActivityLcPlay;
import com.adapter.DLItemAdapter;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.torsavik.ActPhoto;
import com.elveNia.lgRefreshListView;
import com.elveNia.lxDialog;
import com.elveNia.lxEmptyView;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxSetItem;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one album file list, chosen by mAFTag, with edit and select mode, delete, lock and unlock,
 * and download. Device files go through mIpc and cloud files through DlHttp. Set mAFTag, IsCloud,
 * mIpc and the callbacks before the view is created, because onCreateView and findView read them.
 */
public class FrgmDl extends Fragment
        implements lgRefreshListView.Callback, lxDialog.Callback, lxSetItem.Callback, DLItemAdapter.Callback,
        lxHTextBtn.OnClick, AdapterView.OnItemClickListener
{

    private static final String TAG = "FrgmDl";
    /**
     * Bit flags OR-ed together for setBtmViewType; eDelBtn | eDlBtn = 3 shows both buttons, and
     * eDelBtn alone shows only the delete button at full width.
     */
    private static final int eDelBtn = 1, eDlBtn = 2;
    /**
     * Fraction of screen height kept free above the list when FrgmMainAlbum.VPagerH is 0; on a
     * 2000 px tall screen this is 220 px.
     */
    public static final float TVHSl = 0.11f;            //标题TextVew高度
    /**
     * Fraction of screen height used as the horizontal inset; 2000 px gives 50 px, so the list
     * starts 25 px in and is screen width minus 50 wide.
     */
    public static final float IndSl = 0.025f;            //缩进因子

    /**
     * Ids passed to showPrompt and handed back to onlxDialogCommit, which picks the action to
     * perform from them.
     */
    private static final int eDialogMsgDelFile = 0x101;    //删除本地文件
    private static final int eDialogMsgLockFile = 0x102;    //加锁文件
    private static final int eDialogMsgULockFile = 0x103;    //解锁文件

    private DisplayMetrics dmSize;
    private Activity mAct = null;
    public boolean IsCloud = false;                        //是否是云端文件
    /**
     * Chooses the empty-view text, the bottom buttons, what a row tap opens and which lxFList
     * getNextPage reads; -1 matches no case, so the default empty text is used and setBtmViewType
     * is never called.
     */
    public int mAFTag = -1;
    public lxIpc mIpc = null;
    public AlbumEvenCbk EvenCbk = null;
    /**
     * Called at the end of onCreateView to load data, by getNextPage for cloud pages, and by
     * onSetBtmViewEnable when the selection changes.
     */
    public UpDataCbk mUpDataCbk = null;                //获取数据 & 选择操作

    private FrameLayout MainView = null;    //主视图
    private lxEmptyView EmptyView = null;    //列表空，要显示的视图
    private lgRefreshListView mRfListView = null;
    private DLItemAdapter mAdapter = null;

    private FrameLayout BtmView = null;    //底部按钮视图
    private View TLine = null;    //底部按钮上的上横线
    private lxHTextBtn LBtn = null, RBtn = null;    //左边删除按钮，右边下载按钮

    /**
     * One HttpRequest serves every cloud download, so DownloadCancel on it stops whichever
     * transfer is running.
     */
    private final HttpRequest DlHttp = new HttpRequest();

    /**
     * Geometry kept from onCreateView so upDataListH can resize the list without recomputing; lH
     * stays 0 until set, and below 1 it is replaced by FrgmMainAlbum.CPagerH.
     */
    private float ofx = 0, lW = 0, lH = 0;        //upDataListH 用来记录上一次的布局状态
    /**
     * Set when a prompt is shown and read on commit: the lock and unlock paths always act on it,
     * and delete uses it only outside edit mode.
     */
    lxIpc.lxFItem CurClickitem = null;            //通过对话框提示

    /**
     * onFrgmDlUpDataAllDlList is expected to feed setList; onFrgmGetNextPageList returns the same
     * codes as getNextPage; onFrgmOnSelItem gets whether any row is selected.
     */
    public interface UpDataCbk {
        void onFrgmDlUpDataAllDlList(lxIpc ipc, Fragment frgm);

        int onFrgmGetNextPageList(lxIpc ipc, Fragment frgm);

        void onFrgmOnSelItem(lxIpc ipc, boolean enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because findView needs it for colors and every toast and navigation call
        // uses it.
        mAct = getActivity();
    }

    /*
     *  查找视图 & 初始化 Views
     */
    private void findView(View view) {
        if (view == null) return;
        MainView = view.findViewById(R.id.FrgmDlMainView);
        EmptyView = view.findViewById(R.id.FrgmDlEmptyView);
        mRfListView = view.findViewById(R.id.FrgmDlRfListView);
        {    //设置 EmptyView
            int tid = R.string.HMsg_EmptyText;
            switch (mAFTag) {
                case 1:
                    tid = R.string.HMsg_EmptyRecText;                                    //录像空文字提示
                    break;
                case 2:
                    tid = R.string.HMsg_EmptyLokText;                                    //加锁空文字提示
                    break;
                case 3:
                    tid = R.string.HMsg_EmptyPatText;                                    //循环录空文字提示
                    break;
                case 4:
                case 5:
                    tid = R.string.HMsg_EmptyImgText;                                    //拍照空文字提示
                    break;
            }
            EmptyView.set(R.mipmap.blank_photo_bg, getString(tid));
        }

        BtmView = view.findViewById(R.id.FrgmDlBtmView);
        TLine = view.findViewById(R.id.FrgmDlBtmTLine);
        LBtn = view.findViewById(R.id.FrgmDlBtmLBtn);
        RBtn = view.findViewById(R.id.FrgmDlBtmRBtn);
        {    //设置底部删除按钮和下载按钮
            // Normal and pressed text colors shared by both bottom buttons.
            int Nor = lgUtil.getColor(mAct, R.color.TextColor3);            //默认颜色
            int Sel = lgUtil.getColor(mAct, R.color.TextColorSel);            //选择后颜色
            LBtn.Set(R.mipmap.icon_delete_def, R.mipmap.yun_icon_delete_pressed, getString(R.string.lxFrgmBotmView_Del), Nor, Sel);
            RBtn.Set(R.mipmap.file_icon_enjoy_nor, R.mipmap.file_icon_enjoy_press, getString(R.string.lxFrgmBotmView_Dl), Nor, Sel);
        }
    }

    /*
     *  创建视图
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment machinery adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.frgm_dl, container, false);
        findView(view);

        //设置 mRfListView
        dmSize = getResources().getDisplayMetrics();
        // Example with a 1080 x 2000 screen: upXLen = 2000 * 0.11 = 220 and ind = 2000 * 0.025 =
        // 50.
        float SW = dmSize.widthPixels, SH = dmSize.heightPixels;
        float BH = ActivityHome.BotmViewH;            //底部布局按钮
        if (lH < 1) lH = FrgmMainAlbum.CPagerH;
        float viewH = 0, upXLen = SH * TVHSl, ind = SH * IndSl;    //upXLen => 上缩进的长度

        // Height choice: inside ActivityDL the list uses its pager height; otherwise VPagerH 0
        // falls back to SH - upXLen (2000 - 220 = 1780), a cloud list uses lH, and a device list
        // uses VPagerH.
        if (mAct instanceof ActivityDL) {        //本地相册文件
            viewH = ActivityDL.VPagerH;
        } else {                                //相册列表
            if (FrgmMainAlbum.VPagerH == 0) {
                viewH = SH - upXLen;            //上面留出一个空间
            } else {
                viewH = IsCloud ? lH : FrgmMainAlbum.VPagerH;
            }
        }

        // The adapter must exist before the data request at the end of this method, because
        // setList returns early while mAdapter is null.
        mAdapter = new DLItemAdapter(mAct, mRfListView);
        mAdapter.Interface = this;
        // This local ofx shadows the field; with ind 50 it is 25 and the width is 1080 - 50 =
        // 1030, and both are copied to the fields below for upDataListH.
        float ofx = ind / 2, lWW = SW - ind;        //lWW=>计算出来的宽
        lgUtil.setViewFLayout(ofx, 0, lWW, viewH, EmptyView);
        lgUtil.setViewFLayout(ofx, 0, lWW, viewH, mRfListView);
        Log.d(TAG, "upDataListH: kkkkkkkkkkkkk  1");
        this.ofx = ofx;
        this.lW = lWW;
        mRfListView.ItemHasClickable = false;    //Item的子View不响应点击事件事件
        mRfListView.Interface = this;
        // The divider gap between rows equals the left inset, 25 px in the example.
        mRfListView.setDividerHeight((int) ofx);
        mRfListView.setOnItemClickListener(this);
        mRfListView.setAdapter(mAdapter);

        // The bottom bar sits at the bottom of the list area, a 1 px line sits on top of it, and
        // the buttons start at y = 1 below that line.
        lgUtil.setViewFLayout(0, viewH - BH, SW, BH, BtmView);
        lgUtil.setViewFLayout(0, 0, SW, 1, TLine);
        // Halving gives each button its default half-width; setBtmViewType is handed the full
        // width again as SW * 2 and redoes the split.
        SW /= 2.0f;
        lgUtil.setViewFLayout(0, 1, SW, BH, LBtn);
        lgUtil.setViewFLayout(SW, 1, SW, BH, RBtn);
        LBtn.Interface = this;
        RBtn.Interface = this;
        // Tags 1, 2, 4 and 5 show delete and download, tag 3 shows only delete, and other tags
        // keep the two half-width buttons placed above.
        switch (mAFTag) {
            case 1:
                setBtmViewType(eDelBtn | eDlBtn, SW * 2, BH);        //删除  下载
                break;
            case 2:
                setBtmViewType(eDelBtn | eDlBtn, SW * 2, BH);        //删除  下载
                break;
            case 3:
                setBtmViewType(eDelBtn, SW * 2, BH);                //删除
                break;
            case 4:
            case 5:
                setBtmViewType(eDelBtn | eDlBtn, SW * 2, BH);        //删除  下载
                break;
        }

        // Requested last so the adapter and list views are ready when the data comes back through
        // setList.
        if (mUpDataCbk != null) mUpDataCbk.onFrgmDlUpDataAllDlList(mIpc, this);        //更新数据
        return view;
    }

    /*
     *  立即更新 mRfListView 的视图高度
     */
    public void upDataListH(float clvH) {
        // Depends on ofx and lW from onCreateView, so it is meant for use after the view has been
        // created; lH is kept for later layout.
        lH = clvH;
        lgUtil.setViewFLayout(ofx, 0, lW, lH, mRfListView);
    }

    /*
     *  设置底部View的类型:eDelBtn / eDlBtn
     *  @param type        风格
     *  @param W        宽
     *  @param H        高
     */
    private void setBtmViewType(int type, float W, float H) {
        // With type 3 both flags are set, W is halved and RBtn starts at W / 2; with type 1 RBtn
        // is GONE and LBtn takes the whole width.
        boolean hasDel = ((type & eDelBtn) == eDelBtn);            //是否有删除
        boolean hasDl = ((type & eDlBtn) == eDlBtn);            //是否又下载
        LBtn.setVisibility(hasDel ? View.VISIBLE : View.GONE);
        RBtn.setVisibility(hasDl ? View.VISIBLE : View.GONE);
        float ofx1 = 0;
        if (hasDel && hasDl) {            //同时存在
            W /= 2.0f;
            ofx1 = W;
        }
        lgUtil.setViewFLayout(0, 1, W, H, LBtn);
        lgUtil.setViewFLayout(ofx1, 1, W, H, RBtn);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStop() {
        // Dropping the pending timeout keeps a stopped fragment from ending the refresh and
        // showing a toast later.
        if (mHandler != null) mHandler.removeMessages(MyHandler.elgRefreshTimeOut);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels pending toasts, the device download and any HTTP transfer so none of them
        // reports into a destroyed fragment.
        lgUtil.lgMsgCancel();
        if (mIpc != null) mIpc.SdDlStop1();
        DlHttp.DownloadCancel();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden the list has no refresh callback, so no page is loaded; the view goes GONE
        // 210 ms later, and showing it again cancels that pending hide.
        mRfListView.Interface = hidden ? null : this;
        if (hidden)         //延迟隐藏
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
    }

    /*
     *  DLItemAdapter.onDLItemAdapterClick
     */
    @Override
    public void onDLItemAdapterClick(DLItemAdapter adapter, int pos, DLItemAdapter.BtnTy ty) {
        // The item is read from the adapter that raised the click; a null adapter or item, or a
        // missing mIpc, ends the method with nothing done.
        lxIpc.lxFItem nClick = null;    //点击的item
        if (adapter != null) nClick = (lxIpc.lxFItem) adapter.getItem(pos);
        if (nClick == null) return;
        Log.i(TAG, "onDLItemAdapterClick: " + ty + "  " + nClick.toString());
        if (mIpc == null) return;
        switch (ty) {
            case LBtn:        //删除按钮
                // A device item of non-zero type is locked or unlocked, but never while its
                // download is Ing; cloud items and type 0 items go on to the delete prompt.
                if (nClick.getType() != 0 && !nClick.isCloud()) {    //非云端文件：加锁/解锁
                    if (nClick.getDlSate() == lxIpc.lxFItem.DlSt.Ing) {
                        lgUtil.lgShowMsg(mAct, getString(R.string.DLItemApt_DlIng));
                        return;
                    }
                    //通过对话框提示
                    CurClickitem = nClick;
                    // The current lock state picks the prompt, and the file name is formatted into
                    // its text with Locale.ENGLISH.
                    if (nClick.isLock())
                        mDialog.showPrompt(mAct, this, eDialogMsgULockFile, String.format(Locale.ENGLISH, getString(R.string.lgDPrompt_IsUnLockFile), nClick.fName));
                    else
                        mDialog.showPrompt(mAct, this, eDialogMsgLockFile, String.format(Locale.ENGLISH, getString(R.string.lgDPrompt_IsLockFile), nClick.fName));
                    return;
                }
                // Outside edit mode the tapped item is the one deleted: onlxDialogCommit selects
                // CurClickitem before delSelItem.
                CurClickitem = nClick;
                mDialog.showPrompt(mAct, this, eDialogMsgDelFile, getString(R.string.lgDPrompt_MakeSureDelFile));
                break;
            case RBtn:        //下载按钮
                // Cloud and device items use separate state handlers; the row is redrawn only when
                // the handler reports a state change.
                boolean changed = IsCloud ? onCloudFileDlBtn(mIpc, nClick, pos) : onSdCarFileDlBtn(mIpc, nClick, pos);
                if (changed) mAdapter.updataRlvItem(nClick, mRfListView);        //刷新视图
                break;
        }
    }

    /*
     *  AdapterView.OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps from this fragment's list are handled; other ids fall through to the break.
        int viewID = parent.getId();
        switch (viewID) {
            case R.id.FrgmDlRfListView: {
                lxIpc.lxFItem nClick = (lxIpc.lxFItem) parent.getAdapter().getItem(position);
                if (nClick == null) return;
                // In edit mode a tap toggles the check, and the bottom buttons are enabled only
                // while at least one row is checked.
                if (mAdapter.isEdit()) {
                    nClick.IsSel = !nClick.IsSel;
                    mAdapter.notifyDataSetChanged();
                    onSetBtmViewEnable(mAdapter.hasSel());
                } else {
                    // Tag 3 publishes mIpc on the lxManager singleton, then opens ActivityCarPath
                    // with the device path, file id, resume offset and save path.
                    if (mAFTag == 3) {        //行车记录
                        Bundle bundle = new Bundle();
                        lxManager.getInstance().mIpc = mIpc;
                        bundle.putString(ActivityCarPath.eDlPathKey, nClick.getDlPath());    //设备上的文件路径（fpath+fname）
                        bundle.putInt(ActivityCarPath.eDlFidKey, nClick.getSdCarDlFid());    //下载文件的id
                        bundle.putLong(ActivityCarPath.eDlOfsetKey, nClick.getOfset());            //偏移量（断点续连）
                        bundle.putString(ActivityCarPath.eSavePathKey, nClick.getSavePath());//保存路径
                        lgUtil.GotoActivity(mAct, ActivityCarPath.class, bundle);
                    } else if (mAFTag == 5) {
                        Bundle bun = null;
                        try {
                            bun = new Bundle();
                            bun.putBoolean(ActPhoto.eHasBtmBtnKey, false);            //没有下载按钮
                            bun.putString(ActPhoto.eCurSelItem, nClick.getDlPath());    //当前选中的文件完整路径(fpath+fname)
                            bun.putString(ActPhoto.eSaveFolderKey, nClick.getSaveFolder());//保存文件的目录
                            bun.putSerializable(ActPhoto.ePathListKey, mAdapter.getPathArray());    //所有项目的路径
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lgUtil.GotoActivity(mAct, ActPhoto.class, bun);
                    } else {
                        // Other tags open a file only after its download has finished; otherwise
                        // the current download state is shown as a toast.
                        if (nClick.getDlSate() == lxIpc.lxFItem.DlSt.Ed) {
                            onDlListItemClick(nClick);
                        } else {
                            lgUtil.lgShowMsg(mAct, nClick.dlSteStr(mAct));
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onlxDialogCommit(int id) {
        switch (id) {
            case eDialogMsgDelFile:        //删除本地文件
                if (mAdapter != null) {
                    // In edit mode the rows checked by the user are deleted; afterwards edit mode
                    // ends and EvenCbk.onSetListEditEnable(true) is called.
                    if (!mAdapter.isEdit() && CurClickitem != null) CurClickitem.IsSel = true;
                    mAdapter.delSelItem(mIpc, mAFTag, IsCloud);
                    mAdapter.setEdit(false);
                }
                if (EvenCbk != null) EvenCbk.onSetListEditEnable(true);
                break;
            case eDialogMsgLockFile:        //加锁文件
                // The download state is checked again because it can change while the prompt is
                // open; a download in progress cancels the lock with a toast.
                if (CurClickitem != null && CurClickitem.getDlSate() == lxIpc.lxFItem.DlSt.Ing) {
                    lgUtil.lgShowMsg(mAct, getString(R.string.DLItemApt_DlIng));
                    return;
                }
                if (mAdapter != null && CurClickitem != null) {
                    Log.d(TAG, "\u52a0\u9501: " + CurClickitem.toString());
                    // setLockFile acts on selected rows, so the remembered item is selected first.
                    CurClickitem.IsSel = true;
                    mAdapter.setLockFile(mIpc, true);    //加锁文件
                }
                break;
            case eDialogMsgULockFile:        //解锁文件
                // Same guard as the lock path: an item that is downloading is not unlocked.
                if (CurClickitem != null && CurClickitem.getDlSate() == lxIpc.lxFItem.DlSt.Ing) {
                    lgUtil.lgShowMsg(mAct, getString(R.string.DLItemApt_DlIng));
                    return;
                }
                if (mAdapter != null && CurClickitem != null) {
                    Log.d(TAG, "\u89e3\u9501: " + CurClickitem.toString());
                    CurClickitem.IsSel = true;
                    mAdapter.setLockFile(mIpc, false);    //解锁文件
                }
                break;
        }
        // Reached for every id except the two early returns above.
        mDialog.close();
    }

    @Override
    public void onlxDialotChose(int id, Map.Entry<String, Integer> mEty) {

    }

    @Override
    public void onlxDialogCancel(int id) {

    }

    @Override
    public void onlxDialogDismiss(int id) {

    }

    @Override
    public void onlxDialogTimeOut(int id) {

    }

    @Override
    public void onlgListViewRefresh() {
        Log.w(TAG, "onlgListViewRefresh: \u5237\u65b0");
        {// 获取下一页
            // NextPageRet is kept for the handler; a sent request (above 0) waits up to 10 s,
            // while 0 or a failure ends after 500 ms so the "no more" or failure toast shows
            // quickly.
            NextPageRet = getNextPage(mIpc);
            mHandler.removeMessages(MyHandler.elgRefreshTimeOut);
            mHandler.sendEmptyMessageDelayed(MyHandler.elgRefreshTimeOut, (NextPageRet > 0) ? 10000L : 500L);
        }
    }

    /**
     * Called when a page arrives; removing the timeout stops the handler from also ending the
     * refresh and showing a toast.
     */
    public void onCbkFinshRefresh() {
        mHandler.removeMessages(MyHandler.elgRefreshTimeOut);
        if (mRfListView != null) mRfListView.FinishRefresh();
    }

    @Override
    public void lxHTextBtnOnClick(lxHTextBtn view) {
        if (view == null) return;
        Log.i(TAG, "sss lxHTextBtnOnClick: " + mAFTag + "  " + view.GetText());
        // The buttons are matched by identity with the two views found in findView.
        if (view == LBtn) {        //删除按钮
            onDelete();
        } else if (view == RBtn) {            //下载按钮
            onListDl();
        }
    }

    /*
     *  底部删除按钮
     */
    public void onDelete() {
        // Only shows the prompt; onlxDialogCommit then deletes the checked rows, or CurClickitem
        // outside edit mode.
        mDialog.showPrompt(mAct, this, eDialogMsgDelFile, getString(R.string.lgDPrompt_MakeSureDelFile));
    }

    /**
     * Result of the last getNextPage: above 0 a request was sent, 0 no further page, below 0
     * failure or no list.
     */
    int NextPageRet = 0;
    /**
     * Built with the default Handler constructor, so messages run on the looper of the thread that
     * creates the fragment.
     */
    private MyHandler mHandler = new MyHandler(this);
    private lxDialog mDialog = lxDialog.getInstance();

    private static class MyHandler extends Handler {

        /**
         * Key under which lxSendMessage stores an optional byte array in the message bundle.
         */
        private static final String BundleBufKey = "lxBuf[]";
        private static final int elgRefreshTimeOut = 0x302;        //刷新超时
        private static final int elgHiddenView = 0x301;            //隐藏View

        /**
         * Held weakly so delayed messages do not keep a closed fragment in memory.
         */
        private WeakReference<FrgmDl> FrgmObj = null;

        private MyHandler(FrgmDl obj) {
            FrgmObj = new WeakReference<>(obj);
        }

        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] data) {

            // Every message gets a bundle; the byte array is attached only when it is non-empty.
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (data != null && data.length > 0) {
                Bundle bun = new Bundle();
                bun.putByteArray(BundleBufKey, data);
                msg.setData(bun);
            } else {
                msg.setData(new Bundle());
            }
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrgmDl theObj = FrgmObj.get();
            // Messages that arrive after the fragment has been collected are dropped.
            if (theObj == null || msg == null) return;
            Log.d(TAG, "handleMessage: \u662f\u5426\u4e3b\u7ebf\u7a0b:" + ((Looper.myLooper() == Looper.getMainLooper()) ? 1 : 0) + "   msg.what:" + msg.what);
            Bundle bun = msg.getData();
            if (bun != null) bun.getByteArray(BundleBufKey);
            switch (msg.what) {
                // The refresh is ended and NextPageRet picks the toast: above 0 connection
                // timeout, below 0 failure, 0 no more data.
                case elgRefreshTimeOut:
                    if (theObj.mRfListView != null) theObj.mRfListView.FinishRefresh();
                    Log.d(TAG, "handleMessage xxh: " + theObj.NextPageRet);
                    lgUtil.lgShowMsg(theObj.mAct,
                            theObj.getString(
                                    (theObj.NextPageRet > 0) ? R.string.ShowMsg_CntTimeOut :
                                            ((theObj.NextPageRet < 0) ? R.string.ShowMsg_Fail : R.string.ShowMsg_NoMore)
                            )
                    );
                    break;
                case elgHiddenView:        //FrgmDl 隐藏
                    // Runs 210 ms after onHiddenChanged(true) unless showing the view again
                    // removed it first.
                    theObj.MainView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //获取下一页数据
    public int getNextPage(lxIpc ipc) {
        // Returns -1 for a null ipc or a missing list and 0 when curPage has reached totPage; e.g.
        // curPage 2 of totPage 5 asks the device for page 3 with 50 entries.
        if (ipc == null) return -1;
        int ret = -1;
        lxIpc.lxFList mFList = ipc.getlxFList(mAFTag);
        if (mFList == null) return ret;
        Log.d(TAG, "getNextPage: " + mFList.curPage + "  " + mFList.totPage + " " + mAFTag);
        if (mFList.curPage < mFList.totPage) {        //加载下一页数据
            // Cloud pages come from mUpDataCbk, and without that callback ret stays -1.
            if (IsCloud) {
                if (mUpDataCbk != null) ret = mUpDataCbk.onFrgmGetNextPageList(mIpc, this);
            } else {
                ret = ipc.GetSdDir(mFList.getType(), mFList.curPage + 1, 50);
            }
        } else ret = 0;
        return ret;
    }

    /*
     *  点击list Item 的操作  相册
     */
    private void onDlListItemClick(lxIpc.lxFItem nClick) {
        if (nClick == null) return;
        // Tags 1 and 2 play the saved local file, tag 4 opens the viewer on all downloaded paths,
        // and tag 3 only logs.
        switch (mAFTag) {
            case 1:        //录像
            case 2:        //加锁
                Bundle bundle = new Bundle();
                bundle.putString(ActivityLcPlay.eVideoPathKey, nClick.getSavePath());    //文档路径
                lgUtil.GotoActivity(mAct, ActivityLcPlay.class, bundle);
                break;
            case 3:
                Log.e(TAG, "onDlListItemClick: \u672a\u5b9e\u73b0");
                break;
            case 4:
                Bundle bun = null;
                try {
                    bun = new Bundle();
                    bun.putBoolean(ActPhoto.eHasBtmBtnKey, false);            //没有下载按钮
                    bun.putString(ActPhoto.eCurSelItem, nClick.getSavePath());    //当前选中的文件完整路径(fpath+fname)
                    bun.putSerializable(ActPhoto.ePathListKey, mAdapter.getDledPathArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lgUtil.GotoActivity(mAct, ActPhoto.class, bun);
                break;
            default:
                Log.i(TAG, "onDlListItemClick: " + mAFTag + " " + nClick.toString());
                break;
        }
    }

    @Override
    public void onlxSetItemCallback(lxSetItem view) {

    }

    /*
     *  列表是否可以编辑
     */
    public void setListEdit(boolean enable) {

        // Example with a 2000 px tall screen: the inset is 50, so the list sits at (25, 25), is SW
        // - 50 wide and ActivityDL.VPagerH - 50 high, minus the bottom bar height while editing;
        // dmSize is set in onCreateView, so this needs a created view.
        float SW = dmSize.widthPixels, upXLen = dmSize.heightPixels * IndSl;
        float ListH = ActivityDL.VPagerH - upXLen, btmH = ActivityHome.BotmViewH;
        lgUtil.setViewFLayout(upXLen / 2, upXLen / 2, SW - upXLen, enable ? ListH - btmH : ListH, mRfListView);
        BtmView.setVisibility(enable ? View.VISIBLE : View.GONE);
        mAdapter.setEdit(enable);
        // Both buttons start disabled until a row is checked in onItemClick.
        onSetBtmViewEnable(false);
    }

    /*
     * 获取列表内容个数
     * 指示当前的文件类型
     */
    public int getItemCount() {
        // Also shows the empty view when the count is 0 and hides it otherwise.
        int ret = 0;
        if (mAdapter != null) ret = mAdapter.getCount();
        if (EmptyView != null) {
            EmptyView.setVisibility((ret > 0) ? View.GONE : View.VISIBLE);
        }
        return ret;
    }

    public void resetDlState() {
        if (mAdapter != null) mAdapter.resetDlState();
    }

    public boolean isEdit() {
        return (mAdapter != null && mAdapter.isEdit());
    }

    /*
     *  刷新视图
     */
    public void setList(lxIpc.lxFList mFlist) {
        // Without an adapter (view not yet created) the list is only logged and dropped.
        if (mAdapter == null) {
            Log.e(TAG, "UpDataAllDlList:[" + mAFTag + "] mAdapter == NULL;");
            return;
        }
        // The adapter is cleared first, so a null list leaves it empty instead of showing old
        // entries.
        mAdapter.clean();
        if (mFlist != null) mAdapter.setList(mFlist.mList);
        Log.d(TAG, "setList: \u5237\u65b0");
        mAdapter.notifyDataSetChanged();
    }

    //全选
    //是否改变了视图
    public boolean setAllSel(int sel) {
        // Returns false when there is no adapter; otherwise it returns whether the adapter reports
        // a changed view.
        if (mAdapter == null) return false;
        return mAdapter.setAllSel(sel);
    }

    //是否有没选中的项目
    public boolean hasNotSel() {
        if (mAdapter == null) return false;
        return mAdapter.hasNotSel();
    }

    //非编辑状态时返回true
    public boolean IsContiue() {
        // Without an adapter nothing is being edited, so the answer is true.
        if (mAdapter == null) return true;
        return !mAdapter.isEdit();
    }

    /*
     *  是否改变了视图
     *  设置编辑模式
     */
    public boolean setEdit(int ty) {
        if (mAdapter == null) return false;
        return mAdapter.setEdit(ty);
    }

    //当前是否有在下载
    public boolean hasDling() {
        if (mAdapter == null) return false;
        // True only when the adapter has an item in the Ing state.
        return (mAdapter.getDlIng() != null);
    }

    /*
     *  用数据刷新视图
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /*
     * 设置底部View是否可以点击(和点击状态)
     */
    public void onSetBtmViewEnable(boolean enable) {
        // Both the ActivityDL host and mUpDataCbk are told, so either can update its own controls.
        Log.i(TAG, "onSetBtmViewEnable: " + mAFTag + "  enable:" + enable);
        if (LBtn != null) LBtn.setEnableTouch(enable);
        if (RBtn != null) RBtn.setEnableTouch(enable);
        if (mAct instanceof ActivityDL) ((ActivityDL) mAct).onFrgmOnSelItem(mIpc, enable);
        if (mUpDataCbk != null) mUpDataCbk.onFrgmOnSelItem(mIpc, enable);
    }

    /*
     *  列表下载 相册
     */
    public void onListDl() {
        // Needs TfState 1; any other card state is shown as a toast and nothing is queued.
        if (mIpc.mHeart.TfState != 1) {//TF卡状态
            lgUtil.lgShowMsg(mAct, mIpc.mHeart.getTfStateStr(mAct));
            return;
        }
        if (mAdapter != null) {
            // The checked rows are marked for download, then edit mode ends and EvenCbk is
            // notified.
            mAdapter.setSelDlState();
            mAdapter.setEdit(false);
        }
        if (EvenCbk != null) EvenCbk.onSetListEditEnable(true);
    }

    //*****************************************   下载     ***********************************************
    //点击View   DlBtn
    private boolean onCloudFileDlBtn(lxIpc ipc, final lxIpc.lxFItem nClick, int aPositionItem) {
        // Cloud state cycle: Null becomes Wait, Wait becomes Null, Ing cancels the HTTP transfer
        // and becomes Null; Ed and unknown states return false, with unknown states falling
        // through into the Ed case after logging.
        boolean ret = true;
        switch (nClick.getDlSate()) {
            case Null:        //没有下载状态
                Log.i(TAG, "onDLItemAdapterClick: \u4e0b\u8f7d\uff1a" + nClick.fPath + nClick.fName);
                nClick.setDlSate(lxIpc.lxFItem.DlSt.Wait);            //当前等待下载
                break;
            case Wait:        //当前等待状态,停止等待
                nClick.setDlSate(lxIpc.lxFItem.DlSt.Null);
                break;
            case Ing:        //当前正在下载
                // DlHttp runs a single transfer, so cancelling it stops the item that is in Ing.
                DlHttp.DownloadCancel();
                nClick.setDlSate(lxIpc.lxFItem.DlSt.Null);    //停止下载
                Log.i(TAG, "onFileDlBtn: 1");
                break;
            default:
                Log.e(TAG, "onFileDlBtn: DlSte:" + nClick.getDlSate());
                //继续执行
            case Ed:        //完成下载状态，无需改变
                ret = false;
                break;
        }
        return ret;
    }

    //点击View   DlBtn
    private boolean onSdCarFileDlBtn(lxIpc ipc, final lxIpc.lxFItem nClick, int aPositionItem) {
        // Device version: Null needs TfState 1 before it becomes Wait, and Ing asks the device to
        // stop by path, resetting to Null only when SdDlStop returns above 0.
        boolean ret = true;
        if (ipc == null || nClick == null) return false;
        Log.i(TAG, "onFileDlBtn: " + nClick.toString());
        switch (nClick.getDlSate()) {
            case Null:        //没有下载状态
                if (ipc.mHeart.TfState != 1) {//TF卡状态
                    lgUtil.lgShowMsg(mAct, mIpc.mHeart.getTfStateStr(mAct));
                    return false;
                }
                nClick.setDlSate(lxIpc.lxFItem.DlSt.Wait);
                break;
            case Wait:        //当前等待状态,停止等待
                nClick.setDlSate(lxIpc.lxFItem.DlSt.Null);
                break;
            case Ing:        //当前正在下载
                int ret1 = ipc.SdDlStop(nClick.getDlPath());
                if (ret1 > 0) {//停止成功
                    nClick.setDlSate(lxIpc.lxFItem.DlSt.Null);
                } else {
                    ret = false;
                    lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
                }
                break;
            case Ed:        //完成下载状态，无需改变
                ret = false;
                break;
            default:
                ret = false;
                Log.e(TAG, "onFileDlBtn: DlSte:" + nClick.getDlSate());
                break;
        }
        return ret;
    }

    /*
     *  DLItemAdapter
     *  进行一次下载
     */
    public boolean onDlWaitItem() {
        // Takes the next Wait item; cloud items are set to Ing at once and streamed from fPath +
        // fName to the save path.
        if (mAdapter == null) return false;
        final lxIpc.lxFItem nClick = mAdapter.getDlWait();
        if (nClick != null) {
            if (IsCloud) {
                nClick.setDlSate(lxIpc.lxFItem.DlSt.Ing);
                DlHttp.Download(nClick.fPath + nClick.fName, nClick.getSavePath(),
                        nClick,
                        new HttpRequest.DownloadCbk() {
                            @Override
                            public void onHttpDownloadCbk(Object obj, final int even, final double pcent) {
                                if (obj instanceof lxIpc.lxFItem) {
                                    lxIpc.lxFItem item2 = (lxIpc.lxFItem) obj;
                                    // even 0 is progress, with RecvLen set to fSize scaled by
                                    // pcent; 1 is done, and any other value resets the item to
                                    // Null.
                                    if (even == 0) {
                                        item2.setDlSate(lxIpc.lxFItem.DlSt.Ing);
                                        item2.RecvLen = (int) (item2.fSize * pcent);
                                        Log.i(TAG, String.format(Locale.ENGLISH, "\u4e0b\u8f7d:%4.1f  %s", pcent, item2.toString()));
                                    } else if (even == 1) item2.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                                    else  item2.setDlSate(lxIpc.lxFItem.DlSt.Null);
                                    // The item state is set on the callback's thread, but the
                                    // adapter and list are touched only on the UI thread, and
                                    // only while the fragment is still attached.
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdded()) return;
                                            // -1 shows the disconnect text and -2 the cancelled
                                            // text; the row is redrawn in every case.
                                            if (even == -1)
                                                lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
                                            else if (even == -2)
                                                lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DlCancel));
                                            mAdapter.updataRlvItem(nClick, mRfListView);
                                        }
                                    });
                                }
                            }
                        });
            } else if (mIpc != null) {
                // A device download counts as started only when SdDlStart returns above 0;
                // otherwise a failure toast is shown and the item's state is left unchanged.
                int ret = mIpc.SdDlStart(nClick, nClick.getSavePath());
                if (ret > 0) {
                    nClick.setDlSate(lxIpc.lxFItem.DlSt.Ing);
                    nClick.RecvLen = 0;
                } else {
                    lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
                }
                Log.i(TAG, "onFileDlBtn: 0 ret:" + ret + "  " + nClick.toString());
            }
        }
        // True only when an item is now in Ing, so the caller can tell whether a download started.
        return (nClick != null && nClick.getDlSate() == lxIpc.lxFItem.DlSt.Ing);
    }

    /*
     *  下载状态回调   相册
     */
    public void onDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState dlState, int fType) {
        lxIpc.lxFItem nClick = null;
        // The item is found by the file id in dlState; states for files not in this adapter are
        // ignored.
        if (mAdapter != null && dlState != null) nClick = mAdapter.getDlAtFid(dlState.FId);
        if (nClick == null) return;
        Log.i(TAG, "onDlStateCbk: State:" + state + "    DlState:" + ((dlState == null) ? "null" : dlState.toString()));
        lxIpc.lxFList flst = ipc.getlxFList(mAFTag);
        // The adapter list is reloaded from ipc for this tab before the row is redrawn.
        if (flst != null) mAdapter.setList(flst.mList);
        mAdapter.updataRlvItem(nClick, mRfListView);
        // PkgType -1 means cancelled: a toast is shown and the state code is not examined.
        if (dlState.PkgType == -1) {
            lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DlCancel));
            return;
        }
        switch (state) {
            case 0:
            case 1:
                break;
            default:
                // State codes other than 0 and 1 show the timeout toast, and only in the fragment
                // whose tag matches fType, so other tabs stay silent.
                if (fType == mAFTag) {        //超时
                    Log.w(TAG, String.format(Locale.ENGLISH, "onDlStateCbk: 0x%08x %s", state, lxIpc.GetEidInFo(state)));
                    lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DlTimeOut));
                }
                break;
        }
    }

}
