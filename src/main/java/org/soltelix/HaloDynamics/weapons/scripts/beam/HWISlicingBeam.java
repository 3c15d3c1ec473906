/*
 * Sweeps the beam through 60 degrees over each burst, turning at ARC divided by burst duration.
 * While the burst runs dark, it pulls the aim back by half the arc, once.
 */
package org.soltelix.HaloDynamics.weapons.scripts.beam;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;

public class HWISlicingBeam implements BeamEffectPlugin {
    public static final float ARC = 60f;
    private boolean angleReset = false;
    
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (engine.isPaused())
            return;
        // A 2 s burst gives 30 degrees per second.
        float turnRate = ARC / beam.getWeapon().getSpec().getBurstDuration();
        // While the burst runs with no visible beam, aim is pulled back by half the arc, once.
        if (beam.getBrightness() <= 0f && beam.getWeapon().getBurstFireTimeRemaining() > 0f) {
            if (!angleReset)
                beam.getWeapon().setCurrAngle(beam.getWeapon().getCurrAngle() - ARC/2f); // reset angle
            // The flag stays true until a lit frame, so the pull-back happens once per dark
            // stretch.
            angleReset = true;
            return;
        } 
        angleReset = false;
        beam.getWeapon().setCurrAngle(beam.getWeapon().getCurrAngle() + amount * turnRate);
    }
}
