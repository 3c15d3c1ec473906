/*
 * Raises ballistic and energy weapon range by a fixed percentage while the ship's stats are being
 * built.
 */
package org.soltelix.HaloDynamics.hullmods.Station;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

public class HSIHeavyBattery extends BaseHullMod {
    /**
     * The value is a percent, so on its own it quadruples range; for example, a 1000-range weapon
     * reaches 1000 × (1 + 3) = 4000.
     */
    protected static final float RANGE_BONUS = 300f;
    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getBallisticWeaponRangeBonus().modifyPercent(id, RANGE_BONUS);
        stats.getEnergyWeaponRangeBonus().modifyPercent(id, RANGE_BONUS);
    }
}
