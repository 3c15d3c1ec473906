/*
 * Sets up battles like the base plugin, then adds an HSISABuffManager plugin to each combat engine
 * it creates.
 */
package org.soltelix.HaloDynamics.campaign.HSIStellaArena;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.impl.combat.BattleCreationPluginImpl;

public class HSISAAdvBCP extends BattleCreationPluginImpl {

	@Override
	public void afterDefinitionLoad(CombatEngineAPI engine) {
		super.afterDefinitionLoad(engine);
		engine.addPlugin(new HSISABuffManager());
	}
}
