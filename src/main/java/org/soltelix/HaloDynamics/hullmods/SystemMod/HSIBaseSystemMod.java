/*
 * Base hull mod that, after ship creation, may attach the turbulence shield listener and may add
 * the Harmony Focus subsystem through MagicLib's subsystem manager. The two checks are independent
 * of each other.
 */
package org.soltelix.HaloDynamics.hullmods.SystemMod;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSIShieldModEffect;
import org.soltelix.HaloDynamics.shipsystems.activators.HSIHarmonyFocusActivator;
import org.magiclib.subsystems.MagicSubsystemsManager;

/**
 * Base of the hull mods that add a subsystem. One that is also a shield mod (Echo) gives the
 * ship the turbulence shield, as HSIBaseShieldModEffect does. Applied under the id
 * HSIHarmonyFocusActivator.KEY, this class is itself the Harmony Focus mod.
 */
public class HSIBaseSystemMod extends BaseHullMod {

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Only subclasses that also implement the shield interface add the listener, and only when
        // the ship has none.
        if (this instanceof HSIShieldModEffect && !HSITurbulanceShieldListenerV2.hasShield(ship)) ship.addListener(new HSITurbulanceShieldListenerV2(ship));
        // The subsystem depends on the id the mod is applied under, not on the class.
        if (HSIHarmonyFocusActivator.KEY.equals(id)) MagicSubsystemsManager.addSubsystemToShip(ship, new HSIHarmonyFocusActivator(ship));
    }
}
