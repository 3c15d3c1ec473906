/*
 * Hull mod that, before the ship is built, raises the fitted ship's armor by a flat 100 and its
 * hull by a flat 400.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

public class HSIHeavyTurret extends BaseHullMod {

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Both modifiers share the mod id as their key, so applying again under the same id
        // replaces these entries instead of stacking them.
        stats.getArmorBonus().modifyFlat(id, 100f);
        stats.getHullBonus().modifyFlat(id, 400f);
    }
}
