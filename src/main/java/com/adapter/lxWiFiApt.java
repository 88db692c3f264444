/*
 * Copies the scan list of the lxIpc that is current at construction and registers an observer on
 * its mWiFiObs. On each change the observer recopies the list and redraws. Rows are plain
 * TextViews sized from itH.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lgProLib.lxIpc;
import com.lgProLib.lxManager;
import com.suntekcam.mykj.R;

import java.util.ArrayList;
import java.util.List;

/** The WiFi networks found by the current device's last scan (lxIpc.GetCfg(0)); refreshes itself after each scan. */
public class lxWiFiApt extends BaseAdapter {
    /** Row height in px. */
    public int itH = 0;
    private final Context mCtx;
    private final List<lxIpc.lxWiFiItem> mList = new ArrayList<>();

    public lxWiFiApt(Context ctx) {
        mCtx = ctx;
        final lxIpc ipc = lxManager.getInstance().mIpc;
        // With no current device the list stays empty and no observer is registered, so this
        // adapter never refreshes.
        if (ipc == null) return;
        mList.addAll(ipc.mWiFiList);
        ipc.mWiFiObs.registerObserver(new DataSetObserver() {
            @Override public void onChanged() {
                // Once the hosting Activity is finishing, the observer removes itself at the next
                // change instead of updating a list no one shows.
                if (mCtx instanceof Activity && ((Activity) mCtx).isFinishing()) {
                    ipc.mWiFiObs.unregisterObserver(this);
                    return;
                }
                mList.clear();
                mList.addAll(ipc.mWiFiList);
                notifyDataSetChanged();
            }
        });
    }

    @Override public int getCount() { return mList.size(); }
    @Override public Object getItem(int pos) { return pos >= 0 && pos < mList.size() ? mList.get(pos) : null; }
    @Override public long getItemId(int pos) { return pos; }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        // Only a TextView can be reused; any other view is replaced by a new one.
        TextView tv = v instanceof TextView ? (TextView) v : new TextView(mCtx);
        // An itH of 0 gives WRAP_CONTENT, a negative value, so padding falls back to 16 px and the
        // text keeps its default size; with itH 90, padding is 30 px and the text 30 px.
        int h = itH > 0 ? itH : ViewGroup.LayoutParams.WRAP_CONTENT;
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(h > 0 ? h / 3 : 16, 0, 0, 0);
        if (itH > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, itH / 3f);
        lxIpc.lxWiFiItem it = mList.get(pos);
        tv.setText(it.IsPwd ? mCtx.getString(R.string.dev_wifi_secured, it.Ssid) : it.Ssid);
        return tv;
    }
}
