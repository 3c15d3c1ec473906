// Stand-in for LazyLib's AIUtils: nearby-entity queries over the combat engine's ships and missiles.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class AIUtils {
    private static final int NEUTRAL = 100;

    private static boolean isEnemy(CombatEntityAPI a, CombatEntityAPI b) {
        return a.getOwner() != b.getOwner() && a.getOwner() != NEUTRAL && b.getOwner() != NEUTRAL;
    }

    private static boolean inRange(CombatEntityAPI a, CombatEntityAPI b, float range) {
        return MathUtils.getDistanceSquared(a, b) <= range * range;
    }

    private static List<ShipAPI> ships(CombatEntityAPI entity, boolean enemies, float range) {
        List<ShipAPI> result = new ArrayList<>();
        for (ShipAPI s : Global.getCombatEngine().getShips()) {
            if (s == entity || s.isHulk() || !s.isAlive()) continue;
            if (enemies ? !isEnemy(entity, s) : s.getOwner() != entity.getOwner()) continue;
            if (range < 0f || inRange(entity, s, range)) result.add(s);
        }
        return result;
    }

    private static ShipAPI nearest(CombatEntityAPI entity, List<ShipAPI> ships) {
        ShipAPI best = null;
        float bestDist = Float.MAX_VALUE;
        for (ShipAPI s : ships) {
            float d = MathUtils.getDistanceSquared(entity.getLocation(), s.getLocation());
            if (d < bestDist) { bestDist = d; best = s; }
        }
        return best;
    }

    /** Enemy ships whose edge is within {@code range} of the entity's edge. */
    public static List<ShipAPI> getNearbyEnemies(CombatEntityAPI entity, float range) { return ships(entity, true, range); }

    /** Allied ships (the entity itself excluded) whose edge is within {@code range} of the entity's edge. */
    public static List<ShipAPI> getNearbyAllies(CombatEntityAPI entity, float range) { return ships(entity, false, range); }

    /** Every enemy ship in play, as a new list. */
    public static List<ShipAPI> getEnemiesOnMap(CombatEntityAPI entity) { return ships(entity, true, -1f); }

    /** Every allied ship in play except the entity itself, as a new list. */
    public static List<ShipAPI> getAlliesOnMap(CombatEntityAPI entity) { return ships(entity, false, -1f); }

    public static ShipAPI getNearestEnemy(CombatEntityAPI entity) { return nearest(entity, getEnemiesOnMap(entity)); }

    public static ShipAPI getNearestAlly(CombatEntityAPI entity) { return nearest(entity, getAlliesOnMap(entity)); }

    public static List<MissileAPI> getNearbyEnemyMissiles(CombatEntityAPI entity, float range) {
        List<MissileAPI> result = new ArrayList<>();
        for (MissileAPI m : Global.getCombatEngine().getMissiles()) {
            if (m != entity && isEnemy(entity, m) && inRange(entity, m, range)) result.add(m);
        }
        return result;
    }

    /**
     * Where a shot from {@code point} at {@code speed} meets a target at {@code targetLoc} moving at
     * {@code targetVel}; null when it can never catch it.
     */
    public static Vector2f getBestInterceptPoint(Vector2f point, float speed, Vector2f targetLoc, Vector2f targetVel) {
        float dx = targetLoc.x - point.x, dy = targetLoc.y - point.y;
        float a = targetVel.lengthSquared() - speed * speed;
        float b = 2f * (dx * targetVel.x + dy * targetVel.y);
        float c = dx * dx + dy * dy;
        float t;
        if (Math.abs(a) < 1e-6f) {
            if (Math.abs(b) < 1e-6f) return c == 0f ? new Vector2f(targetLoc) : null;
            t = -c / b;
        } else {
            float disc = b * b - 4f * a * c;
            if (disc < 0f) return null;
            float sq = (float) Math.sqrt(disc);
            float t1 = (-b - sq) / (2f * a), t2 = (-b + sq) / (2f * a);
            t = Math.min(t1, t2) >= 0f ? Math.min(t1, t2) : Math.max(t1, t2);
        }
        if (t < 0f) return null;
        return new Vector2f(targetLoc.x + targetVel.x * t, targetLoc.y + targetVel.y * t);
    }
}
