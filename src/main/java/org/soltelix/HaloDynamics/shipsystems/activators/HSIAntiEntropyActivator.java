/*
 * Runs a combat subsystem whose strength follows an entropy listener's total level. On activation
 * it adds flat flux capacity and locks the listener for the full in, active and out span. While it
 * is on, the ship runs on faster time, jitters, leaves afterimages and vents flux. init scans the
 * ship's weapons once to record the longest range and two built-in beams by id. The AI polls on a
 * short random timer and sums a weight from its own flux, the entropy level and the target's
 * distance and flux state, activating at 1 or more. onFinished removes all three modifiers placed
 * under the shared id.
 */
package org.soltelix.HaloDynamics.shipsystems.activators;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;

import org.soltelix.HaloDynamics.hullmods.HSIEntropyFeedbackCapacitor;
import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.magiclib.subsystems.MagicSubsystem;

public class HSIAntiEntropyActivator extends MagicSubsystem{
    public HSIAntiEntropyActivator(ShipAPI ship,HSIEntropyFeedbackCapacitor.HSIEntropyFeedbackCapacitorListener listener) {
        super(ship);
        this.entropyListener = listener;
    }
    /**
     * Longest weapon range, starting at 0 so any weapon raises it; the AI adds both collision
     * radii to it when judging whether a target is in reach.
     */
    private float maxRangeSelf = 0;
    /**
     * Starts at 1000, so it only records a weapon range shorter than that.
     */
    private float minRangeSelf = 1000;
    private HSIEntropyFeedbackCapacitor.HSIEntropyFeedbackCapacitorListener entropyListener;
    private WeaponAPI builtInNormal = null;
    private WeaponAPI builtInSystem = null;
    @Override
    protected void init() {
        super.init();
        // Each weapon is checked against both ids; if several share an id the last one found is
        // kept, and an absent one leaves the field null.
        for(var weapon: ship.getAllWeapons()){
            var range = weapon.getRange();
            if (maxRangeSelf<range)
                maxRangeSelf = range;
            if (minRangeSelf > range){
                minRangeSelf = range;
            }
            if (weapon.getId().equals("HWI_BeamRifle_Continous"))
                builtInNormal = weapon;
            if (weapon.getId().equals("HWI_BeamRifle_Focus"))
                builtInSystem = weapon;
        }
    }
    public WeaponAPI getBuiltInNormal() {
        return builtInNormal;
    }

    public WeaponAPI getBuiltInSystem() {
        return builtInSystem;
    }

    @Override
    public int getOrder() {
        return 1000;
    }

    @Override
    public float getBaseActiveDuration() {
        // Shortens by 0.1 s per entropy level above 25: a total level of 35 gives 5 - 0.1 * 10 = 4
        // s, while a level of 25 or less, or a null listener, keeps 5 s.
        return this.entropyListener!=null?(5f-0.1f * (Math.max(0,this.entropyListener.getTotalLevel()-25))):5;
    }

    @Override
    public float getBaseCooldownDuration() {
        return 15;
    }

    @Override
    protected int getMaxCharges() {
        // Zero charges; the recharge duration below is tied to the cooldown so the two stay equal.
        return 0;
    }

    @Override
    public float getBaseChargeRechargeDuration() {
        return getBaseCooldownDuration();
    }
    @Override
    public float getBaseInDuration() {
        return 0.1f;
    }

    @Override
    public float getBaseOutDuration() {
        return 0.1f;
    }

