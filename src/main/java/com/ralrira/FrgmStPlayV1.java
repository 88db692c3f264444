/*
 * Runs a live-view control panel fragment that lays out recording, photo, mic, speaker, file, info
 * and optional album buttons, plus text and status icons. FindView binds the views and tags each
 * button with its event type. onCreateView then places everything in pixels, with one layout for
 * the eyecar OEM and another for the rest. Button clicks read the tag, pass the event to EvenCbk,
 * then call onUpdataBtnSt. onStateUpdata queues device state to MyHandler, which redraws the icons
 * and record text on the looper of the thread that built the fragment. enableCharge and flowInfo
 * hold state that the setters can receive before the views exist.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.lgUtil.lgUtil;
import com.elveNia.lxSetItem;
import com.elveNia.lxVTextBtn;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;

/**
 * @ Frgm-StPlayV1
 */
public class FrgmStPlayV1 extends LuBasicFragment implements lxSetItem.Callback, lxVTextBtn.OnClick {
    private static final String TAG = "FrgmStPlayV1";
    /**
     * Set in onAttach. Click handling stops while it is null, and FindView and the handler read
     * colors and strings through it.
     */
    private Activity mAct = null;
    /**
     * Receives every button event and the charge-text click. When null, clicks only run the local
     * refresh hook.
     */
    public StPlayVxCbk EvenCbk = null;
    /**
     * Hidden through a delayed handler message and shown again at once by onHiddenChanged.
     */
    private FrameLayout         MainView = null;
        private FrameLayout             TopView = null;
        private View           V1Line = null;
        private FrameLayout             BtmView = null;
        private View           V2Line = null;
        /**
         * The three status images start GONE in FindView. Only MyHandler sets their images.
         */
        private ImageView               GPSImg = null;
        private ImageView               G4Img = null;
        private ImageView               EleImg = null;
        private TextView                RecText = null;
        private lxVTextBtn              RecBtn = null;
        private lxVTextBtn              PicBtn = null;
        private lxVTextBtn              MicBtn = null;
        private lxVTextBtn              SpkBtn = null;
        private TextView                chargeText = null;
        private TextView                flowInfoText = null;
        private lxVTextBtn              RecFileBtn = null;
        private lxVTextBtn              RecInFoBtn = null;
        /**
         * Bound only for the eyecar OEM and null otherwise, so every use outside the eyecar layout
         * checks it first.
         */
        private lxVTextBtn              RecAlbumBtn = null;

