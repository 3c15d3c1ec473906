/*
 * Runs a timed subsystem that, while on, lets each eligible beam weapon on the ship carry the beam
 * effects of the ship's harmony-tagged beams. The constructor records the range span of the ship's
 * enabled HSI_/HWI_ beams, and the AI uses the longest range as its enemy search radius.
 * Activation builds a fresh plugin set for each eligible weapon in effectMap. advance then drives
 * those plugins on that weapon's live beams and sets its glow. onFinished strips the shared damage
 * modifier and empties the map, so the next activation rebuilds it.
 */
package org.soltelix.HaloDynamics.shipsystems.activators;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.lazywizard.lazylib.combat.AIUtils;
import org.magiclib.subsystems.MagicSubsystem;

public class HSIHarmonyFocusActivator extends MagicSubsystem {
    /**
     * Longest and shortest range among the enabled, non-decorative HSI_/HWI_ beams seen at
     * construction; with no such beam they stay at 0 and 1000.
     */
    private float maxRangeSelf=0;
    private float minRangeSelf =1000;
    public static final String KEY="HSI_HarmonyFocus";
    public HSIHarmonyFocusActivator(ShipAPI ship) {
        super(ship);
        for (WeaponAPI w:ship.getAllWeapons()){
            if (w.isBeam() && !w.isDecorative()&&(w.getId().startsWith("HSI_") || w.getId().startsWith("HWI_")))
            {
                if(w.isDisabled())continue;
                float range =w.getRange();
                if (maxRangeSelf<range)maxRangeSelf=range;
                if (minRangeSelf >range)minRangeSelf =range;
            }
        }
    }

    public int getOrder(){
        return 30;
    }
    @Override
    public float getBaseActiveDuration() {
        return 10;
    }
    @Override
    public float getBaseCooldownDuration() {
        return 30;
    }
    @Override
    protected int getMaxCharges() {
        return 0;
    }
    @Override
    public float getOutDuration() {
        return 1;
    }
    @Override
    public float getInDuration() {
        return 1;
    }
    @Override
    public float getBaseChargeRechargeDuration() {
        return 30;
    }
    private IntervalUtil threatChecker=new IntervalUtil(0.05f,0.1f);
    /**
     * Maps each eligible weapon to its own plugin instances; filled by onActivate and emptied by
     * onFinished.
     */
    private Map<WeaponAPI, Set<BeamEffectPlugin>> effectMap=new HashMap<>();
    @Override
    public boolean shouldActivateAI(float amount) {
        boolean shouldDo =false;
        if(!canActivate())return false;
        this.threatChecker.advance(amount);
        int score=0;
        // The score is built only when the 0.05–0.1 s interval elapses; on other frames it stays 0
        // and the method returns false.
        if(this.threatChecker.intervalElapsed()) {

            if(!AIUtils.getNearbyEnemies(this.ship, this.maxRangeSelf).isEmpty()){
                score+=8;
            }
            for (WeaponAPI w:ship.getAllWeapons()){
                if(this.weaponIsAvailable(w) && w.isFiring()){
                    // Adds the size enum's ordinal for each firing eligible beam, so larger beams
                    // weigh more.
                    score+=w.getSize().ordinal();
                }
            }
            if(this.ship.getFluxLevel()<=0.5f){
                score+=3;
            }
        }
        // An enemy within the longest beam range (8) plus flux at or below half (3) gives 11 and
        // activates; an enemy alone needs firing-beam ordinals summing to at least 2.
        return score>=10;
    }

    @Override
    public void onActivate() {
        for(WeaponAPI w :ship.getAllWeapons()){
            if(weaponIsAvailable(w)){
                // seenTypes keeps one plugin per distinct HSI_Harmony_Type_ tag, taken from the
                // first eligible weapon in getAllWeapons order that carries it.
                Set<String> seenTypes=new HashSet<>();
                Set<BeamEffectPlugin> plugins=new HashSet<>();
                for(WeaponAPI ww:ship.getAllWeapons()){
                    if(weaponIsAvailable(ww)){
                        for(String s:ww.getSpec().getTags())
                        if(s.startsWith("HSI_Harmony_Type_") && !seenTypes.contains(s)){
                            // The cast relies on weaponIsAvailable having required a beam. The tag
                            // is marked seen only after its effect class is instantiated, which
                            // needs an accessible no-arg constructor; otherwise activation aborts
                            // with a RuntimeException.
                            if(((BeamWeaponSpecAPI) ww.getSpec()).getBeamEffect()!=null){
                                try {
                                    plugins.add(((BeamWeaponSpecAPI) ww.getSpec()).getBeamEffect().getClass().newInstance());
                                    seenTypes.add(s);
                                } catch (InstantiationException | IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                }

                            }
                        }
                    }
                }
                effectMap.put(w,plugins);//每个武器都生成一组单独的插件实例
            }
        }
    }

    @Override
    public void advance(float amount, boolean isPaused) {
        if (!isPaused && isOn()){
            // The status line is shown only when this ship is the player's.
            if(ship==Global.getCombatEngine().getPlayerShip()){
                addStatus();
            }
            for(WeaponAPI w:effectMap.keySet()){
                // Glow ramps with the effect level, reaching 0.5 at full strength, in the weapon's
                // fringe color.
                w.setGlowAmount(0.5f*getEffectLevel(),((BeamWeaponSpecAPI) w.getSpec()).getFringeColor());
                if(!w.getBeams().isEmpty()){
                    // Each plugin in the weapon's set is advanced once per active beam each frame,
                    // so the weapon gains the effects of the harmony types collected from the
                    // ship.
                    for(BeamEffectPlugin e:effectMap.get(w)){
                        for(BeamAPI b:w.getBeams()){
                            e.advance(amount,Global.getCombatEngine(),b);
                        }
                    }
                }
            }
        }
    }
    protected void addStatus(){
        String content = HSII18nUtil.getShipSystemString("HSIHarmonyFocusContent0");
        Global.getCombatEngine().maintainStatusForPlayerShip("HSIHarmonyFocusContent",
                "graphics/icons/hullsys/high_energy_focus.png",
                HSII18nUtil.getShipSystemString("HSIHarmonyFocusTitle"),
                content,
                false
        );
    }

    @Override
    public void onFinished(){
        for(WeaponAPI w:effectMap.keySet()){
            if(!w.getBeams().isEmpty()){
                for(BeamEffectPlugin e:effectMap.get(w)){
                    for(BeamAPI b:w.getBeams()){
                        // Removes the damage modifier under the HSI_Harmony key from beams still
                        // firing at this moment; beams that ended earlier are not visited.
                        b.getDamage().getModifier().unmodify("HSI_Harmony");
                    }
                }
            }
        }
        // Clearing the map stops advance from driving plugins and makes onActivate build fresh
        // instances next time.
        effectMap.clear();
    }

    @Override
    public String getDisplayText() {
        return HSII18nUtil.getShipSystemString("HSIHarmonyFocusTitle");
    }
    private boolean weaponIsAvailable(WeaponAPI w){
        // Same filter as the constructor, but it also excludes weapons tagged
        // HSI_ignore_shared_beam_effect.
        return (w.isBeam() && !w.isDecorative()&&(w.getId().startsWith("HSI_") || w.getId().startsWith("HWI_")) && !w.isDisabled() && !w.getSpec().hasTag("HSI_ignore_shared_beam_effect"));
    }
}
