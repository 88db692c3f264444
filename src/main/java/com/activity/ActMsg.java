/*
 * Shows one stored cloud message, found by the id passed in the intent, and lists its attachments
 * as image views that are downloaded one at a time. onCreate reads the extras and queries the
 * database. UpdataUi builds the views, lgSetLayout sizes them, and startNextDownload starts the
 * download chain. PicUrls, PicPaths and PicViews are parallel lists that share one index. DlIdx is
 * the cursor that startNextDownload and the download callback advance, and each callback moves to
 * the UI thread before it continues. A tap gathers every picture present on disk and hands the
 * list to ActPhoto.
 */
package com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxTopView;
import com.lxSectionGridView.lxGridView.NativeImageLoader;
import com.suntekcam.mykj.R;
import com.torsavik.ActPhoto;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One cloud message of the camera on lxManager: its name, times and position, and its pictures,
 * fetched one after another into the save folder and shown below; a tap opens the picture viewer.
 */
public class ActMsg extends lgBaseActivity implements lxTopView.Callback, HttpRequest.DownloadCbk, View.OnClickListener {
    private static final String TAG = "ActMsg";

    /**
     * Intent extra keys: a long message id, read as 0 when absent, and the folder the pictures are
     * saved in. Without a folder, no picture is fetched or shown.
     */
    public static final String eMsgIdKey = "eMsgIdKey";
    public static final String eSaveFolderKey = "eSaveFolderKey";

    /**
     * Fractions of the longer screen side: the top bar height (scaled by 0.7 in landscape) and the
     * margin. For a 1920 px long side, the bar is 211.2 px in portrait and the margin is 48 px.
     */
    private static final float TVHSl = 0.11f;
    private static final float IndSl = 0.025f;

    private String SaveFolder = null;
    /**
     * Null when there is no camera link, no database or no message with that id; UpdataUi then
     * shows the empty text.
     */
    private lxIpc.Cloud.MsgItem mMsg = null;
    /** Local paths of the attachments, in list order, and their URLs. */
    private final List<String> PicPaths = new ArrayList<>();
    /**
     * Only attachments with a non-empty url are added, and each view's tag is its index into all
     * three lists.
     */
    private final List<String> PicUrls = new ArrayList<>();
    private final List<ImageView> PicViews = new ArrayList<>();
    /**
     * Index of the picture last handled by startNextDownload. It starts at -1 so the first
     * pre-increment gives 0.
     */
    private int DlIdx = -1;
    /**
     * A single request object is reused, so downloads run strictly one after another; onDestroy
     * cancels it.
     */
    private final HttpRequest DlHttp = new HttpRequest();

    private lxTopView TopView = null;
    private TextView NameText = null, TimeText = null, PosText = null;
    private ScrollView PicScroll = null;
    private LinearLayout PicView = null;
    /**
     * Decode width for showPic. lgSetLayout sets it, so it must run before any saved picture is
     * shown.
     */
    private float PicW = 0;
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
        setContentView(R.layout.act_msg);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        Intent intent = getIntent();
        // With no intent or no extra, id 0 is queried.
        long msgId = intent == null ? 0 : intent.getLongExtra(eMsgIdKey, 0);
        SaveFolder = intent == null ? null : intent.getStringExtra(eSaveFolderKey);
        lxIpc ipc = lxManager.getInstance().mIpc;
        mMsg = (ipc == null || ipc.mlgDb == null) ? null : ipc.mlgDb.QueryMsgId(msgId);

