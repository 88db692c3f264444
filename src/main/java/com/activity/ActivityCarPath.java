/*
 * Draws a GPS track from a file on a map page loaded in a WebView. onCreate reads the camera path,
 * file id and local save path from the extras and loads the page. It then either starts an SD-card
 * download through mIpc or parses the local file directly. Download progress arrives in
 * onlxDlStateCbk while this screen holds mIpc.Interface, and onResume catches a completion that
 * happened while paused; both lead to onDlDone and then to loadGpsFile, which parses on a worker
 * thread. mGpsInFo and isMapInited are shared between the page callback and the loader, and
 * mGpsInFo.isLoad2Webview makes sure the track is drawn once.
 */
package com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import org.json.JSONObject;

import java.io.File;

/**
 * Shows one driving-path file as a track on the map page, as ActivityLcPlay shows a video's track.
 * With a camera on lxManager and no complete local copy, the file is first fetched from its SD card.
 */
public class ActivityCarPath extends lgBaseActivity implements lxTopView.Callback, lxIpc.Callback {
    private static final String TAG = "ActivityCarPath";

    /**
     * Extra keys: the camera-side path of the file, its file id (matched against download
     * callbacks), an offset, and the local path of the copy.
     */
    public static final String eDlPathKey = "eDlPathKey";
    public static final String eDlFidKey = "eDlFidKey";
    public static final String eDlOfsetKey = "eDlOfsetKey";
    public static final String eSavePathKey = "eSavePathKey";

    private static final float TVHSl = 0.11f;

    private String DlPath = null, SavePath = null;
    private int Fid = 0;
    private long Ofset = 0;
    /**
     * The camera link held by lxManager when the screen was created; null means only the local
     * file can be used.
     */
    private lxIpc mIpc = null;
    /** The file being fetched, or null when none is. */
    private lxIpc.lxFItem DlItem = null;

    /**
     * Holds the parsed points plus the loaded and drawn flags. It is written on the worker thread
     * and read on the UI thread.
     */
    private final lxIpc.lxGpsInFo mGpsInFo = new lxIpc.lxGpsInFo();
    /**
     * Set on the UI thread once the map page has finished loading.
     */
    private boolean isMapInited = false;

