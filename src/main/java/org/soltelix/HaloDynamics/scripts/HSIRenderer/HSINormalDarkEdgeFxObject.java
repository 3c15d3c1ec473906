/*
 * Mirrors a ship system's effect level into a dark halo. The level is read from the system at
 * creation and again every frame. render draws the ship's own hull sprite, enlarged and tinted,
 * below the ships layer. isExpired drops the object as soon as the level is 0.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

/**
 * A dark rim under the hull for one ship-system activation: an enlarged, darkened copy of the
 * hull sprite whose strength follows the system's effect level. It ends when that level falls
 * back to 0 or the ship is gone.
 */
public class HSINormalDarkEdgeFxObject extends HSIBaseCombatRendererObject {
    public static final Color EDGE_COLOR = new Color(20, 10, 40, 255);
    protected static final float EDGE_WIDTH = 8f;
    private final ShipAPI ship;
    private SpriteAPI sprite = null;
    private float level;
    private boolean seenInPlay = false;

    public HSINormalDarkEdgeFxObject(ShipAPI ship) {
        super();
        this.ship = ship;
        // Read at once, so an object made while the effect level is 0 is expired at its first
        // check and never drawn.
        this.level = ship.getSystem() == null ? 0f : ship.getSystem().getEffectLevel();
        setLayer(CombatEngineLayers.BELOW_SHIPS_LAYER);
    }

    @Override
    public void advance(float amount) {
        if (Global.getCombatEngine().isEntityInPlay(ship)) seenInPlay = true;
        level = ship.getSystem() == null ? 0f : ship.getSystem().getEffectLevel();
    }

    @Override
    public boolean isExpired() {
        return level <= 0f || !ship.isAlive() || (seenInPlay && !Global.getCombatEngine().isEntityInPlay(ship));
    }

    @Override
    public boolean shouldRender() {
        return level > 0f;
    }

    @Override
    public void render() {
        if (sprite == null) {
            sprite = Global.getSettings().getSprite(ship.getHullSpec().getSpriteName());
            // Enlarged once, by EDGE_WIDTH on each side: a 100 by 80 sprite becomes 116 by 96,
            // leaving 8 pixels showing around the hull.
            sprite.setSize(sprite.getWidth() + EDGE_WIDTH * 2f, sprite.getHeight() + EDGE_WIDTH * 2f);
        }
        sprite.setAngle(ship.getFacing() - 90f);
        sprite.setColor(EDGE_COLOR);
        // Example: an effect level of 0.5 gives alpha 0.4.
        sprite.setAlphaMult(0.8f * level);
        sprite.renderAtCenter(ship.getLocation().x, ship.getLocation().y);
    }
}
