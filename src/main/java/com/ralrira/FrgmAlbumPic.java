/*
 * Shows the media files for one album tab, chosen by mAFTag, in a sectioned grid. onCreateView
 * builds the grid adapter and fills it from the entries of fixed storage folders. It then lays out
 * the grid and empty view from screen metrics and reports onLoadComplete to EvenCbk. A tap either
 * toggles selection in edit mode or opens a photo viewer, video player or path activity for the
 * item. Delete asks for confirmation through the shared lxDialog, and the commit callback removes
 * the selected items. Share and confirmed delete both leave edit mode and call
 * onSetListEditEnable(true). mAFTag and EvenCbk are public and read while the view is built, so
 * they must be set before onCreateView runs.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.activity.ActivityCarPath;
import com.activity.ActivityLcPlay;
import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.torsavik.ActPhoto;
import com.lxSectionGridView.lxGridLib.sghGridView;
import com.lxSectionGridView.lxGridView.lgGridApt;
import com.lxSectionGridView.lxGridView.lgGridItem;
import com.elveNia.lxDialog;
import com.elveNia.lxEmptyView;
import com.suntekcam.mykj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

public class FrgmAlbumPic extends Fragment implements
		lxDialog.Callback ,
		lgGridApt.SectionBtnCbk,
		sghGridView.OnHeaderClickListener,
		AdapterView.OnItemClickListener
{
	private static final String TAG = "FrgmAlbumPic";
	private  Activity mAct = null;
	//--------------Index变量--------------------------
	public static final float TVHSl = 0.11f;
	/**
	 * Fraction of screen height used for margins; half of it is applied per side, e.g. a 1920 px
	 * tall screen gives 0.0125*1920 = 24 px.
	 */
	public static final float IndSl = 0.025f;
	/**
	 * Selects the source folders, the empty-view text and what a tap opens; eNil matches none of
	 * them, so nothing loads.
	 */
	public FrgmMainAlbum.eFTag mAFTag = FrgmMainAlbum.eFTag.eNil;
	/**
	 * May stay null; every call through it is null-checked.
	 */
	public AlbumEvenCbk 	EvenCbk = null;
	private lxEmptyView EmptyView  = null;
	//---------------GridView-------------
	public sghGridView 	mGridView;
	private lgGridApt GridAdp = null;
//-----------------------------------------------------------------------
@Override public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mAct=getActivity();
}

/**
 * The empty view is inset on all four sides, while the grid is inset only left and right and takes
 * the full pager height. Example with 1080x1920: x = 24, w = 1032, and the empty view's h = PagerH
 * - 48. Needs EmptyView and mGridView already found.
 */
public void layoutSubviews()
{
	DisplayMetrics dm = getResources().getDisplayMetrics();
	float Wmx = dm.widthPixels;
	float Hmx = dm.heightPixels;
	float PagerH = FrgmMainAlbum.VPagerH;
	// The cloud picture tab takes its height from the cloud pager instead of the album pager.
	if(mAFTag == FrgmMainAlbum.eFTag.eClPic)
		PagerH = FrgmMainCloud.VPagerH;
	float x = 0;
	float y = 0;
	float w = 0;
	float h = 0;

	//空视图
	x=IndSl/2.0f*Hmx;
	y=IndSl/2.0f*Hmx;
	w=Wmx-x*2.0f;
	h=PagerH-y*2.0f;
	lgUtil.setViewFLayout(x,y,w,h,EmptyView);

	//列表视图
	x=IndSl/2.0f*Hmx;
	y=0;
	w=Wmx-x*2.0f;
	h=PagerH;
	lgUtil.setViewFLayout(x,y,w,h,mGridView);
}
//--------列表视图----------------------------------

@Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
{
	View view=inflater.inflate(R.layout.frgm_album_pic,container,false);
	DisplayMetrics dm = getResources().getDisplayMetrics();
	float Wmx = dm.widthPixels;
	float Hmx = dm.heightPixels;
	Log.i(TAG, "onCreateView: "+TVHSl+"  "+(TVHSl*Hmx));
	InitGridView(view,Wmx,Hmx);
	return view;
}

