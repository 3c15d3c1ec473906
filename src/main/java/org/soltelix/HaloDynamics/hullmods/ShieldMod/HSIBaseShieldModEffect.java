/*
 * Default shield mod: the damage hooks return their input unchanged, the other hooks do nothing,
 * the order is 0 and the mod shows in the main hull mod. Subclasses override only the hooks they
 * need. The listener created here gathers every shield mod on the variant itself, so it does not
 * matter which mod creates it.
 */
package org.soltelix.HaloDynamics.hullmods.ShieldMod;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.lwjgl.util.vector.Vector2f;

/**
 * Base of the shield mods: every hook passes through. The first shield mod applied to a ship
 * gives it the turbulence shield, which then runs all of them.
 */
public class HSIBaseShieldModEffect extends BaseHullMod implements HSIShieldModEffect {

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Any shield mod may be applied first, so each one checks; a ship gets only one listener.
        if (!HSITurbulanceShieldListenerV2.hasShield(ship)) ship.addListener(new HSITurbulanceShieldListenerV2(ship));
    }

    @Override
    public float getApplicationOrder() {
        // Order 0 puts a mod that keeps this default ahead of any mod with a positive order.
        return 0;
    }

    @Override
    public float processShieldEffectBeforeShieldProcess(float baseDamage, HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship) {
        return baseDamage;
    }

    @Override
    public float processShieldEffect(float processedDamage, HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship) {
        return processedDamage;
    }

    @Override
    public void applyShieldModificationsAfterShipCreation(HSITurbulanceShieldListenerV2 shield) {
    }

    @Override
    public void processEveryFrameShieldEffects(ShipAPI ship, float amount) {
    }

    @Override
    public HullModSpecAPI getSpec() {
        // Exposes BaseHullMod's spec field through the interface.
        return spec;
    }

    @Override
    public boolean shouldShowInMainHullmod() {
        return true;
    }

    @Override
    public void notifyWhenTakeDamage(HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship) {
    }

    protected String getStandardId(HSITurbulanceShieldListenerV2 shield) {
        // Ship id + spec id, so reapplying to the same ship replaces the modifiers.
        return shield.getShip().getId() + spec.getId();
    }
}
