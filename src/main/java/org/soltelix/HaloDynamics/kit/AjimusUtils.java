/*
 * Static helpers with no shared state: a tooltip formatter over per-hull-size maps, two geometry
 * queries against ship bounds built on private segment math, and an explosion spec factory.
 * getClosestPointOnBound uses the bounds where they were last placed, while the thick ray places
 * them itself first.
 */
package org.soltelix.HaloDynamics.kit;

import com.fs.starfarer.api.combat.BoundsAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * Small shared helpers: tooltip formatting, geometry on exact bounds and explosion specs.
 */
public class AjimusUtils {

    /**
     * Joins the per-hull-size values from frigate to capital with "/", e.g. "1500/2500/3500/4000".
     * Fighters are left out; whole numbers are printed without decimals.
     */
    public static String FormatMapOutPut(Map<HullSize, Float> map) {
        List<HullSize> sizes = new ArrayList<>(map.keySet());
        // FIGHTER is removed from a copied key list, so the caller's map is untouched.
        sizes.remove(HullSize.FIGHTER);
        // Sizes missing from the map are simply left out of the output.
        sizes.sort((a, b) -> Integer.compare(a.ordinal(), b.ordinal()));
        StringBuilder out = new StringBuilder();
        for (HullSize size : sizes) {
            if (out.length() > 0) out.append("/");
            float value = map.get(size);
            // Example: 2500.0 prints as 2500 and 12.5 as 12.5. String.format uses the default
            // locale, so the decimal mark can vary.
            out.append(value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value));
        }
        return out.toString();
    }

    /**
     * The point of the bounds (as last updated) nearest to from, or null if it is farther than
     * range or the bounds have no segments.
     */
    public static Vector2f getClosestPointOnBound(Vector2f from, float range, BoundsAPI bounds) {
        Vector2f best = null;
        // Squared distances avoid square roots; a point must be at least this close to count.
        float bestDist = range * range;
        for (BoundsAPI.SegmentAPI segment : bounds.getSegments()) {
            Vector2f point = getClosestPointOnSegment(from, segment.getP1(), segment.getP2());
            float dist = Vector2f.sub(point, from, null).lengthSquared();
            // Using <= means a point exactly at range still counts, and on equal distances the
            // later segment wins.
            if (dist <= bestDist) {
                bestDist = dist;
                best = point;
            }
        }
        return best;
    }

    /**
     * Casts the segment start→end thickened to halfWidth on each side, as parallel rays every
     * sampleInterval units across (edges included), against the bounds placed at entityLoc and
     * entityFacing. Returns the hit nearest to start along the ray, or null.
     */
    public static Vector2f getThickRayIntersectionOnBoundV2(Vector2f start, Vector2f end, BoundsAPI bounds, Vector2f entityLoc, float entityFacing, float halfWidth, float sampleInterval) {
        // Updates the bounds in place, so later callers see them at this location and facing.
        bounds.update(entityLoc, entityFacing);
        Vector2f dir = Vector2f.sub(end, start, null);
        // A zero-length ray has no direction, so it returns null.
        if (dir.lengthSquared() <= 0f) return null;
        Vector2f normal = new Vector2f(-dir.y, dir.x);
        normal.normalise();
        halfWidth = Math.max(0f, halfWidth);
        // Example: halfWidth 10 and interval 4 give ceil(20/4) = 5 steps, so 6 rays at offsets
        // -10, -6, -2, 2, 6, 10; with an odd step count no ray runs on the centre line. A
        // non-positive interval casts only the centre ray.
        int steps = sampleInterval > 0f ? (int) Math.ceil(2f * halfWidth / sampleInterval) : 0;
        Vector2f best = null;
        float bestT = Float.MAX_VALUE;
        float bestOffset = Float.MAX_VALUE;
        for (int i = 0; i <= steps; i++) {
            float offset = steps == 0 ? 0f : -halfWidth + 2f * halfWidth * i / steps;
            Vector2f a = new Vector2f(start.x + normal.x * offset, start.y + normal.y * offset);
            Vector2f b = new Vector2f(end.x + normal.x * offset, end.y + normal.y * offset);
            for (BoundsAPI.SegmentAPI segment : bounds.getSegments()) {
                float t = getSegmentIntersectionParam(a, b, segment.getP1(), segment.getP2());
                // On a tie the ray nearer the centre line wins.
                if (t >= 0f && (t < bestT - 1e-4f || (t <= bestT + 1e-4f && Math.abs(offset) < bestOffset))) {
                    bestT = t;
                    bestOffset = Math.abs(offset);
                    // The hit lies on the offset ray, so it can be up to halfWidth to the side of
                    // the centre line.
                    best = new Vector2f(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
                }
            }
        }
        return best;
    }

    /**
     * A damaging explosion of the given type: full damage within coreRadius, half at radius, over
     * duration seconds, with particles in particleColor and the blast in explosionColor.
     */
    public static DamagingExplosionSpec createExplosionSpec(float damage, DamageType type, Color particleColor, Color explosionColor, float coreRadius, float radius, float duration) {
        // The arguments after the collision classes are the same for every explosion made here.
        DamagingExplosionSpec spec = new DamagingExplosionSpec(duration, radius, coreRadius, damage, damage / 2f, CollisionClass.PROJECTILE_FF, CollisionClass.PROJECTILE_FIGHTER, 3f, 3f, 0.5f, 50, particleColor, explosionColor);
        spec.setDamageType(type);
        spec.setUseDetailedExplosion(true);
        return spec;
    }

    private static Vector2f getClosestPointOnSegment(Vector2f p, Vector2f a, Vector2f b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float len = dx * dx + dy * dy;
        // t is the projection of p onto the segment as a fraction of its length; a zero-length
        // segment returns its start.
        float t = len <= 0f ? 0f : ((p.x - a.x) * dx + (p.y - a.y) * dy) / len;
        // Clamping keeps the point on the segment; for example a=(0,0), b=(10,0), p=(15,5) gives
        // t=1.5, clamped to 1, so the result is (10,0).
        t = Math.max(0f, Math.min(1f, t));
        return new Vector2f(a.x + dx * t, a.y + dy * t);
    }

    /**
     * Where segment a→b meets segment c→d, as the fraction 0..1 along a→b, or -1 if they do not
     * meet (parallel segments count as not meeting).
     */
    private static float getSegmentIntersectionParam(Vector2f a, Vector2f b, Vector2f c, Vector2f d) {
        float rx = b.x - a.x, ry = b.y - a.y;
        float sx = d.x - c.x, sy = d.y - c.y;
        float denom = rx * sy - ry * sx;
        // A near-zero cross product means parallel or collinear, so overlapping collinear segments
        // also return -1.
        if (Math.abs(denom) < 1e-6f) return -1f;
        float qx = c.x - a.x, qy = c.y - a.y;
        // t and u solve a + t·r = c + u·s with 2D cross products; for example (0,0)→(10,0) against
        // (5,-5)→(5,5) gives t=0.5 and u=0.5.
        float t = (qx * sy - qy * sx) / denom;
        float u = (qx * ry - qy * rx) / denom;
        if (t < 0f || t > 1f || u < 0f || u > 1f) return -1f;
        return t;
    }
}
