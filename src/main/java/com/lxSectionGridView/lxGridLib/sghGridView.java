/*
 * Turns a flat adapter into a sectioned grid by wrapping it in SectionAdapter, which inserts extra
 * cells: a header cell at the start of each section, fillers beside it for the rest of that row,
 * and fillers that pad the last row of the section before it. The wrapper keeps parallel lists of
 * cell kinds and source positions, rebuilt whenever the source data or the column count changes.
 * HeaderCell measures itself as wide as all columns and records its height in HeaderH, which the
 * filler cells beside it take as their own height. The click listener maps wrapper positions back
 * to source positions or header ids.
 */
package com.lxSectionGridView.lxGridLib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with section headers. Given a HeadersAdapter, it starts a new row for every change of
 * getHeaderId, puts the header there across the whole width and pads the row before it. Item
 * clicks reach the OnItemClickListener with the adapter's own positions; header clicks reach
 * the OnHeaderClickListener with the header id.
 */
public class sghGridView extends GridView
{
  public interface OnHeaderClickListener
  {
    void onHeaderClick(AdapterView<?> parent, View view, long id);
  }

  /** Section hooks of an adapter: items with the same id form one section, in adapter order. */
  public interface HeadersAdapter extends ListAdapter
  {
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
  }

  /**
   * Cell kinds. FILL_H fills the rest of a header row; FILL_I pads the last item row of a section.
   * getItemViewType relies on HEADER, FILL_H and FILL_I being 1, 2 and 3.
   */
  private static final int ITEM = 0, HEADER = 1, FILL_H = 2, FILL_I = 3;

  private OnHeaderClickListener HeaderListener = null;
  private OnItemClickListener ItemListener = null;
  private SectionAdapter mWrap = null;
  /**
   * Height of the most recently measured header, shared between HeaderCell and the FILL_H fillers.
   */
  private int HeaderH = 0;

  public sghGridView(Context context)
  {
    super(context);
  }

  public sghGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public sghGridView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public void setOnHeaderClickListener(OnHeaderClickListener l)
  {
    HeaderListener = l;
  }

