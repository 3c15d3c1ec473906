/*
 * Runs a short-pulse subsystem that draws shield from nearby allies. Each ally found within 2500
 * that has the turbulence shield contributes 5% of its current shield. At activation, the sum is
 * added to this ship's own shield as extra shield. The AI computes the same total first and fires
 * when the gain is large, or when its own shield is low and has room for more extra shield. The
 * active phase itself only drives a blue jitter.
 */
package org.soltelix.HaloDynamics.shipsystems.activators;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.lazywizard.lazylib.combat.AIUtils;
import org.magiclib.subsystems.MagicSubsystem;

public class HSIEchoActivator extends MagicSubsystem {
    private HSITurbulanceShieldListenerV2 shield;
    /**
     * Fraction of each ally's current shield counted toward the gain.
     */
    public static final float RATIO = 0.05f;
    public static final String KEY = "HSI_Echo";
    /**
     * Search radius for allies, used by the AI check, activation and finish alike.
     */
    public static final float RANGE = 2500;
    public HSIEchoActivator(ShipAPI ship,HSITurbulanceShieldListenerV2 shield) {
        super(ship);
        this.shield = shield;
    }

    @Override
    public int getOrder() {
        return 30;
    }

    @Override
    public float getBaseActiveDuration() {
        return 0.1f;
    }

    @Override
    public float getBaseCooldownDuration() {
        return 30;
    }

    @Override
    protected int getMaxCharges() {
        // Zero charges; recharge matches the 30 s cooldown.
        return 0;
    }

    @Override
    public float getOutDuration() {
        return 0.35f;
    }

    @Override
    public float getInDuration() {
        return 0.25f;
    }

    @Override
    public float getBaseChargeRechargeDuration() {
        return 30f;
    }

    @Override
    public boolean shouldActivateAI(float amount) {
        boolean shouldDo = false;
        if (!canActivate())
            return false;
        float shieldAboutToGet = 0;
        // Allies without the shield are skipped before getInstance is called; ten allies at 3000
        // current each sum to 10 * 150 = 1500.
        for (ShipAPI ally: AIUtils.getNearbyAllies(ship,RANGE)){
            if (HSITurbulanceShieldListenerV2.hasShield(ally)){
                var allyShield = HSITurbulanceShieldListenerV2.getInstance(ally);
                shieldAboutToGet += (allyShield.getShield().getCurrent()*RATIO);
            }
        }
        // Fires when its own shield is at half or less, has at least 1000 of extra-shield room and
        // any ally contributes; or whenever the gain reaches 1500, whatever its own state.
        if (
                (shield.getShield().getExtraShieldCap()-shield.getShield().getExtra()>=1000&&shield.getShield().getShieldLevel()<=0.5f&&shieldAboutToGet>0)
                        || shieldAboutToGet>=1500
        )
            shouldDo = true;
        return shouldDo;
    }

    @Override
    public void onActivate() {
        float shieldAboutToGet = 0;
        // The total is recomputed here rather than reused from the AI check, so manual activation
        // works the same way.
        for (ShipAPI ally: AIUtils.getNearbyAllies(ship,RANGE)){
            if (HSITurbulanceShieldListenerV2.hasShield(ally)){
                var allyShield = HSITurbulanceShieldListenerV2.getInstance(ally);
                shieldAboutToGet += (allyShield.getShield().getCurrent()*RATIO);
            }
        }
        // Ally shields are only read, and the gain is added once, at activation.
        shield.getShield().addExtraShield(shieldAboutToGet);
    }

    public static final Color JITTER_COLOR = new Color(25, 171, 224, 55),
            JITTER_UNDER_COLOR = new Color(25, 171, 224, 55);

    @Override
    public void advance(float amount, boolean isPaused) {
        if (!isPaused&&isOn()){
            // Squared effect level, so the jitter ramps up late in the 0.25 s in phase.
            var jitterLevel = (float)Math.pow(getEffectLevel(),2);
            ship.setJitter(this,JITTER_COLOR,jitterLevel,1,0,0 +jitterLevel*3f);
            ship.setJitterUnder(this,JITTER_UNDER_COLOR,jitterLevel,15,0f, 4f+jitterLevel*3f);
        }
    }

    @Override
    public void onFinished() {
        float shieldAboutToGet = 0;
        for (ShipAPI ally: AIUtils.getNearbyAllies(ship,RANGE)){
            if (HSITurbulanceShieldListenerV2.hasShield(ally)){
                var allyShield = HSITurbulanceShieldListenerV2.getInstance(ally);
                shieldAboutToGet += (allyShield.getShield().getCurrent()*RATIO);
            }
        }
    }
    @Override
    public String getDisplayText() {
        return HSII18nUtil.getShipSystemString("HSIEchoTitle");
    }

    private boolean weaponIsAvailable(WeaponAPI weapon){
        return weapon.isBeam()&&!weapon.isDecorative()&&(weapon.getId().startsWith("HSI_")||weapon.getId().startsWith("HWI_"))&&!weapon.isDisabled();
    }
}
