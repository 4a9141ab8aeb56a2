package com.dorvovex.controlcenter;

/**
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dorvovex.controlcenter.permission.C2D_MESSAGE";
  }
}