    /** View */
    public static final float IndSl = 0.025f;
    public static final float TVHSl = 0.110f;
    /**
     * Must run after onAttach, because the button colors are read through mAct. Must also run
     * before the pixel layout in onCreateView, which sizes the fields bound here.
     */
    private void FindView(View v){
        if( null == v ) return;
        MainView = v.findViewById(R.id.FrgmStPlayV1MainView);
        TopView = v.findViewById(R.id.FrgmStPlayV1TopView);
        // The top status panel exists only in the eyecar layout.
        if (lgUtil.g_current_oem!=lgUtil.g_oem_eyecar){
            TopView.setVisibility(View.GONE);
        }
        V1Line = v.findViewById(R.id.FrgmStPlayV1Line);
        BtmView = v.findViewById(R.id.FrgmStPlayV1BtmView);
        V2Line = v.findViewById(R.id.FrgmStPlayV2Line);
        GPSImg = v.findViewById(R.id.FrgmStPlayV1GPSImg);
                                            GPSImg.setVisibility(View.GONE);
        G4Img = v.findViewById(R.id.FrgmStPlayV1G4Img);
                                            G4Img.setVisibility(View.GONE);
        EleImg = v.findViewById(R.id.FrgmStPlayV1EleImg);
                                            EleImg.setVisibility(View.GONE);
        RecText = v.findViewById(R.id.FrgmStPlayV1RecText);
                                            RecText.setVisibility(View.GONE);
        chargeText = v.findViewById(R.id.FrgmStPlayV1ChargeText);
                                            // Visibility follows enableCharge as it stood before
                                            // the view existed. setEnableCharge covers later
                                            // changes.
                                            chargeText.setVisibility(enableCharge ?View.VISIBLE : View.GONE);
                                            chargeText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    StPlayVxCbk.EvTy et = StPlayVxCbk.EvTy.ChargeBtn;
                                                    if( null != EvenCbk) EvenCbk.onStPlayVxCbk(this, et);
                                                }
                                            });
        flowInfoText = v.findViewById(R.id.FrgmStPlayV1FlowinfoText);
                                            flowInfoText.setVisibility(enableCharge ?View.VISIBLE : View.GONE);
        RecBtn = v.findViewById(R.id.FrgmStPlayV1RecBtn);
                                            // Routes each button's clicks into lxVTextBtnOnClick.
                                            // onHiddenChanged clears and restores this link.
                                            RecBtn.Interface = this;
        PicBtn = v.findViewById(R.id.FrgmStPlayV1PicBtn);
                                            PicBtn.Interface = this;
        MicBtn = v.findViewById(R.id.FrgmStPlayV1MicBtn);
                                            MicBtn.Interface = this;
        SpkBtn = v.findViewById(R.id.FrgmStPlayV1SpkBtn);
                                            SpkBtn.Interface = this;
        RecFileBtn = v.findViewById(R.id.FrgmStPlayV1RecFileBtn);
                                            RecFileBtn.Interface = this;
        RecInFoBtn = v.findViewById(R.id.FrgmStPlayV1RecInFoBtn);
                                            RecInFoBtn.Interface = this;
        // Matches the OEM check in onCreateView, whose eyecar branch uses RecAlbumBtn without a
        // null check.
        if (lgUtil.g_current_oem==lgUtil.g_oem_eyecar) {
            RecAlbumBtn = v.findViewById(R.id.FrgmStPlayV1LocalAlbum);
            RecAlbumBtn.Interface = this;
        }

                                            // lxVTextBtnOnClick casts these tags back to EvTy, so
                                            // a button left untagged would send a null event.
                                            RecBtn.setTag    (StPlayVxCbk.EvTy.Rec);
                                            PicBtn.setTag    (StPlayVxCbk.EvTy.Photo);
                                            MicBtn.setTag    (StPlayVxCbk.EvTy.Mic);
                                            SpkBtn.setTag    (StPlayVxCbk.EvTy.Spk);
                                            RecFileBtn.setTag(StPlayVxCbk.EvTy.RecFile);
                                            RecInFoBtn.setTag(StPlayVxCbk.EvTy.RecInFo);
        if (RecAlbumBtn != null)
                                            RecAlbumBtn.setTag(StPlayVxCbk.EvTy.RecAlbum);
        // nc and sc are the normal and selected colors, passed to every Set call with its default
        // and pressed image and its label.
        int nc = lgUtil.getColor(    mAct, R.color.BtnNorColor);
        int sc = lgUtil.getColor(    mAct, R.color.BtnSelColor);
                                            RecBtn.Set(R.mipmap.equipment_video_def, R.mipmap.equipment_video_pressed,getString(R.string.ActSP_V1RecBtn),     nc, sc);
                                            PicBtn.Set(R.mipmap.equipment_photo_def, R.mipmap.equipment_photo_pressed,   getString(R.string.ActSP_V1PicBtn),     nc, sc);
                                            MicBtn.Set(R.mipmap.equipment_playback_def,R.mipmap.equipment_playback_pressed,  getString(R.string.ActSP_V1MicBtn),     nc, sc);
                                            SpkBtn.Set(R.mipmap.equipment_volume_def1, R.mipmap.equipment_volume_pressed1,    getString(R.string.ActSP_V1SpkBtn),     nc, sc);
                                            RecFileBtn.Set(R.mipmap.equipment_wen_def, R.mipmap.equipment_wen_pressed, getString(R.string.ActSP_V1RecFileBtn), nc, sc);
                                            RecInFoBtn.Set(R.mipmap.equipment_set_def, R.mipmap.equipment_set_pressed,  getString(R.string.ActSP_V1RecInFoBtn), nc, sc);
        if (RecAlbumBtn != null)
                                            RecAlbumBtn.Set(R.mipmap.equipment_album_def, R.mipmap.equipment_album_pressed,  getString(R.string.lu_device_album_file), nc, sc);
    }

    @Override   //onAttach()-->onCreateView()-->onActivityCreated()-->onStart()-->onResume()
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        View view = inflater.inflate(R.layout.frgm_stplayv1, container, false);
        FindView(view);
        if (lgUtil.g_current_oem==lgUtil.g_oem_eyecar) {
            // Worked example with widthPixels 750 and VPagerH 600: pic_width = 96*750/375 = 192,
            // pic_height = 155*192/96 = 310, pic_x = (750-192)/2 = 279, pic_y = (600-310)/2 = 145.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float main_width = dm.widthPixels;
            float main_height = FrgmMainLiveview.VPagerH;

            float pic_width = 96 * main_width / 375;
            float pic_height = 155 * pic_width/96 ;
            float pic_x = (main_width - pic_width)/2;
            float pic_y = (main_height - pic_height)/2;
            RectF btncenter  = new RectF(
                    pic_x,
                    pic_y,
                    pic_x + pic_width,
                    pic_y + pic_height
            );
            float voice_width = 75 * main_width / 375;
            float voice_height = pic_height;
            // Centers the button in the gap right of the center rect, whose width equals left.
            // With the numbers above, voice_width = 150 and voice_x = 471 + (279-150)/2 = 535.5.
            float voice_x = (btncenter.right + (btncenter.left - voice_width)/2);
            float voice_y = btncenter.top;
            //设置界面
            lgUtil.setViewFLayout(0, 1, main_width, FrgmMainLiveview.VPagerH, BtmView);
            lgUtil.setViewFLayout(btncenter.left, btncenter.top, btncenter.width(), btncenter.height(), PicBtn);
            lgUtil.setViewFLayout(voice_x, voice_y, voice_width, voice_height, RecFileBtn);
            PicBtn.layoutByTextheight(lgUtil.scaledWidth(main_width,60));
            RecBtn.layoutByTextheight(lgUtil.scaledWidth(main_width,60));
            RecFileBtn.layoutByTextheight(lgUtil.scaledWidth(main_width,60));

            DisplayMetrics dm1 = getResources().getDisplayMetrics();
            float main_width1 = dm1.widthPixels;
            // hh1 is a margin of 2.5% of screen height, for example 40 at 1600 px. Three margins
            // come off VPagerH: 600 - 120 = 480, split 40/60 into tv_hh1 = 192 and bc_hh1 = 288.
            float hh1 = IndSl * dm1.heightPixels;
            float mh = FrgmMainLiveview.VPagerH - 3 * hh1;
            float tv_hh1 = mh * 0.40f;
            float bc_hh1 = mh - tv_hh1;
            // TopView sits one margin in. BtmView starts one more margin below it, at 192 + 80 =
            // 272 in the example.
            lgUtil.setViewFLayout(hh1, hh1, main_width1 - hh1 * 2, tv_hh1, TopView);
            lgUtil.setViewFLayout(hh1, tv_hh1 + 2 * hh1, main_width1 - hh1 * 2, bc_hh1, BtmView);
            // The icon row is 40% of the top panel height, 76.8 px in the example. Icons are
            // placed side by side after an offset of a quarter icon.
            float imgsize1 = tv_hh1 * 0.40f;
            float img2width1 = 65 * bc_hh1 / 171;
            lgUtil.setViewFLayout((imgsize1 / 4), 0, imgsize1, imgsize1, GPSImg);
            lgUtil.setViewFLayout((imgsize1 / 4) + imgsize1, 0, imgsize1, imgsize1, G4Img);
            lgUtil.setViewFLayout((imgsize1 / 4) + 2 * imgsize1, 0, imgsize1, imgsize1, EleImg);
            // RecText takes the right half of the inner width. flowInfoText and chargeText share
            // the same left-half spot.
            lgUtil.setViewFLayout((main_width1 - hh1 * 2) / 2, 0, (main_width1 - hh1 * 2) / 2 - hh1, imgsize1, RecText);
            lgUtil.setViewFLayout(hh1, 0, (main_width1 - hh1 * 2) / 2 - hh1, imgsize1, flowInfoText);
            lgUtil.setViewFLayout(hh1, 0, (main_width1 - hh1 * 2) / 2 - hh1, imgsize1, chargeText);//充电提示
            // A 2 px separator sits on the bottom edge of the icon row.
            lgUtil.setViewFLayout(hh1, imgsize1 - 1, (main_width1 - hh1 * 2) - hh1 * 2, 2, V1Line);
            lgUtil.setViewFLayout((main_width1 - hh1 * 2 - 2) / 2 , (bc_hh1 - img2width1) / 2, 2, img2width1, V2Line);
            V2Line.setVisibility(View.GONE);

            // A quarter-size padding on each side leaves the middle half of each icon cell for the
            // image.
            GPSImg.setPadding((int) (imgsize1 / 4), (int) (imgsize1 / 4), (int) (imgsize1 / 4), (int) (imgsize1 / 4));
            G4Img.setPadding((int) (imgsize1 / 4), (int) (imgsize1 / 4), (int) (imgsize1 / 4), (int) (imgsize1 / 4));
            EleImg.setPadding((int) (imgsize1 / 4), (int) (imgsize1 / 4), (int) (imgsize1 / 4), (int) (imgsize1 / 4));
            // bxw is a quarter of the inner width. PicBtn and RecBtn are centered at one third and
            // two thirds of the inner width, below the icon row. With an inner width of 670, bxw =
            // 167.5 and PicBtn x is about 139.6.
            float bxw = (main_width1 - 2 * hh1) / 4;
            RecBtn.setTBPading((int) (imgsize1 / 6), (int) (imgsize1 / 6));
            PicBtn.setTBPading((int) (imgsize1 / 6), (int) (imgsize1 / 6));
            // Only Pic and Rec remain in the top panel for this OEM.
            SpkBtn.setVisibility(View.GONE);
            MicBtn.setVisibility(View.GONE);
            lgUtil.setViewFLayout((main_width1 - hh1 * 2) / 3 - bxw / 2, imgsize1, bxw, tv_hh1 - imgsize1, PicBtn);
            lgUtil.setViewFLayout(2 * (main_width1 - hh1 * 2) / 3 - bxw / 2, imgsize1, bxw, tv_hh1 - imgsize1, RecBtn);
            // The three lower buttons each take a third of the inner width and are padded by 4% of
            // it.
            RecFileBtn.setTBPading((int) ((main_width1 - hh1 * 2) * 0.04f), (int) ((main_width1 - hh1 * 2) * 0.04f));
            RecFileBtn.setImgSel(0.75f);
            RecInFoBtn.setTBPading((int) ((main_width1 - hh1 * 2) * 0.04f), (int) ((main_width1 - hh1 * 2) * 0.04f));
            RecInFoBtn.setImgSel(0.75f);
            // RecAlbumBtn is not null here because FindView binds it under the same OEM condition.
            RecAlbumBtn.setTBPading((int) ((main_width1 - hh1 * 2) * 0.04f), (int) ((main_width1 - hh1 * 2) * 0.04f));
            RecAlbumBtn.setImgSel(0.75f);
            lgUtil.setViewFLayout(0, 0, (main_width1 - hh1 * 2) / 3, bc_hh1, RecFileBtn);
            lgUtil.setViewFLayout((main_width1 - hh1 * 2) / 3, 0, (main_width1 - hh1 * 2) / 3, bc_hh1, RecInFoBtn);
            lgUtil.setViewFLayout(2 * (main_width1 - hh1 * 2) / 3, 0, (main_width1 - hh1 * 2) / 3, bc_hh1, RecAlbumBtn);
            // Text size in pixels is one third of the icon size.
            RecText.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgsize1 / 3);
            chargeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgsize1 / 3);
            flowInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgsize1 / 3);
            // Corner radius is one sixth of the top panel height, 32 in the example.
            float rr = tv_hh1/6;
            lgUtil.setRadius(-1, 0, 0, rr, TopView);
            lgUtil.setRadius(-1, 0, 0, rr, BtmView);
        }else {
            // Other OEMs get one row: PicBtn in the centered rect, RecBtn centered in the left gap
            // and RecFileBtn in the right gap.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float main_width = dm.widthPixels;
            float main_height = FrgmMainLiveview.VPagerH;
            //*************************************************************************************************
            float pic_width = 96 * main_width / 375;
            float pic_height = 155 * pic_width/96 ;
            float pic_x = (main_width - pic_width)/2;
            float pic_y = (main_height - pic_height)/2;
            RectF btncenter  = new RectF(
                    pic_x,
                    pic_y,
                    pic_x + pic_width,
                    pic_y + pic_height
            );
            //*************************************************************************************************
            float video_width = 75 * main_width / 375;
            float video_height = pic_height ;
            // Centers the video button in the left gap. With the example numbers this gives
            // (279-150)/2 = 64.5.
            float video_x = (btncenter.left - video_width)/2;
            float video_y = btncenter.top ;
            //*************************************************************************************************
            float voice_width = 75 * main_width / 375;
            float voice_height = pic_height;
            float voice_x = (btncenter.right + (btncenter.left - voice_width)/2);
            float voice_y = btncenter.top;
            //*************************************************************************************************
            //设置界面
            lgUtil.setViewFLayout(0, 1, main_width, FrgmMainLiveview.VPagerH, BtmView);
            lgUtil.setViewFLayout(btncenter.left, btncenter.top, btncenter.width(), btncenter.height(), PicBtn);
            lgUtil.setViewFLayout(video_x, video_y, video_width, video_height, RecBtn);
            lgUtil.setViewFLayout(voice_x, voice_y, voice_width, voice_height, RecFileBtn);

            PicBtn.layoutByTextheight(lgUtil.scaledWidth(main_width,60));
            RecBtn.layoutByTextheight(lgUtil.scaledWidth(main_width,60));
            RecFileBtn.layoutByTextheight(lgUtil.scaledWidth(main_width,60));

            // Fixed pixel boxes of 300x50 with 20 px margins. Charge text sits top-right and flow
            // info top-left.
            float sx = main_width-300-20;
            float sy = 20;
            float x = 20;
            float y = 20;
            lgUtil.setViewFLayout(sx, sy, 300, 50, chargeText);
            lgUtil.setViewFLayout(x, y, 300, 50, flowInfoText);
        }
        return view;
    }

    public void setEnableCharge(boolean b) {
        // Stored so FindView applies it if the view is created later. Only chargeText changes
        // here; flowInfoText picks up the flag on the next setFlowInfo or view creation.
        enableCharge = b;
        if (chargeText != null) {
            chargeText.setVisibility(b ?View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null text always hides the flow line. Non-null text shows it only while enableCharge is
     * true.
     */
    public void setFlowInfo(String flowInfo) {
        this.flowInfo = flowInfo;
        // Before the view exists, only the field is updated.
        if (flowInfoText != null) {
            if (flowInfo != null) {
                flowInfoText.setVisibility(enableCharge ?View.VISIBLE : View.GONE);
                flowInfoText.setText(flowInfo);
            } else {
                flowInfoText.setVisibility(View.GONE);
            }
        }
    }

    /** Override Or Implements */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAct = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current resources configuration rather than newConfig. The button refresh runs
        // only in portrait.
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isPortrait);
        if (isPortrait) onUpdataBtnSt();
        super.onConfigurationChanged(newConfig);
    }

    /** Interface Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across activity recreation. onAttach sets mAct, also for a new
        // activity.
        setRetainInstance(true);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding is delayed 210 ms through the handler, but showing is immediate and drops a
        // pending elgHiddenView, so a quick hide then show leaves MainView visible.
        if( hidden ) mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
                                     // With Interface cleared, buttons deliver no clicks while the
                                     // fragment is hidden. Showing it restores them.
                                     RecBtn.Interface = hidden?null:this;
                                     PicBtn.Interface = hidden?null:this;
                                     MicBtn.Interface = hidden?null:this;
                                     SpkBtn.Interface = hidden?null:this;
                                     RecFileBtn.Interface = hidden?null:this;
                                     RecInFoBtn.Interface = hidden?null:this;
        if (RecAlbumBtn != null)
                                     RecAlbumBtn.Interface = hidden?null:this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Refresh hook called after each handled click and on a change to portrait. Its body here does
     * nothing.
     */
    public void onUpdataBtnSt(){}
        /** Callback*/

    @Override
    public void lxVTextBtnOnClick(lxVTextBtn v) {
        // Before onAttach, or when the activity is unavailable, clicks are dropped entirely.
        if( mAct == null ) return;
        // The event reaches EvenCbk before the local refresh runs.
        StPlayVxCbk.EvTy et = (StPlayVxCbk.EvTy) v.getTag();
        if( null != EvenCbk) EvenCbk.onStPlayVxCbk(this, et);
        // Every listed id refreshes the same way. A button with another id still forwards its
        // event but skips the refresh.
        switch (v.getId()){
            case R.id.FrgmStPlayV1RecBtn: {
                onUpdataBtnSt();
            }break;
            case R.id.FrgmStPlayV1PicBtn: {
                onUpdataBtnSt();
            }break;
            case R.id.FrgmStPlayV1MicBtn: {
                onUpdataBtnSt();
            }break;
            case R.id.FrgmStPlayV1SpkBtn: {
                onUpdataBtnSt();
            }break;
            case R.id.FrgmStPlayV1RecFileBtn: {
                onUpdataBtnSt();
            }break;
            case R.id.FrgmStPlayV1RecInFoBtn: {
                onUpdataBtnSt();
            }break;
            case R.id.FrgmStPlayV1LocalAlbum: {
                onUpdataBtnSt();
            }break;
        }
    }

    /**
     * May be called from any thread. The update is queued to the handler's looper, and a null ipc
     * is ignored.
     */
    public void onStateUpdata(lxIpc ipc) {
        if( ipc == null ) return;
        mHandler.lxSendMessage(MyHandler.elgUpdataState, 0, 0, ipc,null);
    }

    private boolean enableCharge = false;
    private String flowInfo = null;

    public void onButtonPressed(Uri uri) {
    }

    @Override     //未使用接口**Call By lxSetItem **
    public void onlxSetItemCallback(lxSetItem item) {
    }

    /**
     * Handler Msg
     */
    public MyHandler mHandler = new MyHandler(this);
    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Messages that arrive
     * after collection are dropped.
     */
    private static class MyHandler extends Handler {
        private static final int elgUpdataState = 770;
        private static final int elgHiddenView = 769;
        private static final String BundleBufKey = "lxBuf[]";
        private MyHandler(FrgmStPlayV1 obj){ FrgmObj = new WeakReference<FrgmStPlayV1>(obj); }
        private WeakReference<FrgmStPlayV1> FrgmObj = null;
        /**
         * Always attaches a Bundle. The byte array goes in under BundleBufKey only when it is
         * non-empty.
         */
        public void lxSendMessage(int w, int a1, int a2, Object obj, byte[] b){
            Message msg = new Message();
            msg.what = w; msg.arg1 = a1; msg.arg2 = a2; msg.obj = obj;
            if( b != null && b.length > 0 ){
                Bundle data = new Bundle();
                data.putByteArray(BundleBufKey, b);
                msg.setData(data);
            } else {
                msg.setData(new Bundle());
            }
            this.sendMessage(msg);
        }
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final FrgmStPlayV1 frgm = FrgmObj.get();
            if( frgm == null || msg == null ) return;
            switch (msg.what){
                case elgHiddenView:
                    // Runs only if onHiddenChanged did not remove the delayed message first.
                    frgm.MainView.setVisibility(View.GONE);
                    break;
                case elgUpdataState:
                    final lxIpc ipc = (lxIpc) msg.obj;
                    // Returns when the views are not yet created, so early state updates are
                    // discarded.
                    if( ipc == null || frgm.GPSImg == null ) return;
                    final int[] gps = new int[]{
                            R.mipmap.equipment_gps_no,
                            R.mipmap.equipment_gps_1,
                            R.mipmap.equipment_gps_2,
                            R.mipmap.equipment_gps_3,
                            R.mipmap.equipment_gps_4,
                            R.mipmap.equipment_gps_5
                    };
                    // Out-of-range values fall back to index 0: a GpsSignal of 7 or -1 shows the
                    // first image, and 3 shows gps[3].
                    int gps_cur = ipc.mHeart.GpsSignal < 0 || ipc.mHeart.GpsSignal >= gps.length ? 0 : ipc.mHeart.GpsSignal;
                    frgm.GPSImg.setImageResource(gps[gps_cur]);

                    final int[] g4s = new int[]{
                            R.mipmap.equipment_signal_0,
                            R.mipmap.equipment_signal_1,
                            R.mipmap.equipment_signal_2,
                            R.mipmap.equipment_signal_3,
                            R.mipmap.equipment_signal_4
                    };
                    // Same clamp with five entries, so valid m4GState values are 0 to 4.
                    int g4s_cur = ipc.mHeart.m4GState < 0 || ipc.mHeart.m4GState >= g4s.length ? 0 : ipc.mHeart.m4GState;
                    frgm.G4Img.setImageResource(g4s[g4s_cur]);

                    final int[] eles = new int[]{
                            R.mipmap.equipment_battery_no,
                            R.mipmap.equipment_battery_charge,
                            R.mipmap.equipment_battery_empty,
                            R.mipmap.equipment_battery_1,
                            R.mipmap.equipment_battery_2,
                            R.mipmap.equipment_battery_3
                    };
                    // Valid Battery values are 0 to 5. Anything else shows the first image.
                    int ele_cur = ipc.mHeart.Battery < 0 || ipc.mHeart.Battery >= eles.length ? 0 : ipc.mHeart.Battery;
                    frgm.EleImg.setImageResource(eles[ele_cur]);

                    // A missing mFrameInFo counts as -1 and shows the offline text. Zero shows the
                    // not-recording text, and any positive count shows the recording text.
                    int recTimes = ipc.mFrameInFo == null ? -1 : ipc.mFrameInFo.RecTimes;
                    if( recTimes < 0 ) frgm.RecText.setText(frgm.mAct.getString(R.string.SetUpSdCar_OffLine));
                    else if( recTimes == 0 ) frgm.RecText.setText(frgm.mAct.getString(R.string.SetUpRecState_No));
                    else frgm.RecText.setText(frgm.mAct.getString(R.string.SetUpRecState_Ing));
                    break;
            }
        }
    }
}
