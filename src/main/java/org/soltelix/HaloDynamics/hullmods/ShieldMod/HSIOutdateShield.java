/*
 * Scales the shield's capacity and regeneration stats down by fixed fractions and shows those
 * fractions as percentages in the description.
 */
package org.soltelix.HaloDynamics.hullmods.ShieldMod;

import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;

public class HSIOutdateShield extends HSIBaseShieldModEffect {

	/**
	 * Both constants are the fraction removed, so each multiplier is 1 minus the constant.
	 */
	protected static final float SHIELD_CAP_PENALTY = 0.85f;
	protected static final float SHIELD_REG_PENALTY = 0.7f;

	public void applyShieldModificationsAfterShipCreation(HSITurbulanceShieldListenerV2 shield) {
		// 1 - 0.85 leaves about 0.15, so capacity keeps roughly 15% of its value.
		shield.getStats().getShieldCap().modifyMult(getStandardId(shield), 1f - SHIELD_CAP_PENALTY);
		// 1 - 0.7 leaves about 0.3 of regeneration.
		shield.getStats().getShieldRegen().modifyMult(getStandardId(shield), 1f - SHIELD_REG_PENALTY);
	}

	public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
		if (index == 0) return "" + (int) (SHIELD_CAP_PENALTY * 100f) + "%";
		// Index 0 gives "85%" and index 1 gives "70%", the removed fractions rather than what
		// remains.
		if (index == 1) return "" + (int) (SHIELD_REG_PENALTY * 100f) + "%";
		return null;
	}
}
