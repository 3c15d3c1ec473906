package org.soltelix.HaloDynamics.weapons.scripts.beam;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EmpArcEntityAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

/**
 * Beam of the FM weapon: while it hits something at full brightness, small rift-coloured arcs
 * flicker at the impact point every 0.1 to 0.2 s.
 */
public class HWIFMBeamEffect implements BeamEffectPlugin {
    public static Color STANDARD_RIFT_COLOR = new Color(100, 60, 255, 255);

    private final IntervalUtil arcTimer = new IntervalUtil(0.1f, 0.2f);

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (engine.isPaused()) return;
        if (beam.getDamageTarget() == null || beam.getBrightness() < 1f) return;
        arcTimer.advance(amount);
        if (!arcTimer.intervalElapsed()) return;
        // The arc runs from the impact point to a point 20 to 40 units away.
        EmpArcEntityAPI arc = engine.spawnEmpArcVisual(beam.getRayEndPrevFrame(), null,
                Misc.getPointAtRadius(beam.getRayEndPrevFrame(), 20f + 20f * (float) Math.random()), null,
                beam.getWidth() * 0.5f, STANDARD_RIFT_COLOR, Color.WHITE);
        arc.setSingleFlickerMode();
    }
}
