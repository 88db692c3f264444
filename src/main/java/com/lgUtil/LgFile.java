/*
 * Path checks that return false for a null path instead of throwing.
 */
package com.lgUtil;

import java.io.File;

/** File helpers. */
public class LgFile
{
  public static boolean createDir(String path)
  {
    if (path == null)
      return false;
    File f = new File(path);
    return f.isDirectory() || f.mkdirs();
  }

  public static boolean IsExists(String path)
  {
    return path != null && new File(path).exists();
  }
}
