/*
 * Hull mod that, once the ship is created, attaches a turret-deploy activator to it through
 * MagicLib's subsystem manager. It is allowed only on non-frigate ships whose base hull id starts
 * with "HSI". The refit reason text runs the same frigate check first, so a frigate always gets
 * the frigate warning rather than the restriction warning.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.List;

import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.soltelix.HaloDynamics.shipsystems.activators.HSITurretDeployActivator;
import org.magiclib.subsystems.MagicSubsystemsManager;

public class HSISentryExtension extends BaseHullMod {
    protected static final int MAX_INDEX = 3;
    protected static final List<String> ID_CAT = List.of("HWI_heavyac", "heavymg", "HWI_Stella", "HWI_Flamer");

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        Global.getLogger(getClass()).info("TESTApply");
        // A new activator is built for each ship the mod is applied to and is bound to that ship.
        MagicSubsystemsManager.addSubsystemToShip(ship, new HSITurretDeployActivator(ship));
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Frigates are rejected before the id test, so even an HSI frigate fails.
        if (ship.isFrigate()) return false;
        return ship.getHullSpec().getBaseHullId().startsWith("HSI");
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        if (ship.isFrigate()) return HSII18nUtil.getHullModString("HSI_NoFrigate_Warning");
        return HSII18nUtil.getHullModString("HSI_Restricted_Warning");
    }
}
