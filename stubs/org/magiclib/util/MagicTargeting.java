// Stand-in for MagicLib's MagicTargeting: picks an enemy ship around a seeker.
package org.magiclib.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;

import java.util.ArrayList;
import java.util.List;

public class MagicTargeting {
    /**
     * One mode only, and pickShipTarget ignores its seeking argument; MagicLib's enum has several
     * modes that change how the target is picked.
     */
    public enum targetSeeking { LOCAL_RANDOM }

    /**
     * A random enemy ship within {@code maxRange} of the seeker and {@code searchCone}/2 degrees of
     * its facing, each picked with the weight given for its hull size (0 leaves that size out).
     */
    public static ShipAPI pickShipTarget(ShipAPI seeker, targetSeeking seeking, int maxRange, int searchCone,
                                         int fighter, int frigate, int destroyer, int cruiser, int capital) {
        if (seeker == null || Global.getCombatEngine() == null) return null;
        List<ShipAPI> picks = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int total = 0;
        for (ShipAPI s : Global.getCombatEngine().getShips()) {
            if (s.isHulk() || !s.isAlive() || s.getOwner() == seeker.getOwner() || s.getOwner() == 100) continue;
            if (MathUtils.getDistance(seeker.getLocation(), s.getLocation()) > maxRange) continue;
            float off = MathUtils.getShortestRotation(seeker.getFacing(), VectorUtils.getAngle(seeker.getLocation(), s.getLocation()));
            if (searchCone < 360 && Math.abs(off) > searchCone / 2f) continue;
            int w = switch (s.getHullSize()) {
                case FIGHTER -> fighter;
                case FRIGATE -> frigate;
                case DESTROYER -> destroyer;
                case CRUISER -> cruiser;
                case CAPITAL_SHIP -> capital;
                default -> 0;
            };
            if (w <= 0) continue;
            picks.add(s);
            weights.add(w);
            total += w;
        }
        if (total == 0) return null;
        int r = MathUtils.getRandom().nextInt(total);
        for (int i = 0; i < picks.size(); i++) {
            r -= weights.get(i);
            if (r < 0) return picks.get(i);
        }
        return null;
    }
}
