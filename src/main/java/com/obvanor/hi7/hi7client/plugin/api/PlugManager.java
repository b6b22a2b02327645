/*
 * Operations a plug host offers: registering plugs by key, lookup, removal and broadcasts to all
 * plugs.
 */
package com.obvanor.hi7.hi7client.plugin.api;

public interface PlugManager
{
    void addPlug(String key, Plug plug);
    void removePlug(String key);
    Plug getPlug(String key);
    void broadcastData(String key, Object value);
    void broadcastVisibility(int visibility);
}
