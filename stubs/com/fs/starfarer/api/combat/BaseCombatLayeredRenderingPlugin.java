// Stand-in for the game's BaseCombatLayeredRenderingPlugin: plain bodies for the members the mod overrides.
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public class BaseCombatLayeredRenderingPlugin implements CombatLayeredRenderingPlugin {
    public void advance(float amount) {}
    public EnumSet<CombatEngineLayers> getActiveLayers() { return EnumSet.noneOf(CombatEngineLayers.class); }
    public float getRenderRadius() { return 0f; }
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {}
    public boolean isExpired() { return false; }
}
