// Stand-in for the game's FighterWingSpecAPI: the members the mod calls.
package com.fs.starfarer.api.loading;

public interface FighterWingSpecAPI {
    float getAttackRunRange();
    boolean hasTag(String tag);
}
