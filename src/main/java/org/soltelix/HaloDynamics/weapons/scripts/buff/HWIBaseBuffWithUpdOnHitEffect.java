/*
 * Filters on-hit events down to ships: onHit passes only ShipAPI targets to the subclass's
 * addBuff, with every argument unchanged.
 */
package org.soltelix.HaloDynamics.weapons.scripts.buff;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import org.lwjgl.util.vector.Vector2f;

/**
 * On-hit effect that hands every ship hit (hull or shield) to addBuff. damageResult may be null
 * when the hit comes from an instant-hit script.
 */
public abstract class HWIBaseBuffWithUpdOnHitEffect implements OnHitEffectPlugin {
    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit,
                      ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // A null target and non-ship targets such as missiles fail the instanceof check and are
        // ignored.
        if (target instanceof ShipAPI) addBuff(projectile, (ShipAPI) target, point, shieldHit, damageResult, engine);
    }

    public abstract void addBuff(DamagingProjectileAPI projectile, ShipAPI target, Vector2f point, boolean shieldHit,
                                 ApplyDamageResultAPI damageResult, CombatEngineAPI engine);
}
