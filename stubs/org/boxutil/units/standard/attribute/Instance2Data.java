// Stand-in for BoxUtil's Instance2Data: one 2D instance (particle) that keeps its values.
package org.boxutil.units.standard.attribute;

import org.boxutil.base.api.InstanceDataAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class Instance2Data implements InstanceDataAPI {
    private final Vector2f location = new Vector2f(), velocity = new Vector2f();
    private float facing, turnRate, scale = 1f, scaleRate, alpha = 1f, timerIn, timerFull, timerOut;
    private Color lowColor = Color.WHITE;

    public Vector2f getLocation() { return location; }

    public void setLocation(Vector2f loc) { location.set(loc); }

    public void setLocation(float x, float y) { location.set(x, y); }

    public void setVelocity(Vector2f vel) { velocity.set(vel); }

    public void setVelocity(float x, float y) { velocity.set(x, y); }

    public void setFacing(float facing) { this.facing = facing; }

    public void setTurnRate(float turnRate) { this.turnRate = turnRate; }

    public void setScaleAll(float scale) { this.scale = scale; }

    public void setScaleRateAll(float rate) { scaleRate = rate; }

    public void setAlpha(float alpha) { this.alpha = alpha; }

    public void setLowColor(Color color) { lowColor = color; }

    public void setTimer(float in, float full, float out) { timerIn = in; timerFull = full; timerOut = out; }
}
