package com.lxSectionGridView.lxGridView;

import java.io.File;

/** One cell of the sectioned grid: a local file or a cloud file, grouped by its date title. */
public class lgGridItem
{
  public enum lgFType
  {
    REC, PIC, CAR,
  }

  /** Section title, the file's date as yyyy-MM-dd; equal titles share one headerId. */
  public String title = "";
  public long headerId = 0;
  /** Local file path, or the download URL of a cloud file. */
  public String path = null;
  /** Local copy of a cloud file. */
  public String savePath = null;
  public boolean IsSel = false;
  /** Cloud file id, -1 for local files. */
  public int fid = -1;
  public long time = 0;
  public lgFType type = lgFType.PIC;

  public boolean isVideo()
  {
    return type == lgFType.REC;
  }

  public static boolean FileIsExists(String path)
  {
    return path != null && !path.isEmpty() && new File(path).exists();
  }

  @Override
  public String toString()
  {
    return "lgGridItem{" + title + " #" + headerId + " " + path + (IsSel ? " sel" : "") + "}";
  }
}
