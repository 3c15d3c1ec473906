// Stand-in for the game's EveryFrameCombatPlugin: the members the mod calls or overrides.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.input.InputEventAPI;
import java.util.List;

/**
 * The game's interface also declares renderInWorldCoords and processInputPreCoreControls, which
 * this stub leaves out.
 */
public interface EveryFrameCombatPlugin {
    void init(CombatEngineAPI engine);
    void advance(float amount, List<InputEventAPI> events);
    void renderInUICoords(ViewportAPI viewport);
}
