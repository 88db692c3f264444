/*
 * Screen for adding a camera device. It sizes the top bar, image, ID, name, password and hidden
 * phone inputs as fractions of the screen size. On submit it hashes the entered password and
 * checks it either against a LAN password held in static fields or against a password fetched from
 * a cloud server by IMEI on a background thread. The static fields are read in onCreate and in the
 * submit handler, so they are expected to be set before the screen opens. On a match the device is
 * registered with lxManager and the user is sent to ActivityHome.
 */
package com.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.util.Map;

import org.json.JSONObject;

public class ActivityAddDev extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback {

	private static final String TAG = "ActivityAddDev";
	private Context mCtx = this;

	public static final float TVHSl = 0.11f; //顶部试图高度比例
	public static final float IndSl = 0.025f; //title/内容 的子项 之间的间隔 比例

	private lxTopView TopView = null;
	private ImageView MainImg = null;
	private FrameLayout IptView = null;

	private TextView DevidText = null;
	private lgInputView DevidIpt = null;
	private TextView DevNText = null;
	private lgInputView DevNIpt = null;
	private TextView PwdText = null;
	private lgInputView PwdIpt = null;
	private TextView PheText = null;
	private lgInputView PheIpt = null;
	private TextView SubmitBtn = null;

	private lxDialog mDialog = lxDialog.getInstance();
	/**
	 * Message id that onlxDialogTimeOut reacts to; any other id is ignored there.
	 */
	private static final int eDialogMsgTimeOut= 100;

	/**
	 * Static, so shared by every instance: imei is shown in the ID field and is the cloud lookup
	 * key, a null serverAddr selects the LAN check against lanRealPwd, and hasPwd only picks the
	 * password label text.
	 */
	public static String devid;
	public static String imei;
	public static String serverAddr;
	public static String lanRealPwd;
	public static boolean hasPwd = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged: "+ (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT));
		lgSetLayout();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();

		// Keeps the screen on while the add screen is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//锁屏时显示并点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_adddev);
		lgApplication.getInstance().addActivity(this);  //加入当前活动

		lgUtil.setAttributes(this,true);

		DisplayMetrics mics=getResources().getDisplayMetrics();
		boolean isNotchScreen = lgUtil.isNotchScreen(this);
		float barHeight =lgUtil.getBarHeight(this);
		final float SCREEN_WIDTH = mics.widthPixels;
		// On notch screens the status bar height is added back, so every position below is
		// relative to the full display height.
		float SCREEN_HEIGHT = mics.heightPixels + (isNotchScreen ? barHeight : 0);
		// Example: a 2000 px high screen gives a 220 px top bar and 1780 px for the rest.
		final float TOPVIEW_HEIGTH = SCREEN_HEIGHT * TVHSl;
		final float MAXVIEW_HEIGTH = SCREEN_HEIGHT - TOPVIEW_HEIGTH;//主要显示的高度

		//Top
		TopView = findViewById(R.id.ActAddDevTopView);
		TopView .SetText(this.getString(R.string.HDevList_AddBtnText));
		TopView .LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
		TopView .RightImg().setBackgroundResource(R.mipmap.qr_code_nor);
		TopView .LeftImg().setVisibility(View.VISIBLE);
		// Only the left return image is visible, matching OnlxTopViewBtnClick, which handles the
		// Left type only.
		TopView .RightImg().setVisibility(View.GONE);



		lgUtil.setViewFLayout(0,0,SCREEN_WIDTH,TOPVIEW_HEIGTH,TopView);

		//main
		final float MAXVIEW_MAINIMG_HEIGTH = 160*SCREEN_HEIGHT/680;
		MainImg = findViewById(R.id.ActAddDevMainImg);

		IptView = findViewById(R.id.ActAddDevIptView);
		DevNText = findViewById(R.id.ActAddDevNameText);
		DevNIpt = findViewById(R.id.ActAddDevNameIpt);
		DevidText = findViewById(R.id.ActAddDevidText);
		DevidIpt = findViewById(R.id.ActAddDevidIpt);
		PwdText = findViewById(R.id.ActAddDevPwdText);
		PwdIpt = findViewById(R.id.ActAddDevPwdIpt);
		PheText = findViewById(R.id.ActAddDevPheText);
		PheIpt = findViewById(R.id.ActAddDevPheIpt);
		SubmitBtn = findViewById(R.id.ActAddDevSubmitBtn);

