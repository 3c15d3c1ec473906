// Stand-in for the game's BattleCreationPluginImpl: the member the mod overrides.
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.CombatEngineAPI;

public class BattleCreationPluginImpl {
    public void afterDefinitionLoad(CombatEngineAPI engine) {}
}
