/*
 * Draws a shader-driven square effect centered behind a tooltip panel. init must run first: it
 * stores the tooltip, loads the HSIFlameRing program, looks up its u_time and level uniform
 * locations, then calls refresh. advance adds up time and re-reads the tooltip's center and size
 * when they change. renderBelow draws a quad with that program every frame, using the shared time,
 * center and size fields.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import org.lwjgl.opengl.GL20;
import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.*;

public class HSIBurstFireBackgroundPanelPlugin extends BaseCustomUIPanelPlugin {
    private Vector2f centerPos = new Vector2f();
    private Vector2f panelSize = new Vector2f();
    /**
     * Seconds added up by advance and passed to u_time so the shader's output changes over time.
     */
    private float time;
    private TooltipMakerAPI tooltip = null;
    private int shader;
    /**
     * Uniform locations in the order init stores them: index 0 is u_time, index 1 is level.
     */
    private int[] uniform;

    public HSIBurstFireBackgroundPanelPlugin() {
        super();
    }

    public void init(TooltipMakerAPI tooltip) {
        this.tooltip = tooltip;
        HSIInitPlugin.loadShadersIfNeeded();
        shader = HSIInitPlugin.ShaderManager.getShader("HSIFlameRing");
        int timeUniform = GL20.glGetUniformLocation(shader, "u_time");
        int levelUniform = GL20.glGetUniformLocation(shader, "level");
        uniform = new int[]{timeUniform, levelUniform};
        refresh();
    }

    /**
     * Copies the tooltip's center and size into the cached fields and writes the current time and
     * a level of 0.2 into the program; it does nothing until a tooltip with a position exists.
     */
    public void refresh() {
        if (tooltip == null || tooltip.getPosition() == null) {
            return;
        }
        centerPos.setX(tooltip.getPosition().getCenterX());
        centerPos.setY(tooltip.getPosition().getCenterY());
        panelSize.setX(tooltip.getPosition().getWidth());
        panelSize.setY(tooltip.getPosition().getHeight());

        glUseProgram(shader);
        glUniform1f(uniform[0], time);
        glUniform1f(uniform[1], 0.2f);
        glUseProgram(0);
    }

    @Override
    public void renderBelow(float alphaMult) {
        // Saving all attributes lets glPopAttrib undo the blend and texture changes below, so they
        // do not carry over into later UI drawing.
        glPushAttrib(GL_ALL_ATTRIB_BITS);
        glUseProgram(shader);
        glUniform1f(uniform[0], time);
        // level is set to 1 here on every draw, replacing the 0.2 written by refresh.
        glUniform1f(uniform[1], 1f);
        glDisable(GL_TEXTURE_2D);
        glEnable(GL_BLEND);
        // Source-alpha with GL_ONE adds the effect onto what is already drawn instead of covering
        // it.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        // The quad is a square 80% of the smaller panel side; for example, a 300×200 panel gives
        // 160 units, reaching 80 units each way from the center.
        float size = Math.min(panelSize.x, panelSize.y) * 0.8f;
        glBegin(GL_QUADS);
        // Texture coordinates run from 0 to 1 across the quad, giving the shader normalized
        // coordinates over the square.
        glTexCoord2f(0, 1);
        glVertex2f(centerPos.getX() - size / 2, centerPos.getY() + size / 2);
        glTexCoord2f(0, 0);
        glVertex2f(centerPos.getX() - size / 2, centerPos.getY() - size / 2);
        glTexCoord2f(1, 0);
        glVertex2f(centerPos.getX() + size / 2, centerPos.getY() - size / 2);
        glTexCoord2f(1, 1);
        glVertex2f(centerPos.getX() + size / 2, centerPos.getY() + size / 2);
        glEnd();
        glUseProgram(0);
        glPopAttrib();
    }

    @Override
    public void advance(float amount) {
        if (tooltip == null || tooltip.getPosition() == null) {
            return;
        }
        time += amount;
        // Refresh runs only when the cached center or height differs from the tooltip's, so the
        // geometry and uniforms follow the panel after it moves or resizes vertically.
        if (centerPos.getX() != tooltip.getPosition().getCenterX() || centerPos.getY() != tooltip.getPosition().getCenterY() || panelSize.getY() != tooltip.getPosition().getHeight()) {
            refresh();
        }
    }
}
