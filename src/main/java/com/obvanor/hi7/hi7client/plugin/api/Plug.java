/*
 * Callbacks a plug receives from its manager: loading, visibility, events, data and lifecycle,
 * plus the manager link.
 */
package com.obvanor.hi7.hi7client.plugin.api;

public interface Plug
{
    void onLoad();

    void onVisibilityChanged(int visibility);

    void onEvent(Object event);

    void onDataReceived(String id, Object value);

    void onResume();

    void onPause();

    void onDestroy();

    PlugManager getPlugManager();

    void setPlugManager(PlugManager plugManager);
}
