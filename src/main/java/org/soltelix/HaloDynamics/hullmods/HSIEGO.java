/*
 * Hull mod that attaches one counting listener per ship. The listener watches the phase-slot
 * system, or the ship system when there is none, and keeps a capped activation count that other
 * code reads through getLevel.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;

/**
 * E.G.O: the ship's grief grows with each use of its defence-slot system (Solemn Mourning). Every
 * activation raises the E.G.O level by one, up to MAX_LEVEL, for the rest of the battle;
 * HSISolemnMourning reads it (level 2: faster butterflies, 4: stronger ones, 6: faster still).
 */
public class HSIEGO extends BaseHullMod {
    public static final int MAX_LEVEL = 6;

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // The class check stops a second listener from being added when the mod's effects are
        // applied again to the same ship.
        if (!ship.hasListenerOfClass(HSIEGOStats.class)) ship.addListener(new HSIEGOStats(ship));
    }

    public static class HSIEGOStats implements AdvanceableListener {
        private final ShipAPI ship;
        private int level = 0;
        private boolean wasOn = false;

        public HSIEGOStats(ShipAPI ship) {
            this.ship = ship;
        }

        @Override
        public void advance(float amount) {
            // When both exist, the phase cloak slot wins over the regular system.
            ShipSystemAPI system = ship.getPhaseCloak() != null ? ship.getPhaseCloak() : ship.getSystem();
            if (system == null) return;
            boolean on = system.isOn();
            // One level per activation, counted when the system switches on.
            if (on && !wasOn && level < MAX_LEVEL) level++;
            // Remembering the last state means a system held on across many frames counts once;
            // for example on, on, off, on gives level 2.
            wasOn = on;
        }

        public int getLevel() {
            return level;
        }
    }
}
