/*
 * Implements the carrier system's per-frame effect and the HSIDLSTimer marker it leaves on the
 * ship. apply runs while the effect level is above 0: it keeps fighters from being pulled back and
 * either restarts the existing timer or attaches a new one. The timer counts down in its own
 * advance and removes itself at 0.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

/**
 * Carrier system: the whole deck goes out. While on, fighters are never pulled back, and the
 * carrier holds an HSIDLSTimer until TIME seconds after the system ends. The AI does not count a
 * carrier holding the timer as a fresh engager.
 */
public class HSIDeckLoadStrike extends BaseShipSystemScript {
    public static final float TIME = 15f;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        if (!(stats.getEntity() instanceof ShipAPI) || effectLevel <= 0f) return;
        ShipAPI ship = (ShipAPI) stats.getEntity();
        ship.setPullBackFighters(false);
        // hasListenerOfClass keeps one timer per ship. Because every active frame resets it to
        // TIME, the countdown starts only after the last active frame and ends 15 s later.
        if (ship.hasListenerOfClass(HSIDLSTimer.class)) {
            ship.getListeners(HSIDLSTimer.class).get(0).time = TIME;
        } else {
            ship.addListener(new HSIDLSTimer(ship));
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
    }

    /** Marks a striking carrier for as long as it runs, then removes itself. */
    public static class HSIDLSTimer implements AdvanceableListener {
        private final ShipAPI ship;
        private float time = TIME;

        public HSIDLSTimer(ShipAPI ship) {
            this.ship = ship;
        }

        @Override
        public void advance(float amount) {
            // A dead ship's timer reaches 0 at once and is removed in this same call.
            if (!ship.isAlive()) time = 0f;
            time -= amount;
            if (time <= 0f) ship.removeListener(this);
        }
    }
}
