/*
 * Listener attached per ship that keeps a separate shield pool and redirects incoming non-shield
 * damage into it. Construction reads max flux and dissipation into mutable stats, gathers the
 * ship's shield-mod hull mods sorted by application order, lets each one modify the stats, then
 * fills the pool. Each unpaused frame, advance counts down the regen block, regenerates and runs
 * the mods' per-frame hooks. On each hit, modifyDamageTaken runs the mods before absorption,
 * absorbs, runs the mods after, notifies them, and scales the damage by the share that still gets
 * through.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSIShieldModEffect;
import org.lwjgl.util.vector.Vector2f;

/**
 * The turbulence shield: a pool (cap = max flux, regen = flux dissipation) that takes incoming
 * hull/armor damage at its efficiency (shield points per damage point). Runs every installed
 * HSIShieldModEffect in application order.
 */
public class HSITurbulanceShieldListenerV2 implements AdvanceableListener, DamageTakenModifier {
    public static final String ID = "HSI_TurbulanceShield";
    /** Regen pause after a hit, and after the shield collapses to 0. */
    public static final float HIT_REGEN_DELAY = 1f;
    public static final float BREAK_REGEN_DELAY = 6f;

    public enum ParamType {
        PROJECTILE, MISSILE, BEAM, OTHER;

        /**
         * Beam is tested first, so a param that matches more than one interface gets the first
         * match; anything unrecognised is OTHER.
         */
        public static ParamType of(Object param) {
            if (param instanceof BeamAPI) return BEAM;
            if (param instanceof MissileAPI) return MISSILE;
            if (param instanceof DamagingProjectileAPI) return PROJECTILE;
            return OTHER;
        }
    }

    /**
     * Efficiency is shield points spent per point of damage and starts at 1, so 0.5 makes the pool
     * last twice as long. Cap and regen start at the values passed in.
     */
    public static class ShieldStats {
        private final MutableStat shieldEffciency = new MutableStat(1f);
        private final MutableStat shieldCap;
        private final MutableStat shieldRegen;

        public ShieldStats(float cap, float regen) {
            shieldCap = new MutableStat(cap);
            shieldRegen = new MutableStat(regen);
        }

        public MutableStat getShieldEffciency() { return shieldEffciency; }
        public MutableStat getShieldCap() { return shieldCap; }
        public MutableStat getShieldRegen() { return shieldRegen; }
    }

    /**
     * Inner class so the cap is always read live from the listener's stats. current is the main
     * pool, extra an overflow pool drained first, and regenBlock the seconds left before regen
     * resumes.
     */
    public class Shield {
        private float current;
        private float extra = 0f;
        private float regenBlock = 0f;

        public float getCurrent() { return current; }
        /**
         * Clamps to the range 0 to cap, so a cap lowered by a mod trims current the next time this
         * is called.
         */
        public void setCurrent(float value) { current = Math.max(0f, Math.min(value, getShieldCap())); }
        public float getShieldCap() { return stats.getShieldCap().getModifiedValue(); }
        /**
         * A zero cap gives level 0 instead of dividing by zero.
         */
        public float getShieldLevel() { return getShieldCap() > 0f ? current / getShieldCap() : 0f; }
        public float getExtra() { return extra; }
        public void setExtra(float value) { extra = Math.max(0f, value); }
        /** The extra shield holds at most one full shield cap. */
        public float getExtraShieldCap() { return getShieldCap(); }
        /**
         * Example: cap 1000, extra 800, add 500 gives 1000; a negative amount subtracts but never
         * goes below 0.
         */
        public void addExtraShield(float amount) { extra = Math.max(0f, Math.min(extra + amount, getExtraShieldCap())); }
        public boolean isShieldRegenBlocked() { return regenBlock > 0f; }

        /** ignoreBlock: regen even while regen is blocked by a recent hit or a collapse. */
        public void regenShield(float amount, boolean ignoreBlock) {
            if (!ignoreBlock && isShieldRegenBlocked()) return;
            setCurrent(current + amount);
        }

        /** Takes cost shield points, extra first; returns what could not be taken. */
        protected float absorb(float cost) {
            // Example: extra 30, current 100, cost 50 leaves extra 0 and current 80, returns 0 and
            // blocks regen for 1 s. With cost 200 instead, current reaches 0, it returns 70 and
            // regen is blocked for 6 s.
            float fromExtra = Math.min(cost, extra);
            extra -= fromExtra;
            cost -= fromExtra;
            float fromShield = Math.min(cost, current);
            current -= fromShield;
            // A hit only lengthens a shorter block, so it never cuts a collapse delay short.
            if (fromExtra + fromShield > 0f) regenBlock = Math.max(regenBlock, HIT_REGEN_DELAY);
            // Only the hit that takes the main pool to zero sets the long delay; hits on an
            // already empty pool do not renew it.
            if (fromShield > 0f && current <= 0f) regenBlock = BREAK_REGEN_DELAY;
            return cost - fromShield;
        }
    }

