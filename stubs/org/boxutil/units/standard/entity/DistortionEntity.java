// Stand-in for BoxUtil's DistortionEntity: a screen distortion that keeps its settings and draws nothing.
package org.boxutil.units.standard.entity;

import org.boxutil.base.BaseRenderEntity;
import org.lwjgl.util.vector.Vector2f;

public class DistortionEntity extends BaseRenderEntity {
    private final Vector2f innerFull = new Vector2f(), sizeIn = new Vector2f(), sizeFull = new Vector2f(), sizeOut = new Vector2f();
    private float innerHardness, powerIn, powerFull, powerOut;

    public void setInnerFull(float x, float y) { innerFull.set(x, y); }

    public void setInnerHardness(float hardness) { innerHardness = hardness; }

    public void setSizeIn(float x, float y) { sizeIn.set(x, y); }

    public void setSizeFull(float x, float y) { sizeFull.set(x, y); }

    public void setSizeOut(float x, float y) { sizeOut.set(x, y); }

    public void setPowerIn(float power) { powerIn = power; }

    public void setPowerFull(float power) { powerFull = power; }

    public void setPowerOut(float power) { powerOut = power; }
}
