// Stand-in for the game's MemoryAPI: the members the mod calls.
package com.fs.starfarer.api.campaign.rules;

public interface MemoryAPI {
    void set(String key, Object value);
    boolean contains(String key);
    Object get(String key);
}
