package org.soltelix.HaloDynamics.hullmods.SystemMod;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSIShieldModEffect;

/**
 * Base of the hull mods that add a subsystem. One that is also a shield mod (Echo) gives the
 * ship the turbulence shield, as HSIBaseShieldModEffect does.
 */
public class HSIBaseSystemMod extends BaseHullMod {

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        if (this instanceof HSIShieldModEffect && !HSITurbulanceShieldListenerV2.hasShield(ship)) ship.addListener(new HSITurbulanceShieldListenerV2(ship));
    }
}
