/*
 * Shows a single latest frame, scaled to fit the view and centred, and lets the user pinch-zoom it
 * between 1x and 4x. The frame can come from decoding threads, so the mFrame reference is swapped
 * and read under the view's own lock. All three input paths end in onDrawd(Bitmap), which stores
 * the frame and posts a redraw; onDraw then takes the frame under the lock and draws it through a
 * matrix. The H.264 path owns a MediaCodec, created for the current frame size and released on
 * detach or on the first error. Touch events feed a tap detector and a pinch detector, which
 * report to the optional callback.
 */
package com.lxGlView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The live-view surface. It draws the last frame it was handed, fitted and centred, zoomable by
 * pinching. Frames come as Bitmaps (JPEG streams), raw ARGB/RGB565 buffers, or H.264 access units
 * decoded with MediaCodec where the device has a decoder (otherwise they are dropped).
 */
public class lxGlView extends View
{
  private static final String TAG = "lxGlView";

  public interface onCallback
  {
    /** ev 1: a single tap. */
    void lxGlViewTouchEvenCbk(lxGlView view, int ev);

    void lxGlViewScaleChangeCbk(lxGlView view);
  }

  public onCallback Interface = null;

  private Bitmap mFrame = null;
  /**
   * Pinch zoom factor on top of the fit-to-view scale, kept within 1.0 to 4.0 by onScale.
   */
  private float Scale = 1.0f;
  private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Matrix mMatrix = new Matrix();
  private GestureDetector mTap;
  private ScaleGestureDetector mPinch;
  /**
   * Decoder state; CodecW and CodecH record the size it was configured for. CodecFailed stays true
   * once set, so H.264 input is ignored from then on.
   */
  private MediaCodec mCodec = null;
  private int CodecW = 0, CodecH = 0;
  private boolean CodecFailed = false;

  public lxGlView(Context context)
  {
    super(context);
    Init(context);
  }

