/*
 * Draws a shader-driven ring around one ship. The owner sets its strength with setLevel, and
 * advance keeps the shader clock and notes when the ship enters play. render binds the
 * HSIFlameRing program, passes time and level as uniforms and draws one square centred on the
 * ship. The program is compiled on the first draw through HSIInitPlugin.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.*;

/**
 * The "HSIFlameRing" shader drawn as an additive square around the ship. Its strength follows
 * setLevel (0..1); it is drawn only while the level is above 0 and ends with the ship.
 */
public class HSIFlameRingObject extends HSIBaseCombatRendererObject {
    /**
     * Side of the drawn square in collision radii: a radius of 100 gives a 300 square, so half is
     * 150.
     */
    protected static final float SIZE_FACTOR = 3f;
    private final ShipAPI ship;
    private float level = 0f;
    private float time = 0f;
    private boolean seenInPlay = false;

    public HSIFlameRingObject(ShipAPI ship) {
        super();
        this.ship = ship;
    }

    public void setLevel(float level) {
        // Clamped to 0..1: 1.5 becomes 1, and -0.2 becomes 0, which hides the ring through
        // shouldRender.
        this.level = Math.max(0f, Math.min(1f, level));
    }

    @Override
    public void advance(float amount) {
        time += amount;
        if (Global.getCombatEngine().isEntityInPlay(ship)) seenInPlay = true;
    }

    @Override
    public boolean isExpired() {
        // A ship that has not yet entered play (just created) is not treated as gone.
        return !ship.isAlive() || (seenInPlay && !Global.getCombatEngine().isEntityInPlay(ship));
    }

    @Override
    public boolean shouldRender() {
        return level > 0f && seenInPlay;
    }

    @Override
    public void render() {
        HSIInitPlugin.loadShadersIfNeeded();
        int shader = HSIInitPlugin.ShaderManager.getShader("HSIFlameRing");
        float half = ship.getCollisionRadius() * SIZE_FACTOR * 0.5f;
        float x = ship.getLocation().x;
        float y = ship.getLocation().y;
        // Every GL attribute group is saved, so the texture and blend changes below are undone by
        // glPopAttrib.
        glPushAttrib(GL_ALL_ATTRIB_BITS);
        glUseProgram(shader);
        glUniform1f(glGetUniformLocation(shader, "u_time"), time);
        glUniform1f(glGetUniformLocation(shader, "level"), level);
        glDisable(GL_TEXTURE_2D);
        glEnable(GL_BLEND);
        // Additive blending: the shader's colour, scaled by its alpha, is added to what lies
        // beneath.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        glBegin(GL_QUADS);
        // Texture coordinates run 0..1 across the square, giving the shader each fragment's place
        // within it.
        glTexCoord2f(0, 1);
        glVertex2f(x - half, y + half);
        glTexCoord2f(0, 0);
        glVertex2f(x - half, y - half);
        glTexCoord2f(1, 0);
        glVertex2f(x + half, y - half);
        glTexCoord2f(1, 1);
        glVertex2f(x + half, y + half);
        glEnd();
        glUseProgram(0);
        glPopAttrib();
    }
}
