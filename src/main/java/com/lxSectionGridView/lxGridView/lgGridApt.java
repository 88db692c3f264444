/*
 * Provides the items and headers for sghGridView from one of two sources. Local folders are
 * scanned by extension, and cloud lists are taken from lxIpc. Both paths build lgGridItem records
 * and pass them to setItems, which sorts them and assigns header ids 1, 2, 3 in order of first
 * appearance, one per distinct day title. Selection lives in each item's IsSel and carries over a
 * reload only while in edit mode. getView draws cells as squares of the grid's column width and
 * loads their thumbnails through NativeImageLoader. Header buttons report back to Interface, which
 * decides whether the section gets selected or cleared.
 */
package com.lxSectionGridView.lxGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.lgUtil.lgUtil;
import com.lxSectionGridView.lxGridLib.sghGridView;
import com.suntekcam.mykj.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Adapter of the date-sectioned grid: local files from date folders (LoadFileItem) or a cloud
 * file list (setList), newest first, one section per day. In edit mode cells show a check mark
 * and each header a button that selects or clears its whole section through Interface.
 */
public class lgGridApt extends BaseAdapter implements sghGridView.HeadersAdapter
{
  public interface SectionBtnCbk
  {
    void onlgGridAptSectionBtnCbk(lgGridApt adp, HvHolder holder);

    /** Asked before selected cloud items are dropped by delSelItem; ids as in getCloudSelItems. */
    boolean onDeleteCloudFile(StringBuffer ids);
  }

  public static class HvHolder
  {
    /**
     * Section is the header's index in mHeaders, and HeaderId its id. Both are refreshed each time
     * getHeaderView binds the holder.
     */
    public int Section;
    public long HeaderId;
    TextView Title, Btn;
  }

  public static class VHolder
  {
    /**
     * The grid position and item last bound to this cell.
     */
    public int Position;
    public lgGridItem Item;
    ImageView Img, Play, Sel;
    TextView Name;

    @Override
    public String toString()
    {
      return "VHolder{" + Position + " " + Item + "}";
    }
  }

  /**
   * The extension lists used to filter local files by type and to tell cloud videos from pictures.
   */
  private static final String[] PicExt = {"jpg", "jpeg", "png", "bmp"};
  private static final String[] RecExt = {"mp4", "mov", "avi", "ts", "3gp", "mkv"};

  public SectionBtnCbk Interface = null;
  public boolean isCloudFile = false;

  private final Context mCtx;
  private final sghGridView mGrid;
  private final List<lgGridItem> mList = new ArrayList<>();
  private final List<Long> mHeaders = new ArrayList<>();
  private boolean Edit = false;
  private List<String> mFolders = null;
  private lgGridItem.lgFType mFType = lgGridItem.lgFType.PIC;
  /**
   * Only one source is active at a time: either mFolders or mFList is non-null, and Updata reloads
   * from that one.
   */
  private lxIpc.lxFList mFList = null;

  public lgGridApt(Context ctx, sghGridView grid)
  {
    mCtx = ctx;
    mGrid = grid;
  }

  // ------------------------------------------------------------------ input

  /**
   * Loads the files of the given folders, and of their sub-folders one level down, so a date
   * folder and the root holding date folders both work. Names starting with "." are skipped.
   */
  public void LoadFileItem(List<String> folders, lgGridItem.lgFType type)
  {
    mFolders = (folders == null) ? new ArrayList<String>() : new ArrayList<>(folders);
    mFType = (type == null) ? lgGridItem.lgFType.PIC : type;
    mFList = null;
    // Keyed by absolute path, so a file reached through two listed folders appears once.
    Map<String, lgGridItem> found = new LinkedHashMap<>();
    for (String p : mFolders)
    {
      File[] fs = (p == null) ? null : new File(p).listFiles();
      if (fs == null)
        continue;
      for (File f : fs)
      {
        if (f.getName().startsWith("."))
          continue;
        if (f.isDirectory())
        {
          File[] gs = f.listFiles();
          if (gs != null)
            for (File g : gs)
              addFile(found, g);
        }
        else
          addFile(found, f);
      }
    }
    setItems(new ArrayList<>(found.values()));
  }

