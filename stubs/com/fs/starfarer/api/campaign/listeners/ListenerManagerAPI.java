// Stand-in for the game's ListenerManagerAPI: the members the mod calls.
package com.fs.starfarer.api.campaign.listeners;

public interface ListenerManagerAPI {
    void addListener(Object listener, boolean isTransient);
}
