/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.pelreza.huabo;

public final class Manifest {
  public static final class permission {

    public static final String JPUSH_MESSAGE = "com.pelreza.huabo.permission.JPUSH_MESSAGE";
  } 
}