  private void addFile(Map<String, lgGridItem> found, File f)
  {
    String n = f.getName();
    if (!f.isFile() || n.startsWith("."))
      return;
    if (mFType == lgGridItem.lgFType.PIC && !lgUtil.checkFType(n, PicExt))
      return;
    if (mFType == lgGridItem.lgFType.REC && !lgUtil.checkFType(n, RecExt))
      return;
    lgGridItem it = new lgGridItem();
    it.path = f.getAbsolutePath();
    it.type = mFType;
    it.time = f.lastModified();
    String dir = f.getParentFile() == null ? "" : f.getParentFile().getName();
    // A parent folder named with eight digits becomes the title split 4-2-2 with dashes
    // ("12345678" gives "1234-56-78"). Any other folder name falls back to the file's modification
    // day.
    it.title = dir.matches("\\d{8}") ? dir.substring(0, 4) + "-" + dir.substring(4, 6) + "-" + dir.substring(6) : day(it.time);
    found.put(it.path, it);
  }

  /** Shows a cloud file list; null empties the grid. */
  public void setList(lxIpc.lxFList fl)
  {
    mFList = fl;
    mFolders = null;
    List<lgGridItem> l = new ArrayList<>();
    if (fl != null)
    {
      for (lxIpc.lxFItem f : new ArrayList<>(fl.mList))
      {
        if (f == null)
          continue;
        lgGridItem it = new lgGridItem();
        // The cloud path is folder plus name, with null parts treated as empty. fTime is in
        // seconds and is scaled to milliseconds.
        it.path = (f.fPath == null ? "" : f.fPath) + (f.fName == null ? "" : f.fName);
        it.savePath = f.getSavePath();
        it.fid = f.getFid();
        it.time = f.fTime * 1000;
        it.title = day(it.time);
        it.type = lgUtil.checkFType(it.path, RecExt) ? lgGridItem.lgFType.REC : lgGridItem.lgFType.PIC;
        l.add(it);
      }
    }
    setItems(l);
  }

  /** Reloads from the same source, keeping the selection of items still there. */
  public void Updata()
  {
    if (mFolders != null)
      LoadFileItem(mFolders, mFType);
    else
      setList(mFList);
  }

  private void setItems(List<lgGridItem> l)
  {
    // The paths that are currently selected, saved before the list is replaced so the selection
    // can be matched up again by path.
    Set<String> sel = new HashSet<>();
    for (lgGridItem it : mList)
      if (it.IsSel)
        sel.add(it.path);
    Collections.sort(l, new Comparator<lgGridItem>()
    {
      @Override
      public int compare(lgGridItem a, lgGridItem b)
      {
        // Sorts newest first. yyyy-MM-dd titles compare as text in date order, then time breaks
        // ties, then path, descending throughout.
        int c = b.title.compareTo(a.title);
        if (c != 0)
          return c;
        c = Long.compare(b.time, a.time);
        return c != 0 ? c : b.path.compareTo(a.path);
      }
    });
    mList.clear();
    mHeaders.clear();
    Map<String, Long> ids = new LinkedHashMap<>();
    for (lgGridItem it : l)
    {
      Long id = ids.get(it.title);
      if (id == null)
      {
        // Because the list is sorted, equal titles sit together. The first section gets id 1, the
        // next 2, and so on, so a section's index in mHeaders is its id minus 1.
        id = (long) ids.size() + 1;
        ids.put(it.title, id);
        mHeaders.add(id);
      }
      it.headerId = id;
      it.IsSel = Edit && sel.contains(it.path);
      mList.add(it);
    }
    notifyDataSetChanged();
  }

