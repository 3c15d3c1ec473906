/*
 * Ship system that cuts hull damage taken as it powers up and, at full effect, moves the ship back
 * to its own side of the map. On the way out it keeps the travel drive on, and on unapply it
 * removes the damage reduction, repairs weapons and refills their ammo.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

public class HSIReplenish extends BaseShipSystemScript {
    private ShipAPI ship;

    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        if (!(stats.getEntity() instanceof ShipAPI)) {
            return;
        }

        ship = (ShipAPI)stats.getEntity();

        // Hull damage scales by 1 - effectLevel, so 0.25 effect takes 75% damage and full effect
        // takes none.
        ship.getMutableStats().getHullDamageTakenMult().modifyMult(id, 1f - effectLevel);

        if (effectLevel >= 1f) {
            // move the ship back to its own side of the map, facing the enemy
            final float range = Global.getCombatEngine().getMapHeight() / 1.5F;
            ship.setRetreating(false, false);
            // Keeps x and sets y to minus range for owner 0 and plus range for others. A map 18000
            // tall puts owner 0 at y = -12000.
            ship.getLocation().set(ship.getLocation().getX(), (ship.getOwner() == 0 ? -1 : 1) * range);
            ship.setFacing(ship.getOwner() == 0 ? 90f : 270f);
        } else if (state == State.OUT) {
            // Each OUT frame asks for travel drive lasting 1.5 frames, so it stays on while the
            // state lasts.
            ship.turnOnTravelDrive(Global.getCombatEngine().getElapsedInLastFrame() * 1.5F);
        }
    }

    @Override
    public void unapply (final MutableShipStatsAPI stats, final String id) {
        if (!(stats.getEntity() instanceof ShipAPI)) {
            return;
        }
        ship = (ShipAPI)stats.getEntity();
        stats.getHullDamageTakenMult().unmodify(id);
        // Every non-decorative weapon is repaired, and those using ammo are set to their max.
        for (final WeaponAPI weapon : ship.getAllWeapons()) {
            if (weapon.isDecorative()) {
                continue;
            }
            weapon.repair();
            if (weapon.usesAmmo()) {
                weapon.setAmmo(weapon.getMaxAmmo());
            }
        }
    }
}
