/*
 * Callbacks a list fragment uses to report loading and edit-mode changes.
 */
package com.ralrira;

import android.support.v4.app.Fragment;

public interface AlbumEvenCbk {
	public void onLoadComplete(Fragment obj);
	public void onSetListEditEnable(boolean Enable);
	public void onSetBtmViewEnable(boolean Enable);
}
