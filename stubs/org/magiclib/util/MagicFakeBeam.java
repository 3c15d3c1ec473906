// Stand-in for MagicLib's MagicFakeBeam: an instant beam that damages the first ship along its line.
package org.magiclib.util;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class MagicFakeBeam {
    /** Nothing is drawn; when damage is above 0 the nearest ship (not the source) on the line takes it. */
    public static void spawnFakeBeam(CombatEngineAPI engine, Vector2f from, float range, float angle, float width,
                                     float full, float fading, float impactSize, Color core, Color fringe,
                                     float damage, DamageType type, float emp, ShipAPI source) {
        // width, colours, timings and impactSize are ignored; MagicLib draws the beam and its
        // impact glow with them.
        if (damage <= 0f) return;
        Vector2f end = MathUtils.getPoint(from, range, angle);
        ShipAPI hit = null;
        Vector2f hitPoint = null;
        float best = Float.MAX_VALUE;
        for (ShipAPI s : engine.getShips()) {
            if (s == source || s.isHulk()) continue;
            Vector2f p = MathUtils.getNearestPointOnLine(s.getLocation(), from, end);
            if (MathUtils.getDistance(p, s.getLocation()) > s.getCollisionRadius()) continue;
            float d = MathUtils.getDistance(from, p);
            if (d < best) { best = d; hit = s; hitPoint = p; }
        }
        if (hit != null) engine.applyDamage(hit, hitPoint, damage, type, emp, false, false, source, true);
    }
}
