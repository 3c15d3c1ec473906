// Stand-in for MagicLib's MagicSubsystem: a ship subsystem's state machine (ready, in, active, out, cooldown, charges).
package org.magiclib.subsystems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lwjgl.input.Keyboard;

public abstract class MagicSubsystem {
    private enum State { READY, IN, ACTIVE, OUT, COOLDOWN }

    protected final ShipAPI ship;
    private State state = State.READY;
    private float stateTime, chargeTime;
    private float inDuration, activeDuration, outDuration, cooldownDuration, rechargeDuration;
    private int charges;
    private int hotkey = Keyboard.KEY_NONE;
    private boolean keyWasDown;

    public MagicSubsystem(ShipAPI ship) {
        this.ship = ship;
    }

    /** Stores the base durations and the starting charges; MagicSubsystemsManager calls it when the subsystem is added. */
    protected void init() {
        inDuration = getBaseInDuration();
        activeDuration = getBaseActiveDuration();
        outDuration = getBaseOutDuration();
        cooldownDuration = getBaseCooldownDuration();
        rechargeDuration = getBaseChargeRechargeDuration();
        charges = getMaxCharges();
    }

    public abstract float getBaseActiveDuration();

    public abstract float getBaseCooldownDuration();

    public abstract boolean shouldActivateAI(float amount);

    public abstract String getDisplayText();

    public float getBaseInDuration() { return 0f; }

    public float getBaseOutDuration() { return 0f; }

    public float getBaseChargeRechargeDuration() { return 0f; }

    public float getInDuration() { return inDuration; }

    public float getOutDuration() { return outDuration; }

    /** 0 means the subsystem uses no charges. */
    protected int getMaxCharges() { return 0; }

    public int getOrder() { return 0; }

    protected float getRange() { return 0f; }

    public int calcRange() { return (int) getRange(); }

    public void onActivate() {}

    public void onFinished() {}

    public void advance(float amount, boolean isPaused) {}

    public boolean canActivate() { return true; }

    /** Ready, a charge left (when charges are used), the ship alive and neither overloaded nor venting. */
    public boolean canActivateInternal() {
        return state == State.READY && (getMaxCharges() <= 0 || charges > 0)
                && ship.isAlive() && !ship.isHulk() && !ship.getFluxTracker().isOverloadedOrVenting();
    }

    public boolean isOn() { return state == State.IN || state == State.ACTIVE || state == State.OUT; }

    public boolean isIn() { return state == State.IN; }

    /** Rises 0 to 1 while in, 1 while active, falls 1 to 0 while out, 0 otherwise. */
    public float getEffectLevel() {
        return switch (state) {
            case IN -> getInDuration() <= 0f ? 1f : Math.min(1f, stateTime / getInDuration());
            case ACTIVE -> 1f;
            case OUT -> getOutDuration() <= 0f ? 0f : Math.max(0f, 1f - stateTime / getOutDuration());
            default -> 0f;
        };
    }

    /** Uses a charge (when charges are used), calls onActivate and starts the in phase. */
    public void activate() {
        if (getMaxCharges() > 0) charges--;
        onActivate();
        state = State.IN;
        stateTime = 0f;
    }

    void setHotkey(int key) { hotkey = key; }

    /** One frame: recharge, phase changes, activation (hotkey for the piloted player ship, else the AI), then advance. */
    void advanceInternal(float amount, boolean paused) {
        if (!paused) {
            int max = getMaxCharges();
            if (max > 0 && charges < max) {
                chargeTime += amount;
                if (chargeTime >= rechargeDuration) { charges++; chargeTime = 0f; }
            }
            stateTime += amount;
            boolean moved = true;
            while (moved) {
                moved = false;
                if (state == State.IN && stateTime >= getInDuration()) { next(State.ACTIVE, getInDuration()); moved = true; }
                else if (state == State.ACTIVE && stateTime >= activeDuration) { next(State.OUT, activeDuration); moved = true; }
                else if (state == State.OUT && stateTime >= getOutDuration()) { next(State.COOLDOWN, getOutDuration()); onFinished(); moved = true; }
                else if (state == State.COOLDOWN && stateTime >= cooldownDuration) { next(State.READY, cooldownDuration); stateTime = 0f; }
            }
            boolean piloted = ship == Global.getCombatEngine().getPlayerShip() && ship.getAI() == null;
            boolean wanted;
            if (piloted) {
                boolean down = hotkey != Keyboard.KEY_NONE && MagicSubsystemsManager.keyDown.test(hotkey);
                wanted = down && !keyWasDown;
                keyWasDown = down;
            } else wanted = shouldActivateAI(amount);
            if (wanted && canActivateInternal() && canActivate()) activate();
        }
        advance(amount, paused);
    }

    private void next(State s, float spent) {
        state = s;
        stateTime -= spent;
    }

    /** The ship died or left play: a running subsystem finishes. */
    void onShipDeath() {
        if (isOn()) onFinished();
        state = State.COOLDOWN;
        stateTime = 0f;
    }
}
