/*
 * Records the ship that owns the system on the first apply or unapply call that sees a ship entity
 * and changes nothing else. The nested combat plugin class declares no members of its own.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

public class HSIShadowRift extends BaseShipSystemScript {

    private ShipAPI ship;

    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        if(ship == null && stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI)stats.getEntity();
        }
    }

    public void unapply(MutableShipStatsAPI stats, String id) {
        if(ship == null && stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI)stats.getEntity();
        }
    }

    public static class HSIShadowRiftPlugin extends BaseEveryFrameCombatPlugin {
    }
}
