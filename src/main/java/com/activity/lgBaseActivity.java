package com.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. Each screen places its own views in code and draws its own title bar
 * (lxTopView), so no action bar is used.
 */
public class lgBaseActivity extends FragmentActivity
{
}
