/*
 * Holds a custom permission name as a string constant.
 */
package com.talmelia;

public final class Manifest {
  public static final class permission {
    public static final String talmelia="getui.permission.GetuiService.com.talmelia";
  }
}
