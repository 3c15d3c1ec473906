// Stand-in for BoxUtil's CalculateUtil: ray/segment and circle intersections.
package org.boxutil.util;

import org.lwjgl.util.vector.Vector2f;

public class CalculateUtil {
    /** Distance along the ray to its first crossing of the circle (the exit when starting inside), or -1. */
    private static float rayCircle(Vector2f from, float facing, Vector2f center, float radius) {
        double r = Math.toRadians(facing);
        float dx = (float) Math.cos(r), dy = (float) Math.sin(r);
        float fx = from.x - center.x, fy = from.y - center.y;
        float b = fx * dx + fy * dy, c = fx * fx + fy * fy - radius * radius, disc = b * b - c;
        if (disc < 0f) return -1f;
        float sq = (float) Math.sqrt(disc);
        if (-b - sq >= 0f) return -b - sq;
        return -b + sq >= 0f ? -b + sq : -1f;
    }

    /** Whether the ray from {@code from} heading {@code facing} degrees meets the circle. */
    public static boolean checkIntersectionRayCircle(Vector2f from, float facing, Vector2f center, float radius) {
        return rayCircle(from, facing, center, radius) >= 0f;
    }

    /** The first point where that ray meets the circle, or null. */
    public static Vector2f getNearestIntersectionRayCircle(Vector2f from, float facing, Vector2f center, float radius) {
        float t = rayCircle(from, facing, center, radius);
        if (t < 0f) return null;
        double r = Math.toRadians(facing);
        return new Vector2f(from.x + (float) Math.cos(r) * t, from.y + (float) Math.sin(r) * t);
    }

    /** The crossing of segment a-b with the circle nearest to a, or null when the segment does not cross it. */
    public static Vector2f getNearestIntersectionSegmentShield(Vector2f a, Vector2f b, Vector2f center, float radius) {
        float dx = b.x - a.x, dy = b.y - a.y, fx = a.x - center.x, fy = a.y - center.y;
        float qa = dx * dx + dy * dy, qb = 2f * (fx * dx + fy * dy), qc = fx * fx + fy * fy - radius * radius;
        if (qa == 0f) return qc == 0f ? new Vector2f(a) : null;
        float disc = qb * qb - 4f * qa * qc;
        if (disc < 0f) return null;
        float sq = (float) Math.sqrt(disc);
        float t = (-qb - sq) / (2f * qa);
        if (t < 0f || t > 1f) t = (-qb + sq) / (2f * qa);
        if (t < 0f || t > 1f) return null;
        return new Vector2f(a.x + dx * t, a.y + dy * t);
    }
}