		DevNIpt.setIptType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		PheText.setVisibility(View.GONE);
		PheIpt.setVisibility(View.GONE);
		//计算 子项 所占高度
		final float MAXVIEW_IPTVIEW_HEIGTH = SCREEN_HEIGHT * 0.5502249f;
		final float MAXVIEW_IPTVIEW_ITEM_HEIGTH = MAXVIEW_IPTVIEW_HEIGTH / 8;
		float avtWidth = 300*SCREEN_WIDTH/380;
		float titleViewHeight = 0.8f*MAXVIEW_IPTVIEW_ITEM_HEIGTH;
		float sbmViewWidth = avtWidth*0.98f;
		float sbmViewHeight = MAXVIEW_IPTVIEW_ITEM_HEIGTH*0.9f;
		// Centres the image horizontally and vertically in the gap between the top bar and the
		// input panel.
		lgUtil.setViewFLayout((SCREEN_WIDTH-MAXVIEW_MAINIMG_HEIGTH)/2, TOPVIEW_HEIGTH + (MAXVIEW_HEIGTH-MAXVIEW_IPTVIEW_HEIGTH-MAXVIEW_MAINIMG_HEIGTH)/2, MAXVIEW_MAINIMG_HEIGTH, MAXVIEW_MAINIMG_HEIGTH, MainImg);
		// The panel is anchored to the bottom edge; child positions below are relative to the
		// panel, not the screen.
		lgUtil.setViewFLayout(0,SCREEN_HEIGHT-MAXVIEW_IPTVIEW_HEIGTH+1, SCREEN_WIDTH,MAXVIEW_IPTVIEW_HEIGTH,IptView);

		float textLeft = 0 + (SCREEN_WIDTH-avtWidth)/2;

		// The ID label sits at 0 and its input directly under it, one title height (0.8 unit)
		// down.
		float DevidTextTop = 0 + titleViewHeight;//上面一项
		lgUtil.setViewFLayout(textLeft,  0,avtWidth,titleViewHeight,DevidText);
		float DevidIptTop = DevidTextTop;
		lgUtil.setViewFLayout(textLeft, DevidIptTop, avtWidth, MAXVIEW_IPTVIEW_ITEM_HEIGTH, DevidIpt);

		// Each following label starts 0.75 unit below the previous input's top. With unit 137.6
		// and title 110.1 the tops are: ID input 110.1, name label 213.3, name input 323.4,
		// password label 426.6, password input 536.7, phone label 639.9, phone input 750.0.
		float MarginTop = 0.75f*MAXVIEW_IPTVIEW_ITEM_HEIGTH;
		float DevNTextTop = DevidIptTop + MarginTop;
		lgUtil.setViewFLayout(textLeft, DevNTextTop, avtWidth, titleViewHeight, DevNText);
		float DevNIptTop = DevNTextTop+titleViewHeight;
		lgUtil.setViewFLayout(textLeft, DevNIptTop, avtWidth, MAXVIEW_IPTVIEW_ITEM_HEIGTH, DevNIpt);

		float PwdTextTop = DevNIptTop + MarginTop;
		lgUtil.setViewFLayout(textLeft, PwdTextTop, avtWidth, titleViewHeight, PwdText);
		float PwdIptTop = PwdTextTop+titleViewHeight;
		lgUtil.setViewFLayout(textLeft, PwdIptTop, avtWidth, MAXVIEW_IPTVIEW_ITEM_HEIGTH, PwdIpt);

		float PheTextTop = PwdIptTop + MarginTop;
		lgUtil.setViewFLayout(textLeft, PheTextTop, avtWidth, titleViewHeight, PheText);
		float PheIptTop = PheTextTop+titleViewHeight;
		lgUtil.setViewFLayout(textLeft, PheIptTop, avtWidth, MAXVIEW_IPTVIEW_ITEM_HEIGTH, PheIpt);

		// The submit button is placed 0.55 unit below the phone input's top (825.7 in the
		// example), even though the phone row was hidden above.
		lgUtil.setViewFLayout((SCREEN_WIDTH-sbmViewWidth)/2,PheIptTop + MAXVIEW_IPTVIEW_ITEM_HEIGTH*0.55f,sbmViewWidth,sbmViewHeight,SubmitBtn);
		// The corner radius is half a row unit, which rounds the button ends.
		lgUtil.setRadius(lgUtil.getColor(this, R.color.TitleBgColor), 0,0,MAXVIEW_IPTVIEW_ITEM_HEIGTH/2,SubmitBtn);

