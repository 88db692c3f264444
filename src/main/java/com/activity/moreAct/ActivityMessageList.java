/*
 * Hosts a FrgmMainMsg fragment that fills R.id.content_fragment and finishes the activity when the
 * fragment reports a back press. The activity registers itself with lgApplication in onCreate and
 * unregisters in onDestroy. While it is created, it computes two static heights for other code to
 * read: a bottom bar height and a fragment height. It also offers a spinner progress dialog that
 * callers show and hide by string resource id.
 */
package com.activity.moreAct;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.ralrira.FrgmMainMsg;
import com.lgUtil.lgUtil;
import com.suntekcam.mykj.R;

public class ActivityMessageList extends lgBaseActivity {
    public  interface onBackCbk {
        public  boolean onBackPressed ();
    }
    /**
     * Static fields, so every instance shares the values last computed by lgSetLayoutLand, and the
     * values remain after this activity is gone.
     */
    public  static float BotmViewH = 0, FrgmViewH = 0;
    private FrgmMainMsg msgFrgm = null;
    public  onBackCbk Interface = null;

    private ProgressDialog hudDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        msgFrgm = new FrgmMainMsg();
        // commit() only schedules the transaction, so the callback set just below is in place
        // before the fragment actually runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, msgFrgm).commit();

        msgFrgm.setAlbumFrgmBackCallBack(new FrgmMainMsg.FrgmMainMsgCallBack() {
            @Override
            public void onFrgmBackPressed() {
                onReturn();
            }
        });
        lgSetLayout();
    }


    private void onReturn() {
        finish();
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);

        super.onDestroy();
    }

    /**
     * The dialog is built once and then reused, and it cannot be cancelled by the user. If it is
     * already showing, the call returns and the new strId message is ignored.
     */
    public void showProgressDialog(int strId){
        if( hudDialog == null ) {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!hudDialog.isShowing()) {
            hudDialog.setMessage( this.getString(strId) );
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }


    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void hideProgressDialog(){
        Log.d("lgBaseActivity",".............22");
        if (hudDialog!=null && hudDialog.isShowing()){
            Log.d("lgBaseActivity",".............33");
            hudDialog.dismiss();
        }
    }

    /**
     * Both branches end in lgSetLayoutLand, so portrait and landscape produce the same values.
     */
    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean bPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (bPort)  lgSetLayoutPort(dm);
        else        lgSetLayoutLand(dm);
    }

    private void lgSetLayoutPort(DisplayMetrics dm) {
        lgSetLayoutLand(dm);
    }

    private void lgSetLayoutLand(DisplayMetrics dm) {
        boolean bIPX = lgUtil.isNotchScreen(this);
        float barH = lgUtil.getBarHeight(this);

        float height = dm.heightPixels;

        if (bIPX) {
            height += barH;
        }

        // The height is scaled by 49/667 and capped at 150 px. For example, 1334 px gives 98, the
        // interval becomes 98/15 ≈ 6.53, and BotmViewH ≈ 111.07. The cap applies from about 2042
        // px upward.
        float ShowH = 49 * height / 667;
        ShowH = Math.min(ShowH, 150);

        float interval = ShowH / 15;

        BotmViewH = ShowH + (2*interval);
        FrgmViewH = height;

        Log.d("lgBaseActivity", "lgSetLayoutLand:" + bIPX + " " + ShowH + "  " + barH);
    }
}
