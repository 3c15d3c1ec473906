/*
 * Combat hook that, each frame for a living fighter whose wing is known, orders it back to its
 * carrier once hull drops below 80 percent; other ships are left alone.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

public class HSIThorSystem extends BaseHullMod {
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (!ship.isAlive()) return;

        // Fighters below 80% hull break off and return to their carrier
        if (ship.isFighter() && ship.getHitpoints() < ship.getMaxHitpoints() * 0.8f
                && ship.getWing() != null && !ship.getWing().isReturning(ship)) {
            // The isReturning test stops the order from being reissued every frame; with 1000 max
            // hitpoints the return starts below 800.
            ship.getWing().orderReturn(ship);
        }
    }
}
