/*
 * Loads thumbnails off the UI thread and keeps them in a process-wide memory cache sized in
 * kilobytes. loadNativeImage returns a cached bitmap at once. Otherwise it queues a decode on a
 * two-thread pool, stores the result, and posts the callback to the main thread. Local pictures
 * are sampled down by powers of two using a bounds-only first pass; remote pictures are fetched as
 * bytes and sampled the same way.
 */
package com.lxSectionGridView.lxGridView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import com.lgUtil.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnail loader and memory cache shared by the grids. Pictures are decoded down to about the
 * asked size; videos use the thumbnail lgUtil.createVideoThumb left in ".thumb" next to them, or
 * a frame taken from the file; http(s) paths are fetched.
 */
public class NativeImageLoader
{
  public interface NativeImageCallBack
  {
    void onImageLoader(Bitmap bitmap, String path);
  }

  private static NativeImageLoader Instance = null;

  private final LruCache<String, Bitmap> mCache;
  private final ExecutorService mPool = Executors.newFixedThreadPool(2);
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  private NativeImageLoader()
  {
    // The budget is one eighth of the maximum heap, in KB, capped at 65,536 KB. A 256 MB heap
    // gives 32,768 KB.
    int kb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, 64 * 1024);
    mCache = new LruCache<String, Bitmap>(kb)
    {
      @Override
      protected int sizeOf(String key, Bitmap b)
      {
        // Measured in KB to match the budget unit. A 300x300 ARGB bitmap counts 351.
        return b.getByteCount() / 1024;
      }
    };
  }

  public static synchronized NativeImageLoader getInstance()
  {
    if (Instance == null)
      Instance = new NativeImageLoader();
    return Instance;
  }

  /** The cached thumbnail, or null; then cb gets it on the main thread once decoded. */
  public Bitmap loadNativeImage(final String path, final boolean video, final int size, final NativeImageCallBack cb)
  {
    if (path == null)
      return null;
    // The size is part of the key, so the same path asked for at two sizes is cached twice.
    final String key = path + "#" + size;
    Bitmap b = mCache.get(key);
    if (b != null)
      return b;
    mPool.execute(new Runnable()
    {
      @Override
      public void run()
      {
        final Bitmap bm = decode(path, video, size);
        if (bm != null)
          mCache.put(key, bm);
        // The callback runs even when decoding failed, with a null bitmap.
        if (cb != null)
          mHandler.post(new Runnable()
          {
            @Override
            public void run()
            {
              cb.onImageLoader(bm, path);
            }
          });
      }
    });
    return null;
  }

  public void trimMemCache()
  {
    mCache.evictAll();
  }

  private static Bitmap decode(String path, boolean video, int size)
  {
    try
    {
      if (path.startsWith("http://") || path.startsWith("https://"))
        return video ? null : decodeBytes(HttpRequest.RequestBytes(path, null, 10000), size);
      if (video)
      {
        File f = new File(path);
        File th = new File(new File(f.getParentFile(), ".thumb"), f.getName() + ".jpg");
        if (th.exists())
          return decodeFile(th.getPath(), size);
        Bitmap b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        // A frame from the video is cropped and scaled to a size x size square.
        return b == null ? null : ThumbnailUtils.extractThumbnail(b, size, size);
      }
      return decodeFile(path, size);
    }
    catch (Throwable e)
    {
      return null;
    }
  }

  /**
   * Doubles the sample while the shorter side, divided by the next sample, is still at least size.
   * For 4000x3000 and size 300: 1500, 750 and 375 pass, and 187 does not, so the sample is 8 and
   * the shorter side 375.
   */
  private static int sample(BitmapFactory.Options o, int size)
  {
    int s = 1;
    while (size > 0 && Math.min(o.outWidth, o.outHeight) / (s * 2) >= size)
      s *= 2;
    return s;
  }

  /** The picture at path, sampled down while its shorter side stays at least size (size 0: full size). */
  public static Bitmap decodeFile(String path, int size)
  {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    // The bounds-only pass reads just the dimensions. If the file cannot be read, they are unset,
    // the sample stays 1, and the second decode returns null.
    BitmapFactory.decodeFile(path, o);
    o.inSampleSize = sample(o, size);
    o.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, o);
  }

  private static Bitmap decodeBytes(byte[] data, int size)
  {
    if (data == null)
      return null;
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, o);
    o.inSampleSize = sample(o, size);
    o.inJustDecodeBounds = false;
    return BitmapFactory.decodeByteArray(data, 0, data.length, o);
  }
}
