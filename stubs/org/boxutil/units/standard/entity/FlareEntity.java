// Stand-in for BoxUtil's FlareEntity: a lens flare that keeps its settings and draws nothing.
package org.boxutil.units.standard.entity;

import org.boxutil.base.BaseRenderEntity;

import java.awt.Color;

public class FlareEntity extends BaseRenderEntity {
    private Color coreColor = Color.WHITE;
    private float width, height, noisePower;
    private boolean flick;

    public void setCoreColor(Color color) { coreColor = color; }

    public void setSize(float width, float height) { this.width = width; this.height = height; }

    public void setFlick(boolean flick) { this.flick = flick; }

    public void setNoisePower(float power) { noisePower = power; }
}
