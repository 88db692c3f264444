/*
 * Shows a QR code for the manager's current camera, or for a charge URL when the static charge
 * flag is set, and lets the user share a screenshot of it. onCreate finds the views, sizes them
 * from the screen metrics and fills the tip text and image once. A rotation only reruns the
 * layout. The statics isChargeQRCode and chargeUrl are read for the title, the tip, the QR content
 * and the layout, so they must be set before this activity starts. The share button draws the
 * content layout into a JPEG beside the device QR file and offers it through a system chooser.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActQRCorde extends lgBaseActivity implements lxTopView.Callback{

    private final static String TAG = "ActQRCorde";

    private lxManager IpcMange = lxManager.getInstance();
    /**
     * Copied once when the activity is constructed, so a later change to the manager's mIpc is not
     * seen here.
     */
    private lxIpc mIpc = IpcMange.mIpc;
    private lxTopView TopView = null;
    private TextView TipText = null;
    private ImageView QrCorde = null;

    /**
     * Fractions of the screen height: TVHSl sizes the top bar and tip, IndSl sizes the side
     * indent.
     */
    private final static float TVHSl = 0.11f;
    private final static float IndSl = 0.025f;

    /**
     * Static, so the value outlives this activity and carries into the next one until it is reset.
     */
    public static boolean isChargeQRCode = false;//是否充电二维码模式，动态调整TopView里的文字
    public static String chargeUrl = "";//充电二维码资源

    //屏幕方向切换
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only the layout is redone on rotation; the QR bitmap and texts stay as set in onCreate.
        lgSetLayout();

        int orientation = getResources().getConfiguration().orientation;
        Log.d(TAG, "onConfigurationChanged: "+(orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            // Makes getIntent return the newest intent; the QR image is not rebuilt from it.
            setIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_qrcorde);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);
        lgFindView();
        lgSetLayout();
        // Must come after lgFindView, because it writes into TipText and QrCorde.
        onDevZxing(mIpc);
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The top bar reaches this activity only while it is resumed; onPause clears the callback
        // again.
        TopView.Interface = this;
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Removes this activity from the application's activity list that onCreate added it to.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    private void lgFindView(){
        /*初始化TopView*/
        TopView = findViewById(R.id.ActQrCordeTopView);
        if(isChargeQRCode){ TopView.SetText(getString(R.string.lu_setting_charge)); }
        else { TopView.SetText(getString(R.string.SetUpTitle_ShareDevQRCode)); }
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        // The right icon is the share button handled by onShearBtn.
        TopView.RightImg().setBackgroundResource(R.mipmap.setup_shear_nor);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.VISIBLE);
        TipText = findViewById(R.id.ActQrCordeTipText);
        QrCorde = findViewById(R.id.ActQrCordeImgView);
    }

    private void lgSetLayout(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int orientation = getResources().getConfiguration().orientation;
        boolean isp = orientation == Configuration.ORIENTATION_PORTRAIT;
        if(isp) { lgSetLayoutPort(dm); }
        else { lgSetLayoutLand(dm); }
    }

    private void lgSetLayoutPort(DisplayMetrics dm){
        boolean NotchScreen = lgUtil.isNotchScreen(this);
        float sh = lgUtil.getBarHeight(this);
        float w = dm.widthPixels;
        // On notch screens the bar height is added, so the layout works on the full panel height.
        float h = dm.heightPixels + (NotchScreen?sh:0);
        float Ind = h*IndSl;
        float TVH = h*TVHSl;
        float QCH = h*0.4f;
        // The QR square is the smaller of 40% of the height and 70% of the width; with w=1080 and
        // h=2000, QCH=800 and cw=ch=756.
        float cw = Math.min(QCH,w*0.7f);
        float ch = Math.min(QCH,w*0.7f);

        float l = 0, t = 0;
        lgUtil.setViewFLayout(l, t, w, TVH, TopView);

        l = (w - cw) / 2;
        // The square is centred; in that example l=(1080-756)/2=162 and t=(2000-756)/2=622.
        t = (h -ch) / 2;
        lgUtil.setViewFLayout(l, t, cw, ch, QrCorde);

        l = Ind;
        if(isChargeQRCode) {
            // In charge mode the tip sits 40 px below the QR square, at 622+756+40=1418 in that
            // example.
            t = t + ch + 40;
            lgUtil.setViewFLayout(l, t, w - Ind * 2, TVH, TipText);
        } else {
            // Otherwise the tip is centred in the gap between the top bar and the QR square:
            // 220+(622-440)/2=311, with TVH=220.
            t = TVH + (t - TVH - TVH) / 2;
            lgUtil.setViewFLayout(l, t, w - Ind * 2, TVH, TipText);
        }
    }
    private void lgSetLayoutLand(DisplayMetrics dm){
        // Landscape uses the same formulas with the landscape width and height.
        lgSetLayoutPort(dm);
    }

    /**
     * Outside charge mode the stored device QR file is preferred. In charge mode, or if that file
     * cannot be decoded, the image is rendered in memory at 800x800. The content is chargeUrl in
     * charge mode and the IMEI otherwise. With no mIpc, the tip and image stay empty.
     */
    private void onDevZxing(lxIpc mIpc){//设备二维码
        if(mIpc == null){return;}
        // In device mode the IMEI is both the visible tip and the QR content.
        String imei = mIpc.getIMEI();
        if(isChargeQRCode){ TipText.setText(getString(R.string.lu_setting_charge_tip)); }
        else { TipText.setText(imei); }
        // The stored file holds the device code only, so charge mode never reads it.
        Bitmap bitmap = isChargeQRCode ? null : BitmapFactory.decodeFile(mIpc.getQRCodePath());
        if(bitmap == null){
            // This asks mIpc to write a QR file, which later device-mode visits read. The image
            // shown now comes from CodeUtils either way.
            mIpc.CreateQRCode(imei, isChargeQRCode?chargeUrl:imei,lxIpc.QRCordePath);
            bitmap = CodeUtils.createImage(isChargeQRCode?chargeUrl:imei, 800, 800, null);
        }
        QrCorde.setImageBitmap(bitmap);
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        switch (type){
            // The left button closes the screen and the right one shares the QR code.
            case Left:		onReturnBtn();	break;
            case Right:		onShearBtn();	break;
        }
    }

    private void onReturnBtn(){
        finish();
    }

    private void onShearBtn(){
        if(mIpc == null) {
            return;
        }
        Log.d(TAG, "分享二维码");
        // The top bar is hidden so the screenshot holds only the QR content. It is shown again
        // before any result check, so it reappears even when sharing fails.
        findViewById(R.id.ActQrCordeTopView).setVisibility(View.GONE);
        // A ".tmp" suffix keeps the screenshot from overwriting the stored device QR file.
        boolean isShot = viewShot(findViewById(R.id.contentlayout), mIpc.getQRCodePath()+".tmp");
        Uri imageUri = lgUtil.getPathOfSystem(this,mIpc.getQRCodePath()+".tmp" );
        findViewById(R.id.ActQrCordeTopView).setVisibility(View.VISIBLE);
        // A failed screenshot leaves an older file, or none, at that path, so nothing is
        // shared.
        if(!isShot) {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
            return;
        }
        if(imageUri == null) {
            Log.d(TAG, "qrcode file is null");
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The MIME type matches the JPEG written by compressAndGenImage.
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.AlbumChooserTitle_Share)));
    }

    /**
     * Returns true once the screenshot is written to path.
     */
    public boolean viewShot(@NonNull View view, @Nullable String path){
        if (view == null) {
            Log.d(TAG, "view is null");
            return false;
        }
        Log.d(TAG, "viewShot");
        // The bitmap matches the view's current size, so the view must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        int white = ContextCompat.getColor(this, R.color.colorWhite);
        // Painting white first makes parts the view does not draw come out white in the JPEG,
        // which has no alpha channel.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                bitmap.setPixel(x, y, white);
            }
        }
        view.draw(new Canvas(bitmap));

        try {
            compressAndGenImage(bitmap,path);
            Log.d(TAG, "--->截图保存地址："+path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void compressAndGenImage(Bitmap bitmap,String path) throws IOException {
        // The whole JPEG is encoded in memory first, so its size can be logged before writing.
        ByteArrayOutputStream bos=new ByteArrayOutputStream();

        int quality=70;

        // Quality 70 on the 0 to 100 JPEG scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality,bos);
        FileOutputStream fos=new FileOutputStream(path);
        // The finally block closes the file even when the write or flush throws.
        try {
            fos.write(bos.toByteArray());
            Log.d(TAG, "compressAndGenImage--->文件大小："+bos.size()+"，压缩比例："+quality);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
