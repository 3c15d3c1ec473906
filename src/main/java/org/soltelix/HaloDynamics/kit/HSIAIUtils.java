/*
 * Stateless steering math for fighter and system AIs: choosing and laying out a wing formation,
 * picking an approach bearing, deciding when to return to the carrier, and leading a moving
 * target. All results are built from the current location, velocity and facing of the leader or
 * target.
 */
package org.soltelix.HaloDynamics.kit;

import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.api.util.Misc;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Steering helpers for the mod's fighter and system AIs.
 */
public class HSIAIUtils {
    /** Below this hull level a fighter heads back to its carrier for repair. */
    public static final float RETURN_HULL_LEVEL = 0.35f;

    public enum FormationType {
        V, LINE, BOX
    }

    public static boolean hasWingTag(FighterWingAPI wing, String tag) {
        // Returns false for a null wing or spec instead of failing.
        return wing != null && wing.getSpec() != null && wing.getSpec().hasTag(tag);
    }

    /** Interceptors fly a V, bombers a box, every other wing a line abreast. */
    public static FormationType getFormationType(FighterWingAPI wing) {
        if (wing == null) return FormationType.V;
        if (wing.getRole() == WingRole.BOMBER) return FormationType.BOX;
        if (wing.getRole() == WingRole.INTERCEPTOR) return FormationType.V;
        return FormationType.LINE;
    }

    /**
     * World point of member memberIndex's slot around the leader (index 0 is the leader's own
     * spot). Slots are spacing × the leader's collision radius apart, turned with its facing.
     */
    public static Vector2f getFormationOffset(ShipAPI leader, int memberIndex, FormationType formation, float spacing) {
        // Example: in a V with d = 50, index 3 has rank 2 and side +1, so it sits 100 behind and
        // 100 to the leader's left; index 4 mirrors it at -100.
        float d = leader.getCollisionRadius() * spacing;
        // Negative indices are treated as the leader's own slot.
        int i = Math.max(memberIndex, 0);
        int rank = (i + 1) / 2;
        float side = i % 2 == 1 ? 1f : -1f;
        float back;
        float lateral;
        switch (formation) {
            // Box: pairs fill rows going back from the leader, even indices in its column and odd
            // ones one spacing to its left; index 3 is one row back and one column left.
            case BOX:
                back = (i / 2) * d;
                lateral = (i % 2) * d;
                break;
            // Line: everyone is abreast of the leader, alternating sides; index 1 at +d, 2 at -d,
            // 3 at +2d.
            case LINE:
                back = 0f;
                lateral = side * rank * d;
                break;
            default:
                back = rank * d;
                lateral = side * rank * d;
                break;
        }
        Vector2f forward = Misc.getUnitVectorAtDegreeAngle(leader.getFacing());
        Vector2f left = Misc.getUnitVectorAtDegreeAngle(leader.getFacing() + 90f);
        // back is subtracted along the facing, so a positive value is behind the leader; positive
        // lateral points toward facing + 90 degrees.
        return new Vector2f(leader.getLocation().x - forward.x * back + left.x * lateral,
                leader.getLocation().y - forward.y * back + left.y * lateral);
    }

    /**
     * Bearing (degrees, from the enemy outward) of the approach point: the fighter's current
     * bearing turned toward the enemy's rear by at most maxAngle.
     */
    public static float calculateAttackAngle(ShipAPI fighter, ShipAPI enemy, float maxAngle) {
        float bearing = Misc.getAngleInDegrees(enemy.getLocation(), fighter.getLocation());
        // Example: enemy facing 0 (rear bearing 180), fighter at bearing 90, maxAngle 30: turn is
        // +90, clamped to 30, giving 120. Once the fighter is within maxAngle, the result is the
        // rear bearing itself.
        float turn = MathUtils.getShortestRotation(bearing, enemy.getFacing() + 180f);
        return Misc.normalizeAngle(bearing + MathUtils.clamp(turn, -maxAngle, maxAngle));
    }

    /** Low hull, or every ammo-using weapon empty (a spent bomber). */
    public static boolean needsReturnToCarrier(ShipAPI fighter) {
        if (fighter.getHullLevel() < RETURN_HULL_LEVEL) return true;
        boolean hasAmmoWeapon = false;
        for (WeaponAPI weapon : fighter.getAllWeapons()) {
            // Decorative and ammo-free weapons are ignored, so a fighter with only ammo-free guns
            // returns only for low hull.
            if (weapon.isDecorative() || !weapon.usesAmmo()) continue;
            if (weapon.getAmmo() > 0) return false;
            hasAmmoWeapon = true;
        }
        // One loaded ammo weapon is enough to stay out; a fighter with no ammo weapons at all gets
        // false.
        return hasAmmoWeapon;
    }

    /**
     * Lead point: where a shooter at shooterLoc moving at speed meets the target on its current
     * velocity. Falls back to the target's location when it cannot be caught.
     */
    public static Vector2f getAimPoint(Vector2f shooterLoc, ShipAPI target, float speed) {
        Vector2f t = target.getLocation();
        Vector2f v = target.getVelocity();
        float dx = t.x - shooterLoc.x;
        float dy = t.y - shooterLoc.y;
        // Solves |d + v·t| = speed·t as the quadratic a·t² + b·t + c = 0 in intercept time t.
        float a = v.x * v.x + v.y * v.y - speed * speed;
        float b = 2f * (dx * v.x + dy * v.y);
        float c = dx * dx + dy * dy;
        float time;
        if (Math.abs(a) < 0.0001f) {
            // With equal speeds the equation is linear: t = -c/b, which is positive only when the
            // target is closing in (b < 0).
            time = b < 0f ? -c / b : -1f;
        } else {
            float disc = b * b - 4f * a * c;
            if (disc < 0f) return new Vector2f(t);
            float sq = (float) Math.sqrt(disc);
            float t1 = (-b - sq) / (2f * a);
            float t2 = (-b + sq) / (2f * a);
            // Takes the smaller root when both are positive, otherwise the larger one; a
            // non-positive result falls back below.
            time = Math.min(t1, t2) > 0f ? Math.min(t1, t2) : Math.max(t1, t2);
        }
        // Example: a stationary target gives a = -speed² and b = 0, so time = distance/speed and
        // the lead point is the target itself.
        if (time <= 0f) return new Vector2f(t);
        return new Vector2f(t.x + v.x * time, t.y + v.y * time);
    }
}
