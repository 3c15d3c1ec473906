/*
 * Watches the ship system each combat frame and adds one edge effect object to the shared renderer
 * per activation. A custom-data flag records that the current activation already has its object
 * and is cleared once the effect level falls back to zero.
 */
package org.soltelix.HaloDynamics.hullmods.FxMod;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSICombatRendererV2;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSINormalDarkEdgeFxObject;

public class HSISystemEdgeFx extends BaseHullMod {

	public void advanceInCombat(ShipAPI ship, float amount) {
		// Dead ships stop here, so a flag left set at death is never cleared.
		if (!ship.isAlive()) return;

		if (ship.getSystem() != null) {
			if (ship.getSystem().getEffectLevel() > 0) {
				// The flag keeps this from adding a new object every frame while the effect level
				// stays above zero.
				if (!ship.getCustomData().containsKey("HSI_Displacer")) {
					HSICombatRendererV2.getInstance().addFxObject(new HSINormalDarkEdgeFxObject(ship));
					ship.setCustomData("HSI_Displacer", true);
				}
			} else if (ship.getSystem().getEffectLevel() <= 0) {
				if (ship.getCustomData().containsKey("HSI_Displacer")) {
					// Clearing the flag lets the next activation add a fresh object.
					ship.getCustomData().remove("HSI_Displacer");
				}
			}
		}
	}
}
