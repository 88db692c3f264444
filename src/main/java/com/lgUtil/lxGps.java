/*
 * Latitude and longitude pair held as two public, mutable doubles with no range checks.
 */
package com.lgUtil;

/** GPS types. */
public class lxGps
{
  public static class lxLoc
  {
    public double lat;
    public double lon;

    public lxLoc(double lat, double lon)
    {
      this.lat = lat;
      this.lon = lon;
    }
  }
}
