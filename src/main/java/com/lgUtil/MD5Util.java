package com.lgUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Password hashing: lowercase hex MD5 of the UTF-8 text, the form the cloud stores. */
public class MD5Util
{
  public static String MD5D(String text)
  {
    if (text == null)
      return "";
    try
    {
      byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : d)
        sb.append(String.format("%02x", b & 0xff));
      return sb.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      return "";
    }
  }
}
