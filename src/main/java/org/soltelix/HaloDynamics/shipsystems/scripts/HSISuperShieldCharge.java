/*
 * Tops up a turbulence-shield listener's shield while the ship system is active, adding a fixed
 * share of the shield's capacity each frame. The listener is looked up from the ship and cached in
 * a field that apply, unapply and isUsable share. Without such a listener, the system does nothing
 * and cannot be used.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;

public class HSISuperShieldCharge extends BaseShipSystemScript {

    private ShipAPI ship;
    /**
     * The engine is captured when the script object is created, and apply uses it for frame time.
     */
    private CombatEngineAPI engine = Global.getCombatEngine();

    private HSITurbulanceShieldListenerV2 shield = null;

    /**
     * This is the share of shield capacity restored per second of system activity.
     */
    private static final float SUPER_CHARGE_RATE = 0.1f;
    private static final float SUPER_CHARGE_HF_RATE = 1f;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        // 模块的功能是超充能量护盾

        if(stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI) stats.getEntity();
            if(shield==null&&ship.hasListenerOfClass(HSITurbulanceShieldListenerV2.class)){
                shield = ship.getListeners(HSITurbulanceShieldListenerV2.class).get(0);
            }
            if(shield!=null){
                // Regeneration scales with frame time, e.g. a capacity of 1000 at 60 fps gains
                // about 1.67 per frame, or 100 per second.
                shield.getShield().regenShield(SUPER_CHARGE_RATE*shield.getShield().getShieldCap()*engine.getElapsedInLastFrame(),true);
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        if(stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI) stats.getEntity();
            // Unlike apply, this lookup runs whenever the listener is present, even if one is
            // already cached.
            if (ship.hasListenerOfClass(HSITurbulanceShieldListenerV2.class)) {
                shield = ship.getListeners(HSITurbulanceShieldListenerV2.class).get(0);
            }
        }
    }

    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
        if(shield==null&&ship.hasListenerOfClass(HSITurbulanceShieldListenerV2.class)){
            shield = ship.getListeners(HSITurbulanceShieldListenerV2.class).get(0);
        }

        if(shield!=null){
            // Activation is allowed only while the shield is below full, but once on the system
            // stays usable regardless of shield level.
            if(!system.isOn()) {
                return shield.getShield().getShieldLevel() < 1f;
            }
          return true;
        }

        return false;
    }
}
