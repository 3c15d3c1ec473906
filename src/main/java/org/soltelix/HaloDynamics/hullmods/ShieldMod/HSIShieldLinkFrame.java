/*
 * Obtains the shield link plugin for the ship's side, then runs the base shield-mod setup, and
 * exposes the range and factor as description values.
 */
package org.soltelix.HaloDynamics.hullmods.ShieldMod;

import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.scripts.HSIShieldLinkPlugin;

public class HSIShieldLinkFrame extends HSIBaseShieldModEffect {

	public static final float RANGE = 1500f;
	public static final float FACTOR = 0.2f;

	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		// The returned instance is not kept; the call is keyed by the ship's owner.
		HSIShieldLinkPlugin.getInstance(ship.getOwner());
		super.applyEffectsAfterShipCreation(ship, id);
	}

	@Override
	public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
		// Index 0 gives "1500" and index 1 gives "20%".
		if (index == 0) return "" + (int) RANGE;
		if (index == 1) return "" + (int) (FACTOR * 100f) + "%";
		return null;
	}
}
