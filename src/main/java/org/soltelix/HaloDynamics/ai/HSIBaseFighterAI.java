/*
 * Holds the state every fighter AI shares: one flags object, one config and a fire-block timer,
 * all kept per instance. The constructor registers a per-ship listener that ticks the flags each
 * frame and blocks the fire command while the timer runs. The engine's calls to setDoNotFireDelay
 * and cancelCurrentManeuver only touch that state.
 */
package org.soltelix.HaloDynamics.ai;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;

/**
 * Base of the mod's fighter AIs. The flags are advanced every frame by a ship listener, so
 * subclasses need not call super.advance; the listener drops itself once the ship runs another AI.
 */
public abstract class HSIBaseFighterAI implements ShipAIPlugin {
    protected final ShipAPI ship;
    protected final ShipwideAIFlags flags = new ShipwideAIFlags();
    protected final ShipAIConfig config = new ShipAIConfig();
    protected float doNotFireDelay = 0f;

    public HSIBaseFighterAI(ShipAPI ship) {
        this.ship = ship;
        ship.addListener(new AdvanceableListener() {
            @Override
            public void advance(float amount) {
                // A null AI does not remove the listener, so it keeps ticking until some other AI
                // object is set on the ship.
                if (ship.getShipAI() != null && ship.getShipAI() != HSIBaseFighterAI.this) {
                    ship.removeListener(this);
                    return;
                }
                flags.advance(amount);
                // Example: setDoNotFireDelay(0.5) at 60 fps blocks firing for about 30 frames. The
                // timer may end slightly below zero, and the next positive value replaces it
                // rather than adding to it.
                if (doNotFireDelay > 0f) {
                    doNotFireDelay -= amount;
                    ship.blockCommandForOneFrame(ShipCommand.FIRE);
                }
            }
        });
    }

    @Override
    public void cancelCurrentManeuver() {
        // Only the maneuver target flag is cleared; other flags keep running down on their own.
        flags.removeFlag(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
    }

    @Override
    public ShipwideAIFlags getAIFlags() {
        return flags;
    }

    @Override
    public ShipAIConfig getConfig() {
        return config;
    }

    @Override
    public void setDoNotFireDelay(float amount) {
        doNotFireDelay = amount;
    }
}
