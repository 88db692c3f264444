/*
 * Hosts the album fragment as the screen's content and computes two layout heights, which it
 * publishes in public static fields. The fragment's back callback and the system back key both
 * finish the activity. Layout is computed once in onCreate, with the same formula for either
 * orientation. A nested weak-reference Handler only logs one message code, and its pending
 * messages are removed in onStop.
 */
package com.activity.moreAct;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.ralrira.FrgmMainAlbum;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;

public class ActivityLocalPhotos extends lgBaseActivity implements lxTopView.Callback{

    private static final String TAG = "ActivityLocalPhotos";
    public static final float IndSl = 0.025f; //缩进比例

    public static final float TVHSl = 0.11f; //高度比例

    /* 布局 */
    public static float FrgmViewH = 0;
    public static float BotmViewH = 0;

    private FrgmMainAlbum albumFrgm = null;

    public onBackCbk             Interface  = null;

    private final MyHandler            mHandler    = new MyHandler (this);     //主线程Handler对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                                  //设置屏幕保持常亮
        setContentView(R.layout.activity_localphotos);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);

        albumFrgm = new FrgmMainAlbum();
        // The album fragment replaces whatever is in the content container, so only one album view
        // is hosted.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, albumFrgm).commit();
        // Back presses handled inside the fragment are routed to onReturn, which closes the whole
        // activity.
        albumFrgm.setAlbumFrgmBackCallBack(new FrgmMainAlbum.AlbumFrgmBackCallBack() {
            @Override
            public void onFrgmBackPressed() {
                onReturn();
            }
        });

        lgSetLayout();

    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    private void onReturn()
    {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        mHandler.removeMessages(MyHandler.elxMsgLongClick);
        lgUtil.lgMsgCancel();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);

        super.onDestroy();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView topView, lxTopView.Type type) {
        if(type == lxTopView.Type.Left) {
            onReturn();
        }
    }

    private void lgSetLayout()
    {
        int ScrMode = getResources().getConfiguration().orientation;
        boolean isPort = (ScrMode == Configuration.ORIENTATION_PORTRAIT);
        DisplayMetrics Display = getResources().getDisplayMetrics();
        if(isPort) {
            lgSetLayoutPort(Display);
        } else {
            lgSetLayoutLand(Display);
        }
    }

    /**
     * Portrait reuses the landscape calculation, so both orientations give the same heights.
     */
    private void lgSetLayoutPort(DisplayMetrics Display) {
        lgSetLayoutLand(Display);
    }

    private void lgSetLayoutLand(DisplayMetrics Display) {
        boolean isNotch = lgUtil.isNotchScreen(this);
        float fDeltaH= lgUtil.getBarHeight(this);
        // As in the language screen, a notch screen adds the bar height to the usable height.
        float VHight = Display.heightPixels + (isNotch ? fDeltaH : 0);
        /**
         * 底部导航栏的高度设置逻辑
         * ScreenHeight:ExtH = TmpHeight:Design
         */

        /** 底部导航栏的高度 **/
        float BotmH   = VHight * 49 / 667;
        float BotmViewHeight = Math.min(BotmH, 150);
        BotmViewHeight += BotmViewHeight / 15 * 2;

        /** fragment frame 的高度 **/
        float FrgmH = VHight;

        FrgmViewH   = FrgmH;
        BotmViewH   = BotmViewHeight;

        Log.d(TAG, "lgSetLayoutLand:" + isNotch + " " + BotmH + "  " + fDeltaH);
    }

    /**
     * The same pattern as the About screen's handler: a weak reference, and only a log line for
     * the one known message code.
     */
    private static class MyHandler extends Handler {

        public static final int elxMsgLongClick   = 4097;
        private static final String elxBufKey      = "elxBufKey";
        private static final String elxLongKey     = "elxLongKey";
        private WeakReference<ActivityLocalPhotos> mObj = null;

        private MyHandler(ActivityLocalPhotos Obj) {
            mObj = new WeakReference<>(Obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityLocalPhotos Obj = mObj.get();
            if (Obj == null) {
                return;
            }
            if (msg == null) {
                return;
            }

            if (msg.what == elxMsgLongClick) {
                Log.w(TAG, "handleMessage: 长按");
            }
        }

        /**
         * Copies the fields into a pooled Message and attaches the byte array under elxBufKey only
         * when it is non-empty.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf) {
            Message mge = Message.obtain();
            mge.what = what;
            mge.arg1 = arg1;
            mge.arg2 = arg2;
            mge.obj = obj;
            Bundle bundle = new Bundle();
            if (buf != null && buf.length > 0) {
                bundle.putByteArray(elxBufKey, buf);
            }
            mge.setData(bundle);
            sendMessage(mge);
        }
    }

    // BACK 按键回调
    public static interface onBackCbk {
        boolean onBackPressed();
    }
}
