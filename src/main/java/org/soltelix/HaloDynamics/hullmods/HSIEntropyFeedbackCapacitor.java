/*
 * Gives the ship a stacking buff level driven by its flux. A per-ship AdvanceableListener is
 * attached after ship creation together with an HSIAntiEntropyActivator subsystem registered
 * through MagicLib. Each frame the listener works out one level from the current flux fraction and
 * another from flux dissipated, and applies their sum as rate-of-fire, damage and weapon flux-cost
 * multipliers under one key. While a lock timer set from outside is running, the listener instead
 * drains flux at a rate set by the level and pays the drained amount back later. The hullmod
 * itself also raises vent rate, multiplies corona_resistance by zero, and in combat offsets time
 * dilation against peak CR time and CR loss.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.soltelix.HaloDynamics.shipsystems.activators.HSIAntiEntropyActivator;
import org.magiclib.subsystems.MagicSubsystemsManager;

public class HSIEntropyFeedbackCapacitor extends BaseHullMod {
    
    /**
     * Amount of flux dissipated (soft drained or hard lost) that earns one flux_gen_level.
     */
    protected static final  int   FLUX_PER_LEVEL    = 1000;
    protected static final  float DAMAGE_BUFF       = 1f;
    protected static final  float ROF_BUFF          = 1f;
    /**
     * Weapon flux cost falls by this many percent per level.
     */
    protected static final  float FLUX_GEN_BUFF     = 0.5f;
    /**
     * Share of the flux drop seen on a venting or overloaded frame that is given back to the
     * turbulence shield.
     */
    protected static final  float VENT_REGEN_MULT   = 0.35f;
    protected static final  float VENT_MULT         = 1.5f;
    /**
     * While locked, the fraction of max flux drained per second per level; 10 levels drain 5% of
     * max flux per second.
     */
    protected static final  float FORCE_DISSIPATION_RATE_PER_LEVEL = 0.005f;
    /**
     * Used twice: as the flux level at which the stored level is full, and as the fraction of
     * dissipation per second at which locked drain is paid back.
     */
    protected static final  float FORCE_DISSIPATION_RETURN_LIMIT   = 0.6f;

    public static final  float  EXTRA_CAP_PER_LEVEL    = 200f;

    /**
     * Holds per-ship state across frames; the constructor also stores the instance in ship custom
     * data under KEY so other code can look it up.
     */
    public static class HSIEntropyFeedbackCapacitorListener implements AdvanceableListener {

        /** 对应船 */
        private ShipAPI ship;

        /** 完整等级 */
        // 武器buff、副系统buff
        private int flux_gen_level  = 0;
        // 阶段抑制
        private int flux_cost_level = 0;

        /** 用于记录飞线量用的变量 */
        private float   fluxCost   = 0f;    // 对应flux_gen_level
        /**
         * Hard and soft flux seen at the end of the previous unlocked frame, compared with the
         * current frame to measure what was dissipated.
         */
        private float   lastSoft   = 0f;
        private float   lastHard   = 0f;

        /** buff转换率 */
        private float   mult       = 1f;

        /** 上限 */
        public int     MAX_FLUX_STORE   = 6;
        /**
         * Caps for the two levels; the constructor raises them to 10 and 30 when safetyoverrides
         * is installed, so getMaxLevel gives 25 by default and 40 with it.
         */
        public int    MAX_FLUX_COST    = 19;

        public static final String KEY         = "HSI_EntropyFeedbackCapacitor_Script";

        private HSIAntiEntropyActivator subsystem;

        public HSIEntropyFeedbackCapacitorListener(ShipAPI ship) {
            this.ship = ship;
            if (ship.getVariant().hasHullMod("safetyoverrides")) {
                MAX_FLUX_STORE  = 10;
                MAX_FLUX_COST   = 30;
            }
            ship.setCustomData(KEY, this);

        }

        public void setSubsystem (HSIAntiEntropyActivator subsystem) {
            this.subsystem = subsystem;
        }

        /**
         * LOCK counts down in seconds while flux is drained; lock_dissipation is the drained flux
         * not yet returned.
         */
        private float   LOCK            = 0f;
        private float   lock_dissipation= 0f;
        @Override
        public void advance(float amount) {
            if (LOCK > 0 ) {

                LOCK -= amount;
                if ( LOCK < 0 ) LOCK = 0;

                // Drain scales with max flux and total level and never exceeds current flux; 10000
                // max flux at level 10 drains 500 per second.
                float toDecrease = Math.min(ship.getCurrFlux(), ship.getMaxFlux() * (flux_gen_level + flux_cost_level) * FORCE_DISSIPATION_RATE_PER_LEVEL * amount);

                ship.getFluxTracker().decreaseFlux(toDecrease);
                lock_dissipation += toDecrease;

            } else {

                // Repays the drained flux as soft flux at up to 60% of modified dissipation per
                // second until the debt is cleared; with 500 dissipation that is 300 per second.
                if (lock_dissipation > 0) {
                    float toIncrease = Math.min(lock_dissipation, ship.getMutableStats().getFluxDissipation().getModifiedValue() * FORCE_DISSIPATION_RETURN_LIMIT * amount);
                    ship.getFluxTracker().increaseFlux(toIncrease, false);
                    lock_dissipation -= toIncrease;
                }

                // The stored level follows the flux fraction and is full at 60%: with a cap of 6
                // and flux at 30%, 6 × 0.5 gives 3, and the cast truncates toward zero.
                flux_cost_level = (int) (MAX_FLUX_STORE * mult * Math.min(1.0F, ship.getFluxLevel() / FORCE_DISSIPATION_RETURN_LIMIT));

                // 上次节点 - 本节点 = 本次消散值

                float hard  = ship.getFluxTracker().getHardFlux();
                float soft  = ship.getCurrFlux() - hard;

                float dissipation = ship.getMutableStats().getFluxDissipation().getModifiedValue() * amount;

                // Soft flux counts as dissipated only when some remained both last frame and now,
                // and at most this frame's dissipation or last frame's soft total.
                if (soft > 0 && lastSoft > 0) {
                    fluxCost    += Math.min(dissipation, lastSoft);
                }

                // Any drop in hard flux is counted in full.
                if (hard < lastHard){
                    fluxCost    += (lastHard - hard);
                }

                // At most one level is gained per frame; the remainder past 1000 carries over, and
                // at MAX_FLUX_COST the level stays put while fluxCost is still reduced by 1000.
                if (fluxCost >= FLUX_PER_LEVEL) {
                    flux_gen_level = Math.min(MAX_FLUX_COST, flux_gen_level + 1);
                    fluxCost -= FLUX_PER_LEVEL;
                }

                // Venting or overloading resets the earned level to zero, and 35% of the flux lost
                // since last frame becomes shield charge when the ship carries the turbulence
                // shield listener.
                if (ship.getFluxTracker().isOverloadedOrVenting()) {
                    flux_gen_level  = 0;

                    // 护盾软充能
                    float diff = lastHard + lastSoft - ship.getCurrFlux();
                    if (ship.hasListenerOfClass(HSITurbulanceShieldListenerV2.class)) {
                        HSITurbulanceShieldListenerV2 shield = HSITurbulanceShieldListenerV2.getInstance(ship);
                        shield.getShield().regenShield(diff * VENT_REGEN_MULT, false);
                    }

                }

                lastHard    = hard;
                lastSoft    = soft;

            }

            // Both the locked and the unlocked branch reach here, so the buffs are reapplied every
            // frame from the latest levels.
            int total_level = flux_cost_level + flux_gen_level;

            // The status line is shown only for the player's ship and still updates after death,
            // because the alive check comes later.
            if (ship == Global.getCombatEngine().getPlayerShip()) {
                Global.getCombatEngine().maintainStatusForPlayerShip("HSI_EntropyFeedback",
                        "graphics/icons/hullsys/temporal_shell.png",
                        Global.getSettings().getHullModSpec("HSI_EntropyFeedbackSystem").getDisplayName(), HSII18nUtil.getHullModString("HSIEntropyFeedBackBuff") + " : " + total_level, false);
            }

            if (!ship.isAlive()) return;

            // Each level adds 1% fire rate and 1% damage and cuts weapon flux cost by 0.5%; at
            // level 20 that gives ×1.2 and ×0.9.
            ship.getMutableStats().getBallisticRoFMult()    .modifyMult(KEY, 1.0F + total_level * ROF_BUFF / 100);
            ship.getMutableStats().getEnergyRoFMult()       .modifyMult(KEY, 1.0F + total_level * ROF_BUFF / 100);

            ship.getMutableStats().getBallisticWeaponDamageMult()   .modifyMult(KEY, 1.0F + total_level * DAMAGE_BUFF / 100);
            ship.getMutableStats().getEnergyWeaponDamageMult()      .modifyMult(KEY, 1.0F + total_level * DAMAGE_BUFF / 100);

            ship.getMutableStats().getBallisticWeaponFluxCostMod()      .modifyMult(KEY, (100 - total_level * FLUX_GEN_BUFF) / 100);
            ship.getMutableStats().getEnergyWeaponFluxCostMod()         .modifyMult(KEY, (100 - total_level * FLUX_GEN_BUFF) / 100);

            // Above 25 levels, which the safetyoverrides caps allow, each extra level adds 0.005
            // flat weapon and engine malfunction chance; level 30 adds 0.025.
            if ( getTotalLevel() > 25) {
                int exceed =  getTotalLevel() - 25;
                ship.getMutableStats().getWeaponMalfunctionChance().modifyFlat(KEY, 0.005f * exceed);
                ship.getMutableStats().getEngineMalfunctionChance().modifyFlat(KEY, 0.005f * exceed);
            } else {
                ship.getMutableStats().getWeaponMalfunctionChance().unmodify(KEY);
                ship.getMutableStats().getEngineMalfunctionChance().unmodify(KEY);
            }

            // The no-fire flag lasts one frame, so it is set every frame: getBuiltInNormal is held
            // while the activator is on and getBuiltInSystem otherwise. The subsystem must be set
            // before the first advance, as it is used here without a check.
            if (subsystem.isOn()) {
                subsystem.getBuiltInNormal().setForceNoFireOneFrame(true);
            } else {
                subsystem.getBuiltInSystem().setForceNoFireOneFrame(true);
            }

        }

        /**
         * Starts a drain window of the given length in seconds; advance counts it down by frame
         * time.
         */
        public void setLOCK(float LOCK) {
            this.LOCK = LOCK;
        }

        public int getTotalLevel() {
            return flux_gen_level + flux_cost_level;
        }

        /** 最大等级 */
        public int getMaxLevel() {
            // Sum of both caps: 25 by default, 40 with safetyoverrides.
            return MAX_FLUX_COST + MAX_FLUX_STORE;
        }

        public float getLock_dissipation() {
            return lock_dissipation;
        }
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Vents run at 1.5× rate, and the corona_resistance dynamic stat is multiplied by zero.
        stats.getVentRateMult().modifyMult(id, VENT_MULT);
        stats.getDynamic().getStat("corona_resistance").modifyMult(id, 0.0F);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {

        // The listener is built first so the activator can take it; setSubsystem then links the
        // two before combat advances the listener.
        HSIEntropyFeedbackCapacitorListener listener    = new HSIEntropyFeedbackCapacitorListener(ship);
        ship.addListener(listener);

        HSIAntiEntropyActivator             subsystem   = new HSIAntiEntropyActivator(ship, listener);
        MagicSubsystemsManager.addSubsystemToShip(ship, subsystem);

        listener.setSubsystem(subsystem);

    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        // temporal shell hack
        if (Global.getCombatEngine().isPaused())
            return;
        // When time mult is above base and significant enemies are near, the dilated share (mod −
        // base)/mod offsets CR use: with time mult 2 and base 1 that share is 0.5. While peak time
        // remains it is added to peak CR duration; after that, CR loss is multiplied by 1 − share.
        final MutableStat ts = ship.getMutableStats().getTimeMult();

        // modifies ship CR loss rate by extra time dilation applied
        if (ts.getModifiedValue() > ts.getBaseValue() && ship.areSignificantEnemiesInRange()) {

            // extends peak CR duration to offset the time dilation
            if (ship.getPeakTimeRemaining() > 0) {
                float curr = 0f;
                // modifyFlat replaces the bonus, so the current value is read back and this
                // frame's share added, letting the bonus grow by 0.5 × amount per frame in the
                // example.
                if (ship.getMutableStats().getPeakCRDuration().getFlatBonus("HSI_TimeAnchor_Fix") != null){
                    curr = ship.getMutableStats().getPeakCRDuration().getFlatBonus("HSI_TimeAnchor_Fix").getValue();
                }

                ship.getMutableStats().getPeakCRDuration()
                        .modifyFlat("HSI_TimeAnchor_Fix", curr + (ts.getModifiedValue() - ts.getBaseValue()) / ts.getModifiedValue() * amount);

            } else {

                // scales CR loss down to offset the time dilation
                ship.getMutableStats().getCRLossPerSecondPercent()
                        .modifyMult("HSI_TimeAnchor_Fix", 1f - ((ts.getModifiedValue() - ts.getBaseValue()) / ts.getModifiedValue()));

            }
        } else {

            // Only the CR loss multiplier is removed here; the accumulated peak CR bonus stays.
            ship.getMutableStats().getCRLossPerSecondPercent().unmodify("HSI_TimeAnchor_Fix");

        }
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship,
                                          float width, boolean isForModSpec) {
        // h highlights the inserted strings and c colours the paragraph text.
        float opad = 10f;
        Color h = Misc.getHighlightColor();
        Color g = new Color(75,75,175,200);
        Color b = new Color(225, 225, 255, 225);
        Color c = new Color(175,175,225,225);

        tooltip.addPara(HSII18nUtil.getHullModString("HSIEntropyFeedBackCapacitorIntro0"), opad,
                c, h, new String[]{HSII18nUtil.getHullModString("HSIEntropyFeedBackBuff"), "60%", "6"});
        tooltip.addPara(HSII18nUtil.getHullModString("HSIEntropyFeedBackCapacitorIntro1"), opad,
                c, h, new String[]{"1000", HSII18nUtil.getHullModString("HSIEntropyFeedBackBuff"), "19"});
        tooltip.addPara(HSII18nUtil.getHullModString("HSIEntropyFeedBackCapacitorIntro2"), opad,
                c, h, new String[]{});
        // Highlights the per-level buffs; FLUX_GEN_BUFF is formatted to one decimal, giving 0.5%.
        tooltip.addPara(HSII18nUtil.getHullModString("HSIEntropyFeedBackBuffIntro"), opad,
                c, h, new String[]{ HSII18nUtil.getHullModString("HSIEntropyFeedBackBuff"), "1%", "1%", String.format("%.1f", FLUX_GEN_BUFF)  + "%"});

        tooltip.addSectionHeading(HSII18nUtil.getShipSystemString("HSIAntiEntropyName"), Alignment.MID, opad);
        tooltip.addPara(HSII18nUtil.getHullModString("HSIAntiEntropyDesc"), opad,
                c, h, new String[]{});

        // Section for the safetyoverrides hullmod, whose effect on the caps is set in the listener
        // constructor.
        tooltip.addSectionHeading(Global.getSettings().getHullModSpec("safetyoverrides").getDisplayName(), Alignment.MID, opad);
        tooltip.addPara(HSII18nUtil.getHullModString("HSIEntropyFeedBackCapacitorSOIntro"), opad,
                c, h, new String[]{"15"});

    }

    @Override
    public boolean shouldAddDescriptionToTooltip(ShipAPI.HullSize hullSize, ShipAPI ship,
                                                 boolean isForModSpec) {
        // Only the post-description section is shown; the standard description text is suppressed.
        return false;
    }

}
