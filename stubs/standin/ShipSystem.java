// Stand-in game's ship system (ShipSystemAPI): in, active, out and cooldown over kept durations, running its stats script.
package standin;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;

public class ShipSystem implements ShipSystemAPI {
    public final String id;
    public final ShipAPI ship;
    public ShipSystemStatsScript script;
    public float chargeUpDur = 0.5f, activeDur = 2f, chargeDownDur = 0.5f, cooldown = 5f;
    public float elapsed, effectLevel, cooldownRemaining;
    public int ammo = 1;
    public boolean usesAmmo, runScriptWhileIdle;
    public State state = State.IDLE;

    public ShipSystem(String id, ShipAPI ship, ShipSystemStatsScript script) { this.id = id; this.ship = ship; this.script = script; }

    public State getState() { return state; }
    public boolean isOn() { return state == State.IN || state == State.ACTIVE || state == State.OUT; }
    public boolean isCoolingDown() { return state == State.COOLDOWN; }
    public boolean isOutOfAmmo() { return usesAmmo && ammo <= 0; }
    public float getChargeUpDur() { return chargeUpDur; }
    public float getCooldownRemaining() { return cooldownRemaining; }
    public float getEffectLevel() { return effectLevel; }
    public int getAmmo() { return ammo; }
    public void setAmmo(int ammo) { this.ammo = ammo; }
    public boolean canBeActivated() {
        return state == State.IDLE && !isOutOfAmmo() && (script == null || script.isUsable(this, ship));
    }

    public void activate() {
        if (!canBeActivated()) return;
        if (usesAmmo) ammo--;
        state = State.IN;
        elapsed = 0f;
    }

    public void deactivate() {
        if (state == State.IN || state == State.ACTIVE) { state = State.OUT; elapsed = 0f; }
    }

    /** One frame: moves through the states and applies the stats script while on (or always, if it runs while idle). */
    public void advance(float amount) {
        elapsed += amount;
        switch (state) {
            case IN -> {
                effectLevel = chargeUpDur <= 0f ? 1f : Math.min(1f, elapsed / chargeUpDur);
                if (elapsed >= chargeUpDur) { state = State.ACTIVE; elapsed = 0f; }
            }
            case ACTIVE -> {
                effectLevel = 1f;
                if (elapsed >= activeDur) { state = State.OUT; elapsed = 0f; }
            }
            case OUT -> effectLevel = chargeDownDur <= 0f ? 0f : Math.max(0f, 1f - elapsed / chargeDownDur);
            case COOLDOWN -> {
                cooldownRemaining = Math.max(0f, cooldownRemaining - amount);
                if (cooldownRemaining <= 0f) state = State.IDLE;
            }
            default -> { }
        }
        if (state == State.OUT && elapsed >= chargeDownDur) {
            effectLevel = 0f;
            if (script != null) script.unapply(ship.getMutableStats(), id);
            state = State.COOLDOWN;
            cooldownRemaining = cooldown;
            elapsed = 0f;
        } else if ((isOn() || runScriptWhileIdle) && script != null) {
            script.apply(ship.getMutableStats(), id, state, effectLevel);
        }
    }
}
