package com.elveNia.CustomMedia;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The second player kernel offered by the playback screen's kernel switch. The IJK decoder
 * library is not available, so this kernel plays through the system MediaPlayer as well; the
 * library creates it through this (Jzvd) constructor.
 */
public class JZMediaIjk extends JZMediaSystem
{
  public JZMediaIjk(Jzvd jzvd)
  {
    super(jzvd);
  }
}
