// Stand-in for GraphicsLib's StandardLight: a point light that keeps its settings and draws nothing.
package org.dark.shaders.light;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class StandardLight {
    private final Vector2f location = new Vector2f(), velocity = new Vector2f(), offset = new Vector2f();
    private final CombatEntityAPI attachedTo;
    private Color color = Color.WHITE;
    public float intensity, size;
    private boolean permanent;

    public StandardLight(Vector2f location, Vector2f velocity, Vector2f offset, CombatEntityAPI attachedTo) {
        if (location != null) this.location.set(location);
        if (velocity != null) this.velocity.set(velocity);
        if (offset != null) this.offset.set(offset);
        // attachedTo is only kept here; in GraphicsLib an attached light follows that entity.
        this.attachedTo = attachedTo;
    }

    public void makePermanent() { permanent = true; }

    public void setLocation(Vector2f location) { this.location.set(location); }

    public void setColor(Color color) { this.color = color; }

    public void setIntensity(float intensity) { this.intensity = intensity; }

    public void setSize(float size) { this.size = size; }
}