/**
 * Order matters: the adapter exists before onLoadFileItem fills it, the list is loaded before
 * setAdapter, and layout and onLoadComplete run only after both views are found.
 */
private void		InitGridView(View view,float Wmx,float Hmx)
{
	DisplayMetrics dm = getResources().getDisplayMetrics();
	// Tablets get 4 columns, phones 3.
	int GVCls = lgUtil.isPad(mAct)?4:3;
	// Same per-side margin as in layoutSubviews, e.g. 24 px on a 1920 px tall screen.
	int GVHsp = (int)(IndSl/2.0f*dm.heightPixels);
	// The factor .0f makes the vertical spacing always 0.
	int GVVsp = (int)(IndSl/1.0f*.0f);
	//当文件夹为空时提示文字
	int EmptyTxtId = R.string.HMsg_EmptyText;
	switch ( mAFTag )
	{
		case eLcPic:		EmptyTxtId = R.string.HMsg_EmptyImgText; break;
		case eLcRec:		EmptyTxtId = R.string.HMsg_EmptyRecText; break;
		case eLcLoc:		EmptyTxtId = R.string.HMsg_EmptyLokText; break;
		case eLcPat:		EmptyTxtId = R.string.HMsg_EmptyPatText; break;
		case eClPic:		EmptyTxtId = R.string.HMsg_EmptyImgText; break;
	}
	EmptyView = view.findViewById(R.id.FrgmAlbumPicEmptyView);
	EmptyView.set(R.mipmap.blank_photo_bg,getString(EmptyTxtId));

	mGridView = view.findViewById(R.id.FrgmAlbumGridView);
	mGridView.setNumColumns(GVCls);
	mGridView.setHorizontalSpacing(GVHsp);
	mGridView.setVerticalSpacing(GVVsp);
	GridAdp = new lgGridApt(mAct,mGridView);
	onLoadFileItem();						//加载要显示的列表
	GridAdp.Interface = this;				//接口
	mGridView.setAdapter(GridAdp);
	mGridView.setOnHeaderClickListener(this);
	mGridView.setOnItemClickListener(this);
	Log.w(TAG, "InitGridView: ["+mAFTag+"] 加载列表:"+GridAdp.getCount());

	//布局列表视图
	layoutSubviews();
	if(EvenCbk!=null) EvenCbk.onLoadComplete(this);
}

@Override public void onAttach(Context context) {
	super.onAttach(context);
}

@Override public void onDetach() {
	super.onDetach();
}

@Override public void onHiddenChanged(boolean hidden) {
	super.onHiddenChanged(hidden);
	Log.d(TAG, "onHiddenChanged: "+hidden);
}

/**
 * Only shows the confirmation prompt; the deletion itself runs in onlxDialogCommit when it returns
 * eDialogMsgDel.
 */
public void		onDelete()
{
	Log.i(TAG, "onDelete: ");
	mDialog.showPrompt(mAct,this,eDialogMsgDel,getString(R.string.lgDPrompt_MakeSureDelFile));
}

/**
 * Recording and lock tabs share one video, the first selected item whose file exists. The picture
 * tab shares every selected path. The early returns below also skip leaving edit mode.
 */
