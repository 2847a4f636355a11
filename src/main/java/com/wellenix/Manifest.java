/*
 * Permission name constants for map data and cloud-to-device push messages.
 */
package com.wellenix;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.bg.vivre.permission.MAPS_RECEIVE";
    public static final String C2D_MESSAGE="com.bg.vivre.permission.C2D_MESSAGE";
  }
}
