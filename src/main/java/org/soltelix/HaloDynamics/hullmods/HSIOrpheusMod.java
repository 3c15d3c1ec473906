/*
 * Hull mod that, once the ship exists, resizes its drawn sprite to 42 wide by 54 tall.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

public class HSIOrpheusMod extends BaseHullMod {
    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        ship.getSpriteAPI().setSize(42, 54);
    }
}
