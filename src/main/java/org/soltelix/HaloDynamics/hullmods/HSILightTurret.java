/*
 * Hull mod that, before the ship is built, cuts armor by a flat 100 and hull by a flat 300.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

public class HSILightTurret extends BaseHullMod {

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Negative flat values subtract from the base stat, keyed by the mod id like the heavy
        // turret's bonuses.
        stats.getArmorBonus().modifyFlat(id, -100f);
        stats.getHullBonus().modifyFlat(id, -300f);
    }
}
