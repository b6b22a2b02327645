/*
 * Exposes a single permission name string as a nested constant.
 */
package com.obvanor.hi7.hi7client;

public final class PushPermissions {
  public static final class ReceivePermission {
    public static final String receive = "com.obvanor.hi7.hi7client.permission.MIPUSH_RECEIVE";
  }
}
