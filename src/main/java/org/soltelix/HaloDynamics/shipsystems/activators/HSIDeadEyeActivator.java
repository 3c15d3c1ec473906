/*
 * Runs a timed damage-boost subsystem. While its effect level is above zero, it flags the ship
 * with custom data and raises energy, ballistic and missile damage by up to 3%. onFinished clears
 * the flag and the three modifiers. The constructor fixes an AI engagement range once, from the
 * ship's non-missile weapon ranges weighted by the captain's personality. The AI activates only
 * when a locked target is inside that range and the ship's flux is at 75% or lower.
 */
package org.soltelix.HaloDynamics.shipsystems.activators;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.lazywizard.lazylib.MathUtils;
import org.magiclib.subsystems.MagicSubsystem;

public class HSIDeadEyeActivator extends MagicSubsystem {
    /**
     * Source key for the damage modifiers, supplied by the caller; onFinished removes by the same
     * key.
     */
    private String id = "";
    private float range = 0;
    public HSIDeadEyeActivator(ShipAPI ship,String id) {
        super(ship);
        this.id = id;
        float longest = 0;
        float shortest = 5000;
        // Missiles are left out; with no other weapons, longest stays 0 and shortest stays 5000,
        // so the default case yields 250 * 1.5 = 375.
        for (var weapon: ship.getAllWeapons()){
            if (weapon.getType().equals(WeaponAPI.WeaponType.MISSILE))
                continue;
            if (weapon.getRange()>longest)
                longest = weapon.getRange();
            if(weapon.getRange()<shortest)
                shortest = weapon.getRange();
        }
        // Without a captain the default blend applies; with shortest 500 and longest 1000 it gives
        // 975 by default, 750 for aggressive and 650 for reckless.
        String personality = "steady";
        if (ship.getCaptain()!=null) personality = ship.getCaptain().getPersonalityAPI().getId();
        switch (personality){
            case "reckless"->{
                range = shortest*0.7f+longest*0.3f;
            }
            case "aggressive" -> {
                range = shortest*0.5f+longest*0.5f;
            }
            default -> {
                range = shortest*0.05f+longest*0.95f;
            }
        }
        // A 1.5 margin widens the trigger distance, so 975 becomes 1462.5.
        range *= 1.5f;
    }

    @Override
    public void advance(float amount, boolean isPaused) {
        if (!isPaused&&getEffectLevel()>0) {
            ship.setCustomData("HSIDeadEyeActive",true);
            // Multiplier is 1 + 0.03 * effect level, so 3% at full effect, reapplied each frame
            // under the same key.
            ship.getMutableStats().getEnergyWeaponDamageMult().modifyMult(id,1+3f*getEffectLevel()/100);
            ship.getMutableStats().getBallisticWeaponDamageMult().modifyMult(id,1+3f*getEffectLevel()/100);
            ship.getMutableStats().getMissileWeaponDamageMult().modifyMult(id,1+3f*getEffectLevel()/100);
        }
        if (isOn()&&Global.getCombatEngine().getPlayerShip()==ship)
            Global.getCombatEngine().maintainStatusForPlayerShip("HSIDeadEyeActivator",
                    "graphics/icons/hullsys/HSI_DeadEye.png",
                    HSII18nUtil.getHullModString("HSIDeadEyeSystemName"),
                    HSII18nUtil.getShipSystemString("HSIDeadEye"),
                    false);
    }

    @Override
    public void onFinished() {
        super.onFinished();
        ship.setCustomData("HSIDeadEyeActive",false);
        ship.getMutableStats().getEnergyWeaponDamageMult().unmodify(id);
        ship.getMutableStats().getBallisticWeaponDamageMult().unmodify(id);
        ship.getMutableStats().getMissileWeaponDamageMult().unmodify(id);
    }

    @Override
    public float getBaseActiveDuration() {
        return 10;
    }

    @Override
    public float getBaseCooldownDuration() {
        return 20;
    }

    @Override
    public float getInDuration() {
        return 2;
    }

    @Override
    public float getOutDuration() {
        return 2;
    }

    @Override
    public int getOrder() {
        return 30;
    }

    @Override
    public boolean shouldActivateAI(float amount) {
        boolean shouldActivate = false;
        if (ship.getFluxLevel()<=0.75f&&ship.getShipTarget()!=null){
            // Compares squared values, so the range is squared too.
            if (MathUtils.getDistanceSquared(ship,ship.getShipTarget())<=(range*range))
                shouldActivate = true;
        }

        return shouldActivate;
    }

    @Override
    public String getDisplayText() {
        return HSII18nUtil.getHullModString("HSIDeadEyeSystemName");
    }
}
