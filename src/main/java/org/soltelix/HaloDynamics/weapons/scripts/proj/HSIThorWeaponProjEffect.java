/*
 * Gives fired missiles a crackling arc effect. On fire, each missile gets its own every-frame
 * combat plugin that removes itself once the missile has negative hitpoints, is out of play or has
 * expired. Until then it draws small visual arcs around the missile and sometimes strikes nearby
 * enemy missiles with damaging arcs.
 */
package org.soltelix.HaloDynamics.weapons.scripts.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EmpArcEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.List;

import org.soltelix.HaloDynamics.weapons.scripts.beam.HWIFMBeamEffect;
import org.lazywizard.lazylib.combat.AIUtils;

public class HSIThorWeaponProjEffect implements OnFireEffectPlugin {
    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        if(projectile instanceof MissileAPI){
            engine.addPlugin(new HSIThorWeaponProjPlugin((MissileAPI) projectile));
        }
    }

    /**
     * Inner class, so each plugin also holds a reference to the outer effect instance.
     */
    public class HSIThorWeaponProjPlugin extends BaseEveryFrameCombatPlugin {
        private MissileAPI missile;
        private IntervalUtil flickerTimer = new IntervalUtil(0.22f,0.38f);
        private CombatEngineAPI engine = Global.getCombatEngine();
        public HSIThorWeaponProjPlugin(MissileAPI m){
            missile = m;
        }

        @Override
        public void advance(float amount, List<InputEventAPI> events) {
            // Paused frames neither advance the timer nor spawn arcs.
            if(engine.isPaused()) return;
            if(missile.getHitpoints() < 0|| !Global.getCombatEngine().isEntityInPlay(missile)  || missile.isExpired()){
                engine.removePlugin(this);
                return;
            }
            flickerTimer.advance(amount);
            if(!missile.isExpired()) {
                if (flickerTimer.intervalElapsed()) {
                    // A visual arc from the missile to a random point 8 to 11 units away, 6 to 9
                    // units thick, flickering once.
                    EmpArcEntityAPI arc = engine.spawnEmpArcVisual(missile.getLocation(), missile,
                            Misc.getPointAtRadius(missile.getLocation(), 8f + (float) (3 * Math.random())), missile, 6f + (float) Math.random() * 3f,
                            HWIFMBeamEffect.STANDARD_RIFT_COLOR, Color.WHITE);
                    arc.setSingleFlickerMode();
                    // Each enemy missile within 500 gets its own 8% roll for a real arc of 100
                    // energy damage, no EMP, reaching up to 600.
                    for (MissileAPI m : AIUtils.getNearbyEnemyMissiles(missile, 500)) {
                        if (Math.random() > 0.92f)
                            engine.spawnEmpArc(missile.getSource(), missile.getLocation(), missile, m, DamageType.ENERGY, 100f, 0f, 600f, null, 8f, new Color(210,219,255,155), new Color(255,255,255,255));
                    }
                } else if (Math.random() < 0.01f) {
                    EmpArcEntityAPI arc = engine.spawnEmpArcVisual(missile.getLocation(), missile,
                            Misc.getPointAtRadius(missile.getLocation(), 8f + (float) (3 * Math.random())), missile, 6f + (float) Math.random() * 3f,
                            HWIFMBeamEffect.STANDARD_RIFT_COLOR, Color.WHITE);
                    arc.setSingleFlickerMode();
                    for (MissileAPI m : AIUtils.getNearbyEnemyMissiles(missile, 500)) {
                        if (Math.random() > 0.95f)
                            engine.spawnEmpArc(missile.getSource(), missile.getLocation(), missile, m, DamageType.ENERGY, 100f, 0f, 600f, null, 8f, new Color(210,219,255,155), new Color(255,255,255,255));
                    }
                }
            }
        }
    }
    
}
