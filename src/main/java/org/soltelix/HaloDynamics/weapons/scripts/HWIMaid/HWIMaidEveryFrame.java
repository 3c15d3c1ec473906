/*
 * Per-frame weapon hook whose advance method takes no action, so the weapon runs with only its
 * default behaviour.
 */
package org.soltelix.HaloDynamics.weapons.scripts.HWIMaid;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

public class HWIMaidEveryFrame implements EveryFrameWeaponEffectPlugin {

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

    }
}
