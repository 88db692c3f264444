/*
 * Lets the user pick a map point for the current camera and save it as the device's latitude and
 * longitude in the cloud config. Setup reads the stored coordinates from ActivityHome.cloudModel
 * and, if both are nonzero, shows a draggable marker there; if not, it asks the location client
 * for a device fix. Map taps, device fixes and the stored value all write the same mCurLocation
 * and mMarker. The save button formats mCurLocation into cloudModel, then sends the whole config
 * with the stored mobile and country code on a background thread, and closes the screen only when
 * the server answers retCode 0.
 */
package com.activity.setAct;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import org.json.JSONObject;

import java.util.Locale;

public class ActSetLocation extends lgBaseActivity implements lxTopView.Callback {

    private static final String TAG = "ActSetLocation";
    private lxManager IpcMange = lxManager.getInstance();

    /**
     * Refers to this activity; it is the Context for the toasts and the permission check.
     */
    public Context mContext = this;
    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private ProgressDialog hudDialog;

    private lxTopView TopView = null;
    private MapView mMapView = null;
    private ImageView mLocationImgView = null;
    /**
     * The point that will be saved. It stays null until a stored value, a map tap or a device fix
     * sets it, and the save handler refuses to save while it is null.
     */
    private LatLng mCurLocation;
    /**
     * The only marker. It is created for the first point and only moved after that, so the map
     * never holds more than one.
     */
    private Marker mMarker;

    private static final int Marks_T = 2;
    private static final int Marks_TI = 6;
    private static final int Marks_ITI = 7;
    private static final int Marks_B = 16;
    private static final int Marks_S = 32;

    private static final int ACCESS_COARSE_LOCATION_ID = 1;
    /**
     * Passed to RequestPower as the request code. onRequestPermissionsResult does not check which
     * code came back.
     */
    private static final int ACCESS_FINE_LOCATION_ID = 2;
    /**
     * Built on the first getCurrentLocation call. Later calls only restart it.
     */
    public AMapLocationClient mLocationClient = null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lgSetLayout();

