/*
 * Shows the About screen: a title bar with a back button, a centred logo and a version line, all
 * placed in pixels computed from the display size. Holding a press on the logo posts a message
 * delayed by ten seconds to a nested Handler, which only logs it. Leaving the logo's bounds,
 * lifting or cancelling the touch removes that message. Listeners are attached in onPostResume and
 * detached in onPause, and the pending message is removed in onStop. The system back key and the
 * title bar's left button both finish the activity.
 */
package com.activity.moreAct;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;

public class ActivityAbout extends lgBaseActivity implements lxTopView.Callback, View.OnTouchListener {

    private static final String TAG = "ActivityAbout";

    public static final float IndSl = 0.025f; //缩进比例

    public static final float TVHSl = 0.11f; //高度比例

    private lxTopView TopView = null;
    private ImageView ImgView = null;
    private TextView  VerText = null;

    /**
     * Set on ACTION_DOWN and cleared the first time the finger leaves the logo, so the
     * out-of-bounds branch logs and removes the message once per press.
     */
    private boolean isSendMsg = false;      // 长按

    /**
     * Holds only a weak reference to the activity, so a delayed message still queued cannot keep a
     * finished activity in memory.
     */
    private final MyHandler            mHandler    = new MyHandler (this);     //主线程Handler对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                                  //设置屏幕保持常亮
        setContentView(R.layout.activity_about);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);

        TopView = findViewById(R.id.ActAboutTopView);
        ImgView = findViewById(R.id.ActAboutLogo);
        VerText = findViewById(R.id.ActAboutText);

        TopView.SetText(getString(R.string.About_LText_on));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);

        // Sizes come from the longer screen side, so they are the same in portrait and landscape.
        // For example, at 1080x1920: Hmax=1920, TxIndL=48, TopVH=211.2.
        DisplayMetrics Display = getResources().getDisplayMetrics();
        float VWidth  = Display.widthPixels;
        float Hmax    = Math.max(Display.heightPixels, Display.widthPixels);
        float TxIndL  = IndSl * Hmax;
        float TopVH   = TVHSl * Hmax;

        // The logo is at least a quarter of the width but never smaller than 1.3 title-bar
        // heights. At 1080x1920 that is max(270, 274.56)=274.56, and LogoF=91.52.
        float LogoW   = Math.max(VWidth / 4, TopVH * 1.3F);
        float LogoH   = LogoW;
        float LogoF   = LogoW / 3;

        lgUtil.setViewFLayout(0, 0, VWidth, TopVH, TopView);
        // The logo top sits 0.85 logo widths below the bar: 211.2+233.376=444.576 in the example.
        lgUtil.setViewFLayout((VWidth - LogoW) / 2, TopVH + LogoW * 0.85F, LogoW, LogoH, ImgView);
        // The text row starts 1.4 logo widths below the logo top (y=828.96 in the example) and
        // spans the width minus the indent on both sides.
        lgUtil.setViewFLayout(TxIndL, TopVH + LogoW * 0.85F + LogoW * 1.4f, VWidth - TxIndL * 2, LogoF, VerText);

        VerText.setText(getString(R.string.About_LText_new) + " v1.3.5(20210826)");
        // The font size is half the row height in raw pixels, 45.76 px in the example, so the text
        // fits the LogoF-high row.
        VerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LogoF / 2);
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
        // Callbacks are wired only while the activity is resumed; onPause clears them again.
        TopView.Interface = this;
        ImgView.setOnTouchListener(this);
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        ImgView.setOnTouchListener(null);

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Removing the pending message here stops it from firing after the screen is no longer
        // visible.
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

    // Touch
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The coordinates are relative to the logo view, so a point is inside while 0<=x<=width
        // and 0<=y<=height.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isSendMsg = true;
                // The delay is 1000*10 ms, so a hold must last ten seconds before handleMessage
                // sees the message.
                mHandler.sendEmptyMessageDelayed(MyHandler.elxMsgLongClick, 1000 * 10);
                break;
            case MotionEvent.ACTION_MOVE:
                if(isSendMsg && (x < 0 || y < 0 || x > ImgView.getWidth() || y > ImgView.getHeight())){
                    Log.d(TAG, "onTouch: " + x+"/"+y+"  " + ImgView.getWidth() + "/"+ ImgView.getHeight() + " 越界");
                    isSendMsg = false;
                    mHandler.removeMessages(MyHandler.elxMsgLongClick);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "onTouch: " + x+"/"+y+"  " + ImgView.getWidth() + "/"+ ImgView.getHeight() + " 弹起");
                // Lifting or cancelling before ten seconds removes the message, so no long press
                // is reported.
                mHandler.removeMessages(MyHandler.elxMsgLongClick);
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the view keep delivering the
        // MOVE, UP and CANCEL events of the same gesture.
        return true;
    }

    private static class MyHandler extends Handler {

        public static final int elxMsgLongClick   = 4097;
        private static final String elxBufKey      = "elxBufKey";
        private static final String elxLongKey     = "elxLongKey";
        private WeakReference<ActivityAbout> mObj = null;

        private MyHandler(ActivityAbout Obj) {
            mObj = new WeakReference<>(Obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early if the activity has already been collected.
            ActivityAbout Obj = mObj.get();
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
         * Copies the fields into a pooled Message. The byte array is put into its data Bundle only
         * when it is non-null and non-empty; otherwise an empty Bundle is attached.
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
}
