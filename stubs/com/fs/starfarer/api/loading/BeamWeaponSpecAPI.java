// Stand-in for the game's BeamWeaponSpecAPI: the members the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.BeamEffectPlugin;

import java.awt.Color;

public interface BeamWeaponSpecAPI extends WeaponSpecAPI {
    BeamEffectPlugin getBeamEffect();
    Color getFringeColor();
}
