/*
 * Hooks a shield mod supplies to the turbulence shield listener: one after construction to change
 * the stats, one per frame, and three per hit that run in sequence (before absorption, after
 * absorption, then a notification).
 */
package org.soltelix.HaloDynamics.hullmods.ShieldMod;

import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.lwjgl.util.vector.Vector2f;

/**
 * A hull mod that changes the turbulence shield. The shield listener runs these hooks in
 * ascending getApplicationOrder.
 */
public interface HSIShieldModEffect {
    /**
     * Lower values run first; the listener sorts once, at construction.
     */
    float getApplicationOrder();

    /** Damage before the shield takes its share; returns the adjusted damage. */
    float processShieldEffectBeforeShieldProcess(float baseDamage, HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship);

    /** Damage left after the shield; returns what goes on to the ship. */
    float processShieldEffect(float processedDamage, HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship);

    /**
     * Called once while the listener is being built, before the pool is filled to the cap.
     */
    void applyShieldModificationsAfterShipCreation(HSITurbulanceShieldListenerV2 shield);

    /**
     * Called from the listener's advance, and only while combat is unpaused and the ship is alive.
     */
    void processEveryFrameShieldEffects(ShipAPI ship, float amount);

    HullModSpecAPI getSpec();

    boolean shouldShowInMainHullmod();

    /**
     * Called on every mod after all processShieldEffect calls, for each hit the listener handles.
     */
    void notifyWhenTakeDamage(HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship);
}
