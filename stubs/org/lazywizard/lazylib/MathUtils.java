// Stand-in for LazyLib's MathUtils: the geometry helpers the mod calls.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.Random;

public class MathUtils {
    private static final Random RANDOM = new Random();

    public static Random getRandom() { return RANDOM; }

    public static float getRandomNumberInRange(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float getDistance(Vector2f a, Vector2f b) {
        return (float) Math.sqrt(getDistanceSquared(a, b));
    }

    public static float getDistanceSquared(Vector2f a, Vector2f b) {
        float dx = a.x - b.x, dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /** Edge-to-edge: centre distance less both collision radii, never below 0. */
    public static float getDistanceSquared(CombatEntityAPI a, CombatEntityAPI b) {
        float d = Math.max(0f, getDistance(a.getLocation(), b.getLocation())
                - a.getCollisionRadius() - b.getCollisionRadius());
        return d * d;
    }

    /** Signed smallest turn in degrees (-180..180] taking {@code from} to {@code to}. */
    public static float getShortestRotation(float from, float to) {
        float d = (to - from) % 360f;
        if (d > 180f) d -= 360f;
        if (d <= -180f) d += 360f;
        return d;
    }

    /** The point at {@code radius} from {@code center} (the origin when null) at {@code angle} degrees. */
    public static Vector2f getPoint(Vector2f center, float radius, float angle) {
        double r = Math.toRadians(angle);
        float x = center == null ? 0f : center.x, y = center == null ? 0f : center.y;
        return new Vector2f(x + (float) Math.cos(r) * radius, y + (float) Math.sin(r) * radius);
    }

    /** Closest point to {@code p} on the segment a-b. */
    public static Vector2f getNearestPointOnLine(Vector2f p, Vector2f a, Vector2f b) {
        float dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
        float t = len2 == 0f ? 0f : clamp(((p.x - a.x) * dx + (p.y - a.y) * dy) / len2, 0f, 1f);
        return new Vector2f(a.x + dx * t, a.y + dy * t);
    }
}