		DevidText.setPadding((int)(0.1f*MAXVIEW_IPTVIEW_ITEM_HEIGTH),0,0,0);
		DevNText.setPadding((int)(0.1f*MAXVIEW_IPTVIEW_ITEM_HEIGTH),0,0,0);
		PwdText.setPadding((int)(0.1f*MAXVIEW_IPTVIEW_ITEM_HEIGTH),0,0,0);
		PheText.setPadding((int)(0.1f*MAXVIEW_IPTVIEW_ITEM_HEIGTH),0,0,0);

		// Left icons are a quarter of the title height on every side.
		int drawableWH = (int)(titleViewHeight/4);
		// The ID field is display-only and shows the static imei.
		DevidIpt.setType(lgInputView.Type.ONLYSHOW,null, "");
		DevidIpt.setText(imei);
		DevNIpt.setType(lgInputView.Type.TEXT,null,getString(R.string.ActAddDev_DevNameHint));
		PwdText.setText(this.getString(hasPwd?R.string.ActAddDev_IptPwd:R.string.ActAddDev_SetPwd));
		PwdIpt.setType(lgInputView.Type.TEXT,null,getString(R.string.ActAddDev_PwdHint));
		PheIpt.setType(lgInputView.Type.PHONE,null,getString(R.string.ActAddDev_PheHint));

