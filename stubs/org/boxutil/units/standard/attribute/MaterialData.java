// Stand-in for BoxUtil's material data of an entity (colours and glow), kept as given.
package org.boxutil.units.standard.attribute;

import java.awt.Color;

public class MaterialData {
    private final float[] color = {1f, 1f, 1f, 1f}, emissive = {1f, 1f, 1f, 1f};
    private float colorToEmissive, alphaToEmissive, glowPower;

    public void setColor(Color c) { setColor(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, c.getAlpha() / 255f); }

    public void setColor(float r, float g, float b, float a) { color[0] = r; color[1] = g; color[2] = b; color[3] = a; }

    public void setColorAlpha(float a) { color[3] = a; }

    public void setEmissiveColor(float r, float g, float b, float a) { emissive[0] = r; emissive[1] = g; emissive[2] = b; emissive[3] = a; }

    public void setColorToEmissive(float v) { colorToEmissive = v; }

    public void setAlphaToEmissive(float v) { alphaToEmissive = v; }

    public void setGlowPower(float v) { glowPower = v; }
}
