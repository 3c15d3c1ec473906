/*
 * Keeps a single slow per ship, held as an AdvanceableListener on that ship. getInstance reuses
 * the existing listener or attaches a new one. add records a countdown per weapon and applies the
 * multipliers under ID. advance counts every entry down, reapplying the slow while any remain and
 * undoing it and detaching when none are left.
 */
package org.soltelix.HaloDynamics.weapons.scripts.buff;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-ship slow from Mjolnir hits: each source weapon keeps its own timer, refreshed by every hit.
 * While any timer runs, acceleration and turning are cut to 30%, so the ship cannot win back the
 * speed the hit took (HWIMjolnirUpdEffect); when the last timer ends (or the ship dies) the stats
 * are restored and the listener removes itself.
 */
public class HWIMjolnirUpdBuff implements AdvanceableListener {
    public static final String ID = "HWIMjolnirUpdBuff";
    protected static final float MULT = 0.3f;

    private final ShipAPI ship;
    /**
     * Keyed by source weapon; a HashMap also accepts a null weapon, and all such hits share that
     * one key.
     */
    private final Map<WeaponAPI, Float> entries = new HashMap<>();

    private HWIMjolnirUpdBuff(ShipAPI ship) {
        this.ship = ship;
    }

    public static HWIMjolnirUpdBuff getInstance(ShipAPI ship) {
        if (ship.hasListenerOfClass(HWIMjolnirUpdBuff.class)) return ship.getListeners(HWIMjolnirUpdBuff.class).get(0);
        HWIMjolnirUpdBuff buff = new HWIMjolnirUpdBuff(ship);
        ship.addListener(buff);
        return buff;
    }

    /**
     * Refreshes the source's timer to at least duration seconds and applies the slow at once.
     */
    public HWIMjolnirUpdBuff add(WeaponAPI source, float duration) {
        Float remaining = entries.get(source);
        // Example: with 1.2 s left, a 3 s hit gives 3 s; with 5 s left, a 3 s hit keeps 5 s.
        entries.put(source, remaining == null ? duration : Math.max(remaining, duration));
        apply();
        return this;
    }

    @Override
    public void advance(float amount) {
        for (Iterator<Map.Entry<WeaponAPI, Float>> iter = entries.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<WeaponAPI, Float> entry = iter.next();
            entry.setValue(entry.getValue() - amount);
            // Entries are dropped through the iterator's remove, so the walk can continue safely.
            if (entry.getValue() <= 0f) iter.remove();
        }
        if (entries.isEmpty() || !ship.isAlive()) {
            entries.clear();
            MutableShipStatsAPI stats = ship.getMutableStats();
            stats.getAcceleration().unmodify(ID);
            stats.getTurnAcceleration().unmodify(ID);
            stats.getMaxTurnRate().unmodify(ID);
            ship.removeListener(this);
            return;
        }
        apply();
    }

    private void apply() {
        MutableShipStatsAPI stats = ship.getMutableStats();
        // Reusing the one ID replaces rather than stacks, so several weapons still give 0.3: an
        // acceleration of 300 becomes 90.
        stats.getAcceleration().modifyMult(ID, MULT);
        stats.getTurnAcceleration().modifyMult(ID, MULT);
        stats.getMaxTurnRate().modifyMult(ID, MULT);
    }
}
