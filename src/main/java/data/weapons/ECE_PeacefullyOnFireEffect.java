/*
 * Each time the weapon fires, a layered rendering plugin is attached to the projectile, and that
 * plugin drives the projectile's extra effects. While the projectile lives, the plugin spawns up
 * to three ring visuals, each with an energy explosion at the projectile. Every half interval it
 * also fires two side projectiles at right angles, and each of these gets a per-frame plugin that
 * steers it toward a randomly picked nearby ship. When the projectile leaves play or deals damage,
 * the plugin fires one final explosion with flares and a distortion, then reports itself expired.
 * The ring list is shared: advance adds and ages entries, and render draws them.
 */
package data.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.DistortionEntity;
import org.boxutil.util.RenderingUtil;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector4f;
import org.magiclib.util.MagicTargeting;

public class ECE_PeacefullyOnFireEffect implements OnFireEffectPlugin {
    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine)
    {
        Global.getCombatEngine().addLayeredRenderingPlugin(new ECE_PeacefullyEveryFrameCombatRenderPlugin(projectile,engine));
    }

    public static class ECE_PeacefullyEveryFrameCombatRenderPlugin extends BaseCombatLayeredRenderingPlugin {
        /**
         * Weapon spec id used to spawn the two side projectiles.
         */
        protected static final String bulletId = "whitetowerL";
        protected static final float EXP_RANGE = 600f;
        /**
         * Shared by the per-ring explosions and the final one, so one projectile can trigger up to
         * four explosions of this size.
         */
        protected static final float EXP_DAMAGE = 6000f;
        protected static final int FLARE_COUNT = 25;

        /**
         * With a fixed 0.5 interval, a projectile tracked for 2 time units releases a side pair at
         * 0.5, 1.0, 1.5 and 2.0, which is eight shots in all.
         */
        private IntervalUtil bulletTrigger = new IntervalUtil(0.5f,0.5f);
        /**
         * Together with RING_LIM, rings appear at about 0.05, 0.10 and 0.15 after firing, and none
         * appear after the third.
         */
        private IntervalUtil ringTrigger = new IntervalUtil(0.05f,0.05f);

        private final DamagingProjectileAPI projectile;

        /**
         * Set once, when the final burst fires. It keeps that burst from repeating and is what
         * isExpired reports.
         */
        private boolean expired = false;
        private final CombatEngineAPI engine;

        private static final int RING_LIM = 3;
        private int ringCount = 0;

        public ECE_PeacefullyEveryFrameCombatRenderPlugin(DamagingProjectileAPI projectile,CombatEngineAPI engine)
        {
            this.engine = engine;
            this.projectile = projectile;
        }

        public static class MachRingEffect {
            public float x, y, angle;
            public float progress = 0f;
            /**
             * Progress reaches 1 after this much advanced time, 0.4, at which point the ring is
             * dropped.
             */
            public float maxLife = 0.4f;
            public float scale = 1f;

            public MachRingEffect(float x, float y, float angle, float scale) {
                this.x = x;
                this.y = y;
                this.angle = angle;
                this.scale = scale;
            }

            public boolean isExpired() {
                return progress >= 1f;
            }
        }

        private List<MachRingEffect> activeEffects = new ArrayList<>();

        public void advance(float amount)
        {
            if(ringCount < RING_LIM) {
                ringTrigger.advance(amount);
                if (ringTrigger.intervalElapsed()) {
                    // Scale drops by 0.1 for each earlier ring, giving 1.0, 0.9 and 0.8 for the
                    // three rings.
                    activeEffects.add(new MachRingEffect(projectile.getLocation().getX(), projectile.getLocation().getY(), projectile.getFacing(),1f-0.1f*ringCount));
                    ringCount++;
                    engine.spawnDamagingExplosion(createExplosionSpec(EXP_DAMAGE, EXP_RANGE),projectile.getSource(),projectile.getLocation());
                }
            }

            // 更新现有的视觉特效数组
            Iterator<MachRingEffect> it = activeEffects.iterator();
            while (it.hasNext()) {
                MachRingEffect effect = it.next();
                // Progress grows linearly. At a frame time of 1/60 each step adds about 0.042, so
                // a ring lasts about 24 frames.
                effect.progress += amount / effect.maxLife;
                if (effect.isExpired()) {
                    it.remove();
                }
            }

            bulletTrigger.advance(amount);
            if (bulletTrigger.intervalElapsed())
            {
                // The angle is facing minus 90 for one shot and facing plus 90 for the other. Both
                // spawn at the projectile's current location, with its source ship and weapon.
                CombatEntityAPI rightBullet = engine.spawnProjectile(projectile.getSource(),projectile.getWeapon(),bulletId,projectile.getLocation(), Misc.normalizeAngle(projectile.getFacing() - 90f),null);
                CombatEntityAPI leftBullet = engine.spawnProjectile(projectile.getSource(), projectile.getWeapon(), bulletId, projectile.getLocation(), Misc.normalizeAngle(projectile.getFacing() + 90f),null);

                // Only spawned entities that are damaging projectiles get a steering plugin.
                if (rightBullet instanceof DamagingProjectileAPI) {
                    engine.addPlugin(new ECE_PeacefullyGuidingProjectile((DamagingProjectileAPI) rightBullet));
                }

                if (leftBullet instanceof DamagingProjectileAPI) {
                    engine.addPlugin(new ECE_PeacefullyGuidingProjectile((DamagingProjectileAPI) leftBullet));
                }
            }

            // The checks run every frame, but the expired flag lets the burst fire only on the
            // first frame where the projectile is gone or has hit.
            if(!expired && (!engine.isEntityInPlay(projectile) || projectile.didDamage()))
            {
                expired = true;
                engine.spawnDamagingExplosion(createExplosionSpec(EXP_DAMAGE, EXP_RANGE),projectile.getSource(),projectile.getLocation());
                RenderingUtil.addCombatFlareField(projectile.getLocation(), FLARE_COUNT, projectile.getFacing(), 360f, EXP_RANGE, new Vector4f(15f, 10f, 28f, 15f), STANDARD_RIFT_COLOR, Color.white, 1.3f, 1.2f, CombatEngineLayers.ABOVE_PARTICLES);
                DistortionEntity distortion = new DistortionEntity();
                distortion.setGlobalTimer(0.4f, 0.4f, 0.4f);
                distortion.setInnerFull(0.7f, 0.2f);
                distortion.setInnerHardness(0.8f);
                distortion.setSizeIn(150f, 150f);
                distortion.setPowerIn(0f);
                distortion.setPowerFull(1f);
                distortion.setPowerOut(0.2f);
                distortion.setSizeFull(1200f, 1200f);
                // 600 / 0.66 gives an outgoing size of about 909, between the 150 incoming size
                // and the 1200 full size.
                distortion.setSizeOut(EXP_RANGE/0.66f, EXP_RANGE/0.66f);
                distortion.setLocation(new Vector2f(projectile.getLocation()));
                CombatRenderingManager.addEntity((byte) 0, distortion);
            }
        }

        public EnumSet<CombatEngineLayers> getActiveLayers() {
            return EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER);
        }

        public float getRenderRadius() {
            // A very large radius keeps the rings from being culled because of the plugin's
            // position relative to the view.
            return 100000f;
        }

        public void render(CombatEngineLayers layer, ViewportAPI viewport)
        {
            if (activeEffects.isEmpty()) return;

            Iterator<MachRingEffect> it = activeEffects.iterator();
            Global.getLogger(this.getClass()).info("ActiveEffects:"+activeEffects.size());
            while(it.hasNext())
            {

                MachRingEffect effect = it.next();
                // A ring fades out as it grows. At progress 0.5, alpha is 0.5 and the size is 15,
                // and at progress 1 it reaches size 30 with alpha 0.
                float alpha = 1.0f - effect.progress;
                float size = effect.progress*30;

                SpriteAPI sprite = Global.getSettings().getSprite("fx", "ECE_Peacefully_fx");
                sprite.setAngle(effect.angle);
                sprite.setSize(size, size);
                sprite.setAlphaMult(alpha);
                sprite.setColor(STANDARD_RIFT_COLOR);
                sprite.renderAtCenter(effect.x, effect.y);

                if (effect.progress >= 1f) {
                    it.remove();
                }
            }
        }

        public static Color STANDARD_RIFT_COLOR = new Color(100, 60, 255, 255);
        public static Color EXPLOSION_UNDERCOLOR = new Color(50, 50, 225, 100);

        public static DamagingExplosionSpec createExplosionSpec(float damage, float radius) {
            // Max damage is the given value and min damage is half of it, so the values used here
            // give 6000 and 3000. The core radius and full radius are both equal to radius.
            DamagingExplosionSpec spec = new DamagingExplosionSpec(0.15f, radius, radius, damage, damage / 2f, CollisionClass.PROJECTILE_FF, CollisionClass.PROJECTILE_FIGHTER, 3f, 5f, 1f, 200, STANDARD_RIFT_COLOR, EXPLOSION_UNDERCOLOR);
            spec.setDamageType(DamageType.ENERGY);
            spec.setUseDetailedExplosion(true);
            spec.setSoundSetId("explosion_guardian");
            return spec;
        }

        public boolean isExpired()
        {
            // Once this returns true, the engine stops running the layered plugin, so any rings
            // still in the list stop being drawn.
            return expired;
        }
    }

    /**
     * Steers one side projectile toward a ship picked on its first unpaused frame, and removes
     * itself when no ship is found, the target dies or leaves play, or the projectile ends.
     */
    public static class ECE_PeacefullyGuidingProjectile extends BaseEveryFrameCombatPlugin {
        protected DamagingProjectileAPI proj;
        protected CombatEntityAPI target = null;

        protected float elapsed = 0f;
        protected float speed = 0f;

        public ECE_PeacefullyGuidingProjectile(DamagingProjectileAPI projectile) {
            this.proj = projectile;
        }

        @Override
        public void advance(float amount, List<InputEventAPI> events) {
            // Paused frames neither age the plugin nor turn the projectile.
            if (Global.getCombatEngine().isPaused()) {
                return;
            }

            elapsed += amount;

            // The target is picked only while it is null. Since failure removes the plugin at
            // once, a pick happens at most once per projectile.
            if (target == null) {
                target = repickTarget();
                if (target == null) {
                    Global.getCombatEngine().removePlugin(this);
                    return;
                }
            }

            if ((target instanceof ShipAPI && !((ShipAPI) target).isAlive())
                    || !Global.getCombatEngine().isEntityInPlay(target)) {
                // Angular velocity is zeroed before the plugin is removed, so the projectile keeps
                // flying along its current heading.
                proj.setAngularVelocity(0f);
                Global.getCombatEngine().removePlugin(this);
                return;
            }

            if (!proj.isExpired() && Global.getCombatEngine().isEntityInPlay(proj)) {
                // For the first 0.2 of unpaused time the projectile flies straight, before any
                // steering.
                if (elapsed < 0.2f) return;//delay,最初不太追踪
                float length = proj.getVelocity().length();
                Vector2f interceptPoint = AIUtils.getBestInterceptPoint(proj.getLocation(), length, target.getLocation(),
                        target.getVelocity());

                if (interceptPoint == null)
                    return;

                // The turn is measured from the velocity's direction to the intercept point, and
                // it is clamped to 5 degrees per frame. For example, a 12-degree error turns
                // facing 90 to 95.
                float rotation = MathUtils.getShortestRotation(VectorUtils.getFacingStrict(proj.getVelocity()),
                        VectorUtils.getAngleStrict(proj.getLocation(), interceptPoint));
                float facing = proj.getFacing();

                if (rotation > 5f)
                    rotation = 5f;
                if (rotation < -5f)
                    rotation = -5f;

                facing += rotation;

                // Errors of 1 degree or less are ignored. A 0.8-degree error leaves both facing
                // and velocity unchanged.
                if(Math.abs(rotation) > 1f) {
                    proj.setFacing(facing);
                    // Velocity is rebuilt along the new facing at the same speed, so steering
                    // never changes the projectile's speed.
                    proj.getVelocity().set(MathUtils.getPoint(null, length, facing));
                }
                return;
            }
            Global.getCombatEngine().removePlugin(this);
        }

        public CombatEntityAPI repickTarget() {
            // The search range shrinks as the projectile ages: 2000 at age 0, 1400 at age 0.5, and
            // 0 or less from about 1.67 on. The range is cut to an int before use.
            return MagicTargeting.pickShipTarget(proj.getSource(), MagicTargeting.targetSeeking.LOCAL_RANDOM,
                    (int) (2000f - (proj.getElapsed() * 1200f)), 360, 0, 1, 1, 10, 8);
        }
    }
}
