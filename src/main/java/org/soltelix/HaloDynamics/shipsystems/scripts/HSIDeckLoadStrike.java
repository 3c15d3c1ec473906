package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Carrier system: the whole deck goes out. While on, fighters are never pulled back, and the
 * carrier holds an HSIDLSTimer that keeps its fighters faster and harder-hitting until TIME seconds
 * after the system ends. The AI does not count a carrier holding the timer as a fresh engager.
 */
public class HSIDeckLoadStrike extends BaseShipSystemScript {
    public static final float TIME = 15f;
    public static final float SPEED_BONUS = 25f;
    public static final float DAMAGE_BONUS = 0.2f;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        if (!(stats.getEntity() instanceof ShipAPI) || effectLevel <= 0f) return;
        ShipAPI ship = (ShipAPI) stats.getEntity();
        ship.setPullBackFighters(false);
        if (ship.hasListenerOfClass(HSIDLSTimer.class)) {
            ((HSIDLSTimer) ship.getListeners(HSIDLSTimer.class).get(0)).time = TIME;
        } else {
            ship.addListener(new HSIDLSTimer(ship, id));
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
    }

    /** Buffs the carrier's fighters for as long as it runs, then clears them and removes itself. */
    public static class HSIDLSTimer implements AdvanceableListener {
        private final ShipAPI ship;
        private final String id;
        private float time = TIME;
        private final Set<ShipAPI> buffed = new LinkedHashSet<>();

        public HSIDLSTimer(ShipAPI ship, String id) {
            this.ship = ship;
            this.id = id;
        }

        @Override
        public void advance(float amount) {
            if (!ship.isAlive()) time = 0f;
            time -= amount;
            if (time <= 0f) {
                for (ShipAPI fighter : buffed) {
                    fighter.getMutableStats().getMaxSpeed().unmodify(id);
                    fighter.getMutableStats().getBallisticWeaponDamageMult().unmodify(id);
                    fighter.getMutableStats().getEnergyWeaponDamageMult().unmodify(id);
                    fighter.getMutableStats().getMissileWeaponDamageMult().unmodify(id);
                }
                ship.removeListener(this);
                return;
            }
            for (FighterWingAPI wing : ship.getAllWings()) {
                for (ShipAPI fighter : wing.getWingMembers()) {
                    if (!buffed.add(fighter)) continue;
                    fighter.getMutableStats().getMaxSpeed().modifyPercent(id, SPEED_BONUS);
                    fighter.getMutableStats().getBallisticWeaponDamageMult().modifyMult(id, 1f + DAMAGE_BONUS);
                    fighter.getMutableStats().getEnergyWeaponDamageMult().modifyMult(id, 1f + DAMAGE_BONUS);
                    fighter.getMutableStats().getMissileWeaponDamageMult().modifyMult(id, 1f + DAMAGE_BONUS);
                }
            }
        }
    }
}