        boolean isPortrait = true;
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = false;
        }

        Log.d(TAG, "onConfigurationChanged: " + isPortrait);
    }
    /**
     * While the dialog is showing, a second call changes nothing, so the first message stays.
     * Non-cancelable so the user cannot dismiss it while a save is running.
     */
    public void showProgressDialog(int res) {
        if (hudDialog == null) {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!hudDialog.isShowing()) {
            hudDialog.setMessage(getString(res));
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideProgressDialog() {
        Log.d(TAG, ".............22");
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d(TAG, ".............33");
            hudDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_set_location);
        // Registers with the application's activity list. onDestroy removes it again with
        // finishActivity.
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        // Views must be looked up before lgSetLayout sizes them and before the map calls below use
        // mMapView.
        lgFindView();
        lgSetLayout();


        // The MapView gets the activity's lifecycle calls forwarded: onCreate here, then onResume,
        // onPause, onSaveInstanceState and onDestroy further down.
        mMapView.onCreate(savedInstanceState);
        // The built-in locate and zoom buttons are hidden. mLocationImgView works as the locate
        // button instead.
        mMapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
        mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mMapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap replaces the chosen point. The first tap with no marker creates one, and
                // every tap then moves it to the tapped spot.
                mCurLocation = latLng;
                if(  mMarker == null ){
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.draggable(true);
                    markerOptions.position(mCurLocation);
                    mMarker = mMapView.getMap().addMarker(markerOptions);
                    mMarker.showInfoWindow();
                }
                mMarker.setPosition((latLng) );
            }
        });

        // Missing or empty stored values are read as 0. Text that is not a number would make
        // Double.parseDouble throw.
        String strlat = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
        String strlng = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
        double lat = 0.0;
        double lng = 0.0;
        if (strlat != null && !strlat.isEmpty()) {
            lat = Double.parseDouble(strlat);
        }

        if (strlng != null && !strlng.isEmpty()) {
            lng = Double.parseDouble(strlng);
        }
        // A zero on either axis counts as unset. For example, lat 0.0 with lng 100.0 skips the
        // stored point and asks for the device location instead.
        if (lat != 0 && lng != 0) {
            mCurLocation = new LatLng(lat, lng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.draggable(true);
            markerOptions.position(mCurLocation);
            mMarker = mMapView.getMap().addMarker(markerOptions);
            mMarker.showInfoWindow();
            // Target, zoom level 16, tilt 0 and bearing 0: a flat, north-up view centered on the
            // point.
            CameraPosition cameraPosition = new CameraPosition(mCurLocation, 16, 0, 0);
            //方法是改变地图中心点
            mMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }else {
            getCurrentLocation();
        }

    }
    /**
     * The first call builds the client with a listener and the high-accuracy option, then goes
     * through RequestPower. That starts the client only if permission is already granted;
     * otherwise the start waits for onRequestPermissionsResult. Later calls restart the existing
     * client directly without checking permission again.
     */
    public void getCurrentLocation() {
        if (mLocationClient != null) {
            Log.d(TAG, "getCurrentLocation...");
            mLocationClient.startLocation();
            return;
        }

        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {

                if (amapLocation != null) {
                    // Location is stopped on the first good fix, so each startLocation moves the
                    // point at most once. Errors are only logged and the point stays as it was.
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        mLocationClient.stopLocation();
                        double lat = amapLocation.getLatitude();
                        double lng = amapLocation.getLongitude();
                        Log.d(TAG, "lat = " + lat + " lng = " + lng);

                        // A device fix overwrites any tapped or stored point.
                        mCurLocation = new LatLng(lat, lng);

                        if(  mMarker == null ){
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.draggable(true);
                            markerOptions.position(mCurLocation);
                            mMarker = mMapView.getMap().addMarker(markerOptions);
                            mMarker.showInfoWindow();
                        }else{
                            mMarker.setPosition(mCurLocation);
                        }


                        CameraPosition cameraPosition = new CameraPosition(mCurLocation, 16, 0, 0);
                        //方法是改变地图中心点
                        mMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


                    } else {
                        //ErrCode是错误码，errInfo是错误信息
                        Log.e(TAG, "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        });
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption option = new AMapLocationClientOption();
//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

//设置定位参数
        mLocationClient.setLocationOption(option);

        // isTryAgain is true, so a missing permission triggers the system prompt.
        RequestPower(Manifest.permission.ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION_ID, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Forwards the state save to the map.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the left top-bar button: the screen closes without saving.
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Top-bar clicks reach OnlxTopViewBtnClick only between onResume and onPause, because
        // onPause clears this callback.
        TopView.Interface = this;
        mMapView.onResume();

        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        mMapView.onPause();
        super.onPause();
        Log.i(TAG, "onPause: ");

    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // The map and the location client are torn down before the activity's own destroy runs.
        mMapView.onDestroy();
        // The client exists only if getCurrentLocation has run at least once.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");

    }
    private void lgFindView() {
        // The left image is the return button. The right one shows the save text on a transparent
        // background.
        TopView = findViewById(R.id.ActAPNConfigTopView);
        TopView.SetText(getString(R.string.lu_status_location));
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setTextColor(Color.WHITE);
        TopView.RightImg().setText(getString(R.string.SetTime_SaveBtn));
        TopView.RightImg().setBackgroundColor(Color.TRANSPARENT);
        mMapView = findViewById(R.id.mapview);

        mLocationImgView = findViewById(R.id.location_imgview);

        // Tapping the locate image asks for a fresh device fix, which replaces the current point.
        mLocationImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentLocation();
            }
        });
    }

    /**
     * Height of the top bar as a fraction of the window height.
     */
    private static final float TVHSl = 0.110f;
    private static final float IndSl = 0.025f;
    /**
     * Uses the portrait layout for every orientation.
     */
    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lgSetLayoutPort(dm);
    }

    private void lgSetLayoutPort(DisplayMetrics dm) {
        boolean isNotch = lgUtil.isNotchScreen(this);
        float barHeight = lgUtil.getBarHeight(this);
        float fWinw = dm.widthPixels;
        // On notch screens the bar height is added back. For example, 1920 plus 80 gives fWinh
        // 2000, so the top bar is 0.110 × 2000 = 220 high and the map fills the 1780 below it.
        float fWinh = dm.heightPixels + (isNotch ? barHeight : 0);
        float fTVH = fWinh * TVHSl;

        lgUtil.setViewFLayout(0, 0, fWinw, fTVH,
                              TopView);

        lgUtil.setViewFLayout(0, fTVH,
                fWinw, fWinh - fTVH, mMapView);

        // The locate button is a square of side fIndW, inset 30 from the right and bottom edges of
        // the window area.
        float fIndW = lgUtil.scaledWidth(fWinw, 120);
        lgUtil.setViewFLayout(fWinw - fIndW - 30, fWinh - fIndW - 30,
                fIndW, fIndW, mLocationImgView);


    }

    private static final int eUidAPN = 1;
    private static final int eUidAPNUser = 2;
    private static final int eUidAPNPwd = 3;

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        // Left closes the screen. Right validates the point and saves it.
        if (type == lxTopView.Type.Left) {
            onReturnBtn();
        }
        else if (type == lxTopView.Type.Right) {
            // No point is chosen yet: no stored one, no tap and no device fix.
            if (mCurLocation == null) {
                lgUtil.lgShowMsg(mContext, getString(R.string.ShowMsg_SaveFail));
                return;
            }
            // "%06f" keeps the default six decimals, so 31.2304 is sent as "31.230400". The
            // zero-padded width of 6 never shortens the text. Locale.ENGLISH keeps ASCII digits
            // and the decimal point that onCreate's Double.parseDouble reads back.
            String strlat = String.format(Locale.ENGLISH, "%06f", mCurLocation.latitude);
            String strlng = String.format(Locale.ENGLISH, "%06f", mCurLocation.longitude);
            Log.d(TAG, "strlat = " + strlat + " strlng = " + strlng);


            // cloudModel takes the new coordinates before the mobile check. If that check fails,
            // the values stay in the model, but nothing is sent.
            ActivityHome.cloudModel.updateValueForDPName(strlat,lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
            ActivityHome.cloudModel.updateValueForDPName(strlng,lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
            // The server update needs both the mobile number and the country code. If either one
            // is empty, the user is told to set them first.
            String mobile = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
            String countryCode = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
            if (mobile.length() == 0 || countryCode.length() == 0) {
                lgUtil.lgShowMsg(mContext, getString(R.string.lu_setting_need_mobile_tip));
                return;
            }
            // The blocking dialog stays up until a callback below hides it on the UI thread.
            showProgressDialog(R.string.ShowMsg_Loading);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The config string, including the device password, is built and sent off the
                    // UI thread.
                    String configStr = ActivityHome.cloudModel.configStringWithPwd(ActivityHome.CurIpc.getPwd());
                    lxIpc.Cloud.updateConfigParam(ActivityHome.CurIpc,
                            configStr,
                            mobile,
                            countryCode,
                            new HttpRequest.RequestCbk() {
                                @Override
                                public void onHttpRequestCbk(Object requset, String body) {
                                    Log.d(TAG, "onHttpRequestCbk: " + body);
                                    try {
                                        JSONObject obj = new JSONObject(body);
                                        int retCode = obj.getInt("retCode");
                                        String msg = obj.getString("message");
                                        // Waits 200 ms on the callback thread before reporting
                                        // back to the UI.
                                        Thread.sleep(200);
                                        if (retCode == 0) {
                                            // The sent configuration is committed to cloudModel
                                            // only after the server accepts it.
                                            ActivityHome.cloudModel.updateConfig(configStr);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgressDialog();
                                                    lgUtil.lgShowMsg(mContext, getString(R.string.ShowMsg_SaveSuccess));
                                                    onReturnBtn();
                                                }
                                            });

                                            // Skips the failure report below.
                                            return;
                                        }


                                    } catch (Exception e) {

                                    }

                                    // Reached for a nonzero retCode or any exception while
                                    // parsing.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, ".............11");
                                            hideProgressDialog();
                                            lgUtil.lgShowMsg(mContext, getString(R.string.ShowMsg_SaveFail));
                                        }
                                    });

                                }
                            });
                }
            }).start();
        }
    }
    /**
     * Closes without saving. Both the back key and the left top-bar button end here.
     */
    private void onReturnBtn() {
        finish();
    }

    /**
     * If permission is already granted, it starts the client and returns true. Otherwise it asks
     * only when isTryAgain is set and returns false. mLocationClient must already exist, because a
     * granted permission starts it at once.
     */
    public boolean RequestPower(String permission, int requestCode, boolean isTryAgain) {
        boolean hasPower = false;
        //判断当前Activity是否已经获得了该权限
        if (ContextCompat.checkSelfPermission(mContext, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "RequestPower: 没有权限，向用户请求权限" );
            //进行权限请求
            if(isTryAgain) {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }
        } else {
            Log.e(TAG, "RequestPower: 拥有权限，执行操作" );
            hasPower = true;
            mLocationClient.startLocation();
        }
        return hasPower;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Starts the client once for each granted entry, whatever the request code. RequestPower
        // asks for one permission at a time, so this means at most one start. On denial nothing
        // happens and the point stays as it was.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                //同意授权
                mLocationClient.startLocation();
            }
        }

    }

}
