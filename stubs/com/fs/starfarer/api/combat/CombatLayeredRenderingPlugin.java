// Stand-in for the game's CombatLayeredRenderingPlugin: the members the mod overrides.
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

/**
 * The game's interface also declares init and cleanup, which this stub leaves out.
 */
public interface CombatLayeredRenderingPlugin {
    void advance(float amount);
    EnumSet<CombatEngineLayers> getActiveLayers();
    float getRenderRadius();
    void render(CombatEngineLayers layer, ViewportAPI viewport);
    boolean isExpired();
}
