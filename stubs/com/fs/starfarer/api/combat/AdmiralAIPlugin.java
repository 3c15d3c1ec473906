// Stand-in for the game's AdmiralAIPlugin: the members the mod implements.
package com.fs.starfarer.api.combat;

public interface AdmiralAIPlugin {
    void preCombat();
    void advance(float amount);
}
