// Stand-in for the game's AmmoTrackerAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface AmmoTrackerAPI {
    int getAmmo();
    void addOneAmmo();
}
