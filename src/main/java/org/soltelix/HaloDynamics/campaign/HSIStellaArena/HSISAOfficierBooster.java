package org.soltelix.HaloDynamics.campaign.HSIStellaArena;

import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;

/**
 * Only the right-click action is overridden; everything else comes from BaseSpecialItemPlugin.
 */
public class HSISAOfficierBooster extends BaseSpecialItemPlugin {

	@Override
	public void performRightClickAction() {
		// Right-clicking the item currently has no effect.
	}

}
