/*
 * Makes the beam deal hard flux with a 1.25 hit-strength multiplier, and spawns hit effects at its
 * end point every 0.05 to 0.1 s while it is on a target. The first hit builds one particle system,
 * which is registered once and reused on every later tick. Beams wider than 60 also get a new
 * flare and distortion on each tick.
 */
package org.soltelix.HaloDynamics.weapons.scripts.beam;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.boxutil.base.SimpleParticleControlData;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.attribute.Instance2Data;
import org.boxutil.units.standard.entity.DistortionEntity;
import org.boxutil.units.standard.entity.FlareEntity;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.lwjgl.util.vector.Vector2f;

public class HWIBeamRifleEffect implements BeamEffectPlugin {
    /**
     * Advanced only while the beam has a damage target, so effects start on contact and pause
     * between hits.
     */
    private IntervalUtil timer = new IntervalUtil(0.05f, 0.1f);
    private SimpleParticleControlData particle = null;

    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        // Reapplied every frame, both under the fixed id HWI_BeamRifle.
        beam.getDamage().setForceHardFlux(true);
        beam.getDamage().getStats().getHitStrengthBonus().modifyMult("HWI_BeamRifle", 1.25f);

        if(beam.getDamageTarget() != null) timer.advance(amount);
        if(timer.intervalElapsed() && beam.getDamageTarget() != null) {
            // Built once per effect instance; later ticks only add particles to the system this
            // field keeps.
            if(particle == null) {
                particle = new SimpleParticleControlData(512, 3f, -5120f, false);
                SpriteEntity particleEntity = new SpriteEntity("graphics/fx/nebula_colorless.png");
                particleEntity.getMaterialData().setColor(beam.getFringeColor());
                particleEntity.getMaterialData().setColorAlpha(0.4f);
                particleEntity.getMaterialData().setColorToEmissive(0.2f);
                particleEntity.getMaterialData().setAlphaToEmissive(0.0f);
                particleEntity.getMaterialData().setGlowPower(0.2f);

                particleEntity.setTileSize(4, 4);
                particleEntity.setBaseSizePerTiles(16f, 16f);

                particleEntity.setRandomTile(true);
                particleEntity.setRandomTileEachInstance(true);
                particleEntity.setAdditiveBlend();
                particleEntity.setLayer(CombatEngineLayers.ABOVE_PARTICLES_LOWER);
                particleEntity.setControlData(particle);

                CombatRenderingManager.addEntity((byte) 1, particleEntity);
            }
            if(particle == null) return;

            int count = 1;
            // Wide beams emit 4 particles per tick, all others 1.
            if(beam.getWidth() > 60f) count = 4;

            for(int i = 0; i < count; i++) {
                // addParticle may return null; that particle is then skipped, so fewer than count
                // may appear.
                Instance2Data p = particle.addParticle();
                if(p != null) {
                    // Each particle starts within 40 units of the last frame's ray end, with alpha
                    // from 0.2 to 0.4 and each velocity component between -8 and 8.
                    p.setLocation(Misc.getPointWithinRadius(beam.getRayEndPrevFrame(), 40f));
                    p.setScaleAll(3f + (float)Math.random() * 0.5f);
                    p.setScaleRateAll(2.5f);
                    p.setLowColor(beam.getFringeColor());
                    p.setAlpha((float)Math.random() * 0.2f + 0.2f);
                    p.setVelocity((float)Math.random() * 16f - 8f, (float)Math.random() * 16f - 8f);
                    p.setTimer(0.2f, 0.4f, 0.3f);
                }
            }

            if(beam.getWidth() > 60f) {
                // A new flare and a new distortion are created on every tick rather than reused.
                FlareEntity mainFlare = new FlareEntity();
                mainFlare.setLocation(beam.getRayEndPrevFrame());
                mainFlare.setCoreColor(new Color(255, 255, 255, 180));
                mainFlare.setSize(92f, 14f);
                mainFlare.setFlick(true);
                mainFlare.setNoisePower(0.3f);
                mainFlare.setGlobalTimer(0.4f, 0.4f, 0.5f);
                mainFlare.setLayer(CombatEngineLayers.ABOVE_SHIPS_LAYER);
                CombatRenderingManager.addEntity((byte) 4, mainFlare);

                DistortionEntity distortion = new DistortionEntity();
                distortion.setGlobalTimer(0.4f, 0.4f, 0.4f);
                distortion.setInnerFull(0.8f, 0.8f);
                distortion.setInnerHardness(0.8f);
                distortion.setSizeIn(16f, 16f);
                distortion.setPowerIn(0f);
                distortion.setPowerFull(0.4f);
                distortion.setPowerOut(0f);
                distortion.setSizeFull(72f, 72f);
                distortion.setSizeOut(180f, 180f);
                // A new Vector2f gives the distortion its own copy of the ray end.
                distortion.setLocation(new Vector2f(beam.getRayEndPrevFrame()));

                CombatRenderingManager.addEntity((byte) 0, distortion);
            }
        }
    }
}
