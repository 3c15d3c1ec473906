/*
 * Tracks one ship's venting with a level that advance ramps between 0 and 1. render draws the
 * tinted hull sprite at an alpha scaled by that level and by a sine pulse. The object stays in the
 * renderer for the ship's whole life and simply draws nothing while the level is 0.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

/**
 * Replaces the blanked vent texture: while the ship vents, a tinted copy of its hull sprite glows
 * over it, fading in over 0.25 s and out over 0.5 s once venting stops. Ends with the ship.
 */
public class HSISpecialVentRendererObject extends HSIBaseCombatRendererObject {
    public static final Color VENT_COLOR = new Color(120, 170, 255, 255);
    protected static final float FADE_IN = 4f;
    protected static final float FADE_OUT = 2f;
    private final ShipAPI ship;
    private SpriteAPI sprite = null;
    private float level = 0f;
    private float time = 0f;
    private boolean seenInPlay = false;

    public HSISpecialVentRendererObject(ShipAPI ship) {
        super();
        this.ship = ship;
    }

    @Override
    public void advance(float amount) {
        if (Global.getCombatEngine().isEntityInPlay(ship)) seenInPlay = true;
        time += amount;
        FluxTrackerAPI flux = ship.getFluxTracker();
        // isOverloadedOrVenting is also true during an overload, so overloads are excluded to
        // leave only vents.
        boolean venting = flux.isOverloadedOrVenting() && !flux.isOverloaded();
        // Example: after 0.1 s of venting from 0 the level is 0.4. Each 1/60 s frame after venting
        // stops takes 2/60 off it.
        if (venting) level = Math.min(1f, level + FADE_IN * amount);
        else level = Math.max(0f, level - FADE_OUT * amount);
    }

    @Override
    public boolean isExpired() {
        return !ship.isAlive() || (seenInPlay && !Global.getCombatEngine().isEntityInPlay(ship));
    }

    @Override
    public boolean shouldRender() {
        return level > 0f && seenInPlay;
    }

    @Override
    public void render() {
        if (sprite == null) sprite = Global.getSettings().getSprite(ship.getHullSpec().getSpriteName());
        // A slow pulse keeps the glow alive while the vent lasts.
        float pulse = 0.85f + 0.15f * (float) Math.sin(time * 6f);
        sprite.setAngle(ship.getFacing() - 90f);
        sprite.setColor(VENT_COLOR);
        sprite.setAlphaMult(0.6f * level * pulse);
        sprite.renderAtCenter(ship.getLocation().x, ship.getLocation().y);
    }
}