public void		onShear()
{
	Log.i(TAG, "onShear: "+mAFTag);
	if(GridAdp==null) return;
	if(GridAdp.getCount()<1) return;

	//分享第一个选中且存在的视频
	if(	mAFTag==FrgmMainAlbum.eFTag.eLcRec ||
			mAFTag==FrgmMainAlbum.eFTag.eLcLoc )
	{
		String Path=null;
		for(lgGridItem it : GridAdp.getList())
		{
			if(	it==null ) continue;
			if(	it.IsSel && LgFile.IsExists(it.path) )
			{
				Path=it.path;
				break;
			}
		}
		// No selected item with an existing file: return while still in edit mode.
		if(Path==null) return;
		lgUtil.ShareVideos(mAct,Path,getString(R.string.AlbumChooserTitle_Share));
	}
	else if(mAFTag==FrgmMainAlbum.eFTag.eLcPic)
	{
		ArrayList<String> PathArray = new ArrayList<>();	//分享路径
		for(lgGridItem it : GridAdp.getList())
		{
			if( it==null ) continue;
			if(it.IsSel)
				PathArray.add(it.path);
		}
		// Called even when nothing is selected, with an empty list, and without checking that the
		// files exist.
		lgUtil.ShareImages(mAct,PathArray,getString(R.string.AlbumChooserTitle_Share));			//分享图片
	}

	if(GridAdp!=null)
		GridAdp.setEdit(false);
	if(EvenCbk!=null)
		EvenCbk.onSetListEditEnable(true);
}

/**
 * Does nothing until the view has been created; otherwise reloads the list in place and reports
 * completion again.
 */
public	void	onReLoad()									//刷新tab
{
	if(GridAdp==null) return;
	onLoadFileItem();						//加载要显示的列表
	GridAdp.notifyDataSetChanged();
	Log.w(TAG, "onReLoad: ["+mAFTag+" ]重载列表"+GridAdp.getCount());
	if(EvenCbk!=null) EvenCbk.onLoadComplete(this);
}

/**
 * Each local tab gathers the entries of its SD and Cu folders. Recordings and pictures also append
 * their local root folder itself. getFolderPaths returns null only when given no paths, so these
 * branches always load. Other tags, including eClPic, load nothing here.
 */
private void	onLoadFileItem()			//加载要显示的列表
{
	if(mAFTag==FrgmMainAlbum.eFTag.eLcRec){
		List<String> Pathes = getFolderPaths(lxIpc.SdRecPath,lxIpc.CuRecPath);		//SD/Cu文件夹路径，
		if(Pathes!=null)
		{
			// Added as one path, not expanded into its entries like the folders above.
			Pathes.add(lxIpc.LcRecPath);											//全部视频路径
			GridAdp.LoadFileItem(Pathes, lgGridItem.lgFType.REC);							//加载要显示的列表
		}
	}
	else if(mAFTag==FrgmMainAlbum.eFTag.eLcLoc){
		List<String> Pathes = getFolderPaths(lxIpc.SdLokPath);
		if(Pathes!=null)
		{
			GridAdp.LoadFileItem(Pathes, lgGridItem.lgFType.REC);							//加载要显示的列表
		}
	}
	else if(mAFTag==FrgmMainAlbum.eFTag.eLcPic){
		List<String> Pathes = getFolderPaths(lxIpc.SdPicPath,lxIpc.CuPicPath);
		if(Pathes!=null)
		{
			Pathes.add(lxIpc.LcPicPath);
			GridAdp.LoadFileItem(Pathes, lgGridItem.lgFType.PIC);
		}
	}
	else if(mAFTag==FrgmMainAlbum.eFTag.eLcPat){
		List<String> Pathes = getFolderPaths(lxIpc.SdCarPath,lxIpc.CuCarPath);
		if(Pathes!=null)
			GridAdp.LoadFileItem(Pathes, lgGridItem.lgFType.CAR);
	}
}

/**
 * Unlike the helpers below, assumes GridAdp exists, so it must not be called before onCreateView.
 */
public	void			setList(lxIpc.lxFList List)			{ GridAdp.setList(List); }		//设置列表
/**
 * Besides returning the count, shows the empty view when the count is 0 and hides it otherwise.
 */
public	int				getItemCount()
{
	int count = 0;
	if(GridAdp!=null) count = GridAdp.getCount();
	if(EmptyView !=null)
		EmptyView.setVisibility(count>0?View.GONE:View.VISIBLE);
	return count;
}		//获取条目数
/**
 * With no adapter, setAllSel, hasNotSel and setEdit return false, while IsContiue returns true
 * (not editing).
 */
