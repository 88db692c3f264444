/*
 * Shows a swipeable pager of images whose paths come from the launching Intent, with a top bar
 * showing the position as "n/total" and an optional bottom bar holding delete and share buttons.
 * onCreate reads the extras, builds the views, sizes them from the display metrics and jumps to
 * the selected item, and each page change then updates the counter. A delete goes through a
 * confirm prompt whose commit either removes a local item at once or sends a cloud delete request
 * and removes the item only when the answer succeeds. The screen closes once no item is left.
 * Sharing sends a local file straight to a chooser; a cloud file is shared from its cached copy,
 * which is first downloaded behind a cancellable progress dialog when it is missing.
 */
package com.torsavik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.ralrira.FrgmMainCloud;
import com.lgProLib.lxIpc;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxTopView;
import com.suntekcam.mykj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//------------------------------------------------------------------------------
public class ActPhoto extends AppCompatActivity
	implements lxTopView.Callback,lxHTextBtn.OnClick,
			   lxDialog.Callback
{
	private static final String TAG = "ActPhoto";
	public static final String eCurSelItem			=   "eCurSelItem";
	public static final String eHasBtmBtnKey		=   "eHasBtmBtnKey";
    public static final String eSaveFolderKey		=   "eSaveFolderKey";
    public static final String ePathListKey			=   "ePathListKey";
    public static final String eCloudFileIdsKey		=   "eCloudFileIdsKey";

    public static final String eIsCloudFileKey		=   "eIsCloudFileKey";
    public static final String eIPCClassKey			=   "eIPCClassKey";
    /**
     * Fraction of the screen height given to the top bar, so on a 2000-pixel-high screen the bar
     * is 220 pixels high.
     */
    private static final float TVHSl                =   0.11f;      /// 顶部标题栏高度占屏幕高度比例
    private static final float IndSl                =   0.025f;


    /**
     * Created lazily by showProgressDialog and reused for every later download.
     */
    private ProgressDialog      hudDialog                             ;



	/**
	 * Read once in onCreate; InitBtmView uses it to show or hide the bottom bar, and
	 * lgSetLayoutPort then gives the bar zero height when it is hidden.
	 */
	private boolean  HasBtmBtn								= false;
	private String   SaveFolder							= null;
	private String CurSelItem								= null;
	private String[] PathList								= null;
	/**
	 * For cloud files, entry i holds the cloud id of adapter item i; both delete paths rely on
	 * that alignment to pick the id for the current page.
	 */
	private List<String> fIdList		    	            =   new ArrayList<String>();
	/**
	 * Chooses the cloud branch for both sharing and deleting.
	 */
	public  boolean isCloudFile								= false;
	/**
	 * Taken from ActivityHome's static field in onCreate and passed to the cloud delete request.
	 */
	public  lxIpc CurIpc									= null;
	
	/**
	 * Kept so that the anonymous callbacks and runnables can reach this activity.
	 */
	private Activity mAct									= null;
	
	
	private lxTopView TopView							= null;
	private lgPicViewPager mViewPager						= null;
	private lgPhotoAdapter mAdapter							= null;
	
	private FrameLayout BtmView							= null;
	private View TLine									= null;
	private lxHTextBtn LBtn                             = null;
    private lxHTextBtn RBtn                             = null;

    /**
     * Set by the progress dialog's cancel listener and cleared before each download, so that an
     * error event caused by the user cancelling shows no failure message.
     */
    private boolean isCancelDownload                        =   false;
    /**
     * A single request object, shared by the download and the cancel listener, so that cancelling
     * targets the download in progress.
     */
    private HttpRequest DlHttp                            =   new HttpRequest();


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The pixel sizes depend on the display width and height, so the whole layout is
		// recomputed from the new metrics.
		lgSetLayout();
		Log.d(TAG, "onConfigurationChanged: " + (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This only stores the new Intent for later getIntent calls; the fields that onCreate read
		// from the extras are not refreshed here.
		if(intent != null) setIntent(intent);
	}



    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is shown.
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_photo);
		// Registers with the application's activity list; onDestroy removes it again through
		// finishActivity.
		lgApplication.getInstance().addActivity(this);
		mAct = this;
		lgUtil.setAttributes(this, true);
		Intent intent = getIntent();
        HasBtmBtn = (intent != null) && intent.getBooleanExtra(eHasBtmBtnKey, false);
        isCloudFile = (intent != null) && intent.getBooleanExtra(eIsCloudFileKey, false);
		SaveFolder = (intent == null) ? null : intent.getStringExtra(eSaveFolderKey);
		CurSelItem = (intent == null) ? null : intent.getStringExtra(eCurSelItem);
		PathList = (intent == null) ? null : intent.getStringArrayExtra(ePathListKey);
        // Present only for cloud files, in the same order as the path list.
        String[] fId = (intent == null) ? null : intent.getStringArrayExtra(eCloudFileIdsKey);
        if (fId != null) {
            fIdList.addAll(Arrays.asList(fId));
        }
		// The views must exist before the layout is applied and before the adapter is filled
		// below.
		CurIpc = ActivityHome.CurIpc;
		lgFindView();
		InitBtmView();
		lgSetLayout();
		Log.i(TAG, "CurSelItem:"+CurSelItem+"  "+(PathList==null?0:PathList.length));
		
		if(PathList != null && PathList.length > 0) {
			// Once the adapter holds the list, getIndex can find the selected item, and it returns
			// a negative value when the item is absent.
			mAdapter.setList(Arrays.asList(PathList), SaveFolder);
        	int idx = mAdapter.getIndex(CurSelItem);
        	// The index is clamped into the list: a missing item opens the first page, and with 5
        	// paths an index of 7 would open page 5 and show "5/5".
        	if(idx < 0) idx = 0;
        	else if(idx >= PathList.length) idx = PathList.length - 1;
			TopView.SetText((idx + 1) + "/" + PathList.length);
	        mViewPager.setCurrentItem(idx);
		}
		
		// With no paths the adapter is empty, so delete and share are disabled and cannot act on a
		// missing item.
		setBtmViewEnable((mAdapter.getCount() <= 0) ? false : true);
	}
	@Override
	public void onBackPressed()
	{
    	onReturnBtn();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The top bar delivers clicks only while this activity is in the foreground; onPause
		// clears the callback again.
		TopView.Interface = this;
	}
	@Override
	protected void onPause()
	{
		TopView.Interface = null;
		super.onPause();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy: ");
		lgApplication.getInstance().finishActivity(this);
		super.onDestroy();
	}



	private void lgFindView() {
        TopView = findViewById(R.id.ActPhotoTopView);
        TopView.SetText("0/0");
        TopView.LeftImg().setBackgroundResource(R.mipmap.top_icon_return);
        // The right image is given a share icon but hidden, so only the return button on the left
        // is active.
        TopView.RightImg().setBackgroundResource(R.mipmap.setup_shear_nor);
        TopView.LeftImg().setVisibility(View.VISIBLE);
        TopView.RightImg().setVisibility(View.GONE);

        mViewPager = findViewById(R.id.ActPhotoViewPager);
        mAdapter = new lgPhotoAdapter(this);
        mViewPager.setAdapter(mAdapter);
        // The listener keeps the "n/total" counter in step with swipes.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    private void InitBtmView() {
        BtmView = findViewById(R.id.ActPhotoBtmView);
        TLine = findViewById(R.id.ActPhotoBtmTLine);//底部控制栏，顶部线
        LBtn =  findViewById(R.id.ActPhotoBtmLBtn);
        RBtn =  findViewById(R.id.ActPhotoBtmRBtn);

        BtmView.setVisibility(HasBtmBtn ? View.VISIBLE : View.GONE);
        int col_nor = lgUtil.getColor(this, R.color.TextColor3);
        int col_sel = lgUtil.getColor(this, R.color.TextColorSel);
        // Each button takes a normal icon, a pressed icon, a label, and a normal and a pressed
        // text color.
        LBtn.Set(R.mipmap.icon_delete_def, R.mipmap.yun_icon_delete_pressed, getString(R.string.lxFrgmBotmView_Del), col_nor, col_sel);
        RBtn.Set(R.mipmap.icon_enjoy_def, R.mipmap.icon_enjoy_press, getString(R.string.lxFrgmBotmView_Shear), col_nor, col_sel);
        // Clicks from both buttons arrive in lxHTextBtnOnClick, which tells them apart by
        // identity.
        LBtn.Interface = this;
        RBtn.Interface = this;
    }

	private void lgSetLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		boolean isPort = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPort) lgSetLayoutPort(dm);
		else lgSetLayoutLand(dm);
	}

	private void lgSetLayoutPort(DisplayMetrics dm) {
		float w = dm.widthPixels;
		float h = dm.heightPixels;
		float th = h * TVHSl;
		// The bottom bar takes ActivityHome.BotmViewH pixels only while it is visible. If that
		// height were 150 on a 1080x2000 screen, the pager would get 2000-220-150=1630 pixels and
		// the bar would start at y 1850.
		float hid = BtmView.getVisibility() == View.VISIBLE ? ActivityHome.BotmViewH : 0;
		lgUtil.setViewFLayout(0, 0, w, th, TopView);
		lgUtil.setViewFLayout(0, th, w, h - th - hid, mViewPager);
		lgUtil.setViewFLayout(0, h - hid, w, hid, BtmView);
		// A one-pixel separator across the top of the bottom bar.
		lgUtil.setViewFLayout(0, 0, w, 1, TLine);
		float bw = w / 2.0f;
		// The two buttons split the width in half, 540 pixels each on a 1080-wide screen, and sit
		// at y 1, below the separator.
		lgUtil.setViewFLayout(0, 1, bw, hid, LBtn);
		lgUtil.setViewFLayout(bw, 1, bw, hid, RBtn);
	}

	private void lgSetLayoutLand(DisplayMetrics dm) {
		// Landscape uses the same proportions as portrait.
		lgSetLayoutPort(dm);
	}

    public void showProgressDialog(int msgRes)
    {
        // The dialog and its cancel listener are built once; cancelling marks the download as
        // cancelled and asks the shared request to stop.
        if (hudDialog == null)
        {

            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            hudDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancelDownload = true;
                    DlHttp.DownloadCancel();
                }
            });
        }
        // A call made while the dialog is already showing leaves its current message unchanged.
        if (!hudDialog.isShowing())
        {
            hudDialog.setMessage(getString(msgRes));
            hudDialog.setCancelable(true);
            hudDialog.show();
        }
    }

    public void hideProgressDialog() {
        Log.d(TAG, ".............22");
        // Does nothing when no dialog has been created yet or it is already hidden.
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d(TAG, ".............33");
            hudDialog.dismiss();
        }
    }
	/// ################################## lxTopView.Callback ####################################
	/// ################################## lxTopView.Callback ####################################
	@Override
	public void OnlxTopViewBtnClick(lxTopView View, lxTopView.Type type)
	{
		switch (type)
    	{
    	case Left:
    		onReturnBtn();
    		break;
    	default: break;
    	}
	}

	private void onReturnBtn()
	{
		// Both the back key and the top bar's left button end up here.
		finish();
	}


	/// ################################### 底部按钮 ###################################
    /// ################################### 底部按钮 ###################################
    private void setBtmViewEnable(boolean en)
    {
        // The null checks let this be called before InitBtmView has found the buttons.
        if(LBtn != null) LBtn.setEnableTouch(en);
        if(RBtn != null) RBtn.setEnableTouch(en);
    }


	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            if (mAdapter == null) return ;
            // The English locale keeps the digits ASCII; position 0 of 5 items shows "1/5".
            String pstr = String.format(Locale.ENGLISH, "%d/%d", position + 1, mAdapter.getCount());
            TopView.SetText(pstr);
            Log.w(TAG, "onPageSelected: "+ mAdapter.getList().get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
    };
    /// ######################### lxHTextBtn.OnClick #########################
    /// ######################### lxHTextBtn.OnClick #########################

	private lxDialog mDialog = lxDialog.getInstance();
	private static final int eDialogMsgDel = 101;

    @Override
    public void lxHTextBtnOnClick(lxHTextBtn Btn)
    {
        if(Btn == null) return ;
        Log.i(TAG, "lxHTextBtnOnClick:   "+Btn.GetText());
        if(Btn == LBtn){// 删除
            // The prompt is tagged with eDialogMsgDel; the confirmation comes back through
            // onlxDialogCommit with that tag.
            mDialog.showPrompt(this, this, eDialogMsgDel, getString(R.string.lgDPrompt_MakeSureDelFile));
        }
        else if(Btn == RBtn) {// 分享

            if(mAdapter == null || mViewPager == null) return ;
            final int idx = mViewPager.getCurrentItem();
            final String path = mAdapter.GetItem(idx);
            Log.i(TAG, "分享: "+idx+"  "+path);

            if(!isCloudFile){
                // A local path is turned into a system Uri for sharing; when it returns null, a
                // failure message is shown instead.
                Uri imageUri = lgUtil.getPathOfSystem(this, path);
                if (null == imageUri) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.AlbumChooserTitle_Share)));
                return;
            }

            // The cache file is the one the pager shows: the file's name in a folder of
            // DlTmpPath kept for its remote folder, so same-named files of other folders differ.
            final String tmpPath = mAdapter.getLocalPath(path);

            // 检查本地是否以及有了该文件缓存
            File localimg = new File(tmpPath);
            // A copy cached by an earlier download or by the pager is shared at once, with no new
            // download.
            if(localimg != null && localimg.exists()) {
				ArrayList<String> imagePaths = new ArrayList<String>();
                imagePaths.add(tmpPath);
                lgUtil.ShareImages(this, imagePaths, getString(R.string.AlbumChooserTitle_Share));
                return;
            }

            /// 开始下载
			showProgressDialog(R.string.ShowMsg_Loading);
			// Reset for this download so that a cancel during an earlier one does not hide this
			// one's errors.
			isCancelDownload = false;
			DlHttp.Download(path, tmpPath, path, new HttpRequest.DownloadCbk() {
				@Override
				public void onHttpDownloadCbk(Object Cookie, final int event, final double fraction) {
					// The callback's results are handed to the UI thread because they update the
					// dialog and start the share chooser.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "event is "+event+" psen = "+fraction);
							// Event 1 shares the finished file. Event 0 reports progress, where
							// fraction 0.42 shows "(42%)". Any other event is an error.
							if (event == 1) {
								hideProgressDialog();
                                ArrayList<String> imagePaths = new ArrayList<String>();
                                imagePaths.add(tmpPath);
                                lgUtil.ShareImages(mAct, imagePaths,
                                        getString(R.string.AlbumChooserTitle_Share));
							}
							else if (event == 0) {
								// hudDialog exists here because showProgressDialog created it
								// before the download started.
								hudDialog.setMessage(String.format("%s(%d%%)", getString(R.string.ShowMsg_Loading), (int) (fraction * 100)));
							} else if (event != 0) {//errorcallbk
								// After a user cancel, the error is expected, and the dialog is
								// already closed by the cancel itself.
								if (!isCancelDownload) {
									hideProgressDialog();
									lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
								}
							}
						}
					});
				}
			});
        }
    }

    // #################################### lxDialog ####################################
    // #################################### lxDialog ####################################
    @Override
    public void onlxDialogCancel(int what) {

    }

    @Override
    public void onlxDialogCommit(int what) {
        // Only the delete prompt's confirmation is handled here; other dialog tags are ignored.
        if(what != eDialogMsgDel) return ;
        if(mViewPager == null) return ;
		// The index is captured before the request goes out to pick the id; the callback removes
		// the entry of that id, even if the user has swiped to another page since.
		final int idx = mViewPager.getCurrentItem();
		if (!isCloudFile) {
			// A local item is removed from the adapter immediately, with no server round trip.
			mAdapter.delItem(idx);
			// Setting the adapter again rebuilds the pages after the removal.
			mViewPager.setAdapter(mAdapter);

			int len = mAdapter.getCount();
			if (len > 0) {
				// The same index is kept unless it now lies past the end. Deleting page 5 of 5
				// leaves 4 items, so page 4 is shown and the counter reads "4/4".
				int idx1 = idx >= len ? len - 1 : idx;
				mViewPager.setCurrentItem(idx1);
				if (TopView != null) TopView.SetText((idx1 + 1) + "/" + len);
			} else {
				if (TopView != null) TopView.SetText("0/0" );
			}
			setBtmViewEnable((len <= 0) ? false : true);
            // No image is left to show, so the screen closes.
            if(len == 0)  finish();
        }
		else /// 删除云端文件
		{
		    final String ids =  fIdList.get(idx);
			lxIpc.Cloud.delFileAtHtml(CurIpc, ids, new HttpRequest.RequestCbk() {
				@Override
				public void onHttpRequestCbk(Object Cookie, String Rslt) {
					// The response text is parsed on the callback's thread; a retCode of 0 counts
					// as success, and any other value shows a failure message.
					final lxIpc.Cloud.HttpRet Ret = new lxIpc.Cloud.HttpRet();
					Ret.init(Rslt);
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							if(Ret.retCode != 0) {
								lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
							}
							else
							{
                                // The id and the adapter item are removed at the id's index now,
                                // which keeps the two lists aligned when deletes overlap; an id
                                // already removed by an earlier answer is not removed again.
                                int at = fIdList.indexOf(ids);
                                if (at < 0) return;
                                fIdList.remove(at);
                                // Records the deleted id in FrgmMainCloud's static removed list.
                                FrgmMainCloud.gRemovedList.add(ids);
                                mAdapter.delItem(at);
                                mViewPager.setAdapter(mAdapter);

								int len = mAdapter.getCount();
								if (len > 0) {
									int idx1 = at >= len ? len - 1 : at;
									mViewPager.setCurrentItem(idx1);
									if (TopView != null) TopView.SetText((idx1 + 1) + "/" + len);
								} else {
									if (TopView != null) TopView.SetText("0/0" );
								}
								setBtmViewEnable((len <= 0) ? false : true);

								// 没有剩余图片时关闭页面
                                if(len == 0)
                                {
                                    finish();
                                }
							}

						}
					});
				}
			});
        }

		// The prompt closes right after the local delete or after the cloud request is sent,
		// without waiting for the server's answer.
		mDialog.close();
	}

	@Override
    public void onlxDialogDismiss(int what) {

    }

    @Override
    public void onlxDialotChose(int what, Map.Entry<String, Integer> arg1) {

    }

    @Override
    public void onlxDialogTimeOut(int what) {
		// A prompt that times out is closed the same way as a confirmed one, but nothing is
		// deleted.
		mDialog.close();
    }
}
