/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package com.obbelor.wisdomeducation;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.obbelor.wisdomeducation.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.obbelor.wisdomeducation.permission.MIPUSH_RECEIVE";
  }
}