public	boolean						setAllSel(int IsSel)									{ return GridAdp!=null && GridAdp.setAllSel(IsSel); }
public	boolean						hasNotSel()												{ return GridAdp!=null && GridAdp.hasNotSel(); }
public	boolean						IsContiue()												{ return GridAdp==null || GridAdp.isEdit()==false; }
public	boolean						setEdit(int isEdit)										{ return GridAdp!=null && GridAdp.setEdit(isEdit); }

//取子文件夹(遍历文件夹)
private  List<String>	getFolderPaths(String...Paths)
{
	if(Paths == null || Paths.length < 1) return null;
	List<String> ChdPath = new ArrayList<>();
	for(String path:Paths)
	{
		if (!lgGridItem.FileIsExists(path))
		{
			Log.e(TAG,"件夹路径 异常/不存在："+path);
			continue;
		}
		File targetFile = new File(path);
		if(!targetFile.isDirectory())
		{
			Log.e(TAG,"不是文件夹路径："+path);
		}
		else
		{
			// list() gives null if the directory cannot be read; that folder then adds nothing.
			String[] paths = targetFile.list();
			if(paths!=null)
			{//遍历目标文件夹下的子文件夹
				Log.i(TAG, "加载路径: ["+paths.length+"] : "+path);
				for(String value:paths)
				{
					if(value==null || value.equals("")) continue;
					String cpath = lgUtil.getFolderPath(path,value);
					ChdPath.add(cpath);
				}
			}
		}
	}
	return ChdPath;
}


//为下面条目添加HeaderId
private  List<lgGridItem>	generateHeaderId(List<lgGridItem> ItemList)
{
	//这里需要保证相同的Title，对应的HeaderId必须相同，HeaderList没有重复元素
	Map<String,Integer> setTitle = new HashMap<>();
	ListIterator<lgGridItem> iterator = ItemList.listIterator();
	int InitId =1;
	while (iterator.hasNext()) {
		lgGridItem it = iterator.next();
		String Title = it.title;
		if(!setTitle.containsKey(Title)){
			it.headerId=InitId;
			setTitle.put(Title,InitId);
			InitId += 1;
		}else{
			it.headerId=setTitle.get(Title);
		}
	}
	return ItemList;
}



/**
 * Describe: ---------------------lgGridApt Interface----------------------------
 */
@Override public void onlgGridAptSectionBtnCbk(lgGridApt mAdp, lgGridApt.HvHolder holder)
{
	if( GridAdp==null ) return;
	if(GridAdp.isEdit()==false || holder==null ) return;
	GridAdp.setSectionSel(holder.Section,(GridAdp.sectionIsAllSel(holder.Section))==false ? 1 : 0);
	GridAdp.notifyDataSetChanged();
	if(EvenCbk!=null) EvenCbk.onSetBtmViewEnable(GridAdp.hasSel());
}


/*
        Describe:	------------------GridView
	*/
@Override public void onHeaderClick(AdapterView<?> adapterView, View view, long index) {}

/**
 * The view tag must be a VHolder, but it is only used for logging. In edit mode a tap toggles the
 * item's selection. Otherwise it opens the activity for the tab.
 */
