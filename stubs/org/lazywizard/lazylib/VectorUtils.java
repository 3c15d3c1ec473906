// Stand-in for LazyLib's VectorUtils: the angle and direction helpers the mod calls.
package org.lazywizard.lazylib;

import org.lwjgl.util.vector.Vector2f;

public class VectorUtils {
    /** Heading of the vector in degrees, 0..360; 0 for a zero vector. */
    public static float getFacing(Vector2f v) {
        if (v.x == 0f && v.y == 0f) return 0f;
        float a = getFacingStrict(v);
        return a < 0f ? a + 360f : a;
    }

    /** Heading of the vector in degrees as atan2 gives it (-180..180]. */
    public static float getFacingStrict(Vector2f v) {
        return (float) Math.toDegrees(Math.atan2(v.y, v.x));
    }

    public static float getAngle(Vector2f from, Vector2f to) {
        return getFacing(new Vector2f(to.x - from.x, to.y - from.y));
    }

    public static float getAngleStrict(Vector2f from, Vector2f to) {
        return getFacingStrict(new Vector2f(to.x - from.x, to.y - from.y));
    }

    /** Unit vector from {@code from} toward {@code to}; a zero vector when they coincide. */
    public static Vector2f getDirectionalVector(Vector2f from, Vector2f to) {
        Vector2f d = new Vector2f(to.x - from.x, to.y - from.y);
        if (d.lengthSquared() > 0f) d.normalise();
        return d;
    }

    /** Rotates {@code v} counter-clockwise by {@code angle} degrees into {@code dest} (a new vector when null). */
    public static Vector2f rotate(Vector2f v, float angle, Vector2f dest) {
        if (dest == null) dest = new Vector2f();
        double r = Math.toRadians(angle);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        dest.set(v.x * c - v.y * s, v.x * s + v.y * c);
        return dest;
    }
}
