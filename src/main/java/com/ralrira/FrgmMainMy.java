/*
 * Builds the settings page of the home activity from lxSetItem rows. onCreateView picks the rows
 * by lgUtil.g_current_oem, then stacks them under a top bar whose size comes from the screen
 * height. Each row calls back into onlxSetItemCallback, which uses the row's Uid to open an
 * activity or, for one OEM, to check the app version. onHiddenChanged and the inner MyHandler
 * share MainView: hiding the fragment posts a delayed message that sets MainView GONE, and showing
 * it cancels that message and makes MainView visible again.
 */
package com.ralrira;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.activity.ActivityHome;
import com.activity.moreAct.ActivityAbout;
import com.activity.moreAct.ActivityLanguage;
import com.activity.moreAct.ActivityLocalPhotos;
import com.activity.moreAct.ActivityMessageList;
import com.lgUtil.lgUtil;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the callback of every row and, while shown, of the top bar.
 */
public class FrgmMainMy extends LuBasicFragment implements lxSetItem.Callback,lxTopView.Callback {
    private final static String TAG = "FrgmMainMy";
    private ActivityHome mAct = null;
    /**
     * Handler's no-argument constructor binds it to the looper of the thread that creates the
     * fragment; it holds the fragment only through a weak reference.
     */
    private MyHandler  mHandler  = new MyHandler(this);
    private FrameLayout MainView = null;
    private lxTopView    TopView = null;
    private ScrollView  mScrollV = null;
    private FrameLayout ItemView = null;//条目布局
    private final List<lxSetItem> ItemList = new ArrayList<>();

    /**
     * Both ratios are fractions of the screen height in pixels, not of the fragment's height.
     */
    public static final float TVHSl    = 0.11f;// 顶部栏高度比例
    public static final float IndSl    = 0.025f;// 但上边缩进比例
    /**
     * Row ids: they are stored as each row's Uid and matched in onlxSetItemCallback and
     * getSetItemByid.
     */
    private static final int eUidPush     = 1;// 消息推送
    private static final int eUidLanguage = 2;// 语言设置
    private static final int eUidAlbum    = 3;// 本地相册
    private static final int eUidMsg      = 4;// 消息列表
    private static final int eUidVersion  = 5;// 版本更新
    private static final int eUidAbout    = 6;// 关于
    private static final int MarksNRText = 6;//Item无提示文字
    private static final int MarksRText  = 7;//Item带提示文字
    private static final int MarksBNew = 15;//Item带红点
    private static final int MarksNOnOff = 16;//Item无开关
    private static final int MarksOnOff  = 17;//Item带开关

