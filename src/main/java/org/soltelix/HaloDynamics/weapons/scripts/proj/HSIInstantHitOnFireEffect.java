/*
 * Turns a fired projectile into an instant hit. It casts a ray from the projectile along its
 * facing out to weapon range plus 30, checks every nearby enemy and each of its child modules, and
 * keeps the hit nearest along the ray. A shield facing the ray's start is tested as a circle.
 * Otherwise the hull is tested against its collision circle or, when present, its exact bounds,
 * with the ray widened by half the projectile width. On a hit it applies the projectile's damage,
 * runs its on-hit effect and removes it; with no hit the projectile is left to fly normally.
 */
package org.soltelix.HaloDynamics.weapons.scripts.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;

import org.soltelix.HaloDynamics.kit.AjimusUtils;
import org.boxutil.util.CalculateUtil;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class HSIInstantHitOnFireEffect implements OnFireEffectPlugin {
    protected static final boolean TEST = false;
    protected static final float RANGE_EXTENSION = 30F;
    protected static final float EXACT_BOUND_SAMPLE_INTERVAL = 5f;

    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        Vector2f start = projectile.getLocation();
        // Starts as the cutoff length; each accepted hit shrinks it to that hit's distance, so
        // later candidates must be closer to replace it.
        float dist = weapon.getRange() + RANGE_EXTENSION;
        float velFacing = projectile.getFacing();
        // Half the projectile width thickens the ray; it is 0 without a spec and never negative.
        float projectileHalfWidth =
                projectile.getProjectileSpec() == null
                        ? 0f
                        : Math.max(0f, projectile.getProjectileSpec().getWidth() * 0.5f);
        boolean shieldHit = false; // flag
        ShipAPI target = null; // target
        Vector2f point = null; // hit point
        Vector2f rayDirection = Misc.getUnitVectorAtDegreeAngle(velFacing);
        // The segment end lies at the full cutoff length, so circle and bounds tests only see hits
        // within range plus 30.
        Vector2f end = Vector2f.add(start, (Vector2f) new Vector2f(rayDirection).scale(dist), null);

        // keep the nearest hit along the ray
        for(ShipAPI e: AIUtils.getNearbyEnemies(weapon.getShip(), weapon.getRange() + weapon.getShip().getCollisionRadius() + 300F)){
            // Modules are tested first with the same rules as the parent; a module hit still
            // competes with the parent's by distance, and the parent is always tested afterwards.
            if(e.isShipWithModules()) {
                for (ShipAPI module : e.getChildModulesCopy()) {
                    boolean shouldConsiderShield = module.getShield() != null && module.getShield().isOn();
                    if (shouldConsiderShield) {
                        // get shield direction and arc
                        float shieldFacing = module.getShield().getFacing();
                        float arc = module.getShield().getActiveArc();
                        // get direction between shield -> point
                        float linkFacing = VectorUtils.getAngle(module.getShieldCenterEvenIfNoShield(), start);
                        // get shortest rotation and compare to the arc
                        shouldConsiderShield = Math.abs(MathUtils.getShortestRotation(linkFacing, shieldFacing)) <= arc / 2;

                        if(shouldConsiderShield){
                            Vector2f hitPoint = getCircleSurfaceHitPoint(
                                    start,
                                    end,
                                    module.getShieldCenterEvenIfNoShield(),
                                    module.getShieldRadiusEvenIfNoShield(),
                                    projectileHalfWidth
                            );
                            if(hitPoint != null){
                                float d = getDistanceAlongRay(start, hitPoint, rayDirection);
                                if (d < dist) {
                                    dist = d;
                                    target = module;
                                    point = hitPoint;
                                    shieldHit = true;
                                }
                            }
                            // Once the shield faces the start point, the hull is skipped even if
                            // the ray misses the shield circle.
                            continue;
                        }
                    }
                    // no shield or shield being down
                    if(CalculateUtil.checkIntersectionRayCircle(start, velFacing, module.getLocation(), module.getCollisionRadius() + projectileHalfWidth)){
                        // Without exact bounds, the hit falls back to the collision circle.
                        if(module.getExactBounds() == null){
                            Vector2f hitPoint = getCircleSurfaceHitPoint(
                                    start,
                                    end,
                                    module.getLocation(),
                                    module.getCollisionRadius(),
                                    projectileHalfWidth
                            );
                            if(hitPoint == null) continue;
                            float d = getDistanceAlongRay(start, hitPoint, rayDirection);
                            if (d < dist) {
                                dist = d;
                                target = module;
                                point = hitPoint;
                                shieldHit = false;
                            }
                            continue;
                        }
                        // Thick-ray test against the exact bounds placed at the module's location
                        // and facing, sampled with interval 5.
                        Vector2f hitPoint =
                                AjimusUtils.getThickRayIntersectionOnBoundV2(
                                        start, end, module.getExactBounds(), module.getLocation(), module.getFacing(),
                                        projectileHalfWidth,
                                        EXACT_BOUND_SAMPLE_INTERVAL);
                        if(hitPoint == null) continue;
                        float d = getDistanceAlongRay(start, hitPoint, rayDirection);
                        if (d < dist) {
                            dist = d;
                            target = module;
                            point = hitPoint;
                            shieldHit = false;
                        }
                    }
                }
            }
            // The parent ship goes through the same shield, circle and bounds tests as its
            // modules; a continue below moves on to the next enemy.
            boolean shouldConsiderShield = e.getShield() != null && e.getShield().isOn();
            if (shouldConsiderShield) {
                // get shield direction and arc
                float shieldFacing = e.getShield().getFacing();
                float arc = e.getShield().getActiveArc();
                // get direction between shield -> point
                float linkFacing = VectorUtils.getAngle(e.getShieldCenterEvenIfNoShield(), start);
                // get shortest rotation and compare to the arc
                shouldConsiderShield = Math.abs(MathUtils.getShortestRotation(linkFacing, shieldFacing)) <= arc / 2;

                if(shouldConsiderShield){
                    Vector2f hitPoint = getCircleSurfaceHitPoint(
                            start,
                            end,
                            e.getShieldCenterEvenIfNoShield(),
                            e.getShieldRadiusEvenIfNoShield(),
                            projectileHalfWidth
                    );
                    if(hitPoint != null){
                        float d = getDistanceAlongRay(start, hitPoint, rayDirection);
                        if (d < dist) {
                            dist = d;
                            target = e;
                            point = hitPoint;
                            shieldHit = true;
                        }
                    }
                    continue;
                }
            }
            // no shield or shield being down
            if(CalculateUtil.checkIntersectionRayCircle(start, velFacing, e.getLocation(), e.getCollisionRadius() + projectileHalfWidth)){
                if(e.getExactBounds() == null){
                    Vector2f hitPoint = getCircleSurfaceHitPoint(
                            start,
                            end,
                            e.getLocation(),
                            e.getCollisionRadius(),
                            projectileHalfWidth
                    );
                    if(hitPoint == null) continue;
                    float d = getDistanceAlongRay(start, hitPoint, rayDirection);
                    if (d < dist) {
                        dist = d;
                        target = e;
                        point = hitPoint;
                        shieldHit = false;
                    }
                    continue;
                }
                Vector2f hitPoint =
                        AjimusUtils.getThickRayIntersectionOnBoundV2(
                                start, end, e.getExactBounds(), e.getLocation(), e.getFacing(),
                                projectileHalfWidth,
                                EXACT_BOUND_SAMPLE_INTERVAL);
                if(hitPoint == null) continue;
                float d = getDistanceAlongRay(start, hitPoint, rayDirection);
                if (d < dist) {
                    dist = d;
                    target = e;
                    point = hitPoint;
                    shieldHit = false;
                }
            }

        }
        // Target and point are set together in every accepting branch, so both are present exactly
        // when a hit was found.
        if(target != null && point != null){
            // Damage, type and EMP come from the projectile, with the projectile's source as the
            // damage source.
            engine.applyDamage(
                    projectile,
                    target,
                    point,
                    projectile.getDamageAmount(),
                    projectile.getDamageType(),
                    projectile.getEmpAmount(),
                    false,
                    false,
                    projectile.getSource(),
                    true
            );
            if (projectile.getProjectileSpec() != null && projectile.getProjectileSpec().getOnHitEffect() != null) {
                // The on-hit effect gets the shield flag and a null damage result, since none is
                // built here.
                projectile.getProjectileSpec().getOnHitEffect().onHit(
                        projectile,
                        target,
                        point,
                        shieldHit,
                        null,
                        engine
                );
            }
            // Removing the projectile after the hit stops the engine from also colliding it on
            // later frames.
            engine.removeEntity(projectile);
        }
    }

    /**
     * Intersects the segment with the circle grown by the ray's half width, then pulls the hit
     * back onto the true radius along the line from the center. Radius 100 and half width 5
     * meeting the 105 circle at 105 right of center return the point 100 right of center. A miss
     * returns null, and a hit within 0.001 of the center returns the center.
     */
    protected static Vector2f getCircleSurfaceHitPoint(Vector2f start, Vector2f end, Vector2f center, float radius, float rayRadius){
        float expandedRadius = Math.max(0F, radius + rayRadius);
        Vector2f expandedHit = CalculateUtil.getNearestIntersectionSegmentShield(start, end, center, expandedRadius);
        if (expandedHit == null) return null;

        Vector2f surfaceDirection = Vector2f.sub(expandedHit, center, null);
        float directionLength = surfaceDirection.length();
        if (directionLength <= 0.001f) {
            return new Vector2f(center);
        }
        surfaceDirection.scale(Math.max(0F, radius) / directionLength);
        return Vector2f.add(center, surfaceDirection, null);
    }

    /**
     * Signed distance of the hit along the unit ray direction; with direction (1,0), a hit offset
     * (30,40) from start gives 30.
     */
    protected static float getDistanceAlongRay(Vector2f start, Vector2f hitPoint, Vector2f rayDirection){
        Vector2f fromStart = Vector2f.sub(hitPoint, start, null);
        return Vector2f.dot(fromStart, rayDirection);
    }
}
