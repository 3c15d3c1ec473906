// Stand-in for the game's BaseEveryFrameCombatPlugin: plain bodies for the members the mod overrides.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.input.InputEventAPI;
import java.util.List;

/**
 * The game's base class also covers renderInWorldCoords and processInputPreCoreControls; this stub
 * does not.
 */
public class BaseEveryFrameCombatPlugin implements EveryFrameCombatPlugin {
    public void init(CombatEngineAPI engine) {}
    public void advance(float amount, List<InputEventAPI> events) {}
    public void renderInUICoords(ViewportAPI viewport) {}
}
