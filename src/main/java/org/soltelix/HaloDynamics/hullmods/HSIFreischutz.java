/*
 * Before stats are applied, removes the magazines hullmod from any variant that has it, with a
 * MagicLib warning naming this hullmod's id.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import org.magiclib.util.MagicIncompatibleHullmods;

public class HSIFreischutz extends BaseHullMod {
	
	@Override
	public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
		if (stats.getVariant().hasHullMod("magazines")) {
			MagicIncompatibleHullmods.removeHullmodWithWarning(stats.getVariant(), "magazines", id);
		}
	}
	
}
