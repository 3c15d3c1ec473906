/*
 * Ties a looping sprite animation to one missile. Each frame, advance notes whether the missile
 * has entered play, adds to the clock and drains alpha while the missile fades. render picks the
 * frame from that clock and draws it at the missile's position and facing. isExpired tells the
 * renderer when to drop the object.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

/**
 * Draws an animated butterfly (frames "ButterFly0".."ButterFly{frames-1}" of the HSI_Decoration
 * sprites, played at fps) on a missile whose own sprite is hidden. It follows the missile, fades
 * out with it over 0.5 s and ends when the missile is gone.
 */
public class HSIButterflyRenderObject extends HSIBaseCombatRendererObject {
    /**
     * Alpha lost per second, so a full alpha of 1 drains in 1 / FADE_OUT seconds.
     */
    protected static final float FADE_OUT = 2f;
    private final MissileAPI missile;
    private final int frames;
    private final float fps;
    private SpriteAPI[] sprites = null;
    private float time = 0f;
    private float alpha = 1f;
    private boolean seenInPlay = false;

    public HSIButterflyRenderObject(MissileAPI missile, int frames, float fps) {
        super();
        this.missile = missile;
        // Clamped to at least 1, so getFrame's modulo never divides by zero and the sprite array
        // is never empty.
        this.frames = Math.max(1, frames);
        this.fps = fps;
        setLayer(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER);
    }

    @Override
    public void advance(float amount) {
        if (Global.getCombatEngine().isEntityInPlay(missile)) seenInPlay = true;
        time += amount;
        if (missile.isFading()) alpha = Math.max(0f, alpha - FADE_OUT * amount);
    }

    @Override
    public boolean isExpired() {
        // Before the missile first enters play it is kept. Once it has been in play and then
        // leaves, the object ends.
        return missile.isExpired() || alpha <= 0f || (seenInPlay && !Global.getCombatEngine().isEntityInPlay(missile));
    }

    @Override
    public boolean shouldRender() {
        return seenInPlay;
    }

    /**
     * The frame shown after time seconds: 7 frames at 15 fps loop every 7/15 s.
     */
    protected int getFrame() {
        // Example: after 1.0 s at 15 fps with 7 frames, (int) 15 % 7 gives frame 1.
        return (int) (time * fps) % frames;
    }

    @Override
    public void render() {
        // Sprites are fetched on the first draw only, so an effect that never renders loads none.
        if (sprites == null) {
            sprites = new SpriteAPI[frames];
            for (int i = 0; i < frames; i++) sprites[i] = Global.getSettings().getSprite("HSI_Decoration", "ButterFly" + i);
        }
        SpriteAPI sprite = sprites[getFrame()];
        sprite.setAngle(missile.getFacing() - 90f);
        sprite.setAlphaMult(alpha);
        sprite.renderAtCenter(missile.getLocation().x, missile.getLocation().y);
    }
}
