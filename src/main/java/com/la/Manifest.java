/*
 * Exposes two permission-name string constants, grouped in a nested class for reference elsewhere.
 */
package com.la;

public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    public static final String JPUSH_MESSAGE="com.la.permission.JPUSH_MESSAGE";
  }
}
