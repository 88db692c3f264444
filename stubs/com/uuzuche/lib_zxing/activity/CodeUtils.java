/*
 * Stands in for CodeUtils of the zxing-library Android wrapper (com.uuzuche.lib_zxing), which the
 * registry does not serve. Only QR image creation is called; the encoding is done by ZXing core.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class CodeUtils
{
  /** A w x h QR code of text in black on white, with logo centred when given; null on failure. */
  public static Bitmap createImage(String text, int w, int h, Bitmap logo)
  {
    if (text == null || text.isEmpty() || w <= 0 || h <= 0)
      return null;
    try
    {
      Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
      BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
      int[] px = new int[w * h];
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
          px[y * w + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
      Bitmap b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
      if (logo != null)
      {
        b = b.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap l = Bitmap.createScaledBitmap(logo, w / 5, h / 5, true);
        new Canvas(b).drawBitmap(l, (w - l.getWidth()) / 2f, (h - l.getHeight()) / 2f, null);
      }
      return b;
    }
    catch (WriterException | IllegalArgumentException e)
    {
      return null;
    }
  }
}