  @Override
  public void setOnItemClickListener(OnItemClickListener l)
  {
    ItemListener = l;
    // The wrapper hands item clicks on with the source position, and passes the id the grid
    // reports. Header clicks are turned into header ids. Filler clicks never arrive, because
    // fillers are disabled.
    super.setOnItemClickListener(l == null ? null : new OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        if (mWrap == null)
        {
          ItemListener.onItemClick(parent, view, position, id);
          return;
        }
        int k = mWrap.kind(position), p = mWrap.inner(position);
        if (k == ITEM)
          ItemListener.onItemClick(parent, view, p, id);
        else if (k == HEADER && HeaderListener != null)
          HeaderListener.onHeaderClick(parent, view, mWrap.src.getHeaderId(p));
      }
    });
  }

  @Override
  public void setAdapter(ListAdapter adapter)
  {
    // Unregisters from the old source so its changes no longer rebuild a wrapper that is out of
    // use.
    if (mWrap != null)
      mWrap.detach();
    mWrap = (adapter instanceof HeadersAdapter) ? new SectionAdapter((HeadersAdapter) adapter) : null;
    super.setAdapter(mWrap != null ? mWrap : adapter);
  }

  @Override
  public void setNumColumns(int numColumns)
  {
    super.setNumColumns(numColumns);
    // The padding depends on the column count, so the cell layout must be rebuilt after it
    // changes.
    if (mWrap != null)
      mWrap.rebuild();
  }

  private int cols()
  {
    // Clamped to at least 1, so that a column count that is not yet resolved or is non-positive
    // cannot make build divide by zero.
    return Math.max(1, getNumColumns());
  }

  /** The first cell of a header row: measured across all columns. */
  private class HeaderCell extends FrameLayout
  {
    HeaderCell(Context c)
    {
      super(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      int n = cols();
      // Spans all columns and the gaps between them. With 3 columns of 100 px and 10 px spacing,
      // the width is 300 + 20 = 320.
      int full = MeasureSpec.getSize(widthMeasureSpec) * n + getHorizontalSpacing() * (n - 1);
      int h = 0;
      for (int i = 0; i < getChildCount(); i++)
      {
        View c = getChildAt(i);
        ViewGroup.LayoutParams lp = c.getLayoutParams();
        // A child with a fixed layout height keeps it; otherwise it takes its natural height.
        int hs = (lp != null && lp.height > 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        c.measure(MeasureSpec.makeMeasureSpec(full, MeasureSpec.EXACTLY), hs);
        h = Math.max(h, c.getMeasuredHeight());
      }
      HeaderH = h;
      setMeasuredDimension(full, h);
    }
  }

  /** An empty cell: beside a header it takes the header's height, after items it is square. */
  private class Filler extends View
  {
    final boolean head;

    Filler(Context c, boolean head)
    {
      super(c);
      this.head = head;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      int w = MeasureSpec.getSize(widthMeasureSpec);
      // A FILL_H filler reads the shared HeaderH, so it matches the header that was measured last.
      setMeasuredDimension(w, head ? HeaderH : w);
    }
  }

  private class SectionAdapter extends BaseAdapter
  {
    final HeadersAdapter src;
    final List<Integer> kinds = new ArrayList<>();
    final List<Integer> pos = new ArrayList<>();
    private final DataSetObserver obs = new DataSetObserver()
    {
      @Override
      public void onChanged()
      {
        rebuild();
      }

      @Override
      public void onInvalidated()
      {
        notifyDataSetInvalidated();
      }
    };

    SectionAdapter(HeadersAdapter a)
    {
      src = a;
      src.registerDataSetObserver(obs);
      build();
    }

    void detach()
    {
      src.unregisterDataSetObserver(obs);
    }

    private void add(int k, int p)
    {
      kinds.add(k);
      pos.add(p);
    }

    /**
     * Walks the source once. Item 0, and every item whose header id differs from the one before
     * it, opens a section. For example, with 3 columns and ids A,A,A,A,B the cells are
     * H,FH,FH,I0,I1,I2,I3,FI,FI,H,FH,FH,I4 (13 cells). Item 3 leaves its row one-third full, so
     * two FILL_I cells complete it before the next header.
     */
    private void build()
    {
      kinds.clear();
      pos.clear();
      int n = cols(), inRow = 0;
      long last = 0;
      for (int i = 0; i < src.getCount(); i++)
      {
        long h = src.getHeaderId(i);
        // The i == 0 test opens the first section whatever its id, because last starts at 0.
        if (i == 0 || h != last)
        {
          for (; inRow % n != 0; inRow++)
            add(FILL_I, -1);
          add(HEADER, i);
          for (int j = 1; j < n; j++)
            add(FILL_H, i);
          inRow = 0;
          last = h;
        }
        add(ITEM, i);
        inRow++;
      }
    }

    void rebuild()
    {
      build();
      notifyDataSetChanged();
    }

    /**
     * Out-of-range positions give -1, which matches none of the kinds.
     */
    int kind(int p)
    {
      return (p < 0 || p >= kinds.size()) ? -1 : kinds.get(p);
    }

    int inner(int p)
    {
      return (p < 0 || p >= pos.size()) ? -1 : pos.get(p);
    }

    @Override
    public int getCount()
    {
      return kinds.size();
    }

    @Override
    public Object getItem(int p)
    {
      return kind(p) == ITEM ? src.getItem(inner(p)) : null;
    }

    @Override
    public long getItemId(int p)
    {
      return kind(p) == ITEM ? src.getItemId(inner(p)) : -1;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
      return false;
    }

    @Override
    public boolean isEnabled(int p)
    {
      int k = kind(p);
      // Headers stay enabled so their clicks reach the listener; fillers are never enabled.
      return k == HEADER || (k == ITEM && src.isEnabled(inner(p)));
    }

    @Override
    public int getViewTypeCount()
    {
      // The source's own view types come first, followed by one extra type each for header, row
      // filler and item filler.
      return src.getViewTypeCount() + 3;
    }

    @Override
    public int getItemViewType(int p)
    {
      int k = kind(p);
      if (k == ITEM)
        return src.getItemViewType(inner(p));
      // With T source types, HEADER maps to T, FILL_H to T+1 and FILL_I to T+2.
      return src.getViewTypeCount() + k - 1;
    }

    @Override
    public View getView(int p, View cv, ViewGroup parent)
    {
      int k = kind(p);
      if (k == ITEM)
        return src.getView(inner(p), cv, parent);
      if (k == HEADER)
      {
        // A recycled HeaderCell hands its current child to getHeaderView as the view to reuse. The
        // child is swapped only when a different view comes back.
        HeaderCell hc = (cv instanceof HeaderCell) ? (HeaderCell) cv : new HeaderCell(getContext());
        View old = hc.getChildCount() > 0 ? hc.getChildAt(0) : null;
        View hv = src.getHeaderView(inner(p), old, hc);
        if (hv != old)
        {
          hc.removeAllViews();
          hc.addView(hv);
        }
        return hc;
      }
      return (cv instanceof Filler) ? cv : new Filler(getContext(), k == FILL_H);
    }
  }
}
