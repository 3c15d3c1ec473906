// Stand-in for the game's BaseDurationAbility: the hooks the mod overrides, driven plainly.
package com.fs.starfarer.api.impl.campaign.abilities;

public abstract class BaseDurationAbility {
    protected boolean active;

    public void activate() { active = true; activateImpl(); }
    /**
     * The level is always 1 in this stub; the game's ability ramps it up and down as it turns on
     * and off.
     */
    public void advance(float amount) { if (active) applyEffect(amount, 1f); }
    public void deactivate() { active = false; deactivateImpl(); }
    public void cleanup() { cleanupImpl(); }

    protected abstract void activateImpl();
    protected abstract void deactivateImpl();
    protected abstract void cleanupImpl();
    protected abstract void applyEffect(float amount, float level);
}