    /**
     * Throttles AI checks to one every 0.08 to 0.15 s of advanced time.
     */
    private IntervalUtil timer = new IntervalUtil(0.08f,0.15f);
    @Override
    public boolean shouldActivateAI(float amount) {
        timer.advance(amount);
        if (!timer.intervalElapsed())
            return false;
        if (!canActivate())
            return false;
        // A ship with no AI never activates through this path.
        if (ship.getAI() == null)
            return false;
        float weight = 0;
        if(entropyListener!=null){
            var level = entropyListener.getTotalLevel();
            // Flux above 60% adds (flux + 0.2) squared: at 0.8 flux this is exactly 1.0, enough on
            // its own to activate.
            if (ship.getFluxLevel()>0.6f)
                weight += (ship.getFluxLevel()+0.2f)*(ship.getFluxLevel()+0.2f);
            // Entropy above 15 adds its excess as a fraction of the maximum: level 35 with a
            // maximum of 50 adds 20 / 50 = 0.4.
            if (level>15){
                weight +=(float) (level - 15) / entropyListener.getMaxLevel();
            }
            ShipAPI target = null;
            // The locked target is preferred, falling back to the nearest enemy.
            if (ship.getShipTarget()!=null) target = ship.getShipTarget();
            else target = AIUtils.getNearestEnemy(ship);
            // With no target, the weight drops by 1. A target more than 200 beyond the longest
            // weapon range plus both collision radii costs 2, one less far beyond it costs 1.
            if (target == null) {
                weight -= 1;
            } else if (MathUtils.getDistanceSquared(
                    target.getLocation(), ship.getLocation()
            ) > Math.pow(maxRangeSelf+ship.getCollisionRadius()+target.getCollisionRadius()+200,2)){
                weight -= 2;
            } else if (MathUtils.getDistanceSquared(
                    target.getLocation(), ship.getLocation()
            ) > Math.pow(maxRangeSelf+ship.getCollisionRadius()+target.getCollisionRadius(),2)){
                weight -= 1;
            } else if (target.getFluxTracker().isOverloadedOrVenting() && (target.getFluxTracker().getOverloadTimeRemaining() > 5f || target.getFluxTracker().getTimeToVent() > 5f)){
                weight += 2;
            } else if (target.getFluxTracker().isOverloadedOrVenting()) {
                weight += 1;
            } else if (target.getFluxLevel() > 0.8f || (1f - target.getFluxLevel()) * target.getMaxFlux() < 500) {
                weight+=0.5f;
            }
        }
        // Example: 0.8 own flux (1.0) plus a target just out of range (-1) gives 0, so it stays
        // off.
        return weight>=1f;
    }
    public static final Color JITTER_COLOR = new Color(25, 171, 224, 55),
            JITTER_UNDER_COLOR = new Color(25, 171, 224, 55),
            AFTERIMAGE_COLOR = new Color(25, 171, 224,155);
    /**
     * Fixed 0.2 s spacing for afterimages, advanced by the engine's frame time rather than the
     * ship's time-scaled amount.
     */
    private IntervalUtil afterImageTest = new IntervalUtil(0.2F,0.2F);
    /**
     * Shared source key for the time and capacity modifiers, so onFinished can remove them
     * together.
     */
    private static String id = "HSITSControlActivator";
    @Override
    public void onActivate() {
        super.onActivate();
        if (this.entropyListener!=null){
            // Flat capacity bonus of 200 per entropy level, so level 30 adds 6000; the level is
            // read only once, at activation.
            ship.getMutableStats().getFluxCapacity().modifyFlat(id,this.entropyListener.getTotalLevel()*200f);
            // Locks the listener for the whole in, active and out span: 5.2 s when the active time
            // is 5.
            this.entropyListener.setLOCK(getBaseInDuration()+getBaseActiveDuration()+getBaseOutDuration());
        }
    }

    @Override
    public void advance(float amount, boolean isPaused) {
        if (!isPaused&&this.isOn()){
            var effectLevel = getEffectLevel();
            // Ship time scales by 1 + effect level * entropy level / 20, so level 20 at full
            // effect doubles it.
            ship.getMutableStats().getTimeMult().modifyMult(id,1+effectLevel*this.entropyListener.getTotalLevel()/20);
            if (ship==Global.getCombatEngine().getPlayerShip())
                Global.getCombatEngine().getTimeMult().modifyMult(id,1/(1+effectLevel*this.entropyListener.getTotalLevel()/20));
            // Squaring makes the jitter fade in more slowly than the effect level.
            var jitterLevel = (float) Math.pow(effectLevel, 2);
            ship.setJitter(this, JITTER_COLOR, jitterLevel, 1, 0, 0 + jitterLevel * 3f);
            ship.setJitterUnder(this, JITTER_UNDER_COLOR, jitterLevel, 15, 0f, 4f + jitterLevel * 3f);
            afterImageTest.advance(Global.getCombatEngine().getElapsedInLastFrame());
            if (afterImageTest.intervalElapsed())
                this.ship.addAfterimage(AFTERIMAGE_COLOR, 0, 0, ship.getVelocity().getX()*-1, ship.getVelocity().getY()*-1, 1, 0.1F, 0.3F, 0.1F, false, true, false);
            // Vents 5% of maximum flux per second of amount, so 10000 max flux sheds 500 per
            // second.
            ship.getFluxTracker().decreaseFlux(ship.getMaxFlux()*0.05f*amount);

        }
        // Outside the paused check, so the status entry stays up while the game is paused.
        if (this.isOn()&&Global.getCombatEngine().getPlayerShip()==ship)
            Global.getCombatEngine().maintainStatusForPlayerShip("HSIAntiEntropyActivator",
                    "graphics/icons/hullsys/HSI_DeadEye.png",
                    HSII18nUtil.getShipSystemString("HSIAntiEntropyName"),
                    HSII18nUtil.getHullModString("HSIAntiEntropyDesc"),
                    false);
    }
    @Override
    public void onFinished() {
        super.onFinished();
        ship.getMutableStats().getTimeMult().unmodify(id);
        Global.getCombatEngine().getTimeMult().unmodify(id);
        ship.getMutableStats().getFluxCapacity().unmodify(id);
    }

    @Override
    public boolean canActivate() {
        // Blocked while the listener reports a positive dissipation lock; with no listener only
        // the base checks apply.
        return super.canActivate()&&(entropyListener==null || entropyListener.getLock_dissipation()<=0);
    }

    @Override
    public String getDisplayText() {
        return HSII18nUtil.getShipSystemString("HSIAntiEntropyName");
    }

}
