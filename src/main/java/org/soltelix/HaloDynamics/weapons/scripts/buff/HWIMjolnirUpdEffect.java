/*
 * On hit, adds 0.3 seconds of the upgrade buff to the target for the firing weapon, then rescales
 * the target's velocity so its speed becomes 30% of its max speed.
 */
package org.soltelix.HaloDynamics.weapons.scripts.buff;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import org.lwjgl.util.vector.Vector2f;

public class HWIMjolnirUpdEffect extends HWIBaseBuffWithUpdOnHitEffect{
    protected static final float dur = 0.3F;
    protected static final float mult = 0.3F;
    @Override
    public void addBuff(DamagingProjectileAPI projectile, ShipAPI target, Vector2f point, boolean shieldHit,
                        ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        HWIMjolnirUpdBuff.getInstance(target).add(projectile.getWeapon(), dur);
        // 当前速度归一
        float length = Math.max(1,target.getVelocity().length());
        // Max speed 200 and speed 150 give a factor 0.3*200/150 = 0.4, leaving speed 60; the floor
        // of 1 avoids division by zero, and a stopped ship stays stopped.
        target.getVelocity().scale(mult*target.getMaxSpeed()/length);
    }
}
