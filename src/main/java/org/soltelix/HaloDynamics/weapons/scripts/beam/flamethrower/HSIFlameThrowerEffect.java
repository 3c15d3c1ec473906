/*
 * Drives a flamethrower's particle stream. Every weapon using this plugin shares one sprite entity
 * and its particle control data, kept in the combat engine's custom data. Whichever plugin runs
 * first creates and registers them, and the rest look them up each frame. While the weapon has
 * beams, it measures the first beam from its origin to its previous-frame end. On a randomized
 * 0.02 to 0.04 second interval, it emits one particle from fire point 0, with speed tied to weapon
 * range and lifetime set by the travel time to the beam end.
 */
package org.soltelix.HaloDynamics.weapons.scripts.beam.flamethrower;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class HSIFlameThrowerEffect implements EveryFrameWeaponEffectPlugin {
    protected SpriteEntity entity = null;
    protected HSIFlameThrowerManager manager = null;
    protected static final float DUR = 1f;

    protected static final Color c1 = new Color(255, 255, 205, 255);
    protected static final Color c2 = new Color(255,155,45,255);
    protected static final Color c3 = new Color(225,105,45,205);
    protected static final Color c4 = new Color(0,0,0,200);
    protected static final float VEL = 600;
    protected float dist = 0;
    protected IntervalUtil particleInteval = new IntervalUtil(0.02F,0.04F);

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // Reads back the shared entity and the manager it carries as control data, so one renderer
        // serves every flamethrower on this combat engine.
        if(engine.getCustomData().containsKey("HSIFlameThrowerEntity")){
            this.entity = (SpriteEntity)engine.getCustomData().get("HSIFlameThrowerEntity");
            this.manager = (HSIFlameThrowerManager) this.entity.getControlData();
        }else{
            entity = new SpriteEntity("graphics/fx/dust_clouds_colorless.png");
            entity.setEmissiveSprite("graphics/fx/fx_clouds01.png");
            entity.setAdditiveBlend();

            entity.setTileSize(4,4);
            entity.setStartingFormIndex(4);
            entity.setRandomTile(true);

            entity.setBaseSizePerTiles(8F,8F);

            entity.getMaterialData().setColor(1F,1F,1F,1F);
            entity.getMaterialData().setEmissiveColor(1F,1F,1F,1F);

            entity.setLayer(CombatEngineLayers.ABOVE_PARTICLES_LOWER);
            entity.setGlobalTimer(DUR,8192f,0f);
            manager = new HSIFlameThrowerManager(10000,8192,3,false);
            entity.setControlData(manager);

            // Registered with the rendering manager once; storing it under the key on the next
            // line stops later frames and other weapons from building another.
            CombatRenderingManager.addEntity((byte) 1, entity);
            Global.getCombatEngine().getCustomData().put("HSIFlameThrowerEntity",entity);
        }

        if(entity == null || manager == null) return;
        // Speed equals weapon range per second, since VEL is 600 and is divided by 600: a 900
        // range weapon gives 900 units per second, so a particle crosses the full range in one
        // second.
        float vel = (VEL * weapon.getRange()) / 600f;
        boolean shouldTriggerParticle = !weapon.getBeams().isEmpty();

        if(shouldTriggerParticle) {
            dist = MathUtils.getDistance(weapon.getBeams().get(0).getFrom(), weapon.getBeams().get(0).getRayEndPrevFrame());

            // This is the time to reach the beam end. Lifetime is that time capped at 1 second,
            // minus 0.1 and never below 0. A beam blocked at 300 of 600 range gives 0.5 s, so the
            // lifetime is 0.4 s.
            float actualTime = dist / vel;
            particleInteval.advance(amount);
            if (particleInteval.intervalElapsed()) {
                // Spreads each particle up to 3 degrees either side of the weapon's current angle.
                float angle = (float) (weapon.getCurrAngle() + (Math.random() - 0.5) * 6f);
                Vector2f velocity = (Vector2f) Misc.getUnitVectorAtDegreeAngle(angle).scale(vel);
                // Launch speed adds the ship's velocity component along the firing direction: a
                // ship moving 100 units per second straight along the aim adds 100, and one moving
                // sideways adds nothing.
                manager.addParticle(
                        weapon.getFirePoint(0),
                        angle,
                        0F,
                        (Vector2f) Misc.getUnitVectorAtDegreeAngle(angle).scale(vel + Vector2f.dot(weapon.getShip().getVelocity(),velocity)/velocity.length()),
                        new Vector2f(4, 4),
                        new Vector2f(4, 4),
                        c1,
                        c3,
                        Math.max(Math.min(actualTime, 1f) - 0.1F, 0f),
                        0.05f,
                        0.1f
                );
            }
        }
    }
}
