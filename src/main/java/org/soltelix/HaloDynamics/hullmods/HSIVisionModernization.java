/*
 * Hull mod restricted to hulls whose base id begins with "HSI_Vision", and offered in the refit
 * picker only for those ships.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

public class HSIVisionModernization extends BaseHullMod {
    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // The base class's own applicability check must pass as well.
        return ship.getHullSpec().getBaseHullId().startsWith("HSI_Vision") && super.isApplicableToShip(ship);
    }

    public boolean showInRefitScreenModPickerFor(ShipAPI ship) {
        return isApplicableToShip(ship);
    }
}
