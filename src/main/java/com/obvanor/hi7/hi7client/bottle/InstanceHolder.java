/*
 * Lazily creates one InstanceHolder while holding the SyncManager class lock; it has no other
 * state or behaviour.
 */
package com.obvanor.hi7.hi7client.bottle;

public class InstanceHolder {
  private static InstanceHolder instance;

  public static InstanceHolder getInstance() {
    synchronized (SyncManager.class) {
      if (instance == null) {
        instance = new InstanceHolder();
      }
    }
    return instance;
  }

  private InstanceHolder() {
  }
}