		DevidIpt.setLImgSrc(R.mipmap.tab_icon_she_def);
		DevidIpt.setLImg(drawableWH,drawableWH,drawableWH,drawableWH);
		DevNIpt.setLimgEnable(true);
		DevNIpt.setLImgSrc(R.mipmap.tab_icon_she_def);
		DevNIpt.setLImg(drawableWH,drawableWH,drawableWH,drawableWH);
		DevNIpt.setLimgEnable(true);
		PwdIpt.setLImgSrc(R.mipmap.set_password);
		PwdIpt.setLImg(drawableWH,drawableWH,drawableWH,drawableWH);
		PwdIpt.setLimgEnable(true);
		PheIpt.setLImgSrc(R.mipmap.set_password);
		PheIpt.setLImg(drawableWH,drawableWH,drawableWH,drawableWH);
		PheIpt.setLimgEnable(true);
	}

	/**
	 * Click handler taking the clicked View. It hides the keyboard, builds alias and password,
	 * then verifies the device by LAN or cloud before adding it.
	 */
	public void OnActAddDevSubmitBtnClick(View view){
		Log.d(TAG, "OnActAddDevSubmitBtnClick: "+DevNIpt.getText());
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(DevNIpt.getWindowToken(), 0);
		// An empty device name falls back to the imei.
		final String alias =  (DevNIpt.getText().length()==0)?imei:DevNIpt.getText();
		// A non-empty password is hashed with MD5Util.MD5D before any comparison; an empty entry
		// is passed on unhashed.
		final String pwd =  (PwdIpt.getText().length()>0)?MD5Util.MD5D(PwdIpt.getText()):PwdIpt.getText();


		// LAN path: verifies locally with no network request and no loading dialog, then returns.
		if(serverAddr == null)
		{
			if(lanRealPwd.equals(pwd))
			{
				lxIpc ipc = new lxIpc(mCtx,devid,imei,pwd,alias,null, null,false);
				lxManager.getInstance().AddDev(mCtx, ipc);
				AddIpc2List(ipc);

			}else{
				lgUtil.lgShowMsg(mCtx,getString(R.string.ShowMsg_IptPwdErr));

			}
			return;
		}
		// The loading dialog opens before the request. Each callback outcome closes it, either
		// directly or through AddIpc2List.
		mDialog.showLoad(this, null, 0, 18000, null);
		// The HTTP call runs off the main thread; every view or dialog change in the callback is
		// posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				lxIpc.Cloud.getCloudPasswordByIMEI(imei, serverAddr,new HttpRequest.RequestCbk(){
					@Override
					public void onHttpRequestCbk(Object ctx, final String text) {
						// An empty response is reported as a network error.
						if(TextUtils.isEmpty(text)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mDialog.close();	//关闭加载框
									lgUtil.lgShowMsg(mCtx,getString(R.string.lu_net_error));
								}
							});
							return;
						}
						Log.d(TAG, "onHttpRequestCbk");
						try {
							JSONObject jsonObject = new JSONObject(text);
							// getInt and getString throw when retCode, message or data is missing.
							// That lands in the catch below and shows the network error.
							final int retCode = jsonObject.getInt("retCode");
							jsonObject.getString("message");
							String data=jsonObject.getString("data");
							// Succeeds only when retCode is 0 and the returned data equals the
							// hashed password; any other result shows the password error.
							if(retCode==0&&data.equals(pwd))
							{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Unlike the LAN path, the cloud device stores serverAddr.
										lxIpc ipc = new lxIpc(mCtx,devid,imei,pwd,alias, serverAddr, null,false);
										lxManager.getInstance().AddDev(mCtx,ipc);
										AddIpc2List(ipc);
									}
								});
							}else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
										mDialog.close();	//关闭加载框
										lgUtil.lgShowMsg(mCtx,getString(R.string.ShowMsg_IptPwdErr));

                                    }
                                });
							}
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mDialog.close();	//关闭加载框
									lgUtil.lgShowMsg(mCtx,getString(R.string.lu_net_error));
								}
							});
						}
					}
				});
			}
		}).start();
	}


	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The top-bar callback is attached only while resumed and cleared in onPause, so button
		// clicks reach only a resumed screen.
		TopView.Interface = this;
		Log.w(TAG, "界面 onResume");
	}

	@Override
	protected void onPause() {
		TopView.Interface = null;
		super.onPause();
		Log.w(TAG, "界面 onPause");

	}

	@Override
	protected void onStop() {
		Log.w(TAG, "界面 onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.w(TAG, "界面 onDestroy");

		// Removes this activity from the application's list, pairing with addActivity in onCreate.
		lgApplication.getInstance().finishActivity(this);  //移出当前活动
		super.onDestroy();
	}

	private void lgSetLayout(){
		boolean isPortrait;
		DisplayMetrics mics=getResources().getDisplayMetrics();
		if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}
		if (isPortrait) {
			lgSetLayoutPort(mics);
		} else {
			lgSetLayoutLand(mics);
		}
	}

	/**
	 * Portrait uses the same routine as landscape.
	 */
	private  void lgSetLayoutPort(DisplayMetrics mics){
		lgSetLayoutLand(mics);
	}
	private void lgSetLayoutLand(DisplayMetrics mics){
		int SCREEN_WIDTH = mics.widthPixels;
		float max_rate = 150;
		// Top height is 49/667 of the screen height, capped at 150, then the bar height is added;
		// 2000 px gives about 146.9 before the bar.
		float top_hight = Math.min(49.0f*mics.heightPixels/667.0f, max_rate);
		top_hight += lgUtil.getBarHeight(this);
	}

	//顶部按钮被点击
	@Override
	public void OnlxTopViewBtnClick(lxTopView LxTopView, lxTopView.Type type) {
		if(type == lxTopView.Type.Left)
		{
			this.finish();
		}
	}


	/**
	 * Both success paths call this on the UI thread. It sets ActivityHome.g_isAddedDev, stores the
	 * device id as the last operated one, closes the loading dialog, shows success and opens
	 * ActivityHome.
	 */
	private void AddIpc2List(lxIpc ipc)
	{
		ActivityHome.g_isAddedDev = true;
		lxManager.getInstance().lgSetLastOperateDID(mCtx,ipc.getDid());
		//隐藏圆圈圈
		mDialog.close();
		lgUtil.lgShowMsg(this,this.getString(R.string.ShowMsg_AddDevSuccess));
		lgUtil.GotoActivity(this, ActivityHome.class, null);
	}


	@Override
	public void onlxDialogDismiss(int msgId) {
		Log.d(TAG, "onlxDialogDismiss 消失: "+msgId);
	}

	@Override
	public void onlxDialogCommit(int msgId) {

    }

	@Override
	public void onlxDialogCancel(int msgId) {

	}

	@Override
	public void onlxDialotChose(int msgId, Map.Entry<String, Integer> itemEntry) {

	}

	@Override
	public void onlxDialogTimeOut(int msgId) {
		// Only the eDialogMsgTimeOut id closes the dialog and shows the timeout message.
		switch(msgId)
		{
			case eDialogMsgTimeOut:
				mDialog.close();
				lgUtil.lgShowMsg(this,this.getString(R.string.ShowMsg_CntTimeOut));
				break;
			default:break;
		}
	}

}
