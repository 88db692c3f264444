/*
 * Keeps a private copy of the message list sorted by message id, along with edit mode and the
 * per-item IsSel marks that the host reads back through hasSel, hasNotSel and getSelectedItems.
 * Deleting removes the marked items from this copy and, when the passed lxIpc has a database, from
 * that database by MsgId.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.suntekcam.mykj.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Rows of cloud messages, newest first: name, time, a dot while unread, a check mark in edit mode. */
public class MsgListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<lxIpc.Cloud.MsgItem> mList = new ArrayList<>();
    private boolean mIsEdit = false;

    public MsgListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    public void setList(List<lxIpc.Cloud.MsgItem> list) {
        mList.clear();
        if (list != null) mList.addAll(list);
        // Sorts by MsgId descending because b is passed before a: ids 5, 9, 7 come out as 9, 7, 5.
        mList.sort(new Comparator<lxIpc.Cloud.MsgItem>() {
            @Override
            public int compare(lxIpc.Cloud.MsgItem a, lxIpc.Cloud.MsgItem b) {
                return Long.compare(b.getMsgId(), a.getMsgId());
            }
        });
        notifyDataSetChanged();
    }

    public boolean IsEdit() { return mIsEdit; }

    public void setEdit(boolean edit) {
        mIsEdit = edit;
        notifyDataSetChanged();
    }

    /** 0 clears every mark; 3 marks all, or clears all when all are marked already. Returns hasSel(). */
    public boolean setAllSel(int type) {
        // Any type other than 3, including 0, yields false and so clears every mark. With three
        // rows and one marked, hasNotSel is true and all three become marked; called again with
        // all marked, all are cleared. On an empty list the result is false.
        boolean sel = type == 3 && hasNotSel();
        for (lxIpc.Cloud.MsgItem m : mList) {
            m.IsSel = sel;
        }
        notifyDataSetChanged();
        return hasSel();
    }

    public boolean hasSel() {
        for (lxIpc.Cloud.MsgItem m : mList) {
            if (m.IsSel) return true;
        }
        return false;
    }

    public boolean hasNotSel() {
        for (lxIpc.Cloud.MsgItem m : mList) {
            if (!m.IsSel) return true;
        }
        return false;
    }

    public List<lxIpc.Cloud.MsgItem> getSelectedItems(lxIpc ipc) {
        List<lxIpc.Cloud.MsgItem> sel = new ArrayList<>();
        for (lxIpc.Cloud.MsgItem m : mList) {
            if (m.IsSel) sel.add(m);
        }
        return sel;
    }

    /** Drops the marked rows, from the list and from the device's message store. */
    public void delSelItem(lxIpc ipc) {
        List<lxIpc.Cloud.MsgItem> sel = getSelectedItems(ipc);
        for (lxIpc.Cloud.MsgItem m : sel) {
            // A row leaves the list even when ipc or its database is null; its stored copy then
            // stays in the database.
            if (ipc != null && ipc.mlgDb != null) ipc.mlgDb.Delete(m.MsgId);
        }
        mList.removeAll(sel);
        notifyDataSetChanged();
    }

    @Override public int getCount() { return mList.size(); }

    @Override public Object getItem(int position) { return position < 0 || position >= mList.size() ? null : mList.get(position); }

    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field is set on each call, so a recycled row never keeps the previous item's name,
        // mark or dot.
        if (convertView == null) convertView = mInflater.inflate(R.layout.msg_list_item, parent, false);
        lxIpc.Cloud.MsgItem m = mList.get(position);
        ((TextView) convertView.findViewById(R.id.MsgListItemName)).setText(m.name == null || m.name.isEmpty() ? m.Did : m.name);
        ((TextView) convertView.findViewById(R.id.MsgListItemTime)).setText(m.Utime);
        CheckBox check = convertView.findViewById(R.id.MsgListItemCheck);
        check.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        // The check state is set even outside edit mode, so the box is already right when edit
        // mode makes it visible.
        check.setChecked(m.IsSel);
        // INVISIBLE rather than GONE keeps the dot's space in the row.
        convertView.findViewById(R.id.MsgListItemNew).setVisibility(m.IsNew ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
