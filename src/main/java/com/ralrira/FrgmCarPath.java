/*
 * Shows a list of lxIpc.lxFItem entries through a DLItemAdapter, positioned from screen metrics. A
 * tap toggles selection in edit mode and reports whether anything is selected; otherwise it goes
 * to onDlListItemClick. When the fragment is hidden, a handler message hides the main view; a show
 * cancels that message. onDelete removes the selected rows without a prompt, and onReLoad only
 * reports completion to EvenCbk.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.adapter.DLItemAdapter;
import com.lgProLib.lxIpc;
import com.lgUtil.lgUtil;
import com.suntekcam.mykj.R;

import java.lang.ref.WeakReference;

public class FrgmCarPath extends Fragment implements
		AdapterView.OnItemClickListener
{
	private static final String TAG = "FrgmCarPath";
	private Activity            mAct    = null;
	public  FrgmMainAlbum.eFTag mAFTag  = FrgmMainAlbum.eFTag.eNil;

	public  AlbumEvenCbk        EvenCbk = null;
	/**
	 * Root container that the handler sets to GONE after a hide.
	 */
	private FrameLayout         MainView;
	//--------------Index变量--------------------------
	public static final  float TVHSl = 0.11f;
	public static final  float IndSl = 0.025f;
	//---------------GridView-------------
	private ListView    mListView;
	public  DLItemAdapter mAdapter;

	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		mAct = getActivity ( );
	}

	@Override
	public View onCreateView ( @NonNull LayoutInflater inflater , ViewGroup container ,
	                           Bundle savedInstanceState ) {
		Log.e ( TAG , "onCreateView: " );
		View view = inflater.inflate ( R.layout.frgm_carpath , container , false );
		findView ( view );
		dmSize = getResources ( ).getDisplayMetrics ( );
		float Wmx = dmSize.widthPixels;
		float Hmx = dmSize.heightPixels;
		float x , y , w , h;
		int   h2;

		//列表视图
		float PagerH = FrgmMainAlbum.VPagerH;
		// Inset on all sides, e.g. 24 px on a 1920 px tall screen, so the list height is PagerH -
		// 48.
		x = IndSl / 2.0f * Hmx;
		y = IndSl / 2.0f * Hmx;
		w = Wmx - x * 2.0f;
		h = PagerH - y * 2.0f;
		// Row divider is the same as the margin.
		h2 = (int) (IndSl / 2.0f * Hmx);
		lgUtil.setViewFLayout ( x , y , w , h , mListView );
		mListView.setDividerHeight ( h2 );
		mListView.setOnItemClickListener ( this );
		mListView.setVerticalScrollBarEnabled ( true );
		// Created after the list is laid out and attached at once; onLoadComplete is then reported
		// before the view is returned.
		mAdapter = new DLItemAdapter ( mAct , mListView );

		mListView.setAdapter ( mAdapter );
		if ( EvenCbk != null ) { EvenCbk.onLoadComplete ( this ); }
		return view;
	}


	@Override
	public void onAttach ( Context context ) {
		super.onAttach ( context );
	}

	@Override
	public void onDetach ( ) {
		super.onDetach ( );
	}

	@Override
	public void onHiddenChanged ( boolean hidden ) {
		super.onHiddenChanged ( hidden );
		if ( hidden ) {
			// Hiding is deferred by 210 ms through the handler; showing is
			// immediate.
			mHandler.sendEmptyMessageDelayed ( MyHandler.elgHiddenView , 210 );
		}
		else {
			// Drops a pending hide so that a quick hide then show leaves the view visible.
			mHandler.removeMessages ( MyHandler.elgHiddenView );
			MainView.setVisibility ( View.VISIBLE );
		}
	}

	//--------列表视图----------------------------------
	private DisplayMetrics dmSize;
	/**
	 * Built at field initialisation, so it runs on the Looper of the thread that constructs the
	 * fragment.
	 */
	private Handler        mHandler = new MyHandler(this);
	/**
	 * Static, holding only a weak reference, so delayed messages do not keep the fragment alive.
	 */
	private static class MyHandler extends Handler
	{
		private static final int    elgHiddenView = 3;
		private static final String BundleBufKey  = "lxBuf[]";
		private WeakReference<FrgmCarPath> FrgmObj = null;

		private MyHandler ( FrgmCarPath obj ) {
			FrgmObj = new WeakReference<> ( obj );
		}

		/**
		 * Describe: 发送Handler 消息
		 */
		public void lxSendMessage ( int what , int arg1 , int arg2 , Object obj , byte[] buf ) {
			Message message = new Message ( );
			message.what = what;
			message.arg1 = arg1;
			message.arg2 = arg2;
			message.obj = obj;
			if ( buf != null && buf.length > 0 ) {
				Bundle bundle = new Bundle ( );
				bundle.putByteArray ( BundleBufKey , buf );
				message.setData ( bundle );
			}
			else {
				message.setData ( new Bundle ( ) );
			}
			sendMessage ( message );
		}

		@Override
		public void handleMessage ( Message msg ) {//实时处理消息
			super.handleMessage ( msg );
			FrgmCarPath obj = FrgmObj.get ( );
			// The fragment has been collected, so the message is dropped.
			if ( obj == null || msg == null ) return;
			Bundle data = null;
			Log.d ( TAG , "handleMessage: 是否主线程:" + (( Looper.myLooper ( ) == Looper.getMainLooper ( ) ) ? 1 : 0) + "   msg.what:" + msg.what );
			data = msg.getData ( );
			if ( data != null ) {
				data.getByteArray ( BundleBufKey );
			}
			switch ( msg.what ) {
				// Only the hide message is handled; other what values are ignored.
				case elgHiddenView : obj.MainView.setVisibility ( View.GONE ); break;
			}
		}
	}

	private void findView ( View mView ) {
		if ( mView == null ) return;
		MainView = mView.findViewById ( R.id.FrgmCatPathMainView );
		mListView = mView.findViewById ( R.id.FrgmCatPathListView );
	}


	/**
	 * Null items are ignored.
	 */
	private void onDlListItemClick ( lxIpc.lxFItem item ) {
		if ( item == null ) return;
		switch ( mAFTag ) {
			case eLcPat :
				Log.e ( TAG , "onDlListItemClick: 未实现" );
				break;
		}
	}

	@Override
	public void onItemClick ( AdapterView<?> adptView , View view , int pos , long id ) {
		DLItemAdapter adp = (DLItemAdapter) adptView.getAdapter ( );
		if ( adptView.getId ( ) == R.id.FrgmCatPathListView ) {
			lxIpc.lxFItem item = (lxIpc.lxFItem) adp.getItem ( pos );
			if ( item == null ) return;
			if ( adp.isEdit ( ) ) {
				item.IsSel = !item.IsSel;
				adp.updataLvItem ( pos , mListView );
				if ( EvenCbk != null ) EvenCbk.onSetBtmViewEnable ( mAdapter.hasSel ( ) );
			}
			else {
				onDlListItemClick ( item );
			}
			Log.i ( TAG , "onItemClick: " + (adp.isEdit ( ) ? "选中" : "点击") + "  " + mAFTag + " " + item.toString ( ) );
		}
	}

	//-------------------------------------------------------------------------------------------------------------------------
	public void onDelete ( ) {
		Log.i ( TAG , "onDelete: " );
		if ( mAdapter == null ) return;
		mAdapter.delSelItem ( );
		mAdapter.setEdit ( false );
	}

	public void onShear ( ) {
		Log.i ( TAG , "onShear: " );
	}

	/**
	 * Does not reload any data; when the adapter exists it only reports completion again.
	 */
	public void onReLoad ( ) {
		if ( mAdapter == null ) return;
		Log.w ( TAG , "onReLoad: 重载列表" );
		if ( EvenCbk != null ) EvenCbk.onLoadComplete ( this );
	}


}
