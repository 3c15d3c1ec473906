/*
 * Ship system script whose apply stores the ship it runs on, returning early when the stats belong
 * to a non-ship entity, then iterates that ship's fighter wings without acting on them; unapply
 * does nothing.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

public class HSITeleportDevice extends BaseShipSystemScript {
    private ShipAPI ship;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        if (stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI)stats.getEntity();
        } else return;

        for (FighterWingAPI wingAPI : ship.getAllWings()) {
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {

    }
}
