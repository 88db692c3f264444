package com.ralrira;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments hosted by ActivityHome and the list screens.
 */
public class LuBasicFragment extends Fragment
{
}
