/*
 * Raises the shield efficiency stat of the listener's shield by a flat percentage and reports that
 * figure in the description.
 */
package org.soltelix.HaloDynamics.hullmods.ShieldMod;

import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;

public class HSIManuverTransfer extends HSIBaseShieldModEffect {

	protected static final float SHIELD_EFFICIENCY_DEBUFF = 40f;

	public void applyShieldModificationsAfterShipCreation(HSITurbulanceShieldListenerV2 shield) {
		// A percent modifier of 40 adds 40% of the stat's base value.
		shield.getStats().getShieldEffciency().modifyPercent(getStandardId(shield), SHIELD_EFFICIENCY_DEBUFF);
	}

	public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
		// Index 0 formats as "40%"; other indexes have no parameter.
		if (index == 0) return "" + (int) SHIELD_EFFICIENCY_DEBUFF + "%";
		return null;
	}
}
