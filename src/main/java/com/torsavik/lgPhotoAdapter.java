package com.torsavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lgProLib.lxIpc;
import com.lgUtil.HttpRequest;
import com.lxSectionGridView.lxGridView.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the photo viewer. A path is a local file; a device path whose copy sits in the save
 * folder; or a cloud URL, fetched once into lxIpc.DlTmpPath under its own name, in a folder kept
 * for its remote folder. delItem removes a page and deletes the local file behind it.
 */
public class lgPhotoAdapter extends PagerAdapter
{
  private final Context mCtx;
  private final List<String> mList = new ArrayList<>();
  private String SaveFolder = null;
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  public lgPhotoAdapter(Context ctx)
  {
    mCtx = ctx;
  }

  /** Copies the list, since delItem changes it. */
  public void setList(List<String> list, String saveFolder)
  {
    mList.clear();
    if (list != null)
      mList.addAll(list);
    SaveFolder = saveFolder;
    notifyDataSetChanged();
  }

  public List<String> getList()
  {
    return mList;
  }

  public int getIndex(String path)
  {
    return (path == null) ? -1 : mList.indexOf(path);
  }

  public String GetItem(int idx)
  {
    return (idx < 0 || idx >= mList.size()) ? null : mList.get(idx);
  }

  private static boolean isUrl(String p)
  {
    return p.startsWith("http://") || p.startsWith("https://");
  }

  /** The local file shown for a path. */
  public String getLocalPath(String p)
  {
    if (p == null)
      return null;
    String name = p.substring(p.lastIndexOf('/') + 1);
    if (isUrl(p))
      return lxIpc.DlTmpPath + "/" + Integer.toHexString(p.substring(0, p.lastIndexOf('/')).hashCode()) + "/" + name; // the file ActPhoto shares
    if (SaveFolder != null && !new File(p).exists())
      return new File(SaveFolder, name).getPath();
    return p;
  }

  /** Removes page idx; a local file (not a cloud copy) is deleted as well. */
  public void delItem(int idx)
  {
    String p = GetItem(idx);
    if (p == null)
      return;
    mList.remove(idx);
    if (!isUrl(p))
      new File(getLocalPath(p)).delete();
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return mList.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }

  @Override
  public int getItemPosition(Object object)
  {
    return POSITION_NONE;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    final ImageView iv = new ImageView(mCtx);
    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    final String p = mList.get(position);
    final String local = getLocalPath(p);
    iv.setTag(local);
    container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    final int size = Math.max(mCtx.getResources().getDisplayMetrics().widthPixels, 1);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        if (isUrl(p) && !new File(local).exists())
          fetch(p, local);
        final Bitmap b = NativeImageLoader.decodeFile(local, size);
        mHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (b != null && local.equals(iv.getTag()))
              iv.setImageBitmap(b);
          }
        });
      }
    }).start();
    return iv;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    View v = (View) object;
    v.setTag(null);
    container.removeView(v);
  }

  private static void fetch(String url, String to)
  {
    File tmp = new File(to + ".part");
    if (new HttpRequest().DoDownload(url, tmp.getPath(), null, null) == 1)
      tmp.renameTo(new File(to));
  }
}