        TopView = findViewById(R.id.ActMsgTopView);
        TopView.SetText(getString(R.string.ActMain_TitleMsg));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);
        NameText = findViewById(R.id.ActMsgName);
        TimeText = findViewById(R.id.ActMsgTime);
        PosText = findViewById(R.id.ActMsgPos);
        PicScroll = findViewById(R.id.ActMsgScroll);
        PicView = findViewById(R.id.ActMsgPicView);

        // UpdataUi must come first, because lgSetLayout sizes the image views it creates and reads
        // PosText's visibility. lgSetLayout must precede startNextDownload so PicW is set before
        // pictures already on disk are decoded.
        UpdataUi();
        lgSetLayout();
        startNextDownload();
        Log.i(TAG, "onCreate: " + msgId + " " + mMsg);
    }

    private void UpdataUi() {
        if (mMsg == null) {
            NameText.setText(getString(R.string.HMsg_EmptyMsgText));
            TimeText.setVisibility(View.GONE);
            PosText.setVisibility(View.GONE);
            return;
        }
        NameText.setText(mMsg.name);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mMsg.Ctime)) sb.append(getString(R.string.ActMsg_CTime, mMsg.Ctime));
        // The update time appears only when it differs from the create time, and the newline only
        // when a create line came before it. For example, Ctime and Utime both "X" give a single
        // line.
        if (!TextUtils.isEmpty(mMsg.Utime) && !mMsg.Utime.equals(mMsg.Ctime))
            sb.append(sb.length() > 0 ? "\n" : "").append(getString(R.string.ActMsg_UTime, mMsg.Utime));
        TimeText.setText(sb.toString());
        // A position needs both lat and lon; if either is empty the row is hidden.
        boolean hasPos = !TextUtils.isEmpty(mMsg.lat) && !TextUtils.isEmpty(mMsg.lon);
        PosText.setVisibility(hasPos ? View.VISIBLE : View.GONE);
        if (hasPos) PosText.setText(getString(R.string.ActMsg_Pos, mMsg.lat, mMsg.lon));

        // The attachment list is the message's FlJson: [{url, name, size}, ...].
        JSONArray fl;
        try {
            // A null, empty or malformed FlJson all produce no attachments.
            fl = new JSONArray(TextUtils.isEmpty(mMsg.FlJson) ? "[]" : mMsg.FlJson);
        } catch (Exception e) {
            fl = new JSONArray();
        }
        for (int i = 0; i < fl.length(); i++) {
            JSONObject o = fl.optJSONObject(i);
            // Entries that are not objects, or have no url, are skipped without taking an index.
            String url = o == null ? "" : o.optString("url");
            if (url.isEmpty()) continue;
            String name = o.optString("name");
            // Without a name, the last URL segment is used: ".../a/b.jpg" gives "b.jpg". A URL
            // with no slash gives lastIndexOf -1, so substring(0) keeps the whole URL.
            if (name.isEmpty()) name = url.substring(url.lastIndexOf('/') + 1);
            PicUrls.add(url);
            // With no save folder the path is null, and the view is added but stays blank.
            PicPaths.add(SaveFolder == null ? null : lgUtil.getFolderPath(SaveFolder, name));
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The tag is the view's index into the three parallel lists, read back by onClick.
            iv.setTag(PicViews.size());
            iv.setOnClickListener(this);
            PicViews.add(iv);
            PicView.addView(iv);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TopView callbacks are delivered only while this screen is resumed.
        TopView.Interface = this;
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Closes the shared dialog instance so it does not outlive the screen.
        mDialog.close();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Moving the cursor to the end makes any later startNextDownload exit at once.
        DlIdx = PicUrls.size();
        DlHttp.DownloadCancel();
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float w = dm.widthPixels;
        // On notch screens the bar height is added to the usable height.
        float h = dm.heightPixels + (lgUtil.isNotchScreen(this) ? lgUtil.getBarHeight(this) : 0);
        boolean port = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        float tvh = Math.max(w, h) * TVHSl * (port ? 1f : 0.7f);
        // Rows are 60% of the bar height, and the width loses one margin on each side. For
        // 1080x1920 portrait: bar 211.2, margin 48, row 126.72, width 984.
        float sp = Math.max(w, h) * IndSl, rowH = tvh * 0.6f, tw = w - sp * 2;
        lgUtil.setViewFLayout(0, 0, w, tvh, TopView);
        float top = tvh + sp;
        lgUtil.setViewFLayout(sp, top, tw, rowH, NameText);
        top += rowH;
        lgUtil.setViewFLayout(sp, top, tw, rowH * 1.4f, TimeText);
        top += rowH * 1.4f;
        // A hidden PosText gets zero height, so the scroll area starts right under the times.
        lgUtil.setViewFLayout(sp, top, tw, rowH * (PosText.getVisibility() == View.GONE ? 0 : 0.8f), PosText);
        top += rowH * (PosText.getVisibility() == View.GONE ? 0 : 0.8f) + sp / 2;
        // The scroll area takes the remaining height, clamped at 0 so it is never negative.
        lgUtil.setViewFLayout(0, top, w, Math.max(h - top, 0), PicScroll);
        NameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH / 2.2f);
        TimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH / 3.2f);
        PosText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH / 3.2f);
        // Pictures take the width less the margins, in 4:3 frames with a margin between them.
        PicW = tw;
        for (ImageView iv : PicViews) {
            // With the 984 px example width, each frame is 984x738.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) tw, (int) (tw * 0.75f));
            lp.leftMargin = (int) sp;
            lp.bottomMargin = (int) (sp / 2);
            iv.setLayoutParams(lp);
        }
    }

    /** Shows the pictures already on disk and fetches the next missing one; one download at a time. */
    private void startNextDownload() {
        // Null paths are skipped and files already on disk are shown without a network request.
        // The loop stops at the first missing file after starting its download with the index as
        // context, and the callback resumes the loop.
        while (++DlIdx < PicUrls.size()) {
            String path = PicPaths.get(DlIdx);
            if (path == null) continue;
            if (LgFile.IsExists(path)) {
                showPic(DlIdx);
                continue;
            }
            // The save folder is created before each download in case it does not exist yet.
            LgFile.createDir(SaveFolder);
            DlHttp.Download(PicUrls.get(DlIdx), path, DlIdx, this);
            return;
        }
    }

    private void showPic(int idx) {
        // If decoding fails, the bitmap is null and the view is left as it was.
        Bitmap bm = NativeImageLoader.decodeFile(PicPaths.get(idx), (int) PicW);
        if (bm != null) PicViews.get(idx).setImageBitmap(bm);
    }

    @Override
    public void onHttpDownloadCbk(final Object ctx, final int event, double percent) {
        // 0 is progress, 1 done, anything else a failure; the next picture follows either way.
        if (event == 0) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The context is the Integer index passed to Download. A finishing screen or any
                // other context ends the chain here.
                if (isFinishing() || !(ctx instanceof Integer)) return;
                if (event == 1) showPic((Integer) ctx);
                else Log.w(TAG, "download failed: " + PicUrls.get((Integer) ctx) + " " + event);
                // The chain moves on after a failure too, so one bad URL does not block the later
                // pictures.
                startNextDownload();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int idx = (Integer) v.getTag();
        List<String> shown = new ArrayList<>();
        // Only pictures present on disk at tap time are included, in list order.
        for (int i = 0; i < PicPaths.size(); i++) {
            if (PicPaths.get(i) != null && LgFile.IsExists(PicPaths.get(i))) shown.add(PicPaths.get(i));
        }
        String cur = PicPaths.get(idx);
        // A tap on a picture that is not downloaded yet does nothing.
        if (cur == null || !shown.contains(cur)) return;
        Bundle b = new Bundle();
        b.putString(ActPhoto.eCurSelItem, cur);
        b.putString(ActPhoto.eSaveFolderKey, SaveFolder);
        b.putSerializable(ActPhoto.ePathListKey, shown.toArray(new String[0]));
        lgUtil.GotoActivity(this, ActPhoto.class, b);
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type t) {
        // Only the left (return) button is handled.
        if (t == lxTopView.Type.Left) finish();
    }
}