  public lxGlView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }

  public lxGlView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }

  private void Init(Context c)
  {
    // onDown must return true, or the detector drops the rest of the gesture and
    // onSingleTapConfirmed never fires.
    mTap = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener()
    {
      @Override
      public boolean onDown(MotionEvent e)
      {
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e)
      {
        if (Interface != null)
          Interface.lxGlViewTouchEvenCbk(lxGlView.this, 1);
        return true;
      }
    });
    mPinch = new ScaleGestureDetector(c, new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
      @Override
      public boolean onScale(ScaleGestureDetector d)
      {
        // Scales multiply, so each pinch builds on the previous zoom. For example, 3.5 * 1.2 = 4.2
        // is clamped to 4.0, and 1.1 * 0.8 = 0.88 is clamped to 1.0.
        Scale = Math.max(1.0f, Math.min(4.0f, Scale * d.getScaleFactor()));
        invalidate();
        if (Interface != null)
          Interface.lxGlViewScaleChangeCbk(lxGlView.this);
        return true;
      }
    });
  }

  /** Shows a decoded frame; callable from any thread. */
  public void onDrawd(Bitmap bmp)
  {
    if (bmp == null)
      return;
    // Only the reference swap is locked. The redraw is posted rather than invalidated directly, so
    // callers need not be on the UI thread.
    synchronized (this)
    {
      mFrame = bmp;
    }
    postInvalidate();
  }

  /** Shows a raw frame: ARGB_8888 when the buffer holds w*h*4 bytes, else RGB_565 for w*h*2. */
  public void onDrawd(byte[] buf, int w, int h)
  {
    if (buf == null || w <= 0 || h <= 0)
      return;
    // The format is chosen from the buffer length alone. For a 640x480 frame, 1,228,800 bytes or
    // more gives ARGB_8888, at least 614,400 gives RGB_565, and anything shorter is dropped.
    Bitmap.Config cfg = buf.length >= w * h * 4 ? Bitmap.Config.ARGB_8888 : buf.length >= w * h * 2 ? Bitmap.Config.RGB_565 : null;
    if (cfg == null)
      return;
    Bitmap b = Bitmap.createBitmap(w, h, cfg);
    // Only w*h*bytes-per-pixel bytes are wrapped, so extra trailing bytes in the buffer are
    // ignored.
    b.copyPixelsFromBuffer(ByteBuffer.wrap(buf, 0, w * h * (cfg == Bitmap.Config.ARGB_8888 ? 4 : 2)));
    onDrawd(b);
  }

  /** Decodes one H.264 access unit and shows any frame that comes out. */
  public synchronized void lgHwDecoderH264(byte[] buf, int w, int h, long pts)
  {
    if (buf == null || CodecFailed || w <= 0 || h <= 0)
      return;
    try
    {
      // A decoder is created on first use and again whenever the frame size changes, replacing the
      // old one.
      if (mCodec == null || w != CodecW || h != CodecH)
      {
        releaseCodec();
        mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        mCodec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h), null, null, 0);
        mCodec.start();
        CodecW = w;
        CodecH = h;
      }
      // Waits up to 10 ms for an input slot. If none frees up, this access unit is not queued and
      // is skipped.
      int in = mCodec.dequeueInputBuffer(10000);
      if (in >= 0)
      {
        ByteBuffer ib = mCodec.getInputBuffer(in);
        ib.clear();
        ib.put(buf);
        mCodec.queueInputBuffer(in, 0, buf.length, pts, 0);
      }
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      int out;
      // Drains without waiting every output buffer ready now. Frames from earlier input can come
      // out here, and each is converted and shown.
      while ((out = mCodec.dequeueOutputBuffer(info, 0)) >= 0)
      {
        Image img = mCodec.getOutputImage(out);
        Bitmap b = (img == null) ? null : toBitmap(img);
        if (img != null)
          img.close();
        // The output buffer goes back to the codec with render false, because frames are drawn
        // through a Bitmap, not a Surface.
        mCodec.releaseOutputBuffer(out, false);
        if (b != null)
          onDrawd(b);
      }
    }
    catch (Throwable e)
    {
      Log.w(TAG, "H.264 decoding unavailable: " + e);
      // Any failure, including a device without an AVC decoder, disables this path for the life of
      // the view.
      CodecFailed = true;
      releaseCodec();
    }
  }

  /**
   * Repacks a YUV 4:2:0 Image into NV21: the full Y plane first, then V and U interleaved at half
   * resolution (planes 2 and 1, in that order). It reads every sample through the row and pixel
   * strides, so padded or semi-planar layouts both work. The result goes through a JPEG at quality
   * 90 and is decoded back; a 640x480 frame needs 460,800 NV21 bytes.
   */
  private static Bitmap toBitmap(Image img)
  {
    int w = img.getWidth(), h = img.getHeight();
    byte[] nv21 = new byte[w * h * 3 / 2];
    Image.Plane[] p = img.getPlanes();
    int k = 0;
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        nv21[k++] = p[0].getBuffer().get(y * p[0].getRowStride() + x * p[0].getPixelStride());
    for (int y = 0; y < h / 2; y++)
      for (int x = 0; x < w / 2; x++)
      {
        nv21[k++] = p[2].getBuffer().get(y * p[2].getRowStride() + x * p[2].getPixelStride());
        nv21[k++] = p[1].getBuffer().get(y * p[1].getRowStride() + x * p[1].getPixelStride());
      }
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    new YuvImage(nv21, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 90, os);
    byte[] jpg = os.toByteArray();
    return BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
  }

  private void releaseCodec()
  {
    if (mCodec == null)
      return;
    // Errors from stop are swallowed so that mCodec is still nulled and a new decoder can be built
    // later.
    try
    {
      mCodec.stop();
      mCodec.release();
    }
    catch (Throwable ignored)
    {
    }
    mCodec = null;
  }

  /** Writes the frame on screen to a JPEG file: 0 on success, -1 with no frame or on failure. */
  public int lxSnapshot(int w, int h, String path)
  {
    Bitmap b;
    // The frame reference is copied under the lock, and the JPEG is written outside it so decoding
    // threads are not held up.
    synchronized (this)
    {
      b = mFrame;
    }
    if (b == null || path == null)
      return -1;
    try (FileOutputStream out = new FileOutputStream(path))
    {
      return b.compress(Bitmap.CompressFormat.JPEG, 95, out) ? 0 : -1;
    }
    catch (Exception e)
    {
      return -1;
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    // Taken under the same lock as lgHwDecoderH264, so the codec is never released in the middle
    // of a decode call.
    synchronized (this)
    {
      releaseCodec();
    }
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    // Every event goes to both detectors. Returning true keeps this view receiving the whole touch
    // stream.
    mPinch.onTouchEvent(ev);
    mTap.onTouchEvent(ev);
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    Bitmap b;
    synchronized (this)
    {
      b = mFrame;
    }
    if (b == null || getWidth() == 0 || getHeight() == 0)
      return;
    // Fits the frame inside the view, then applies the zoom. For a 1080x1920 view and a 1280x720
    // frame, min(0.84375, 2.667) = 0.84375.
    float s = Math.min(getWidth() / (float) b.getWidth(), getHeight() / (float) b.getHeight()) * Scale;
    mMatrix.reset();
    mMatrix.postScale(s, s);
    // Centres the scaled frame. In the example, 1280x720 becomes 1080x607.5 and is shifted down
    // (1920 - 607.5) / 2 = 656.25. When zoomed, the negative offsets crop the frame evenly on both
    // sides.
    mMatrix.postTranslate((getWidth() - b.getWidth() * s) / 2, (getHeight() - b.getHeight() * s) / 2);
    canvas.drawBitmap(b, mMatrix, mPaint);
  }
}
