/*
 * Shows a privacy policy web page in a WebView below an lxTopView title bar, while keeping the
 * screen on. The page URL depends on lgUtil.g_current_oem, and for one OEM value it also depends
 * on the app language. The back key first steps back through the WebView history and leaves the
 * activity only when there is no history. The top bar's left button always finishes the activity.
 * The top bar callback is attached only between onPostResume and onPause.
 */
package com.activity.moreAct;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;
import com.uuzuche.lib_zxing.activity.zxingLocal;

public class ActivityPrivacyWebview extends lgBaseActivity implements lxTopView.Callback {
    /**
     * TVHSl is the fraction of the longer screen side used as the title bar height.
     */
    public final static  float  TVHSl      = 0.11F;
    public final static  float  IndSl      = 0.025F;
    private static final String TAG = "ActivityPrivacyWebview";
    private              lxTopView TopView = null;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_privacy_webview);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        TopView = findViewById(R.id.ActAboutTopView);
        webView = findViewById(R.id.privacy_webview);

        TopView.SetText(getString(R.string.lu_privacy_dialog_tip3));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float  ScnWd  = dm.widthPixels;
        float  ScnHi  = dm.heightPixels;
        // The longer side is used so the title bar keeps the same height in both orientations. For
        // example, on a 1080×2340 screen the bar is 2340 × 0.11 = 257.4 px.
        float ScnLenMax = Math.max(dm.heightPixels, dm.widthPixels);

        float TVH = ScnLenMax * TVHSl;

        float TitleHi  = TVH;

        lgUtil.setViewFLayout(0, 0, ScnWd, TitleHi, TopView);
        // The WebView starts right under the title bar and takes the remaining height, ScnHi −
        // TitleHi.
        lgUtil.setViewFLayout(0, TitleHi, ScnWd, ScnHi - TitleHi, webView);

        // 设置WebViewClient来处理页面加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前WebView中加载URL
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                return true;
            }
        });

        // 设置WebChromeClient来处理网页标题等
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title goes to the activity's own title, not to the TopView text set
                // above.
                setTitle(title);
            }
        });

        // 加载网页
        if (lgUtil.g_current_oem == lgUtil.g_oem_evolveocam) {
            webView.loadUrl("https://vendor-a.example/app/privacy_policy.html");
        } else if (lgUtil.g_current_oem == lgUtil.g_oem_suntekcam) { 
            webView.loadUrl("http://vendor-b.example/newsdetail.aspx?code=0201&id=139");
        } else if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            String languageStr = zxingLocal.getLanguage(this);
            Log.d(TAG, "language is " + languageStr);
            // Only an exact "zh" selects the Chinese page; every other language code gets the
            // English page.
            if (languageStr.equals("zh")) {
                webView.loadUrl("http://vendor-c.example/download/privacy_zh.html");
            } else {
                webView.loadUrl("http://vendor-c.example/download/privacy_en.html");
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The callback is set in onPostResume and cleared in onPause, so top bar clicks reach this
        // activity only while it is in the foreground.
        TopView.Interface = this;
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);
        // The WebView is destroyed after the activity is unregistered and before
        // super.onDestroy().
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type eType) {
        if (eType == lxTopView.Type.Left) {
            finish();
        }
    }
}
