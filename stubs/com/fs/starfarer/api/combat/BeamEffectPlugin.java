// Stand-in for the game's BeamEffectPlugin: the member the mod implements.
package com.fs.starfarer.api.combat;

public interface BeamEffectPlugin {
    void advance(float amount, CombatEngineAPI engine, BeamAPI beam);
}
