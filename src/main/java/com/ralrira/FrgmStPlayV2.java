/*
 * Shows a map page from a bundled HTML asset in a WebView and moves a car marker on it as GPS
 * fixes arrive. onCreateView sizes the map and a small overlay from the screen width and
 * FrgmMainLiveview.VPagerH, and loads the page. onGpsUpdata filters each fix and stores it in
 * m_lastPt. doUpdateGPS then pushes it into the page as a JavaScript showCarPos call. The
 * page-finished callback replays the stored fix. Hiding the fragment posts a delayed message to a
 * handler that sets the main view to GONE, and showing it again cancels that message.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lgProLib.lxIpc;
import com.lgUtil.lgUtil;
import com.lgUtil.lxGps;
import com.elveNia.lxSetItem;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;

public class FrgmStPlayV2 extends LuBasicFragment implements lxSetItem.Callback{
    private static final String TAG = "FrgmStPlayV2";
    private Activity mAct = null;

    public int StpVTag = -1;
    public StPlayVxCbk EvenCbk = null;

    private FrameLayout MainView = null;
    public final static float IndSl = 0.025f;
    public final static float TVHSl = 0.110f;

    private WebView MapWebView = null;
    private View MapWebViewMark = null;

    public FrgmStPlayV2() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with its stored fix and views, across activity recreation
        // instead of building a new one.
        setRetainInstance(true);
    }

    /**
     * The last accepted fix, null until onGpsUpdata first accepts one; doUpdateGPS reads it
     * unguarded, so it must be set before that method runs.
     */
    private lxGps.lxLoc m_lastPt =null;
    private void findView(View root){
        if(root==null)return;
        MainView = root.findViewById(R.id.FrgmStPlayV2MainView);

        MapWebView = root.findViewById(R.id.FrgmStPlayV2MapWebView);
        MapWebViewMark = root.findViewById(R.id.StPlayV2MapWebViewMark);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        View view = inflater.inflate(R.layout.frgm_stplayv2, container, false);
        findView(view);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ww = dm.widthPixels;
        float pvh = FrgmMainLiveview.VPagerH;

        // The overlay is one eighth of the pager height and sits at its bottom-left corner; for
        // pvh=800 and a 1080-pixel-wide screen it is 100 high at y=700 and 237.6 wide.
        float spH = pvh*0.125f;

        lgUtil.setViewFLayout(0,0,ww,pvh,MapWebView);
        lgUtil.setViewFLayout(0,pvh-spH,ww*0.22f,spH,MapWebViewMark);

        lgUtil.initMapView(MapWebView, "file:///android_asset/baiduMap.html",
                new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if(view==MapWebView){
                            Log.d(TAG, "MapWebView onPageFinished: ");
                            // Redraws the stored fix once the page has loaded, so a position
                            // received while it was loading still shows.
                            if(m_lastPt!=null){
                                doUpdateGPS();
                            }
                        }
                    }
                });
        return view;
    }

    @Override
    public void onlxSetItemCallback(lxSetItem lxsi) {

    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAct = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding waits 210 ms before removing the view, and showing cancels any pending hide, so a
        // quick hide-then-show leaves MainView visible.
        if(hidden){
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        }else{
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Holds the fragment weakly so queued delayed messages do not keep it alive after it is gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<FrgmStPlayV2> FrgmObj = null;
        private MyHandler(FrgmStPlayV2 obj){
            FrgmObj = new WeakReference<>(obj);
        }

        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] Buffer){
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            // Every message gets a Bundle, which is empty unless a non-empty buffer was given; the
            // buffer is stored under BundleBufKey.
            if(Buffer!=null&&Buffer.length>0){
                Bundle btemp = new Bundle();
                btemp.putByteArray(BundleBufKey,Buffer);
                msg.setData(btemp);
            }else{
                msg.setData(new Bundle());
            }
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrgmStPlayV2 ste = FrgmObj.get();
            // Drops the message if the fragment has already been collected.
            if(ste==null||msg==null)return;
            Log.d(TAG, "handleMessage: 是否主线程:"+(Looper.myLooper() ==
                    Looper.getMainLooper() ? 1 : 0)+"   msg.what:"+msg.what);
            switch (msg.what) {

                case elgHiddenView:
                    ste.MainView.setVisibility(View.GONE);
                    break;
            }
        }

        private static final String BundleBufKey = "lxBuf[]";
        private static final int elgHiddenView = 3;                 //隐藏主视图
    }
    private MyHandler mHandler = new MyHandler(this);



    private double getRandom(double min, double max){
        // Math.random is in [0,1), so the result is in [min,max); for min 1, max 3 and a draw of
        // 0.5 it gives 2.
        return  min+Math.random() * (max - min);
    }

    public void onGpsUpdata(double lat, double lon) {
        // Rejects fixes outside ±90 latitude or ±180 longitude; NaN also fails these comparisons
        // and is dropped.
        if(!(Math.abs(lat)<=90&&Math.abs(lon)<=180))return;
        // An exact repeat of the stored fix is skipped, so no script call is made for it.
        if(m_lastPt!=null&&lat==m_lastPt.lat&&lon==m_lastPt.lon)return;
        m_lastPt = new lxGps.lxLoc(lat,lon);
        doUpdateGPS();
    }

    private long oldTime = 0;
    public void doUpdateGPS(){
        // The map receives the lat/lon returned by lxIpc.getGpsStr, not the raw fix; for a result
        // of lon 113.9 and lat 22.5 the page runs showCarPos({lng:113.9,lat:22.5},'#5298ff').
        lxGps.lxLoc tmp = lxIpc.getGpsStr(true,m_lastPt.lat,m_lastPt.lon);
        if (null != MapWebView) {
            MapWebView.loadUrl("javascript:showCarPos({lng:" + tmp.lon + ",lat:" + tmp.lat + "},'#5298ff')");
            Log.d(TAG, "did onGpsUpdata: " + tmp.lon + "  " + tmp.lat);
        }
    }
}
