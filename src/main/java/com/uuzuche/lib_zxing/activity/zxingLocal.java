package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's language choice: stored in the preferences and applied to the resources of the
 * application and of the calling screen.
 */
public class zxingLocal
{
  private static final String PREFS = "zxingLocal";
  private static final String KEY = "language";
  private static final List<String> CODES = Arrays.asList("zh", "en", "de", "fr", "it", "es", "ru", "el",
      "fi", "da", "pt", "sk", "sv", "bg", "hr", "cs", "pl", "hu");

  /** The stored code; before any choice the system language if offered, else "en". Never null. */
  public static String getLanguage(Context ctx)
  {
    String lang = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    if (lang != null && CODES.contains(lang))
      return lang;
    String sys = Locale.getDefault().getLanguage();
    return CODES.contains(sys) ? sys : "en";
  }

  public static void setLanguage(Context ctx, String lang)
  {
    if (lang == null || !CODES.contains(lang))
      return;
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, lang).apply();
    Locale locale = new Locale(lang);
    Locale.setDefault(locale);
    apply(ctx.getResources(), locale);
    if (ctx.getApplicationContext() != null)
      apply(ctx.getApplicationContext().getResources(), locale);
  }

  @SuppressWarnings("deprecation")
  private static void apply(Resources res, Locale locale)
  {
    Configuration cfg = new Configuration(res.getConfiguration());
    cfg.setLocale(locale);
    res.updateConfiguration(cfg, res.getDisplayMetrics());
  }
}