    public FrgmMainMy() {}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the fragment is hosted by any activity other than ActivityHome; mAct
        // is passed to every row and used for navigation.
        mAct = (ActivityHome) getActivity();
    }

    /**
     * Resolves the views that all later layout and visibility code uses, so it must run before
     * them; a null view leaves every field null.
     */
    private void findView(View view){
        if(view==null)
            return;
        MainView = view.findViewById(R.id.FrgmMainView);
        TopView  = view.findViewById(R.id.FrgmMyTopView);
        mScrollV = view.findViewById(R.id.FrgmMyScrollView);
        ItemView = view.findViewById(R.id.FrgmMyItemView);

        // 设置top bar
        TopView.RightImg().setVisibility(View.GONE);
        TopView .SetText(getString(R.string.ActMain_TitleMy));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        View view = inflater.inflate(R.layout.frgm_main_my, container, false);
        // Rows and their container are rebuilt on each call, so both are cleared first; otherwise
        // a recreated view would show duplicate rows.
        findView(view);

        // init data
        ItemList.clear();
        // The eyecar OEM gets three rows (language, version, about); every other OEM also gets
        // album and message list, for five rows.
        if(lgUtil.g_current_oem == lgUtil.g_oem_eyecar){
            ItemList.add(new lxSetItem(mAct, eUidLanguage, MarksRText, R.mipmap.more_icon_push,    getString(R.string.lu_more_language),  true, false));
            ItemList.add(new lxSetItem(mAct, eUidVersion,  MarksRText, R.mipmap.more_icon_help,    getString(R.string.About_LText_new),   true, false));
            ItemList.add(new lxSetItem(mAct, eUidAbout,    MarksRText, R.mipmap.more_icon_on,   getString(R.string.About_LText_on), false, false));
        }else{
            ItemList.add(new lxSetItem(mAct, eUidLanguage, MarksRText, R.mipmap.more_icon_push,    getString(R.string.lu_more_language),       true, false));
            ItemList.add(new lxSetItem(mAct, eUidAlbum,    MarksRText, R.mipmap.more_icon_photo,   getString(R.string.ActMain_BarAlbum),       true, true));
            ItemList.add(new lxSetItem(mAct, eUidMsg,      MarksRText, R.mipmap.more_icon_news,   getString(R.string.ActMain_BarMsg),     false, false));
            ItemList.add(new lxSetItem(mAct, eUidVersion,  MarksRText, R.mipmap.more_icon_help,  getString(R.string.About_LText_new), true, false));
            ItemList.add(new lxSetItem(mAct, eUidAbout,    MarksRText, R.mipmap.more_icon_on, getString(R.string.About_LText_on),false, false));
        }
        // The version row is added in both branches, so this lookup finds it.
        getSetItemByid(eUidVersion).setRText("v1.3.5(20210826)");

        // init ui
        DisplayMetrics Dispm = getResources().getDisplayMetrics();
        float    w = Dispm.widthPixels;
        float    h = Dispm.heightPixels;
        // Example: a 1920-pixel-high screen gives a 211.2-pixel top bar and a 48-pixel header
        // indent; the scroll area gets whatever is left of ActivityHome.FrgmViewH below the bar.
        float topH = h*TVHSl;
        float Indt = h*IndSl;
        float scrollH = ActivityHome.FrgmViewH-topH;

        lgUtil.setViewFLayout(0, 0,     w,  topH, TopView);
        lgUtil.setViewFLayout(0, topH,  w, scrollH,  mScrollV);

        // scaled per item height
        float itmScaledH = lgUtil.scaledWidth(w, 89.0f);
        float TempY = 0.0f;
        ItemView.removeAllViews();
        for (lxSetItem item :ItemList ) {
            if( item ==null)
                continue;
            ItemView.addView(item);
            item.setInterface(this);
            if(item.bHasBottomLine)
                item.HidBLine(true); // 隐藏底部条目分割线
            // A row with a header is pushed down by the indent, truncated to whole pixels, before
            // it is placed; TempY then advances by the row height, so rows follow each other with
            // no gaps.
            TempY += item.bHasHeader? (int)(Indt) : 0.0f; // 有header需要周转高度
            lgUtil.setViewFLayout(0, TempY, w, itmScaledH, item);
            TempY += itmScaledH;
        }

        return view;
    }

    /**
     * Linear search that returns the first row with a matching Uid, or null if none matches.
     */
    public lxSetItem getSetItemByid(int ID){
        for(lxSetItem item :ItemList ){
            if(item.Uid==ID)
                return item;
        }
        return null;
    }

    /**
     * 横竖屏切换回调
     * **/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 获取当前设备使用的横竖屏状态
        int Ori = this.getResources().getConfiguration().orientation;
        Log.d(TAG, "onConfigurationChanged: "+(Ori==Configuration.ORIENTATION_PORTRAIT));//竖屏
        super.onConfigurationChanged(newConfig);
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
        // While hidden the top bar has no listener, so its clicks are not passed on; showing the
        // fragment restores it.
        TopView.Interface = hidden ? null:this;
        if (hidden){// 当前不显示,延时一下
            // MainView is set GONE 210 ms later from MyHandler, not at once.
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);// 延时消息发下去
            return;
        }
        // Cancels a pending hide so that a quick hide-then-show does not leave MainView GONE.
        mHandler.removeMessages(MyHandler.elgHiddenView);
        MainView.setVisibility(View.VISIBLE);// 当前显示
    }

    @Override
    public void onlxSetItemCallback(lxSetItem Self) {
        if(Self==null)
            return;
        switch (Self.getUid()){
            // Push has no row in either list and no action here.
            case eUidPush:// 消息推送
                break;
            case eUidLanguage:// 语言设置
                lgUtil.GotoActivity(mAct, ActivityLanguage.class, null);
                break;
            case eUidAlbum:// 本地相册
                lgUtil.GotoActivity(mAct, ActivityLocalPhotos.class, null);
                break;
            case eUidMsg:// 消息列表
                lgUtil.GotoActivity(mAct, ActivityMessageList.class, null);
                break;
            case eUidVersion:
                // For other OEMs, tapping the version row does nothing.
                if(lgUtil.g_current_oem == lgUtil.g_oem_eyecar)
                    mAct.checkAppVersion();
                break;
            case eUidAbout:// 关于
                lgUtil.GotoActivity(mAct, ActivityAbout.class, null);
                break;
        }

    }

    public void onButtonPressed(Uri uri) {
    }
    @Override
    public void OnlxTopViewBtnClick(lxTopView Self, lxTopView.Type LRBtnType) {

    }
    private static class MyHandler extends Handler {
        /**
         * Weak so that a queued delayed message does not keep a destroyed fragment alive.
         */
        private WeakReference<FrgmMainMy> FrgmObj = null;
        private static final String   BundleBufKey= "lxBuf[]";

        private static final int elgHiddenView=3;
        private MyHandler(FrgmMainMy my) {
            FrgmObj = new WeakReference<FrgmMainMy>(my);
        }
        /**
         * A non-empty buffer is placed in the message data under BundleBufKey; otherwise the
         * message carries an empty Bundle.
         */
        public void lxSendMessage(int WhatMessage, int Arg1, int Arg2, Object obj, byte[] buff){
            Message msg = new Message();
            msg.what =WhatMessage;
            msg.arg1 =Arg1;
            msg.arg2 =Arg2;
            msg.obj = obj;
            if(buff!=null &&buff.length>0){
                Bundle bundle = new Bundle();
                bundle.putByteArray( BundleBufKey, buff );
                msg.setData( bundle );
            } else {
                msg.setData(new Bundle());
            }
            this.sendMessage(msg);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrgmMainMy my= FrgmObj.get();
            // Drops the message once the fragment has been garbage-collected.
            if(my==null || msg==null) {
                return;
            }
            // Logs 1 when the handler runs on the main thread, together with the message code in
            // hex.
            Log.d(TAG, String.format(Locale.ENGLISH,"是否主线程:%d   msg.what:0x%x",Looper.myLooper() == Looper.getMainLooper()?1:0,msg.what));
            switch (msg.what){
                case elgHiddenView:
                    my.MainView.setVisibility(View.GONE);// 执行不显示
                    break;
                default:
                    break;
            }
        }
    }


}
