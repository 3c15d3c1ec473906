// Stand-in for the game's ShieldAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface ShieldAPI {
    boolean isOn();
    boolean isOff();
    float getFacing();
    float getActiveArc();
}