    private final ShipAPI ship;
    private final ShieldStats stats;
    private final Shield shield = new Shield();
    /**
     * Every hook loop walks the mods in this sorted order.
     */
    private final List<HSIShieldModEffect> mods = new ArrayList<>();

    public HSITurbulanceShieldListenerV2(ShipAPI ship) {
        this.ship = ship;
        // Cap and regen are snapshots taken at construction, so later changes to the ship's flux
        // stats do not reach the pool.
        this.stats = new ShieldStats(ship.getMaxFlux(), ship.getMutableStats().getFluxDissipation().getModifiedValue());
        // Any installed hull mod whose effect implements HSIShieldModEffect joins, whatever its
        // id.
        for (String id : ship.getVariant().getHullMods()) {
            HullModEffect effect = Global.getSettings().getHullModSpec(id).getEffect();
            if (effect instanceof HSIShieldModEffect) mods.add((HSIShieldModEffect) effect);
        }
        // List.sort is stable, so mods with equal order keep the variant's hull mod order.
        mods.sort(Comparator.comparingDouble(HSIShieldModEffect::getApplicationOrder));
        // The mods change the stats before the pool is filled, so a raised cap starts full.
        for (HSIShieldModEffect mod : mods) mod.applyShieldModificationsAfterShipCreation(this);
        shield.current = shield.getShieldCap();
    }

    public static boolean hasShield(ShipAPI ship) {
        return ship != null && ship.hasListenerOfClass(HSITurbulanceShieldListenerV2.class);
    }

    public static HSITurbulanceShieldListenerV2 getInstance(ShipAPI ship) {
        if (!hasShield(ship)) return null;
        // Returns the first listener of this class; hasShield guarantees there is at least one.
        return (HSITurbulanceShieldListenerV2) ship.getListeners(HSITurbulanceShieldListenerV2.class).get(0);
    }

    public ShipAPI getShip() { return ship; }
    public ShieldStats getStats() { return stats; }
    public Shield getShield() { return shield; }

    @Override
    public void advance(float amount) {
        if (Global.getCombatEngine() == null || Global.getCombatEngine().isPaused() || !ship.isAlive()) return;
        // The block counts down before regen is tried, so regen resumes on the frame the block
        // runs out.
        shield.regenBlock = Math.max(0f, shield.regenBlock - amount);
        // Example: regen 200 per second with amount 0.016 adds 3.2 points per unblocked frame.
        shield.regenShield(stats.getShieldRegen().getModifiedValue() * amount, false);
        // Re-clamps every frame, so a cap lowered by a mod trims current even while regen is
        // blocked.
        shield.setCurrent(shield.current);
        for (HSIShieldModEffect mod : mods) mod.processEveryFrameShieldEffects(ship, amount);
    }

    @Override
    public String modifyDamageTaken(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
        // Returning null leaves the damage as it is: hits on the ship's own shield and damage to
        // other entities are ignored.
        if (shieldHit || target != ship || !ship.isAlive()) return null;
        // Beam damage is per second; one tick deals damage × dps duration.
        float base = damage.getDamage() * (param instanceof BeamAPI ? damage.getDpsDuration() : 1f);
        if (base <= 0f) return null;
        ParamType type = ParamType.of(param);
        float dmg = base;
        for (HSIShieldModEffect mod : mods) dmg = mod.processShieldEffectBeforeShieldProcess(dmg, type, damage, point, ship);
        float eff = stats.getShieldEffciency().getModifiedValue();
        // Example: dmg 100, efficiency 2, pool 120: absorb(200) leaves 80 points unpaid, which
        // converts back to 40 damage.
        float left = eff > 0f ? shield.absorb(dmg * eff) / eff : 0f;
        for (HSIShieldModEffect mod : mods) left = mod.processShieldEffect(left, type, damage, point, ship);
        for (HSIShieldModEffect mod : mods) mod.notifyWhenTakeDamage(type, damage, point, ship);
        // The multiplier is the share of the original damage still owed; for example base 100 with
        // 40 left gives 0.4. A mod returning more than base gives a multiplier above 1.
        float mult = Math.max(0f, left / base);
        // A multiplier of exactly 1 means nothing changed, so no modifier is registered.
        if (mult == 1f) return null;
        // Using the fixed ID keeps this listener's effect on the damage to a single multiplier
        // entry.
        damage.getModifier().modifyMult(ID, mult);
        return ID;
    }
}