@Override public void onItemClick(AdapterView<?> pview, View view, int position, long index)
{
	if( GridAdp==null ) return;
	lgGridApt.VHolder holder = (lgGridApt.VHolder)view.getTag();
	Log.w(TAG, "onItemClick V: "+holder.toString());
	lgGridItem it = (lgGridItem)GridAdp.getItem(position);
	if(it==null)
	{ Log.e(TAG,"onItemClick: "+position+"越界, "+GridAdp.getCount());
		return;
	}
	//编辑模式
	if(GridAdp.isEdit())
	{
		it.IsSel = !it.IsSel;
		GridAdp.notifyDataSetChanged();
		boolean hasSel = GridAdp.hasSel();
		if(EvenCbk!=null)
			EvenCbk.onSetBtmViewEnable(hasSel);
		return;
	}
	//普通点击

	Bundle b=null;
	switch (mAFTag)
	{
		case eLcPic:
		case eClPic:
			try	//图片
			{
				// The viewer gets the tapped path plus the whole path list. It is started for
				// result so that onActivityResult refreshes the grid afterwards.
				b = new Bundle();
				b.putBoolean(ActPhoto.eHasBtmBtnKey,true);
				b.putString(ActPhoto.eCurSelItem,it.path);
				b.putSerializable(ActPhoto.ePathListKey,GridAdp.getPathArray());//传递文件列表
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Intent mIntent = new Intent(mAct, ActPhoto.class);//启动Activity
			// Reuses a viewer already on top of the task instead of stacking a new one.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(b!=null) mIntent.putExtras(b);
			startActivityForResult(mIntent,eRequestCode);
			break;
		case eLcRec:
			b = new Bundle();
			b.putString(ActivityLcPlay.eVideoPathKey,it.path);
			lgUtil.GotoActivity(mAct,ActivityLcPlay.class,b);
			break;
		case eLcLoc:
			b = new Bundle();
			b.putString(ActivityLcPlay.eVideoPathKey,it.path);
			lgUtil.GotoActivity(mAct, ActivityLcPlay.class,b);
			break;
		case eLcPat:
			b = new Bundle();
			// Clears the shared manager's mIpc before opening the path screen with an empty
			// download path, id 0, offset 0 and the item's path as the save path.
			lxManager.getInstance().mIpc = null;
			b.putString (ActivityCarPath.eDlPathKey,"");
			b.putInt	(ActivityCarPath.eDlFidKey,0);
			b.putLong	(ActivityCarPath.eDlOfsetKey,0);
			b.putString	(ActivityCarPath.eSavePathKey,it.path);
			lgUtil.GotoActivity(mAct, ActivityCarPath.class,b);
			break;
	}
}
public  static  final int	eRequestNull = 0x000;
/**
 * Used only for the photo viewer launch and matched in onActivityResult.
 */
public  static  final int	eRequestCode = 0x100;

/**
 * Refreshes on any result code, since only the request code is checked.
 */
@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if(requestCode == eRequestCode)
	{//图片浏览返回后刷新列表
		if(GridAdp!=null) GridAdp.Updata();
	}
	Log.w(TAG, String.format(Locale.ENGLISH,"图片浏览 返回: 0x%x", requestCode));
}

/**
 * Describe:	--------------------删除回调----------------------------
 */
@Override	public	boolean	onDeleteCloudFile(StringBuffer Path) {
	return true;
}

/**
 * Evaluates to 101; ties the delete prompt to its commit callback.
 */
private static  final   int	eDialogMsgDel = 100*1+1;
/**
 * Shared instance fetched when the fragment is constructed.
 */
private  lxDialog mDialog = lxDialog.getInstance();					//提醒框(删除 通知)
@Override public void onlxDialogDismiss(int ReqId) {}
@Override public void onlxDialogTimeOut(int ReqId) { }
/**
 * Only the delete prompt is handled. It deletes the selected items, leaves edit mode, re-enables
 * list editing and closes the dialog; other ids are ignored.
 */
@Override public void onlxDialogCommit(int ReqId) {
	if(ReqId == eDialogMsgDel)//确定删除
	{
		 if(GridAdp!=null)
		 {
			GridAdp.delSelItem();//删除
			GridAdp.setEdit(false);
		 }
		if(EvenCbk!=null) EvenCbk.onSetListEditEnable(true);
		mDialog.close();
	}
}
@Override public void onlxDialogCancel(int ReqId) { }
@Override public void onlxDialotChose(int ReqId,Map.Entry<String, Integer> entry) { }
}
