/*
 * Plays a local video file with a player whose backend, system or ijk, is remembered in
 * preferences, and in portrait shows a WebView map beneath it that traces the video's GPS track.
 * onCreate wires up the views, sets up the player and the map page, then hands the video path to
 * onPreGpsInFo, which loads or generates a ".gps" sidecar file on a worker thread. Back on the
 * main thread, that loader draws the first point, sends the whole line to the map if the page has
 * already loaded, and starts playback. The page-finished callback and the loader share mGpsInFo
 * and its isLoad2Webview flag, so the line is sent only once, by whichever of the two finishes
 * last. Progress callbacks then move the map marker once per second of playback, and lgSetLayout
 * re-lays the views on each configuration change.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.lgProLib.lxIpc;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.elveNia.CustomMedia.JZMediaIjk;
import com.elveNia.MyJzvdStd;
import com.elveNia.lxBtn;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityLcPlay extends lgBaseActivity implements lxHTextBtn.OnClick, View.OnClickListener, lxTopView.Callback, MyJzvdStd.Callback {
    private static final String TAG = "ActivityLcPlay";

    public static final String eVideoPathKey = "eVideoPathKey";
    public static final String eTypeKey = "eTypeKey";
    public static final int eTypeLock = 1;
    public static final int eTypeShear = 2;

    /**
     * Layout ratios applied to the screen's long edge in lgSetLayout: TVHSl sizes the top bar and
     * IndSl the right-hand margin between the landscape buttons.
     */
    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;

    /**
     * Used together by getFileName with a single Date, so the day folder and the time-of-day file
     * name always describe the same instant.
     */
    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);

    /**
     * Values stored under lgUtil.lastMediaTypePrefence; onCreate and willChangePlayKernel compare
     * against these exact strings, so a stored value that is neither one behaves as the system
     * player.
     */
    public static String JZMediaType_system = "JZMediaSystem";
    public static String JZMediaType_ijk = "JZMediaIjk";
    private Context mContext = null;
    /**
     * Path from the launching Intent's eVideoPathKey extra; stays null when there are no extras,
     * and that null is then passed to the player, Glide and LgFile.IsExists.
     */
    private String VideoPath = null;

    //主要是放置播放界面的UI
    private final lxIpc.lxGpsInFo mGpsInFo = new lxIpc.lxGpsInFo();
    private lxTopView TopView = null;
    public lxBtn PicBtn = null;
    public lxBtn ShareBtn = null;

    //主要是放置播放界面的UI
    private FrameLayout BotyView = null;
    private lxHTextBtn PicBtn2 = null;
    private lxHTextBtn ShareBtn2 = null;
    private WebView mWebView = null;
    private View MapViewMark = null;
    private ImageView ImgView = null;
    /**
     * Set only in onPageFinished; until then onDrawGpsPath and the loader skip every JavaScript
     * call, because the page functions do not exist yet.
     */
    private boolean isMapInited = false;

    MyJzvdStd jzvdStd = null;
    /**
     * True until the first onResume; that first resume must not resume playback, because playback
     * is started by the GPS loader instead.
     */
    private boolean _isFirstAppear = true;   //控制播放

    /**
     * Always reassigned in onCreate from the preference before use; flipped between the two type
     * strings by willChangePlayKernel.
     */
    private String m_curMediaType = JZMediaType_system;   // 播放器

    //私有变量
    private final Handler handler = new Handler();

    private int currentPosition = -1; //当前播放位置

    private boolean isNS = false;
    /**
     * Layout metrics recomputed by lgSetLayout on every call: Idn is the button margin, Tvh the
     * top bar height, BarH the status bar height, btnH the capped button size and Tth three
     * quarters of it.
     */
    private float Idn = 0, Tvh = 0, BarH = 0, btnH = 0, Tth = 0, Ttw = -2;
    private static final int MSG_GONE_TIMEOUT = 1;
    private static final int MSG_UpDraw = 2;
    private static final int MSG_Exit = 3;
    private static final int MSG_UpPlyTIme = 4;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the resources' configuration rather than newConfig; lgSetLayout reads that same
        // configuration to choose between the portrait and landscape layouts.
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
        lgSetLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible and lets it show over the lock screen
        // and wake the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_lcplay);
        lgApplication.getInstance().addActivity(this);
        mContext = this;
        Intent intent = getIntent();
        Bundle bundle = (intent == null ? null : intent.getExtras());
        if (bundle != null) {
            VideoPath = bundle.getString(eVideoPathKey);  //获取当前的要播放的URL
        }
        TopView = findViewById(R.id.ActLcPlayTopView);
        TopView.SetText(getString(R.string.lu_local_file_title));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);
        TopView.RightBtn2().setTextColor(Color.WHITE);
        TopView.RightBtn2().setVisibility(View.VISIBLE);
        TopView.RightBtn2().setText(getString(R.string.About_LText_help));

        // 播放器初始化
        jzvdStd = findViewById(R.id.jz_video);
        // A missing or empty preference falls back to the system player; any other value except
        // the ijk string also takes the else branch below.
        m_curMediaType = lgUtil.getValueFromPrefrence(mContext, lgUtil.lastMediaTypePrefence);
        if (m_curMediaType == null || m_curMediaType.equals(""))
            m_curMediaType = JZMediaType_system;  // 未设置时默认使用系统播放器
        if (m_curMediaType.equals(JZMediaType_ijk)) {
            jzvdStd.setUp(VideoPath, null, Jzvd.SCREEN_NORMAL, JZMediaIjk.class);
        } else {
            jzvdStd.setUp(VideoPath, null, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
        }
        Log.d(TAG, "player kernel is " + m_curMediaType);
        // Glide loads a frame from the local video file into the player's thumbnail view, so
        // something is shown before playback starts.
        Glide.with(this)
                .load(VideoPath)
                .into(jzvdStd.thumbImageView);
        // Registers this activity for the player's progress, completion and fullscreen callbacks.
        jzvdStd.Interface = this;

        //1 初始化对应按钮
        PicBtn = findViewById(R.id.ActLcPlayPhotoBtn);
        PicBtn.Init(false, R.mipmap.icon_photo_default, R.mipmap.icon_photo_pressed);
        PicBtn.setOnClickListener(this);
        ShareBtn = findViewById(R.id.ActLcPlayMyBtn);
        ShareBtn.Init(false, R.mipmap.icon_enjoy_nor, R.mipmap.icon_enjoy_press);
        ShareBtn.setOnClickListener(this);

        //2 底部View
        BotyView = findViewById(R.id.ActLcPlayBotyView);

        //3 底部View 按键
        PicBtn2 = findViewById(R.id.ActLcPlayPhotoBtn2);
        ShareBtn2 = findViewById(R.id.ActLcPlayMyBtn2);

        //4 底部View 地图View
        mWebView = findViewById(R.id.ActLcPlayWebView);
        MapViewMark = findViewById(R.id.ActLcPlayWebViewMark);
        ImgView = findViewById(R.id.ActLcPlayImgView);
        ImgView.setVisibility(View.GONE);

        //5 底部View 按键 初始化
        int color1 = lgUtil.getColor(this, R.color.TextColor3);
        int color2 = lgUtil.getColor(this, R.color.TextColorSel);
        PicBtn2.Set(R.mipmap.icon_photo_nor, R.mipmap.icon_photo_pressed, getString(R.string.ActSP_V1PicBtn), color1, color2);
        ShareBtn2.Set(R.mipmap.icon_enjoy_def, R.mipmap.icon_enjoy_press, getString(R.string.lxFrgmBotmView_Shear), color1, color2);
        PicBtn2.setTextScl(0.8f);
        ShareBtn2.setTextScl(0.8f);

        // Must run after every view above has been found, since it sizes and shows or hides all of
        // them by orientation.
        lgSetLayout();

        //6 底部View 地图界面初始化
        String url = "file:///android_asset/baiduMap.html";
        // onPageFinished runs on the UI thread; it sends the GPS line only if the worker has
        // already loaded it (isLoadOK) and it has not yet been sent, otherwise the loader sends it
        // later.
        lgUtil.initMapView(mWebView, url, new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isMapInited = true;
                // Setting isLoad2Webview before posting keeps the loader's own check from sending
                // initGPSLine a second time.
                if (mGpsInFo.isLoadOK && !mGpsInFo.isLoad2Webview) {
                    mGpsInFo.isLoad2Webview = true;
                    final String gpsJs = mGpsInFo.getGpsJsStr(true);
                    ActivityLcPlay.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG,"lxGpsInFo: did init map");
                            mWebView.loadUrl("javascript:initGPSLine(" + gpsJs + ", '#5298ff', 1)");  //地理位置点 颜色
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        // 读取文件 并 设置GPS图层
        if (!LgFile.IsExists(VideoPath))
            return;
        onPreGpsInFo(VideoPath);
        Log.i(TAG, "onCreate:  VideoPath:" + VideoPath);
    }


    //预先处理
    private void onPreGpsInFo(final String path) {
        // An empty or null path loads nothing; otherwise the file reading and sidecar generation
        // are kept off the main thread, running inline only if the caller is already on a worker.
        if (TextUtils.isEmpty(path))
            return;

        if (lgUtil.isMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadGpsFileOnThread(path);
                }
            }).start();
        } else {
            loadGpsFileOnThread(path);
        }
    }


    /**
     * Returns -1 when the video is missing and 0 otherwise, even if reading the GPS file failed;
     * that failure only shows up as a negative ret in the log on the UI thread.
     */
    private int loadGpsFileOnThread(final String path) {
        if (!LgFile.IsExists(path))
            return -1;

        // The sidecar sits beside the video, e.g. "a.mp4" becomes "a.mp4.gps"; it is regenerated
        // when absent or zero bytes long, so an earlier failed run that left an empty file is
        // retried.
        String gpsFile = path + ".gps";
        File file = new File(gpsFile);
        if (!file.exists() || file.length() == 0) {   // 创建.gps 文件
            // Only the exact extensions ".mp4" and ".MP4" take the 1 branch; any other case, such
            // as ".Mp4", takes the 0 branch.
            if (path.endsWith(".mp4") || path.endsWith(".MP4")) {
                lxIpc.getVideoGPSInFo(path, gpsFile, 1);
            } else {
                lxIpc.getVideoGPSInFo(path, gpsFile, 0);
            }
        }
        // mGpsInFo is filled here on the worker and read later on the UI thread, both by
        // onPageFinished and by the runnable below.
        final int ret = mGpsInFo.loadGpsInFo(gpsFile);  // 读取 gps 文件信息
        final String gpsJsStr = mGpsInFo.getGpsJsStr(true);
        Log.i(TAG, "GpsJs: " + ret + " [" + mGpsInFo.mList.size() + "] " + mGpsInFo.toString());

        //主线程 更新 webView
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDrawGpsPath(0);  // 画测量路线
                if (mWebView != null && isMapInited && !mGpsInFo.isLoad2Webview) {
                    mGpsInFo.isLoad2Webview = true;
                    mWebView.loadUrl("javascript:initGPSLine(" + gpsJsStr + ", '#5298ff', 1)");  // 地理位置点 颜色
                }
                jzvdStd.startVideo();
                Log.d(TAG, "onCreate:" + (ret >= 0 ? "打开成功" : "打开失败"));
            }
        });
        return 0;
    }


    /**
     * index is the playback second from onProgress (0 at startup); when getGpsItem has no item for
     * it, or the map is not ready, nothing is drawn.
     */
    private void onDrawGpsPath(int index) {
        lxIpc.lxGpsItem gpsItem = mGpsInFo.getGpsItem(index);  //通过index获取当前的GPS信息
        if (mWebView != null && gpsItem != null && isMapInited) {
            Log.d(TAG,String.format(Locale.ENGLISH, "onDrawGpsPath: [%4d]  %s", index, gpsItem.toString()));
            mWebView.loadUrl(String.format(Locale.ENGLISH, "javascript:startGPS('%d')", index));
        }
    }

    private String jsStr = "[{lng:114.057487,lat:22.787405},{lng:114.057487,lat:22.787405},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787394},{lng:114.057457,lat:22.787394},{lng:114.057457,lat:22.787381},{lng:114.057457,lat:22.787381},{lng:114.057457,lat:22.787356},{lng:114.057434,lat:22.787356},{lng:114.057434,lat:22.787356},{lng:114.057434,lat:22.787381},{lng:114.057380,lat:22.787381},{lng:114.057380,lat:22.787395},{lng:114.057380,lat:22.787395},{lng:114.057380,lat:22.787381},{lng:114.057380,lat:22.787381},{lng:114.057357,lat:22.787381},{lng:114.057357,lat:22.787357},{lng:114.057334,lat:22.787357},{lng:114.057303,lat:22.787344},{lng:114.057258,lat:22.787344},{lng:114.057227,lat:22.787344},{lng:114.057204,lat:22.787344},{lng:114.057127,lat:22.787358},{lng:114.057074,lat:22.787383},{lng:114.056997,lat:22.787346},{lng:114.056898,lat:22.787346},{lng:114.056798,lat:22.787333},{lng:114.056722,lat:22.787347},{lng:114.056614,lat:22.787348},{lng:114.056538,lat:22.787362},{lng:114.056438,lat:22.787363},{lng:114.056339,lat:22.787363},{lng:114.056209,lat:22.787364},{lng:114.056109,lat:22.787365},{lng:114.056033,lat:22.787365},{lng:114.055925,lat:22.787366},{lng:114.055803,lat:22.787367},{lng:114.055696,lat:22.787368},{lng:114.055619,lat:22.787368},{lng:114.055520,lat:22.787369},{lng:114.055466,lat:22.787356},{lng:114.055389,lat:22.787370},{lng:114.055366,lat:22.787370},{lng:114.055343,lat:22.787370},{lng:114.055343,lat:22.787395},{lng:114.055343,lat:22.787395},{lng:114.055290,lat:22.787396},{lng:114.055290,lat:22.787396},{lng:114.055267,lat:22.787396},{lng:114.055267,lat:22.787396},{lng:114.055236,lat:22.787396},{lng:114.055213,lat:22.787410},{lng:114.055213,lat:22.787410},{lng:114.055160,lat:22.787410},{lng:114.055160,lat:22.787422},{lng:114.055137,lat:22.787460},{lng:114.055137,lat:22.787487},{lng:114.055137,lat:22.787525},{lng:114.055114,lat:22.787588},{lng:114.055114,lat:22.787651},{lng:114.055114,lat:22.787716},{lng:114.055114,lat:22.787779},{lng:114.055114,lat:22.787868},{lng:114.055114,lat:22.787970},{lng:114.055114,lat:22.788059},{lng:114.055114,lat:22.788174},{lng:114.055114,lat:22.788275},{lng:114.055114,lat:22.788389},{lng:114.055115,lat:22.788490},{lng:114.055115,lat:22.788594},{lng:114.055115,lat:22.788681},{lng:114.055115,lat:22.788784},{lng:114.055115,lat:22.788872},{lng:114.055115,lat:22.788962},{lng:114.055084,lat:22.789025},{lng:114.055084,lat:22.789077},{lng:114.055084,lat:22.789115},{lng:114.055038,lat:22.789153},{lng:114.055008,lat:22.789192},{lng:114.054985,lat:22.789205},{lng:114.054931,lat:22.789230},{lng:114.054885,lat:22.789256},{lng:114.054809,lat:22.789270},{lng:114.054755,lat:22.789283},{lng:114.054679,lat:22.789284},{lng:114.054579,lat:22.789271},{lng:114.054525,lat:22.789272},{lng:114.054426,lat:22.789273},{lng:114.054319,lat:22.789274},{lng:114.054219,lat:22.789274},{lng:114.054119,lat:22.789262},{lng:114.053989,lat:22.789276},{lng:114.053890,lat:22.789277},{lng:114.053736,lat:22.789279},{lng:114.053606,lat:22.789266},{lng:114.053476,lat:22.789281},{lng:114.053300,lat:22.789282},{lng:114.053170,lat:22.789297},{lng:114.053070,lat:22.789298},{lng:114.052940,lat:22.789299},{lng:114.052840,lat:22.789300},{lng:114.052787,lat:22.789325},{lng:114.052710,lat:22.789326},{lng:114.052664,lat:22.789327},{lng:114.052633,lat:22.789302},{lng:114.052587,lat:22.789251},{lng:114.052557,lat:22.789213},{lng:114.052534,lat:22.789162},{lng:114.052534,lat:22.789112},{lng:114.052480,lat:22.789048},{lng:114.052457,lat:22.788960},{lng:114.052457,lat:22.788884},{lng:114.052434,lat:22.788819},{lng:114.052434,lat:22.788718},{lng:114.052434,lat:22.788642},{lng:114.052434,lat:22.788552},{lng:114.052403,lat:22.788465},{lng:114.052403,lat:22.788362},{lng:114.052403,lat:22.788247},{lng:114.052403,lat:22.788146},{lng:114.052357,lat:22.788057},{lng:114.052357,lat:22.787956},{lng:114.052326,lat:22.787855},{lng:114.052326,lat:22.787778},{lng:114.052326,lat:22.787675},{lng:114.052326,lat:22.787599},{lng:114.052326,lat:22.787511},{lng:114.052326,lat:22.787446},{lng:114.052303,lat:22.787384},{lng:114.052302,lat:22.787321},{lng:114.052302,lat:22.787256},{lng:114.052325,lat:22.787193},{lng:114.052356,lat:22.787141},{lng:114.052433,lat:22.787090},{lng:114.052456,lat:22.787039},{lng:114.052478,lat:22.786987},{lng:114.052532,lat:22.786948},{lng:114.052586,lat:22.786898},{lng:114.052632,lat:22.786859},{lng:114.052662,lat:22.786832},{lng:114.052662,lat:22.786794},{lng:114.052685,lat:22.786783},{lng:114.052685,lat:22.786769},{lng:114.052708,lat:22.786731},{lng:114.052708,lat:22.786718},{lng:114.052762,lat:22.786679},{lng:114.052762,lat:22.786667},{lng:114.052785,lat:22.786629},{lng:114.052838,lat:22.786615},{lng:114.052892,lat:22.786577},{lng:114.052938,lat:22.786538},{lng:114.052915,lat:22.786448},{lng:114.052938,lat:22.786372},{lng:114.052991,lat:22.786333},{lng:114.053045,lat:22.786308},{lng:114.053145,lat:22.786332},{lng:114.053168,lat:22.786320},{lng:114.053221,lat:22.786306},{lng:114.053275,lat:22.786281},{lng:114.053351,lat:22.786267},{lng:114.053397,lat:22.786253},{lng:114.053505,lat:22.786252},{lng:114.053581,lat:22.786265},{lng:114.053658,lat:22.786302},{lng:114.053757,lat:22.786315},{lng:114.053834,lat:22.786314},{lng:114.053934,lat:22.786352},{lng:114.054041,lat:22.786351},{lng:114.054117,lat:22.786350},{lng:114.054194,lat:22.786361},{lng:114.054294,lat:22.786360},{lng:114.054347,lat:22.786359},{lng:114.054424,lat:22.786359},{lng:114.054470,lat:22.786358},{lng:114.054523,lat:22.786358}], '#5298ff'";

    //生命周期
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart:");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume:");

        // Callbacks are reattached here because onPause detached them, so button presses are
        // handled only while the activity is in the foreground.
        TopView.Interface = this;
        PicBtn2.Interface = this;
        ShareBtn2.Interface = this;
        //恢复播放
        if (_isFirstAppear) {
            _isFirstAppear = false;
        } else {
            // From the second resume onward, playback paused in onPause is resumed through the
            // player's static helper.
            MyJzvdStd.goOnPlayOnResume();

        }
    }

    @Override
    protected void onPause() {

        Log.d(TAG, "onPause:");
        TopView.Interface = null;
        PicBtn2.Interface = null;
        ShareBtn2.Interface = null;

        try {
            // Any exception from pausing is swallowed, so super.onPause is always reached.
            MyJzvdStd.goOnPlayOnPause();
        } catch (Exception e) {
        }
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: 销毁");
//解决内存泄漏问题
        try {
            // Releases every player before the application removes this activity from its list,
            // and any exception here is swallowed so super.onDestroy still runs.
            Jzvd.releaseAllVideos();
        } catch (Exception e) {
        }
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the top-left button: in landscape it returns to portrait,
        // and only in portrait does it finish.
        onReturn();
    }


    //主播放器 进度回调（当前播放时间）

    @Override
    public void onProgress(int progress, long position, long duration) {

        // position is in milliseconds and truncated to whole seconds: 2999 gives 2, the same as
        // the last update, so it returns early, while 3000 gives 3 and redraws. A backward seek
        // also differs from the stored value and redraws.
        int curPosition = (int) (position/1000);
        // 每秒只更新一次GPS位置
        if (currentPosition == curPosition)
            return;
        currentPosition = curPosition;
        Log.d(TAG, "11progress = " + progress + " position = " + position + " duration = " + duration);
        // The runnable reads the currentPosition field when it runs, not when it is posted, so it
        // draws whichever second is newest at that moment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDrawGpsPath(currentPosition);
            }
        });
    }


    //主播放器播放结束
    @Override
    public void onStateAutoComplete() {
        // Resets the player to its initial state once playback reaches the end.
        jzvdStd.reset();
        Log.d(TAG, "onStateAutoComplete");
    }

    @Override
    public void willEnterFullscreen() {
        // Swaps orientation instead of using the player's own fullscreen; the top-right button is
        // hidden in landscape and restored in portrait, matching onReturn.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            TopView.RightBtn2().setVisibility(View.VISIBLE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            TopView.RightBtn2().setVisibility(View.GONE);
        }
    }


    // 部分 布局
    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        isNS = lgUtil.isNotchScreen(this);
        BarH = lgUtil.getBarHeight(this);
        // The long edge of the screen, counting the status bar on notch screens. Example: a
        // 1080x2160 notch screen with BarH 80 gives 2240, so Idn=56, Tvh=246.4,
        // btnH=min(164.56,150)=150 and Tth=112.5.
        float maxBedge = Math.max(dm.widthPixels, dm.heightPixels + (isNS ? BarH : 0));


        // 解析度 比例关系
        Idn = IndSl * maxBedge;
        Tvh = TVHSl * maxBedge;
        btnH = Math.min(49.0f * maxBedge / 667.0f, 150);
        Tth = btnH * 0.75f;

        int orientation = getResources().getConfiguration().orientation;
        boolean isPort = (orientation == Configuration.ORIENTATION_PORTRAIT);

        // 1 底部View
        PicBtn.setVisibility(isPort ? View.GONE : View.VISIBLE);
        ShareBtn.setVisibility(isPort ? View.GONE : View.VISIBLE);
        BotyView.setVisibility(isPort ? View.VISIBLE : View.GONE);
        TopView.setBackgroundColor(isPort ? lgUtil.getColor(this, R.color.BtnSelColor) : 0x80333333);
        TopView.TextView().setGravity(isPort ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);  //居左并且垂直居中

        if (isPort) {
            lgSetLayoutPort(dm);
        } else {
            lgSetLayoutLand(dm);
        }
    }

    private void lgSetLayoutPort(DisplayMetrics dm) {
        lgUtil.setAttributes(this, true);

        float w = dm.widthPixels;
        float h = dm.heightPixels + (isNS ? BarH : 0);
        // Portrait column: top bar Tvh, then the video vh, then the bottom panel bh, with
        // vh+Tvh+bh=h. Inside the panel a button row th sits above the map wh. With h=2240,
        // BarH=80 and Tvh=246.4, this gives th=166.4, bh=1200, vh=793.6 and wh=1033.6.
        float th = Tvh - BarH, bh = h / 2.0f + BarH, vh = h - Tvh - bh, wh = bh - th;
        float mtw = TVHSl * wh;
        lgUtil.setViewFLayout(0, 0, w, Tvh, TopView);
        lgUtil.setViewFLayout(0, Tvh, w, vh, jzvdStd);
        lgUtil.setViewFLayout(0, h - bh, w, bh, BotyView);
        float hw = w / 2.0f;
        lgUtil.setViewFLayout(0, 0, hw, th, PicBtn2);
        lgUtil.setViewFLayout(hw, 0, hw, th, ShareBtn2);
        lgUtil.setViewFLayout(0, th, w, wh, mWebView);
        // The mark is placed in the map's bottom-left corner: its top is wh-mtw+th, so its bottom
        // edge meets the map's bottom edge, and it is 22% of the width wide (113.7 px tall in the
        // example above).
        lgUtil.setViewFLayout(0, wh - mtw + th, 0.22f * w, mtw, MapViewMark);
        // The image view takes the map's exact rectangle; onCreate hides it.
        lgUtil.setViewFLayout(0, th, w, wh, ImgView);
    }

    private void lgSetLayoutLand(DisplayMetrics dm) {
        lgUtil.setAttributes(this, false);

        float w = dm.widthPixels, h = dm.heightPixels;
        float Th = Tvh - BarH;
        float bw = Tth, bw2 = bw * 0.7f;
        // In landscape the top bar is shifted up by BarH and the video fills the whole screen
        // beneath it. Th is the visible part of the bar, and the buttons below are centred
        // vertically within it.
        lgUtil.setViewFLayout(0, -BarH, w, Tvh, TopView);
        lgUtil.setViewFLayout(0, 0, w, h, jzvdStd);
        // Buttons are right-aligned squares of 0.7 * Tth, each slot Idn + bw2 wide. ShareBtn takes
        // the outermost slot and PicBtn the one to its left.
        lgUtil.setViewFLayout(w - (Idn + bw2), (Th - bw2) / 2.0f, bw2, bw2, ShareBtn);
        lgUtil.setViewFLayout(w - (Idn + bw2) * 2.0f, (Th - bw2) / 2.0f, bw2, bw2, PicBtn);
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type btn) {
        Log.i(TAG, "OnlxTopViewBtnClick: " + btn);
        // Only the left and second-right buttons act; any other button type is only logged.
        if (btn == lxTopView.Type.Left) {
            onReturn();
        } else if (btn == lxTopView.Type.Right2) {
            willChangePlayKernel();
        }
    }

    /**
     * The button labelled Cancel is the positive one and does nothing; the negative one, labelled
     * with the confirm text, performs the switch.
     */
    public void willChangePlayKernel() {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getResources().getString(R.string.playback_will_change_player_tip))
                .setPositiveButton(mContext.getResources().getString(R.string.DLItemApt_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.playback_will_change_player_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every player is released before setUp is called again with the other
                        // backend; the choice is saved to preferences so the next onCreate opens
                        // with it.
                        Jzvd.releaseAllVideos();

                        if (m_curMediaType.equals(JZMediaType_ijk)) {
                            m_curMediaType = JZMediaType_system;
                        } else {
                            m_curMediaType = JZMediaType_ijk;
                        }
                        lgUtil.setValueToPrefrence(mContext, lgUtil.lastMediaTypePrefence, m_curMediaType);
                        if (m_curMediaType.equals(JZMediaType_ijk)) {
                            jzvdStd.setUp(VideoPath, null, Jzvd.SCREEN_NORMAL, JZMediaIjk.class);
                        } else {
                            jzvdStd.setUp(VideoPath, null, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                        }

                        jzvdStd.startVideo();
                        Log.d(TAG, "player kernel is changed to " + m_curMediaType);
                        // Shows the new backend's type string after the localised success message.
                        lgUtil.lgShowMsg(mContext, String.format("%s: %s", mContext.getResources().getString(R.string.playback_will_change_player_succeed), m_curMediaType));
                    }
                })
                .show();
    }

    private void onReturn() {
        // In landscape, return means going back to portrait and showing the top-right button
        // again; only in portrait is the activity finished.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "返回Main 竖屏 界面");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            TopView.RightBtn2().setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    //拍照
    public void onPhotoBtn() {
        Log.i(TAG, "onPhotoBtn 拍照: ");
        // When the player gives no frame, nothing is saved and no message is shown.
        Bitmap bitmap = jzvdStd.getBitmap();
        if (bitmap != null) {
            String str = getFileName(lxIpc.LcPicPath, ".jpg");
            // The stream is closed by try-with-resources; any failure while opening or writing
            // shows the save-failed message instead of success.
            try (FileOutputStream fileOutputStream = new FileOutputStream(str)) {
                // 把位图输出到指定的文件中
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CapturePhotoSuccess));
            } catch (Exception e) {
                e.printStackTrace();
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_SaveFail));
            }
        }
    }

    //分享
    public void onShareBtn() {
        Log.i(TAG, "onShareBtn: ");
        // Shares the file being played; the chooser title comes from the album share string.
        lgUtil.ShareVideos(this, VideoPath, getString(R.string.AlbumChooserTitle_Share));
    }


    //创建文件 传参为文件夹路径 文件后缀
    private String getFileName(String folder, String ext) {
        Date date = new Date();
        String dateStr = folderFormat.format(date);
        String nameStr = nameFormat.format(date);

        //输入自定义的路径加当前日期
        LgFile.createDir(folder + dateStr + "/");

        return folder + dateStr + "/" + nameStr + ext;
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        int id = v.getId();
        if (id == R.id.ActLcPlayPhotoBtn) {
            onPhotoBtn();
        } else if (id == R.id.ActLcPlayMyBtn) {
            onShareBtn();
        }
    }

    @Override
    public void lxHTextBtnOnClick(lxHTextBtn btn) {
        // The portrait text-button callback is matched by instance, not by view id.
        if (btn == PicBtn2) {
            onPhotoBtn();
        } else if (btn == ShareBtn2) {
            onShareBtn();
        }
    }


    private class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final String arg) { // 必须要加注解，否则无法调用

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityLcPlay.this, "calAndroid(" + arg + ")", Toast.LENGTH_SHORT).show();

                }
            });

        }

        @JavascriptInterface
        public void callAndroid222(final String arg, final String arg2) { // 必须要加注解，否则无法调用

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityLcPlay.this, "callAndroid222(" + arg + "," + arg2 + ")", Toast.LENGTH_SHORT).show();

                }
            });

        }
    }


}