  private static String day(long ms)
  {
    // Locale.ENGLISH keeps the digits ASCII, so titles compare and sort consistently.
    return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(ms));
  }

  // ------------------------------------------------------------------ edit and selection

  public List<lgGridItem> getList()
  {
    return mList;
  }

  public boolean isEdit()
  {
    return Edit;
  }

  /** Leaving edit mode clears the selection. Returns the new state. */
  public boolean setEdit(boolean edit)
  {
    Edit = edit;
    if (!edit)
      for (lgGridItem it : mList)
        it.IsSel = false;
    notifyDataSetChanged();
    return Edit;
  }

  /** 1 enters edit mode, 0 leaves it. */
  public boolean setEdit(int edit)
  {
    return setEdit(edit != 0);
  }

  /** 0 clears, 1 selects all, 3 selects all unless all are selected, then clears. Returns hasSel(). */
  public boolean setAllSel(int sel)
  {
    // 1 selects all. 3 selects all while any item is unselected and otherwise clears. 0 and any
    // other value clear.
    boolean all = (sel == 1) || (sel == 3 && hasNotSel());
    for (lgGridItem it : mList)
      it.IsSel = all;
    notifyDataSetChanged();
    return hasSel();
  }

  public boolean hasSel()
  {
    for (lgGridItem it : mList)
      if (it.IsSel)
        return true;
    return false;
  }

  public boolean hasNotSel()
  {
    for (lgGridItem it : mList)
      if (!it.IsSel)
        return true;
    return false;
  }

  private long sectionId(int section)
  {
    // A bad section index gives -1, which no item's header id equals.
    return (section < 0 || section >= mHeaders.size()) ? -1 : mHeaders.get(section);
  }

  /** sel 1 selects every item of the section, 0 clears them. */
  public void setSectionSel(int section, int sel)
  {
    // Does not notify the grid; the caller must refresh for the check marks to change.
    long id = sectionId(section);
    for (lgGridItem it : mList)
      if (it.headerId == id)
        it.IsSel = (sel == 1);
  }

  public boolean sectionIsAllSel(int section)
  {
    long id = sectionId(section);
    boolean any = false;
    for (lgGridItem it : mList)
    {
      if (it.headerId != id)
        continue;
      if (!it.IsSel)
        return false;
      any = true;
    }
    // A section with no items counts as not fully selected.
    return any;
  }

  /** Deletes the selected local files (with their thumbnail); cloud items are only dropped once Interface agrees. */
  public void delSelItem()
  {
    if (isCloudFile)
    {
      StringBuffer ids = getCloudSelItems();
      // Nothing happens if nothing is selected, no Interface is set, or the Interface declines.
      // The items are dropped only after the callback returns true.
      if (ids == null || Interface == null || !Interface.onDeleteCloudFile(ids))
        return;
    }
    List<lgGridItem> keep = new ArrayList<>();
    for (lgGridItem it : mList)
    {
      if (!it.IsSel)
      {
        keep.add(it);
        continue;
      }
      if (!isCloudFile && it.path != null)
      {
        File f = new File(it.path);
        f.delete();
        // Also removes the thumbnail that NativeImageLoader looks for in ".thumb" next to the
        // file.
        new File(new File(f.getParentFile(), ".thumb"), f.getName() + ".jpg").delete();
      }
    }
    // Rebuilding through setItems renumbers the sections, so a section emptied by the delete loses
    // its header.
    setItems(keep);
  }

  // ------------------------------------------------------------------ output

  public String[] getPathArray()
  {
    String[] a = new String[mList.size()];
    for (int i = 0; i < a.length; i++)
      a[i] = mList.get(i).path;
    return a;
  }

  /** Cloud pictures only, videos left out; parallel to getPicFileIdsArray. */
  public String[] getPicPathArray()
  {
    List<String> l = new ArrayList<>();
    for (lgGridItem it : mList)
      if (!it.isVideo())
        l.add(it.path);
    return l.toArray(new String[0]);
  }

  public String[] getPicFileIdsArray()
  {
    List<String> l = new ArrayList<>();
    for (lgGridItem it : mList)
      if (!it.isVideo())
        l.add(String.format(Locale.ENGLISH, "%d", it.fid));
    return l.toArray(new String[0]);
  }

  /** The selected cloud ids as "%d" strings, in a new list. */
  public List<String> getCloudSelItemId()
  {
    List<String> l = new ArrayList<>();
    for (lgGridItem it : mList)
      if (it.IsSel)
        l.add(String.format(Locale.ENGLISH, "%d", it.fid));
    return l;
  }

  /** The selected cloud ids joined with ",", or null when nothing is selected. */
  public StringBuffer getCloudSelItems()
  {
    StringBuffer sb = null;
    for (String id : getCloudSelItemId())
      sb = (sb == null) ? new StringBuffer(id) : sb.append(',').append(id);
    return sb;
  }

  // ------------------------------------------------------------------ adapter

  @Override
  public int getCount()
  {
    return mList.size();
  }

  @Override
  public Object getItem(int position)
  {
    return (position < 0 || position >= mList.size()) ? null : mList.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Uses the position as the id, so ids change whenever the list is re-sorted.
    return position;
  }

  @Override
  public long getHeaderId(int position)
  {
    lgGridItem it = (lgGridItem) getItem(position);
    return it == null ? -1 : it.headerId;
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent)
  {
    final HvHolder h;
    // A recycled view is reused only if its tag is an HvHolder; otherwise a header layout is
    // inflated. The click listener is attached once, at inflation, and reads the holder as it is
    // bound at click time.
    if (convertView == null || !(convertView.getTag() instanceof HvHolder))
    {
      convertView = LayoutInflater.from(mCtx).inflate(R.layout.lg_grid_header, parent, false);
      h = new HvHolder();
      h.Title = convertView.findViewById(R.id.lgGridHeader_title);
      h.Btn = convertView.findViewById(R.id.lgGridHeader_btn);
      convertView.setTag(h);
      h.Btn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (Interface != null)
            Interface.onlgGridAptSectionBtnCbk(lgGridApt.this, h);
        }
      });
    }
    else
      h = (HvHolder) convertView.getTag();
    lgGridItem it = (lgGridItem) getItem(position);
    h.HeaderId = it == null ? -1 : it.headerId;
    // The holder's Section follows from the header id's index in mHeaders. The button label shows
    // the action that fits: clear when the whole section is selected, select all otherwise.
    h.Section = mHeaders.indexOf(h.HeaderId);
    h.Title.setText(it == null ? "" : it.title);
    h.Btn.setVisibility(Edit ? View.VISIBLE : View.GONE);
    h.Btn.setText(sectionIsAllSel(h.Section) ? R.string.Album_Section_NorAll : R.string.Album_Section_SelAll);
    return convertView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final VHolder h;
    if (convertView == null || !(convertView.getTag() instanceof VHolder))
    {
      convertView = LayoutInflater.from(mCtx).inflate(R.layout.lg_grid_item, parent, false);
      h = new VHolder();
      h.Img = convertView.findViewById(R.id.lgGridItem_img);
      h.Play = convertView.findViewById(R.id.lgGridItem_play);
      h.Sel = convertView.findViewById(R.id.lgGridItem_sel);
      h.Name = convertView.findViewById(R.id.lgGridItem_name);
      convertView.setTag(h);
    }
    else
      h = (VHolder) convertView.getTag();
    // Makes every cell a square of the column width, using 200 px before the grid has laid out its
    // columns.
    int cw = (mGrid != null && mGrid.getColumnWidth() > 0) ? mGrid.getColumnWidth() : 200;
    convertView.setLayoutParams(new AbsListView.LayoutParams(cw, cw));
    lgGridItem it = mList.get(position);
    h.Position = position;
    h.Item = it;
    h.Play.setVisibility(it.isVideo() ? View.VISIBLE : View.GONE);
    h.Name.setVisibility(it.type == lgGridItem.lgFType.CAR ? View.VISIBLE : View.GONE);
    h.Name.setText(new File(it.path).getName());
    h.Sel.setVisibility(Edit ? View.VISIBLE : View.GONE);
    h.Sel.setImageResource(it.IsSel ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    // A stored savePath takes precedence over the item path when the file it names exists.
    final String src = (it.savePath != null && lgGridItem.FileIsExists(it.savePath)) ? it.savePath : it.path;
    h.Img.setTag(src);
    // Clears the recycled cell's old picture. The tag lets a late callback check that the cell
    // still shows the same source, so a recycled cell does not receive another item's thumbnail.
    h.Img.setImageBitmap(null);
    // CAR items show their file name and load no thumbnail.
    if (it.type != lgGridItem.lgFType.CAR)
    {
      Bitmap b = NativeImageLoader.getInstance().loadNativeImage(src, it.isVideo(), cw, new NativeImageLoader.NativeImageCallBack()
      {
        @Override
        public void onImageLoader(Bitmap bitmap, String path)
        {
          if (bitmap != null && path.equals(h.Img.getTag()))
            h.Img.setImageBitmap(bitmap);
        }
      });
      // A cached bitmap is shown at once; otherwise the callback sets it later.
      if (b != null)
        h.Img.setImageBitmap(b);
    }
    return convertView;
  }
}
