// Stand-in for the game's EveryFrameWeaponEffectPlugin: the member the mod implements.
package com.fs.starfarer.api.combat;

public interface EveryFrameWeaponEffectPlugin {
    void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon);
}
