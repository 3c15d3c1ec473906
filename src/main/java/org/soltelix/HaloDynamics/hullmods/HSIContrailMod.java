/*
 * Once a ship is built, hands it to the contrail entity plugin through getInstance with an
 * argument of 0, and the returned value is not kept.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.scripts.HSIContrail.HSIContrailEntityPlugin;

public class HSIContrailMod extends BaseHullMod
{


    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id)
    {
        HSIContrailEntityPlugin.getInstance(ship, 0);
    }

}