    private lxTopView TopView = null;
    private WebView mWebView = null;
    private ProgressBar ProBar = null;
    private TextView ProText = null;
    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lgSetLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_carpath);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        Intent intent = getIntent();
        // Without extras every field keeps its default, and the file then fails to load.
        Bundle bd = intent == null ? null : intent.getExtras();
        if (bd != null) {
            DlPath = bd.getString(eDlPathKey);
            Fid = bd.getInt(eDlFidKey);
            Ofset = bd.getLong(eDlOfsetKey);
            SavePath = bd.getString(eSavePathKey);
        }
        mIpc = lxManager.getInstance().mIpc;

        TopView = findViewById(R.id.ActCarPathTopView);
        TopView.SetText(getString(R.string.ActSP_BarCarPath));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);
        mWebView = findViewById(R.id.ActCarPathWebView);
        ProBar = findViewById(R.id.ActCarPathProBar);
        ProText = findViewById(R.id.ActCarPathProText);
        lgSetLayout();

        lgUtil.initMapView(mWebView, "file:///android_asset/baiduMap.html", new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isMapInited = true;
                // The page and the loader finish in either order; whichever is second draws.
                if (mGpsInFo.isLoadOK && !mGpsInFo.isLoad2Webview) drawTrack(mGpsInFo.getGpsJsStr(true));
            }
        });

        // A download starts only with a camera link, a camera path and no complete local copy;
        // otherwise the local file is parsed straight away.
        if (mIpc != null && !TextUtils.isEmpty(DlPath) && !isLocalComplete()) {
            startDownload();
        } else {
            loadGpsFile();
        }
        Log.i(TAG, "onCreate: " + DlPath + " (" + Fid + ", " + Ofset + ") -> " + SavePath);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TopView.Interface = this;
        // Download callbacks reach this screen only while it holds the link's interface.
        if (mIpc != null) mIpc.Interface = this;
        // A download that ended while paused is picked up here.
        if (DlItem != null && DlItem.getDlSate() == lxIpc.lxFItem.DlSt.Ed) onDlDone();
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        // The interface is cleared only if it still points here, so a screen that took it over
        // keeps it.
        if (mIpc != null && mIpc.Interface == this) mIpc.Interface = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mDialog.close();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A fetch still running is stopped on exit.
        if (DlItem != null && mIpc != null) {
            mIpc.SdDlStop(DlPath);
            // The item is reset to Null so it no longer reads as downloading.
            DlItem.setDlSate(lxIpc.lxFItem.DlSt.Null);
            DlItem = null;
        }
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean port = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        float w = dm.widthPixels;
        float h = dm.heightPixels + (lgUtil.isNotchScreen(this) ? lgUtil.getBarHeight(this) : 0);
        // Same bar sizing as the other screens: 11% of the longer side, scaled by 0.7 in
        // landscape.
        float tvh = Math.max(w, h) * TVHSl * (port ? 1f : 0.7f);
        lgUtil.setViewFLayout(0, 0, w, tvh, TopView);
        lgUtil.setViewFLayout(0, tvh, w, h - tvh, mWebView);
        // The progress bar is 70% of the width, centred, at the vertical middle of the map area,
        // with a height of 20% of the bar. For 1080x1920: pw 756, ph 42.24, py 1065.6.
        float pw = w * 0.7f, ph = tvh * 0.2f, py = tvh + (h - tvh) / 2f;
        lgUtil.setViewFLayout((w - pw) / 2f, py, pw, ph, ProBar);
        lgUtil.setViewFLayout((w - pw) / 2f, py + ph, pw, tvh * 0.5f, ProText);
        ProText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvh * 0.18f);
    }

    /** The local copy counts as complete when it exists and, for a listed camera file, has its size. */
    private boolean isLocalComplete() {
        if (!LgFile.IsExists(SavePath)) return false;
        lxIpc.lxFItem it = findItem();
        // A file with no listed size counts as complete whenever it exists. With a listed size of
        // 5000, a 3000-byte copy is refetched.
        return it == null || it.fSize <= 0 || new File(SavePath).length() >= it.fSize;
    }

    private lxIpc.lxFItem findItem() {
        // The item is looked up in list 3 by download path, the same list type given to the item
        // built in startDownload.
        lxIpc.lxFList fl = mIpc == null ? null : mIpc.getlxFList(3);
        if (fl == null) return null;
        for (lxIpc.lxFItem it : fl.mList) {
            if (DlPath != null && DlPath.equals(it.getDlPath())) return it;
        }
        return null;
    }

    private void startDownload() {
        lxIpc.lxFItem it = findItem();
        if (it == null) {
            // An unlisted file gets an item built from its path split at the last slash, e.g.
            // "dir/name" becomes "dir/" and "name". Its size is 0, so progress reads 0 until the
            // download ends.
            int cut = DlPath.lastIndexOf('/') + 1;
            String folder = SavePath == null ? null : new File(SavePath).getParent();
            it = new lxIpc.lxFItem(DlPath.substring(0, cut), DlPath.substring(cut), 0, Fid, 3, false, false, folder);
        }
        if (SavePath != null) LgFile.createDir(new File(SavePath).getParent());
        // A positive result means the transfer started; the state and received length are reset
        // and 0% is shown.
        if (mIpc.SdDlStart(it, SavePath) > 0) {
            it.setDlSate(lxIpc.lxFItem.DlSt.Ing);
            it.RecvLen = 0;
            DlItem = it;
            showProgress(0);
        } else {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
        }
    }

    private void showProgress(int pct) {
        // A negative percentage hides both the bar and the text.
        ProBar.setVisibility(pct < 0 ? View.GONE : View.VISIBLE);
        ProText.setVisibility(pct < 0 ? View.GONE : View.VISIBLE);
        if (pct < 0) return;
        ProBar.setProgress(pct);
        ProText.setText(getString(R.string.ActCarPath_DlIng, pct));
    }

    private void onDlDone() {
        // DlItem is cleared first so onResume cannot trigger the load a second time.
        DlItem = null;
        showProgress(-1);
        loadGpsFile();
    }

    private void loadGpsFile() {
        final String path = SavePath;
        if (!LgFile.IsExists(path)) {
            lgUtil.lgShowMsg(this, getString(R.string.ActCarPath_LoadFail));
            return;
        }
        // Reading the file is file I/O, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A negative result is reported on the UI thread as a load failure.
                final int ret = mGpsInFo.loadGpsInFo(path);
                final String js = mGpsInFo.getGpsJsStr(true);
                Log.i(TAG, "GpsJs: " + ret + " [" + mGpsInFo.mList.size() + "]");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ret < 0) {
                            lgUtil.lgShowMsg(ActivityCarPath.this, getString(R.string.ActCarPath_LoadFail));
                        } else if (isMapInited && !mGpsInFo.isLoad2Webview) {
                            drawTrack(js);
                        }
                    }
                });
            }
        }).start();
    }

    private void drawTrack(String js) {
        if (mWebView == null) return;
        // The flag is set before the call so the other path will not draw again.
        mGpsInFo.isLoad2Webview = true;
        // Calls the page's initGPSLine function with the track JSON, a colour and 1.
        mWebView.loadUrl("javascript:initGPSLine(" + js + ", '#5298ff', 1)");
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type t) {
        if (t == lxTopView.Type.Left) finish();
    }

    //===========================================================
    @Override
    public void onlxDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState dl) {
        lxIpc.lxFItem it = DlItem;
        // Callbacks for another link, or for a file matching neither the extra id nor the item's
        // id, are ignored.
        if (it == null || ipc != mIpc || dl == null || (dl.FId != Fid && dl.FId != it.getFid())) return;
        // PkgType -1 reports a cancel; any state other than 0 or 1 is shown as a timeout.
        if (dl.PkgType == -1 || (state != 0 && state != 1)) {
            // Cancelled or failed: the partial file is not drawn.
            DlItem = null;
            it.setDlSate(lxIpc.lxFItem.DlSt.Null);
            showProgress(-1);
            lgUtil.lgShowMsg(this, getString(dl.PkgType == -1 ? R.string.ShowMsg_DlCancel : R.string.ShowMsg_DlTimeOut));
            return;
        }
        // Once the item's state reaches Ed, the file is parsed and drawn.
        if (it.getDlSate() == lxIpc.lxFItem.DlSt.Ed) {
            onDlDone();
        } else {
            // The multiplication uses long so large sizes do not overflow; 2500 of 10000 bytes
            // gives 25.
            showProgress(it.fSize > 0 ? (int) (it.RecvLen * 100L / it.fSize) : 0);
        }
    }

    @Override
    public void onlxCntStateCbk(lxIpc ipc, int state) {
    }

    @Override
    public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo frame) {
    }

    @Override
    public void onlxCmdCbk(lxIpc ipc, int code, lxIpc.Cmd.Cid cid) {
    }

    @Override
    public void onJsonCmdCallback(lxIpc ipc, JSONObject json) {
    }
}
