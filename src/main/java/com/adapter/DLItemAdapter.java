package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.suntekcam.mykj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Rows of SD-card (or cloud) files with two buttons: the left one deletes, or toggles the lock of a lockable device
 * file; the right one downloads, cancels, or shows that the file is downloaded. In edit mode a row shows its
 * selection instead. The adapter keeps its own copy of the list.
 */
public class DLItemAdapter extends BaseAdapter {
    public enum BtnTy { LBtn, RBtn }

    public interface Callback {
        void onDLItemAdapterClick(DLItemAdapter adapter, int pos, BtnTy ty);
    }

    public Callback Interface;
    private final Context mCtx;
    private final ListView mLv;
    private final List<lxIpc.lxFItem> mList = new ArrayList<>();
    private boolean mEdit;

    public DLItemAdapter(Context ctx, ListView lv) {
        mCtx = ctx;
        mLv = lv;
    }

    public void setList(List<lxIpc.lxFItem> list) {
        mList.clear();
        if (list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clean() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override public int getCount() { return mList.size(); }
    @Override public Object getItem(int pos) { return pos >= 0 && pos < mList.size() ? mList.get(pos) : null; }
    @Override public long getItemId(int pos) { return pos; }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        if (v == null) v = LayoutInflater.from(mCtx).inflate(R.layout.dev_dl_item, parent, false);
        bind(v, pos);
        return v;
    }

    private void bind(View v, final int pos) {
        lxIpc.lxFItem it = mList.get(pos);
        TextView tv = v.findViewById(R.id.DevDlItemText);
        Button l = v.findViewById(R.id.DevDlItemLBtn), r = v.findViewById(R.id.DevDlItemRBtn);
        String size = it.fSize >= 1024 * 1024 ? String.format(Locale.ENGLISH, "%.1f MB", it.fSize / 1048576f)
                : String.format(Locale.ENGLISH, "%.1f kB", it.fSize / 1024f);
        tv.setText((mEdit ? (it.IsSel ? "\u2611 " : "\u2610 ") : "") + it.fName + "\n" + size + "  " + it.dlSteStr(mCtx));
        l.setVisibility(mEdit ? View.GONE : View.VISIBLE);
        r.setVisibility(mEdit ? View.GONE : View.VISIBLE);
        boolean lockable = it.getType() != 0 && !it.isCloud();
        l.setText(lockable ? (it.isLock() ? R.string.dev_btn_unlock : R.string.dev_btn_lock) : R.string.dev_btn_delete);
        lxIpc.lxFItem.DlSt st = it.getDlSate();
        r.setText(st == lxIpc.lxFItem.DlSt.Ed ? R.string.dev_btn_open
                : st == lxIpc.lxFItem.DlSt.Null ? R.string.dev_btn_download : R.string.dev_btn_cancel);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                click(pos, BtnTy.LBtn);
            }
        });
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                click(pos, BtnTy.RBtn);
            }
        });
    }

    private void click(int pos, BtnTy ty) {
        if (Interface != null) Interface.onDLItemAdapterClick(this, pos, ty);
    }

    /** Redraws the row of this item if it is on screen. */
    public void updataRlvItem(lxIpc.lxFItem item, ListView lv) {
        updataLvItem(mList.indexOf(item), lv);
    }

    /** Redraws one row if it is on screen. */
    public void updataLvItem(int pos, ListView lv) {
        if (lv == null) lv = mLv;
        if (pos < 0 || pos >= mList.size() || lv == null) return;
        View v = lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
        if (v != null && v.findViewById(R.id.DevDlItemText) != null) bind(v, pos);
    }

    // ---- edit and selection ----
    public boolean isEdit() { return mEdit; }

    public void setEdit(boolean edit) {
        mEdit = edit;
        for (lxIpc.lxFItem it : mList) {
            if (!edit) it.IsSel = false;
        }
        notifyDataSetChanged();
    }

    /** 1 enters edit mode, 0 leaves it; returns the new state. Edit mode needs rows. */
    public boolean setEdit(int ty) {
        setEdit(ty == 1 && !mList.isEmpty());
        return mEdit;
    }

    /** 0 clears, 1 selects all, 3 toggles (all when any row is unselected); returns whether anything is selected. */
    public boolean setAllSel(int sel) {
        boolean all = sel == 1 || (sel == 3 && hasNotSel());
        for (lxIpc.lxFItem it : mList) {
            it.IsSel = all;
        }
        notifyDataSetChanged();
        return hasSel();
    }

    public boolean hasSel() {
        for (lxIpc.lxFItem it : mList) {
            if (it.IsSel) return true;
        }
        return false;
    }

    public boolean hasNotSel() {
        for (lxIpc.lxFItem it : mList) {
            if (!it.IsSel) return true;
        }
        return false;
    }

    private List<lxIpc.lxFItem> selected() {
        List<lxIpc.lxFItem> l = new ArrayList<>();
        for (lxIpc.lxFItem it : mList) {
            if (it.IsSel) l.add(it);
        }
        return l;
    }

    /** Deletes the selected files: on the SD card for a device list (the camera's answer updates ipc's lists). */
    public void delSelItem(lxIpc ipc, int tag, boolean isCloud) {
        List<lxIpc.lxFItem> sel = selected();
        if (sel.isEmpty()) return;
        if (!isCloud && ipc != null) ipc.SdDelFile(sel);
        mList.removeAll(sel);
        notifyDataSetChanged();
    }

    /** Deletes the local copies of the selected rows (a list of files kept on the phone). */
    public void delSelItem() {
        for (Iterator<lxIpc.lxFItem> i = mList.iterator(); i.hasNext(); ) {
            lxIpc.lxFItem it = i.next();
            if (!it.IsSel) continue;
            if (it.getSavePath() != null) new File(it.getSavePath()).delete();
            i.remove();
        }
        notifyDataSetChanged();
    }

    /** Locks or unlocks the selected device files. */
    public void setLockFile(lxIpc ipc, boolean lock) {
        List<lxIpc.lxFItem> sel = new ArrayList<>();
        for (lxIpc.lxFItem it : selected()) {
            if (it.getType() != 0 && !it.isCloud() && it.isLock() != lock) sel.add(it);
        }
        if (ipc != null && !sel.isEmpty()) ipc.SdLockFile(sel, lock);
        for (lxIpc.lxFItem it : mList) {
            it.IsSel = false;
        }
        notifyDataSetChanged();
    }

    // ---- download queue ----
    /** Marks the selected rows that are not downloaded as waiting; the host starts them one by one. */
    public void setSelDlState() {
        for (lxIpc.lxFItem it : selected())
            if (it.getDlSate() == lxIpc.lxFItem.DlSt.Null) it.setDlSate(lxIpc.lxFItem.DlSt.Wait);
        notifyDataSetChanged();
    }

    public lxIpc.lxFItem getDlWait() { return first(lxIpc.lxFItem.DlSt.Wait); }

    public lxIpc.lxFItem getDlIng() { return first(lxIpc.lxFItem.DlSt.Ing); }

    private lxIpc.lxFItem first(lxIpc.lxFItem.DlSt st) {
        for (lxIpc.lxFItem it : mList) {
            if (it.getDlSate() == st) return it;
        }
        return null;
    }

    public lxIpc.lxFItem getDlAtFid(long fid) {
        for (lxIpc.lxFItem it : mList) {
            if (it.getFid() == fid) return it;
        }
        return null;
    }

    /** Waiting and running rows go back to not downloaded. */
    public void resetDlState() {
        for (lxIpc.lxFItem it : mList)
            if (it.getDlSate() == lxIpc.lxFItem.DlSt.Wait || it.getDlSate() == lxIpc.lxFItem.DlSt.Ing) it.setDlSate(lxIpc.lxFItem.DlSt.Null);
        notifyDataSetChanged();
    }

    /** Paths of all rows on the card (fpath + fname). */
    public String[] getPathArray() {
        String[] a = new String[mList.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = mList.get(i).getDlPath();
        }
        return a;
    }

    /** Local paths of the downloaded rows. */
    public String[] getDledPathArray() {
        List<String> l = new ArrayList<>();
        for (lxIpc.lxFItem it : mList) {
            if (it.getDlSate() == lxIpc.lxFItem.DlSt.Ed) l.add(it.getSavePath());
        }
        return l.toArray(new String[0]);
    }
}
